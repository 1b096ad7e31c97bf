/*
 * Robolectric tests of two custom views hosted in a set-up plain Activity. One test checks that
 * IndicatorSeekBar reports progress set from code to its OnIndicatorSeekBarChangeListener. The
 * other checks that NoScrollViewPager stays on its page through a full drag gesture but still
 * moves when setCurrentItem is called.
 */
package com.smart.woome.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own freshly built
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void seekBarHandsProgressSetByCodeToTheIndicator() {
        IndicatorSeekBar seekBar = new IndicatorSeekBar(activity, null);
        // A one-element array lets the anonymous listener write the value; -1 means the callback
        // never ran.
        int[] seen = {-1};
        seekBar.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, float progressFloat) {
                seen[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Progress is set from code, not by touch, and must still reach onProgressChanged as 50.
        seekBar.setProgress(50);
        assertEquals(50, seen[0]);
    }

    @Test
    public void guidePagerIgnoresSwipesButPagesByCode() {
        NoScrollViewPager pager = new NoScrollViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages, so a left swipe from page 0 would have a page 1 to land on.
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is its own view, as instantiateItem returns the added view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // The pager is attached and laid out at 400x400 so it has a page width to scroll against.
        activity.setContentView(pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);

        long t = SystemClock.uptimeMillis();
        // The drag starts at x=380, then the loop moves left 20 px per 10 ms from 360 down to 20
        // (18 moves). That 360 px drag would flip an ordinary ViewPager to page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 380, 200, 0));
        for (int x = 360; x >= 20; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 200, 0));
        // After the full swipe the pager must still show page 0.
        assertEquals(0, pager.getCurrentItem());

        // Paging from code must still work even though swipes are ignored.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }
}
