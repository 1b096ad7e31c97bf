/*
 * Collects a phone number and forwards it, with the login context from the launching Intent, to
 * VerifyActivity. onCreate reads loginType and, for "thirdLogin", loginWay, the googleId or
 * facebookId extra (for ways 2 and 3), the nickname and the profile URL. goToVerify repeats the
 * same selection when building the next Intent, so the two must change together. Input passes only
 * when it has exactly ten characters starting with 6, 7, 8 or 9; otherwise a toast asks for a
 * correct number.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.woome.R;
import com.smart.woome.utils.UIUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The type Phonelogin activity.
 */
public class PhoneLoginActivity extends BaseWhiteThemeActivity {

    /**
     * 返回
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;

    /**
     * 手机号
     */
    @ViewInject(R.id.et_number)
    private EditText phoneInput;

    /**
     * 下一步
     */
    @ViewInject(R.id.btn_next)
    private Button nextButton;

    /**
     * 手机号
     */
    private String phone = "";
    /**
     * 登录方式
     */
    private String loginType;
    /**
     * 2 selects the googleId extra and 3 the facebookId extra; any other value forwards neither
     * id.
     */
    private int loginWay;
    private String googleId;
    private String facebookId;
    private String nickname;
    private String profileUrl;

    /**
     * 判断是否为手机号
     */
    private boolean isValidPhone(String phone) {
        // Only the length and first character are tested. Example: "9876543210" passes,
        // "5876543210" fails on the first character and "987654321" fails on length.
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() != 10)
                return false;
            else return phone.substring(0, 1).equals("6") || phone.substring(0, 1).equals("7")
                    || phone.substring(0, 1).equals("8") || phone.substring(0, 1).equals("9");
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonelogin);
        x.view().inject(this);
        loginType = getIntent().getStringExtra("loginType");
        // Other extras are read only for third-party logins; for other login types they stay null
        // and are not forwarded.
        if (loginType.equals("thirdLogin")) {
            loginWay = getIntent().getIntExtra("loginWay", 0);
            if (loginWay == 2) {
                googleId = getIntent().getStringExtra("googleId");
            } else if (loginWay == 3) {
                facebookId = getIntent().getStringExtra("facebookId");
            }
            nickname = getIntent().getStringExtra("nickname");
            profileUrl = getIntent().getStringExtra("profileUrl");
        }

        initViews();
    }

    /**
     * 设置监听
     */
    private void initViews() {
        // Caps typing at ten characters, the only length isValidPhone accepts.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        backView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.tv_back:
                    finish();
                    break;

                // 下一步
                case R.id.btn_next:
                    goToVerify();
                    break;
            }
        }
    };

    /**
     * 验证并登录
     */
    private void goToVerify() {
        // Trimmed before validation, so surrounding spaces do not count toward the ten characters.
        phone = phoneInput.getText().toString().trim();
        if (isValidPhone(phone)) {
            Intent intent = new Intent(PhoneLoginActivity.this, VerifyActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("loginType", loginType);
            // Mirrors the extras read in onCreate so VerifyActivity receives the same third-party
            // context.
            if (loginType.equals("thirdLogin")) {
                if (loginWay == 2) {
                    intent.putExtra("googleId", googleId);
                } else if (loginWay == 3) {
                    intent.putExtra("facebookId", facebookId);
                }
                intent.putExtra("loginWay", loginWay);
                intent.putExtra("nickname", nickname);
                intent.putExtra("profileUrl", profileUrl);
            }
            startActivity(intent);
        } else {
            UIUtils.showToast(PhoneLoginActivity.this, "Please enter the correct phone number");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the toast reference held statically in UIUtils, which other screens test before
        // showing a toast.
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }
}
