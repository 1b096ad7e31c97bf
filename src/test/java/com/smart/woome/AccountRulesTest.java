package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.smart.woome.activity.MainActivity;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Rules and error paths of the account jobs: bound and cancelled third-party logins, the guide's required choice. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void clearToast() {
        UIUtils.toast = null;
    }

    /** A Google account already bound to a phone logs straight in to the home tabs. */
    @Test
    public void boundGoogleAccountLogsStraightIn() {
        StubServer.ensureStarted();
        AppHost.api(null, "POST", "http://api.example/app/userAccountInfo/sendVerificationCodeForLogin", "{\"userPhone\":\"9811200001\"}");
        AppHost.api(null, "POST", "http://api.example/app/userAccountInfo/loginExternally", "{\"userPhone\":\"9811200001\",\"code\":\""
                + StubServer.verificationCode("9811200001") + "\",\"googleId\":\"g-acct-bound\",\"loginWay\":2,\"nickname\":\"Bound\"}");
        Activity login = AppHost.next(AppHost.launch());
        login.findViewById(R.id.btn_google).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "g-acct-bound"));
        Activity main = AccountJobsTest.awaitStart(login, MainActivity.class);
        assertTrue(SharedPrefsUtil.getBooleanValue(main, "isLogin", false));
        assertTrue(login.isFinishing());
    }

    /** A cancelled Google sign-in or Facebook login leaves the user on the login screen, logged out. */
    @Test
    public void cancelledThirdPartyLoginsStayOnLogin() {
        Activity login = AppHost.next(AppHost.launch());
        login.findViewById(R.id.btn_google).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.btn_facebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, facebook.getAction());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        assertTrue(!SharedPrefsUtil.getBooleanValue(login, "isLogin", false));
    }

    /** The guide does not page on without a choice; it asks for one. */
    @Test
    public void guideAsksForAChoiceBeforePagingOn() {
        app.anchor.AgeGuidePage.selectedAge = null; // as in a fresh process: nothing chosen yet
        Activity guide = AppHost.login("9811200005");
        guide.findViewById(R.id.iv_go).performClick();
        AppHost.idle();
        androidx.viewpager.widget.ViewPager pager = guide.findViewById(R.id.vp_pager);
        View first = pager.getChildAt(0);
        first.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please select you prefer!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
    }
}
