package com.smart.woome.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtils {

    /**
     * The toast last shown. It stays set until a screen clears it in onDestroy, which is how the
     * "Timeout" toasts know whether a toast is already out.
     */
    public static Toast toast;

    /**
     * Shows the message, reusing the kept toast; calls from other threads are passed to the main
     * thread.
     */
    public static void showToast(Context context, String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(context, msg));
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
