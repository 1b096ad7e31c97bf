/*
 * Pages a fixed list of BasePage objects in a ViewPager. Each page's rootView is added when the
 * page is instantiated, removed when it is destroyed, and used as the page key, so
 * isViewFromObject compares by identity. The same rootView is added again when the user returns to
 * a page.
 */
package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.anchor.BasePage;

import java.util.ArrayList;

public class MPagerAdapter extends PagerAdapter {

    ArrayList<BasePage> basePagers;

    public MPagerAdapter(ArrayList<BasePage> basePagers) {
        this.basePagers = basePagers;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view to remove is looked up by position, and the object argument is ignored.
        container.removeView(basePagers.get(position).rootView);
    }

    @Override
    public int getCount() {
        return basePagers.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(basePagers.get(position).rootView);
        return basePagers.get(position).rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
