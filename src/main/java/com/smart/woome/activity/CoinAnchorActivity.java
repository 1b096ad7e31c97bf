/*
 * Shows an anchor's coin balance and lets the anchor start a withdrawal, with a pager that
 * switches between an income page and a withdraw page. onCreate reads the money, withdraw_money
 * and has_broker extras and sets up the header before the pager. Each onStart sends three GET
 * requests; their URLs come back as ResultEvent tags, and onEventMainThread uses the replies to
 * fill in the payout account, the available amount and the withdrawal rate factors. The account
 * found by the first request is kept in the account field, which gates the withdraw button. The
 * rate factors go to calculateAvailable, which turns the coin count from the intent into an INR
 * figure.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.anchor.AnchorIncomePage;
import app.anchor.AnchorWithdrawPage;
import app.anchor.BasePage;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.adapter.MPagerAdapter;
import com.smart.woome.data.AnchorWithdrawParameterData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CoinAnchorActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_coin)
    private TextView coinView;
    @ViewInject(R.id.btn_withdraw)
    private Button withdrawButton;
    @ViewInject(R.id.tv_bill)
    private TextView billView;
    @ViewInject(R.id.ll_add)
    private LinearLayout addLayout;
    @ViewInject(R.id.tv_add)
    private TextView addView;

    @ViewInject(R.id.rl_paytm)
    private RelativeLayout paytmLayout;
    @ViewInject(R.id.tv_account)
    private TextView accountView;
    @ViewInject(R.id.tv_change)
    private TextView changeView;

    @ViewInject(R.id.rg_anchor_coin)
    private RadioGroup coinRadioGroup;
    @ViewInject(R.id.vp_anchor_coin)
    private ViewPager viewPager;

    /**
     * Coin balance from the money extra, as a string. onClick parses it as an int and
     * calculateAvailable as a BigDecimal, so it must hold a plain number.
     */
    private String money;
    /**
     * Amount currently being withdrawn, from the withdraw_money extra; it is shown in the popup.
     */
    private String withdrawMoney;
    /**
     * Set from the myMoney reply, or to 0.00 when that reply's data is empty.
     */
    private String anchorMoney;
    private Gson gson;
    /**
     * "0" means the anchor withdraws directly; any other value sends the anchor to the agency
     * dialog. It must be present, because initViews and onClick call equals on it.
     */
    private String hasBroker;

    @ViewInject(R.id.rl_income_withdraw)
    private RelativeLayout incomeWithdrawLayout;
    PopupWindow popupWindow;


    private ArrayList<BasePage> pages;
    /**
     * Payout account from the findMyWithdrawAccount reply. It is null until that reply arrives, so
     * a tap on withdraw before then shows the add-account toast.
     */
    private String account;
    @ViewInject(R.id.iv_income)
    private ImageView incomeIcon;
    @ViewInject(R.id.iv_withdraw)
    private ImageView withdrawIcon;
    @ViewInject(R.id.iv_withdraw_icon)
    private ImageView withdrawIconView;

    /**
     * Page order matters: index 0 is the income page and index 1 the withdraw page, matching the
     * order of the radio group's children.
     */
    private void initPages() {
        pages = new ArrayList<>();
        pages.add(new AnchorIncomePage(this));
        pages.add(new AnchorWithdrawPage(this));

        MPagerAdapter adapter = new MPagerAdapter(pages);
        viewPager.setAdapter(adapter);

        // The change listener is attached only further down, so this check does not run
        // onCheckedChanged; the first header look comes from the layout.
        coinRadioGroup.check(R.id.rb_income);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio group in step with swipes by using the page position as a child
                // index, so the group's children must be the radio buttons in page order.
                coinRadioGroup.check(coinRadioGroup
                        .getChildAt(position).getId());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        coinRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's child index drives both the pager and the header. Index 1
                // uses the withdraw background, shows incomeIcon and hides withdrawIcon; any other
                // index does the reverse.
                viewPager.setCurrentItem(group
                        .indexOfChild(group.findViewById(checkedId)));
                if (group.indexOfChild(group.findViewById(checkedId)) == 1) {
                    incomeWithdrawLayout.setBackground(getResources().getDrawable(R.drawable.coin_host_withdraw_check2));
                    incomeIcon.setVisibility(View.VISIBLE);
                    withdrawIcon.setVisibility(View.GONE);
                } else {
                    incomeWithdrawLayout.setBackground(getResources().getDrawable(R.drawable.coin_host_income_bg2));
                    incomeIcon.setVisibility(View.GONE);
                    withdrawIcon.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void initViews() {
        if (!ValidateUtil.isEmpty(money)) {
            coinView.setText(ValidateUtil.getString(money));
        } else {
            coinView.setText("");
        }
        // has_broker "0" styles the withdraw button with recharge_shape and shows the bill line.
        if(hasBroker.equals("0")) {
            withdrawButton.setBackgroundResource(R.drawable.recharge_shape);
            billView.setVisibility(View.VISIBLE);
        } else {
            withdrawButton.setBackgroundResource(R.drawable.guide_shape1);
            billView.setVisibility(View.GONE);
        }
        // The withdraw icon needs a non-empty withdrawMoney that is not "0.0" and an anchor with
        // has_broker "0".
        if (ValidateUtil.isEmpty(withdrawMoney) || withdrawMoney.equals("0.0")
                || !hasBroker.equals("0")) {
            withdrawIconView.setVisibility(View.GONE);
        } else {
            withdrawIconView.setVisibility(View.VISIBLE);
        }
        backView.setOnClickListener(this);
        addView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        withdrawIconView.setOnClickListener(this);

        // These settings run after the branches above. On creation the withdraw button therefore
        // always ends up with guide_shape1, and the bill line, withdraw icon, add row and account
        // row all start hidden. Only the account reply later shows the add row or the account row.
        withdrawButton.setBackgroundResource(R.drawable.guide_shape1);
        billView.setVisibility(View.GONE);
        withdrawIconView.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        paytmLayout.setVisibility(View.GONE);

    }

    private void showWithdrawPopup() {
        View pop_view = LayoutInflater.from(CoinAnchorActivity.this).inflate(R.layout.pop_coin_anchor, null);
        // A focusable popup sized to its content, showing the amount from the withdraw_money
        // extra.
        popupWindow = new PopupWindow(pop_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        TextView coinWithdrawView = pop_view.findViewById(R.id.tv_withdraw_coin);
        coinWithdrawView.setText("withdrawing:INR "+withdrawMoney);

        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int unit = width / 7;

        int[] location = new int[2];
        withdrawIconView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // Anchored below the withdraw icon and shifted 350 pixels to the left.
        popupWindow.showAsDropDown(withdrawIconView,-350,0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_add:
                Intent intent = new Intent(this, AccountAddAndChangeActivity.class);
                intent.putExtra("type", "addAccount");
                startActivity(intent);
                break;
            case R.id.tv_change:
                Intent intentAccount = new Intent(this, AccountVerifyActivity.class);
                intentAccount.putExtra("account", account);
                startActivity(intentAccount);
                break;
            case R.id.iv_withdraw_icon:
                showWithdrawPopup();
                break;
            case R.id.btn_withdraw:
                // Three checks run in order: an account must be known, has_broker must be "0", and
                // the balance must be at least 1000 coins. For example, money "999" with
                // has_broker "0" shows the less dialog, while "1000" opens AnchorWithdrawActivity.
                if (!ValidateUtil.isEmpty(account)) {
                    if(hasBroker.equals("0")) {
                        int coins = Integer.parseInt(money);
                        if(coins >= 1000) {
                            Intent intentWithdraw;
                            intentWithdraw = new Intent(CoinAnchorActivity.this, AnchorWithdrawActivity.class);
                            intentWithdraw.putExtra("account", account);
                            intentWithdraw.putExtra("money", money);

                            startActivity(intentWithdraw);
                            // This screen is finished after the hand-off, so pressing back on the
                            // withdraw screen does not return here.
                            finish();
                        } else {
                            showDialog("less");
                        }
                    } else {
                        showDialog("ask");
                    }
                } else {
                    UIUtils.showToast(this, "Please add an account");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_anchor);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        money = getIntent().getStringExtra("money");
        withdrawMoney = getIntent().getStringExtra("withdraw_money");
        hasBroker = getIntent().getStringExtra("has_broker");
        Log.d("isHasBroker", hasBroker);

        initViews();
        initPages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // A getError reply leaves the rows and the account field unchanged. A missing or empty
        // data field shows the add row and clears the cached anchor_account. A non-empty one shows
        // the masked account and caches it.
        if (tag.equals("https://service.example/api/hostWithdrawAccount/findMyWithdrawAccount")) {
            if (!result.equals("getError")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String account = "";
                    if (jsonObject.has("data")) {
                        account = jsonObject.getString("data");
                    }
                    if (!ValidateUtil.isEmpty(account)) {
                        addLayout.setVisibility(View.GONE);
                        paytmLayout.setVisibility(View.VISIBLE);
                        accountView.setText(ValidateUtil.getPwdAccount(account));
                        SharedPrefsUtil.putValue(this, "anchor_account", account);
                    } else {
                        addLayout.setVisibility(View.VISIBLE);
                        paytmLayout.setVisibility(View.GONE);
                        SharedPrefsUtil.putValue(this, "anchor_account", "");
                    }
                    // The field is stored even when empty, so an account that no longer exists on
                    // the server blocks withdrawal after the next onStart.
                    this.account = account;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (tag.equals("https://service.example/api/host/myMoney")) {
            if (result.equals("getError")) {
                UIUtils.showToast(this, "Failed to check the amount available for withdraw");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when data is absent; the catch below then
                    // leaves billView and anchorMoney unchanged.
                    anchorMoney = jsonObject.getString("data");
                    if (!ValidateUtil.isEmpty(anchorMoney)) {
                        billView.setText("Available: " + "\u20B9" + anchorMoney);
                    } else {
                        billView.setText("Available: " + "\u20B9" +"0.00");
                        anchorMoney = "0.00";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ((tag.equals("https://service.example/api/host/withdrawalCalculationFactor"))) {
            if (result.equals("getError")) {
                billView.setVisibility(View.GONE);
            } else {
                SharedPrefsUtil.putValue(this, "withdraw_parameter", result);
                // This reply and the myMoney reply both write billView. They can arrive in either
                // order, so the text that remains is from whichever was handled last.
                calculateAvailable(result);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the account and amounts refresh after
        // AccountAddAndChangeActivity or AccountVerifyActivity closes.
        HttpRequest.get(this, "https://service.example/api/hostWithdrawAccount/findMyWithdrawAccount");
        HttpRequest.get(this, "https://service.example/api/host/myMoney");
        HttpRequest.get(this, "https://service.example/api/host/withdrawalCalculationFactor");
    }

    /**
     * Dividing by 1 at scale 2 with ROUND_DOWN cuts toward zero at two decimals: 48.3299 becomes
     * 48.32 and -1.005 becomes -1.00.
     */
    private static String formatAmount(BigDecimal bigdecimal) {
        String wUnit = Integer.toString(1);
        return bigdecimal.divide(new BigDecimal(wUnit), 2, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * Works from the coin count in the money extra, not from the myMoney reply. getData() must be
     * non-null and every rate a numeric string, or the BigDecimal constructor throws.
     */
    private void calculateAvailable(String json) {
        AnchorWithdrawParameterData data = gson.fromJson(json, AnchorWithdrawParameterData.class);
        // available = coins × coin-to-INR rate × share rate
        //             × (1 + gateway rate × ((final payout TDS − 1) × (1 + gateway TDS) − gateway GST) − final payout TDS)
        BigDecimal bigDecimal = new BigDecimal(money).multiply(new BigDecimal(data.getData().getWcoinToInrRate()))
                .multiply(new BigDecimal(data.getData().getShareRate()));
        BigDecimal shareDecimal = new BigDecimal(1).add(new BigDecimal(data.getData().getPaymentGatewayChannelRate())
                .multiply(new BigDecimal(data.getData().getTdsForFinalPayout()).subtract(new BigDecimal(1))
                        .multiply(new BigDecimal(1).add(new BigDecimal(data.getData().getTdsForPaymentGateway())))
                        .subtract(new BigDecimal(data.getData().getPaymentGatewayChannelCostGST())))).subtract(new BigDecimal(data.getData().getTdsForFinalPayout()));
        // Worked example: money 1000, rate 0.1 and share 0.5 give a base of 50. Gateway rate 0.02,
        // final payout TDS 0.01, gateway TDS 0.01 and GST 0.18 give a factor of 1 + 0.02 × (−0.99
        // × 1.01 − 0.18) − 0.01 = 0.966402. The product is 48.3201, which is shown as 48.32.
        bigDecimal = bigDecimal.multiply(shareDecimal);
        String available = formatAmount(bigDecimal);

        billView.setText("Available: " + "\u20B9" + available);
    }

    /**
     * "ask" and "less" each pick a message; any other value keeps the layout's text. Only the Ok
     * button is visible, and both buttons just dismiss the dialog.
     */
    private void showDialog(String type) {

        View mView = View.inflate(CoinAnchorActivity.this, R.layout.dialog_layout, null);

        TextView message = mView.findViewById(R.id.message);
        Button dialog_ensure = mView.findViewById(R.id.dialog_ensure);
        Button dialog_cancel = mView.findViewById(R.id.dialog_cancel);

        if (type.equals("ask")) {
            message.setText("Please ask your agency to withdraw");
        } else if (type.equals("less")) {
            message.setText("The balance must be more than 1000 W coin to withdraw");
        }

        AlertDialog alertDialog = new AlertDialog.Builder(CoinAnchorActivity.this).create();
        dialog_cancel.setVisibility(View.GONE);
        dialog_ensure.setText("Ok");

        alertDialog.setView(mView);
        alertDialog.show();

        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        // The window is resized after show() to 90% of the display width and 30% of its height,
        // for example 972 × 702 on a 1080 × 2340 display, and its background is made transparent.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.height = (int) (d.getHeight() * 0.3);
        lp.width = (int) (d.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog_ensure.setOnClickListener((v) -> {
            alertDialog.dismiss();
        });
        dialog_cancel.setOnClickListener((v) -> {
            alertDialog.dismiss();
        });
    }
}
