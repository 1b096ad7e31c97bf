/*
 * Pages through an anchor's attachments in a ViewPager, one page per WaterData item, with a play
 * icon over videos. Tapping a page or its play icon calls goNext. A video opens PlayVideoActivity
 * with the item and the host id. An image opens BigImageActivity with the image URLs only and the
 * tapped item's index within that image list.
 */
package com.smart.woome.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.activity.BigImageActivity;
import com.smart.woome.activity.PlayVideoActivity;
import com.smart.woome.data.AnchorInformationData;

import java.util.ArrayList;

public class AnchorInformationTopAdapter extends PagerAdapter {
    AppCompatActivity mActivity;
    /**
     * Holds the most recently inflated page and is replaced on every instantiateItem.
     */
    View view;
    ArrayList<AnchorInformationData.DataBean.WaterData> datas;
    /**
     * Rebuilt from datas on each image tap.
     */
    ArrayList<String> imagePaths;
    String hostId;
    public AnchorInformationTopAdapter(AppCompatActivity mActivity, ArrayList<AnchorInformationData.DataBean.WaterData> datas, String hostId){
        this.mActivity = mActivity;
        this.datas = datas;
        this.hostId = hostId;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        view = View.inflate(mActivity,R.layout.item_pager_layout2,null);
        ImageView iv_advice = (ImageView)view.findViewById(R.id.iv_advice);
        ImageView iv_play = (ImageView)view.findViewById(R.id.iv_play);

        // Any attachment URL containing mp4 gets the play icon.
        if (datas.get(position).getAttachmentUrl().contains("mp4")){
            iv_play.setVisibility(View.VISIBLE);
        }else {
            iv_play.setVisibility(View.GONE);
        }
        Glide.with(mActivity).load("http://"+datas.get(position).getAttachmentUrl()).
                into(iv_advice);

        iv_advice.setOnClickListener(v -> goNext(position));
        iv_play.setOnClickListener(v -> goNext(position));

        // The inflated page itself is the key, which isViewFromObject matches by identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    //跳转到大图界面或视频播放
    private void goNext(int position) {
        // A URL ending in mp4 is treated as a video, and any other as an image.
        if (datas.get(position).getAttachmentUrl().endsWith("mp4")){
            Intent intent = new Intent(mActivity,PlayVideoActivity.class);
            intent.putExtra("waterData",datas.get(position));
            intent.putExtra("type","information");
            intent.putExtra("hostId",hostId);
            mActivity.startActivity(intent);
        }else {
            // Example: for items image, video, image with index 2 tapped, imagePaths becomes the
            // two images and position drops to 1, the tapped image's index in that list.
            imagePaths = new ArrayList<>();
            // only videos before the clicked item shift its index in the image list
            int clicked = position;
            for (int i = 0;i<datas.size();i++){
                if (!datas.get(i).getAttachmentUrl().endsWith("mp4")) {
                    imagePaths.add(datas.get(i).getAttachmentUrl());
                    Log.d("paths",datas.get(i).getAttachmentUrl());
                }else if (i < clicked) {
                    position--;
                }
            }
            Intent intent = new Intent(mActivity,BigImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list",imagePaths);
            bundle.putInt("position",position);
            // Type remote marks these as attachment URLs, unlike the local picks that
            // AdviceAdapter sends.
            intent.putExtra("type","remote");
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }

    }
}
