/*
 * Lists an anchor's withdrawal records, one row per ContentBean. Each row shows the record id, the
 * date and time split from one timestamp, the coins deducted, the payout amount, and a status dot
 * with a label. Status codes 1 to 4 pick the dot shape and the label.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.woome.R;
import com.smart.woome.data.AnchorWithdrawData;

import java.util.ArrayList;

public class AnchorWithdrawAdapter extends RecyclerView.Adapter<AnchorWithdrawAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<AnchorWithdrawData.DataBean.ContentBean> datas;

    public AnchorWithdrawAdapter(Activity activity,ArrayList<AnchorWithdrawData.DataBean.ContentBean> datas){
        this.mActivity = activity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AnchorWithdrawData.DataBean.ContentBean data = datas.get(position);
        holder.tv_id.setText(data.getWithdrawRecordId());
        // Splits createTime by position: for a value shaped yyyy-MM-dd HH:mm:ss, characters 0–9
        // are the date, character 10 is the skipped separator, and the rest is the time. A value
        // shorter than ten characters throws.
        holder.tv_day.setText(data.getCreateTime().substring(0,10));
        holder.tv_time.setText(data.getCreateTime().substring(11));
        // The coin amount gets a minus sign to show it as a deduction.
        holder.tv_w_coin.setText("-"+data.getWithdrawVirtualCurrency());
        holder.tv_INR.setText(data.getWithdrawMoney());

        // Codes 1–4 mean withdrawing, success, under review and fail; any other code leaves the
        // dot and label from the holder's previous row.
        if (data.getWithdrawStatus().equals("1")){
            holder.view_withdraw_point.setBackgroundResource(R.drawable.withdraw_ing_shape);
            holder.tv_type.setText("Withdrawing");
        }else if (data.getWithdrawStatus().equals("2")){
            holder.view_withdraw_point.setBackgroundResource(R.drawable.withdraw_success_shape);
            holder.tv_type.setText("Success");
         }else if (data.getWithdrawStatus().equals("3")){
            holder.view_withdraw_point.setBackgroundResource(R.drawable.withdraw_under_shape1);
            holder.tv_type.setText("Under review");
        }else if (data.getWithdrawStatus().equals("4")){
            holder.view_withdraw_point.setBackgroundResource(R.drawable.withdraw_fail_shape);
            holder.tv_type.setText("Fail");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_anchor_withdraw,null);
        return new ViewHolder(view);
    }

    /**
     * Holds the six text views and the status dot of one withdrawal row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_id,tv_day,tv_time,tv_w_coin,tv_INR,tv_type;
        private View view_withdraw_point;
        public ViewHolder(View view){
            super(view);
            tv_id = (TextView)view.findViewById(R.id.tv_id);
            tv_day = (TextView)view.findViewById(R.id.tv_day);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_w_coin = (TextView)view.findViewById(R.id.tv_w_coin);
            tv_INR = (TextView)view.findViewById(R.id.tv_INR);
            tv_type = (TextView)view.findViewById(R.id.tv_type);
            view_withdraw_point = view.findViewById(R.id.view_withdraw_point);
        }
    }

 }
