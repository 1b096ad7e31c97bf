/*
 * Shows why an outgoing call failed and offers a retry. The fail_type extra picks one of two
 * images and messages. Try again opens CallActivity with the same call type, peer and
 * isRandomMatch extras, then closes this screen.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.woome.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 拨打失败页面
 */

public class CallFailureActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_call_fail)
    private ImageView failImage;
    @ViewInject(R.id.tv_call_fail)
    private TextView failText;
    @ViewInject(R.id.btn_again)
    private Button againButton;

    /**
     * All four values are read from the intent that CallActivity builds when a call fails.
     */
    private String failType;
    private String callType;
    private String peerId;
    private String isRandomMatch;

    private void initView() {
        titleView.setText("Call failed");
        // Only call_fail gets the first message. call_busy, null or any other value falls through
        // to the second one.
        if (failType != null && failType.equals("call_fail")) {
            failImage.setImageResource(R.drawable.call_fail1);
            failText.setText("The opponent's network is too bad,\nplease try again");
        } else {
            failImage.setImageResource(R.drawable.call_fail2);
            failText.setText("Sorry,the host is not nearby the phone, \nplease call again later or \nclick 'Try again'");
        }
        backView.setOnClickListener(this);
        againButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_again:
                // The outgoing flow in CallActivity requests a fresh token and channel itself, so
                // only the type, peer and isRandomMatch are passed on.
                Intent intent = new Intent(CallFailureActivity.this, CallActivity.class);
                intent.putExtra("key-calling-type", callType);
                intent.putExtra("key-calling-peer", peerId);
                intent.putExtra("isRandomMatch", isRandomMatch);
                startActivity(intent);
                // Closing here keeps the failure screen from staying behind the new call.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this screen appear over the lock screen, as CallActivity can.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_callfailure);
        x.view().inject(this);

        failType = getIntent().getStringExtra("fail_type");
        callType = getIntent().getStringExtra("key-calling-type");
        peerId = getIntent().getStringExtra("key-calling-peer");
        isRandomMatch = getIntent().getStringExtra("isRandomMatch");
        initView();
    }
}
