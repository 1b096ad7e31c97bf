package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smart.woome.activity.MainActivity;
import com.smart.woome.activity.RechargeStateActivity;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CoinsJobsTest {
    static final String MEERA = "9000000003";

    /** A user sees the coin balance on the Me tab and signs in for the day: one more coin. */
    @Test
    public void dailySignInAddsACoin() {
        Activity main = me("9811100022");
        assertEquals("100", text(main, R.id.tv_money));
        Activity coins = open(main, R.id.ll_money);
        AppHost.waitFor(() -> text(coins, R.id.tv_sign).equals("sign"));
        coins.findViewById(R.id.tv_sign).performClick();
        AppHost.waitFor(() -> text(coins, R.id.tv_coin).equals("101"));
        assertEquals("Signed", text(coins, R.id.tv_sign));
    }

    /** A user's recharge order reaches the stand-in; the billing stand-in answers unpaid: "Failed!". */
    @Test
    public void unpaidRechargeShowsTheFailure() {
        Activity recharge = recharge(me("9811100021"));
        recharge.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.screen(started(recharge, RechargeStateActivity.class)).contains("Failed!"));
    }

    /** A user's bill lists the gift the user gave as a cost. */
    @Test
    public void billListsTheGiftAsACost() {
        Activity main = giveRose("9811100023", "Meera");
        main.findViewById(R.id.rb3).performClick();
        AppHost.waitFor(() -> !pref("personal_user_info").isEmpty());
        Activity bill = open(open(main, R.id.ll_money), R.id.iv_more);
        ((ViewGroup) bill.findViewById(R.id.rg_bill)).getChildAt(1).performClick();
        AppHost.waitFor(() -> AppHost.screen(bill).contains("Gift Rose to Meera"));
        assertTrue(AppHost.screen(bill).contains("\n-10\n"));
    }

    /** An anchor's income records list a user's gift. */
    @Test
    public void anchorIncomeListsTheGift() {
        giveRose("9811100024", "Meera");
        Activity coins = open(me(MEERA), R.id.ll_money);
        AppHost.waitFor(() -> AppHost.screen(coins).contains("User0024"));
        assertTrue(AppHost.screen(coins).contains("gifts"));
    }

    /** An anchor adds a withdraw account and withdraws 1000 coins; the record is under review. */
    @Test
    public void anchorAddsAnAccountAndWithdraws() {
        Activity main = me(MEERA);
        Activity coins = open(main, R.id.ll_money);
        AppHost.waitFor(() -> coins.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE);
        Activity add = open(coins, R.id.tv_add);
        ((EditText) add.findViewById(R.id.et_account)).setText("9876500003");
        add.findViewById(R.id.btn_save).performClick();
        AppHost.waitFor(add::isFinishing);
        Activity again = open(main, R.id.ll_money);
        AppHost.waitFor(() -> again.findViewById(R.id.rl_paytm).getVisibility() == View.VISIBLE);
        Activity withdraw = open(again, R.id.btn_withdraw);
        ((EditText) withdraw.findViewById(R.id.et_withdraw_number)).setText("1000");
        withdraw.findViewById(R.id.btn_submit).performClick();
        // A progress dialog may show while the request runs; the answer comes in a dialog with a message.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        assertEquals("Withdraw Successfully", dialogMessage());
        Activity records = open(main, R.id.ll_money);
        AppHost.waitFor(() -> AppHost.screen(records).contains("Under review"));
        assertTrue(AppHost.screen(records).contains("-1000"));
    }

    /** An anchor's received gifts show the gift a user gave, with its count. */
    @Test
    public void anchorSeesReceivedGifts() {
        giveRose("9811100026", "Meera");
        Activity gifts = open(me(MEERA), R.id.ll_gifts);
        AppHost.waitFor(() -> AppHost.screen(gifts).matches("(?s).*\\nX\\d+\\n.*"));
    }

    /** Taps on the balance, and a host's on the icon, before the Me tab's first profile reply open nothing yet. */
    @Test
    public void meTabTapsBeforeTheProfileArrives() {
        for (String phone : new String[] {"9811100027", MEERA}) {
            Activity main = login(phone);
            main.findViewById(R.id.rb3).performClick();
            ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
            main.findViewById(R.id.ll_money).performClick();
            main.findViewById(R.id.iv_icon).performClick();
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }
    }

    /** Logs in afresh (past the first-run guide) and opens the Me tab once it shows the profile. */
    public static Activity me(String phone) {
        Activity main = login(phone);
        assertTrue("login opened " + main, main instanceof MainActivity);
        main.findViewById(R.id.rb3).performClick();
        AppHost.waitFor(() -> !pref("personal_user_info").isEmpty() || !pref("anchor_user_info").isEmpty());
        return main;
    }

    /** Logs in afresh (AppHost.launch leaves the screens of an earlier login behind), past the first-run guide. */
    static Activity login(String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("woome", 0).edit().clear().commit();
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isFirst", false);
        return AppHost.login(phone);
    }

    /** From the Me tab through the coin screen to the recharge screen, once the platform and the offer are known. */
    public static Activity recharge(Activity main) {
        Activity recharge = open(open(main, R.id.ll_money), R.id.tv_recharge);
        AppHost.waitFor(() -> recharge.findViewById(R.id.ll_recharge).getVisibility() == View.VISIBLE
                && !SharedPrefsUtil.getValue(recharge, "paymentPlatform", "").isEmpty());
        return recharge;
    }

    /** Waits until the screen has started an activity of the class, and starts it. */
    public static Activity started(Activity from, Class<?> cls) {
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return AppHost.next(from);
    }

    public static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppHost.next(from);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /**
     * A new user gives the anchor a Rose the way the app's gift sheet posts it (the gift screens are another group's
     * jobs). Returns the user's MainActivity.
     */
    static Activity giveRose(String phone, String anchor) {
        Activity main = login(phone);
        AppHost.waitFor(() -> !pref("anchor_list").isEmpty() && !pref("gifts").isEmpty());
        String hostId = find(JsonParser.parseString(pref("anchor_list")).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("content"), "nickname", anchor).get("hostId").getAsString();
        String giftId = find(JsonParser.parseString(pref("gifts")).getAsJsonObject().getAsJsonArray("data"),
                "giftName", "Rose").get("giftId").getAsString();
        String url = "http://api.example/app/giftExpenseRecord/giveGiftToHost";
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        HttpRequest.postForJson(main, url, "Authorization", pref("login_token"), "hostId", hostId, "giftId", giftId);
        AppHost.waitFor(() -> replies.tags.contains(url));
        EventBus.getDefault().unregister(replies);
        return main;
    }

    private static String pref(String key) {
        return SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), key, "");
    }

    private static JsonObject find(Iterable<JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(value + " not listed");
    }

    public static class Replies {
        final List<String> tags = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ResultEvent event) {
            tags.add(event.getTag());
        }
    }
}
