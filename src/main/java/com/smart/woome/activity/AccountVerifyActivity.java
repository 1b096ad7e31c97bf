/*
 * Shows the current account from the "account" extra in masked form and asks for it to be typed
 * again. Only an exact match after trimming the input opens the change screen, and this screen
 * then finishes.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.woome.R;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Before the withdraw account is changed, the anchor types the current account (the "account"
 * extra, shown masked) again; a match opens AccountAddAndChangeActivity with type "changeAccount".
 */
public class AccountVerifyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_account)
    private TextView accountView;
    @ViewInject(R.id.et_account)
    private EditText accountEdit;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verify);
        x.view().inject(this);
        // getStringExtra returns null when the extra is absent. String.equals(null) is false, so
        // in that case no input ever matches.
        account = getIntent().getStringExtra("account");
        titleView.setText("Verify Account");
        accountView.setText(ValidateUtil.getPwdAccount(account));
        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_next:
                // The comparison is exact and case-sensitive, and only the typed side is trimmed.
                if (accountEdit.getText().toString().trim().equals(account)) {
                    Intent intent = new Intent(this, AccountAddAndChangeActivity.class);
                    intent.putExtra("type", "changeAccount");
                    startActivity(intent);
                    // Finishing here means that going back from the change screen skips
                    // verification rather than returning to it.
                    finish();
                } else {
                    UIUtils.showToast(this, "The account does not match");
                }
                break;
            default:
                break;
        }
    }
}
