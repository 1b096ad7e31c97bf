/*
 * Receives Glide's result callbacks for a preloaded GIF and logs whether the load succeeded or
 * failed on the activity's UI thread.
 */
package com.smart.woome.activity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smart.woome.utils.LogUtils;

class GifPreloadListener implements RequestListener<GifDrawable> {

    final MainActivity activity;

    GifPreloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        activity.runOnUiThread(() -> LogUtils.d("gifPreload", "onLoadFailed"));
        // Returning true tells Glide the callback was handled, so the target is not updated with
        // the failure.
        return true;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.runOnUiThread(() -> LogUtils.d("gifPreload", "onResourceReady"));
        // Returning true here also stops Glide from passing the loaded GIF on to the target.
        return true;
    }
}
