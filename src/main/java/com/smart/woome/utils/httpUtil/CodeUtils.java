/*
 * Turns a non-success server reply into user feedback. It reads the "message" and "code" fields
 * from the JSON body. On 401 it logs the user out once and returns to the splash screen; for any
 * other code it shows the message as a toast.
 */
package com.smart.woome.utils.httpUtil;

import android.app.Activity;
import android.content.Intent;

import app.login.LogoutHelper;

import com.smart.woome.activity.SplashActivity;
import com.smart.woome.utils.ActivityCollector;
import com.smart.woome.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUtils {
    public static void code(Activity activity, String result) {
        // Starts at 0, so a body that is not JSON or lacks "code" goes to the toast branch below.
        // If "message" parsed before the failure, that text is shown; otherwise the toast gets an
        // empty string.
        int code = 0;
        String message = "";
        try {
            JSONObject json = new JSONObject(result);
            message = json.getString("message");
            code = json.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A 401 raised while the login screen is open is ignored here, so a failed login attempt
        // does not trigger logout handling.
        if (code == 401) {
            // Session expired: log out once and return to the splash screen
            if (!activity.getComponentName().getClassName().equals("com.smart.woome.activity.LoginActivity")) {
                // The static flag is set only after the whole sequence runs, so further 401
                // replies from requests already in flight do nothing instead of logging out and
                // restarting the splash screen again.
                if (!LogoutHelper.loggedOut) {
                    LogoutHelper.logout(activity);
                    activity.startActivity(new Intent(activity, SplashActivity.class));
                    ActivityCollector.finishAll();
                    UIUtils.showToast(activity, message);
                    LogoutHelper.loggedOut = true;
                }
            }
        } else {
            UIUtils.showToast(activity, message);
        }
    }

    private static void showDialog(final Activity activity, final Intent intent, final String msg) {
    }
}
