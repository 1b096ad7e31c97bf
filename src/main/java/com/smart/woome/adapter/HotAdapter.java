/*
 * Shows anchor cards in a RecyclerView and handles follow toggling from each card.
 * onBindViewHolder sizes the image area from the screen width, fills in the texts and images, and
 * picks margins and visibility from the follower count and signature. A follow tap calls put,
 * which sends an authorised PUT with a JSON body. On code 200, put flips the heart and the count
 * in the view and writes both back to the list item, so a later rebind matches. The follow button
 * stays unclickable while a request is in flight, and taps on the image go to the listener set
 * through setOnRecItemClickListener.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.data.AnchorListData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;
import com.smart.woome.view.RoundCornerImageView;
import com.smart.woome.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 热门
 */

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<AnchorListData.DataBean.ContentBean> datas;
    /**
     * Stays null until setOnRecItemClickListener is called, and image taps do nothing while it is
     * null.
     */
    private OnRecItemClickListener onRecItemClickListener = null;

    public HotAdapter(Activity mActivity, ArrayList<AnchorListData.DataBean.ContentBean> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * params are read in key/value pairs, with the even index as the key string and the next index
     * as its value, so ("beFollowedUserId", id) becomes {"beFollowedUserId": id}. The view
     * arguments are updated from the callback once the request answers.
     */
    public void put(int position,LinearLayout ll_follow,ImageView iv_focus,TextView tv_focus,String url,Object... params) {
        RequestParams mRequestParams = new RequestParams(url);
        // The stored "login_token" is sent as the Authorization header, or an empty string if none
        // is stored.
        mRequestParams.setHeader("Authorization", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < params.length; i += 2){
                body.put((String) params[i], params[i + 1]);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //放网络请求体中
        mRequestParams.setBodyContent(body.toString());
        // Connect timeout in milliseconds.
        mRequestParams.setConnectTimeout(5000);
        x.http().request(HttpMethod.PUT, mRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Each callback, including onFinished, makes the follow button clickable again
                // after the click handler disabled it.
                ll_follow.setClickable(true);
                Log.d("putSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // The direction comes from the count's current text color: hot_pager_low
                        // means not yet followed, so this reply is treated as a follow. The view
                        // then gets heart2, the hot_follow color and a count of n + 1, for example
                        // "12" to "13"; any other color is treated as an unfollow and the count
                        // becomes n - 1.
                        int color = tv_focus.getCurrentTextColor();
                        if (color == mActivity.getResources().getColor(R.color.hot_pager_low)) {
                            iv_focus.setImageResource(R.drawable.heart2);
                            tv_focus.setTextColor(mActivity.getResources().getColor(R.color.hot_follow));
                            int focus = Integer.parseInt(tv_focus.getText().toString());
                            tv_focus.setText(""+(focus+1));
                            // Writing the new count and the follow flag back to the list item
                            // keeps a later rebind of this position in step with what the view now
                            // shows.
                            datas.get(position).setFollowerAmount(""+Integer.parseInt(tv_focus.getText().toString()));
                            datas.get(position).setAlreadyFollow("1");
                        } else {
                            iv_focus.setImageResource(R.drawable.heart1);
                            tv_focus.setTextColor(mActivity.getResources().getColor(R.color.hot_pager_low));
                            int focus = Integer.parseInt(tv_focus.getText().toString());
                            tv_focus.setText(""+(focus-1));
                            datas.get(position).setFollowerAmount(""+Integer.parseInt(tv_focus.getText().toString()));
                            datas.get(position).setAlreadyFollow("0");
                        }
                    } else {
                        // Any code other than 200 passes the raw response to CodeUtils.code, and
                        // the view is left unchanged.
                        CodeUtils.code(mActivity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                ll_follow.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d("getError", ex.getMessage());
                ll_follow.setClickable(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("getError", cex.getMessage());
                ll_follow.setClickable(true);
            }
        });

    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * the refresh.
     */
    public void setData(ArrayList<AnchorListData.DataBean.ContentBean> datas) {
        this.datas = datas;
    }

    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) holder.rl_image.getLayoutParams();
        // The image area height is half of the display width minus 20 pixels, so a 1080-pixel
        // width gives (1080 - 20) / 2 = 530.
        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = (width-20)/2;
        holder.rl_image.setLayoutParams(layoutParams);
        final AnchorListData.DataBean.ContentBean contentBean = datas.get(position);
        // The image and its badge change only when a URL is present. A URL ending in "mp4" gets
        // the video badge and any other URL gets the picture badge.
        if (!ValidateUtil.isEmpty(contentBean.getWaterfallUrl())){
            Glide.with(mActivity).load("http://"+contentBean.getWaterfallUrl()).into(holder.iv_image);
            if (contentBean.getWaterfallUrl().endsWith("mp4")){
                holder.iv_type.setImageResource(R.drawable.main_video);
            }else {
                holder.iv_type.setImageResource(R.drawable.main_pic);
            }
        }

        // The follower amount is parsed as an int. Above 30 (for example "31"), rl_focus is shown,
        // the second nickname is hidden and the bottom margin is 2. At 30 or below, the opposite
        // is shown and the bottom margin is 7.
        if (Integer.parseInt(contentBean.getFollowerAmount()) > 30) {
            holder.rl_focus.setVisibility(View.VISIBLE);
            holder.tv_nick2.setVisibility(View.GONE);
            LinearLayout.LayoutParams figureParams =
                    (LinearLayout.LayoutParams) holder.rl_figure.getLayoutParams();
            figureParams.bottomMargin = 2;
            holder.rl_figure.setLayoutParams(figureParams);
        } else {
            holder.rl_focus.setVisibility(View.GONE);
            holder.tv_nick2.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams figureParams =
                    (LinearLayout.LayoutParams) holder.rl_figure.getLayoutParams();
            figureParams.bottomMargin = 7;
            holder.rl_figure.setLayoutParams(figureParams);
        }
        // With a signature the figure row's top margin is 0; without one the signature is hidden
        // and the margin is 15. Both values are raw pixels on the LayoutParams.
        if (!ValidateUtil.isEmpty(contentBean.getSignature())) {
            holder.tv_signature.setText(contentBean.getSignature());
            holder.tv_signature.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams figureParams =
                    (LinearLayout.LayoutParams) holder.rl_figure.getLayoutParams();
            figureParams.topMargin = 0;
            holder.rl_figure.setLayoutParams(figureParams);
        } else {
            holder.tv_signature.setText("");
            holder.tv_signature.setVisibility(View.GONE);
            LinearLayout.LayoutParams figureParams =
                    (LinearLayout.LayoutParams) holder.rl_figure.getLayoutParams();
            figureParams.topMargin = 15;
            holder.rl_figure.setLayoutParams(figureParams);
        }
        // For example, a price of 5 shows as "5/min".
        holder.tv_price.setText(contentBean.getPricePerMinute() + "/min");

        if (!ValidateUtil.isEmpty(contentBean.getProfileUrl())) {
            String url="http://";
            if (contentBean.getProfileUrl().contains("http")) {
                url=contentBean.getProfileUrl();
            }else {
                url+=contentBean.getProfileUrl();
            }
            Glide.with(mActivity).load(url).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.iv_icon);
        }
        holder.tv_focusNumber.setText(contentBean.getFollowerAmount());
        holder.tv_nick.setText(contentBean.getNickname());
        holder.tv_nick2.setText(contentBean.getNickname());
        if (!ValidateUtil.isEmpty(contentBean.getFigureString())) {
            holder.tv_figure.setText(contentBean.getFigureString());
        } else {
            holder.tv_figure.setText("");
        }
        // "1" and "0" set the followed and unfollowed looks. Any other value leaves the heart and
        // color from the row's previous binding.
        if (contentBean.getAlreadyFollow().equals("1")) {
            holder.iv_focus.setImageResource(R.drawable.heart2);
            holder.tv_focusNumber.setTextColor(mActivity.getResources().getColor(R.color.hot_follow));
        } else if (contentBean.getAlreadyFollow().equals("0")) {
            holder.iv_focus.setImageResource(R.drawable.heart1);
            holder.tv_focusNumber.setTextColor(mActivity.getResources().getColor(R.color.hot_pager_low));
        }
        holder.ll_follow.setOnClickListener(v -> {
            // Following is available only for role 1, and a missing role_id counts as 1.
            long roleId = SharedPrefsUtil.getLongValue(mActivity, "role_id", 1L);
            if (roleId == 1L) {
                put(position,holder.ll_follow,holder.iv_focus,holder.tv_focusNumber,"https://api.example/service/followRecord",
                        "beFollowedUserId", contentBean.getHostId());
                // The button is disabled right after the request is queued; every callback in put
                // enables it again.
                holder.ll_follow.setClickable(false);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_hot, null);
        return new ViewHolder(view);
    }

    /**
     * Finds the card's views once, and wires the image tap to the item listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //类型
        private ImageView iv_type;
        //主播头像
        private RoundImageView iv_icon;
        //昵称
        private TextView tv_nick,tv_signature, tv_nick2, tv_figure, tv_focusNumber;
        //价钱
        private TextView tv_price;
        //跟随
        private ImageView iv_focus;
        //跟随
        private LinearLayout ll_follow;
        //图片
        private RoundCornerImageView iv_image;
        //跟随显示
        private RelativeLayout rl_focus, rl_white, rl_image,rl_figure;

        public ViewHolder(View view) {
            super(view);
            tv_signature= (TextView) view.findViewById(R.id.tv_signature);
            iv_image = (RoundCornerImageView) view.findViewById(R.id.iv_image);
            rl_focus = (RelativeLayout) view.findViewById(R.id.rl_focus);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
            tv_figure = (TextView) view.findViewById(R.id.tv_figure);
            iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_nick = (TextView) view.findViewById(R.id.tv_nick);
            iv_focus = (ImageView) view.findViewById(R.id.iv_focus);
            tv_focusNumber = (TextView) view.findViewById(R.id.tv_focusNumber);
            rl_image = (RelativeLayout) view.findViewById(R.id.rl_image);
            ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
            tv_nick2 = (TextView) view.findViewById(R.id.tv_nick2);
            rl_white = (RelativeLayout) view.findViewById(R.id.rl_white);
            rl_figure = (RelativeLayout) view.findViewById(R.id.rl_figure);
            rl_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        // getAdapterPosition is read when the tap happens, so the listener
                        // receives the current position and its list item rather than the position
                        // from when the holder was created.
                        onRecItemClickListener.onItemClick(v, getAdapterPosition(),datas.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
