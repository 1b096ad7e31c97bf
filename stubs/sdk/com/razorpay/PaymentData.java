// Stand-in for Razorpay's PaymentData (com.razorpay): the signature of a checkout outcome (none when
// unpaid).
package com.razorpay;

public class PaymentData {
    private final String signature;

    PaymentData(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
