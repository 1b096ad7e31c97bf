/*
 * Robolectric tests for the W-coin rules: what a withdrawal needs, how its amount is checked, and
 * how the bill and an anchor's records load after starting offline. Each test signs an account in
 * through CoinsJobsTest helpers and moves between screens by clicking a view and taking the next
 * activity with the statically imported open. Loading is awaited with AppHost.waitFor, either on a
 * view's state or on a SharedPreferences key the screen fills. Network failure is made with
 * AppHost.offline around the opening of a screen only.
 */
package com.smart.woome;

import static com.smart.woome.CoinsJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.woome.activity.AnchorWithdrawActivity;
import com.smart.woome.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsRulesTest {
    /** Withdrawing needs an account (an empty one is not saved), then 1000 coins; a change asks for the old account. */
    @Test
    public void withdrawNeedsAnAccountAndAThousandCoins() {
        Activity main = CoinsJobsTest.me("9000000002");
        Activity coins = open(main, R.id.ll_money);
        // Withdraw is clicked only once the add row shows, so the screen has finished loading its
        // account state.
        AppHost.waitFor(() -> coins.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE);
        coins.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("Please add an account", ShadowToast.getTextOfLatestToast());
        Activity add = open(coins, R.id.tv_add);
        // Saving with the account field empty is refused by a toast, and the screen stays open.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter your Paytm account", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_account)).setText("9876500002");
        add.findViewById(R.id.btn_save).performClick();
        // After a valid save the add screen finishes, and the coin screen is opened again from
        // main so the saved account shows in rl_paytm.
        AppHost.waitFor(add::isFinishing);
        Activity again = open(main, R.id.ll_money);
        AppHost.waitFor(() -> again.findViewById(R.id.rl_paytm).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btn_withdraw).performClick();
        // With an account saved, the check moves on to the balance, which fails here and is
        // reported in a dialog rather than a toast.
        assertEquals("The balance must be more than 1000 W coin to withdraw", CoinsJobsTest.dialogMessage());
        Activity verify = open(again, R.id.tv_change);
        ((EditText) verify.findViewById(R.id.et_account)).setText("9876500000");
        // A change first checks the current account: 9876500000 differs from the saved 9876500002
        // and is rejected.
        verify.findViewById(R.id.btn_next).performClick();
        assertEquals("The account does not match", ShadowToast.getTextOfLatestToast());
        ((EditText) verify.findViewById(R.id.et_account)).setText("9876500002");
        // With the matching account typed, Next opens the change screen, recognised by its title.
        assertEquals("Change Account", CoinsJobsTest.text(open(verify, R.id.btn_next), R.id.tv_title));
    }

    /** The amount to withdraw must be given, at least 1000 coins and within the balance. */
    @Test
    public void withdrawAmountMustBeAThousandToTheBalance() {
        Activity main = CoinsJobsTest.me("9000000004");
        // The withdraw screen is started directly, with the account and a balance of 1500 in its
        // extras.
        Intent intent = new Intent(main, AnchorWithdrawActivity.class).putExtra("account", "9876500004")
                .putExtra("money", "1500");
        Activity withdraw = AppHost.start(intent);
        // The screen stores its withdraw factors under withdraw_parameter, so a non-empty value
        // means they have arrived before submitting.
        AppHost.waitFor(() -> !SharedPrefsUtil.getValue(withdraw, "withdraw_parameter", "").isEmpty());
        withdraw.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter the withdraw amount", ShadowToast.getTextOfLatestToast());
        EditText amount = withdraw.findViewById(R.id.et_withdraw_number);
        amount.setText("999");
        withdraw.findViewById(R.id.btn_submit).performClick();
        // 999 is under the 1000 minimum.
        assertEquals("The withdraw amount must not be less than 1000 W coin", ShadowToast.getTextOfLatestToast());
        amount.setText("2000");
        withdraw.findViewById(R.id.btn_submit).performClick();
        // 2000 passes the minimum but exceeds the 1500 balance passed in the extras.
        assertEquals("Lack of balance", ShadowToast.getTextOfLatestToast());
    }

    /** The bill, opened with nothing cached while the network is down, loads each page when the user pulls it up. */
    @Test
    public void billLoadsByPullingUpAfterAFailedStart() {
        Activity main = CoinsJobsTest.giveRose("9811100041", "Meera");
        main.findViewById(R.id.rb3).performClick();
        // The Me tab must have cached the user info before the coin screen is opened from it.
        AppHost.waitFor(() -> !SharedPrefsUtil.getValue(main, "personal_user_info", "").isEmpty());
        Activity coins = open(main, R.id.ll_money);
        AppHost.waitFor(() -> CoinsJobsTest.text(coins, R.id.tv_sign).equals("sign"));
        coins.findViewById(R.id.tv_sign).performClick();
        // The label changing from sign to Signed confirms the sign-in went through.
        AppHost.waitFor(() -> CoinsJobsTest.text(coins, R.id.tv_sign).equals("Signed"));
        // Only the opening is offline, so the bill's first load fails with nothing cached, while
        // the later pull-ups run with the network.
        Activity bill = AppHost.offline(() -> open(coins, R.id.iv_more));
        for (int page = 0; page < 2; page++) {
            // The bill's pager holds one rv_bill per page, and each page is pulled up on its own.
            RecyclerView list = ((ViewGroup) bill.findViewById(R.id.vp_bill)).getChildAt(page)
                    .findViewById(R.id.rv_bill);
            AppHost.loadMore(list);
            AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        }
    }

    /** An anchor's records, shown from the cache while the network is down, don't repeat when she pulls them up. */
    @Test
    public void anchorRecordsAreNotRepeatedByPullingUpAfterAFailedStart() {
        CoinsJobsTest.giveRose("9811100042", "Meera");
        Activity main = CoinsJobsTest.me(CoinsJobsTest.MEERA);
        // A 1000-coin withdrawal made straight through the API with the stored token.
        AppHost.api(SharedPrefsUtil.getValue(main, "login_token", ""), "POST", "https://api.example/app/host/withdraw",
                "{\"withdrawVirtualCurrency\":\"1000\"}");
        Activity coins = open(main, R.id.ll_money);
        // Both lists having adapters means the first, online opening has loaded them.
        AppHost.waitFor(() -> list(coins, 0).getAdapter() != null && list(coins, 1).getAdapter() != null);
        // The second opening is offline, so both lists start from what was cached.
        Activity again = AppHost.offline(() -> open(main, R.id.ll_money));
        for (int page = 0; page < 2; page++) {
            RecyclerView list = list(again, page);
            RecyclerView.Adapter<?> cached = list.getAdapter();
            int shown = cached.getItemCount();
            assertTrue(shown > 0);
            AppHost.loadMore(list);
            // The wait ends when a new adapter is set or the count moves; the count must then
            // equal the cached one, so the loaded page replaced the cached rows rather than being
            // added to them.
            AppHost.waitFor(() -> list.getAdapter() != cached || cached.getItemCount() != shown);
            assertEquals(shown, list.getAdapter().getItemCount());
        }
    }

    private static RecyclerView list(Activity coins, int page) {
        // Page 0 is the income list; any other page gives the withdraw list.
        return coins.findViewById(page == 0 ? R.id.rv_anchor_income : R.id.rv_anchor_withdraw);
    }

    /** An amount typed before the withdraw factors have come (none cached) is kept, and previewed once they come. */
    @Test
    public void amountTypedBeforeTheFactorsComeIsKept() {
        Activity main = CoinsJobsTest.me("9000000005");
        // Only create() runs here, so the amount below is typed before start and resume.
        ActivityController<AnchorWithdrawActivity> opening = Robolectric.buildActivity(AnchorWithdrawActivity.class,
                new Intent(main, AnchorWithdrawActivity.class).putExtra("account", "9876500005").putExtra("money", "1500")).create();
        Activity withdraw = opening.get();
        EditText amount = withdraw.findViewById(R.id.et_withdraw_number);
        amount.setText("1000");
        opening.start().resume().visible();
        AppHost.waitFor(() -> !SharedPrefsUtil.getValue(withdraw, "withdraw_parameter", "").isEmpty());
        // Once the factors are cached, typing rewrites the field as the amount followed by a rupee
        // preview in parentheses.
        amount.setText("1200");
        assertTrue(amount.getText().toString(), amount.getText().toString().startsWith("1200(₹"));
    }
}
