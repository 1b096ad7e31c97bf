package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.activity.BigImageActivity;
import com.smart.woome.activity.BlackListActivity;
import com.smart.woome.activity.CallActivity;
import com.smart.woome.activity.FollowActivity;
import com.smart.woome.activity.HistoryActivity;
import com.smart.woome.activity.MainActivity;
import com.smart.woome.activity.PlayVideoActivity;
import com.smart.woome.activity.RechargeActivity;
import com.smart.woome.activity.ReportAnchorActivity;
import com.smart.woome.adapter.AnchorIncomeAdapter;
import com.smart.woome.adapter.FollowerAdapter;
import com.smart.woome.adapter.HistoryAdapter;
import com.smart.woome.adapter.MsgPicAdapter;
import com.smart.woome.adapter.PostAdapter;
import com.smart.woome.application.MyApplication;
import com.smart.woome.data.AnchorIncomeData;
import com.smart.woome.data.FollowerData;
import com.smart.woome.data.HistoryData;
import com.smart.woome.data.LookDynamicData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.fragment.GiftsFragment;
import com.smart.woome.utils.SharedPrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/** The browse group, each job run from the app's start as a user. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void setUp() {
        // The seeded voice intro has no bytes; Robolectric's media player takes any source as 5 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * The main screen logged the user in to the RTM stand-in, whose state outlives the test; its screens stay
     * registered on the static EventBus until the next launch, so the bus is emptied for tests that do not launch.
     */
    @After
    public void leave() throws Exception {
        MyApplication.getInstance().getRtmClientHolder().getClient().logout(null);
        dropEventBus();
    }

    /** The home list shows the seeded anchors and the banners; a recharge banner opens the recharge screen. */
    @Test
    public void homeListShowsAnchorsAndBanners() {
        Activity main = home("9811111101");
        assertNotNull(row(main, R.id.rv_hot, "Priya"));
        String screen = AppHost.screen(main);
        assertTrue(screen, screen.contains("Let's talk about music") && screen.contains("60/min") && screen.contains("Ananya"));
        ViewPager banners = main.findViewById(R.id.vp_banner);
        assertEquals(2, banners.getAdapter().getCount());
        banners.getChildAt(0).findViewById(R.id.iv_advice).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A banner reply without banners is not cached, so the next start still shows the banners it had.
        String cached = SharedPrefsUtil.getValue(main, "home_banner", "");
        EventBus.getDefault().post(new ResultEvent("{\"code\":200}", "https://api.example/app/systemHomePageBanner/findAllBannerForClient"));
        assertEquals(cached, SharedPrefsUtil.getValue(main, "home_banner", ""));
    }

    /** The home list, opened with nothing cached while the network is down, loads when the user pulls it up. */
    @Test
    public void homeListLoadsByPullingUpAfterAFailedStart() {
        Activity main = home("9811111115");
        main.findViewById(R.id.rb3).performClick();
        SharedPrefsUtil.putValue(main, "anchor_list", "");
        AppHost.offline(() -> main.findViewById(R.id.rb1).performClick());
        AppHost.loadMore(main.findViewById(R.id.rv_hot));
        assertNotNull(row(main, R.id.rv_hot, "Priya"));
    }

    /** A card of the home list opens the anchor's profile with her details and posts. */
    @Test
    public void cardOpensAnchorProfile() {
        Activity profile = profile(home("9811111102"), "Priya");
        assertNotNull(row(profile, R.id.rv_message, "Good morning!"));
        String screen = AppHost.screen(profile);
        assertTrue(screen, screen.contains("60/min") && screen.contains("New song today"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_bottom).getVisibility());
    }

    /** Following on the profile puts the anchor in My Following; unfollowing there removes the row. */
    @Test
    public void followOnProfileThenUnfollowFromFollowList() {
        Activity main = home("9811111103");
        Activity profile = profile(main, "Priya");
        TextView follow = profile.findViewById(R.id.btn_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        AppHost.waitFor(follow::isClickable);
        assertEquals("Unfollow", follow.getText().toString());
        back(profile);
        Activity list = me(main, R.id.ll_follow);
        assertTrue(list instanceof FollowActivity);
        row(list, R.id.rv_follow, "Priya").findViewById(R.id.iv_unfollow).performClick();
        confirm();
        AppHost.waitFor(() -> AppHost.screen(list).contains("No Following"));
    }

    /**
     * Blocking on the profile closes it and lists the anchor in the blacklist, which pages on to its end;
     * unblocking removes the row.
     */
    @Test
    public void blockOnProfileThenUnblockFromBlacklist() throws Exception {
        Activity main = home("9811111104");
        Activity profile = profile(main, "Ananya");
        more(profile, R.id.tv_black);
        confirm();
        AppHost.waitFor(profile::isFinishing);
        back(profile);
        Activity more = me(main, R.id.ll_more);
        more.findViewById(R.id.rl_black).performClick();
        Activity blacklist = open(more);
        assertTrue(blacklist instanceof BlackListActivity);
        View blocked = row(blacklist, R.id.rv_blacklist, "Ananya");
        SmartRefreshLayout refresh = blacklist.findViewById(R.id.refreshlayout);
        Method loadMore = SmartRefreshLayout.class.getDeclaredMethod("setStateDirectLoading", boolean.class);
        loadMore.setAccessible(true);
        loadMore.invoke(refresh, true);
        assertTrue(refresh.isLoading());
        CallJobsTest.settle(() -> !refresh.isLoading()); // the refresh layout animates
        blocked.findViewById(R.id.tv_unBlack).performClick();
        confirm();
        AppHost.waitFor(() -> AppHost.screen(blacklist).contains("No Blacklist"));
    }

    /** A report with the second reason and a text reaches the stand-in and closes the report screen. */
    @Test
    public void reportAnchor() throws Exception {
        Activity profile = profile(home("9811111105"), "Meera");
        more(profile, R.id.tv_report);
        Activity report = open(profile);
        assertTrue(report instanceof ReportAnchorActivity);
        report.findViewById(R.id.ll_reason2).performClick();
        ((EditText) report.findViewById(R.id.et_advice)).setText("Fake photos, report test");
        report.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(report::isFinishing);
        String reports = standIn("reports");
        assertTrue(reports, reports.contains("\"reportReasonId\":\"2\",\"detail\":\"Fake photos, report test\""));
    }

    /** A gift sent to a post from the profile costs its price and counts on the post. */
    @Test
    public void giftToDynamicFromProfile() {
        Activity profile = profile(home("9811111106"), "Priya");
        View post = row(profile, R.id.rv_message, "Good morning!");
        int gifts = Integer.parseInt(((TextView) post.findViewById(R.id.tv_gift)).getText().toString());
        post.findViewById(R.id.ll_gifts).performClick();
        View sheet = giftSheet(profile);
        TextView coins = sheet.findViewById(R.id.tv_coin);
        AppHost.waitFor(() -> "100".equals(coins.getText().toString()));
        sheet.findViewById(R.id.btn_gifts).performClick();
        AppHost.waitFor(() -> "90".equals(coins.getText().toString()));
        post = row(profile, R.id.rv_message, "Good morning!");
        assertEquals(String.valueOf(gifts + 1), ((TextView) post.findViewById(R.id.tv_gift)).getText().toString());
    }

    /** A like on a post of the profile counts up. */
    @Test
    public void likeDynamicOnProfile() {
        Activity profile = profile(home("9811111107"), "Kavya");
        View post = row(profile, R.id.rv_message, "Sunset");
        int before = Integer.parseInt(((TextView) post.findViewById(R.id.tv_follow)).getText().toString());
        post.findViewById(R.id.ll_follow).performClick();
        AppHost.waitFor(() -> String.valueOf(before + 1).equals(
                ((TextView) row(profile, R.id.rv_message, "Sunset").findViewById(R.id.tv_follow)).getText().toString()));
    }

    /** The voice intro on the profile plays and its label counts down. */
    @Test
    public void listenToVoiceIntro() {
        Activity profile = profile(home("9811111108"), "Kavya");
        TextView time = profile.findViewById(R.id.tv_voice_time);
        AppHost.waitFor(() -> "5″".equals(time.getText().toString()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_voice).getVisibility());
        profile.findViewById(R.id.iv_voice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("3″", time.getText().toString());
    }

    /** A viewed profile shows in the browsing history; clearing it empties the list. */
    @Test
    public void browsingHistoryAndClear() {
        Activity main = home("9811111109");
        back(profile(main, "Priya"));
        Activity history = me(main, R.id.ll_history);
        assertTrue(history instanceof HistoryActivity);
        assertNotNull(row(history, R.id.rv_history, "Priya"));
        history.findViewById(R.id.iv_more).performClick();
        confirm();
        AppHost.waitFor(() -> AppHost.screen(history).contains("No History"));
    }

    /** A photo of the profile's top pager opens the big-image viewer over the anchor's photos. */
    @Test
    public void bigImageViewer() {
        Activity profile = profile(home("9811111110"), "Priya");
        layout(profile);
        ((ViewPager) profile.findViewById(R.id.vp_anchor)).getChildAt(0).findViewById(R.id.iv_advice).performClick();
        Activity viewer = open(profile);
        assertTrue(viewer instanceof BigImageActivity);
        layout(viewer);
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.tv_back)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_pic).getVisibility());
    }

    /** The top video of the profile plays in the player, under the anchor's name, and can be liked. */
    @Test
    public void playTopVideoAndLikeIt() {
        Activity profile = profile(home("9811111111"), "Ananya");
        layout(profile);
        ((ViewPager) profile.findViewById(R.id.vp_anchor)).getChildAt(0).findViewById(R.id.iv_play).performClick();
        Activity player = open(profile);
        assertTrue(player instanceof PlayVideoActivity);
        VideoView video = player.findViewById(R.id.vv_video);
        AppHost.waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        assertTrue(shadowOf(video).getVideoPath().endsWith(".mp4"));
        assertTrue(AppHost.screen(player).contains("Ananya"));
        TextView likes = player.findViewById(R.id.tv_video_follow);
        AppHost.waitFor(() -> !likes.getText().toString().isEmpty());
        int before = Integer.parseInt(likes.getText().toString());
        player.findViewById(R.id.iv_video_follow).performClick();
        AppHost.waitFor(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        // Played to its end (the stand-in's video has no length in it): the play button shows again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play).getVisibility());
    }

    // ---- rules and error paths

    /** Rule: a gift dearer than the balance, from the video player, shows the low-balance dialog and costs nothing. */
    @Test
    public void giftBeyondBalanceShowsLowBalanceDialog() {
        Activity profile = profile(home("9811111112"), "Ananya");
        row(profile, R.id.rv_message, "Dance practice").findViewById(R.id.iv_pic).performClick();
        Activity player = open(profile);
        assertTrue(player instanceof PlayVideoActivity);
        player.findViewById(R.id.iv_video_gift).performClick();
        View sheet = giftSheet(player);
        TextView coins = sheet.findViewById(R.id.tv_coin);
        AppHost.waitFor(() -> "100".equals(coins.getText().toString()));
        row(sheet, R.id.rv_gift, "200").performClick();
        sheet.findViewById(R.id.btn_gifts).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_recharge) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100", coins.getText().toString());
    }

    /**
     * Rules: a gift sheet opened without gifts shows those that its request brings, and a sheet that the system
     * re-creates with its screen (a rotation) comes back.
     */
    @Test
    public void giftSheetFetchesItsGiftsAndSurvivesRecreation() {
        Activity profile = profile(home("9811111117"), "Priya");
        GiftsFragment empty = new GiftsFragment();
        empty.setType("anchorInfo");
        empty.setArguments(new Bundle());
        empty.show(((FragmentActivity) profile).getSupportFragmentManager(), "gifts");
        ViewPager pager = giftSheet(profile).findViewById(R.id.vp_gift);
        AppHost.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Activity again = controllers.get(profile).recreate().get();
        ViewPager restored = giftSheet(again).findViewById(R.id.vp_gift);
        AppHost.waitFor(() -> restored.getAdapter() != null && restored.getAdapter().getCount() > 0);
    }

    /**
     * List rules: a reused row shows only its new entry (empty text, the default icon, no play icon on a picture, an
     * unchecked income row), and the post grid's add cell is the one after the pictures.
     */
    @Test
    public void reusedRowsShowOnlyTheirNewEntry() {
        Activity activity = Robolectric.setupActivity(FragmentActivity.class);
        String two = "{'data':{'content':[{'nickname':'Priya','age':'22','constellation':'Leo','createTime':'10:00',"
                + "'incomeType':'1','attachmentUrlList':['media.example/a.mp4','media.example/b.jpg']},{'incomeType':'1'}]}}";
        Gson gson = new Gson();
        RecyclerView.Adapter[] lists = {new FollowerAdapter(activity, gson.fromJson(two, FollowerData.class).getData().getContent()),
                new HistoryAdapter(activity, gson.fromJson(two, HistoryData.class).getData().getContent()),
                new AnchorIncomeAdapter(activity, gson.fromJson(two, AnchorIncomeData.class).getData().getContent())};
        for (RecyclerView.Adapter list : lists) {
            RecyclerView.ViewHolder row = list.onCreateViewHolder(new FrameLayout(activity), 0);
            list.onBindViewHolder(row, 0);
            ImageView icon = row.itemView.findViewById(R.id.iv_icon);
            icon.setImageDrawable(new ColorDrawable(Color.RED));
            CheckBox expand = row.itemView.findViewById(R.id.cb_anchor_income);
            if (expand != null) {
                expand.setChecked(true);
            }
            list.onBindViewHolder(row, 1);
            assertEquals(R.drawable.default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertTrue(expand == null || !expand.isChecked());
            for (int id : new int[] {R.id.tv_nick, R.id.tv_age, R.id.tv_constellation, R.id.tv_time}) {
                TextView text = row.itemView.findViewById(id);
                assertTrue(text == null || text.getText().length() == 0);
            }
        }
        RecyclerView.Adapter pics = new MsgPicAdapter(activity,
                gson.fromJson(two, LookDynamicData.class).getData().getContent().get(0), "1");
        RecyclerView.ViewHolder pic = pics.onCreateViewHolder(new FrameLayout(activity), 0);
        pics.onBindViewHolder(pic, 0);
        pics.onBindViewHolder(pic, 1);
        assertEquals(View.GONE, pic.itemView.findViewById(R.id.iv_play).getVisibility());
        PostAdapter post = new PostAdapter(activity, new ArrayList<>(List.of(new ColorDrawable(), new ColorDrawable())), "pic");
        assertEquals(3, post.getItemCount());
        assertEquals(List.of(1, 1, 3), List.of(post.getItemViewType(0), post.getItemViewType(1), post.getItemViewType(2)));
    }

    /** Rule: a call tapped on a profile before the balance has come (none cached) waits for it. */
    @Test
    public void callTappedBeforeTheBalanceComesWaitsForIt() {
        Activity main = home("9811111118");
        back(profile(main, "Priya"));
        SharedPrefsUtil.putValue(main, "personal_user_info", "");
        row(main, R.id.rv_hot, "Priya").findViewById(R.id.rl_image).performClick();
        AppHost.idle();
        ActivityController<AnchorInformationActivity> opening = Robolectric.buildActivity(AnchorInformationActivity.class,
                shadowOf(main).getNextStartedActivity()).create();
        Activity profile = opening.get();
        profile.findViewById(R.id.ll_call).performClick();
        controllers.put(profile, opening.start().resume().visible());
        AppHost.waitFor(() -> !SharedPrefsUtil.getValue(profile, "personal_user_info", "").isEmpty());
        profile.findViewById(R.id.ll_call).performClick();
        assertEquals(CallActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rule: a voice intro that cannot be played stops its countdown. */
    @Test
    public void voiceIntroThatFailsStopsItsCountdown() throws Exception {
        Activity profile = profile(home("9811111116"), "Kavya");
        AppHost.waitFor(() -> "5″".equals(((TextView) profile.findViewById(R.id.tv_voice_time)).getText().toString()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        profile.findViewById(R.id.iv_voice).performClick();
        Field handler = AnchorInformationActivity.class.getDeclaredField("voiceHandler");
        Field countdown = AnchorInformationActivity.class.getDeclaredField("voiceTimerTask");
        handler.setAccessible(true);
        countdown.setAccessible(true);
        assertTrue(!((Handler) handler.get(profile)).hasCallbacks((Runnable) countdown.get(profile)));
    }

    /** Rule: once blocked, the anchor's card on the home list says so and opens no profile. */
    @Test
    public void blockedAnchorCardOpensNoProfile() {
        Activity main = home("9811111113");
        Activity profile = profile(main, "Kavya");
        more(profile, R.id.tv_black);
        confirm();
        AppHost.waitFor(profile::isFinishing);
        back(profile);
        row(main, R.id.rv_hot, "Kavya").findViewById(R.id.rl_image).performClick();
        AppHost.idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The host is in your blacklist", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    /** Roles: an anchor sees her new follower in My Followers, and another anchor's profile without call bar or menu. */
    @Test
    public void anchorSeesFollowersAndProfileWithoutCallOrMenu() {
        Activity profile = profile(home("9811111114"), "Ananya");
        TextView follow = profile.findViewById(R.id.btn_follow);
        follow.performClick();
        AppHost.waitFor(follow::isClickable);
        back(profile);
        RuntimeEnvironment.getApplication().getSharedPreferences("woome", 0).edit().clear().commit();
        Activity main = home("9000000002");
        Activity other = profile(main, "Kavya");
        assertEquals(View.GONE, other.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.iv_more).getVisibility());
        back(other);
        Activity followers = me(main, R.id.ll_follow);
        assertNotNull(row(followers, R.id.rv_follow, "User1114"));
        assertTrue(AppHost.screen(followers).contains("My Followers"));
    }

    // ---- helpers

    private static Activity home(String phone) {
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isFirst", false);
        Activity main = AppHost.login(phone);
        assertTrue(main.getClass().getName(), main instanceof MainActivity);
        return main;
    }

    /** Taps the anchor's card on the home list and returns her profile once it has loaded. */
    private Activity profile(Activity main, String nick) {
        row(main, R.id.rv_hot, nick).findViewById(R.id.rl_image).performClick();
        Activity profile = open(main);
        assertTrue(profile instanceof AnchorInformationActivity);
        AppHost.waitFor(() -> nick.equals(((TextView) profile.findViewById(R.id.tv_nick)).getText().toString()));
        return profile;
    }

    /** Opens the Me tab of the main screen and taps one of its rows. */
    private Activity me(Activity main, int rowId) {
        main.findViewById(R.id.rb3).performClick();
        AppHost.idle();
        main.findViewById(rowId).performClick();
        return open(main);
    }

    /** Taps an item of the profile's report/block menu. */
    private static void more(Activity profile, int itemId) {
        profile.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId)
                .performClick();
        AppHost.idle();
    }

    private static View giftSheet(Activity activity) {
        AppHost.idle();
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("gifts");
        return sheet.requireDialog().getWindow().getDecorView();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        AppHost.idle();
    }

    /** Starts the activity that {@code from} asked for; {@code from} stops, as it would under the new screen. */
    private Activity open(Activity from) {
        AppHost.idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        if (controllers.containsKey(from)) {
            controllers.get(from).pause().stop();
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            AppHost.idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves a screen opened by {@link #open}, as the back key would. */
    private void back(Activity activity) {
        ActivityController<?> controller = controllers.remove(activity);
        controller.pause().stop().destroy();
        AppHost.idle();
    }

    private static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
    }

    private static View row(Activity activity, int listId, String text) {
        return row(activity.getWindow().getDecorView(), listId, text);
    }

    /** The row of a list that shows the text, once the list has it (the list is laid out on a large screen). */
    private static View row(View root, int listId, String text) {
        View[] found = new View[1];
        AppHost.waitFor(() -> {
            layout(root);
            RecyclerView list = root.findViewById(listId);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void dropEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A list of the backend stand-in's state, as text (the stand-in has no endpoint that reads it back). */
    private static String standIn(String name) throws Exception {
        Field backend = StubServer.class.getDeclaredField("backend");
        backend.setAccessible(true);
        Object state = backend.get(null);
        Field list = state.getClass().getDeclaredField(name);
        list.setAccessible(true);
        synchronized (state) {
            return list.get(state).toString();
        }
    }
}
