/*
 * Edits one profile text, either a nickname or a signature, depending on the type extra. onCreate
 * reads the extras and prepares the form. The confirm button sends a PUT whose URL comes back as
 * the tag of a ResultEvent over EventBus. onEventMainThread then either closes the screen or shows
 * a timeout toast. Replies are received only while the activity is registered, from onCreate until
 * onDestroy.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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

public class ChangeNickActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_confirm)
    private Button confirmButton;
    @ViewInject(R.id.et_nick)
    private EditText nickEdit;
    @ViewInject(R.id.tv_desc)
    private TextView descView;

    private String nick;
    private String signature;
    /**
     * Selects the mode: changeAnchorNick, changeUserNick or signature. It must be non-null because
     * initView and onClick call equals on it. Any other value leaves the layout's default texts
     * and makes confirm send nothing.
     */
    private String type;

    private void initView() {
        // Both nickname modes share one form and differ only in the endpoint used in onClick.
        if (type.equals("changeAnchorNick") || type.equals("changeUserNick")) {
            titleView.setText("Set Name");
            nickEdit.setHint("Please write your nickname here...");
            // Only the nickname modes limit input to 20 characters; the signature mode sets no
            // length filter.
            nickEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            if (!ValidateUtil.isEmpty(nick)) {
                nickEdit.setText(nick);
            }
            descView.setText("a good name can make more");
        } else if (type.equals("signature")) {
            titleView.setText("Set Signature");
            nickEdit.setHint("Please enter the signature");
            if (!ValidateUtil.isEmpty(signature)) {
                nickEdit.setText(signature);
            }
            descView.setText("Fill in a good signature");

            String signatureText = getIntent().getStringExtra("signature");
            if (!ValidateUtil.isEmpty(signatureText)) {
                nickEdit.setText(signatureText);
            }
        }

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // This local shadows the nick field, so the field keeps the value that came with
                // the intent.
                String nick = nickEdit.getText().toString();
                // Empty input sends no request and shows no message, and the screen stays open.
                if (!TextUtils.isEmpty(nick)) {
                    if (type.equals("changeAnchorNick")) {
                        // The URL given here comes back as the event tag, so it must match the
                        // string compared in onEventMainThread.
                        HttpRequest.putForJson(this, "https://service.example/api/host/updateNickname",
                                "nickname", nick);
                    } else if (type.equals("signature")) {
                        HttpRequest.putForJson(this, "https://service.example/api/host/updateSignature",
                                "signature", nick);
                    } else if (type.equals("changeUserNick")) {
                        HttpRequest.putForJson(this, "https://service.example/api/user/updateNickname",
                                "nickname", nick);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick);
        x.view().inject(this);
        // Registration must come before any request, because the reply is delivered only to
        // registered subscribers.
        EventBus.getDefault().register(this);

        type = getIntent().getStringExtra("type");
        nick = getIntent().getStringExtra("nick");
        signature = getIntent().getStringExtra("signature");

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // The three PUT replies are handled the same way; events carrying other tags are ignored.
        if (tag.equals("https://service.example/api/host/updateNickname") ||
                tag.equals("https://service.example/api/host/updateSignature") ||
                tag.equals("https://service.example/api/user/updateNickname")) {
            // putError is the failure marker for PUT requests. Any other result is taken as
            // success and closes the screen.
            if (result.equals("putError")) {
                UIUtils.showToast(this, "Timeout");
            } else {
                finish();
            }
        }
    }
}
