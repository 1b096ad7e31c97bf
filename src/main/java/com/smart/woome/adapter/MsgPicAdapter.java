/*
 * Shows one dynamic's attachment URLs as thumbnails sized to match the column count MessageAdapter
 * picks, and opens them full screen. Video entries get a play overlay. Tapping a video or its
 * overlay opens PlayVideoActivity with the whole dynamic and the host id, while tapping a photo
 * opens BigImageActivity on the full URL list at that position.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.activity.BigImageActivity;
import com.smart.woome.activity.PlayVideoActivity;
import com.smart.woome.data.LookDynamicData;
import com.smart.woome.utils.DensityUtils;

import java.util.ArrayList;

public class MsgPicAdapter extends RecyclerView.Adapter<MsgPicAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<String> datas;
    private LookDynamicData.DataBean.ContentBean data;
    private String hostId;

    public MsgPicAdapter(Activity mActivity, LookDynamicData.DataBean.ContentBean data, String hostId) {
        this.mActivity = mActivity;
        this.data = data;
        this.hostId = hostId;
        // The URL list comes from the dynamic itself, so the item count follows that dynamic's
        // attachments.
        datas = data.getAttachmentUrlList();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any URL containing mp4 gets a 127x173 dp tile with the play icon, and a single
        // attachment gets the same tile size. Two or more photos get 100x100 dp tiles to fit the
        // three-column grid. The play icon is hidden in the other branches because holders are
        // recycled.
        if (datas.get(position).contains("mp4")) {
            holder.iv_play.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
            params.width = DensityUtils.dpTopx(mActivity, 127f);
            params.height = DensityUtils.dpTopx(mActivity, 173f);
            holder.iv_pic.setLayoutParams(params);
        } else if (datas.size() < 2) {
            holder.iv_play.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
            params.width = DensityUtils.dpTopx(mActivity, 127f);
            params.height = DensityUtils.dpTopx(mActivity, 173f);
            holder.iv_pic.setLayoutParams(params);
        } else {
            holder.iv_play.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
            params.height = DensityUtils.dpTopx(mActivity, 100f);
            params.width = DensityUtils.dpTopx(mActivity, 100f);
            holder.iv_pic.setLayoutParams(params);
        }
        Glide.with(mActivity).load("http://" + datas.get(position)).into(holder.iv_pic);
        holder.iv_pic.setOnClickListener(v -> {
            goNext(position);
        });
        holder.iv_play.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, PlayVideoActivity.class);
            intent.putExtra("type", "dynamic");
            intent.putExtra("dynamicData", data);
            intent.putExtra("hostId", hostId);
            mActivity.startActivity(intent);
        });
    }

    /**
     * Chooses by suffix rather than by the contains check used for sizing. A URL ending in mp4
     * opens the video player; anything else opens the image viewer with type remote.
     */
    private void goNext(int p) {
        if (datas.get(p).endsWith("mp4")) {
            Intent intent = new Intent(mActivity, PlayVideoActivity.class);
            intent.putExtra("type", "dynamic");
            intent.putExtra("dynamicData", data);
            intent.putExtra("hostId", hostId);
            mActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, BigImageActivity.class);
            Bundle bundle = new Bundle();
            // Passing the whole URL list plus the tapped index lets the viewer start at that photo
            // and page through the rest.
            bundle.putSerializable("list", datas);
            bundle.putInt("position", p);
            intent.putExtra("type", "remote");
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_msg_pic, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private ImageView iv_play;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            iv_play = itemView.findViewById(R.id.iv_play);
        }
    }
}
