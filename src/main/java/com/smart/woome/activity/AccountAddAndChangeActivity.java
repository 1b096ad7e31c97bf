/*
 * Collects an account string and sends it with a PUT request. It learns the outcome from a
 * ResultEvent on the EventBus rather than a callback, so it registers in onCreate and unregisters
 * in onDestroy. The title depends only on whether the "type" extra is "changeAccount"; any other
 * value, or none, shows the add title.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.woome.R;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Saves the anchor's withdraw (Paytm) account. The "type" extra is "addAccount" (from
 * CoinAnchorActivity) or "changeAccount" (from AccountVerifyActivity).
 */
public class AccountAddAndChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as both the request URL and the tag that identifies this request's reply on the bus.
     */
    private static final String ACCOUNT_URL = "https://service.example/api/hostWithdrawAccount";

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.et_account)
    private EditText accountEdit;
    @ViewInject(R.id.btn_save)
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_add);
        x.view().inject(this);
        // Registration happens before any save can be tapped, so the reply to a request cannot
        // arrive unheard.
        EventBus.getDefault().register(this);
        if ("changeAccount".equals(getIntent().getStringExtra("type"))) {
            titleView.setText("Change Account");
        } else {
            titleView.setText("Add Account");
        }
        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to a finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_save:
                // Trimmed, so input made only of spaces counts as empty and is rejected locally.
                String account = accountEdit.getText().toString().trim();
                if (ValidateUtil.isEmpty(account)) {
                    UIUtils.showToast(this, "Please enter your Paytm account");
                } else {
                    // This returns at once; the result comes later to onEventMainThread.
                    HttpRequest.putForJson(this, ACCOUNT_URL, "account", account);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // Replies to every HttpRequest share the ResultEvent type, so only events tagged with this
        // URL are handled.
        if (event.getTag().equals(ACCOUNT_URL)) {
            // Only the "putError" marker counts as failure; any other result is treated as success
            // and closes the screen.
            if (event.getResult().equals("putError")) {
                UIUtils.showToast(this, "Save failed");
            } else {
                UIUtils.showToast(this, "Save success");
                finish();
            }
        }
    }
}
