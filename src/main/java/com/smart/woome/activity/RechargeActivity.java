/*
 * Lets the user pick a coin package and a payment option, creates a recharge order on the server,
 * and hands payment to one of three flows chosen by the server's payment-platform setting. Every
 * HTTP reply arrives as a ResultEvent on the main thread, and onEventMainThread routes it by the
 * request path carried in the event tag, so each request started here has a matching branch there.
 * Platform 2 opens PayerMaxActivity and finishes. Platform 3 opens Razorpay checkout, whose
 * success callback posts the payment details back to the server. Platform 4 opens PayerMaxActivity
 * for a result and then polls the recharge record. The fields money, virtualCurrency,
 * paymentPlatform, payMethod and orderId carry the current choice and order between these steps.
 */
package com.smart.woome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.smart.woome.R;
import com.smart.woome.adapter.OnRecItemClickListener;
import com.smart.woome.adapter.RechargeAdapter;
import com.smart.woome.data.AnchorFigureData;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.data.RechargeData;
import com.smart.woome.data.TxnTokenData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 充值页面
 */

public class RechargeActivity extends BaseWhiteThemeActivity implements View.OnClickListener, PaymentResultWithDataListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * View fields are filled by xUtils injection in onCreate and stay null until
     * x.view().inject(this) has run.
     */
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_balance)
    private TextView balanceText;
    @ViewInject(R.id.tv_coin)
    private TextView coinText;
    @ViewInject(R.id.rv_recharge)
    private RecyclerView recyclerView;
    @ViewInject(R.id.rl_payer)
    private RelativeLayout payer1Layout;
    @ViewInject(R.id.rl_payer2)
    private RelativeLayout payer2Layout;
    @ViewInject(R.id.rl_payer3)
    private RelativeLayout payer3Layout;
    @ViewInject(R.id.rl_payer4)
    private RelativeLayout payer4Layout;
    @ViewInject(R.id.cb_payer)
    private CheckBox payer1CheckBox;
    @ViewInject(R.id.cb_payer2)
    private CheckBox payer2CheckBox;
    @ViewInject(R.id.cb_payer3)
    private CheckBox payer3CheckBox;
    @ViewInject(R.id.cb_payer4)
    private CheckBox payer4CheckBox;
    @ViewInject(R.id.ll_recharge)
    private LinearLayout rechargeLayout;
    @ViewInject(R.id.cb_recharge)
    private CheckBox rechargeCheckBox;
    @ViewInject(R.id.tv_recharge)
    private TextView rechargeText;
    @ViewInject(R.id.tv_payer_recharge)
    private TextView payer1RechargeText;
    @ViewInject(R.id.tv_payer_recharge2)
    private TextView payer2RechargeText;
    @ViewInject(R.id.tv_payer_recharge3)
    private TextView payer3RechargeText;
    @ViewInject(R.id.tv_payer_recharge4)
    private TextView payer4RechargeText;
    @ViewInject(R.id.iv_payer)
    private ImageView payerImage;
    @ViewInject(R.id.tv_payer)
    private TextView payerText;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    /**
     * Holds the six fixed packages built in initRechargeOptions; adapter positions index into it,
     * so the grid click listener reads money and coins by position.
     */
    private ArrayList<RechargeData> rechargeList;
    private RechargeAdapter rechargeAdapter;
    /**
     * The current selection sent with the order, both as strings: money is the rupee amount and
     * virtualCurrency the coin count. They are set from the first package at start, from a grid
     * tap, or to 10 and 30 by the first-recharge box.
     */
    private String money, virtualCurrency;

    private Gson gson;
    /**
     * Read once in onCreate and used for the platform query; the submit and callback requests read
     * the token from preferences again instead.
     */
    private String loginToken;
    private String logTag = "PaytmTest";

    /**
     * Stays 2 until applyPaymentPlatforms replaces it with the first key from the cached or server
     * platform list.
     */
    private String paymentPlatform = "2";//支付平台：2-payermax，3-razorpay，4-codepay
    /**
     * Overwritten whenever a payer box is checked; applyPaymentPlatforms checks a box for
     * platforms 2, 3 and 4, so this default only stands when none of those keys applies.
     */
    private String payMethod = "391";//支付方式

    /**
     * Both flags are set in onCreate and cleared after their first retry.
     */
    private boolean canRetryCallback, canRetryRecord;
    /**
     * For platform 3, orderId is set in openCheckout; for platform 4, it comes from the order
     * reply. paymentId and paymentSignature come from Razorpay in onPaymentSuccess and are sent by
     * postPaymentCallback.
     */
    private String orderId, paymentId, paymentSignature;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult", requestCode + ":" + resultCode);
        // Request code 100 is the one used to start the platform 4 payment screen. resultCode is
        // not checked, so any return from that screen starts the record query for orderId, whose
        // reply is handled in onEventMainThread.
        if (requestCode == 100) {//返回值100，表示是codepay，去查询后台是否有数据
            ProgressUtils.setProgress(this, "Waiting...");
            String path = "https://api.example/app/rechargeRecord/findByPaymentPlatformAndPaymentOrderId";
            HttpRequest.get(this, path,
                    "paymentPlatform", paymentPlatform,
                    "paymentOrderId", orderId);
        }

    }

    /**
     * Keeps the four payer boxes mutually exclusive and maps each one to a payMethod code.
     * Unchecking the other boxes re-enters this method with isChecked false, which the payer cases
     * ignore, so the calls do not loop. Making the chosen box unclickable stops a tap on it from
     * leaving no box checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_payer:
                if (isChecked) {
                    // Each payer case also shows only its own amount label; all four labels hold
                    // the same rupee text, so only visibility changes.
                    payMethod = "390";
                    payer1CheckBox.setClickable(false);

                    payer2CheckBox.setChecked(false);
                    payer3CheckBox.setChecked(false);
                    payer4CheckBox.setChecked(false);

                    payer1RechargeText.setVisibility(View.VISIBLE);
                    payer2RechargeText.setVisibility(View.GONE);
                    payer3RechargeText.setVisibility(View.GONE);
                    payer4RechargeText.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_payer2:
                if (isChecked) {
                    payMethod = "391";
                    payer2CheckBox.setClickable(false);

                    payer1CheckBox.setChecked(false);
                    payer3CheckBox.setChecked(false);
                    payer4CheckBox.setChecked(false);

                    payer1RechargeText.setVisibility(View.GONE);
                    payer2RechargeText.setVisibility(View.VISIBLE);
                    payer3RechargeText.setVisibility(View.GONE);
                    payer4RechargeText.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_payer3:
                if (isChecked) {
                    payMethod = "392";
                    payer3CheckBox.setClickable(false);

                    payer1CheckBox.setChecked(false);
                    payer2CheckBox.setChecked(false);
                    payer4CheckBox.setChecked(false);

                    payer1RechargeText.setVisibility(View.GONE);
                    payer2RechargeText.setVisibility(View.GONE);
                    payer3RechargeText.setVisibility(View.VISIBLE);
                    payer4RechargeText.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_payer4:
                if (isChecked) {
                    payMethod = "393";
                    payer4CheckBox.setClickable(false);

                    payer1CheckBox.setChecked(false);
                    payer2CheckBox.setChecked(false);
                    payer3CheckBox.setChecked(false);

                    payer1RechargeText.setVisibility(View.GONE);
                    payer2RechargeText.setVisibility(View.GONE);
                    payer3RechargeText.setVisibility(View.GONE);
                    payer4RechargeText.setVisibility(View.VISIBLE);
                }
                break;
            // The first-recharge offer: checking it fixes 10 rupees for 30 coins and clears the
            // grid highlight with position -1. A grid tap unchecks it, which lands in the else
            // branch and makes the box tappable again.
            case R.id.cb_recharge:
                if (isChecked) {
                    money = "10";
                    virtualCurrency = "30";
                    rechargeAdapter.setSelectPosition(-1);
                    rechargeAdapter.notifyDataSetChanged();

                    coinText.setText(ValidateUtil.getString(virtualCurrency));
                    String rechargeValue = "₹ " + ValidateUtil.getString(money);
                    rechargeText.setText(rechargeValue);
                    payer1RechargeText.setText(rechargeValue);
                    payer2RechargeText.setText(rechargeValue);
                    payer3RechargeText.setText(rechargeValue);
                    payer4RechargeText.setText(rechargeValue);
                    rechargeCheckBox.setClickable(false);
                } else {
                    rechargeCheckBox.setClickable(true);
                }
                break;
        }
    }

    /**
     * A row tap selects a payer by checking its box, which runs onCheckedChanged; the submit tap
     * starts the order request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://退出当前页面
                this.finish();
                break;

            case R.id.rl_payer:
                payer1CheckBox.setChecked(true);
                break;

            case R.id.rl_payer2:
                payer2CheckBox.setChecked(true);
                break;

            case R.id.rl_payer3:
                payer3CheckBox.setChecked(true);
                break;

            case R.id.rl_payer4:
                payer4CheckBox.setChecked(true);
                break;

            case R.id.btn_submit://充值
                // The progress dialog stays up until the order reply reaches onEventMainThread,
                // which dismisses it before branching.
                ProgressUtils.setProgress(this, "Waiting...");
                String rechargePath = "https://api.example/app/user/recharge";//预生成订单
                String loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
                // Creates the order for the current money, virtualCurrency, paymentPlatform and
                // payMethod; the JSON reply, parsed as TxnTokenData, decides which payment screen
                // opens.
                HttpRequest.postForJson(this, rechargePath, "Authorization", loginToken,
                        "money", money,
                        "virtualCurrency", virtualCurrency,
                        "paymentPlatform", paymentPlatform,
                        "payMethod", payMethod);
                break;
        }
    }


    /**
     * Order matters here. Views must be injected before initViews and initRechargeOptions touch
     * them, and EventBus registration comes first so the replies to the requests sent in
     * initRechargeOptions have a subscriber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        x.view().inject(this);
        EventBus.getDefault().register(this);//EventBus注册
        getIntent().getStringExtra("balance");
        gson = new Gson();

        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");

        initViews();
        initRechargeOptions();
        // Set after initRechargeOptions because only the payment replies read these flags, not the
        // startup requests.
        canRetryCallback = true;
        canRetryRecord = true;

        // Preloads Razorpay checkout resources so that openCheckout has less to load when platform
        // 3 is used.
        Checkout.preload(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, EventBus would keep delivering
        // replies to a finished activity and keep it in memory.
        EventBus.getDefault().unregister(this);//取消EventBus注册

    }

    /**
     * The single entry point for HTTP replies: tag is the request path, and result is either the
     * response body or the string postError or getError on failure. Events are delivered on the
     * main thread, so the branches can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        if (tag.equals("https://api.example/app/user/recharge")) {//账号充值
            // Submit always shows a progress dialog before this request, so the dialog is closed
            // first on both outcomes.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (result.equals("postError")) {
                // The timeout toast appears only when UIUtils.toast is null.
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                TxnTokenData txnTokenData = gson.fromJson(result, TxnTokenData.class);
                // Platform 2 finishes here and leaves the outcome to PayerMaxActivity. Platform 3
                // opens checkout. Platform 4 keeps orderId and waits for request code 100 in
                // onActivityResult.
                if (paymentPlatform.equals("2")) {//payermax支付方式
                    Intent intent = new Intent(this, PayerMaxActivity.class);
                    intent.putExtra("rechargeCoin", virtualCurrency);
                    intent.putExtra("url", txnTokenData.getData().getRequestUrl());
                    intent.putExtra("type", "payermax");
                    startActivity(intent);
                    this.finish();
                } else if (paymentPlatform.equals("3")) {//razorpay支付方式
                    openCheckout(txnTokenData.getData().getOrderId());
                } else if (paymentPlatform.equals("4")) {//codepay支付方式
                    //数据请求后引入跳转界面，充值成功后会返回-充值状态查询
                    orderId = txnTokenData.getData().getOrderId();
                    Intent intent = new Intent(this, PayerMaxActivity.class);
                    intent.putExtra("rechargeCoin", virtualCurrency);
                    intent.putExtra("url", txnTokenData.getData().getRequestUrl());
                    intent.putExtra("type", "codepay");
                    startActivityForResult(intent, 100);
                }
            }
        } else if (tag.equals("https://api.example/app/razorpay/callbackFromClient")) {//账号充值回调
            LogUtils.d("result", result);
            // Reply to postPaymentCallback. On postError with canRetryCallback still set, it waits
            // 500 ms and posts once more; any reply other than postError counts as success.
            if (result.equals("postError")) {
                if (canRetryCallback) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    postPaymentCallback();
                } else {
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                    Intent intent = new Intent(this, RechargeStateActivity.class);
                    intent.putExtra("type", "fail");
                    intent.putExtra("coin", virtualCurrency);
                    startActivity(intent);
                    this.finish();
                }
                // Cleared after the retry is sent, not before, so the retry's own postError sees
                // false and opens the fail screen.
                canRetryCallback = false;
            } else {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }

                Intent intent = new Intent(this, RechargeStateActivity.class);
                intent.putExtra("type", "success");
                intent.putExtra("coin", virtualCurrency);
                startActivity(intent);
                this.finish();
            }
        } else if (tag.equals("https://api.example/app/user/personalCenter")) {//用户账号查询
            // Caches the profile JSON so the next visit shows the balance before this request
            // returns.
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "personal_user_info", result);
                showBalance(result);
            }
        } else if (tag.equals("https://api.example/app/dataDictionary/findByTypeCode")) {//支付平台查询
            // Caches the platform list so the next visit can apply it before the query returns.
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(this, "paymentPlatform", result);
                applyPaymentPlatforms(result);
            }
        } else if (tag.equals("https://api.example/app/rechargeRecord/findByPaymentPlatformAndPaymentOrderId")) {//支付成功后查询充值记录-codepay
            LogUtils.d("result", result);
            // Reply to the platform 4 record query. A getError reuses canRetryCallback for one
            // retry after 500 ms. If the reply's data is 1, the success screen opens; 2 retries
            // once through canRetryRecord; any other value opens the fail screen.
            if (result.equals("getError")) {
                if (canRetryCallback) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String path = "https://api.example/app/rechargeRecord/findByPaymentPlatformAndPaymentOrderId";
                    HttpRequest.get(this, path,
                            "paymentPlatform", paymentPlatform,
                            "paymentOrderId", orderId);
                } else {
                    if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }

                    Intent intent = new Intent(this, RechargeStateActivity.class);
                    intent.putExtra("type", "fail");
                    intent.putExtra("coin", virtualCurrency);
                    startActivity(intent);
                    this.finish();
                }
                canRetryCallback = false;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // data must be an integer; a missing or non-numeric value throws into the
                    // catch below, which only prints the error.
                    int status = jsonObject.getInt("data");
                    if (status == 1) {
                        if (ProgressUtils.progressDialog != null) {
                            if (ProgressUtils.progressDialog.isShowing()) {
                                ProgressUtils.progressDialog.dismiss();
                                ProgressUtils.progressDialog = null;
                            }
                        }

                        Intent intent = new Intent(this, RechargeStateActivity.class);
                        intent.putExtra("type", "success");
                        intent.putExtra("coin", virtualCurrency);
                        startActivity(intent);
                        this.finish();
                    } else if (status == 2) {
                        // Example: a first reply of 2 waits, queries again and clears the flag. A
                        // second reply of 2 then opens the fail screen, while a second reply of 1
                        // opens success.
                        if (canRetryRecord) {
                            Thread.sleep(500);
                            String path = "https://api.example/app/rechargeRecord/findByPaymentPlatformAndPaymentOrderId";
                            HttpRequest.get(this, path,
                                    "paymentPlatform", paymentPlatform,
                                    "paymentOrderId", orderId);
                        } else {
                            if (ProgressUtils.progressDialog != null) {
                                if (ProgressUtils.progressDialog.isShowing()) {
                                    ProgressUtils.progressDialog.dismiss();
                                    ProgressUtils.progressDialog = null;
                                }
                            }

                            Intent intent = new Intent(this, RechargeStateActivity.class);
                            intent.putExtra("type", "fail");
                            intent.putExtra("coin", virtualCurrency);
                            startActivity(intent);
                            this.finish();
                        }
                        canRetryRecord = false;
                    } else {
                        if (ProgressUtils.progressDialog != null) {
                            if (ProgressUtils.progressDialog.isShowing()) {
                                ProgressUtils.progressDialog.dismiss();
                                ProgressUtils.progressDialog = null;
                            }
                        }

                        Intent intent = new Intent(this, RechargeStateActivity.class);
                        intent.putExtra("type", "fail");
                        intent.putExtra("coin", virtualCurrency);
                        startActivity(intent);
                        this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (tag.equals("https://api.example/app/rechargeRecord/isFirstRecharge")) {//获取用户充值相关信息
            // When data.isFirstRecharge is 1, the offer is shown and its box checked, which
            // through onCheckedChanged switches the selection to 10 rupees for 30 coins. Any other
            // value stores false under isFirstRecharge and hides the offer.
            if (!result.equals("getError")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    int isFirstRecharge = dataObject.getInt("isFirstRecharge");
                    LogUtils.d("isFirstRecharge",""+isFirstRecharge);
                    if (isFirstRecharge == 1) {
                        rechargeLayout.setVisibility(View.VISIBLE);
                        rechargeCheckBox.setChecked(true);
                    } else {
                        SharedPrefsUtil.putValue(this, "isFirstRecharge", false);
                        rechargeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Razorpay calls this when checkout does not complete; it goes straight to the fail screen
     * without contacting the server.
     */
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        try {
            Log.e(logTag, "Payment failed: " + code + " " + response);
        } catch (Exception e) {
            Log.e(logTag, "Exception in onPaymentError", e);
        }

        Intent intent = new Intent(this, RechargeStateActivity.class);
        intent.putExtra("type", "fail");
        startActivity(intent);
        this.finish();
    }

    /**
     * Razorpay calls this after payment. The id and signature are kept in fields so that a retry
     * of postPaymentCallback sends the same values, and the dialog stays up until the callback
     * reply is handled.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        ProgressUtils.setProgress(this, "Waiting...");
        try {
            paymentId = razorpayPaymentId;
            paymentSignature = paymentData.getSignature();
            postPaymentCallback();
        } catch (Exception e) {
            Log.e(logTag, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Takes the key of the first entry in the list as the platform; an empty list keeps the
     * current value. Platforms 2 and 3 show one payer row with box 1 checked, giving payMethod
     * 390, and differ only in text versus the Razorpay logo. Platform 4 shows rows 2 to 4 and
     * checks box 2, giving 391; other keys change no views.
     */
    private void applyPaymentPlatforms(String result) {//支付平台查询
        AnchorFigureData anchorFigureData = gson.fromJson(result, AnchorFigureData.class);
        ArrayList<AnchorFigureData.DataBean> dataBeanList = anchorFigureData.getData();
        // Called first with the cached JSON and then with the server reply, so the server's first
        // key wins once it arrives.
        if (dataBeanList.size() > 0) {
            paymentPlatform = dataBeanList.get(0).getKey();
        }

        if (paymentPlatform.equals("2")) {
            payer1CheckBox.setChecked(true);
            payer1RechargeText.setVisibility(View.VISIBLE);
            payerText.setVisibility(View.VISIBLE);
            payerImage.setVisibility(View.GONE);
            payer2Layout.setVisibility(View.GONE);
            payer3Layout.setVisibility(View.GONE);
            payer4Layout.setVisibility(View.GONE);
        } else if (paymentPlatform.equals("3")) {
            payer1CheckBox.setChecked(true);
            payer1RechargeText.setVisibility(View.VISIBLE);
            payerText.setVisibility(View.GONE);
            payerImage.setVisibility(View.VISIBLE);
            payerImage.setImageResource(R.drawable.razorpay);
            payer2Layout.setVisibility(View.GONE);
            payer3Layout.setVisibility(View.GONE);
            payer4Layout.setVisibility(View.GONE);
        } else if (paymentPlatform.equals("4")) {
            payer2CheckBox.setChecked(true);
            payerText.setVisibility(View.GONE);
            payerImage.setVisibility(View.VISIBLE);
            payer2Layout.setVisibility(View.VISIBLE);
            payer3Layout.setVisibility(View.VISIBLE);
            payer4Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads data.balanceOfVirtualCurrency from the profile JSON; it is given both the cached copy
     * and the fresh reply.
     */
    private void showBalance(String result) {//个人中心数据处理（方法被多次调用）
        PersonalUserData personalUserData = gson.fromJson(result, PersonalUserData.class);
        String balance = personalUserData.getData().getBalanceOfVirtualCurrency();
        balanceText.setText(ValidateUtil.getString(balance));
    }

    /**
     * Builds the six packages, selects the first and writes it to the coin and amount labels. It
     * then wires grid taps and sends three requests: profile, platform list and first-recharge
     * check. Cached profile and platform values are applied before their requests so the screen is
     * filled while they run.
     */
    private void initRechargeOptions() {//初始化充值选项
        rechargeList = new ArrayList<>();

        RechargeData rechargeData = new RechargeData();
        rechargeData.setINR("99");
        rechargeData.setWoomeCoin("120");
        rechargeList.add(rechargeData);

        RechargeData rechargeData2 = new RechargeData();
        rechargeData2.setINR("299");
        rechargeData2.setWoomeCoin("400");
        rechargeList.add(rechargeData2);

        RechargeData rechargeData3 = new RechargeData();
        rechargeData3.setINR("499");
        rechargeData3.setWoomeCoin("600");
        rechargeList.add(rechargeData3);

        RechargeData rechargeData4 = new RechargeData();
        rechargeData4.setINR("799");
        rechargeData4.setWoomeCoin("900");
        rechargeList.add(rechargeData4);

        RechargeData rechargeData5 = new RechargeData();
        rechargeData5.setINR("999");
        rechargeData5.setWoomeCoin("1300");
        rechargeList.add(rechargeData5);

        RechargeData rechargeData6 = new RechargeData();
        rechargeData6.setINR("1599");
        rechargeData6.setWoomeCoin("1800");
        rechargeList.add(rechargeData6);

        // Example: package 0 gives money 99 and virtualCurrency 120, shown as ₹ 99 and 120 coins.
        money = rechargeList.get(0).getINR();
        virtualCurrency = rechargeList.get(0).getWoomeCoin();
        coinText.setText(ValidateUtil.getString(virtualCurrency));
        String rechargeValue = "₹ " + ValidateUtil.getString(money);
        rechargeText.setText(rechargeValue);
        payer1RechargeText.setText(rechargeValue);
        payer2RechargeText.setText(rechargeValue);
        payer3RechargeText.setText(rechargeValue);
        payer4RechargeText.setText(rechargeValue);

        rechargeAdapter = new RechargeAdapter(this, rechargeList);
        recyclerView.setAdapter(rechargeAdapter);
        rechargeAdapter.setOnRecItemClickListener(new OnRecItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Unchecking the offer box here makes it clickable again through onCheckedChanged,
                // so it can be picked later.
                rechargeCheckBox.setChecked(false);
                money = rechargeList.get(position).getINR();
                virtualCurrency = rechargeList.get(position).getWoomeCoin();
                rechargeAdapter.setSelectPosition(position);
                rechargeAdapter.notifyDataSetChanged();

                coinText.setText(ValidateUtil.getString(virtualCurrency));
                String rechargeValue = "₹ " + ValidateUtil.getString(money);
                rechargeText.setText(rechargeValue);
                payer1RechargeText.setText(rechargeValue);
                payer2RechargeText.setText(rechargeValue);
                payer3RechargeText.setText(rechargeValue);
                payer4RechargeText.setText(rechargeValue);
            }
        });

        // 用户账号查询
        String cachedUserInfo = SharedPrefsUtil.getValue(this, "personal_user_info", "");
        if (!ValidateUtil.isEmpty(cachedUserInfo)) {
            showBalance(cachedUserInfo);
        }
        // The reply is handled by the profile branch of onEventMainThread, which caches it and
        // refreshes the balance.
        HttpRequest.get(this, "https://api.example/app/user/personalCenter");

        //支付平台查询
        String paymentPlatformValue = SharedPrefsUtil.getValue(this, "paymentPlatform", "");
        if (!ValidateUtil.isEmpty(paymentPlatformValue)) {
            applyPaymentPlatforms(paymentPlatformValue);
        }
        // Sent with typeCode paymentPlatform; the reply is the list that applyPaymentPlatforms
        // parses.
        HttpRequest.postForJson(this, "https://api.example/app/dataDictionary/findByTypeCode",
                "Authorization", loginToken,
                "typeCode", "paymentPlatform");

        //获取用户充值相关信息
        HttpRequest.get(this, "https://api.example/app/rechargeRecord/isFirstRecharge");
    }

    /**
     * Wires listeners; it must run before initRechargeOptions, whose cached platform value checks
     * a payer box and needs onCheckedChanged attached to set payMethod.
     */
    private void initViews() {//初始化控件属性
        titleText.setText("Recharge");
        titleText.setTextColor(getResources().getColor(R.color.hot_nick));

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Three columns, so the six packages fill two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);

        payer1Layout.setOnClickListener(this);
        payer2Layout.setOnClickListener(this);
        payer3Layout.setOnClickListener(this);
        payer4Layout.setOnClickListener(this);

        payer1CheckBox.setOnCheckedChangeListener(this);
        payer2CheckBox.setOnCheckedChangeListener(this);
        payer3CheckBox.setOnCheckedChangeListener(this);
        payer4CheckBox.setOnCheckedChangeListener(this);

        rechargeCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Reports a Razorpay payment to the server with the order id from openCheckout and the id and
     * signature from onPaymentSuccess. The same call is used for the single retry on postError.
     */
    private void postPaymentCallback() {//支付成功回调


        String loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        HttpRequest.postForJson(this, "https://api.example/app/razorpay/callbackFromClient",
                "Authorization", loginToken,
                "orderId", orderId,
                "paymentId", paymentId,
                "paymentSignature", paymentSignature);
    }

    /**
     * Closes the order-request dialog, keeps the order id for postPaymentCallback and opens
     * Razorpay checkout for it in rupees. The result comes back through onPaymentSuccess or
     * onPaymentError; a failure while building the options or opening checkout only shows a toast.
     */
    public void openCheckout(String razorpayOrderId) {
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
            ProgressUtils.progressDialog = null;
        }
        orderId = razorpayOrderId;

        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.rzp_icon);

        final Activity activity = this;

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Coinly");
            options.put("description", "Charges");
            options.put("currency", "INR");
            options.put("order_id", razorpayOrderId);

            // org.json accepts this lenient text, with its unquoted key and single quotes, as an
            // object with one color entry.
            options.put("theme", new JSONObject("{color: '#9B51E0'}"));

            checkout.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
