/*
 * Logs the outcome of a preloaded image request from Glide, posting each message to the given
 * activity's UI thread.
 */
package com.smart.woome.activity;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smart.woome.utils.LogUtils;

class PicPreloadListener implements RequestListener<Drawable> {
    final MainActivity activity;

    PicPreloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        activity.runOnUiThread(() -> LogUtils.d("picPreload", "onLoadFailed"));
        // Returning true marks the failure as handled, so Glide does not notify the target.
        return true;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.runOnUiThread(() -> LogUtils.d("picPreload", "onResourceReady"));
        // Returning true keeps Glide from handing the drawable to the target itself.
        return true;
    }
}
