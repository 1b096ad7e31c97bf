/*
 * Shows a grid or list of gifts with their price and highlights one selected cell. The selected
 * index lives in selectPosition; each bind compares the row's adapter position with it to pick the
 * checked or normal background. Setting the index only stores it, so the highlight changes only
 * when rows are bound again. A click reports the position and the gift to the listener registered
 * through setOnRecItemClickListener.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.GiftData;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<GiftData.DataBean> gifts;
    /**
     * Stays null until set; clicks are ignored while it is null.
     */
    private OnRecItemClickListener onRecItemClickListener = null ;
    public GiftAdapter(Activity mActivity, ArrayList<GiftData.DataBean> gifts){
        this.mActivity  = mActivity;
        this.gifts = gifts;
    }
    @Override
    public int getItemCount() {
        return gifts.size();
    }
    /**
     * Starts at 0 as an int field, so the first gift is highlighted before anything is selected.
     */
    private int selectPosition;

    public int getSelectPosition() {
        return selectPosition;
    }
    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener){
        this.onRecItemClickListener = onRecItemClickListener;
    }
    /**
     * Only stores the index; rows show the new highlight only after they are bound again.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_giftPrice.setText(gifts.get(position).getGiftPriceOfVirtualCurrency());
        // Picks the background from the current selection on every bind, so a recycled row drops a
        // highlight it showed for another position.
        holder.bind();
        // only reload the image when the view shows a different gift
        Object tag = holder.iv_gift.getTag();
        if(tag == null || ( tag != null && !gifts.get(position).getGiftUrl().equals(tag))){
            Glide.with(mActivity).load("http://"+gifts.get(position).getGiftUrl()).into(holder.iv_gift);
            holder.iv_gift.setTag(gifts.get(position).getGiftUrl());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout parameters are not taken from the
        // RecyclerView.
        View view = View.inflate(mActivity, R.layout.item_gift,null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_gifts;
        private ImageView iv_gift;
        private TextView tv_giftPrice;
        public ViewHolder(View view) {
            super(view);
            ll_gifts = (LinearLayout)view.findViewById(R.id.ll_gifts);
            iv_gift = (ImageView)view.findViewById(R.id.iv_gift);
            tv_giftPrice = (TextView)view.findViewById(R.id.tv_giftPrice);
            // Set once per row; the position is read at click time, so the listener reports the
            // gift the row currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onRecItemClickListener!=null){
                        onRecItemClickListener.onItemClick(v, getAdapterPosition(),gifts.get(getAdapterPosition()));
                        Log.d("onItemClick","click:"+getAdapterPosition());
                    }
                }
            });
        }

        public void bind() {
            // During a bind getAdapterPosition matches the position being bound, so exactly the
            // row at selectPosition gets the checked background.
            if (getAdapterPosition() == getSelectPosition()) {
                ll_gifts.setBackground(mActivity.getResources().getDrawable(R.drawable.gift_bg_check));
            } else {
                ll_gifts.setBackground(mActivity.getResources().getDrawable(R.drawable.gift_bg_normal));
            }
        }
    }
}
