/*
 * Drives the one-time-code step of login for a phone number passed in by intent. onCreate reads
 * the phone, the login type and, for third-party logins, the account id, nickname and profile URL,
 * then fills the views and at once requests a code, starting a once-per-second resend countdown on
 * the main Handler. Submitting posts either a phone login or an external login carrying the code.
 * Replies come back on EventBus as ResultEvent objects whose tag is the request URL. A successful
 * login saves the credentials, opens the next screen and closes the collected activities.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.LoginData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.ActivityCollector;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.edit.VerifyCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerifyActivity extends BaseWhiteThemeActivity implements View.OnClickListener{
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_resend)
    private TextView resendView;
    @ViewInject(R.id.tv_phone)
    private TextView phoneView;
    @ViewInject(R.id.verify_code_view)
    private VerifyCodeView codeView;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    private String phone;
    /**
     * Seconds left before Resend is enabled again; the task decrements before displaying, so the
     * first tick after a send shows (59s).
     */
    private int countdown = 60;
    /**
     * 2 selects the googleId path and 3 the facebookId path; it is read only when loginType is
     * thirdLogin, otherwise it stays 0.
     */
    private int loginWay;
    private String loginType;
    private String nickname;
    private String facebookId;
    private String googleId;
    private String profileUrl;

    private Gson gson;

    Handler handler = new Handler();
    /**
     * Each run lowers the counter and reposts itself one second later while it stays positive; at
     * 0 it stops rescheduling and re-enables Resend.
     */
    Runnable countdownTask = new Runnable(){
        @Override
        public void run() {
            countdown--;
            if (countdown > 0){
                resendView.setText("(" + countdown + "s)");
                resendView.setEnabled(false);
                handler.postDelayed(this, 1000);
            }else {
                resendView.setText("Resend");
                resendView.setEnabled(true);
            }
        }
    };

    /**
     * 发送验证码
     */
    private void sendVerificationCode(){
        resendView.setEnabled(false);
        // On the first call the counter is still 60; after a finished countdown it sits at 0, and
        // without the reset the next tick would drop it to -1 and show Resend straight away.
        if (countdown > 0){
            handler.postDelayed(countdownTask, 1000);
        }else {
            countdown = 60;
            handler.postDelayed(countdownTask, 1000);
        }
        String url = "https://api.example/app/userAccountInfo/sendVerificationCodeForLogin";
        // The reply is tagged with this URL; onEventMainThread matches that tag but takes no
        // action on it.
        HttpRequest.postForJson(this, url, "userPhone", phone);
    }

    private void initViews(){
        phoneView.setText(phone);
        backView.setOnClickListener(this);
        resendView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Both callbacks are empty, so entering all the digits does nothing by itself; the code is
        // sent only from the submit button.
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
            }

            @Override
            public void invalidContent() {

            }
        });
    }

    /**
     * 提交登录请求
     */
    private void submitCode(){
        String code = codeView.getEditContent();
        // An empty code is rejected first, then any length other than six, so a 5- and a
        // 7-character entry both get a toast and no request is sent.
        if (TextUtils.isEmpty(code)){
            UIUtils.showToast(this, getString(R.string.input_code));
        }else if (code.length() != 6) {
            UIUtils.showToast(this,"OTP is less than 6 bits");
        } else {
            // The dialog set here is dismissed in onEventMainThread when either login URL answers.
            ProgressUtils.setProgress(this, "Waiting...");

            String shortNickname;
            // Nicknames longer than 20 characters are cut to their first 20, so a 26-character
            // name is sent as characters 0 to 19; empty ones pass through unchanged.
            if (ValidateUtil.isEmpty(nickname) || nickname.length() <= 20){
                shortNickname = nickname;
            }else {
                shortNickname = nickname.substring(0,20);
            }

            if (loginType.equals("thirdLogin")){
                if (loginWay == 2){
                    // profileUrl is added to the request only when it is non-empty; the other
                    // fields are the same in both variants.
                    if (ValidateUtil.isEmpty(profileUrl)){
                        HttpRequest.postForJson(this, "https://api.example/app/userAccountInfo/loginExternally", "googleId", googleId, "loginWay", loginWay, "nickname",shortNickname, "userPhone", phone, "code", code);
                    }else {
                        HttpRequest.postForJson(this, "https://api.example/app/userAccountInfo/loginExternally", "googleId", googleId, "loginWay", loginWay, "nickname", shortNickname, "profileUrl", profileUrl, "userPhone", phone, "code", code);
                    }
                }else if (loginWay == 3){
                    if (ValidateUtil.isEmpty(profileUrl)){
                        HttpRequest.postForJson(this, "https://api.example/app/userAccountInfo/loginExternally", "facebookId", facebookId, "loginWay", loginWay, "nickname", shortNickname, "userPhone", phone, "code", code);
                    }else {
                        HttpRequest.postForJson(this, "https://api.example/app/userAccountInfo/loginExternally", "facebookId", facebookId, "loginWay", loginWay, "nickname", shortNickname, "profileUrl", profileUrl, "userPhone", phone, "code", code);
                    }
                }
            }else {
                // Any loginType other than thirdLogin uses the plain phone-plus-code login.
                HttpRequest.postForJson(this, "https://api.example/app/userAccountInfo/loginByUserPhone", "userPhone", phone, "code", code);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_resend:
                sendVerificationCode();
                break;
            case R.id.btn_submit:
                submitCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        x.view().inject(this);

        gson = new Gson();

        phone = getIntent().getStringExtra("phone");
        loginType = getIntent().getStringExtra("loginType");
        // loginType must be present in the intent, since equals is called on it directly.
        if (loginType.equals("thirdLogin")){
            loginWay = getIntent().getIntExtra("loginWay", 0);
            if (loginWay == 2){
                googleId = getIntent().getStringExtra("googleId");
            }else if (loginWay == 3){
                facebookId = getIntent().getStringExtra("facebookId");
            }
            nickname = getIntent().getStringExtra("nickname");
            profileUrl = getIntent().getStringExtra("profileUrl");
        }

        initViews();
        // Because onCreate ends here, opening this screen sends a code and starts the countdown.
        sendVerificationCode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls see the new intent; the fields copied in onCreate are not
        // re-read.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static toast reference held in UIUtils.
        if (UIUtils.toast != null){
            UIUtils.toast = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscription lasts only from here until onStop, so login replies are handled only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
        String url = event.getTag();
        String result = event.getResult();

        // The event tag is compared with the request URLs to tell the two login replies apart from
        // the send-code reply.
        if (url.equals("https://api.example/app/userAccountInfo/loginByUserPhone") || url.equals("https://api.example/app/userAccountInfo/loginExternally")){
            // The progress dialog is closed and its static reference cleared for success and
            // failure alike.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }

            // postError is the result string for a failed request; anything else is parsed as
            // LoginData, whose data block supplies the saved values.
            if (!result.equals("postError")){
                LoginData loginData = gson.fromJson(result, LoginData.class);
                //保存token ，用户id，角色id，登陆状态
                SharedPrefsUtil.putValue(this, "login_token", loginData.getData().getToken());
                SharedPrefsUtil.putValue(this, "user_id", loginData.getData().getUserId());
                SharedPrefsUtil.putValue(this, "role_id", loginData.getData().getRoleId());
                SharedPrefsUtil.putValue(this, "isLogin", true);

                // isFirst defaults to true, so on a device that has never stored it the guide
                // screen opens instead of the main screen.
                if (SharedPrefsUtil.getBooleanValue(this, "isFirst", true)){
                    startActivity(new Intent(this, GuideActivity.class));
                }else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                // finishAll closes the activities registered with ActivityCollector, and finish()
                // closes this one too, leaving the newly started screen.
                ActivityCollector.finishAll();
                finish();
            }else {
                UIUtils.showToast(this, "Login failed!");
            }
        }else if (url.equals("https://api.example/app/userAccountInfo/sendVerificationCodeForLogin")){

        }
    }
}
