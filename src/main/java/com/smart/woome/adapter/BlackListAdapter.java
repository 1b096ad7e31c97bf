/*
 * Shows the user's blocked accounts in a RecyclerView and lets each one be unblocked after a
 * confirmation. onCreateViewHolder inflates a row and its ViewHolder looks up the row's views
 * once. onBindViewHolder fills them from the list entry at that position and points the unblock
 * text at showDialog. On confirm, showDialog stores the host id in shared preferences and sends it
 * in a PUT request. The adapter reads the caller's list directly, so the item count and rows
 * follow whatever that list holds when RecyclerView asks.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.BlackListData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.RoundCornerImageView;

import java.util.ArrayList;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {
    /**
     * Used to inflate views, build the dialog, read the display size and scope Glide image loads.
     */
    private Activity mActivity;
    private ArrayList<BlackListData.DataBean.ContentBean> datas;
    public BlackListAdapter(Activity mActivity,ArrayList<BlackListData.DataBean.ContentBean> datas){
        this.mActivity  = mActivity;
        this.datas = datas;
    }
    /**
     * Builds a yes/no dialog from dialog_layout for one blocked entry; the entry is captured by
     * the button lambdas, so each dialog acts only on the row that opened it.
     */
    private void showDialog(BlackListData.DataBean.ContentBean dataBean){
        View dialogView = View.inflate(mActivity,R.layout.dialog_layout,null);
        TextView message = (TextView)dialogView.findViewById(R.id.message);
        Button dialog_ensure  = (Button)dialogView.findViewById(R.id.dialog_ensure);
        Button dialog_cancel = (Button)dialogView.findViewById(R.id.dialog_cancel);
        message.setText("Sure to unBlack?");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(dialogView);
        alertDialog.show();
        // The window is sized only after show(), once the dialog has a window whose attributes can
        // be changed.
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        // Height is 30% and width 90% of the display, truncated by the int cast; on a 1080x2400
        // display the dialog is 972 wide and 720 tall.
        attributes.height = (int) (defaultDisplay.getHeight() * 0.3);
        attributes.width = (int) (defaultDisplay.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(attributes);
        // A transparent window background lets the inflated layout's own background show instead
        // of the dialog's default frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_ensure.setOnClickListener(v -> {
            // The host id is saved under the key cancel_black before the PUT request goes out; the
            // list itself is not changed here, so the row stays until the caller refreshes it.
            SharedPrefsUtil.putValue(mActivity,"cancel_black",dataBean.getHostId());
            HttpRequest.putForJson(mActivity, "https://backend.example/api/blacklistRecord", "hostId", dataBean.getHostId());
            alertDialog.dismiss();
        });
        dialog_cancel.setOnClickListener(v -> alertDialog.dismiss());
    }
    @Override
    public int getItemCount() {
        // Taken live from the caller's list on every call, so a change to that list is seen the
        // next time RecyclerView asks.
        return datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BlackListData.DataBean.ContentBean dataBean = datas.get(position);
        if(!ValidateUtil.isEmpty(dataBean.getProfileUrl())){
            Glide.with(mActivity).load(dataBean.getProfileUrl().contains("http")?dataBean.getProfileUrl():"http://" +dataBean.getProfileUrl()).placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon).into(holder.iv_icon);
        }else{
            // Set explicitly because rows are recycled; without it a row with no URL would keep
            // the previous entry's avatar.
            holder.iv_icon.setImageResource(R.drawable.default_icon);
        }
        // no status counts as online; "2" busy, "3" do not disturb
        if(ValidateUtil.isEmpty(dataBean.getOnlineStatus())){
            holder.iv_state.setImageResource(R.drawable.online_icon);
        }else{
            // A value other than empty, "1", "2" or "3" sets no icon, so a recycled row keeps
            // whatever state icon it showed last.
            if(dataBean.getOnlineStatus().equals("1")){
                holder.iv_state.setImageResource(R.drawable.online_icon);
            }else if(dataBean.getOnlineStatus().equals("2")){
                holder.iv_state.setImageResource(R.drawable.busy_icon);
            }else if(dataBean.getOnlineStatus().equals("3")){
                holder.iv_state.setImageResource(R.drawable.wurao_icon);
            }
        }
        if(!ValidateUtil.isEmpty(dataBean.getNickname())){
            holder.tv_nick.setText(dataBean.getNickname());
        }else{
            // Each text field is cleared when empty so a recycled row never shows the previous
            // entry's text.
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
        // Rebound on every bind so the listener captures this position's entry rather than the one
        // the recycled row held before.
        holder.tv_unBlack.setOnClickListener(v -> showDialog(dataBean));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout parameters are not taken from the
        // RecyclerView.
        View view = View.inflate(mActivity, R.layout.item_black,null);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_icon;
        private TextView tv_nick;
        private ImageView iv_sex;
        private TextView tv_age;
        private ImageView iv_state;
        private TextView tv_constellation;
        private TextView tv_unBlack;
        public ViewHolder(View view) {
            super(view);
            iv_icon = (RoundCornerImageView)view.findViewById(R.id.iv_icon);
            tv_nick = (TextView)view.findViewById(R.id.tv_nick);
            iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
            tv_age = (TextView)view.findViewById(R.id.tv_age);
            iv_state = (ImageView)view.findViewById(R.id.iv_state);
            tv_constellation = (TextView)view.findViewById(R.id.tv_constellation);
            tv_unBlack = (TextView)view.findViewById(R.id.tv_unBlack);
        }
    }
}
