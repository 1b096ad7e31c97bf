/*
 * Lists the gifts received during one video call, with each cell showing the gift icon, count and
 * total cost. AnchorIncomeAdapter builds it from a parsed detail reply and sets it on the nested
 * list of an expanded income row. It keeps the passed list by reference.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.AnchorIncomeDetailData;

import java.util.ArrayList;

public class AnchorVideoGiftsAdapter extends RecyclerView.Adapter<AnchorVideoGiftsAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<AnchorIncomeDetailData.DataBean.HostIncomeGiftsBean> datas;
    public AnchorVideoGiftsAdapter(Activity compatActivity, ArrayList<AnchorIncomeDetailData.DataBean.HostIncomeGiftsBean> datas ){
        this.mActivity = compatActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnchorIncomeDetailData.DataBean.HostIncomeGiftsBean data = datas.get(position);
        Glide.with(mActivity)
                .load("http://" + data.getGiftUrl())
                .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.iv_gift_icon);
        // The count follows an X, e.g. a count of 2 shows as X2.
        holder.tv_num.setText("X"+data.getGiftNum());
        // Adding an empty-string prefix turns the cost into a String, so setText shows it as text
        // whatever type the getter returns.
        holder.tv_gift_price.setText("" + data.getGiftTotalCost());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_anchor_gifts,null);
        return new ViewHolder(view);
    }

    /**
     * Holds the icon, count and cost views of one gift cell.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_gift_price,tv_num;
        private ImageView iv_gift_icon;

        public ViewHolder(View view){
            super(view);
            iv_gift_icon=(ImageView)view.findViewById(R.id.iv_gift_icon);
            tv_gift_price=(TextView)view.findViewById(R.id.tv_gift_price);
            tv_num = (TextView)view.findViewById(R.id.tv_num);

        }
    }

}
