package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.activity.CallActivity;
import com.smart.woome.activity.CallFailureActivity;
import com.smart.woome.activity.MoreActivity;
import com.smart.woome.activity.VideoActivity;
import com.smart.woome.activity.VideoEnd2Activity;
import com.smart.woome.activity.VideoEndActivity;
import com.smart.woome.application.MyApplication;
import com.smart.woome.utils.SharedPrefsUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Video calls. The other side of a call is a "device" made here from the RTM and RTC stand-ins' own API (an RTM
 * client logged in as the last 9 characters of its user id, and an RTC engine that joins the call's channel).
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private final List<Device> devices = new ArrayList<>();
    private final List<String[]> deviceCalls = new ArrayList<>();

    /** A user calls an anchor from her profile; the anchor accepts and the call opens with her video. */
    @Test
    public void userCallsAnAnchorWhoAccepts() {
        Activity call = callAnchor("9811110015", "Kavya");
        AppHost.waitFor(() -> AppHost.screen(call).contains("Kavya"));
        VideoActivity video = accept(call);
        assertTrue(SharedPrefsUtil.getValue(video, "key-calling-token", "").length() > 0);
    }

    /** The Find tab matches the user with an online anchor who accepts; a short random call ends on its own form. */
    @Test
    public void randomMatchCallsAnOnlineAnchor() {
        Activity main = home("9811110016");
        for (JsonObject a : anchors(main)) {
            device(a.get("hostId").getAsString());
        }
        ((android.widget.RadioGroup) main.findViewById(R.id.rg_group)).check(R.id.rb2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.waitFor(() -> devices.stream().anyMatch(d -> d.heard.containsKey("onRemoteInvitationReceived")));
        Device anchor = devices.stream().filter(d -> d.heard.containsKey("onRemoteInvitationReceived")).findFirst().get();
        anchor.accept();
        Activity video = open(main, VideoActivity.class);
        hangUp(video, VideoEnd2Activity.class);
    }

    /** An anchor logged in to the app receives a user's call, accepts it and is in the call. */
    @Test
    public void anchorReceivesAndAcceptsACall() {
        VideoActivity video = answer("9000000003", "9811110017");
        assertEquals("answerByAnchor", video.getIntent().getStringExtra("key-calling-type"));
        assertTrue(devices.get(0).heard.containsKey("onLocalInvitationAccepted"));
    }

    /** A peer message from the other side reaches the app's RtmClientHolder listener: the anchor sees the gift. */
    @Test
    public void giftMessageFromThePeerShowsInTheCall() {
        VideoActivity video = answer("9000000002", "9811110027");
        String giftId = JsonParser.parseString(SharedPrefsUtil.getValue(video, "gifts", "")).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("giftId").getAsString();
        RtmMessage message = devices.get(0).rtm.createMessage();
        message.setText(giftId);
        devices.get(0).rtm.sendMessageToPeer(devices.get(0).peer, message, null, null);
        AppHost.waitFor(() -> video.findViewById(R.id.iv_gift_gif).getVisibility() == View.VISIBLE);
    }

    /** In the call the user mutes, switches the camera, is billed through reportTime and hangs up. */
    @Test
    public void inCallControlsBillingAndHangUp() {
        VideoActivity video = accept(callAnchor("9811110018", "Priya"));
        video.findViewById(R.id.iv_mute).performClick();
        assertEquals(R.drawable.voice_change2, shadowOf(video.findViewById(R.id.iv_mute).getBackground()).getCreatedFromResId());
        video.findViewById(R.id.iv_switch_camera).performClick();
        assertEquals(R.drawable.video_change2,
                shadowOf(video.findViewById(R.id.iv_switch_camera).getBackground()).getCreatedFromResId());
        // reportTime bills the first started minute while the call runs: 60 of the new user's 100 coins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String token = SharedPrefsUtil.getValue(video, "login_token", "");
        AppHost.waitFor(() -> "40".equals(api("GET", "user/personalCenter", token, null)
                .get("balanceOfVirtualCurrency").getAsString()));
        Activity end = hangUp(video, VideoEndActivity.class);
        AppHost.waitFor(() -> AppHost.screen(end).contains("1min"));
        assertTrue(AppHost.screen(end).contains("60/min"));
    }

    /** During a call the user sends a gift; it is paid and its id reaches the anchor's RTM client. */
    @Test
    public void userSendsAGiftDuringTheCall() {
        VideoActivity video = accept(callAnchor("9811110013", "Priya"));
        // The gift button opens the sheet once the gift list and the anchor's call info have arrived: tap until it does.
        FragmentManager fragments = video.getSupportFragmentManager();
        AppHost.waitFor(() -> {
            if (fragments.findFragmentByTag("gifts") != null) {
                return true;
            }
            video.findViewById(R.id.iv_gift).performClick();
            return false;
        });
        fragments.findFragmentByTag("gifts").getView().findViewById(R.id.btn_gifts).performClick();
        Device anchor = devices.get(0);
        AppHost.waitFor(() -> anchor.heard.containsKey("onMessageReceived"));
        String giftId = ((RtmMessage) anchor.heard.get("onMessageReceived")[0]).getText();
        assertEquals(SharedPrefsUtil.getValue(video, "giftId", ""), giftId);
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_gift_gif).getVisibility());
        // One charge: the covered profile screen does not pay the same tap as a gift to a post.
        int gifts = 0;
        for (JsonElement row : api("GET", "userExpenseRecord/findAllByUserIdForBill",
                SharedPrefsUtil.getValue(video, "login_token", ""), null).getAsJsonArray("content")) {
            gifts += "1".equals(row.getAsJsonObject().get("costType").getAsString()) ? 1 : 0;
        }
        assertEquals(1, gifts);
    }

    /** The anchor ends the call; the summary shows the bill and the user's rating is sent. */
    @Test
    public void callSummaryAndRating() {
        VideoActivity video = accept(callAnchor("9811110019", "Kavya"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        devices.get(0).rtc.leaveChannel();
        Activity end = open(video, VideoEndActivity.class);
        AppHost.waitFor(() -> AppHost.screen(end).contains("Kavya"));
        ((EditText) end.findViewById(R.id.et_end)).setText("Lovely talk");
        end.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(end::isFinishing);
        assertEquals("Submit Successfully!", ShadowToast.getTextOfLatestToast());
    }

    /** The anchor refuses; the failure screen explains it and "Try again" calls her again. */
    @Test
    public void refusedCallShowsFailureAndTryAgainCallsAgain() {
        Activity call = callAnchor("9811110020", "Ananya");
        Device anchor = devices.get(0);
        anchor.rtm.getRtmCallManager().refuseRemoteInvitation(anchor.invitation(), null);
        Activity failure = open(call, CallFailureActivity.class);
        assertTrue(AppHost.screen(failure).contains("the host is not nearby the phone"));
        anchor.heard.clear();
        failure.findViewById(R.id.btn_again).performClick();
        Activity again = open(failure, CallActivity.class);
        AppHost.waitFor(() -> anchor.heard.containsKey("onRemoteInvitationReceived"));
        again.findViewById(R.id.btn_cancel).performClick();
        AppHost.waitFor(() -> anchor.heard.containsKey("onRemoteInvitationCanceled"));
    }

    /** A call the user can no longer pay for: the stand-in refuses its token and the low-balance dialog shows. */
    @Test
    public void callWithoutCoinsShowsTheLowBalanceDialog() {
        VideoActivity video = accept(callAnchor("9811110021", "Ananya"));
        Activity profile = devices.get(0).profile;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity end = hangUp(video, VideoEndActivity.class);
        AppHost.waitFor(() -> AppHost.screen(end).contains("80/min"));
        profile.findViewById(R.id.ll_call).performClick();
        Activity call = open(profile, CallActivity.class);
        AppHost.waitFor(() -> lowBalanceDialog() != null);
        lowBalanceDialog().findViewById(R.id.iv_close).performClick();
        AppHost.idle();
        assertTrue(call.isFinishing());
    }

    /** The low-balance timer of a call that has ended opens no dialog once the call screen is gone. */
    @Test
    public void goneCallScreenShowsNoLowBalanceDialog() {
        VideoActivity video = accept(callAnchor("9811110022", "Ananya"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity end = hangUp(video, VideoEndActivity.class);
        AppHost.waitFor(() -> AppHost.screen(end).contains("80/min"));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(lowBalanceDialog());
    }

    /** Without the call bill (its finish request failed) a typed rating is not sent, and the summary stays. */
    @Test
    public void ratingWithoutTheCallBillIsNotSent() {
        Activity main = home("9811110023");
        for (Class<? extends Activity> summary : List.of(VideoEndActivity.class, VideoEnd2Activity.class)) {
            Activity end = AppHost.start(new Intent(main, summary).putExtra("channel", "no-such-channel"));
            AppHost.waitFor(() -> "No such call".equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) end.findViewById(R.id.et_end)).setText("Lovely talk");
            end.findViewById(R.id.btn_submit).performClick();
            AppHost.idle();
            assertEquals("Timeout", ShadowToast.getTextOfLatestToast());
            assertTrue(!end.isFinishing());
        }
    }

    /** A short random call's rating that the server refuses (the session has ended) is not reported as sent. */
    @Test
    public void failedRatingOfAShortCallIsNotShownAsSent() {
        Activity main = home("9811110024");
        String token = SharedPrefsUtil.getValue(main, "login_token", "");
        JsonObject anchor = anchors(main).get(0);
        String channel = api("POST", "callBill/getVideoToken", token, "{\"hostId\":\""
                + anchor.get("hostId").getAsString() + "\",\"isRandomMatch\":\"1\"}").get("channelName").getAsString();
        Activity end = AppHost.start(new Intent(main, VideoEnd2Activity.class).putExtra("channel", channel));
        AppHost.waitFor(() -> AppHost.screen(end).contains(anchor.get("nickname").getAsString()));
        api("POST", "userAccountInfo/logout", token, null);
        ((RadioGroup) end.findViewById(R.id.rg_video_end)).getChildAt(2).performClick();
        ((EditText) end.findViewById(R.id.et_end)).setText("Too short");
        end.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(() -> "Timeout".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rule: a call screen that goes to the background and comes back does not call the anchor again. */
    @Test
    public void callScreenBackFromTheBackgroundDoesNotCallAgain() {
        Activity call = callAnchor("9811110028", "Priya");
        Device anchor = devices.get(0);
        anchor.heard.clear();
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(call);
        screen.callActivityOnStop(call);
        screen.callActivityOnRestart(call);
        screen.callActivityOnStart(call);
        screen.callActivityOnResume(call);
        long until = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > until);
        assertTrue(!anchor.heard.containsKey("onRemoteInvitationReceived"));
    }

    /** A call left unanswered for 30 s goes to a random anchor, and rings her again until she is online. */
    @Test
    public void unansweredCallRingsARandomAnchorUntilReached() {
        // A ring tone longer than the minute the call screen waits (a short looping one never lets the clock on).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        Activity call = callAnchor("9811110029", "Meera");
        AppHost.waitFor(() -> AppHost.screen(call).contains("Meera"));
        String first = devices.get(0).invitation().getContent();
        devices.get(0).rtm.logout(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppHost.waitFor(() -> !first.equals(MyApplication.getInstance().getInvitationHolder().getLocalInvitation().getContent()));
        for (JsonObject a : anchors(devices.get(0).profile)) {
            device(a.get("hostId").getAsString());
        }
        settle(() -> devices.stream().skip(1).anyMatch(d -> d.heard.containsKey("onRemoteInvitationReceived")));
    }

    /** Rule: a call refused while the phone is locked stops its ring tone when the call screen goes. */
    @Test
    public void callRefusedOnALockedPhoneStopsTheRing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Activity call = callAnchor("9811110030", "Ananya");
        Device anchor = devices.get(0);
        anchor.rtm.getRtmCallManager().refuseRemoteInvitation(anchor.invitation(), null);
        open(call, CallFailureActivity.class);
        Field ring = CallActivity.class.getDeclaredField("ringPlayer");
        ring.setAccessible(true);
        MediaPlayer player = (MediaPlayer) ring.get(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(call);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Rule: a screen opened over the main one and closed again hands the call events back to the main screen. */
    @Test
    public void closedScreenHandsTheCallEventsBack() throws Exception {
        Activity main = home("9811110025");
        AppHost.start(new Intent(main, MoreActivity.class)).finish();
        AppHost.idle();
        Field listener = RtmCallManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertEquals(main, listener.get(MyApplication.getInstance().getRtmClientHolder().getClient().getRtmCallManager()));
    }

    @Before
    public void soundsPlay() {
        // Robolectric's MediaPlayer plays only sources it is told of: let the ring tones play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        unsubscribeScreens();
    }

    @After
    public void hangUpDevices() {
        for (Device d : devices) {
            if (d.rtc != null) {
                d.rtc.leaveChannel();
            }
            d.rtm.logout(null);
        }
        for (String[] c : deviceCalls) {
            api("POST", "callBill/finishVideoChat", c[0], "{\"channelName\":\"" + c[1] + "\",\"totalDuration\":0}");
        }
        AppHost.idle();
        unsubscribeScreens();
    }

    /**
     * Nothing destroys the screens of a test, so they would stay subscribed to the bus (a left MainActivity would
     * answer a later test's RTM token reply by logging its own client in under the new user's id), and the screens
     * they asked for and nobody opened (VideoActivity's permission request) would be the next a later login opens.
     */
    private static void unsubscribeScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            AppHost.idle();
        }
        for (Stage stage : Stage.values()) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                List<Object> subscribers = new ArrayList<>();
                if (a instanceof FragmentActivity) {
                    subscribers.addAll(((FragmentActivity) a).getSupportFragmentManager().getFragments());
                }
                subscribers.add(a);
                for (Object o : subscribers) {
                    if (EventBus.getDefault().isRegistered(o)) {
                        EventBus.getDefault().unregister(o);
                    }
                }
            }
        }
    }

    private static Activity home(String phone) {
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isFirst", false);
        return AppHost.login(phone);
    }

    private static List<JsonObject> anchors(Activity main) {
        settle(() -> SharedPrefsUtil.getValue(main, "anchor_list", "").length() > 0);
        List<JsonObject> list = new ArrayList<>();
        JsonParser.parseString(SharedPrefsUtil.getValue(main, "anchor_list", "")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("content").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** A new user opens the anchor's profile from the home list and taps call; the anchor's device rings. */
    private Activity callAnchor(String phone, String nick) {
        Activity main = home(phone);
        RecyclerView list = main.findViewById(R.id.rv_hot);
        List<JsonObject> anchors = anchors(main);
        String[] price = new String[1];
        for (int i = 0; i < anchors.size(); i++) {
            if (nick.equals(anchors.get(i).get("nickname").getAsString())) {
                list.scrollToPosition(i);
                price[0] = "\n" + anchors.get(i).get("pricePerMinute").getAsString() + "/min\n";
            }
        }
        settle(() -> row(list, nick) != null);
        row(list, nick).findViewById(R.id.rl_image).performClick();
        Activity profile = open(main, AnchorInformationActivity.class);
        Device anchor = device(profile.getIntent().getStringExtra("hostId"));
        anchor.profile = profile;
        // The anchor's own price, not the layout's "0/min": her profile has come.
        AppHost.waitFor(() -> ("\n" + AppHost.screen(profile)).contains(price[0])
                && SharedPrefsUtil.getValue(profile, "personal_user_info", "").length() > 0);
        profile.findViewById(R.id.ll_call).performClick();
        Activity call = open(profile, CallActivity.class);
        AppHost.waitFor(() -> anchor.heard.containsKey("onRemoteInvitationReceived"));
        return call;
    }

    /** Waits while frames pass: the home list is laid out only when a frame is drawn. */
    static void settle(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static View row(RecyclerView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (nick.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_nick)).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The ringing anchor's device accepts; the caller's call screen opens VideoActivity, which shows her video. */
    private VideoActivity accept(Activity call) {
        devices.get(0).accept();
        VideoActivity video = (VideoActivity) open(call, VideoActivity.class);
        AppHost.waitFor(() -> ((ViewGroup) video.findViewById(R.id.remote_video_view_container)).getChildCount() > 0);
        return video;
    }

    /** The anchor logs in to the app; a user's device calls her and she accepts on the call screen. */
    private VideoActivity answer(String anchorPhone, String userPhone) {
        Activity main = home(anchorPhone);
        String anchorId = SharedPrefsUtil.getValue(main, "user_id", "");
        try {
            api("POST", "userAccountInfo/sendVerificationCodeForLogin", null, "{\"userPhone\":\"" + userPhone + "\"}");
            JsonObject user = api("POST", "userAccountInfo/loginByUserPhone", null,
                    "{\"userPhone\":\"" + userPhone + "\",\"code\":\"" + StubServer.verificationCode(userPhone) + "\"}");
            String token = user.get("token").getAsString();
            String channel = api("POST", "callBill/getVideoToken", token, "{\"hostId\":\"" + anchorId
                    + "\",\"isRandomMatch\":\"0\"}").get("channelName").getAsString();
            deviceCalls.add(new String[]{token, channel});
            Device caller = device(user.get("userId").getAsString());
            caller.peer = anchorId.substring(anchorId.length() - 9);
            Runnable invite = () -> {
                LocalInvitation invitation = caller.rtm.getRtmCallManager().createLocalInvitation(caller.peer);
                invitation.setContent(channel);
                caller.rtm.getRtmCallManager().sendLocalInvitation(invitation, null);
            };
            invite.run();
            // Until MainActivity has logged the anchor in to RTM, the invitation fails as offline: ring again.
            AppHost.waitFor(() -> {
                if (caller.heard.remove("onLocalInvitationFailure") != null) {
                    invite.run();
                }
                return caller.heard.containsKey("onLocalInvitationReceivedByPeer");
            });
            Activity call = open(main, CallActivity.class);
            // The caller's name is set on the (hidden) calling line; the anchor waits for it before accepting.
            AppHost.waitFor(() -> ((TextView) call.findViewById(R.id.tv_calling)).getText().toString()
                    .equals("User" + userPhone.substring(6)));
            call.findViewById(R.id.btn_accept).performClick();
            VideoActivity video = (VideoActivity) open(call, VideoActivity.class);
            caller.join(channel);
            AppHost.waitFor(() -> ((ViewGroup) video.findViewById(R.id.remote_video_view_container)).getChildCount() > 0);
            return video;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog lowBalanceDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_recharge) != null ? dialog : null;
    }

    private static Activity hangUp(Activity video, Class<? extends Activity> summary) {
        video.findViewById(R.id.iv_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ensure).performClick();
        return open(video, summary);
    }

    /** What the other side's own app would send to the backend stand-in. */
    private static JsonObject api(String method, String path, String token, String json) {
        JsonObject reply = AppHost.api(token, method, "http://backend.example/api/" + path, json);
        return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
    }

    /** Starts the activity of that class that the app asked for (others it started meanwhile, e.g. a permission
     * request, are passed over). */
    private static Activity open(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = cls.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return AppHost.start(found[0]);
    }

    private Device device(String userId) {
        Device d = new Device(userId);
        devices.add(d);
        return d;
    }

    /** The other side's phone: its RTM client (every callback it hears is kept by name) and its RTC engine. */
    private static final class Device {
        final Map<String, Object[]> heard = new HashMap<>();
        final RtmClient rtm;
        final String id;
        String peer;
        RtcEngine rtc;
        Activity profile;

        Device(String userId) {
            id = userId.substring(userId.length() - 9);
            Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{RtmClientListener.class, RtmCallEventListener.class},
                    (p, m, a) -> m.getDeclaringClass() == Object.class ? m.invoke(heard, a)
                            : heard.put(m.getName(), a == null ? new Object[0] : a));
            try {
                rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "", (RtmClientListener) listener);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            rtm.getRtmCallManager().setEventListener((RtmCallEventListener) listener);
            rtm.login(null, id, null);
        }

        RemoteInvitation invitation() {
            return (RemoteInvitation) heard.get("onRemoteInvitationReceived")[0];
        }

        void accept() {
            rtm.getRtmCallManager().acceptRemoteInvitation(invitation(), null);
            join(invitation().getContent());
        }

        void join(String channel) {
            try {
                rtc = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            rtc.enableVideo();
            rtc.joinChannel(null, channel, "", Integer.parseInt(id));
        }
    }
}
