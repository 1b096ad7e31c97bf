/*
 * Pages through a fixed list of prebuilt ImageViews in a ViewPager. instantiateItem adds the view
 * for a position to the pager and returns that same view as its key, so isViewFromObject matches
 * by identity. destroyItem removes it again, which lets the view be added later without still
 * having a parent.
 */
package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class GuideAdapter extends PagerAdapter {
    ArrayList<ImageView> imageViews;
    public GuideAdapter(ArrayList<ImageView> imageViews){
        this.imageViews = imageViews;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }
    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
