/*
 * Draws a spinner of twelve capsule-shaped spokes around the centre of the bounds and turns it in
 * 30-degree steps. A ValueAnimator drives onAnimationUpdate, which snaps the value to a multiple
 * of 30, stores it in rotationAngle and invalidates the drawable so draw repaints. start attaches
 * this listener and runs the animator, and stop detaches it and cancels the animator.
 */
package app.ui.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

/**
 * 自定义的Loading动画，通过绘制来实现顺时针旋转的图片。
 * 直接实现Animatable，没有继承自AnimationDrawable
 */
public class LoadingDrawable extends BasePaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    protected int lastWidth = 0, lastHeight = 0;
    protected int rotationAngle = 0;
    protected Path path;
    protected ValueAnimator animator;

    public LoadingDrawable() {
        path = new Path();
        // Runs linearly from 30 to 3600 over 10 s and repeats: about 357 degrees per second, so
        // the spinner steps roughly twelve times a second.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        final int width = rect.width();
        final int height = rect.height();

        // Spoke thickness scales with width: width 44 gives radius 2, and each spoke spans x 32 to
        // 44 on the horizontal centre line; the floor of 1 keeps tiny bounds visible.
        float radius = Math.max(1, width / 22f);

        // The path is reused until the bounds change size.
        if (lastWidth != width || lastHeight != height) {
            path.reset();
            path.addCircle(width - radius, height / 2f, radius, Path.Direction.CW);
            path.addRect(width - radius * 5, height / 2f - radius, width - radius, height / 2f + radius, Path.Direction.CW);
            path.addCircle(width - radius * 5, height / 2f, radius, Path.Direction.CW);
            lastWidth = width;
            lastHeight = height;
        }


        canvas.save();
        canvas.rotate(rotationAngle, width / 2f, height / 2f);

        // Twelve spokes, each turned a further 30°, with alpha rising as i grows, to 255 on the last.
        for (int i = 0; i < 12; i++) {
            // The first spoke gets alpha 68.
            paint.setAlpha((i + 4) * 0x11);
            canvas.rotate(30, width / 2f, height / 2f);
            canvas.drawPath(path, paint);
        }
        // Undoes the base rotation together with all twelve 30-degree turns.
        canvas.restore();

    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // snap the angle to 30-degree steps
        rotationAngle = ((int) valueAnimator.getAnimatedValue()) / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void start() {
        // The guard keeps a second start from adding this listener twice.
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            // Listeners are removed before cancel, so no further update reaches this drawable;
            // start adds the listener again.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }
}
