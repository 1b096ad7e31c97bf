// Stand-in for Razorpay's Checkout (com.razorpay), a billing service that cannot be reached here.
// It answers unpaid: open() reports onPaymentError to the activity (a PaymentResultWithDataListener)
// on the main looper. Only test code may make it answer paid, through the package-private
// testPaidSignature (set from a test in package com.razorpay).
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {
    private static final int PAYMENT_CANCELED = 0;

    /** Test hook: when set, open() answers paid with this signature. Null (unpaid) by default. */
    static String testPaidSignature;

    public static void preload(Context context) {
    }

    public void setImage(int image) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String signature = testPaidSignature;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signature != null) {
                listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14),
                        new PaymentData(signature));
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed", new PaymentData(null));
            }
        });
    }
}
