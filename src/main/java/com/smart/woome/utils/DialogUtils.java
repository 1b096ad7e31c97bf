/*
 * Shows a single low-balance dialog at a time and reports the user's choice on EventBus.
 * showNoMoney dismisses any previous dialog, inflates the layout, sizes the window to a share of
 * the display and wires both buttons, and each button posts its event and then calls
 * disMissDialog. The one static dialog field is the state both methods share.
 */
package com.smart.woome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.smart.woome.R;
import com.smart.woome.activity.RechargeActivity;
import com.smart.woome.event.ResultEvent;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {

    /**
     * Holds the one dialog shown at a time; disMissDialog resets it to null, so later calls do
     * nothing until showNoMoney builds a new one.
     */
    private static AlertDialog dialog;

    /**
     * The low-balance dialog, in the form of VideoActivity's. Its buttons post a "charge" event,
     * "go_charge" before RechargeActivity opens or "cancel_charge" on close, so the calling screen
     * can end its call or match.
     */
    public static void showNoMoney(Activity activity, String balance) {
        // Closes any dialog already open so that two never stack.
        disMissDialog();
        View view = View.inflate(activity, R.layout.no_money_layout, null);
        ImageView imgClose = view.findViewById(R.id.iv_close);
        Button btnRecharge = view.findViewById(R.id.btn_recharge);

        dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        // A transparent window background, so the layout's own shape shows instead of the default
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Set after show() on the window's current attributes; for example a 1080 by 2340 display
        // gives 756 wide by 1170 high, after the int cast drops any fraction.
        p.height = (int) (display.getHeight() * 0.5);
        p.width = (int) (display.getWidth() * 0.7);
        dialog.getWindow().setAttributes(p);
        btnRecharge.setOnClickListener(v -> {
            EventBus.getDefault().post(new ResultEvent("go_charge", "charge"));
            Intent intent = new Intent(activity, RechargeActivity.class);
            intent.putExtra("balance", balance);
            activity.startActivity(intent);
            disMissDialog();
        });
        imgClose.setOnClickListener(v -> {
            EventBus.getDefault().post(new ResultEvent("cancel_charge", "charge"));
            disMissDialog();
        });
        // The back key and touches outside do not close it, so the user leaves only through the
        // two buttons, each of which posts its event first.
        dialog.setCancelable(false);
    }

    public static void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
