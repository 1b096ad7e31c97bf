/*
 * Runs the screen shown after a video call ends. onCreate reads the saved login token and the
 * channel extra, records the device's short time-zone name and registers on EventBus before
 * initViews posts the call-finish request, so its reply can be received. That reply fills endData
 * and the avatar, nickname, age, sex icon and constellation from its user detail. The user picks
 * an option in a radio group; the third one reveals a text box, and submit posts its text with the
 * call bill id from endData. A touch outside the focused text box clears its focus and hides the
 * keyboard.
 */
package com.smart.woome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.VideoEndData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.DensityUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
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

public class VideoEnd2Activity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_icon)
    private RoundCornerImageView avatarView;
    @ViewInject(R.id.tv_nick)
    private TextView nickView;
    @ViewInject(R.id.iv_sex)
    private ImageView sexView;
    @ViewInject(R.id.tv_age)
    private TextView ageView;
    @ViewInject(R.id.et_end)
    private EditText endEditText;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    @ViewInject(R.id.iv_back)
    private ImageView backView;
    @ViewInject(R.id.tv_constellation)
    private TextView constellationView;
    @ViewInject(R.id.rg_video_end)
    private RadioGroup radioGroup;

    private String channelName;
    private String token;
    private Gson gson;
    /**
     * Stays null until a successful finishVideoChat reply arrives; submit refuses to send while it
     * is null.
     */
    private VideoEndData.EndData endData;
    /**
     * Read from role_id with a default of 0; only the value 1 makes leaving this screen open
     * MainActivity first.
     */
    private long roleId;
    /**
     * Set after each text change to whether the box holds any characters; decides which style the
     * box keeps when it loses focus.
     */
    private boolean hasEvaluationText = false;
    /**
     * Daylight-time short display name of the default zone, from TimeZone.getDisplayName(true,
     * SHORT), sent with the evaluation.
     */
    private String timezone;

    private void initViews(){
        submitButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        roleId = SharedPrefsUtil.getLongValue(this, "role_id", 0);

        String url = "https://api.example/app/callBill/finishVideoChat";
        // callStartTime and callEndTime both come from TimeUtils.getCurrentTime() at this moment;
        // the reply is handled in onEventMainThread.
        HttpRequest.postForJson(this, url, "Authorization", token, "channelName", channelName, "callStartTime", TimeUtils.getCurrentTime(), "callEndTime", TimeUtils.getCurrentTime());

        endEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus applies the highlighted shape and color; losing it hides the
                // keyboard and restores the plain style only when the box is empty.
                if (hasFocus){
                    endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                    endEditText.setTextColor(getResources().getColor(R.color.hot_nick));
                }else {
                    ValidateUtil.hideKeyboard(VideoEnd2Activity.this);

                    if (hasEvaluationText){
                        endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                        endEditText.setTextColor(getResources().getColor(R.color.hot_nick));
                    }else {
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
                // Any edit, even deleting the last character, switches to the highlighted style;
                // the plain style returns only on focus loss.
                endEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                endEditText.setTextColor(getResources().getColor(R.color.hot_nick));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    hasEvaluationText = true;
                }else {
                    hasEvaluationText = false;
                }
            }
        });

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The checked button's position among the group's children, not its id, picks the
            // layout, so reordering the buttons in the layout file changes which one shows the
            // box.
            int selectId = group.indexOfChild(group.findViewById(checkedId));
            // Index 2, the third button, shows the text box and sets the group's top margin to 20
            // dp; any other choice hides it and uses 45 dp.
            if (selectId == 2){
                endEditText.setVisibility(View.VISIBLE);

                // The cast requires the group's parent to be a LinearLayout; any other parent
                // makes it throw ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)radioGroup.getLayoutParams();
                layoutParams.topMargin = DensityUtils.dpTopx(this, 20);
                radioGroup.setLayoutParams(layoutParams);
            }else {
                endEditText.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)radioGroup.getLayoutParams();
                layoutParams.topMargin = DensityUtils.dpTopx(this, 45);
                radioGroup.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can clear focus; the event then goes through the normal Activity
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//获取当前获得焦点的View

            // isTouchOutsideEditText returns false when nothing has focus, so v is non-null
            // whenever this branch runs.
            if (isTouchOutsideEditText(v, ev)) {
                endEditText.clearFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {//强制隐藏键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }


        // Other actions go straight to the window, falling back to onTouchEvent when no view
        // consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle; a
     * null or non-EditText view gives false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean outsideEditText = false;
        if (v != null && v instanceof EditText) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);//获取编辑框处于当前窗口的位置
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside. A box at left
            // 40, top 300, 200 by 100 px spans x 40 to 240 and y 300 to 400; a touch at (50, 350)
            // is inside, one at (50, 450) is outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                outsideEditText = false;
            } else {
                outsideEditText = true;
            }
        }
        return outsideEditText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // The trimmed text must be non-blank, but the untrimmed text is what gets sent.
                if (!TextUtils.isEmpty(endEditText.getText().toString().trim())){
                    // Without the finishVideoChat reply there is no callBillId to send, so the
                    // user sees Timeout instead.
                    if (endData == null){
                        UIUtils.showToast(this, "Timeout");
                        break;
                    }
                    String url = "https://api.example/app/callBill/callEvaluation";
                    // The token is re-read from preferences here rather than taken from the token
                    // field filled in onCreate.
                    HttpRequest.postForJson(this, url, "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""), "callBillId", endData.getCallBillId(), "callEvaluation", endEditText.getText().toString(), "timezone", timezone);
                }else {
                    UIUtils.showToast(this, "Please fill in the evaluation");
                }
                break;
            case R.id.iv_back:
                // For role 1 MainActivity is opened before finishing; other roles simply close
                // this screen.
                if (roleId == 1){
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoend2);
        x.view().inject(this);
        // Registering before initViews ensures the subscriber exists when the finishVideoChat
        // request is posted; it stays registered until onDestroy.
        EventBus.getDefault().register(this);

        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();

        channelName = getIntent().getStringExtra("channel");
        timezone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key applies the same role-1 rule as the back icon, and the default key handling
        // still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (roleId == 1){
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);

        if (UIUtils.toast != null){
            UIUtils.toast = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){
        String url = event.getTag();
        String result = event.getResult();

        // A successful evaluation reply closes the screen; a postError result leaves it open with
        // a Timeout toast so the user can submit again.
        if (url.equals("https://api.example/app/callBill/callEvaluation")){
            if (result.equals("postError")){
                UIUtils.showToast(this, "Timeout");
            }else {
                UIUtils.showToast(this, "Submit Successfully!");
                finish();
            }
        }else if (url.equals("https://api.example/app/callBill/finishVideoChat") && !result.equals("postError")){
            VideoEndData videoEndData = gson.fromJson(result, VideoEndData.class);
            endData = videoEndData.getData();

            if (!ValidateUtil.isEmpty(endData.getUserDetail().getProfileUrl())){
                Glide.with(this).load(endData.getUserDetail().getProfileUrl().contains("http") ? endData.getUserDetail().getProfileUrl() : "http://" + endData.getUserDetail().getProfileUrl())
                        .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(avatarView);
            }
            nickView.setText(endData.getUserDetail().getNickname());
            ageView.setText(endData.getUserDetail().getAge());
            // Sex code 2 selects the woman icon; every other value shows the man icon.
            if (endData.getUserDetail().getSex().equals("2")){
                sexView.setImageResource(R.drawable.woman);
            }else {
                sexView.setImageResource(R.drawable.man);
            }
            constellationView.setText(endData.getUserDetail().getConstellation());
        }
    }
}
