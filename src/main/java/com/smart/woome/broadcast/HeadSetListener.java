/*
 * Callback that reports a headset plug change as a single boolean.
 */
package com.smart.woome.broadcast;

public interface HeadSetListener {
    void onStateChanged(boolean plugged);
}
