/*
 * Runs the ringing screen for both sides of a video call, chosen by the call-type extra. Outgoing
 * types (callAnchor, callUser) request a video token and channel, then send an invitation and load
 * the peer's profile. Incoming types (answerByAnchor, answerByUser) join the given channel and
 * load the caller's profile. Server replies arrive in onEventMainThread, matched on the request
 * URL or a fixed tag. A one-second tickRunnable drives five-second resends, the thirty-second
 * timeout and a switch to a randomly matched host. finishCall is the common exit: it stops the
 * ringtone, cancels or refuses the invitation, reports a zero-length call and closes the screen.
 */
package com.smart.woome.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.application.MyApplication;
import com.smart.woome.data.AnchorInformationData;
import com.smart.woome.data.RandomData;
import com.smart.woome.data.VideoTokenData;
import com.smart.woome.data.VideoUserData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.DialogUtils;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.RoundImageView;

import java.io.IOException;
import java.util.TimeZone;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 拨打电话页面
 */
public class CallActivity extends BaseActivity implements View.OnClickListener, CustomAdapt {

    @ViewInject(R.id.btn_accept)
    private Button acceptButton;
    @ViewInject(R.id.btn_cancel)
    private Button cancelButton;
    @ViewInject(R.id.iv_icon)
    private RoundImageView iconView;
    @ViewInject(R.id.tv_calling)
    private TextView callingText;
    @ViewInject(R.id.iv_gif2)
    private ImageView gifView;

    private String callType;                //对方身份
    private String peerId;                 //对方ID
    /**
     * Channel from the incoming intent, used by joinChannel, the profile lookups and the finish
     * report on the answering side.
     */
    private String channelName;
    private long roleId;
    /**
     * Channel returned with the outgoing video token. It is set to null once reported or refused,
     * so a later finishCall does not report it again.
     */
    private String tokenChannel;
    private Gson gson;
    /**
     * Filled by showAnchorInfo. At the thirty-second mark the tick switches to a random match only
     * if this says the host is not followed.
     */
    private AnchorInformationData anchorInfo;
    /**
     * Last randomMatch reply. Its host id becomes the invitation target once elapsedSeconds has
     * passed 30.
     */
    private RandomData randomData;
    private String timezone;
    private String loginToken = "";
    private MediaPlayer ringPlayer;
    private String isRandomMatch = "0";
    /**
     * channelJoined and accepting let the accept press and the joinChannel reply arrive in either
     * order; whichever comes second calls acceptInvitation.
     */
    private boolean channelJoined = false;
    private boolean accepting = false;
    /**
     * Set to success once a random-match host has been invited. The tick then counts
     * remainingSeconds down instead of polling randomMatch.
     */
    private String callState = "";
    /**
     * Seconds left for the random-match host to answer, reset to 30 each time a new host is
     * invited.
     */
    private int remainingSeconds = 30;

    private void initCallView() {
        // Starts the one-second tick before any request is sent, so elapsedSeconds counts from
        // screen creation.
        handler.postDelayed(tickRunnable, 1000);
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        Glide.with(this).asGif().load(R.raw.calling2).into(gifView);
    }

    //播放铃声
    private void playRingtone() {
        if (ringPlayer == null) {
            // Created once and reused. It loops until finishCall, onStop or onDestroy stops it.
            ringPlayer = MediaPlayer.create(this, R.raw.call_voice);
        }
        ringPlayer.setLooping(true);
        try {
            ringPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ringPlayer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                accepting = true;
                if (channelJoined) {
                    acceptInvitation(MyApplication.getInstance().getInvitationHolder().getRemoteInvitation());
                } else {
                    joinChannel();
                }
                break;
            case R.id.btn_cancel:
                // Once the call is being accepted, the cancel button is ignored.
                if (!accepting) {
                    finishCall("cancel");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen turn on, show over the lock screen and stay awake while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                .LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager
                .LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        callType = getIntent().getStringExtra("key-calling-type");
        peerId = getIntent().getStringExtra("key-calling-peer");
        channelName = getIntent().getStringExtra("key-calling-channel");
        isRandomMatch = getIntent().getStringExtra("isRandomMatch");
        getIntent().getStringExtra("key-calling-price");
        // Defaults to 1 when nothing is stored. Only role 1 opens the failure screen after a
        // refused invitation.
        roleId = SharedPrefsUtil.getLongValue(this, "role_id", 1);
        // Short time zone name in its daylight form, sent with each finishVideoChat report.
        timezone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
        initCallView();
        playRingtone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        elapsedSeconds = 0;
        handler.removeCallbacks(tickRunnable);
        if (ringPlayer != null) {
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String event_tag = event.getTag();
        String response = event.getResult();
        if (event_tag.equals("https://backend.example/api/callBill/getVideoToken")) {
            //回调获取token
            if (response.equals("postError")) {
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
                finish();
            } else if (response.equals("Insufficient user balance")) {
                DialogUtils.showNoMoney(this, "");
            } else {
                VideoTokenData videoToken = gson.fromJson(response, VideoTokenData.class);
                String token = videoToken.getData().getVideoToken();
                tokenChannel = videoToken.getData().getChannelName();
                SharedPrefsUtil.putValue(this, "key-calling-token", token);
                // Replies to requests made before the thirty-second mark are for the original
                // peer. Later ones come from the random-match branch and target its host.
                if (elapsedSeconds < 30) {
                    // Invitations go to the last nine characters of the id; for example, an id
                    // abc123456789 is invited as 123456789.
                    sendInvitation(peerId.substring(peerId.length() - 9), tokenChannel);
                    setPeerId(peerId);
                    MyApplication.getInstance().setChannel("callActivity");
                    // The caller fetches the other side's profile by the returned channel: host
                    // details for callAnchor, user details for callUser.
                    if (callType.equals("callAnchor")) {
                        HttpRequest.get(this, "https://backend.example/api/callBill/getHostInChannel/" + tokenChannel);
                    } else if (callType.equals("callUser")) {
                        HttpRequest.get(this, "https://backend.example/api/callBill/" + tokenChannel);
                    }
                } else {
                    sendInvitation(randomData.getData().getHostId().substring(randomData.getData().getHostId().length
                            () - 9), tokenChannel);
                    setPeerId(randomData.getData().getHostId());
                    MyApplication.getInstance().setChannel("callActivity");
                    // Starts a fresh thirty-second window for the matched host, which the tick's
                    // last branch counts down.
                    invitationReceived = false;
                    remainingSeconds = 30;
                    callState = "success";
                }
            }
        } else if (event_tag.equals("https://backend.example/api/callBill/joinChannel")) {
            if (response.equals("postError")) {
                // A join failure only ends the call while the user is accepting. Before that the
                // reply is ignored, and pressing accept tries the join again.
                if (accepting) {
                    if (UIUtils.toast == null) {
                        UIUtils.showToast(this, "Timeout");
                    }
                    finishCall("fail");
                    finish();
                }
            } else if (response.equals("Insufficient user balance")) {
                DialogUtils.showNoMoney(this, "");
                // Clearing accepting makes the cancel button work again after the balance dialog.
                accepting = false;
            } else {
                VideoTokenData videoToken = gson.fromJson(response, VideoTokenData.class);
                String token = videoToken.getData().getVideoToken();
                SharedPrefsUtil.putValue(this, "key-calling-token", token);
                // Marks the channel as joined, so a later accept press goes straight to
                // acceptInvitation.
                channelJoined = true;
                if (accepting) {
                    acceptInvitation(MyApplication.getInstance().getInvitationHolder().getRemoteInvitation());
                }
            }
        } else if (event_tag.equals("https://backend.example/api/callBill/getHostInChannel/" + channelName) || event_tag
                .equals("https://backend.example/api/callBill/getHostInChannel/" + tokenChannel)) {
            if (!response.equals("getError")) {
                showAnchorInfo(response);
            }
        } else if (event_tag.equals("https://backend.example/api/callBill/" + channelName) || event_tag.equals
                ("https://backend.example/api/callBill/" + tokenChannel)) {
            if (!response.equals("getError")) {
                showUserInfo(response);
            }
        } else if (event_tag.equals("fallError")) {
            if (response.equals("LocalInvitationRefused")) {
                // Cleared so that finishCall does not report this channel.
                tokenChannel = null;
                if (roleId == 1) {
                    Intent intent = new Intent(CallActivity.this, CallFailureActivity.class);
                    intent.putExtra("key-calling-type", callType);
                    intent.putExtra("key-calling-peer", peerId);
                    intent.putExtra("isRandomMatch", isRandomMatch);
                    // fail_type is call_busy when invitationReceived is set, else call_fail.
                    // CallFailureActivity picks its message from it.
                    if (invitationReceived) {
                        intent.putExtra("fail_type", "call_busy");
                    } else {
                        intent.putExtra("fail_type", "call_fail");
                    }
                    startActivity(intent);
                }
                finish();
            }
        } else if (event_tag.equals("charge")) {
            // Either choice in the balance dialog ends the call as a cancel.
            if (response.equals("cancel_charge") || response.equals("go_charge")) {
                finishCall("cancel");
            }
        } else if (event_tag.equals("https://backend.example/api/host/randomMatch")) {
            // On an error the reply is dropped. While callState is not success, the tick asks for
            // a match again every five seconds.
            if (response.equals("getError") || response.equals("Insufficient user balance")) {
                return;
            }
            randomData = gson.fromJson(response, RandomData.class);
            // A host id of -1 sends no token request, leaving the tick to retry.
            if (!"-1".equals(randomData.getData().getHostId())) {
                String url = "https://backend.example/api/callBill/getVideoToken";
                // This token request marks the call as a random match.
                HttpRequest.postForJson(this, url, "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""
                ), "hostId", randomData.getData().getHostId(), "isRandomMatch", "1");
            }
        }
    }

    /**
     * Seconds since the tick started. The tick, the token reply and finishCall all read it to tell
     * the first thirty seconds from the random-match phase.
     */
    int elapsedSeconds = 0;
    Handler handler = new Handler();
    /**
     * Runs every second by reposting itself, and onDestroy removes it. Seconds 1 to 29 resend the
     * invitation, second 30 times out or starts a random match, second 60 times out, and the other
     * seconds serve the random-match phase.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds += 1;
            handler.postDelayed(tickRunnable, 1000);
            // At 30 seconds an unfollowed host being called is swapped for a random match. Every
            // other call, outgoing or incoming, times out.
            if (elapsedSeconds == 30) {
                if (callType.equals("callAnchor") && anchorInfo != null && anchorInfo.getData().getAlreadyFollow()
                        .equals("0")) {
                    cancelInvitation();
                    String url = "https://backend.example/api/host/randomMatch";
                    HttpRequest.get(CallActivity.this, url);
                } else {
                    finishCall("timeout");
                }
            } else if (elapsedSeconds < 30) {
                // Resends only after the token reply has set tokenChannel and while
                // invitationReceived is false, so at seconds 5, 10, 15, 20 and 25.
                if (elapsedSeconds % 5 == 0 && !ValidateUtil.isEmpty(tokenChannel) && !invitationReceived) {
                    cancelInvitation();
                    sendInvitation(peerId.substring(peerId.length() - 9), tokenChannel);
                    setPeerId(peerId);
                    MyApplication.getInstance().setChannel("callActivity");
                }
            } else if (elapsedSeconds == 60) {
                finishCall("timeout");
            } else {
                // With a host invited, remainingSeconds counts down and the invitation to the
                // matched host is resent whenever it is a multiple of five. Second 60 still ends
                // the call through the branch above.
                if (!ValidateUtil.isEmpty(callState) && callState.equals("success")) {
                    remainingSeconds -= 1;
                    if (remainingSeconds < 1) {
                        finishCall("timeout");
                    } else {
                        if (remainingSeconds % 5 == 0 && !ValidateUtil.isEmpty(tokenChannel) && !invitationReceived) {
                            cancelInvitation();
                            sendInvitation(randomData.getData().getHostId().substring(randomData.getData().getHostId
                                    ().length() - 9), tokenChannel);
                            setPeerId(randomData.getData().getHostId());
                            MyApplication.getInstance().setChannel("findFragment");
                        }
                    }
                } else {
                    // With no matched host, randomMatch is requested again every five seconds.
                    if (elapsedSeconds % 5 == 0) {
                        String url = "https://backend.example/api/host/randomMatch";
                        HttpRequest.get(CallActivity.this, url);
                    }
                }
            }
            LogUtils.d("callHandler", elapsedSeconds + "");
        }
    };

    @Override
    public float getSizeInDp() {
        return 730f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the call through finishCall instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCall("cancel");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only at the first start: coming back to the screen must not place the call again.
        if (stopCount == 0) {
            initCallFlow();
        }
    }

    /**
     * Counts onStop calls. onStart uses it to run initCallFlow only once.
     */
    int stopCount = 0;

    @Override
    protected void onStop() {
        super.onStop();
        stopCount += 1;
        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is shown, the ringtone stops and the dialog closes only on the second
        // stop. Otherwise both happen on the first stop.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            if (stopCount == 2) {
                try {
                    if (ringPlayer != null && ringPlayer.isPlaying()) {
                        ringPlayer.stop();
                        ringPlayer.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtils.disMissDialog();
            }
        } else {
            try {
                if (ringPlayer != null && ringPlayer.isPlaying()) {
                    ringPlayer.stop();
                    ringPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogUtils.disMissDialog();
            // Clearing callState sends the tick back to polling randomMatch instead of counting
            // down a matched host.
            callState = "";
        }
    }

    private void finishCall(String reason) {
        try {
            // The null assignment keeps later calls from touching the released player.
            if (ringPlayer != null && ringPlayer.isPlaying()) {
                ringPlayer.stop();
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callType.equals("callAnchor") || callType.equals("callUser")) {
            cancelInvitation();
            // Reports the call with zero duration and the same start and end time, then clears
            // tokenChannel so it is not reported twice.
            if (tokenChannel != null) {
                HttpRequest.postForJson(this, "https://backend.example/api/callBill/finishVideoChat", "Authorization",
                        loginToken, "channelName", tokenChannel, "callStartTime", TimeUtils.getCurrentTime(),
                        "callEndTime", TimeUtils.getCurrentTime(), "timezone", timezone, "totalDuration", 0);
                tokenChannel = null;
            }
            // Only a timed-out callAnchor call opens the failure screen here, using the same
            // fail_type rule as the refused case.
            if (reason.equals("timeout") && callType.equals("callAnchor")) {
                Intent intent = new Intent(this, CallFailureActivity.class);
                intent.putExtra("key-calling-type", callType);
                intent.putExtra("key-calling-peer", peerId);
                intent.putExtra("isRandomMatch", isRandomMatch);
                if (invitationReceived) {
                    intent.putExtra("fail_type", "call_busy");
                } else {
                    intent.putExtra("fail_type", "call_fail");
                }
                startActivity(intent);
            }
        } else if (callType.equals("answerByAnchor") || callType.equals("answerByUser")) {
            // An incoming call is refused and reported only within the first 30 seconds and while
            // not accepting.
            if (elapsedSeconds < 30 && !accepting) {
                refuseInvitation(MyApplication.getInstance().getInvitationHolder().getRemoteInvitation());
                if (channelName != null) {
                    HttpRequest.postForJson(this, "https://backend.example/api/callBill/finishVideoChat", "Authorization",
                            loginToken, "channelName", channelName, "callStartTime", TimeUtils.getCurrentTime(),
                            "callEndTime", TimeUtils.getCurrentTime(), "timezone", timezone, "totalDuration", 0);
                    channelName = null;
                }
            }
        }
        // Every path ends here, so onDestroy then stops the tick and releases the player.
        CallActivity.this.finish();
    }

    /**
     * 展示头像和名称(Anchor)
     */
    private void showAnchorInfo(String response) {
        // Kept in anchorInfo for the tick's follow check at 30 seconds.
        anchorInfo = gson.fromJson(response, AnchorInformationData.class);
        if (!ValidateUtil.isEmpty(anchorInfo.getData().getProfileUrl())) {
            String icon_url = "";
            if (anchorInfo.getData().getProfileUrl().contains("http"))
                icon_url = anchorInfo.getData().getProfileUrl();
            else
                icon_url = "http://" + anchorInfo.getData().getProfileUrl();
            Glide.with(this).load(icon_url).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(iconView);
        }
        callingText.setText(anchorInfo.getData().getNickname());
    }

    /**
     * 展示头像和名称(User)
     */
    private void showUserInfo(String response) {
        VideoUserData userInfo = gson.fromJson(response, VideoUserData.class);
        if (!ValidateUtil.isEmpty(userInfo.getData().getProfileUrl())) {
            String icon_url = "";
            if (userInfo.getData().getProfileUrl().contains("http"))
                icon_url = userInfo.getData().getProfileUrl();
            else
                icon_url = "http://" + userInfo.getData().getProfileUrl();
            Glide.with(this).load(icon_url).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(iconView);
        }
        callingText.setText(userInfo.getData().getNickname());
    }

    /**
     * 加入频道
     */
    private void joinChannel() {
        String url = "https://backend.example/api/callBill/joinChannel";
        // The reply, tagged with this URL, sets channelJoined and accepts the invitation if accept
        // has already been pressed.
        HttpRequest.postForJson(this, url, "Authorization", loginToken, "channelName", channelName);
    }

    /**
     * 拨打流程初始化
     */
    private void initCallFlow() {
        SharedPrefsUtil.putValue(this, "isRandomMatch", "0");
        // On the calling side, accept is hidden and a token and channel are requested for peerId;
        // the reply sends the invitation.
        if (callType.equals("callAnchor") || callType.equals("callUser")) {
            //调用者获取token
            acceptButton.setVisibility(View.GONE);
            callingText.setVisibility(View.VISIBLE);
            String url = "https://backend.example/api/callBill/getVideoToken";
            HttpRequest.postForJson(this, url, "Authorization", loginToken, "hostId", peerId, "isRandomMatch", isRandomMatch);

        } else if (callType.equals("answerByAnchor") || callType.equals("answerByUser")) {
            joinChannel();
        }
        // The answering side loads the caller's profile: user details when a host answers, host
        // details when a user answers.
        if (callType.equals("answerByAnchor")) {
            HttpRequest.get(this, "https://backend.example/api/callBill/" + channelName);
        } else if (callType.equals("answerByUser")) {
            HttpRequest.get(this, "https://backend.example/api/callBill/getHostInChannel/" + channelName);
        }
    }
}
