package com.razorpay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.smart.woome.AppHost;
import com.smart.woome.CoinsJobsTest;
import com.smart.woome.R;
import com.smart.woome.activity.RechargeStateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In package com.razorpay to switch the billing stand-in to paid through its package-private hook. */
@RunWith(RobolectricTestRunner.class)
public class CoinsPaidRechargeTest {
    @After
    public void unpaid() {
        Checkout.testPaidKeySecret = null;
    }

    /** A paid first recharge is verified by the stand-in's Razorpay callback and credits its 30 coins. */
    @Test
    public void paidRechargeCreditsTheCoins() {
        Activity main = CoinsJobsTest.me("9811100121");
        Activity recharge = CoinsJobsTest.recharge(main);
        Checkout.testPaidKeySecret = "stub-razorpay-secret"; // the seed's razorpayKeySecret
        recharge.findViewById(R.id.btn_submit).performClick();
        Activity state = CoinsJobsTest.started(recharge, RechargeStateActivity.class);
        assertTrue(AppHost.screen(state).contains("You have recharged 30 W coin successfully"));
        Activity coins = CoinsJobsTest.open(main, R.id.ll_money);
        AppHost.waitFor(() -> CoinsJobsTest.text(coins, R.id.tv_coin).equals("130"));
    }
}
