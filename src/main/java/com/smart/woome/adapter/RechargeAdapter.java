/*
 * Shows recharge packages as selectable tiles and keeps one selected index. onCreateViewHolder
 * inflates item_recharge; onBindViewHolder fills in the coin amount and rupee price, sets right
 * margins from the coin text, shows a badge at positions 1, 4 and 5, then calls ViewHolder.bind to
 * style the row. bind reads the shared selected index, and setSelectPosition writes it. A click
 * reports the row position and its RechargeData to the registered OnRecItemClickListener.
 */
package com.smart.woome.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.woome.R;
import com.smart.woome.data.RechargeData;
import com.smart.woome.utils.DensityUtils;
import com.smart.woome.utils.ValidateUtil;

import java.util.ArrayList;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private OnRecItemClickListener onRecItemClickListener = null;
    private ArrayList<RechargeData> datas;
    /**
     * Index of the highlighted row. As an int field it starts at 0, so the first row is styled as
     * selected until setSelectPosition changes it.
     */
    private int selectPosition;

    public int getSelectPosition() {
        return selectPosition;
    }

    public RechargeAdapter(AppCompatActivity mActivity, ArrayList<RechargeData> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 设置RecyclerView中item的点击事件
     */
    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_w_coin;
        private TextView tv_coin;
        private LinearLayout ll_recharge;
        private ImageView iv_offer;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_w_coin = itemView.findViewById(R.id.tv_w_coin);
            tv_coin = itemView.findViewById(R.id.tv_coin);
            ll_recharge = itemView.findViewById(R.id.ll_recharge);
            iv_offer = itemView.findViewById(R.id.iv_offer);
            // The listener field is read on each click, so a listener set after the holders exist
            // still gets clicks, and with none set clicks are ignored.
            itemView.setOnClickListener(new View.OnClickListener()  // 设置点击事件
            {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        // Reports the clicked view, the holder's current adapter position and the
                        // list item at that same position.
                        onRecItemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition()));
                        Log.d("onItemClick", "click:" + getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Compares this holder's adapter position with the shared index. A match gets white text
         * and the item_shape2 background; any other row gets hot_nick text and item_shape, so a
         * recycled row drops an old highlight.
         */
        public void bind() {
            if (getAdapterPosition() == getSelectPosition()) {
                tv_w_coin.setTextColor(mActivity.getResources().getColor(R.color.white));
                tv_coin.setTextColor(mActivity.getResources().getColor(R.color.white));
                ll_recharge.setBackground(mActivity.getResources().getDrawable(R.drawable.item_shape2));
            } else {
                tv_w_coin.setTextColor(mActivity.getResources().getColor(R.color.hot_nick));
                tv_coin.setTextColor(mActivity.getResources().getColor(R.color.hot_nick));
                ll_recharge.setBackground(mActivity.getResources().getDrawable(R.drawable.item_shape));
            }
        }

    }

    /**
     * Only stores the index, and rows restyle the next time they are bound, so the caller must
     * trigger a rebind to see the change.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RechargeData data = datas.get(position);
        holder.tv_w_coin.setText(ValidateUtil.getString(data.getWoomeCoin()));
        holder.tv_coin.setText("₹ " + ValidateUtil.getString(data.getINR()));
        // Both views must sit in a RelativeLayout, or these casts throw ClassCastException.
        RelativeLayout.LayoutParams lp_top=(RelativeLayout.LayoutParams) holder.tv_w_coin.getLayoutParams();
        RelativeLayout.LayoutParams lp_bottom=(RelativeLayout.LayoutParams) holder.tv_coin.getLayoutParams();
        // The margin depends on the shown coin text: three characters containing "1" gives 30dp
        // (e.g. "100"), other three-character text gives 25dp (e.g. "500"), and any other length
        // gives 17dp (e.g. "1000").
        if (holder.tv_w_coin.getText().toString().length()==3){
            if (holder.tv_w_coin.getText().toString().contains("1")){
                lp_top.rightMargin = DensityUtils.dpTopx(mActivity,30);
                lp_bottom.rightMargin = DensityUtils.dpTopx(mActivity,30);
            }else {
                lp_top.rightMargin = DensityUtils.dpTopx(mActivity,25);
                lp_bottom.rightMargin = DensityUtils.dpTopx(mActivity,25);
            }
        }else {
            lp_top.rightMargin = DensityUtils.dpTopx(mActivity,17);
            lp_bottom.rightMargin = DensityUtils.dpTopx(mActivity,17);
        }
        holder.tv_w_coin.setLayoutParams(lp_top);
        holder.tv_coin.setLayoutParams(lp_bottom);
        // Badges go by fixed position: 1 shows offer_best, 4 offer_20, 5 offer_30, and every other
        // row is set to GONE so a recycled holder loses any earlier badge.
        if(position == 1){
            holder.iv_offer.setVisibility(View.VISIBLE);
            holder.iv_offer.setImageResource(R.drawable.offer_best);
        }else if (position == 4){
            holder.iv_offer.setVisibility(View.VISIBLE);
            holder.iv_offer.setImageResource(R.drawable.offer_20);
        }else if (position == 5){
            holder.iv_offer.setVisibility(View.VISIBLE);
            holder.iv_offer.setImageResource(R.drawable.offer_30);
        }else{
            holder.iv_offer.setVisibility(View.GONE);
        }
        holder.bind();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(mActivity, R.layout.item_recharge, null);
        return new ViewHolder(view);
    }
}
