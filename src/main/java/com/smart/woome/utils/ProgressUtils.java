package com.smart.woome.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {

    /**
     * The dialog last shown; callers dismiss it through this field and set it back to null.
     */
    public static ProgressDialog progressDialog;

    public static void setProgress(Context activity, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
