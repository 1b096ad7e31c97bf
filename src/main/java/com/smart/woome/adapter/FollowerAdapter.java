/*
 * Lists the users who follow the current user, showing only avatar, nickname, gender icon, age and
 * constellation. The rows reuse the item_follow layout, and each bind hides the call, unfollow and
 * state views before filling the rest from the entry at that position. No click actions are set,
 * so the rows only display data. The adapter reads the caller's list directly, so the item count
 * and rows follow whatever that list holds when RecyclerView asks.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.FollowerData;
import com.smart.woome.utils.ValidateUtil;

import java.util.ArrayList;

public class FollowerAdapter  extends RecyclerView.Adapter<FollowerAdapter.ViewHolder>{
    private Activity mActivity;
    private ArrayList<FollowerData.DataBean.ContentBean> datas;
    public FollowerAdapter(Activity mActivity,ArrayList<FollowerData.DataBean.ContentBean> datas){
        this.mActivity  = mActivity;
        this.datas = datas;
    }
    @Override
    public int getItemCount() {
        // Taken live from the caller's list on every call.
        return datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // the follow item layout is reused; hide the controls followers don't need
        holder.iv_call.setVisibility(View.GONE);
        // Hidden on every bind rather than once, so these views stay gone on whichever recycled
        // row is being filled.
        holder.iv_unfollow.setVisibility(View.GONE);
        holder.iv_state.setVisibility(View.GONE);
        FollowerData.DataBean.ContentBean dataBean = datas.get(position);
        if(!ValidateUtil.isEmpty(dataBean.getProfileUrl())){
            Glide.with(mActivity).load(dataBean.getProfileUrl().contains("http")?dataBean.getProfileUrl():"http://" +dataBean.getProfileUrl()).placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon).into(holder.iv_icon);
        }else{
            // Set explicitly so a recycled row with no URL does not keep the previous entry's
            // avatar.
            holder.iv_icon.setImageResource(R.drawable.default_icon);
        }
        if(!ValidateUtil.isEmpty(dataBean.getNickname())){
            holder.tv_nick.setText(dataBean.getNickname());
        }else{
            // Each text field is cleared when empty so a recycled row never shows stale text.
            holder.tv_nick.setText("");
        }
        // The gender icon is the same for every row; the entry's data is not consulted.
        holder.iv_sex.setImageResource(R.drawable.woman);
        if(!ValidateUtil.isEmpty(dataBean.getAge())){
            holder.tv_age.setText(dataBean.getAge());
        }else{
            holder.tv_age.setText("");
        }
        if(!ValidateUtil.isEmpty(dataBean.getConstellation())){
            holder.tv_constellation.setText(dataBean.getConstellation());
        }else{
            holder.tv_constellation.setText("");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout parameters are not taken from the
        // RecyclerView.
        View view = View.inflate(mActivity, R.layout.item_follow,null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon;
        private TextView tv_nick;
        private ImageView iv_sex;
        private TextView tv_age;
        private ImageView iv_unfollow;
        private ImageView iv_call;
        private ImageView iv_state;
        private TextView tv_constellation;
        public ViewHolder(View view) {
            super(view);
            // Looked up as a plain ImageView; only image calls are made on it here.
            iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
            tv_nick = (TextView)view.findViewById(R.id.tv_nick);
            iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
            tv_age = (TextView)view.findViewById(R.id.tv_age);
            iv_unfollow = (ImageView)view.findViewById(R.id.iv_unfollow);
            iv_call = (ImageView)view.findViewById(R.id.iv_call);
            iv_state = (ImageView)view.findViewById(R.id.iv_state);
            tv_constellation = (TextView)view.findViewById(R.id.tv_constellation);
        }
    }
}
