/*
 * Shows a user's spending records, each row with an avatar, a title, a time and an amount.
 * onBindViewHolder loads the host profile image with Glide, picks the time text by cost type, and
 * puts a minus sign before the amount. Rows come from item_user_cost and have no click handling.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.UserCostData;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.view.RoundCornerImageView;

import java.util.ArrayList;

public class UserCostAdapter extends RecyclerView.Adapter<UserCostAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<UserCostData.DataBean.ContentBean> datas;

    public UserCostAdapter(Activity mActivity, ArrayList<UserCostData.DataBean.ContentBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_icon;
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_bill;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_bill = itemView.findViewById(R.id.tv_bill);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final UserCostData.DataBean.ContentBean data = datas.get(position);
        if (!ValidateUtil.isEmpty(data.getHostProfileUrl())) {
            Glide.with(mActivity).load(data.getHostProfileUrl().contains("http")?data.getHostProfileUrl():"http://"+data.getHostProfileUrl()).placeholder(R.drawable.default_icon).error(R.drawable.default_icon)
                    .into(holder.iv_icon);
        } else {
            holder.iv_icon.setImageResource(R.drawable.default_icon);
        }
        holder.tv_type.setText(data.getTitleName());
        // Cost type "1" shows a single cost time, and "2" shows the call span as "begin - end". An
        // empty or other type leaves tv_time as it was, which on a recycled holder is the previous
        // row's text.
        if (!ValidateUtil.isEmpty(data.getCostType())){
            if (data.getCostType().equals("1")){
                holder.tv_time.setText(data.getCostTime());
            }else  if (data.getCostType().equals("2")){
                holder.tv_time.setText(data.getCallBeginTime()+" - "+data.getCallEndTime());
            }
        }
        // The amount is shown as spent: 50 becomes "-50".
        holder.tv_bill.setText("-"+data.getCostAmount());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(mActivity, R.layout.item_user_cost, null);
        return new ViewHolder(view);
    }
}
