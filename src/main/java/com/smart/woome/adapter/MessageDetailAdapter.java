package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.MessageDetailData;
import com.smart.woome.event.MsgEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MessageDetailAdapter extends RecyclerView.Adapter<MessageDetailAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private ArrayList<MessageDetailData.DataBean.ContentBean> datas;
    private String icon;

    public MessageDetailAdapter(AppCompatActivity mActivity, ArrayList<MessageDetailData.DataBean.ContentBean> datas, String icon) {
        this.mActivity = mActivity;
        this.datas = datas;
        this.icon = icon;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageDetailData.DataBean.ContentBean data = datas.get(position);
        holder.tv_time.setText(data.getCreateTime());
        Glide.with(mActivity).load("http://" + icon).into(holder.iv_icon);
        holder.tv_detail.setText(data.getContent());
        // Type 1 shows a call-back action, type 2 shows the gift's image with a Play action, and
        // any other type hides the action area.
        if (data.getMessageType() == 1) {
            holder.ll_fun.setVisibility(View.VISIBLE);
            holder.iv_fun.setImageResource(R.drawable.follow_call);
            holder.tv_fun.setText("Call back");
        } else if (data.getMessageType() == 2) {
            holder.ll_fun.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load("http://" + data.getGiftUrl()).into(holder.iv_fun);
            holder.tv_fun.setText("Play");
        } else {
            holder.ll_fun.setVisibility(View.GONE);
        }
        // The listener is set on every row, but only types 1 and 2 post anything. Type 1 sends the
        // fixed text callUser and type 2 sends the gift's animation URL, both tagged
        // messageDetail.
        holder.ll_fun.setOnClickListener(v -> {
            if (data.getMessageType() == 1) {
                EventBus.getDefault().post(new MsgEvent("callUser", "messageDetail"));
            } else if (data.getMessageType() == 2) {
                EventBus.getDefault().post(new MsgEvent(data.getGiftAnimationUrl(), "messageDetail"));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_message_detail, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time;
        private ImageView iv_icon;
        private TextView tv_detail;
        private LinearLayout ll_fun;
        private ImageView iv_fun;
        private TextView tv_fun;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            ll_fun = itemView.findViewById(R.id.ll_fun);
            iv_fun = itemView.findViewById(R.id.iv_fun);
            tv_fun = itemView.findViewById(R.id.tv_fun);
        }
    }
}
