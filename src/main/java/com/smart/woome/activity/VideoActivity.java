/*
 * Runs a one-to-one video call. onCreate reads the call parameters from the intent and shared
 * preferences, creates the RTC engine, starts the local preview, and joins both an RTC media
 * channel and an RTM messaging channel with the same name. HTTP replies and events from other
 * screens arrive as EventBus events, and three subscriber methods route them by tag to update
 * balance, price, anchor profile, follow state, beauty settings and the gift animation. Engine
 * callbacks run off the UI thread and are mostly re-posted with runOnUiThread; they start the call
 * timer, attach the remote video, report call time on each stats interval, and end the call when
 * the peer or the connection drops. Ending goes through releaseCall and then endCall, which picks
 * the follow-up screen and finishes; the hungUp flag stops onDestroy from releasing a second time
 * after a confirmed hang-up.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.application.MyApplication;
import com.smart.woome.broadcast.HeadSetListener;
import com.smart.woome.broadcast.HeadSetReceiver;
import com.smart.woome.data.AnchorInformationData;
import com.smart.woome.data.AnchorUserData;
import com.smart.woome.data.GiftData;
import com.smart.woome.data.GiftSimpleData;
import com.smart.woome.data.PayData;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.data.VideoUserData;
import com.smart.woome.event.DataEvent;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.fragment.BeautyFragment;
import com.smart.woome.fragment.GiftsFragment;
import com.smart.woome.utils.DensityUtils;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.RoundCornerImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoActivity extends BaseActivity implements View.OnClickListener, HeadSetListener {

    /**
     * Token for joining the RTC channel, loaded from preferences in initViews; joinRtcChannel
     * replaces an empty value, or one equal to the literal it checks, with null before joining.
     */
    private String channelToken = "";
    private String channelName;
    private String peerUserId;
    private String callType;
    /**
     * Per-minute price as text, shown in the price and total views and parsed by the chronometer
     * tick listener with Integer.parseInt, so it must hold an integer string; loadCallInfo or
     * showAnchorInfo replace the initial value.
     */
    private String pricePerMinute = "20";
    /**
     * Becomes true when the engine reports a successful join or onError gives code 17 or 0; while
     * it stays false, onNetworkQuality keeps retrying the join.
     */
    private boolean channelJoined = false;
    private boolean muted;
    private boolean videoMuted;
    /**
     * Latest totalDuration from onRtcStats; it is sent with each reportTime request and passed to
     * the end-of-call screen.
     */
    private int totalDuration = 0;
    /**
     * Whole seconds since the chronometer base, refreshed on every tick; endCall compares it with
     * 30 to pick the end screen.
     */
    private long callSeconds;
    /**
     * Set in onCreate and set again when the remote user joins, so the end screen gets the time
     * the peer actually arrived.
     */
    private String callStartTime;
    private String balance;
    private String loginToken;
    private long roleId;
    /**
     * Read from preferences; when it equals "1" and the call lasted under 30 seconds, endCall
     * takes the short-call path.
     */
    private String randomMatch;
    /**
     * Set only by the hang-up dialog's confirm button; toggleCall reads it to decide between
     * reconnecting and asking, and onDestroy reads it to avoid a second releaseCall.
     */
    private boolean hungUp;
    private Gson gson;
    /**
     * Stays null until the anchor profile reply arrives; the gifts dialog and the avatar click
     * both do nothing while it is null.
     */
    private AnchorInformationData anchorInfo;
    private AudioManager audioManager;
    private HeadSetReceiver headsetReceiver;
    /**
     * Gift list parsed by loadGifts from the cached JSON or from the server reply; showGiftsDialog
     * returns early while it is null.
     */
    private ArrayList<GiftData.DataBean> gifts;
    /**
     * Gift chosen in the gifts dialog; it is kept until the purchase reply arrives, when its id is
     * sent to the peer and its animation is played.
     */
    private GiftData.DataBean selectedGift;
    /**
     * RTM channel created in joinRtmChannel; leaveRtmChannel dereferences it, so releaseCall must
     * not run before initCall.
     */
    private RtmChannel rtmChannel;
    private RtcEngine rtcEngine;
    private SurfaceView remoteView;
    private SurfaceView localView;
    @ViewInject(R.id.remote_video_view_container)
    private RelativeLayout remoteVideoContainer;
    @ViewInject(R.id.local_video_view_container)
    private RelativeLayout localVideoContainer;
    @ViewInject(R.id.activity_video_chat_view)
    private RelativeLayout activityRoot;
    @ViewInject(R.id.iv_call)
    private ImageView callButton;
    @ViewInject(R.id.iv_switch_camera)
    private ImageView switchCameraButton;
    @ViewInject(R.id.iv_mute)
    private ImageView muteButton;
    @ViewInject(R.id.iv_video)
    private ImageView videoButton;
    @ViewInject(R.id.iv_beauty)
    private ImageView beautyButton;
    @ViewInject(R.id.iv_icon)
    private RoundCornerImageView iconView;
    @ViewInject(R.id.iv_follow)
    private ImageView followButton;
    @ViewInject(R.id.chronometer_recordTime)
    private Chronometer recordTimer;
    /**
     * Both permissions must be granted for checkPermissions to return true.
     */
    private static final String[] permissions = {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA};
    private boolean permissionsGranted;
    @ViewInject(R.id.tv_price)
    private TextView priceView;
    @ViewInject(R.id.tv_total)
    private TextView totalView;
    @ViewInject(R.id.iv_gift)
    private ImageView giftButton;
    @ViewInject(R.id.iv_gift_gif)
    private ImageView giftGifView;
    @ViewInject(R.id.ll_right)
    private LinearLayout rightLayout;
    @ViewInject(R.id.ll_gift)
    private LinearLayout giftLayout;
    @ViewInject(R.id.tv_gift)
    private TextView giftTextView;
    @ViewInject(R.id.iv_gif2)
    private ImageView giftAnimView;
    @ViewInject(R.id.ll_wait)
    private LinearLayout waitLayout;
    /**
     * Counts followTimer runs; onStart resets it to zero.
     */
    int followElapsed = 0;
    Handler followHandler = new Handler();
    private String logTag = "video";
    boolean frontCamera = false;
    /**
     * Counts timeoutTimer runs; the no-money dialog appears when it reaches 30.
     */
    int timeoutSeconds = 0;
    Handler timeoutHandler = new Handler();
    /**
     * Seconds since the last gift was shown; zero means no countdown is running, so the next gift
     * starts the timer instead of just resetting it.
     */
    int giftSeconds = 0;
    Handler giftHandler = new Handler();
    /**
     * How many times in a row the same gift id has been sent or received while its animation is
     * still showing.
     */
    int giftCount = 0;
    /**
     * Becomes true once a remote frame is decoded; it decides the isBlack flag in reportTime and
     * the freeType extra on the end screen.
     */
    private boolean remoteVideoReceived = false;
    /**
     * Set when the peer goes offline so onRtcStats stops posting reportTime.
     */
    private boolean peerLeft = false;
    /**
     * Repeating one-second tick that removes itself on its first run: posted one second after a
     * successful follow, it reposts, sees followElapsed == 1, hides the follow button, resets the
     * counter and cancels the repost, so the button disappears about one second after the follow.
     */
    Runnable followTimer = new Runnable() {
        @Override
        public void run() {
            followElapsed++;
            followHandler.postDelayed(followTimer, 1000);
            if (followElapsed == 1) {
                followButton.setVisibility(View.GONE);
                followElapsed = 0;
                followHandler.removeCallbacks(followTimer);

            }
        }
    };
    /**
     * Reposts itself every second; on the 30th run, about 30 seconds after the first post, it
     * shows the no-money dialog, resets the counter and cancels the repost.
     */
    Runnable timeoutTimer = new Runnable() {
        @Override
        public void run() {
            timeoutSeconds++;
            timeoutHandler.postDelayed(timeoutTimer, 1000);
            if (timeoutSeconds == 30) {
                showNoMoneyDialog();
                timeoutSeconds = 0;
                timeoutHandler.removeCallbacks(timeoutTimer);

            }
        }
    };
    /**
     * Hides the gift animation and the count text five ticks after the last reset, and clears the
     * stored giftId and giftCount so the next gift, even a repeat of the same one, starts again at
     * a count of one.
     */
    Runnable giftTimer = new Runnable() {
        @Override
        public void run() {
            giftSeconds++;
            giftHandler.postDelayed(giftTimer, 1000);
            if (giftSeconds == 5) {
                giftGifView.setVisibility(View.GONE);
                giftTextView.setVisibility(View.GONE);
                SharedPrefsUtil.putValue(VideoActivity.this, "giftId", "");
                giftSeconds = 0;
                giftHandler.removeCallbacks(giftTimer);
                giftCount = 0;
            }
        }
    };

    /**
     * Handles only request code 100, the code requestPermissions uses; a successful grant needs no
     * action.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                // A permission denied with "don't ask again" cannot be requested again, so the
                // settings dialog is opened instead; any other denial re-requests, which repeats
                // until the user grants or permanently denies.
                if (AndPermission.hasAlwaysDeniedPermission(VideoActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(VideoActivity.this, 100).show();
                } else {
                    requestPermissions();
                }
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

        }
    };
    /**
     * Detects horizontal swipes over the whole screen: downX is stored on ACTION_DOWN and compared
     * on ACTION_UP, and only moves longer than 25 pixels count.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downX = 0, upX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    float y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    float y2 = event.getY();

                    // Example: down at x=100 and up at x=140 gives +40, a rightward swipe that
                    // hides the side controls; up at x=60 gives -40 and shows them; up at x=110
                    // gives +10 and is ignored.
                    if (upX - downX > 0 && Math.abs(upX - downX) > 25) {

                        animateControls("invisible");

                    } else if (upX - downX < 0 && Math.abs(upX - downX) > 25) {

                        animateControls("visible");

                    }
                    break;
            }
            // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
            // matching ACTION_UP to this listener.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on view id; a view registered in initViews without a case here, such as the
        // local video container, falls through and does nothing.
        switch (v.getId()) {
            case R.id.iv_call:
                toggleCall();
                break;
            case R.id.iv_mute:
                toggleMute();
                break;
            case R.id.iv_switch_camera:
                switchCamera();
                break;
            case R.id.iv_video:
                toggleVideo();
                break;
            case R.id.iv_beauty:
                showBeautyDialog();
                break;
            case R.id.iv_follow:
                // Sends the follow request with the peer id and disables the button until the
                // reply; the followRecord branch of onEventMainThread re-enables it only on
                // failure.
                HttpRequest.putForJson(VideoActivity.this, "https://api.example/service/followRecord", "beFollowedUserId", peerUserId);
                followButton.setClickable(false);
                break;
            case R.id.iv_gift:
                showGiftsDialog();
                break;
            case R.id.iv_icon:
                // The anchor page needs the nickname from anchorInfo, so the avatar click does
                // nothing until the profile reply has been parsed.
                if (anchorInfo != null) {
                    Intent intent = new Intent(VideoActivity.this, AnchorInformationActivity.class);
                    intent.putExtra("hostId", peerUserId);
                    intent.putExtra("hostNick", anchorInfo.getData().getNickname());
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Window flags keep the screen on and show the call over the lock screen; views must be
     * injected before initViews, and initViews must read the channel, peer and type extras before
     * initCall and onStart use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_video);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        randomMatch = SharedPrefsUtil.getValue(VideoActivity.this, "isRandomMatch", "0");
        initViews();
        // Ask for permissions at runtime.
        permissionsGranted = checkPermissions();
        if (!permissionsGranted) {
            requestPermissions();
        }
        callStartTime = TimeUtils.getCurrentTime();
        initCall();
        // Headset plug broadcasts reach onStateChanged, which switches the speakerphone.
        headsetReceiver = new HeadSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
        headsetReceiver.setListener(this);
    }

    /**
     * Releases the call unless the hang-up dialog already did, then destroys the shared engine and
     * cancels the pending timers and the receiver so no callbacks reach the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        channelJoined = false;
        if (!hungUp) {
            releaseCall();
        }
        RtcEngine.destroy();
        EventBus.getDefault().unregister(this);
        timeoutHandler.removeCallbacks(timeoutTimer);
        giftHandler.removeCallbacks(giftTimer);
        stopTimer();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * Any other key still goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only request code 1 is checked here; the loop stops at the first refusal, and an empty
     * grantResults array leaves granted true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean granted = true;
            for (int result : grantResults) {
                granted = (result == PackageManager.PERMISSION_GRANTED);
                if (!granted) break;
            }

            if (granted) {
                permissionsGranted = true;
            } else {
                permissionsGranted = false;
                UIUtils.showToast(VideoActivity.this, "Need More Permission");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs each time the screen becomes visible again, for example after returning from the
     * recharge or anchor page, so price, balance and profile are fetched again; the follow counter
     * is also reset.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadCallInfo();
        followElapsed = 0;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Routes HTTP replies by their tag, which is the request URL; a result of "getError",
     * "postError" or "putError" marks a failed request of that method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();
        // Replies to the finish and deduction requests are received, but no action is taken on
        // them here.
        if (tag.equals("https://api.example/service/callBill/finishVideoChat")) {

        } else if (tag.equals("https://api.example/service/callBill/userDeduction")) {

        } else if (tag.equals("https://api.example/service/systemGift/giftListForSelectOrderByCreateTimeDesc")) {
            // The gift list is cached in preferences so the next call can fill the gifts dialog
            // before the network replies.
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(VideoActivity.this, "gifts", result);
                loadGifts(result);
            }
        } else if (tag.equals("https://api.example/service/giftExpenseRecord/videoChatGifts")) {
            if (result.equals("postError")) {
                // The timeout toast is shown only when UIUtils.toast is null.
                if (UIUtils.toast == null) {
                    UIUtils.showToast(VideoActivity.this, "Timeout");
                }
            } else {
                // The server answers with this exact text when the balance cannot cover the gift.
                if (result.equals("Insufficient user balance")) {
                    showNoMoneyDialog();
                } else {
                    // On a successful purchase the gift id is sent to the peer over RTM, addressed
                    // by the last nine characters of the peer id, the same rule joinRtcChannel
                    // uses for uids; for example an id of 123456789012 is addressed as 456789012,
                    // and a peer id shorter than nine characters makes substring throw.
                    RtmMessage message = this.rtmClient.createMessage();
                    message.setText(selectedGift.getGiftId());

                    SendMessageOptions options = new SendMessageOptions();
                    rtmClient.sendMessageToPeer(peerUserId.substring((peerUserId.length() - 9)), message, options,
                            new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d("sendMessageToPeer", "onSuccess");
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    Log.d("sendMessageToPeer", "onFailure");
                                }
                            }
                    );
                    try {
                        // The purchase reply carries the new balance, which is stored and
                        // broadcast with the "balance" tag for other screens to show.
                        JSONObject object = new JSONObject(result).getJSONObject("data");
                        balance = object.getString("balance");
                        Log.d("money", balance);
                        EventBus.getDefault().post(new MsgEvent(balance, "balance"));
                        if (!ValidateUtil.isEmpty(selectedGift.getGiftAnimationUrl())) {
                            Glide.with(VideoActivity.this).asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .load("http://" + selectedGift.getGiftAnimationUrl()).into(giftGifView);
                        }

                        giftGifView.setVisibility(View.VISIBLE);
                        // A zero giftSeconds means no countdown is running, so one is started;
                        // otherwise the countdown restarts from zero, which keeps the animation
                        // visible five more seconds, and a repeated gift shows its count, e.g. the
                        // third identical gift shows "*3".
                        if (giftSeconds == 0) {
                            giftHandler.postDelayed(giftTimer, 1000);
                        } else {
                            giftSeconds = 0;
                            if (giftCount > 1) {
                                giftTextView.setVisibility(View.VISIBLE);
                                giftTextView.setText("*" + giftCount);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (tag.contains("https://api.example/service/host/getHomePageByHostId") || tag.equals("https://api.example/service/callBill/getHostInChannel/" + channelName)) {
            if (!result.equals("getError")) {
                showAnchorInfo(result);
            }
        } else if (tag.equals("https://api.example/service/followRecord")) {
            if (result.equals("putError")) {
                if (UIUtils.toast == null) {
                    UIUtils.showToast(VideoActivity.this, "Timeout");
                }
                followButton.setClickable(true);
            } else {
                // On a successful follow the button plays the follow animation and followTimer
                // hides it one second later.
                Glide.with(VideoActivity.this).asGif().load(R.raw.follow).into(followButton);
                followHandler.postDelayed(followTimer, 1000);
            }
        } else if (tag.equals("https://api.example/service/callBill/" + channelName)) {
            if (!result.equals("getError")) {
                showVideoUserProfile(result);
            }
        } else if (tag.contains("https://api.example/service/systemGift")) {
            if (!result.equals("getError")) {
                GiftSimpleData data = gson.fromJson(result, GiftSimpleData.class);
                if (!ValidateUtil.isEmpty(data.getData().getGiftAnimationUrl())) {
                    Glide.with(VideoActivity.this).asGif()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .load("http://" + data.getData().getGiftAnimationUrl()).into(giftGifView);
                }
                giftGifView.setVisibility(View.VISIBLE);
                // Same countdown handling as for a sent gift, but the repeat count is shown with
                // an "X" prefix.
                if (giftSeconds == 0) {
                    giftHandler.postDelayed(giftTimer, 1000);
                } else {
                    giftSeconds = 0;
                    if (giftCount > 1) {
                        giftTextView.setVisibility(View.VISIBLE);
                        giftTextView.setText("X" + giftCount);
                    }
                }


            }
        } else if (tag.equals("https://api.example/service/user/personalCenter")) {
            if (!result.equals("getError")) {
                // The profile is cached so the next loadCallInfo can show a balance before the
                // network answers.
                SharedPrefsUtil.putValue(VideoActivity.this, "personal_user_info", result);
                updateBalance(result);

            }
        } else if (tag.equals("https://api.example/service/callBill/reportTime")) {
            if (!result.equals("postError")) {
                if (result.equals("Insufficient user balance")) {
                    releaseCall();
                    endCall();
                } else {
                    PayData data = gson.fromJson(result, PayData.class);
                    String isDeduction = data.getData().getIsDeduction();
                    // Only for roleId 1 and when the server says a deduction was made is the
                    // balance updated; if the remaining talk time is 3 or less (for example "2"),
                    // the 30-second countdown to the no-money dialog starts.
                    if (roleId == 1 && isDeduction.equals("1")) {
                        balance = data.getData().getBalanceOfVirtualCurrency();
                        if (Integer.parseInt(data.getData().getAvailableTalkTime()) <= 3) {
                            timeoutHandler.postDelayed(timeoutTimer, 1000);
                        }
                    }
                }
            }
        }

    }


    /**
     * Handles gift ids received from the peer and live changes from the beauty panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(MsgEvent eventMsg) {
        String tag = eventMsg.getTag();
        String msg = eventMsg.getMsg();
        // The gift details are fetched and then animated by the systemGift branch of
        // onEventMainThread; the same id as the stored one counts as a repeat, and a different id
        // hides the old count and starts again at one.
        if (tag.equals("giftId")) {
            Log.d("giftId", msg);
            HttpRequest.get(VideoActivity.this, "https://api.example/service/systemGift/" + msg);
            if (SharedPrefsUtil.getValue(VideoActivity.this, "giftId", "").equals(msg)) {
                giftCount++;
            } else {
                giftTextView.setVisibility(View.GONE);
                giftCount = 1;
                SharedPrefsUtil.putValue(VideoActivity.this, "giftId", msg);
            }
        } else if (tag.equals("beauty1")) {
            int beauty2 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty2", 50);
            int beauty3 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty3", 50);
            int beauty4 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty4", 50);
            // The first setting is stored as a 1-based level and passed 0-based, clamped at zero:
            // a value of "1" or "0" both give level 0.
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(
                    Integer.parseInt(msg) - 1 >= 0 ? Integer.parseInt(msg) - 1 : 0,
                    beauty2 / 100.0f, beauty3 / 100.0f, beauty4 / 100.0f));
        } else if (tag.equals("beauty2")) {
            int beauty1 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty1", 1);
            int beauty3 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty3", 50);
            int beauty4 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty4", 50);
            // The slider value is a percentage mapped to 0..1, e.g. "75" becomes 0.75.
            float lighteningLevel = Integer.parseInt(msg) / 100.0f;
            int contrastLevel = beauty1 - 1;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(contrastLevel < 0 ? 0 : contrastLevel,
                    lighteningLevel, beauty3 / 100.0f, beauty4 / 100.0f));
        } else if (tag.equals("beauty3")) {
            int beauty1 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty1", 1);
            int beauty2 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty2", 50);
            int beauty4 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty4", 50);
            float smoothnessLevel = Integer.parseInt(msg) / 100.0f;
            int contrastLevel = beauty1 - 1;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(contrastLevel < 0 ? 0 : contrastLevel,
                    beauty2 / 100.0f, smoothnessLevel, beauty4 / 100.0f));
        } else if (tag.equals("beauty4")) {
            int beauty1 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty1", 1);
            int beauty2 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty2", 50);
            int beauty3 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty3", 50);
            float rednessLevel = Integer.parseInt(msg) / 100.0f;
            int contrastLevel = beauty1 - 1;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(contrastLevel < 0 ? 0 : contrastLevel,
                    beauty2 / 100.0f, beauty3 / 100.0f, rednessLevel));
        }
    }

    /**
     * Starts a gift purchase from the gifts dialog; the repeat count is updated now, and the reply
     * handled in onEventMainThread sends the gift to the peer and shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(DataEvent dataEvent) {
        if (dataEvent.getTag().equals("sendGift")) {
            selectedGift = (GiftData.DataBean) dataEvent.getResult();
            // The purchase is charged on the server against this channel, authorised with the
            // login token.
            HttpRequest.postForJson(VideoActivity.this, "https://api.example/service/giftExpenseRecord/videoChatGifts",
                    "Authorization", loginToken,
                    "channelName", channelName,
                    "giftId", selectedGift.getGiftId()
            );
            if (SharedPrefsUtil.getValue(VideoActivity.this, "giftId", "").equals(selectedGift.getGiftId())) {
                giftCount++;
            } else {
                giftTextView.setVisibility(View.GONE);
                giftCount = 1;
                SharedPrefsUtil.putValue(VideoActivity.this, "giftId", selectedGift.getGiftId());
            }
        }
    }

    /**
     * Parses the personal profile JSON for the virtual-currency balance and broadcasts it with the
     * "balance" tag.
     */
    private void updateBalance(String result) {
        PersonalUserData data = gson.fromJson(result, PersonalUserData.class);
        balance = data.getData().getBalanceOfVirtualCurrency();
        EventBus.getDefault().post(new MsgEvent(balance, "balance"));
    }

    /**
     * Fades the side controls and slides them 100 pixels right over one second, or reverses that;
     * each branch runs only if the layout is not already in the target state, so repeated swipes
     * do not replay the animation.
     */
    private void animateControls(String action) {
        if (action.equals("invisible")) {
            if (rightLayout.getVisibility() == View.VISIBLE) {
                AnimationSet animationSet = new AnimationSet(true);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(1000);
                animationSet.addAnimation(alphaAnimation);

                TranslateAnimation translateAnimation = new TranslateAnimation(0, 100, 0, 0);
                translateAnimation.setDuration(1000);
                animationSet.addAnimation(translateAnimation);

                // fillAfter keeps the last frame, and visibility is set straight after start so
                // the next visibility check already sees the target state.
                animationSet.setFillAfter(true);

                rightLayout.startAnimation(animationSet);
                rightLayout.setVisibility(View.GONE);
            }
        } else {
            if (rightLayout.getVisibility() == View.GONE) {
                AnimationSet animationSet = new AnimationSet(true);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1000);
                animationSet.addAnimation(alphaAnimation);

                TranslateAnimation translateAnimation = new TranslateAnimation(100, 0, 0, 0);
                translateAnimation.setDuration(1000);
                animationSet.addAnimation(translateAnimation);

                animationSet.setFillAfter(true);

                rightLayout.startAnimation(animationSet);
                rightLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false at the first missing permission, so true means every listed permission is
     * granted.
     */
    private boolean checkPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses request code 100, which permissionListener matches; when the system asks for a
     * rationale, a rationale dialog is shown first.
     */
    private void requestPermissions() {

        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(permissions);
        request.rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(VideoActivity.this, rationale).show();
            }
        });
        request.callback(permissionListener);
        request.start();
    }


    /**
     * Detaches both renderers and then leaves the RTC and RTM channels; the engine itself is
     * destroyed only in onDestroy, so reconnect can rejoin with it.
     */
    private void releaseCall() {
        removeLocalView();
        removeRemoteView();
        leaveRtcChannel();
        leaveRtmChannel();
    }

    /**
     * Stops the chronometer and resets its base and text so the display reads 00:00:00.
     */
    private void stopTimer() {
        recordTimer.stop();
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.setText("00:00:00");
    }

    /**
     * Example: a random-match call of 20 seconds opens VideoEnd2Activity for roleId 1 and no end
     * screen for other roles; any other call opens VideoEndActivity with duration, channel and
     * start and end times. Both paths finish this activity.
     */
    private void endCall() {
        if (callSeconds < 30 && randomMatch.equals("1")) {
            if (roleId == 1) {
                Intent intent = new Intent(VideoActivity.this, VideoEnd2Activity.class);
                intent.putExtra("channel", channelName);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(VideoActivity.this, VideoEndActivity.class);
            intent.putExtra("totalDuration", totalDuration);
            intent.putExtra("channel", channelName);
            intent.putExtra("callStartTime", callStartTime);
            intent.putExtra("callEndTime", TimeUtils.getCurrentTime());
            // freeType is "NoFree" once any remote frame has been decoded, and "free" if the
            // peer's video never arrived.
            if (this.remoteVideoReceived) {
                intent.putExtra("freeType", "NoFree");
            } else {
                intent.putExtra("freeType", "free");
            }
            startActivity(intent);
        }

        finish();
    }

    /**
     * Call types "callAnchor" and "answerByUser" fetch the anchor in this channel plus the
     * caller's own profile, showing the cached balance first; any other type fetches the other
     * user's profile for this channel and takes the price from the cached anchor info.
     */
    private void loadCallInfo() {
        // callType comes from the intent extra; a missing extra leaves it null and this call
        // throws.
        if (callType.equals("callAnchor") || callType.equals("answerByUser")) {
            HttpRequest.get(VideoActivity.this, "https://api.example/service/callBill/getHostInChannel/" + channelName);
            String userData = SharedPrefsUtil.getValue(VideoActivity.this, "personal_user_info", "");
            if (!ValidateUtil.isEmpty(userData)) {
                updateBalance(userData);
            }
            HttpRequest.get(VideoActivity.this, "https://api.example/service/user/personalCenter");
        } else {
            HttpRequest.get(VideoActivity.this, "https://api.example/service/callBill/" + channelName);
            String userData = SharedPrefsUtil.getValue(VideoActivity.this, "anchor_user_info", "");
            if (!ValidateUtil.isEmpty(userData)) {
                AnchorUserData data = gson.fromJson(userData, AnchorUserData.class);
                pricePerMinute = data.getData().getPricePerMinute();
                totalView.setText(pricePerMinute);
                priceView.setText(pricePerMinute + "/min");
            }
        }
    }

    /**
     * The engine must exist before video is configured and the local view is bound, and the local
     * view is set up before joining so the preview shows at once; RTM is joined last.
     */
    private void initCall() {
        initRtcEngine();
        configureVideoEncoder();
        setupLocalView();
        joinRtcChannel();
        joinRtmChannel();
    }

    /**
     * While hungUp is false the confirmation dialog is shown, and hungUp changes only if the user
     * confirms; the controls are then shown or hidden to match.
     */
    public void toggleCall() {

        if (hungUp) {
            reconnect();
            hungUp = false;
            callButton.setImageResource(R.drawable.btn_endcall);
        } else {
            showHangUpDialog();
        }
        setControlsVisible(!hungUp);
    }

    /**
     * Rejoins only the RTC channel with a new local renderer; the RTM channel is not joined again.
     */
    private void reconnect() {
        setupLocalView();
        joinRtcChannel();
    }

    /**
     * Flips the local audio mute in the engine and swaps the button image to match.
     */
    public void toggleMute() {
        muted = !muted;
        rtcEngine.muteLocalAudioStream(muted);
        if (muted) {
            muteButton.setBackgroundResource(R.drawable.voice_change2);
        } else {
            muteButton.setBackgroundResource(R.drawable.video_voice);
        }
    }

    /**
     * Stops or resumes sending local video; the local preview and button are left as they are.
     */
    public void toggleVideo() {
        videoMuted = !videoMuted;
        rtcEngine.muteLocalVideoStream(videoMuted);
    }

    /**
     * frontCamera only tracks which icon is shown; it starts false, and the engine switches
     * cameras on each click whatever the flag says.
     */
    public void switchCamera() {
        if (frontCamera) {
            frontCamera = false;
            switchCameraButton.setBackgroundResource(R.drawable.video_change);
        } else {
            frontCamera = true;
            switchCameraButton.setBackgroundResource(R.drawable.video_change2);
        }
        rtcEngine.switchCamera();
    }

    public void showControls() {
        rightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a format with a leading hour-like prefix from the whole minutes since the old base,
     * then restarts counting from now. Example: 30 s since the old base gives h=0 and the format
     * "00:%s", so the display reads 00:MM:SS; 125 s gives h=2 and "02:%s".
     */
    private void startTimer() {
        long time = SystemClock.elapsedRealtime() - recordTimer.getBase();
        int h = (int) (time / 1000 / 60);
        recordTimer.setFormat("0" + h + ":" + "%s");
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
    }

    /**
     * Wires the click and swipe listeners and reads the call parameters, which must happen before
     * initCall and onStart use them.
     */
    private void initViews() {
        gson = new Gson();
        callButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        localVideoContainer.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        activityRoot.setOnTouchListener(touchListener);
        switchCameraButton.setBackgroundResource(R.drawable.video_change);
        muteButton.setBackgroundResource(R.drawable.video_voice);
        channelName = getIntent().getStringExtra("key-calling-channel");
        peerUserId = getIntent().getStringExtra("key-calling-peer");
        callType = getIntent().getStringExtra("key-calling-type");
        channelToken = SharedPrefsUtil.getValue(VideoActivity.this, "key-calling-token", "");
        roleId = SharedPrefsUtil.getLongValue(VideoActivity.this, "role_id", 0);
        loginToken = SharedPrefsUtil.getValue(VideoActivity.this, "login_token", "");

        // Plays the waiting animation until renderRemoteVideo stops it when the first remote frame
        // arrives.
        Glide
                .with(VideoActivity.this)
                .asGif()
                .load(R.raw.calling2)
                .into(giftAnimView);

        recordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole-second difference between now and the base. At each full minute the total
                // becomes the started minutes times the price: at 60 s with price 20 it shows
                // (1+1)*20 = 40, at 120 s it shows 60.
                callSeconds = SystemClock.elapsedRealtime() / 1000 - chronometer.getBase() / 1000;
                if (callSeconds > 0 && callSeconds % 60 == 0) {
                    totalView.setText((callSeconds / 60 + 1) * Integer.parseInt(pricePerMinute) + "");
                }
            }
        });
        // roleId 1 gets the gift list, first from the cache and then from the server; roles 2 and
        // 3 lose the gift and follow buttons and have the gift layout moved to 300 dp from the
        // top; any other value changes nothing here.
        if (roleId == 1) {
            String cachedGifts = SharedPrefsUtil.getValue(VideoActivity.this, "gifts", "");
            if (!ValidateUtil.isEmpty(cachedGifts)) {
                loadGifts(cachedGifts);
            }
            HttpRequest.get(VideoActivity.this, "https://api.example/service/systemGift/giftListForSelectOrderByCreateTimeDesc");
        } else if (roleId == 2 || roleId == 3) {
            giftButton.setVisibility(View.GONE);
            followButton.setVisibility(View.INVISIBLE);
            followButton.setClickable(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftLayout.getLayoutParams();
            params.topMargin = DensityUtils.dpTopx(VideoActivity.this, 300);
            giftLayout.setLayoutParams(params);
        }
    }

    /**
     * The local renderer is set as a media overlay so it draws above the remote surface in the
     * same window; uid 0 in the canvas binds the local user, and the saved beauty settings are
     * applied with the same clamping as in onEventMsg.
     */
    private void setupLocalView() {
        localView = RtcEngine.CreateRendererView(getBaseContext());
        localView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        int beauty1 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty1", 1);
        int beauty2 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty2", 50);
        int beauty3 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty3", 50);
        int beauty4 = SharedPrefsUtil.getValue(VideoActivity.this, "beauty4", 50);
        int contrastLevel = beauty1 - 1;
        rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(contrastLevel < 0 ? 0 : contrastLevel,
                beauty2 / 100.0f, beauty3 / 100.0f, beauty4 / 100.0f));
    }

    /**
     * An engine that cannot be created makes the activity fail with a RuntimeException carrying
     * the stack trace, because every later step needs the engine.
     */
    private void initRtcEngine() {
        String appId = getString(R.string.agora_app_id);
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), appId, rtcHandler);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Fixed portrait orientation keeps the 1280x720 stream upright whatever the device rotation;
     * frames are sent at 15 fps.
     */
    private void configureVideoEncoder() {
        rtcEngine.enableVideo();
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * Requires a stored user id of at least nine digits: an empty id leaves uid empty, which
     * Integer.parseInt rejects with a NumberFormatException, and a shorter one makes substring
     * throw. Nine digits always fit in an int.
     */
    private void joinRtcChannel() {

        if (TextUtils.isEmpty(channelToken) || TextUtils.equals(channelToken, "#YOUR ACCESS TOKEN#")) {
            channelToken = null; // default, no token
        }
        String uid = "";
        String userid = SharedPrefsUtil.getValue(VideoActivity.this, "user_id", "");
        if (!ValidateUtil.isEmpty(userid)) {
            // the RTC uid is the last 9 digits of the user id
            uid = userid.substring(userid.length() - 9);
            Log.d("VideoActivity", uid);
        }
        rtcEngine.joinChannel(channelToken, channelName, "Extra Optional Data", Integer.parseInt(uid));
    }

    /**
     * The channel is created through the application's shared RTM client; text messages from it
     * are shown as a toast, and the other channel events take no action.
     */
    private void joinRtmChannel() {
        this.rtmChannel = MyApplication.getInstance().getRtmClientHolder().getClient().createChannel(this.channelName, new RtmChannelListener() {
            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {

            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                LogUtils.d("onMessageReceived", message.getText());
                UIUtils.showToast(VideoActivity.this, message.getText());
            }

            @Override
            public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {

            }

            @Override
            public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {

            }

            @Override
            public void onMemberCountUpdated(int memberCount) {

            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {

            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {

            }
        });
        // The join result is only logged, so a failed RTM join does not affect the video call.
        this.rtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtils.d("joinRtmChannel", "success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.d("joinRtmChannel", "error" + errorInfo.getErrorCode());
            }
        });
    }

    /**
     * The engine replies through onLeaveChannel, which takes no action here.
     */
    private void leaveRtcChannel() {
        rtcEngine.leaveChannel();
    }

    private void leaveRtmChannel() {
        this.rtmChannel.leave(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtils.d("leaveRtmChannel", "success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.d("leaveRtmChannel", "error" + errorInfo.getErrorCode());
            }
        });
    }

    /**
     * The field is cleared in both cases, so calling this twice is harmless.
     */
    private void removeLocalView() {
        if (this.localView != null) {
            localVideoContainer.removeView(this.localView);
        }
        this.localView = null;
    }

    /**
     * renderRemoteVideo finds existing renderers by their uid tag in the container, so removing
     * the view here lets a later decode event attach a new one.
     */
    private void removeRemoteView() {
        if (this.remoteView != null) {
            remoteVideoContainer.removeView(this.remoteView);
        }
        this.remoteView = null;
    }

    private void releaseRemoteView() {
        removeRemoteView();
    }

    /**
     * Engine callbacks arrive on an SDK thread, so the ones that touch views are re-posted with
     * runOnUiThread; events for uid 123456789 are ignored in the join, decode and offline
     * handlers.
     */
    private final IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            VideoActivity.this.runOnUiThread(() -> {
                Log.d(logTag, "onUserJoined, uid: " + (uid & 0xFFFFFFFFL));
                if (uid != 123456789) {
                    // The chronometer starts only when a remote user joins, so the billed call
                    // time shown on screen excludes the time spent waiting.
                    startTimer();
                    callStartTime = TimeUtils.getCurrentTime();
                }

            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            VideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                    if (uid != 123456789) {
                        renderRemoteVideo(uid);
                        remoteVideoReceived = true;
                    }
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
            VideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                    if (uid != 123456789) {
                        // Confirming the join stops onNetworkQuality from retrying joinRtcChannel.
                        channelJoined = true;
                    }
                }
            });
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);

        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            VideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "User offline, uid: " + (uid & 0xFFFFFFFFL));
                    if (uid != 123456789) {
                        // Setting peerLeft first stops further reportTime posts before the call is
                        // ended.
                        peerLeft = true;
                        releaseRemoteView();
                        endCall();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            VideoActivity.this.runOnUiThread(() -> {
                // Connection state changes with reason 3 or 4 end the call the same way as the
                // peer going offline; other reasons are ignored.
                if (reason == 3) {
                    releaseRemoteView();
                    endCall();
                } else if (reason == 4) {
                    releaseRemoteView();
                    endCall();
                }
            });
        }


        @Override
        public void onError(final int errCode) {
            VideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "Join channel onError " + errCode);
                    // Codes 17 and 0 are also treated as a joined channel, which stops the join
                    // retries.
                    if (errCode == 17 || errCode == 0) {
                        channelJoined = true;
                    }
                }
            });
        }

        // Runs on the SDK thread without re-posting; it records the duration and, until the peer
        // leaves, reports it with isBlack "1" while no remote frame has been decoded and "0"
        // afterwards.
        @Override
        public void onRtcStats(RtcStats rtcStats) {
            totalDuration = rtcStats.totalDuration;
            LogUtils.d("totalDuration", totalDuration + "");
            String isBlack = "0";
            if (remoteVideoReceived) {
                isBlack = "0";
            } else {
                isBlack = "1";
            }
            if (!peerLeft) {
                HttpRequest.postForJson(VideoActivity.this, "https://api.example/service/callBill/reportTime",
                        "channelName", channelName,
                        "Authorization", SharedPrefsUtil.getValue(VideoActivity.this, "login_token", ""),
                        "totalDuration", totalDuration,
                        "isBlack", isBlack
                );
            }

        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            LogUtils.d("uid", uid + "");
            LogUtils.d("txQuality", txQuality + "");
            LogUtils.d("rxQuality", rxQuality + "");
            // A report for uid 0 with txQuality 0 before any join confirmation triggers another
            // join; each such report retries again until a callback sets channelJoined.
            if (uid == 0 && txQuality == 0 && !channelJoined) {
                joinRtcChannel();
            }
        }
    };

    /**
     * Stops the waiting animation, hides the waiting layout and shows the controls, then attaches
     * a renderer for the uid unless the container already holds a view tagged with it, so repeated
     * decode events do not stack renderers.
     */
    private void renderRemoteVideo(int uid) {
        // The cast relies on giftAnimView holding the GIF loaded in initViews.
        GifDrawable gifDrawable = (GifDrawable) giftAnimView.getDrawable();
        if (gifDrawable != null && gifDrawable.isRunning()) {
            gifDrawable.stop();
        }
        giftAnimView.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.VISIBLE);
        int count = remoteVideoContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = remoteVideoContainer.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        remoteView = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(remoteView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        remoteView.setTag(uid);
    }

    private void showVideoUserProfile(String result) {
        VideoUserData data = gson.fromJson(result, VideoUserData.class);
        if (!ValidateUtil.isEmpty(data.getData().getProfileUrl())) {
            Glide
                    .with(VideoActivity.this)
                    .load(data.getData().getProfileUrl().contains("http") ? data.getData().getProfileUrl() : "http://" + data.getData().getProfileUrl())
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(iconView);
        }
    }

    /**
     * Only the mute and camera-switch buttons follow the call state; the other controls are not
     * touched.
     */
    private void setControlsVisible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        muteButton.setVisibility(visibility);
        switchCameraButton.setVisibility(visibility);
    }

    /**
     * A plugged-in headset turns the speakerphone off and unplugging turns it back on; the
     * AudioManager is fetched on first use.
     */
    @Override
    public void onStateChanged(boolean insert) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.setSpeakerphoneOn(!insert);
    }

    /**
     * Sized to 30% of the screen height and 90% of its width after it is shown. Confirming
     * releases the channels, sets hungUp so onDestroy skips a second release, and ends the call.
     */
    private void showHangUpDialog() {

        View view = View.inflate(VideoActivity.this, R.layout.dialog_layout, null);

        TextView title = (TextView) view.findViewById(R.id.message);
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_ensure);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel);
        title.setText("Are you sure to hang up?");
        final AlertDialog dialog = new AlertDialog.Builder(VideoActivity.this).create();
        dialog.setView(view);
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (display.getHeight() * 0.3);   //高度设置为屏幕的0.3
        p.width = (int) (display.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnConfirm.setOnClickListener(v -> {
            releaseCall();
            hungUp = true;
            endCall();
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Sized to 50% by 70% of the screen and not cancelable, so it closes only through the close
     * icon or the recharge button, which passes the current balance to the recharge screen.
     */
    private void showNoMoneyDialog() {

        View view = View.inflate(VideoActivity.this, R.layout.no_money_layout, null);

        ImageView imgClose = (ImageView) view.findViewById(R.id.iv_close);
        Button btnRecharge = (Button) view.findViewById(R.id.btn_recharge);

        final AlertDialog dialog = new AlertDialog.Builder(VideoActivity.this).create();
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (display.getHeight() * 0.5);   //高度设置为屏幕的0.5
        p.width = (int) (display.getWidth() * 0.7);    //宽度设置为屏幕的0.7
        dialog.getWindow().setAttributes(p);     //设置生效
        btnRecharge.setOnClickListener(v -> {
            Intent intent = new Intent(VideoActivity.this, RechargeActivity.class);
            intent.putExtra("balance", balance);
            startActivity(intent);
            dialog.dismiss();
        });
        imgClose.setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(false);
    }

    /**
     * The beauty panel posts beauty events that onEventMsg applies live; the side controls are
     * hidden while it is open.
     */
    private void showBeautyDialog() {
        DialogFragment beautyFragment = new BeautyFragment("videoActivity");
        beautyFragment.show(getSupportFragmentManager(), "beauty");
        beautyFragment.setCancelable(false);
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing until both the gift list and the anchor profile have loaded; the dialog gets
     * the channel, nickname, balance and gift list as arguments.
     */
    private void showGiftsDialog() {
        if (gifts == null || anchorInfo == null) {
            return;
        }
        GiftsFragment giftsFragment = new GiftsFragment();
        giftsFragment.setType("videoActivity");
        Bundle bundle = new Bundle();
        bundle.putString("channel", channelName);
        bundle.putString("nick", anchorInfo.getData().getNickname());
        bundle.putString("money", balance);
        bundle.putSerializable("gifts", gifts);
        giftsFragment.setArguments(bundle);
        giftsFragment.show(getSupportFragmentManager(), "gifts");
    }

    /**
     * Replaces the gift list with the data array parsed from the JSON reply.
     */
    public void loadGifts(String result) {
        GiftData giftData = gson.fromJson(result, GiftData.class);
        gifts = giftData.getData();
    }

    /**
     * Besides the avatar, this sets the price used by the chronometer total, shows the follow
     * button only if alreadyFollow is not "1", and replaces peerUserId with the host id, which
     * later follow, gift and avatar actions use.
     */
    private void showAnchorInfo(String result) {
        anchorInfo = gson.fromJson(result, AnchorInformationData.class);
        if (!ValidateUtil.isEmpty(anchorInfo.getData().getProfileUrl())) {
            Glide
                    .with(VideoActivity.this)
                    .load(anchorInfo.getData().getProfileUrl().contains("http") ? anchorInfo.getData().getProfileUrl() : "http://" + anchorInfo.getData().getProfileUrl())
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(iconView);
        }
        pricePerMinute = anchorInfo.getData().getPricePerMinute();
        if (anchorInfo.getData().getAlreadyFollow().equals("1")) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            Glide
                    .with(VideoActivity.this)
                    .load(R.drawable.video_follow)
                    .into(followButton);

            followButton.setClickable(true);
        }

        totalView.setText(pricePerMinute);
        priceView.setText(pricePerMinute + "/min");

        peerUserId = anchorInfo.getData().getHostId();
    }
}
