/*
 * Shows a withdrawal screen where the user types a coin amount and sees a live rupee preview
 * appended to the same input, then submits the withdrawal. Conversion factors come from a cached
 * copy in shared preferences and are replaced when the factor request answers through EventBus.
 * The text watcher strips the "(₹…)" suffix, recomputes it in updateAmountDisplay and writes it
 * back. Submission checks the minimum and the balance, posts the request, and the reply opens a
 * result dialog. onCreate must inject views and register on EventBus before any of this runs.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.AnchorWithdrawParameterData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.DensityUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnchorWithdrawActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_account)
    private TextView accountText;
    @ViewInject(R.id.et_withdraw_number)
    private EditText withdrawNumberInput;
    @ViewInject(R.id.tv_all)
    private TextView allText;
    @ViewInject(R.id.tv_coin)
    private TextView coinText;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    /**
     * Stays null until cached or fetched factors are parsed, and updateAmountDisplay does nothing
     * while it is null.
     */
    private AnchorWithdrawParameterData parameterData;
    private Gson gson;
    private String account;
    /**
     * Coin balance from the intent; it is shown, filled in by "all", and is the upper limit
     * checked on submit.
     */
    private String money;

    private void loadParameters(String result) {
        // Each call replaces the previous factors, so a fresh server reply overrides the cached
        // copy.
        parameterData = gson.fromJson(result, AnchorWithdrawParameterData.class);
    }

    //动态计算可提现的金额并显示
    private void updateAmountDisplay(String temp) {
        // Until the factors are loaded (none cached, and the request pending or failed), the typed
        // number is left as it is, without the rupee preview.
        if (parameterData == null) {
            return;
        }
        // Only the first 8 characters are used, so typing "123456789" previews and keeps
        // "12345678"; empty text becomes "0".
        String totalAmount;
        if (ValidateUtil.isEmpty(temp)) {
            totalAmount = "0";
        } else {
            if (temp.length() >= 8) {
                totalAmount = temp.substring(0, 8);
            } else {
                totalAmount = temp;
            }
        }
        BigDecimal rupees = new BigDecimal(totalAmount);
        BigDecimal coinExchangeRate = new BigDecimal(parameterData.getData().getWcoinToInrRate());
        BigDecimal shareRate = new BigDecimal(parameterData.getData().getShareRate());
        BigDecimal one = new BigDecimal(1);
        BigDecimal payPlatformRate = new BigDecimal(parameterData.getData().getPaymentGatewayChannelRate());
        BigDecimal tdsInTaxReturn = new BigDecimal(parameterData.getData().getTdsForFinalPayout());
        BigDecimal tdsInThirdParty = new BigDecimal(parameterData.getData().getTdsForPaymentGateway());
        BigDecimal payPlatformGST = new BigDecimal(parameterData.getData().getPaymentGatewayChannelCostGST());
        // coins × exchange rate × share rate × (1 + gatewayRate × ((tdsFinal − 1) × (1 +
        // tdsGateway) − gatewayGST) − tdsFinal), all in BigDecimal, so no float rounding happens
        // before formatAmount.
        rupees = rupees.multiply(coinExchangeRate).multiply(shareRate).multiply((one.add(payPlatformRate.multiply(tdsInTaxReturn.subtract(one).multiply(one.add(tdsInThirdParty)).subtract(payPlatformGST)).subtract(tdsInTaxReturn))));
        String finalAmount = formatAmount(rupees);
        // Empty input ("0") or a leading zero such as "05" clears the field and restores the small
        // 16sp placeholder style instead of showing a preview.
        if (totalAmount.startsWith("0")) {
            withdrawNumberInput.setText("");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) withdrawNumberInput.getLayoutParams();
            withdrawNumberInput.setTextColor(getResources().getColor(R.color.theme_dark));
            withdrawNumberInput.setTextSize(16);
            params.bottomMargin = DensityUtils.dpTopx(AnchorWithdrawActivity.this, 10);
            withdrawNumberInput.setLayoutParams(params);
        } else {
            // For example "1500" becomes "1500(₹12.34)"; both spans start at the "(" so only the
            // suffix is small and dark.
            String amount = totalAmount + "(" + "₹" + finalAmount + ")";
            SpannableString ss = new SpannableString(amount);
            ss.setSpan(new AbsoluteSizeSpan(16, true), totalAmount.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_dark)), totalAmount.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            withdrawNumberInput.setText(ss);
            // The cursor goes to the end of the number so further typing lands before the suffix.
            withdrawNumberInput.setSelection(totalAmount.length());
        }
    }

    //展示自定义对话框出来
    private void showResultDialog(String flag) {
        View inflate = View.inflate(AnchorWithdrawActivity.this, R.layout.dialog_layout, null);
        TextView messageText = (TextView) inflate.findViewById(R.id.message);
        Button ensureButton = (Button) inflate.findViewById(R.id.dialog_ensure);
        final Button cancelButton = (Button) inflate.findViewById(R.id.dialog_cancel);
        cancelButton.setText("Ok");
        // Any flag other than "success" shows the failure text.
        if (flag.equals("success")) {
            messageText.setText("Withdraw Successfully");
        } else {
            messageText.setText("Withdraw failed. Please try again");
        }
        // Only one button is shown; the cancel button, relabelled "Ok", closes the dialog.
        ensureButton.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(AnchorWithdrawActivity.this);
        AlertDialog dialog = builder.create();
        dialog.setView(inflate);
        // Not cancelable, so the dialog closes only through the Ok button.
        dialog.setCancelable(false);
        dialog.show();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = (int) (d.getHeight() * 0.3);
        lp.width = (int) (d.getWidth() * 0.9);
        // Window size is set after show() to 90% of display width and 30% of its height.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelButton.setOnClickListener((View view) -> {
            if (flag.equals("success")) {
                // On success the screen also closes; on failure the user stays to retry.
                finish();
            }
            dialog.dismiss();
        });
    }

    private void initView() {
        titleText.setText("Withdraw");
        coinText.setText(money);
        backText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        allText.setOnClickListener(this);
        withdrawNumberInput.setOnClickListener(this);

        // The account is shown as returned by ValidateUtil.getPwdAccount, not as received.
        accountText.setText(ValidateUtil.getPwdAccount(account));
        //在edittext初始化的时候就获取焦点,并自动弹出输入键盘
        withdrawNumberInput.setFocusable(true);
        withdrawNumberInput.setFocusableInTouchMode(true);
        withdrawNumberInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // These layout params are fetched once and shared by every watcher callback below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) withdrawNumberInput.getLayoutParams();
        //触发内容改变的事件
        withdrawNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change switches to the large 36sp highlighted style with a -10dp bottom
                // margin; afterTextChanged reverts it when the field is empty.
                withdrawNumberInput.setTextColor(getResources().getColor(R.color.hot_nick));
                withdrawNumberInput.setTextSize(36);
                params.bottomMargin = DensityUtils.dpTopx(AnchorWithdrawActivity.this, -10);
                withdrawNumberInput.setLayoutParams(params);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    withdrawNumberInput.setTextColor(getResources().getColor(R.color.theme_dark));
                    withdrawNumberInput.setTextSize(16);
                    params.bottomMargin = DensityUtils.dpTopx(AnchorWithdrawActivity.this, 10);
                    withdrawNumberInput.setLayoutParams(params);
                }
                // The listener is removed while updateAmountDisplay calls setText, otherwise that
                // setText would re-enter afterTextChanged.
                withdrawNumberInput.removeTextChangedListener(this);
                String number = withdrawNumberInput.getText().toString();
                if (!ValidateUtil.isEmpty(number)) {
                    // The old preview suffix is cut off before recomputing; the "₹" branch covers
                    // text where the "(" was deleted but the symbol remains.
                    if (number.contains("(")) {
                        number = number.substring(0, number.indexOf("("));
                        updateAmountDisplay(number);
                    } else if (number.contains("₹")) {
                        number = number.substring(0, number.indexOf("₹"));
                        updateAmountDisplay(number);
                    } else {
                        updateAmountDisplay(number);
                    }
                } else {
                    updateAmountDisplay(number);
                }
                // Re-added so the next keystroke is handled again.
                withdrawNumberInput.addTextChangedListener(this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press outside the focused EditText, focus is cleared and the soft keyboard hidden
        // before normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, event)) {
                withdrawNumberInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean isOutsideEditText(View v, MotionEvent event) {
        // Returns false for a null or non-EditText view, so touches then leave the keyboard alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive: with left 0 and width 100, a touch at x = 100 counts as
            // outside.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        String inputText;
        int cursorPosition = 0;
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.et_withdraw_number:
                // A tap on the input keeps the cursor out of the preview suffix by moving it back
                // to the end of the number.
                inputText = withdrawNumberInput.getText().toString();
                if (!ValidateUtil.isEmpty(inputText)) {
                    if (inputText.contains("(")) {
                        cursorPosition = inputText.substring(0, inputText.indexOf("(")).length();
                    } else if (inputText.contains("₹")) {
                        cursorPosition = inputText.substring(0, inputText.indexOf("₹")).length();
                    } else {
                        cursorPosition = inputText.length();
                    }
                }
                if (withdrawNumberInput.getSelectionEnd() > cursorPosition) {
                    withdrawNumberInput.setSelection(cursorPosition);
                }
                break;
            case R.id.tv_all:
                // Setting the balance triggers the watcher, which appends the preview; the cursor
                // is then put before the "(".
                withdrawNumberInput.setText(money);
                withdrawNumberInput.setSelection(withdrawNumberInput.getText().toString().split("\\(")[0].length());
                break;
            case R.id.btn_submit:
                inputText = withdrawNumberInput.getText().toString();
                int bracketIndex = inputText.indexOf("(");
                // an empty field has no "(" suffix
                String num = inputText.trim().substring(0, bracketIndex >= 0 ? bracketIndex : inputText.trim().length());
                if (!ValidateUtil.isEmpty(num)) {
                    // For example with money "5000": "800" gets the minimum message, "6000" gets
                    // "Lack of balance", "1200" is posted.
                    if (Integer.parseInt(num) >= 1000) {
                        if (Integer.parseInt(num) <= Integer.parseInt(money)) {
                            // The reply arrives in onEventMainThread, matched by this same URL as
                            // its tag.
                            HttpRequest.postForJson(AnchorWithdrawActivity.this, "https://api.example/app/host/withdraw", "Authorization",
                                    SharedPrefsUtil.getValue(AnchorWithdrawActivity.this, "login_token", ""), "withdrawVirtualCurrency", num);
                        } else {
                            UIUtils.showToast(AnchorWithdrawActivity.this, "Lack of balance");
                        }
                    } else {
                        UIUtils.showToast(AnchorWithdrawActivity.this, "The withdraw amount must not be less than 1000 W coin");
                    }
                } else {
                    UIUtils.showToast(AnchorWithdrawActivity.this, "Please enter the withdraw amount");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_withdraw);
        // Views must be injected before initView touches them.
        x.view().inject(this);
        // Registered before the factor request so its reply cannot be missed.
        EventBus.getDefault().register(this);
        gson = new Gson();
        account = getIntent().getStringExtra("account");
        money = getIntent().getStringExtra("money");
        initView();//UI界面初始化
        // Cached factors are loaded first so the preview works at once, even if the request below
        // fails.
        String withdrawParameter = SharedPrefsUtil.getValue(AnchorWithdrawActivity.this, "withdraw_parameter", "");
        if (!ValidateUtil.isEmpty(withdrawParameter)) {
            loadParameters(withdrawParameter);
        }
        HttpRequest.get(AnchorWithdrawActivity.this, "https://api.example/app/host/withdrawalCalculationFactor");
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
        // "postError" and "getError" are the failure markers; any other result counts as success.
        if (tag.equals("https://api.example/app/host/withdraw")) {
            if (result.equals("postError")) {
                showResultDialog("fail");
            } else {
                showResultDialog("success");
            }
        } else if (tag.equals("https://api.example/app/host/withdrawalCalculationFactor")) {
            if (result.equals("getError")) {
                UIUtils.showToast(AnchorWithdrawActivity.this, "Failed to check the amount available for withdraw");
            } else {
                // The reply is cached for the next launch before being parsed.
                SharedPrefsUtil.putValue(AnchorWithdrawActivity.this, "withdraw_parameter", result);
                loadParameters(result);
            }
        }
    }

    private static String formatAmount(BigDecimal number) {
        // Dividing by 1 at scale 2 with ROUND_DOWN truncates to two decimals: 123.4567 becomes
        // "123.45", -1.239 becomes "-1.23".
        return number.divide(new BigDecimal(Integer.toString(1)), 2, BigDecimal.ROUND_DOWN).toString();
    }
}
