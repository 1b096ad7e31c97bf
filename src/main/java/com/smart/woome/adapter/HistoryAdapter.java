/*
 * Binds a list of history entries to a RecyclerView, and appends one extra footer row after the
 * entries once there are more than six. getItemCount and getItemViewType both test the same size
 * rule, so the footer always sits at the single position just past the last entry. Each entry row
 * shows an avatar, an online-status icon, nickname, age, constellation and time. Tapping the
 * avatar opens AnchorInformationActivity for that entry. The list is held by reference, so changes
 * the caller makes to it appear on the next bind.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.data.HistoryData;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.view.RoundCornerImageView;

import java.util.ArrayList;

/**
 * 历史pager
 */

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, layout inflation, resources and starting the detail activity.
     */
    private Activity mActivity;
    private ArrayList<HistoryData.DataBean.ContentBean> datas;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder: TYPE_ITEM for
     * entry rows, TYPE_FOOTER for the one trailing row.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    public HistoryAdapter(Activity mActivity, ArrayList<HistoryData.DataBean.ContentBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // With 7 entries this returns 8, where positions 0–6 are entries and 7 is the footer; with
        // 6 entries it returns 6 and there is no footer.
        if (datas.size()>6) {
            return datas.size() + 1;
        } else {
            return datas.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (datas.size()>6) {
            // position + 1 == getItemCount() holds only for the last position, which here is the
            // footer slot at index datas.size().
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only entry rows read from datas, so the footer position, which equals datas.size(), is
        // never passed to datas.get.
        if (holder instanceof ViewHolder) {
            final HistoryData.DataBean.ContentBean contentBean = datas.get(position);
            if (!ValidateUtil.isEmpty(contentBean.getProfileUrl())) {
                String url="http://";
                if (contentBean.getProfileUrl().contains("http")) {
                    url=contentBean.getProfileUrl();
                }else {
                    url+=contentBean.getProfileUrl();
                }
                Glide.with(mActivity).load(url).placeholder(R.drawable.default_icon).error(R.drawable.default_icon)
                        .into(((ViewHolder) holder).iv_icon);
            }else {
                ((ViewHolder) holder).iv_icon.setImageResource(R.drawable.default_icon);
            }
            // An empty status shows the same online icon as "1". A value other than "1", "2" or
            // "3" sets no icon, so the row keeps the icon from its previous binding.
            if (ValidateUtil.isEmpty(contentBean.getOnlineStatus())){
                ((ViewHolder) holder).iv_state.setImageResource(R.drawable.online_icon);
            }else {
                if (contentBean.getOnlineStatus().equals("1")){
                    ((ViewHolder) holder).iv_state.setImageResource(R.drawable.online_icon);
                }else if(contentBean.getOnlineStatus().equals("2")){
                    ((ViewHolder) holder).iv_state.setImageResource(R.drawable.busy_icon);
                }else if(contentBean.getOnlineStatus().equals("3")){
                    ((ViewHolder) holder).iv_state.setImageResource(R.drawable.wurao_icon);
                }
            }
            // Empty fields show empty text, so a reused row keeps nothing of the entry it showed before.
            if (!ValidateUtil.isEmpty(contentBean.getNickname())){
                ((ViewHolder) holder).tv_nick.setText(contentBean.getNickname());
            }else {
                ((ViewHolder) holder).tv_nick.setText("");
            }
            ((ViewHolder) holder).iv_sex.setImageResource(R.drawable.woman);
            if (!ValidateUtil.isEmpty(contentBean.getAge())){
                ((ViewHolder) holder).tv_age.setText(contentBean.getAge());
            }else {
                ((ViewHolder) holder).tv_age.setText("");
            }
            if (!ValidateUtil.isEmpty(contentBean.getConstellation())){
                ((ViewHolder) holder).tv_constellation.setText(contentBean.getConstellation());
            }else {
                ((ViewHolder) holder).tv_constellation.setText("");
            }
            if (!ValidateUtil.isEmpty(contentBean.getCreateTime())){
                ((ViewHolder) holder).tv_time.setText(contentBean.getCreateTime());
            }else {
                ((ViewHolder) holder).tv_time.setText("");
            }
            ((ViewHolder) holder).iv_icon.setOnClickListener(v -> {
                // The listener captures this binding's contentBean and is replaced on every bind,
                // so a reused row always opens its current entry. The host id and nickname go
                // under the keys "hostId" and "hostNick".
                Intent intent = new Intent(mActivity, AnchorInformationActivity.class);
                intent.putExtra("hostId",contentBean.getHostId());
                intent.putExtra("hostNick",contentBean.getNickname());
                mActivity.startActivity(intent);
            });
        } else if (holder instanceof FootViewHolder) {
        }

    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType values come from getItemViewType, so only the two defined types are expected
        // here.
        if (viewType == TYPE_ITEM) {
            View view = View.inflate(mActivity, R.layout.item_history, null);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = View.inflate(mActivity, R.layout.foot_hostory, null);
            return new FootViewHolder(view);
        }
        return null;

    }


    /**
     * Looks up each row view once when the holder is created, and onBindViewHolder then fills them
     * in for every entry it binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        //头像
        private RoundCornerImageView iv_icon;
        //状态
        private ImageView iv_state;
        //名字
        private TextView tv_nick;
        //性别
        private ImageView iv_sex;
        //年龄
        private TextView tv_age;
        //星座
        private TextView tv_constellation;
        //时间
        private TextView tv_time;

        public ViewHolder(View view) {
            super(view);
            iv_icon = (RoundCornerImageView) view.findViewById(R.id.iv_icon);
            iv_state = (ImageView) view.findViewById(R.id.iv_state);
            tv_nick = (TextView) view.findViewById(R.id.tv_nick);
            iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
            tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Holds the footer's text view. onBindViewHolder sets nothing on it, so the footer shows the
     * text from its layout.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_text;

        public FootViewHolder(View view) {
            super(view);
            tv_text = (TextView) view.findViewById(R.id.tv_text);

        }
    }

}
