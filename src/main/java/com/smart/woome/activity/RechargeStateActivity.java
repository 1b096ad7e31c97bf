/*
 * Shows the outcome of a payment as success or failure, taken from the "type" intent extra. It
 * also keeps the user's virtual-currency balance current so that a retry can pass it on. The
 * balance comes first from a cached profile response and then from a fresh request whose reply
 * arrives as a main-thread ResultEvent. The screen closes itself when it stops being visible.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeStateActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.tv_state)
    private TextView stateView;

    @ViewInject(R.id.iv_state)
    private ImageView stateImageView;

    @ViewInject(R.id.tv_recharge)
    private TextView descriptionView;

    @ViewInject(R.id.tv_recharge2)
    private TextView secondaryButtonView;

    @ViewInject(R.id.btn_again)
    private Button againButton;

    @ViewInject(R.id.btn_back)
    private Button doneButton;

    /**
     * Only "fail" and "success" change the views; any other value leaves the layout's default
     * content.
     */
    String paymentResult;

    private Gson gson;
    /**
     * The last known balance, or null until a profile response has been parsed.
     */
    private String balance;

    private String coinAmount;

    /**
     * Reads the same profile JSON shape whether it comes from the cache or from the network.
     */
    private void parseBalance(String result){
        balance = gson.fromJson(result, PersonalUserData.class).getData().getBalanceOfVirtualCurrency();
    }

    private void loadBalance(){
        // A cached profile gives a balance right away, before the request below completes.
        String balanceInfo = SharedPrefsUtil.getValue(this,"personal_user_info", "");
        if (!ValidateUtil.isEmpty(balanceInfo)) {
            parseBalance(balanceInfo);
        }
        HttpRequest.get(this, "https://app.example/api/user/personalCenter");
    }

    private void initViews(){
        titleView.setText("Payment Result");

        if (paymentResult.equals("fail")){
            againButton.setVisibility(View.VISIBLE);
            secondaryButtonView.setVisibility(View.GONE);
            stateView.setText("Failed!");
            descriptionView.setText("You should try again to recharge your W coin successfully.");
            stateImageView.setImageResource(R.drawable.recharge_fail);
        }else if (paymentResult.equals("success")){
            againButton.setVisibility(View.GONE);
            secondaryButtonView.setVisibility(View.GONE);
            stateView.setText("Success!");
            // The amount comes from the "coin" extra and is joined into the text as given.
            descriptionView.setText("You have recharged "+coinAmount+" W coin successfully");
            stateImageView.setImageResource(R.drawable.recharge_success);
        }

        backView.setOnClickListener(this);
        againButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the recharge screen with the balance parsed so far, then closes this one so it
            // does not stay on the back stack.
            case R.id.btn_again:
                Intent recharge = new Intent(RechargeStateActivity.this, RechargeActivity.class);
                recharge.putExtra("balance", balance);
                startActivity(recharge);
                finish();
                break;
            case R.id.btn_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargesuccess);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();

        paymentResult = getIntent().getStringExtra("type");
        coinAmount = getIntent().getStringExtra("coin");

        initViews();
        loadBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        if (tag.equals("https://app.example/api/user/personalCenter")) {
            // If the request fails, the balance from the cache, if any, is kept.
            if (result.equals("getError")) {
                return;
            }

            // Writes the fresh response under the key that loadBalance reads, so later screens
            // start from it.
            SharedPrefsUtil.putValue(RechargeStateActivity.this, "personal_user_info", result);
            parseBalance(result);
        }
    }

    /**
     * Finishing in onStop closes the screen whenever it leaves view, including when the recharge
     * screen opened by "again" covers it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
