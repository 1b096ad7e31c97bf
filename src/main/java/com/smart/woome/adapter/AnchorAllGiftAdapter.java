/*
 * Lists an anchor's received gifts in a RecyclerView, with one cell per DataBean showing the gift
 * icon and how many were given. The adapter keeps the caller's list reference, so changes to that
 * list show up once the caller notifies the adapter.
 */
package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.AnchorGiftData;

import java.util.ArrayList;

public class AnchorAllGiftAdapter extends RecyclerView.Adapter<AnchorAllGiftAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private ArrayList<AnchorGiftData.DataBean> datas;
    public AnchorAllGiftAdapter(AppCompatActivity compatActivity, ArrayList<AnchorGiftData.DataBean> datas ){
        this.mActivity = compatActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnchorGiftData.DataBean data = datas.get(position);
        Glide.with(mActivity)
                .load("http://" + data.getGiftUrl())
                .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.iv_gift_icon);
        // The amount is shown after an X, e.g. an amount of 3 shows as X3.
        holder.tv_gift_number.setText("X"+data.getGiftAmount());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_anchor_all_gift,null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_gift_icon;//礼物
        private TextView tv_gift_number;//礼物数量

        public ViewHolder(View view){
            super(view);
            iv_gift_icon=(ImageView)view.findViewById(R.id.iv_gift_icon);
            tv_gift_number=(TextView)view.findViewById(R.id.tv_gift_number);

        }
    }

}
