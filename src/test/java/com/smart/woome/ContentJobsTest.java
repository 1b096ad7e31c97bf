package com.smart.woome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.smart.woome.activity.ChangeNickActivity;
import com.smart.woome.activity.PersonalAnchorActivity;
import com.smart.woome.activity.VoiceActivity;
import com.smart.woome.application.MyApplication;
import com.smart.woome.utils.SharedPrefsUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isFirst", false);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Opened());
        // FileProvider keeps the folders of the first test's app; each test's app has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Screens left open would go on answering the next test's replies (EventBus is static): close them, and log
     * the account out of the RTM stand-in.
     */
    @After
    public void closeScreens() {
        AppHost.idle();
        MyApplication.getInstance().getRtmClientHolder().getClient().logout(null);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity a : new ArrayList<>(opened)) {
            try {
                instrumentation.callActivityOnPause(a);
                instrumentation.callActivityOnStop(a);
            } catch (RuntimeException e) {
                // already paused or stopped
            }
            instrumentation.callActivityOnDestroy(a);
        }
    }

    /** An anchor posts a dynamic with two pictures from the album, picked one at a time; both are uploaded. */
    @Test
    public void anchorPostsADynamicWithPictures() throws Exception {
        Activity main = meTab("9000000001");
        Activity post = open(main, R.id.tv_post);
        ((EditText) post.findViewById(R.id.et_post)).setText("Evening walk");
        GridView grid = post.findViewById(R.id.gv_post);
        File lake = new File(post.getCacheDir(), "lake.png");
        write(lake, 96);
        File[] picks = {picture("walk.png"), lake};
        for (int i = 0; i < picks.length; i++) {
            int slot = i;
            layout(post);
            grid.getChildAt(slot).findViewById(R.id.iv_memberAdd).performClick();
            popup(R.id.tv_photo_album);
            pick(post, picks[slot]);
            AppHost.waitFor(() -> String.valueOf(grid.getAdapter().getItem(slot)).endsWith(".jpg"));
        }
        post.findViewById(R.id.iv_more).performClick();
        AppHost.waitFor(post::isFinishing);
        JSONObject first = new JSONObject(backend("hostDynamic/findByHostDynamicIdOrderByCreateTimeDesc?page=1&size=10&hostId="
                + SharedPrefsUtil.getValue(post, "user_id", ""))).getJSONArray("content").getJSONObject(0);
        assertEquals("Evening walk", first.getString("content"));
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < first.getJSONArray("attachmentUrlList").length(); i++) {
            try (InputStream in = new URL("http://" + first.getJSONArray("attachmentUrlList").getString(i)).openStream()) {
                widths.add(BitmapFactory.decodeStream(in).getWidth());
            }
        }
        assertEquals(List.of(64, 96), widths);
    }

    /** A user changes nickname, birthday, preference and avatar; reopened, the screen shows them. */
    @Test
    public void userEditsTheProfile() throws Exception {
        Activity main = meTab("9812340032");
        Activity personal = open(main, R.id.ll_personal);
        AppHost.waitFor(() -> SharedPrefsUtil.getValue(personal, "anchor_figure", "").contains("Slim"));
        // An avatar pick given up in the album: the new nickname still shows on return.
        personal.findViewById(R.id.iv_icon).performClick();
        popup(R.id.tv_photo_album);
        shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Activity nick = open(personal, R.id.rl_nick);
        ((EditText) nick.findViewById(R.id.et_nick)).setText("Ravi");
        nick.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(nick::isFinishing);
        AppHost.waitFor(() -> screen(personal).contains("Ravi"));
        personal.findViewById(R.id.rl_age).performClick();
        dialogOk();
        AppHost.waitFor(() -> screen(personal).contains("18 & "));
        personal.findViewById(R.id.rl_prefer).performClick();
        dialogOk();
        personal.findViewById(R.id.iv_icon).performClick();
        popup(R.id.tv_photo_album);
        pick(personal, picture("face.png"));
        crop(personal);
        AppHost.waitFor(() -> !field("user/personalCenter", "profileUrl").isEmpty());

        personal.finish();
        Activity again = open(main, R.id.ll_personal);
        AppHost.waitFor(() -> screen(again).contains("Slim"));
        String shownTexts = screen(again);
        assertTrue(shownTexts, shownTexts.contains("Ravi") && shownTexts.contains("18 & "));
        // Glide draws the stand-in's copy of the uploaded avatar in place of the default icon (Robolectric's
        // MediaStore.Images.Media.getBitmap gives a blank 100x100 picture for the crop, so that is what is uploaded).
        String url = field("user/personalCenter", "profileUrl");
        Bitmap served;
        try (InputStream in = new URL("http://" + url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        ImageView icon = again.findViewById(R.id.iv_icon);
        AppHost.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() < 96);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(served.getPixel(50, 50), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** An anchor changes name, signature, age, figure and avatar, and adds then deletes a photo-wall picture. */
    @Test
    public void anchorEditsTheProfileAndPhotoWall() throws Exception {
        Activity main = meTab("9000000005");
        Activity personal = open(main, R.id.ll_personal);
        AppHost.waitFor(() -> screen(personal).contains("Riya"));
        Activity name = open(personal, R.id.rl_name);
        ((EditText) name.findViewById(R.id.et_nick)).setText("Riya K");
        name.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(name::isFinishing);
        Activity sign = open(personal, R.id.rl_signature);
        ((EditText) sign.findViewById(R.id.et_nick)).setText("Hi there");
        sign.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(sign::isFinishing);
        personal.findViewById(R.id.rl_age).performClick();
        dialogOk();
        AppHost.waitFor(() -> screen(personal).contains("18 & "));
        personal.findViewById(R.id.rl_figure).performClick();
        AppHost.idle();
        ((NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setValue(0);
        dialogOk();
        String oldIcon = field("host/personalCenter", "profileUrl");
        personal.findViewById(R.id.iv_icon).performClick();
        popup(R.id.tv_photo_album);
        pick(personal, picture("anchor.png"));
        crop(personal);
        AppHost.waitFor(() -> !field("host/personalCenter", "profileUrl").equals(oldIcon));
        JSONObject me = new JSONObject(backend("host/personalCenter"));
        assertEquals("Riya K|Hi there|18|Slim", me.getString("nickname") + "|" + me.getString("signature") + "|"
                + me.getString("age") + "|" + me.getString("figureString"));

        personal.findViewById(R.id.iv_pic2).performClick();
        popup(R.id.tv_photo_album);
        pick(personal, picture("wall.png"));
        AppHost.waitFor(() -> SharedPrefsUtil.getValue(personal, "photo_wall", "").contains("\"sortNumber\":\"2\""));
        assertTrue(backend("hostWaterfall/myWaterfall").contains("\"sortNumber\":\"2\""));
        personal.findViewById(R.id.iv_pic2).performClick();
        popup(R.id.tv_take_photo);
        AppHost.waitFor(() -> !backend("hostWaterfall/myWaterfall").contains("\"sortNumber\":\"2\""));
    }

    /** An anchor records a voice intro; the recording is uploaded and saved as the anchor's voice. */
    @Test
    @Config(shadows = Microphone.class)
    public void anchorRecordsAVoiceIntro() throws Exception {
        Activity voice = voiceScreen("9000000004", "Kavya");
        record(voice, 4);
        voice.findViewById(R.id.iv_more).performClick();
        AppHost.waitFor(voice::isFinishing);
        assertTrue(field("host/personalCenter", "voiceAttachmentUrl").endsWith(".mp3"));
    }

    /** A user sends feedback with a picture picked through Matisse; it is uploaded, the advice posted, the screen closes. */
    @Test
    public void userSendsFeedbackWithAPicture() throws Exception {
        Activity feedback = open(meTab("9812340036"), R.id.ll_feed_back);
        ((EditText) feedback.findViewById(R.id.et_advice)).setText("Calls drop after a minute");
        GridView grid = feedback.findViewById(R.id.gv_photo);
        layout(feedback);
        grid.getChildAt(0).findViewById(R.id.iv_memberAdd).performClick();
        pick(feedback, picture("bug.png"));
        AppHost.waitFor(() -> grid.getAdapter().getItem(0) != null);
        feedback.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(feedback::isFinishing);
    }

    /**
     * The beauty screen joins an RTC preview and opens the sliders, which the system re-creates with the screen
     * (a rotation); a change is kept and "Save success" closes.
     */
    @Test
    public void beautySettingsAreSaved() {
        open(meTab("9812340039"), R.id.ll_camera).recreate();
        AppHost.idle();
        FragmentActivity beauty = (FragmentActivity) opened.get(0);
        AppHost.waitFor(() -> beauty.getSupportFragmentManager().findFragmentByTag("beauty") != null);
        assertTrue(((ViewGroup) beauty.findViewById(R.id.rl_video)).getChildAt(0) instanceof SurfaceView);
        View sheet = beauty.getSupportFragmentManager().findFragmentByTag("beauty").getView();
        ((RadioGroup) sheet.findViewById(R.id.rg_beauty)).getChildAt(0).performClick();
        SeekBar bar = sheet.findViewById(R.id.seekbar2);
        bar.setProgress(70);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        sheet.findViewById(R.id.iv_ok).performClick();
        AppHost.idle();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save success", ((TextView) saved.findViewById(R.id.message)).getText().toString());
        saved.findViewById(R.id.dialog_ensure).performClick();
        assertTrue(beauty.isFinishing());
        assertEquals(70, SharedPrefsUtil.getValue(beauty, "beauty2", 0));
    }

    // ---- rules and error paths

    /** Feedback without advice text is refused on the screen and nothing is sent. */
    @Test
    public void feedbackNeedsAdviceText() {
        Activity feedback = open(meTab("9812340136"), R.id.ll_feed_back);
        feedback.findViewById(R.id.btn_submit).performClick();
        AppHost.idle();
        assertEquals("Please input advice", ShadowToast.getTextOfLatestToast());
        assertTrue(!feedback.isFinishing());
    }

    /** A picture that cannot be read (so not compressed) is sent as it was picked. */
    @Test
    public void feedbackSendsAnUnreadablePictureAsPicked() throws Exception {
        Activity feedback = open(meTab("9812340236"), R.id.ll_feed_back);
        ((EditText) feedback.findViewById(R.id.et_advice)).setText("Screenshot attached");
        File broken = new File(feedback.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        layout(feedback);
        ((GridView) feedback.findViewById(R.id.gv_photo)).getChildAt(0).findViewById(R.id.iv_memberAdd).performClick();
        pick(feedback, broken);
        feedback.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(feedback::isFinishing);
    }

    /** Pictures picked while earlier ones are still compressed: each compressed copy takes its own picture's slot. */
    @Test
    public void feedbackPicksWhileCompressingKeepTheirSlots() throws Exception {
        Activity feedback = open(meTab("9812340336"), R.id.ll_feed_back);
        GridView grid = feedback.findViewById(R.id.gv_photo);
        layout(feedback);
        View add = grid.getChildAt(0).findViewById(R.id.iv_memberAdd);
        Intent two = new Intent();
        two.setClipData(ClipData.newRawUri("", Uri.fromFile(picture("one.png"))));
        two.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture("two.png"))));
        for (Intent picked : new Intent[]{two, new Intent().setData(Uri.fromFile(picture("three.png")))}) {
            add.performClick();
            shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        }
        AppHost.waitFor(() -> String.valueOf(grid.getAdapter().getItem(0)).endsWith(".jpg")
                && String.valueOf(grid.getAdapter().getItem(1)).endsWith(".jpg")
                && String.valueOf(grid.getAdapter().getItem(2)).endsWith(".jpg"));
    }

    /** With no user id stored, the beauty preview still joins, under a uid the engine picks. */
    @Test
    public void beautyPreviewJoinsWithoutAStoredUserId() {
        Activity main = meTab("9812340139");
        SharedPrefsUtil.putValue(main, "user_id", "");
        FragmentActivity beauty = (FragmentActivity) open(main, R.id.ll_camera);
        AppHost.waitFor(() -> beauty.getSupportFragmentManager().findFragmentByTag("beauty") != null);
    }

    /** A post with neither text nor media is refused on the screen. */
    @Test
    public void emptyPostIsRefused() {
        Activity post = open(meTab("9000000001"), R.id.tv_post);
        post.findViewById(R.id.iv_more).performClick();
        AppHost.idle();
        assertEquals("What do you say?", ShadowToast.getTextOfLatestToast());
        assertTrue(!post.isFinishing());
    }

    /** Before the anchor's profile has come (none cached), the signature and voice rows open their screens. */
    @Test
    public void anchorRowsOpenBeforeTheProfileComes() {
        Activity main = meTab("9000000004");
        AppHost.waitFor(() -> !SharedPrefsUtil.getValue(main, "anchor_user_info", "").isEmpty());
        SharedPrefsUtil.putValue(main, "anchor_user_info", "");
        main.findViewById(R.id.ll_personal).performClick();
        Activity personal = Robolectric.buildActivity(PersonalAnchorActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume().get(); // the reply not yet handled
        personal.findViewById(R.id.rl_signature).performClick();
        assertEquals(ChangeNickActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        personal.findViewById(R.id.rl_voice).performClick();
        assertEquals(VoiceActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }

    /** A picked video that cannot be read (no size or length in it): the wait ends with a message, on the post and photo-wall screens. */
    @Test
    public void unreadableVideoEndsTheWait() throws Exception {
        Activity main = meTab("9000000003");
        File clip = new File(main.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "\0\0\0\u0018ftypmp42".getBytes(StandardCharsets.ISO_8859_1));
        Activity post = open(main, R.id.tv_post);
        layout(post);
        ((GridView) post.findViewById(R.id.gv_post)).getChildAt(0).findViewById(R.id.iv_memberAdd).performClick();
        popup(R.id.tv_photo_album);
        pick(post, clip);
        AppHost.waitFor(() -> "Video processing failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        post.finish();
        Activity personal = open(main, R.id.ll_personal);
        ShadowToast.reset();
        personal.findViewById(R.id.iv_pic3).performClick();
        popup(R.id.tv_photo_album);
        pick(personal, clip);
        AppHost.waitFor(() -> "Video processing failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** A recording shorter than 3 s is thrown away: nothing is uploaded and it cannot be saved. */
    @Test
    @Config(shadows = Microphone.class)
    public void shortRecordingIsDiscarded() {
        Activity voice = voiceScreen("9000000002", "Ananya");
        record(voice, 2);
        assertTrue(screen(voice).contains("Recording time is less than 3s"));
        assertEquals(View.GONE, voice.findViewById(R.id.iv_more).getVisibility());
        assertEquals("", field("host/personalCenter", "voiceAttachmentUrl"));
    }

    /** When the recorder left no file, the upload fails: the screen says so and offers recording again. */
    @Test
    public void failedVoiceUploadReturnsToRecording() {
        Activity voice = voiceScreen("9000000002", "Ananya");
        record(voice, 4);
        AppHost.waitFor(() -> "Record audio failure!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.ll_record_voice).getVisibility());
    }

    /** A recording held past 15 s is stopped and uploaded by the screen; lifting the finger then keeps it. */
    @Test
    @Config(shadows = Microphone.class)
    public void recordingHeldPastTheLimitIsKept() {
        Activity voice = voiceScreen("9000000002", "Ananya");
        record(voice, 16);
        assertEquals("15S", ((TextView) voice.findViewById(R.id.tv_voice)).getText().toString());
    }

    /** Without the microphone permission, touching the record button asks for it and records nothing. */
    @Test
    @Config(shadows = Microphone.class)
    public void recordingWithoutTheMicrophoneAsksForIt() {
        Activity voice = voiceScreen("9000000002", "Ananya");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        record(voice, 4);
        assertEquals(PermissionActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen(voice).contains("Click and speak 3-15s"));
    }

    /** Leaving the screen right as recording starts (nothing recorded yet) drops the recording. */
    @Test
    @Config(shadows = Microphone.class)
    public void leavingAsRecordingStartsDropsIt() {
        Activity voice = voiceScreen("9000000002", "Ananya");
        voice.findViewById(R.id.iv_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(voice);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(voice);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.ll_record_voice).getVisibility());
    }

    /** The voice intro that leaving the screen paused plays on when the anchor comes back and taps listen. */
    @Test
    public void voicePausedByLeavingPlaysOnReturn() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // As on a phone, a call in a wrong state puts the player in its error state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                players.add(player);
            }
        });
        Activity voice = voiceScreen("9000000004", "Kavya");
        voice.findViewById(R.id.iv_listen_voice).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(voice);
        instrumentation.callActivityOnStop(voice);
        instrumentation.callActivityOnRestart(voice);
        instrumentation.callActivityOnStart(voice);
        instrumentation.callActivityOnResume(voice);
        voice.findViewById(R.id.iv_listen_voice).performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    // ---- helpers

    /**
     * A microphone for MediaRecorder: what it "recorded" is in the output file when recording stops. As on a phone,
     * it cannot be used without the RECORD_AUDIO permission, and a recording stopped before any sound fails.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != 0) {
                throw new RuntimeException("setAudioSource failed.");
            }
            super.setAudioSource(source);
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            if (SystemClock.uptimeMillis() == started) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), "voice".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private final List<Activity> opened = new ArrayList<>();

    private class Opened implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle state) {
            opened.add(0, a);
        }

        public void onActivityDestroyed(Activity a) {
            opened.remove(a);
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityResumed(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle state) {
        }
    }

    private static Activity meTab(String phone) {
        Activity main = AppHost.login(phone);
        main.findViewById(R.id.rb3).performClick();
        AppHost.idle();
        return main;
    }

    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppHost.next(from);
    }

    private static String screen(Activity a) {
        return AppHost.screen(a);
    }

    private static Activity voiceScreen(String anchor, String name) {
        Activity personal = open(meTab(anchor), R.id.ll_personal);
        AppHost.waitFor(() -> screen(personal).contains(name));
        return open(personal, R.id.rl_voice);
    }

    /** Holds the record button down for some seconds. */
    private static void record(Activity voice, int seconds) {
        View mic = voice.findViewById(R.id.iv_voice);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, seconds * 1000L, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.idle();
    }

    /** Lays the window out, so that list cells exist. */
    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        AppHost.idle();
    }

    private static void popup(int item) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
                .performClick();
        AppHost.idle();
    }

    private static void dialogOk() {
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(file, 64);
        return file;
    }

    private static void write(File file, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The picker the screen started answers with the file, as the platform's picker would. */
    private static void pick(Activity screen, File file) {
        AppHost.idle();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.idle();
    }

    /** The crop screen the app started writes the cropped picture where the app asked, and answers OK. */
    private static void crop(Activity screen) throws Exception {
        AppHost.idle();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        write(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 720);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent());
        AppHost.idle();
    }

    private static String field(String path, String key) {
        try {
            return new JSONObject(backend(path)).optString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the backend stand-in answers the signed-in account: the JSON text of its "data". */
    private static String backend(String path) {
        return AppHost.api(SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), "login_token", ""), "GET",
                "http://api.example/app/" + path, null).get("data").toString();
    }
}
