/*
 * Pages through a caller-built list of ImageViews, one page per view. The same ImageView objects
 * serve as the pages and as the keys the pager compares.
 */
package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {

    ArrayList<ImageView> imageViews;
    ArrayList<String> paths;
    public BannerAdapter(ArrayList<ImageView> imageViews,ArrayList<String> paths){
        this.imageViews = imageViews;
        this.paths = paths;
    }
    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes by position from the same list, which is the object instantiateItem returned for
        // that position.
        container.removeView(imageViews.get(position));
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        imageViews.get(position).setOnClickListener(v -> {
        });

        // A view can have only one parent, so destroyItem must detach this ImageView before its
        // position is instantiated again.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }
}
