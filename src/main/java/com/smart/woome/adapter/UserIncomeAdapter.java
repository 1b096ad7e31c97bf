/*
 * Shows a user's income records from UserIncomeData.DataBean.ContentBean items, each row inflated
 * from item_user_income and showing a description, a creation time and the amount with a plus
 * sign; rows have no click handling.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.woome.R;
import com.smart.woome.data.UserIncomeData;
import com.smart.woome.utils.ValidateUtil;

import java.util.ArrayList;

public class UserIncomeAdapter extends RecyclerView.Adapter<UserIncomeAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Holds the list reference that binding indexes into and whose size getItemCount returns.
     */
    private ArrayList<UserIncomeData.DataBean.ContentBean> datas;

    public UserIncomeAdapter(Activity mActivity, ArrayList<UserIncomeData.DataBean.ContentBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_bill;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_bill = itemView.findViewById(R.id.tv_bill);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final UserIncomeData.DataBean.ContentBean data = datas.get(position);
        // An empty description leaves tv_type unchanged, so a recycled holder keeps the earlier
        // row's text or the layout's default.
        if (!ValidateUtil.isEmpty(data.getIncomeDes())){
            holder.tv_type.setText(data.getIncomeDes());
        }
        // The amount is shown as earned: 30 becomes "+30".
        holder.tv_bill.setText("+"+data.getIncomeVirtualCurrency());
        holder.tv_time.setText(data.getCreateTime());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(mActivity, R.layout.item_user_income,null);
        return new ViewHolder(view);
    }
}
