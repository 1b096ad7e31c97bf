// Stand-in for Razorpay's Checkout (com.razorpay), a billing service that cannot be reached here.
// It answers unpaid: open() reports onPaymentError to the activity (a PaymentResultWithDataListener)
// on the main looper. Only test code may make it answer paid, through the package-private
// testPaidKeySecret (set from a test in package com.razorpay): the payment is then signed as the
// gateway signs it, hex HMAC-SHA256 of "order_id|payment id" under that key secret.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Checkout {
    private static final int PAYMENT_CANCELED = 0;

    /** Test hook: when set, open() answers paid, signed with this key secret. Null (unpaid) by default. */
    static String testPaidKeySecret;

    public static void preload(Context context) {
    }

    public void setImage(int image) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String secret = testPaidKeySecret;
        String paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (secret != null) {
                listener.onPaymentSuccess(paymentId, new PaymentData(sign(secret, options.optString("order_id") + "|" + paymentId)));
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed", new PaymentData(null));
            }
        });
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
