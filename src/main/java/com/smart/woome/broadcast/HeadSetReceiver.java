/*
 * Broadcast receiver that turns the integer "state" extra of each intent into a boolean and passes
 * it to the one listener set through setListener.
 */
package com.smart.woome.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadSetReceiver extends BroadcastReceiver {
    HeadSetListener listener;

    public void setListener(HeadSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without "state" is ignored. State 1 gives true and any other value, such as 0,
        // gives false. There is no null check, so setListener must run before a broadcast with
        // "state" arrives.
        if (intent.hasExtra("state")) {
            boolean pluggedIn = intent.getIntExtra("state", 0) == 1;
            listener.onStateChanged(pluggedIn);
        }
    }
}
