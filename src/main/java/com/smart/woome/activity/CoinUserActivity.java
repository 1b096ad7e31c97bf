/*
 * Shows a user's coin balance and a seven-day sign-in strip, and lets the user sign in for the
 * day. onCreate and onStart first draw cached JSON from SharedPreferences. Fresh GETs for the
 * sign-in record and the personal center then replace it when their ResultEvents arrive, tagged by
 * URL. Signing in changes the button at once and posts the sign-in. On success it reloads the
 * record and shows a reward dialog; on failure it restores the sign button. The continuousDay and
 * balance fields carry state between these steps.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.data.SignData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CoinUserActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_coin)
    private TextView coinView;
    @ViewInject(R.id.tv_sign)
    private TextView signButton;
    @ViewInject(R.id.tv_recharge)
    private TextView rechargeView;
    @ViewInject(R.id.iv_more)
    private ImageView moreView;

    @ViewInject(R.id.iv_day1)
    private ImageView day1Image;
    @ViewInject(R.id.iv_day2)
    private ImageView day2Image;
    @ViewInject(R.id.iv_day3)
    private ImageView day3Image;
    @ViewInject(R.id.iv_day4)
    private ImageView day4Image;
    @ViewInject(R.id.iv_day5)
    private ImageView day5Image;
    @ViewInject(R.id.iv_day6)
    private ImageView day6Image;
    @ViewInject(R.id.iv_day7)
    private ImageView day7Image;

    /**
     * Starts as the money extra and is replaced by each sign data reply. updateBalance changes
     * only the shown text, so the recharge screen receives this field.
     */
    private String balance;
    private Gson gson;
    /**
     * Streak length from the last sign data applied. It is 0 until one arrives and is read after a
     * successful sign-in to work out the new day.
     */
    int continuousDay;

    private void applySignData(String json) {
        SignData data = gson.fromJson(json, SignData.class);
        balance = data.getData().getBalanceOfVirtualCurrency();
        continuousDay = data.getData().getContinuousDay();
        // isSignInToday "1" locks the button in its signed look; any other value re-enables it.
        // The value must be non-null.
        if (data.getData().getIsSignInToday().equals("1")) {
            signButton.setText("Signed");
            signButton.setClickable(false);
            signButton.setTextColor(getResources().getColor(R.color.theme_dark));
            signButton.setBackground(getResources().getDrawable(R.drawable.coin_shape2));
        } else {
            signButton.setText("sign");
            signButton.setClickable(true);
            signButton.setTextColor(getResources().getColor(R.color.theme_color));
            signButton.setBackground(getResources().getDrawable(R.drawable.coin_shape));
        }
        // This and updateBalance both write coinView, so the reply handled last sets the text.
        coinView.setText(ValidateUtil.getString(balance));
        // Marks the first continuousDay images; for example, 3 marks days 1 to 3. Images are only
        // ever set and never reset, so 0 or values above 7 leave the strip as it was drawn before.
        if (continuousDay == 1) {
            day1Image.setImageResource(R.drawable.sign_success);

        } else if (continuousDay == 2) {
            day1Image.setImageResource(R.drawable.sign_success);

            day2Image.setImageResource(R.drawable.sign_success);

        } else if (continuousDay == 3) {
            day1Image.setImageResource(R.drawable.sign_success);

            day2Image.setImageResource(R.drawable.sign_success);
            day3Image.setImageResource(R.drawable.sign_success);

        } else if (continuousDay == 4) {
            day1Image.setImageResource(R.drawable.sign_success);

            day2Image.setImageResource(R.drawable.sign_success);

            day3Image.setImageResource(R.drawable.sign_success);

            day4Image.setImageResource(R.drawable.sign_success);
        } else if (continuousDay == 5) {
            day1Image.setImageResource(R.drawable.sign_success);

            day2Image.setImageResource(R.drawable.sign_success);
            day3Image.setImageResource(R.drawable.sign_success);
            day4Image.setImageResource(R.drawable.sign_success);

            day5Image.setImageResource(R.drawable.sign_success);
        } else if (continuousDay == 6) {
            day1Image.setImageResource(R.drawable.sign_success);

            day2Image.setImageResource(R.drawable.sign_success);
            day3Image.setImageResource(R.drawable.sign_success);
            day4Image.setImageResource(R.drawable.sign_success);
            day5Image.setImageResource(R.drawable.sign_success);

            day6Image.setImageResource(R.drawable.sign_success);
        } else if (continuousDay == 7) {
            day1Image.setImageResource(R.drawable.sign_success);

            day2Image.setImageResource(R.drawable.sign_success);
            day3Image.setImageResource(R.drawable.sign_success);
            day4Image.setImageResource(R.drawable.sign_success);
            day5Image.setImageResource(R.drawable.sign_success);
            day6Image.setImageResource(R.drawable.sign_success);
            day7Image.setImageResource(R.drawable.sign_success);
        }

    }
    private void updateBalance(String json) {
        PersonalUserData data = gson.fromJson(json, PersonalUserData.class);
        coinView.setText(ValidateUtil.getString(data.getData().getBalanceOfVirtualCurrency()));
    }

    private void loadSignData() {

        // Cached data is drawn first so the strip appears before the network reply. The reply then
        // re-saves the cache and draws again.
        String json = SharedPrefsUtil.getValue(this, "signed", "");
        if (!ValidateUtil.isEmpty(json)) {
            applySignData(json);
        }
        HttpRequest.get(this, "https://service.example/api/signInRecord/dailySignIn");
    }

    private void initViews() {
        if (!ValidateUtil.isEmpty(balance)) {
            Log.d("money2", ValidateUtil.getString(balance));
            coinView.setText(ValidateUtil.getString(balance));
        } else {
            coinView.setText("");
        }
        backView.setOnClickListener(this);
        signButton.setOnClickListener(this);
        // Stays disabled until sign data arrives; applySignData or a dailySignIn error re-enables
        // it.
        signButton.setClickable(false);
        rechargeView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_recharge:
                Intent intent = new Intent(CoinUserActivity.this, RechargeActivity.class);
                intent.putExtra("balance", balance);
                startActivity(intent);
                break;
            case R.id.iv_more:
                startActivity(new Intent(CoinUserActivity.this, BillActivity.class));
                break;
            // The button shows as signed before the request, so a second tap cannot post again; a
            // postError reply puts it back.
            case R.id.tv_sign:
                signButton.setText("Signed");
                signButton.setClickable(false);
                signButton.setTextColor(getResources().getColor(R.color.theme_dark));
                signButton.setBackground(getResources().getDrawable(R.drawable.coin_shape2));

                // The Authorization key and the saved login_token go to postForJson; an empty
                // string is passed when no token is saved.
                HttpRequest.postForJson(this, "https://service.example/api/signInRecord",
                        "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_user);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();


        // The money extra sets the balance shown before any reply arrives.
        balance = getIntent().getStringExtra("money");
        initViews();
        loadSignData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://service.example/api/signInRecord/dailySignIn")) {
            if (result.equals("getError")) {
                signButton.setText("sign");
                signButton.setClickable(true);
                signButton.setTextColor(getResources().getColor(R.color.theme_color));
                signButton.setBackground(getResources().getDrawable(R.drawable.coin_shape));
            } else {
                SharedPrefsUtil.putValue(this, "signed", result);
                applySignData(result);
            }
        } else if (tag.equals("https://service.example/api/signInRecord")) {
            if (result.equals("postError")) {
                UIUtils.showToast(this, "Timeout");
                signButton.setText("sign");
                signButton.setClickable(true);
                signButton.setTextColor(getResources().getColor(R.color.theme_color));
                signButton.setBackground(getResources().getDrawable(R.drawable.coin_shape));
            } else {
                HttpRequest.get(this, "https://service.example/api/signInRecord/dailySignIn");
                // continuousDay still holds the streak from before this sign-in, so +1 gives the
                // new day; for example, 2 gives a day-3 dialog. The reloaded record arrives later
                // and updates the strip.
                showSignSuccessDialog(continuousDay+1);
            }
        } else if (tag.equals("https://service.example/api/user/personalCenter")) {
            // An error reply keeps whatever balance is already shown.
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "personal_user_info", result);
                updateBalance(result);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cached personal center JSON is shown first, then replaced by the fresh reply, which
        // is cached again.
        String json = SharedPrefsUtil.getValue(this, "personal_user_info", "");
        if (!ValidateUtil.isEmpty(json)) {
            updateBalance(json);
        }
        HttpRequest.get(this, "https://service.example/api/user/personalCenter");
    }

    private void showSignSuccessDialog(int days) {

        View mView = View.inflate(this, R.layout.dialog_sign_success, null);

        TextView sign_coin = mView.findViewById(R.id.tv_sign_coin);
        TextView coins = mView.findViewById(R.id.tv_coins);
        // Days 3, 6 and 7 show a reward of 2 and every other day 1. These amounts are set here,
        // not read from any reply.
        if (days == 3 || days == 6 || days == 7) {
            sign_coin.setText("x 2");
            coins.setText(" "+"2"+" ");
        } else {
            sign_coin.setText("x 1");
            coins.setText(" " + "1" + " ");
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setView(mView);
        alertDialog.show();

    }
}
