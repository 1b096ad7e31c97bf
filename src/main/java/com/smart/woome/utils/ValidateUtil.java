package com.smart.woome.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;

public class ValidateUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * An amount for display: a whole amount shows without decimals ("120.00" reads "120", "99"
     * stays "99"); any other text comes back unchanged, null as "".
     */
    public static String getString(String amount) {
        if (isEmpty(amount)) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(amount);
            return value.stripTrailingZeros().scale() <= 0 ? value.setScale(0).toPlainString() : amount;
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * A payout account with all but its first 2 and last 4 characters hidden, e.g. "9876543210"
     * reads "98****3210". Up to 6 characters show as they are.
     */
    public static String getPwdAccount(String account) {
        if (account == null || account.length() <= 6) {
            return account == null ? "" : account;
        }
        StringBuilder sb = new StringBuilder(account.substring(0, 2));
        for (int i = 2; i < account.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(account.substring(account.length() - 4)).toString();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
