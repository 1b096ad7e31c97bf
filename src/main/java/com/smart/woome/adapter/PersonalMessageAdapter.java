/*
 * Builds a message list in a RecyclerView in which up to two fixed header rows, the system notice
 * and then the recharge notice, come before the per-conversation rows held in datas. getItemCount
 * counts a header only when its SystemMsgData is non-null and its data has non-null content.
 * onBindViewHolder and the click handler both compare getItemCount with datas.size() to work out
 * how many headers lead the list. Header rows are filled from the app icon and the notice's title,
 * content, time and unread count, while conversation rows show the sender's avatar, status icon,
 * nickname, shortened content, time and unread badge. Clicks on headers reach the listener with
 * null data, and clicks on conversation rows with the ContentBean at the row position minus the
 * header count.
 */
package com.smart.woome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.MessageListData;
import com.smart.woome.data.SystemMsgData;
import com.smart.woome.utils.ValidateUtil;

import java.util.ArrayList;

public class PersonalMessageAdapter extends RecyclerView.Adapter<PersonalMessageAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private OnRecItemClickListener onRecItemClickListener = null;
    private ArrayList<MessageListData.DataBean.ContentBean> datas;
    /**
     * Either notice may be null, and a null notice or one whose data has null content gets no
     * header row.
     */
    private SystemMsgData systemMsgData;
    private SystemMsgData rechargeData;

    public PersonalMessageAdapter(AppCompatActivity context, ArrayList<MessageListData.DataBean.ContentBean> datas, SystemMsgData systemMsgData, SystemMsgData rechargeData) {
        this.mActivity = context;
        this.datas = datas;
        this.systemMsgData = systemMsgData;
        this.rechargeData = rechargeData;
    }

    private void setMsgData(ViewHolder holder, int position) {
        // Subtracts the header count, worked out as getItemCount() minus datas.size(), from the
        // adapter position; with both headers and three messages the count is 5, so position 2
        // reads datas index 0.
        MessageListData.DataBean.ContentBean data = datas.get(position - (getItemCount() - datas.size()));

        Glide.with(mActivity).load("http://" + data.getProfileUrl()).into(holder.iv_icon);
        // An empty status hides the status icon, and "1", "2" and "3" pick online_icon, busy_icon
        // and wurao_icon. Any other value leaves the icon visible with whatever image the recycled
        // holder last showed.
        if (ValidateUtil.isEmpty(data.getOnlineStatus())) {
            holder.iv_state.setVisibility(View.GONE);
        } else {
            holder.iv_state.setVisibility(View.VISIBLE);
            if (data.getOnlineStatus().equals("1")) {
                holder.iv_state.setImageResource(R.drawable.online_icon);
            } else if (data.getOnlineStatus().equals("2")) {
                holder.iv_state.setImageResource(R.drawable.busy_icon);
            } else if (data.getOnlineStatus().equals("3")) {
                holder.iv_state.setImageResource(R.drawable.wurao_icon);
            }
        }

        holder.tv_name.setText(data.getNickname());
        // Content longer than 30 characters is cut to its first 30 plus "...", so a 45-character
        // message shows as 33 characters.
        if (data.getContent().length() > 30) {
            holder.tv_desc.setText(data.getContent().substring(0, 30) + "...");
        } else {
            holder.tv_desc.setText(data.getContent());
        }
        holder.tv_time.setText(data.getCreateTime());
        // The unread badge is hidden at zero or below, shows the count itself from 1 to 99, and
        // shows "99+" from 100 up.
        if (data.getUnReadMessageAmount() > 0) {
            holder.tv_red.setVisibility(View.VISIBLE);
            if (data.getUnReadMessageAmount() < 100) {
                holder.tv_red.setText(Integer.toString(data.getUnReadMessageAmount()));
            } else {
                holder.tv_red.setText("99+");
            }
        } else {
            holder.tv_red.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a header row from the recharge notice, with the app icon as avatar and no status icon;
     * its badge follows the same 1–99 / "99+" rule as message rows.
     */
    private void setRechargeData(ViewHolder holder){
        holder.iv_icon.setImageResource(R.mipmap.icon_512);

        holder.iv_state.setVisibility(View.GONE);

        holder.tv_name.setText(rechargeData.getData().getTitle());
        holder.tv_desc.setText(rechargeData.getData().getContent());
        holder.tv_time.setText(rechargeData.getData().getCreateTime());
        if (rechargeData.getData().getUnreadMessageAmount() > 0) {
            holder.tv_red.setVisibility(View.VISIBLE);
            if (rechargeData.getData().getUnreadMessageAmount() < 100) {
                holder.tv_red.setText(Integer.toString(rechargeData.getData().getUnreadMessageAmount()));
            } else {
                holder.tv_red.setText("99+");
            }
        } else {
            holder.tv_red.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as setRechargeData but reads systemMsgData; when this header is present
     * it always sits at position 0.
     */
    private void setSystemData(ViewHolder holder){
        holder.iv_icon.setImageResource(R.mipmap.icon_512);

        holder.iv_state.setVisibility(View.GONE);

        holder.tv_name.setText(systemMsgData.getData().getTitle());
        holder.tv_desc.setText(systemMsgData.getData().getContent());
        holder.tv_time.setText(systemMsgData.getData().getCreateTime());
        if (systemMsgData.getData().getUnreadMessageAmount() > 0) {
            holder.tv_red.setVisibility(View.VISIBLE);
            if (systemMsgData.getData().getUnreadMessageAmount() < 100) {
                holder.tv_red.setText(Integer.toString(systemMsgData.getData().getUnreadMessageAmount()));
            } else {
                holder.tv_red.setText("99+");
            }
        } else {
            holder.tv_red.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        // Each notice with content adds one header row; for example, both notices plus four
        // messages give 6 rows. Because getData() is called on any non-null notice, it must not
        // return null.
        if (systemMsgData != null && systemMsgData.getData().getContent() != null) {
            if (rechargeData != null && rechargeData.getData().getContent() != null) {
                return datas.size() + 2;
            } else {
                return datas.size() + 1;
            }
        }
        if (rechargeData != null && rechargeData.getData().getContent() != null) {
            return datas.size() + 1;
        }

        return datas.size();
    }

    public void setOnRecItemClickListener(OnRecItemClickListener mOnRecItemClickListener) {
        this.onRecItemClickListener = mOnRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // With two headers, the system notice is at 0, the recharge notice at 1, and messages
        // start at 2.
        if (getItemCount() == datas.size() + 2) {
            if (position == 0) {
                setSystemData(holder);
            } else if (position == 1) {
                setRechargeData(holder);
            } else {
                setMsgData(holder, position);
            }
        } else if (getItemCount() == datas.size() + 1) {
            // With one header, position 0 shows whichever notice passed the check, testing the
            // system notice first.
            if (position == 0) {
                if (systemMsgData != null && systemMsgData.getData().getContent() != null) {
                    setSystemData(holder);
                } else if (rechargeData != null && rechargeData.getData().getContent() != null) {
                    setRechargeData(holder);
                }
            } else {
                setMsgData(holder, position);
            }
        } else {
            setMsgData(holder, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_personal_msg, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_icon;
        private ImageView iv_state;
        private TextView tv_name;
        private TextView tv_desc;
        private TextView tv_time;
        private TextView tv_red;

        public ViewHolder(View view) {
            super(view);

            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_state = (ImageView) view.findViewById(R.id.iv_state);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_red = (TextView) view.findViewById(R.id.tv_red);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        // With no messages every row is a header, so the listener gets null data.
                        if (datas.size() > 0) {
                            if (getItemCount() == datas.size() + 2) {
                                if (getAdapterPosition() == 0 || getAdapterPosition() == 1) {
                                    onRecItemClickListener.onItemClick(v, getAdapterPosition(), null);
                                } else {
                                    // Subtracts the two header rows, so adapter position 2 maps to
                                    // datas index 0.
                                    onRecItemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition() - 2));
                                }
                            } else if (getItemCount() == datas.size() + 1) {
                                if (getAdapterPosition() == 0) {
                                    onRecItemClickListener.onItemClick(v, getAdapterPosition(), null);
                                } else {
                                    onRecItemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition() - 1));
                                }
                            } else {
                                onRecItemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition()));
                            }
                        } else {
                            onRecItemClickListener.onItemClick(v, getAdapterPosition(), null);
                        }
                    }
                }
            });
        }
    }
}
