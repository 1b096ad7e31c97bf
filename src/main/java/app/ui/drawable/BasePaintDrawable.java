/*
 * Abstract Drawable base that owns one Paint, so subclasses only implement draw; colour, alpha and
 * colour filter set on the drawable go to that paint.
 */
package app.ui.drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawable可以通过这种方式来扩展，
 * BasePaintDrawable只是为了提供对画笔的管理，简便的设置，完全可以不需要，只是提供了一种简便性
 */
public abstract class BasePaintDrawable extends Drawable {

    protected Paint paint;

    /**
     * Starts as an anti-aliased fill in a fixed default colour until setColor changes it.
     */
    protected BasePaintDrawable() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
    }


    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
