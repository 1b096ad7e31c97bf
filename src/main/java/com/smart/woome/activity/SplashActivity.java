package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;

import com.smart.woome.utils.SharedPrefsUtil;

/**
 * Launcher. Opens MainActivity when the "isLogin" pref says a login is kept, LoginActivity
 * otherwise, and closes itself.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPrefsUtil.getBooleanValue(this, "isLogin", false)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
