/*
 * Clears stored login state on logout: the token, user and role ids, cached call details and
 * profile JSON are set to empty strings, isLogin becomes false and isFirstRecharge returns to
 * true.
 */
package app.login;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.smart.woome.utils.SharedPrefsUtil;

import java.io.IOException;

/**
 * 注销的辅助方法
 */
public class LogoutHelper {

    /**
     * Process-wide static flags, starting as logged out and not paused.
     */
    public static boolean loggedOut = true;
    public static boolean paused = false;

    public static void logout(Context context) {

        SharedPrefsUtil.putValue(context, "isLogin", false);
        SharedPrefsUtil.putValue(context, "login_token", "");
        SharedPrefsUtil.putValue(context, "user_id", "");
        SharedPrefsUtil.putValue(context, "role_id", "");
        SharedPrefsUtil.putValue(context, "key-calling-type", "");
        SharedPrefsUtil.putValue(context, "key-calling-channel", "");
        SharedPrefsUtil.putValue(context, "key-calling-peer", "");
        SharedPrefsUtil.putValue(context, "key-calling-token", "");
        SharedPrefsUtil.putValue(context, "anchor_user_info", "");
        SharedPrefsUtil.putValue(context, "personal_user_info", "");
        SharedPrefsUtil.putValue(context, "isFirstRecharge", true);

        //注销token
        new Thread(() -> {
            try {
                // Runs on a new thread because deleteInstanceId blocks; an IOException is only
                // printed, so the preference changes above stay in place.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();

    }

}
