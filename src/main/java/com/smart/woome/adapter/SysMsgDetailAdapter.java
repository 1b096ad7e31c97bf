/*
 * Lists system messages, each row showing the creation time, title and content of a
 * SystemMsgDetailData.DataBean. onCreateViewHolder inflates rows from item_sys_msg.
 * onBindViewHolder sets all three text views on every bind, so a recycled row shows only its new
 * item's text. A row click forwards the view, the adapter position and the matching item to the
 * OnRecItemClickListener once one has been set.
 */
package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.woome.R;
import com.smart.woome.data.SystemMsgDetailData;

import java.util.ArrayList;

public class SysMsgDetailAdapter extends RecyclerView.Adapter<SysMsgDetailAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private OnRecItemClickListener onRecItemClickListener = null;
    /**
     * Holds the list reference passed to the constructor, so items the caller adds show up after a
     * notify call, and getItemCount tracks its size.
     */
    private ArrayList<SystemMsgDetailData.DataBean> datas;

    public SysMsgDetailAdapter(AppCompatActivity mActivity, ArrayList<SystemMsgDetailData.DataBean> datas) {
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
        private RelativeLayout rl_msg;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_msg = itemView.findViewById(R.id.rl_msg);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            // The null check runs on each click, so taps before setOnRecItemClickListener are
            // ignored rather than failing.
            itemView.setOnClickListener(new View.OnClickListener()  // 设置点击事件
            {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        onRecItemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SystemMsgDetailData.DataBean data = datas.get(position);
        holder.tv_time.setText(data.getCreateTime());
        holder.tv_title.setText(data.getTitle());
        holder.tv_content.setText(data.getContent());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(mActivity, R.layout.item_sys_msg,null);
        return new ViewHolder(view);
    }
}
