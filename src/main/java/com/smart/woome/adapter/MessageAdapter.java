/*
 * Binds a host's posted dynamics, and each row shows text, time, like and gift counts and a grid
 * of attachments; the adapter also runs the like and gift actions for each row. Tapping the like
 * area sends a PUT through xUtils. On code 200, the row's heart, count and colour flip, and the
 * new state is written back into datas before a refresh. The gift path runs getGift, then
 * parseGift, then showGifts, which opens a bottom dialog where the picked gift is held in
 * dataBean; its send button calls sendGift. Like and gift taps act only when roleId is 1, and both
 * areas are disabled on the signed-in user's own dynamics.
 */
package com.smart.woome.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.activity.RechargeActivity;
import com.smart.woome.data.GiftData;
import com.smart.woome.data.LookDynamicData;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private AppCompatActivity mActivity;
    private ArrayList<LookDynamicData.DataBean.ContentBean> datas;
    private String anchorNick;
    /**
     * Owner of the listed dynamics. onBindViewHolder compares it with the stored user_id to lock
     * the action areas on one's own posts, and it is passed on to MsgPicAdapter for video
     * playback.
     */
    private String hostId;
    /**
     * Only the value 1 lets the like and gift areas act. It is unboxed on each click.
     */
    private Long roleId;
    /**
     * Gift currently picked in the gift dialog. showGifts sets it to the first gift and each grid
     * tap replaces it; sendGift reads its id, so sendGift needs showGifts to have run first.
     */
    private GiftData.DataBean dataBean;
    /**
     * At most one gift dialog is kept, because showGifts dismisses the previous one before
     * building a new one.
     */
    AlertDialog dialog;

    public MessageAdapter(AppCompatActivity mActivity, ArrayList<LookDynamicData.DataBean.ContentBean> datas, String anchorNick, String hostId, Long roleId) {
        this.mActivity = mActivity;
        this.datas = datas;
        this.anchorNick = anchorNick;
        this.hostId = hostId;
        this.roleId = roleId;
    }

    //请求礼物信息
    private void getGift(String giftAmount, ImageView iv_gift, TextView tv_gift, int p) {
        // Fetches the gift list using the saved login token. On code 200, the raw JSON is cached
        // under dynamicGift and handed to parseGift, which leads to the dialog; other codes go to
        // CodeUtils. The views and position are only carried along so that a later send can update
        // this row.
        RequestParams params = new RequestParams("https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc");
        params.setHeader("Authorization", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
        params.setConnectTimeout(5000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        SharedPrefsUtil.putValue(mActivity, "dynamicGift", result);
                        parseGift(result, giftAmount, iv_gift, tv_gift, p);
                    } else {
                        CodeUtils.code(mActivity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures and cancellation are only logged, so no dialog appears.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d("getError", String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("getError", String.valueOf(cex.getMessage()));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Maps the response with Gson into GiftData and passes its data list on to showGifts.
     */
    private void parseGift(String result, String giftAmount, ImageView iv_gift, TextView tv_gift, int p) {
        Gson gson = new Gson();
        GiftData giftData = gson.fromJson(result, GiftData.class);
        ArrayList<GiftData.DataBean> gifts = giftData.getData();
        showGifts(gifts, giftAmount, iv_gift, tv_gift, p);
    }

    /**
     * Posts the row's hostDynamicId and the selected gift's id as a JSON body. On code 200, the
     * count becomes the amount captured when the dialog opened plus one, so "3" shows "4", and the
     * gift icon and colour switch to the sent look. Code 400 leaves the views as they are, and
     * other codes go to CodeUtils.
     */
    private void sendGift(String giftAmount, ImageView iv_gift, TextView tv_gift, int p) {
        RequestParams params = new RequestParams("https://api.example/app/giftExpenseRecord/giveGiftToDynamic");
        params.setHeader("Authorization", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
        JSONObject object = new JSONObject();
        try {
            object.put("hostDynamicId", datas.get(p).getHostDynamicId());
            object.put("giftId", dataBean.getGiftId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(object.toString());
        params.setConnectTimeout(5000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("onSuccess", result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        tv_gift.setText("" + (Integer.parseInt(giftAmount) + 1));
                        tv_gift.setTextColor(mActivity.getResources().getColor(R.color.hot_follow));
                        iv_gift.setImageResource(R.drawable.gift_press);
                    } else if (code == 400) {

                    } else {
                        CodeUtils.code(mActivity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.i("error", String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds the gift picker from a three-column grid of gifts, the host nickname, and a price
     * label that follows the selection. The list must hold at least one gift, since the first gift
     * is shown and preselected.
     */
    private void showGifts(ArrayList<GiftData.DataBean> gifts, String giftAmount, ImageView iv_gift, TextView tv_gift, int p) {
        View view = View.inflate(mActivity, R.layout.fragment_gifts, null);
        TextView tv_nick = view.findViewById(R.id.tv_nick);
        TextView tv_coin = view.findViewById(R.id.tv_coin);
        TextView tv_recharge = view.findViewById(R.id.tv_recharge);
        Button btn_gifts = view.findViewById(R.id.btn_gifts);
        RecyclerView rv_gifts = view.findViewById(R.id.rv_gifts);
        tv_nick.setText(anchorNick);
        tv_coin.setText(gifts.get(0).getGiftPriceOfVirtualCurrency());
        rv_gifts.setLayoutManager(new GridLayoutManager(mActivity, 3));
        GiftAdapter giftadapter = new GiftAdapter(mActivity, gifts);
        rv_gifts.setAdapter(giftadapter);
        dataBean = gifts.get(0);
        // Each tap records the gift in dataBean, updates the price, and moves the adapter's
        // selection mark. The full refresh repaints both the old and the new selection.
        giftadapter.setOnRecItemClickListener(new OnRecItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object data) {
                dataBean = (GiftData.DataBean) data;
                tv_coin.setText(dataBean.getGiftPriceOfVirtualCurrency());
                giftadapter.setSelectPosition(position);
                giftadapter.notifyDataSetChanged();
            }
        });
        if (dialog != null) dialog.dismiss();
        dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        // A transparent background, the full display width and bottom gravity together make the
        // dialog a full-width panel at the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = window.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        dialog.setView(view);
        dialog.show();
        // The dialog stays open after a send, and each press posts whatever gift dataBean holds at
        // that moment.
        btn_gifts.setOnClickListener(v -> sendGift(giftAmount, iv_gift, tv_gift, p));
        // Recharge opens RechargeActivity without closing the dialog.
        tv_recharge.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, RechargeActivity.class);
            mActivity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Toggles the like on one dynamic with a PUT carrying its hostDynamicId, and the same call
     * serves both liking and unliking. The caller disables ll_follow right after starting it, and
     * every callback path makes it clickable again, so a second tap cannot start a parallel
     * request.
     */
    public void putForJson(int p, String hostDynamicId, LinearLayout ll_follow, ImageView iv_follow, TextView tv_follow) {
        RequestParams params = new RequestParams("https://api.example/app/hostDynamicLikeRecord");
        params.setHeader("Authorization", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
        JSONObject object = new JSONObject();
        try {
            object.put("hostDynamicId", hostDynamicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(object.toString());
        params.setConnectTimeout(5000);
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("putSuccess", result);
                ll_follow.setClickable(true);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // The direction is read from the count's current colour, where hot_follow
                    // means liked. A liked count of "5" becomes "4" with the empty heart and
                    // alreadyLike "0"; an unliked "5" becomes "6" with the filled heart and "1".
                    if (code == 200) {
                        //点赞直接修改按钮状态
                        if (tv_follow.getCurrentTextColor() == mActivity.getResources().getColor(R.color.hot_follow)) {
                            iv_follow.setImageResource(R.drawable.dynamic_heart1);
                            tv_follow.setText("" + (Integer.parseInt(tv_follow.getText().toString()) - 1));
                            tv_follow.setTextColor(mActivity.getResources().getColor(R.color.dynamic_gift_text));
                            datas.get(p).setAlreadyLike("0");
                        } else {
                            iv_follow.setImageResource(R.drawable.dynamic_heart2);
                            tv_follow.setText("" + (Integer.parseInt(tv_follow.getText().toString()) + 1));
                            tv_follow.setTextColor(mActivity.getResources().getColor(R.color.hot_follow));
                            datas.get(p).setAlreadyLike("1");
                        }
                        // The new count and like flag are stored in datas, so the rebind after
                        // notifyDataSetChanged, and any later rebind, shows these values rather
                        // than the originally loaded ones.
                        datas.get(p).setLikeAmount(tv_follow.getText().toString());
                        notifyDataSetChanged();
                    } else {
                        CodeUtils.code(mActivity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d("getError", String.valueOf(ex.getMessage()));
                ll_follow.setClickable(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("getError", String.valueOf(cex.getMessage()));
                ll_follow.setClickable(true);
            }

            @Override
            public void onFinished() {
                ll_follow.setClickable(true);
            }
        });
    }

    /**
     * Fills one row from datas and wires its actions. The click lambdas capture the bind-time
     * position, which putForJson and the gift event use to index datas.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LookDynamicData.DataBean.ContentBean data = datas.get(position);
        holder.tv_something.setText(data.getContent());
        if (!ValidateUtil.isEmpty(data.getContent())) {
            holder.tv_something.setVisibility(View.VISIBLE);
            holder.tv_something.setText(data.getContent());
        } else {
            holder.tv_something.setVisibility(View.GONE);
        }
        holder.tv_follow.setText(data.getLikeAmount());
        holder.tv_gift.setText(data.getGiftAmount());
        holder.tv_time.setText(data.getCreateTime());
        //点赞是否
        if (data.getAlreadyLike().equals("1")) {
            holder.iv_follow.setImageResource(R.drawable.dynamic_heart2);
            holder.tv_follow.setTextColor(mActivity.getResources().getColor(R.color.hot_follow));
        } else {
            holder.iv_follow.setImageResource(R.drawable.dynamic_heart1);
            holder.tv_follow.setTextColor(mActivity.getResources().getColor(R.color.dynamic_gift_text));
        }
        //礼物是否
        if (data.getAlreadyGiveGift() == null) {
            // A missing alreadyGiveGift flag is treated like any value other than "1": plain gift
            // icon and grey count.
            holder.iv_gift.setImageResource(R.drawable.gift_normal);
            holder.tv_gift.setTextColor(mActivity.getResources().getColor(R.color.dynamic_gift_text));
        } else if (data.getAlreadyGiveGift().equals("1")) {
            holder.iv_gift.setImageResource(R.drawable.gift_press);
            holder.tv_gift.setTextColor(mActivity.getResources().getColor(R.color.hot_follow));
        } else {
            holder.iv_gift.setImageResource(R.drawable.gift_normal);
            holder.tv_gift.setTextColor(mActivity.getResources().getColor(R.color.dynamic_gift_text));
        }
        // The attachment grid uses two columns when the first URL ends in mp4 or there is at most
        // one attachment, and three otherwise; for example, four photos give three columns. A null
        // list leaves the grid's layout manager as it was.
        if (data.getAttachmentUrlList() != null) {
            if (data.getAttachmentUrlList().size() > 0 && data.getAttachmentUrlList().get(0).endsWith("mp4")) {
                GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
                holder.rv_msg_pic.setLayoutManager(layoutManager);
            } else if (data.getAttachmentUrlList().size() < 2) {
                GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
                holder.rv_msg_pic.setLayoutManager(layoutManager);
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
                holder.rv_msg_pic.setLayoutManager(layoutManager);
            }
        }
        holder.rv_msg_pic.setNestedScrollingEnabled(false);
        // A new MsgPicAdapter is created on every bind for this row's attachments.
        MsgPicAdapter msgPicAdapter = new MsgPicAdapter(mActivity, data, hostId);
        holder.rv_msg_pic.setAdapter(msgPicAdapter);
        //点赞
        holder.ll_follow.setOnClickListener(v -> {
            // The area is disabled right after the asynchronous request starts, and the request's
            // callbacks re-enable it.
            if (roleId == 1) {
                putForJson(position, data.getHostDynamicId(), holder.ll_follow, holder.iv_follow, holder.tv_follow);
                holder.ll_follow.setClickable(false);
            }
        });
        //打赏
        holder.ll_gifts.setOnClickListener(v -> {
            if (roleId == 1) {
                // Gifting is not started here. Only an EventBus MsgEvent is posted, carrying the
                // row position as text and the tag giftToDynamic.
                EventBus.getDefault().post(new MsgEvent("" + position, "giftToDynamic"));
            }
        });
        // This runs after the listeners are set, because setOnClickListener makes a view clickable
        // again. On the signed-in user's own dynamics, both areas end up disabled.
        if (hostId.equals(SharedPrefsUtil.getValue(mActivity, "user_id", ""))) {
            holder.ll_follow.setClickable(false);
            holder.ll_gifts.setClickable(false);
        }
        // Picks the timeline line shape by position. A lone item gets message_line_shape; with
        // three items, rows 0, 1 and 2 get shape2, shape4 and shape3.
        if (datas.size() < 2) {
            holder.tv_line.setBackground(mActivity.getResources().getDrawable(R.drawable.message_line_shape));
        } else if (position == 0) {
            holder.tv_line.setBackground(mActivity.getResources().getDrawable(R.drawable.message_line_shape2));
        } else if (position == datas.size() - 1) {
            holder.tv_line.setBackground(mActivity.getResources().getDrawable(R.drawable.message_line_shape3));
        } else {
            holder.tv_line.setBackground(mActivity.getResources().getDrawable(R.drawable.message_line_shape4));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView is not used to resolve the root's layout
        // parameters.
        View view = View.inflate(mActivity, R.layout.item_message, null);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once, so each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View tv_line;
        private TextView tv_time;
        private TextView tv_something;
        private RecyclerView rv_msg_pic;
        private ImageView iv_follow;
        private TextView tv_follow;
        private ImageView iv_gift;
        private TextView tv_gift;
        private LinearLayout ll_follow;
        private LinearLayout ll_gifts;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_line = itemView.findViewById(R.id.tv_line);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_something = itemView.findViewById(R.id.tv_something);
            rv_msg_pic = itemView.findViewById(R.id.rv_msg_pic);
            iv_follow = itemView.findViewById(R.id.iv_follow);
            tv_follow = itemView.findViewById(R.id.tv_follow);
            iv_gift = itemView.findViewById(R.id.iv_gift);
            tv_gift = itemView.findViewById(R.id.tv_gift);
            ll_follow = itemView.findViewById(R.id.ll_follow);
            ll_gifts = itemView.findViewById(R.id.ll_gifts);
        }
    }
}
