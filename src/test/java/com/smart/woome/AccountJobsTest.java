/*
 * Robolectric tests that drive the app's screens against StubServer. Each test starts from a
 * launch or a phone login, clicks views by id, follows each started activity with AppHost.next,
 * and checks either the screen's text or the server's answer through AppHost.api with the stored
 * login_token. Setup on the server side, such as missed calls, gifts, paid recharges and a second
 * device's login, goes straight through AppHost.api, and the screens are then checked for the
 * result. Requests and list loads finish later, so checks wait with AppHost.waitFor. The main
 * helper writes isFirst before logging in, so the login lands on MainActivity and not on the
 * guide.
 */
package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.JsonObject;
import com.smart.woome.activity.AboutActivity;
import com.smart.woome.activity.AgreementActivity;
import com.smart.woome.activity.CallActivity;
import com.smart.woome.activity.GuideActivity;
import com.smart.woome.activity.LoginActivity;
import com.smart.woome.activity.MainActivity;
import com.smart.woome.activity.MessageDetailActivity;
import com.smart.woome.activity.PhoneLoginActivity;
import com.smart.woome.activity.RechargeMessageActivity;
import com.smart.woome.activity.SplashActivity;
import com.smart.woome.activity.SystemMessageActivity;
import com.smart.woome.activity.TeamsActivity;
import com.smart.woome.fragment.HomeFragment;
import com.smart.woome.fragment.MeFragment;
import com.smart.woome.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import stub.server.StubServer;

/** Account jobs: third-party logins, agreements, the first-run guide and tips, settings, the home tabs, messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** A new Google account is bound to a phone by its code and logs in. */
    @Test
    public void googleLoginBindsAPhoneAndLogsIn() {
        // AppHost.launch starts the app; next follows the screen it opened, which must carry
        // btn_google.
        Activity login = AppHost.next(AppHost.launch());
        login.findViewById(R.id.btn_google).performClick();
        // The Google button must start the sign-in intent; its action is checked before a result
        // is fed back.
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, chooser.getAction());
        // Returns a successful sign-in holding an id, a name and a photo, as if the chooser had
        // finished.
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-acct-j2").putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Asha G")
                .putExtra(GoogleSignInAccount.EXTRA_PHOTO_URL, "https://media.example/g-asha.png"));
        // An unknown account goes to PhoneLoginActivity for binding; isFirst is not cleared in
        // this test, so the account then lands on GuideActivity.
        Activity landing = bindPhone(awaitStart(login, PhoneLoginActivity.class), "9811100002");
        assertTrue(landing instanceof GuideActivity);
        // The profile is read from the server, which proves the name and photo from the sign-in
        // result were stored.
        JsonObject me = AppHost.api(token(landing), "GET", "http://api.example/app/user/personalCenter", null).getAsJsonObject("data");
        assertEquals("Asha G", me.get("nickname").getAsString());
        assertTrue(me.get("profileUrl").getAsString().contains("media.example/g-asha.png"));
    }

    /** A new Facebook account is bound to a phone by its code and logs in. */
    @Test
    public void facebookLoginBindsAPhoneAndLogsIn() {
        Activity login = AppHost.next(AppHost.launch());
        login.findViewById(R.id.btn_facebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ID, "fb-acct-j3")
                .putExtra(LoginManager.EXTRA_NAME, "Ravi F").putExtra(LoginManager.EXTRA_PICTURE_URL, "media.example/fb.png"));
        // As with Google, the new account must be bound to a phone first.
        Activity phoneLogin = awaitStart(login, PhoneLoginActivity.class);
        // The Facebook id must reach the binding screen in the "facebookId" extra.
        assertEquals("fb-acct-j3", phoneLogin.getIntent().getStringExtra("facebookId"));
        Activity landing = bindPhone(phoneLogin, "9811100003");
        assertTrue(landing instanceof GuideActivity);
        assertEquals("Ravi F", AppHost.api(token(landing), "GET", "http://api.example/app/user/personalCenter", null)
                .getAsJsonObject("data").get("nickname").getAsString());
    }

    /** Terms, Privacy and the agreement open from the login screen on pages the stand-in serves. */
    @Test
    public void termsPrivacyAndAgreementOpenTheirPages() throws Exception {
        Activity login = AppHost.next(AppHost.launch());
        // Each row holds the view id name, the page title expected and the URL expected.
        String[][] links = {{"tv_team", "Terms", "http://app.example/wap/terms.html"},
                {"tv_privacy", "Privacy", "http://app.example/wap/policy.html"},
                {"tv_agreement", "User Agreement", "https://www.appsite.example/wap/components/privacy.htm"}};
        for (String[] link : links) {
            // Ids are looked up by name, so one loop covers all three links.
            login.findViewById(login.getResources().getIdentifier(link[0], "id", login.getPackageName())).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            // Only the agreement opens AgreementActivity; Terms and Privacy share TeamsActivity.
            Class<? extends Activity> screen = link[0].equals("tv_agreement") ? AgreementActivity.class : TeamsActivity.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // The recorded intent is built into its screen here, so its title and WebView can be
            // checked.
            Activity page = Robolectric.buildActivity(screen, intent).create().get();
            assertEquals(link[1], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(link[2], shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
            // The URL must also answer with HTTP 200, not just be loaded.
            assertEquals(200, ((HttpURLConnection) new URL(link[2]).openConnection()).getResponseCode());
        }
    }

    /** The first-run guide: agreement dialog, age, figure and survey, then the home tabs. */
    @Test
    public void firstRunGuideSendsTheSurveyAndOpensHome() {
        // No isFirst is set here, so the login is expected to land on the guide.
        Activity guide = AppHost.login("9811100005");
        // The agreement dialog comes first and must be accepted before the guide's pages.
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.btn_ok).performClick();
        assertTrue(!agreement.isShowing());
        guide.findViewById(R.id.iv_go).performClick();
        ViewGroup pager = guide.findViewById(R.id.vp_pager);
        java.util.List<View> pages = new java.util.ArrayList<>();
        // The pager creates pages as they are needed, so after each idle its new children are
        // added in order of first appearance; index page then refers to that page.
        for (int page = 0; page < 3; page++) {
            AppHost.idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (!pages.contains(pager.getChildAt(i))) {
                    pages.add(pager.getChildAt(i));
                }
            }
            // The same age option and Continue are clicked on each of the three pages.
            pages.get(page).findViewById(R.id.rl_age2).performClick();
            pages.get(page).findViewById(R.id.btn_continue).performClick();
        }
        // Continue on the third page opens MainActivity and finishes the guide.
        Activity main = AppHost.next(guide);
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());
        // The default true means a missing key fails this check; only a stored false passes.
        assertTrue(!SharedPrefsUtil.getBooleanValue(main, "isFirst", true));
    }

    /** The first-use tips over the home list, an anchor's profile (call price) and the Me tab (balance). */
    @Test
    public void firstUseTipsShowOnceOverHomeProfileAndMe() {
        Activity main = main("9811100006");
        // The home tip must be showing as soon as MainActivity opens; tapping rl_layout dismisses
        // it.
        PopupWindow home = latestPopup();
        assertTrue(home.isShowing());
        home.getContentView().findViewById(R.id.rl_layout).performClick();
        RecyclerView hot = main.findViewById(R.id.rv_hot);
        // The hot list loads from the server; waiting for a row avoids clicking an empty list.
        AppHost.waitFor(() -> hot.getChildCount() > 0);
        hot.getChildAt(0).findViewById(R.id.rl_image).performClick();
        Activity anchor = AppHost.next(main);
        // Popups are compared by identity, so this waits for a new popup, the profile tip, instead
        // of reading the home one again.
        AppHost.waitFor(() -> latestPopup() != home);
        PopupWindow profile = latestPopup();
        assertTrue(((TextView) profile.getContentView().findViewById(R.id.tv_price)).getText().toString().endsWith("/min"));
        profile.dismiss();
        anchor.finish();
        AppHost.idle();
        // rb3 is the Me tab; its tip shows the balance, which must be 100 for this new account.
        main.findViewById(R.id.rb3).performClick();
        AppHost.waitFor(() -> latestPopup() != profile);
        assertEquals("100", ((TextView) latestPopup().getContentView().findViewById(R.id.tv_money)).getText().toString());
        // Both flags must be stored once the tips have shown.
        assertTrue(SharedPrefsUtil.getBooleanValue(main, "isGuide1", false) && SharedPrefsUtil.getBooleanValue(main, "isGuide2", false));
    }

    /** Settings: clear the cache, read About, log out back to the login screen. */
    @Test
    public void settingsClearCacheAboutAndLogout() throws Exception {
        Activity main = main("9811100038");
        // Kept before logout, so the old token can be checked against the server afterwards.
        String token = token(main);
        main.findViewById(R.id.rb3).performClick();
        AppHost.idle();
        main.findViewById(R.id.ll_more).performClick();
        // Written before AppHost.next brings up the settings screen, so the size it shows includes
        // these 4096 bytes.
        try (OutputStream out = new FileOutputStream(new File(main.getCacheDir(), "old.bin"))) {
            out.write(new byte[4096]);
        }
        Activity more = AppHost.next(main);
        // "0K" is the text for an empty cache, as the check after clearing shows.
        assertNotEquals("0K", ((TextView) more.findViewById(R.id.tv_cache)).getText().toString());
        more.findViewById(R.id.rl_clear).performClick();
        // Clearing needs confirmation; dialog_ensure is the confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        assertEquals("0K", ((TextView) more.findViewById(R.id.tv_cache)).getText().toString());
        // rl_about may not be visible at once, so the test waits before clicking it.
        AppHost.waitFor(() -> more.findViewById(R.id.rl_about).getVisibility() == View.VISIBLE);
        more.findViewById(R.id.rl_about).performClick();
        Activity about = AppHost.next(more);
        assertTrue(about instanceof AboutActivity);
        assertTrue(AppHost.screen(about).contains("V1.0"));
        more.findViewById(R.id.btn_logout).performClick();
        // Logout is confirmed through the same kind of dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        // Logout restarts at SplashActivity, which must then open LoginActivity.
        Activity splash = AppHost.next(more);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppHost.next(splash) instanceof LoginActivity);
        // The server must no longer accept the old token: once logout reaches it, the token gets
        // code 401.
        AppHost.waitFor(() -> AppHost.api(token, "GET", "http://api.example/app/user/personalCenter", null).get("code").getAsInt() == 401);
    }

    /** A request whose token the server no longer knows sends the user back to the start, logged out. */
    @Test
    public void expiredTokenSendsTheUserBackToTheStart() {
        Activity main = main("9811100401");
        // Logs the session out at the server only, so the app still holds a token the server no
        // longer knows.
        AppHost.api(token(main), "POST", "http://api.example/app/userAccountInfo/logout", "{}");
        // Opening the Me tab sends a request with that token, which must make the app start over.
        main.findViewById(R.id.rb3).performClick();
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity splash = AppHost.next(main);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppHost.next(splash) instanceof LoginActivity);
        // The default true means only a stored false passes.
        assertTrue(!SharedPrefsUtil.getBooleanValue(main, "isLogin", true));
    }

    /** After a login MainActivity shows the three tabs and logs the user in to RTM under the last 9 chars of its id. */
    @Test
    public void mainShowsTheTabsAndLogsInToRtm() throws Exception {
        Activity main = main("9811100100");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rb2).getVisibility());
        // Paired by index with tabs: rb3 must show MeFragment and rb1 must show HomeFragment in
        // fl_content.
        Class<?>[] fragments = {MeFragment.class, HomeFragment.class};
        int[] tabs = {R.id.rb3, R.id.rb1};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppHost.idle();
            assertTrue(fragments[i].isInstance(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_content)));
        }
        String userId = SharedPrefsUtil.getValue(main, "user_id", "");
        // A second RTM client messages the user; delivery succeeds only if MainActivity logged the
        // user in to RTM.
        RtmClient probe = RtmClient.createInstance(main, "probe", null);
        probe.login("t", "probe-acct", null);
        // online[1] marks that a callback came and online[0] that it succeeded; arrays let the
        // callback write them.
        boolean[] online = new boolean[2];
        // The peer id is the user id's last 9 characters; for a 12-character id this is
        // substring(3).
        probe.sendMessageToPeer(userId.substring(userId.length() - 9), probe.createMessage(), null, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                online[0] = online[1] = true;
            }

            @Override
            public void onFailure(ErrorInfo e) {
                online[1] = true;
            }
        });
        // The test waits for either outcome, then logs the probe out before asserting, so its
        // session ends even when the check fails.
        AppHost.waitFor(() -> online[1]);
        probe.logout(null);
        assertTrue(online[0]);
    }

    /** The message centre lists the system notice and the notices of each sender. */
    @Test
    public void messageCentreListsNotices() {
        Activity main = main("9811100028");
        // A second account, logged in on its own session outside the app.
        JsonObject anchor = apiLogin("9000000004");
        // A call from that account that is never answered gives the app's user a missed-call
        // notice.
        missedCall(anchor.get("token").getAsString(), SharedPrefsUtil.getValue(main, "user_id", ""));
        Activity messages = openMessages(main);
        String screen = AppHost.screen(messages);
        // On failure the message shows the screen's text.
        assertTrue(screen, screen.contains("Welcome") && screen.contains("Missed video call from"));
    }

    /** A notice thread: call back a missed call, play a received gift. */
    @Test
    public void noticeDetailCallsBackAndPlaysTheGift() {
        JsonObject user = apiLogin("9811100129");
        String userToken = user.get("token").getAsString();
        String anchorId = apiLogin("9000000003").get("userId").getAsString();
        // Here the app's user calls the other account, so the notices land with that account.
        missedCall(userToken, anchorId);
        // Takes the first gift the server lists.
        String giftId = AppHost.api(userToken, "GET", "http://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("giftId").getAsString();
        // Giving the gift adds a gift notice next to the missed call.
        AppHost.api(userToken, "POST", "http://api.example/app/giftExpenseRecord/giveGiftToHost",
                "{\"hostId\":\"" + anchorId + "\",\"giftId\":\"" + giftId + "\"}");
        // The other account now logs in on the app and opens its message centre.
        Activity messages = openMessages(main("9000000003"));
        // The row is found by the sender name the server shows for the calling account.
        row(messages, "User0129").performClick();
        Activity detail = AppHost.next(messages);
        assertTrue(detail instanceof MessageDetailActivity);
        AppHost.waitFor(() -> AppHost.screen(detail).contains("Call back") && AppHost.screen(detail).contains("Play"));
        RecyclerView rows = detail.findViewById(R.id.rv_message);
        // Clicks ll_fun on every row: one plays the gift and the other starts the call back.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(R.id.ll_fun).performClick();
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_gift_gif).getVisibility());
        // The call back must start CallActivity with the caller's user id as the peer.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(user.get("userId").getAsString(), call.getStringExtra("key-calling-peer"));
    }

    /** The system notices and the recharge notices open from the message centre. */
    @Test
    public void systemAndRechargeMessagesOpen() throws Exception {
        Activity main = main("9811100030");
        String token = token(main);
        // HMAC-SHA256 under the key the server checks payment callbacks with, so the test can sign
        // the way the Razorpay checkout does.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("stub-razorpay-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        for (int n = 1; n <= 11; n++) { // eleven recharge notices: two pages of ten
            // Each pass creates an order, then confirms it with a signed callback.
            String orderId = AppHost.api(token, "POST", "http://api.example/app/user/recharge",
                    "{\"virtualCurrency\":\"500\",\"money\":\"49\",\"paymentPlatform\":\"1\"}").getAsJsonObject("data").get("orderId").getAsString();
            StringBuilder signature = new StringBuilder();
            // Signs "orderId|paymentId"; order "o1" with payment "pay_3" signs "o1|pay_3".
            for (byte b : mac.doFinal((orderId + "|pay_" + n).getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte give a 64-character signature.
                signature.append(String.format("%02x", b));
            }
            AppHost.api(token, "POST", "http://api.example/app/razorpay/callbackFromClient", "{\"orderId\":\"" + orderId
                    + "\",\"paymentId\":\"pay_" + n + "\",\"paymentSignature\":\"" + signature + "\"}");
        }
        Activity messages = openMessages(main);
        AppHost.waitFor(() -> AppHost.screen(messages).contains("Recharge successful")
                && AppHost.screen(messages).contains("Sign in every day"));
        RecyclerView list = messages.findViewById(R.id.rv_message);
        // The test expects the system notice in row 0 and the recharge notices in row 1.
        list.getChildAt(0).performClick();
        Activity system = AppHost.next(messages);
        assertTrue(system instanceof SystemMessageActivity);
        AppHost.waitFor(() -> AppHost.screen(system).contains("Sign in every day"));
        list.getChildAt(1).performClick();
        Activity recharge = AppHost.next(messages);
        assertTrue(recharge instanceof RechargeMessageActivity);
        AppHost.waitFor(() -> AppHost.screen(recharge).contains("You recharged 49 INR and received 500 coins."));
        RecyclerView rows = recharge.findViewById(R.id.rv_recharge_msg);
        // The first page holds 10 of the 11 notices.
        assertEquals(10, rows.getAdapter().getItemCount());
        // Loading more fetches the second page, which brings the count to 11.
        AppHost.loadMore(rows);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 11);
    }

    // ---- helpers

    /** Logs in by phone with the guide already seen, and returns MainActivity. */
    private static Activity main(String phone) {
        // Stored before login, so the login lands on MainActivity and not on the guide.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isFirst", false);
        Activity main = AppHost.login(phone);
        // The message names the screen that opened instead.
        assertTrue(main.toString(), main instanceof MainActivity);
        return main;
    }

    private static Activity openMessages(Activity main) {
        main.findViewById(R.id.rb3).performClick();
        AppHost.idle();
        // The Me tab can show its first-use tip, so any tip is dismissed before rl_message is
        // clicked.
        dismissPopup();
        main.findViewById(R.id.rl_message).performClick();
        Activity messages = AppHost.next(main);
        // Waits for the first row, since the list loads from the server.
        AppHost.waitFor(() -> ((RecyclerView) messages.findViewById(R.id.rv_message)).getChildCount() > 0);
        return messages;
    }

    /** The list row of the screen's rv_message that shows the text. */
    private static View row(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.rv_message);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // The test fails with the name of the missing row.
        throw new AssertionError("no row " + text);
    }

    /** Waits until the activity has started the screen (the last one it started), and starts it. */
    static Activity awaitStart(Activity from, Class<? extends Activity> screen) {
        // Peeking does not consume the intent; an intent without a component (an implicit one)
        // makes the check wait instead of throwing.
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity()
                .getComponent() != null && screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        // next consumes the intent and brings up its screen.
        return AppHost.next(from);
    }

    private static PopupWindow latestPopup() {
        // The popup shown most recently in the app, or null when none has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void dismissPopup() {
        PopupWindow popup = latestPopup();
        if (popup != null) {
            popup.dismiss();
        }
    }

    /** Goes from PhoneLoginActivity (third-party binding) through Verify with the code sent, to the screen it opens. */
    private static Activity bindPhone(Activity phoneLogin, String phone) {
        assertTrue(phoneLogin instanceof PhoneLoginActivity);
        ((EditText) phoneLogin.findViewById(R.id.et_number)).setText(phone);
        phoneLogin.findViewById(R.id.btn_next).performClick();
        Activity verify = AppHost.next(phoneLogin);
        // The server sends the code later; this waits until StubServer has recorded one for this
        // phone.
        AppHost.waitFor(() -> StubServer.verificationCode(phone) != null);
        ((EditText) ((ViewGroup) verify.findViewById(R.id.verify_code_view)).getChildAt(1))
                .setText(StubServer.verificationCode(phone));
        verify.findViewById(R.id.btn_submit).performClick();
        // Submitting opens the next screen only after the server answers.
        AppHost.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        return AppHost.next(verify);
    }

    private static String token(Activity activity) {
        // The token saved at login; the default applies when no login is stored.
        return SharedPrefsUtil.getValue(activity, "login_token", "");
    }

    /** A call from the token's account to the other one that ends unanswered (the callee gets a missed-call notice). */
    private static void missedCall(String callerToken, String calleeId) {
        // getVideoToken opens a call to the callee and returns the call's channel.
        String channel = AppHost.api(callerToken, "POST", "http://api.example/app/callBill/getVideoToken",
                "{\"hostId\":\"" + calleeId + "\",\"isRandomMatch\":\"0\"}").getAsJsonObject("data").get("channelName").getAsString();
        // Finishing the channel with no answer is what leaves the missed-call notice.
        AppHost.api(callerToken, "POST", "http://api.example/app/callBill/finishVideoChat", "{\"channelName\":\"" + channel + "\"}");
    }

    /** Logs in by phone straight at the stand-in (another device's session); returns data {token, userId, roleId}. */
    static JsonObject apiLogin(String phone) {
        // Starts the server in case no app launch has done so yet.
        StubServer.ensureStarted();
        AppHost.api(null, "POST", "http://api.example/app/userAccountInfo/sendVerificationCodeForLogin", "{\"userPhone\":\"" + phone + "\"}");
        // Logs in with the code StubServer recorded for this phone.
        return AppHost.api(null, "POST", "http://api.example/app/userAccountInfo/loginByUserPhone", "{\"userPhone\":\"" + phone
                + "\",\"code\":\"" + StubServer.verificationCode(phone) + "\"}").getAsJsonObject("data");
    }
}
