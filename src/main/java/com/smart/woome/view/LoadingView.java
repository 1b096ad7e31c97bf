/*
 * Runs a spinning drawable only while the view is both attached and visible. Attach and
 * setVisibility each start it when both hold. Detach, or any visibility other than VISIBLE, stops
 * it.
 */
package com.smart.woome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.drawable.LoadingDrawable;

/**
 * A spinner: shows a LoadingDrawable that turns while the view is attached and visible.
 */
public class LoadingView extends ImageView {

    private final LoadingDrawable drawable = new LoadingDrawable();

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view inflated as GONE or INVISIBLE stays still on attach until setVisibility(VISIBLE)
        // is called.
        if (getVisibility() == VISIBLE) {
            drawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching, so the animation does not keep running for a view that is off
        // the window.
        drawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE while detached does not start it; onAttachedToWindow does that later.
        if (visibility == VISIBLE && isAttachedToWindow()) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}
