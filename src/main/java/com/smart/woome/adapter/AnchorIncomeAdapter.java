/*
 * Lists an anchor's income records and lets a video-chat record expand to show its call details
 * fetched from the server. Each row's checkbox drives this: checking a type 2 row stores its
 * position in selectPosition and calls ViewHolder.bind. bind shows the detail block, tags the
 * nested RecyclerView with the order id and calls getIncomeDetail. That request carries the stored
 * login token through xUtils; a 200 reply is passed to parseIncomeDetailData only while the nested
 * list still carries the same tag. parseIncomeDetailData fills duration, call span, price and a
 * nested AnchorVideoGiftsAdapter, and other reply codes go to CodeUtils.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.AnchorIncomeData;
import com.smart.woome.data.AnchorIncomeDetailData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;
import com.smart.woome.view.RoundCornerImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnchorIncomeAdapter extends RecyclerView.Adapter<AnchorIncomeAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<AnchorIncomeData.DataBean.ContentBean> datas;
    /**
     * Adapter position of the last video-chat row that was checked, which bind compares with its
     * own position; it is 0 until a row is checked.
     */
    private int selectPosition ;
    /**
     * One Gson instance, reused for every detail reply.
     */
    private Gson gson ;

    public AnchorIncomeAdapter(Activity activity, ArrayList<AnchorIncomeData.DataBean.ContentBean> datas){
        this.mActivity = activity;
        this.datas = datas;
        gson = new Gson();
    }

    /**
     * Sends one asynchronous request per expansion and writes the reply into the views passed in.
     * The callback can arrive after the row has been rebound, which is why the tag check exists.
     */
    private void getIncomeDetail(String orderId, RecyclerView recyclerView, TextView tv_detail_time, TextView tv_begin_end, TextView tv_price, TextView tv_noGift){
        RequestParams entity = new RequestParams("https://backend.example/api/userExpenseRecord/findHostIncomeDetail/" + orderId);
        //设置请求头
       entity.setHeader("Authorization", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
       // Connecting times out after five seconds, which ends in onError.
       entity.setConnectTimeout(5000);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 200 is shown; for any other code the raw reply goes to CodeUtils.
                    if (jsonObject.getInt("code") == 200) {
                        // A reply for an order that the row no longer shows is dropped.
                        if (orderId.equals(recyclerView.getTag())) {
                            parseIncomeDetailData(result,recyclerView,tv_detail_time,tv_begin_end,tv_price,tv_noGift);
                        }
                    } else {
                        CodeUtils.code(mActivity, result);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the detail views keep
                    // what they had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures and cancels are only logged, so the expanded row keeps its earlier
                // detail content.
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

    private void parseIncomeDetailData(String incomeDetailInfo, RecyclerView recyclerView,
                                       TextView tv_detail_time, TextView tv_begin_end, TextView tv_price, TextView tv_noGift) {
       // The reply is parsed a second time, now with Gson, into the typed detail object.
       AnchorIncomeDetailData incomeDetailData = gson.fromJson(incomeDetailInfo, AnchorIncomeDetailData.class);
       // Shows the duration with a unit and the price per minute, e.g. 12 becomes 12min and 30
       // becomes 30/min; the call span is begin and end joined by a dash.
       tv_detail_time.setText(incomeDetailData.getData().getDuration() + "min");
       tv_begin_end.setText(incomeDetailData.getData().getCallBeginTime()
                + "-" + incomeDetailData.getData().getCallEndTime());
       tv_price.setText(incomeDetailData.getData().getHostPrice() + "/min");
        // A null gift list shows tv_noGift and clears the nested adapter so gifts from an earlier
        // order on this row do not linger. An empty but non-null list takes the else branch
        // instead.
        if (incomeDetailData.getData().getHostIncomeGifts() == null){
            tv_noGift.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);
        }else {
            tv_noGift.setVisibility(View.GONE);
            // Each reply gets a new layout manager and a new nested adapter over the parsed gift
            // list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new AnchorVideoGiftsAdapter(mActivity,incomeDetailData.getData().getHostIncomeGifts()));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,final int position) {
        AnchorIncomeData.DataBean.ContentBean data = datas.get(position);

        if (!ValidateUtil.isEmpty(data.getUserProfile())){
            Glide.with(mActivity)
                    .load("https://" + data.getUserProfile())
                    .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.iv_icon);
        }else {
            holder.iv_icon.setImageResource(R.drawable.default_icon);
        }

        holder.tv_nick.setText(data.getUserName());
        // Type 1 is labelled gifts and type 2 video chat; any other value leaves tv_type unchanged
        // from the holder's previous row.
        if (data.getIncomeType().equals("1")){
            holder.tv_type.setText("gifts");
        }else if (data.getIncomeType().equals("2")){
            holder.tv_type.setText("video chat");
        }
        holder.tv_time.setText(data.getIncomeTime());
        holder.tv_coin.setText(data.getTotalAmount());

        // The listener captures this binding's data, position and holder. It is set before
        // setChecked(false) below, so that call collapses the row through it.
        holder.cb_anchor_income.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only video-chat rows expand; checking a gift row just keeps the collapsed
                // layout.
                if (isChecked) {
                    if (data.getIncomeType().equals("2")){
                        setSelectPosition(position);
                        holder.bind();
                    }else {
                        holder.tv_total.setVisibility(View.INVISIBLE);
                        holder.ll_time.setVisibility(View.VISIBLE);
                        holder.ll_type.setVisibility(View.VISIBLE);
                        holder.ll_anchor_income.setVisibility(View.GONE);
                    }
                }else {
                    // Collapsed layout: total hidden, time and type shown, detail block removed
                    // from layout.
                    holder.tv_total.setVisibility(View.INVISIBLE);
                    holder.ll_time.setVisibility(View.VISIBLE);
                    holder.ll_type.setVisibility(View.VISIBLE);
                    holder.ll_anchor_income.setVisibility(View.GONE);
                }
            }
        });
        // A reused holder starts unchecked; unchecking a checked box collapses it through the listener above.
        holder.cb_anchor_income.setChecked(false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_anchor_income,null);
        return new ViewHolder(view);
    }

    /**
     * Holds both the summary views and the detail views that a row shows while expanded.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_icon;
        private TextView tv_nick,tv_time,tv_coin,tv_type;
        private CheckBox cb_anchor_income;
        private LinearLayout ll_anchor_income;

        /**
         * These detail views sit inside ll_anchor_income and are filled by parseIncomeDetailData.
         */
        private TextView tv_detail_time,tv_begin_end,tv_price,tv_noGift;
        private RecyclerView rv_anchor_income;
        private TextView tv_total;
        private RelativeLayout rl_total;
        private LinearLayout ll_time,ll_type;

        public ViewHolder(View view){
            super(view);
            iv_icon = (RoundCornerImageView)view.findViewById(R.id.iv_icon);
            tv_nick = (TextView)view.findViewById(R.id.tv_nick);
            tv_type = (TextView)view.findViewById(R.id.tv_type);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_coin = (TextView)view.findViewById(R.id.tv_coin);
            cb_anchor_income = (CheckBox)view.findViewById(R.id.cb_anchor_income);
            ll_anchor_income = (LinearLayout)view.findViewById(R.id.ll_anchor_income);

            tv_detail_time = (TextView)view.findViewById(R.id.tv_detail_time);
            tv_begin_end  = (TextView)view.findViewById(R.id.tv_begin_end);
            tv_price  = (TextView)view.findViewById(R.id.tv_price);
            rv_anchor_income = (RecyclerView)view.findViewById(R.id.rv_anchor_income);
            tv_noGift= (TextView)view.findViewById(R.id.tv_noGift);
            //总额
            tv_total= (TextView)view.findViewById(R.id.tv_total);
            rl_total = (RelativeLayout)view.findViewById(R.id.rl_total);
            ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
            ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
        }

        /**
         * Expands only if the holder's current adapter position equals selectPosition. For
         * example, checking the video row at position 3 sets selectPosition to 3, so this holder
         * shows the total, hides time and type, and fetches that order's detail. Otherwise it
         * applies the collapsed layout.
         */
        public void bind() {
            if (getAdapterPosition() == getSelectPosition()) {
                tv_total.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space of time and type, so the header row
                // keeps its layout while the total shows.
                ll_time.setVisibility(View.INVISIBLE);
                ll_type.setVisibility(View.INVISIBLE);
                ll_anchor_income.setVisibility(View.VISIBLE);
                String orderId = datas.get(getAdapterPosition()).getOrderId();
                // The tag is set before the request so that only a reply for this order is applied
                // to this row.
                rv_anchor_income.setTag(orderId);
                getIncomeDetail(orderId,rv_anchor_income,tv_detail_time,tv_begin_end,tv_price,tv_noGift);
            }else {
                tv_total.setVisibility(View.INVISIBLE);
                ll_time.setVisibility(View.VISIBLE);
                ll_type.setVisibility(View.VISIBLE);
                ll_anchor_income.setVisibility(View.GONE);
            }
        }
    }

}
