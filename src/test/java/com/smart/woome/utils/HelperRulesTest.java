/*
 * Robolectric tests of three helpers, all run against the Robolectric application. The first
 * checks SharedPrefsUtil's long reads after the key is overwritten with a string. The second
 * checks that UIUtils.showToast keeps its toast in a static field. The third checks that
 * DialogUtils.showNoMoney posts ResultEvents tagged "charge" on the default EventBus and starts
 * RechargeActivity. The default EventBus is shared across the whole process, so ChargeListener is
 * registered only inside a try and always unregistered in finally.
 */
package com.smart.woome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.smart.woome.R;
import com.smart.woome.activity.RechargeActivity;
import com.smart.woome.event.ResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps, in posting order, the result of each ResultEvent tagged "charge" and drops events
     * with any other tag.
     */
    public static class ChargeListener {
        final List<String> results = new ArrayList<>();

        @Subscribe
        public void onEvent(ResultEvent event) {
            if (event.getTag().equals("charge")) {
                results.add(event.getResult());
            }
        }
    }

    @Test
    public void roleIdClearedByLogoutReadsAsTheDefault() {
        SharedPrefsUtil.putValue(app, "role_id", 2L);
        assertEquals(2, SharedPrefsUtil.getLongValue(app, "role_id", 1));
        // LogoutHelper writes role_id as a String.
        SharedPrefsUtil.putValue(app, "role_id", "");
        // Once the key holds the empty string instead of a long, the test requires the default 1
        // rather than the earlier 2.
        assertEquals(1, SharedPrefsUtil.getLongValue(app, "role_id", 1));
    }

    @Test
    public void aShownToastStaysKeptForTheTimeoutGuard() {
        // Clearing the static field first means the assertNotNull can only pass if this showToast
        // call set it.
        UIUtils.toast = null;
        UIUtils.showToast(app, "Timeout");
        assertNotNull(UIUtils.toast);
        assertEquals("Timeout", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowBalanceDialogPostsTheChargeResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeListener listener = new ChargeListener();
        EventBus.getDefault().register(listener);
        try {
            // An empty balance string; the close button must dismiss the dialog, which should post
            // "cancel_charge".
            DialogUtils.showNoMoney(activity, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.iv_close).performClick();
            assertFalse(dialog.isShowing());

            // With balance "12", the recharge button must start RechargeActivity and pass "12" as
            // the "balance" extra.
            DialogUtils.showNoMoney(activity, "12");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_recharge).performClick();
            // Robolectric records started intents instead of launching them, so the intent is read
            // back here.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("12", intent.getStringExtra("balance"));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Both results were already collected before unregistering. Their order follows the two
        // clicks: close first, then recharge.
        assertEquals(List.of("cancel_charge", "go_charge"), listener.results);
        // FindFragment.onPause calls it with no dialog out.
        DialogUtils.disMissDialog();
    }
}
