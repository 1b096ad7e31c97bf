/*
 * Shows the bill after a video call ends and lets the user send a text evaluation of it. On create
 * it reads the call details from the launching intent, posts them in initViews, and fills the bill
 * and peer-profile views when the reply arrives as a ResultEvent on the main thread. That reply
 * sets endData, which submitting an evaluation needs; a second ResultEvent for the evaluation
 * request closes the screen on success. Every exit path (back icon, back key, empty submit,
 * successful submit and onStop) finishes the activity, first posting a finish MsgEvent when the
 * stored role id is 1.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.VideoEndData;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.RoundCornerImageView;

import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoEndActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_icon)
    private RoundCornerImageView avatarView;
    @ViewInject(R.id.tv_nick)
    private TextView nicknameView;
    @ViewInject(R.id.iv_sex)
    private ImageView sexIcon;
    @ViewInject(R.id.tv_age)
    private TextView ageView;
    @ViewInject(R.id.et_end)
    private EditText endEditText;
    @ViewInject(R.id.tv_totalTime)
    private TextView totalTimeView;
    @ViewInject(R.id.tv_minutePrice)
    private TextView minutePriceView;
    @ViewInject(R.id.tv_totalPrice)
    private TextView totalPriceView;
    @ViewInject(R.id.tv_timeRange)
    private TextView timeRangeView;
    @ViewInject(R.id.tv_gifts)
    private TextView giftsView;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_noGift)
    private TextView noGiftView;
    @ViewInject(R.id.tv_constellation)
    private TextView constellationView;
    @ViewInject(R.id.tv_free)
    private TextView freeView;

    private String loginToken;
    private Gson gson;
    /**
     * Stays null until the finish-call reply is parsed; onClick refuses to submit an evaluation
     * while it is null.
     */
    private VideoEndData.EndData endData;
    private String channelName;
    private String callStartTime;
    private String callEndTime;
    private String timeZone;
    private int totalDuration;
    /**
     * True while the evaluation box holds at least one character, kept by the text watcher and
     * read when the box loses focus to choose its style.
     */
    private boolean hasInput = false;
    /**
     * Read from shared preferences with 0 as the default; only the value 1 makes the exit paths
     * post a finish MsgEvent.
     */
    private long roleId;
    private String freeType;

    private void initViews() {
        // The free label is shown only for the exact string "free"; null or any other value hides
        // it.
        if (freeType != null && freeType.equals("free")) {
            freeView.setVisibility(View.VISIBLE);
        } else {
            freeView.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        roleId = SharedPrefsUtil.getLongValue(VideoEndActivity.this, "role_id", 0L);
        // Sends the call details read in onCreate; the reply comes back through onEventMainThread,
        // tagged with this same URL.
        HttpRequest.postForJson(this, "https://api.example/app/callBill/finishVideoChat", "Authorization",
                loginToken, "channelName", channelName, "callStartTime", callStartTime,
                "callEndTime", callEndTime, "timezone", timeZone, "totalDuration", totalDuration);
        endEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused box always gets the highlighted style; on losing focus it keeps that
                // style only if it holds text, otherwise it goes back to the plain style.
                if (hasFocus) {
                    endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                    endEditText.setTextColor(getResources().getColor(R.color.hot_nick));
                } else {
                    ValidateUtil.hideKeyboard(VideoEndActivity.this);
                    if (hasInput) {
                        endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                        endEditText.setTextColor(getResources().getColor(R.color.hot_nick));
                    } else {
                        endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape));
                        endEditText.setTextColor(getResources().getColor(R.color.theme_dark));
                    }
                }
            }
        });
        endEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit highlights the box, even one that empties it; the plain style returns
                // only when focus leaves an empty box.
                endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                endEditText.setTextColor(getResources().getColor(R.color.hot_nick));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    hasInput = true;
                } else {
                    hasInput = false;
                }

            }
        });

    }

    /**
     * 顺便牵扯点击输入框以外的地方输入法收起的功能
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden once per gesture, and the event
        // is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            // isTouchOutside returns false for a null view, so v is non-null whenever
            // hideSoftInputFromWindow uses its window token.
            if (isTouchOutside(v, ev)) {//看触摸的点是否在这个EditText内
                endEditText.clearFocus();//清除这个EditText
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isTouchOutside(View v, MotionEvent event) {
        // Only an EditText can count as touched outside; for any other focused view, or none, the
        // touch is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = leftTop[0];
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside: for a box
            // with left 100 and width 200, right is 300 and x = 300 hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Text that is empty or only whitespace counts as no evaluation and just leaves
                // the screen; otherwise the untrimmed text is sent.
                if (!TextUtils.isEmpty(endEditText.getText().toString().trim())) {
                    // The finish-call reply has not arrived or could not be read, so there is no
                    // bill id to rate against.
                    if (endData == null) {
                        UIUtils.showToast(this, "Timeout");
                        break;
                    }
                    // The result arrives in onEventMainThread under this URL tag, which shows a
                    // toast and finishes on success.
                    HttpRequest.postForJson(this, "https://api.example/app/callBill/callEvaluation",
                            "Authorization", SharedPrefsUtil.getValue(this, "login_token", "")
                            , "callBillId", endData.getCallBillId(), "callEvaluation", endEditText.getText().toString());
                } else {
                    if (roleId == 1) {
                        EventBus.getDefault().post(new MsgEvent("finish", "videoEnd"));
                    }
                    finish();
                }
                break;
            case R.id.iv_back:
                if (roleId == 1) {
                    EventBus.getDefault().post(new MsgEvent("finish", "videoEnd"));
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_videoend);
        // Views must be injected before initViews, which sets listeners on them.
        x.view().inject(this);
        // Registered before initViews sends the finish-call request, so this subscriber is already
        // in place when the reply event is posted.
        EventBus.getDefault().register(this);
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        totalDuration = getIntent().getIntExtra("totalDuration", 0);
        channelName = getIntent().getStringExtra("channel");
        callStartTime = getIntent().getStringExtra("callStartTime");
        callEndTime = getIntent().getStringExtra("callEndTime");
        freeType = getIntent().getStringExtra("freeType");
        // Daylight-saving short name of the device's default zone, sent with the call times.
        timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (UIUtils.toast != null) {
            // Clears the shared static toast reference when the screen goes away.
            UIUtils.toast = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.example/app/callBill/callEvaluation")) {
            // A failed evaluation post keeps the screen open so the user can try again.
            if (result.equals("postError")) {
                UIUtils.showToast(this, "Timeout");
                return;
            }
            UIUtils.showToast(this, "Submit Successfully!");
            if (roleId == 1) {
                EventBus.getDefault().post(new MsgEvent("finish", "videoEnd"));
            }
            finish();
        } else if (tag.equals("https://api.example/app/callBill/finishVideoChat")) {
            // On a failed finish-call post nothing is filled and endData stays null, so a later
            // submit shows the timeout toast.
            if (!result.equals("postError")) {
                VideoEndData videoEndData = gson.fromJson(result, VideoEndData.class);
                endData = videoEndData.getData();
                totalTimeView.setText(endData.getCallDuration() + "min");
                minutePriceView.setText(endData.getPricePerMinute() + "/min");
                totalPriceView.setText(endData.getCallAmount());
                timeRangeView.setText(endData.getCallStartTime() + "-" + endData.getCallEndTime());
                // An empty gift total shows the no-gift label instead of the gift amount.
                if(ValidateUtil.isEmpty(endData.getGiftTotalPrice())){
                    giftsView.setVisibility(View.GONE);
                    noGiftView.setVisibility(View.VISIBLE);
                }else {
                    giftsView.setText(endData.getGiftTotalPrice());
                    giftsView.setVisibility(View.VISIBLE);
                    noGiftView.setVisibility(View.GONE);
                }
                if (!ValidateUtil.isEmpty(endData.getUserDetail().getProfileUrl())){
                    Glide.with(this).load(endData.getUserDetail().getProfileUrl().contains("http") ? endData.getUserDetail().getProfileUrl() : "http://" + endData.getUserDetail().getProfileUrl()).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(avatarView);
                }
                nicknameView.setText(endData.getUserDetail().getNickname());
                ageView.setText(endData.getUserDetail().getAge());
                // The string "2" selects the woman icon; every other value, including a missing
                // one, shows the man icon.
                if (endData.getUserDetail().getSex().equals("2")) {
                    sexIcon.setImageResource(R.drawable.woman);
                } else {
                    sexIcon.setImageResource(R.drawable.man);
                }
                constellationView.setText(endData.getUserDetail().getConstellation());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes here and then still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (roleId == 1) {
                EventBus.getDefault().post(new MsgEvent("finish", "videoEnd"));
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground for any reason ends this screen, with the same finish MsgEvent as
        // the other exits.
        if (roleId == 1) {
            EventBus.getDefault().post(new MsgEvent("finish", "videoEnd"));
        }
        finish();
    }
}
