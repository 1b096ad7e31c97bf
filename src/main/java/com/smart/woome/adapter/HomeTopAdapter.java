package com.smart.woome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.activity.RechargeActivity;
import com.smart.woome.data.HomeBannerData;
import com.smart.woome.utils.SharedPrefsUtil;

import java.util.ArrayList;

/**
 * 首页顶部广告Adapter
 */

public class HomeTopAdapter extends PagerAdapter {

    Activity mActivity;
    ArrayList<HomeBannerData.DataBean> datas;
    /**
     * Overwritten by every instantiateItem call; destroyItem works on the object it is passed, not
     * on this field.
     */
    View view;

    public HomeTopAdapter(Activity mActivity, ArrayList<HomeBannerData.DataBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void goNext(int position){
        // A missing "role_id" defaults to 1, so banner clicks work before any role is stored.
        long roleId = SharedPrefsUtil.getLongValue(mActivity, "role_id", 1L);
        if (roleId == 1L) {
            if (datas.get(position).getType().equals("2")){//充值
                Intent intent=new Intent(mActivity, RechargeActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        view = View.inflate(mActivity, R.layout.item_pager_layout, null);
        ImageView iv_advice = (ImageView) view.findViewById(R.id.iv_advice);
        ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);
        Glide.with(mActivity).load("http://"+datas.get(position).getBannerUrl()).placeholder(R.drawable.banner).error(R.drawable.banner)
                .into(iv_advice);
        // The lambda captures this page's position, so each banner acts on its own entry.
        iv_advice.setOnClickListener(v -> goNext(position));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
