/*
 * Runs a random-match screen: while it is resumed it plays a looping ringtone, shows an
 * elapsed-time counter and polls the random-match endpoint every five seconds from a one-second
 * Handler tick. A match reply with a host id other than "-1" leads to a video-token request. The
 * token reply stores the token, sends an invitation through the hosting BaseActivity and sets
 * status to "success". After that the same tick re-sends the invitation every five seconds and
 * gives up after thirty ticks. Replies arrive as EventBus ResultEvents on the main thread, so
 * registration follows onResume and onPause.
 */
package com.smart.woome.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.login.LogoutHelper;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.activity.BaseActivity;
import com.smart.woome.application.MyApplication;
import com.smart.woome.data.RandomData;
import com.smart.woome.data.VideoTokenData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.DialogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.io.IOException;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现界面
 */
public class FindFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button btn_cancel, btn_again;
    private RelativeLayout rlMatching, rlMatchFail;
    private ImageView iv_icon, iv_background;
    private RelativeLayout rl_top2;
    private TextView tv_back;
    private com.google.gson.Gson gson;
    private Activity activity;
    private MediaPlayer mediaPlayer;
    /**
     * Channel from the last token reply. Non-null means a finishVideoChat report is still owed,
     * and every path that sends one sets this back to null so the report goes out once.
     */
    private String channelName;
    /**
     * Either "" or "success". "success" switches the timer from polling for a match to counting
     * down the sent invitation with chatCountdown.
     */
    private String status = "";
    public TextView tv_matchTime;
    /**
     * Seconds left in the one-minute match window. The timer shows 60 minus this value and treats
     * the window as failed once it drops below 1.
     */
    public int countdown = 60;
    /**
     * Ticks left for the sent invitation to be answered. Each token reply resets it to 30.
     */
    int chatCountdown = 30;
    /**
     * Last parsed match reply, kept so the timer can re-send the invitation to the same host.
     */
    RandomData randomData;

    /**
     * Caches the host activity, which requests, Glide and shared prefs all use as context, and the
     * Gson that parses every reply.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new com.google.gson.Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        initViews();
        return rootView;
    }

    /**
     * HTTP replies are matched by their request URL, other events by a plain name. The results
     * "getError" and "postError" are skipped and leave the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.example/app/host/randomMatch")) {
            if (!result.equals("getError")) {
                // A balance failure ends the attempt: the fail layout and top bar replace the
                // matching layout, and the ringtone and timer stop.
                if (result.equals("Insufficient user balance")) {
                    rlMatching.setVisibility(View.GONE);
                    rlMatchFail.setVisibility(View.VISIBLE);
                    rl_top2.setVisibility(View.VISIBLE);
                    DialogUtils.showNoMoney(activity, "");
                    stopRingtone();
                    handler.removeCallbacks(timerRunnable);
                } else {
                    randomData = gson.fromJson(result, RandomData.class);
                    // Only a host id other than "-1" leads on to the token request. Otherwise
                    // nothing happens until the timer's next five-second poll.
                    if (!"-1".equals(randomData.getData().getHostId())) {
                        HttpRequest.postForJson(activity, "https://api.example/app/callBill/getVideoToken",
                                "Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""),
                                "hostId", randomData.getData().getHostId(),
                                "isRandomMatch", "1");

                        if (!ValidateUtil.isEmpty(randomData.getData().getProfileUrl())) {
                            String url;
                            if (randomData.getData().getProfileUrl().contains("http")) {
                                url = randomData.getData().getProfileUrl();
                            } else {
                                url = "http://" + randomData.getData().getProfileUrl();
                            }
                            Glide.with(activity).load(url).into(iv_icon);
                        }
                    }
                }
            }
        } else if (tag.equals("https://api.example/app/callBill/getVideoToken")) {
            if (!result.equals("postError")) {
                if (result.equals("Insufficient user balance")) {
                    DialogUtils.showNoMoney(activity, "");
                } else {
                    // Stores the token and the random-match flag in shared prefs, then invites the
                    // host on the returned channel, addressed by the last nine characters of its
                    // id. The host id must therefore be at least nine characters long.
                    VideoTokenData videoTokenData = gson.fromJson(result, VideoTokenData.class);
                    String callingToken = videoTokenData.getData().getVideoToken();

                    channelName = videoTokenData.getData().getChannelName();

                    //通话token存入SP
                    SharedPrefsUtil.putValue(activity, "key-calling-token", callingToken);
                    SharedPrefsUtil.putValue(activity, "isRandomMatch", "1");

                    ((BaseActivity) getActivity()).sendInvitation(
                            randomData.getData().getHostId().substring(randomData.getData().getHostId().length() - 9), channelName);

                    //保存对方id
                    ((BaseActivity) getActivity()).setPeerId(randomData.getData().getHostId());

                    MyApplication.getInstance().setChannel("findFragment");
                    // Resetting chatCountdown and setting status to "success" hands control to the
                    // timer's invitation branch. Clearing invitationReceived lets the five-second
                    // re-send run until the peer answers.
                    chatCountdown = 30;
                    status = "success";
                    ((BaseActivity) getActivity()).invitationReceived = false;
                }
            }

        } else if (tag.equals("fallError")) {
            // A refused invitation shows the fail layout. channelName is dropped without a
            // finishVideoChat call, so later cancel or stop paths send none for it.
            if (result.equals("LocalInvitationRefused")) {
                rlMatching.setVisibility(View.GONE);
                rlMatchFail.setVisibility(View.VISIBLE);
                rl_top2.setVisibility(View.VISIBLE);
                stopRingtone();
                channelName = null;
                handler.removeCallbacks(timerRunnable);
            }
        } else if (tag.equals("charge")) {
            // Both charge results select rb1 in the host's rg_group and cancel the pending
            // invitation.
            if (result.equals("cancel_charge")) {
                RadioGroup radioGroup = activity.findViewById(R.id.rg_group);
                radioGroup.check(R.id.rb1);
                ((BaseActivity) getActivity()).cancelInvitation();

            } else if (result.equals("go_charge")) {
                RadioGroup radioGroup = activity.findViewById(R.id.rg_group);
                radioGroup.check(R.id.rb1);
                ((BaseActivity) getActivity()).cancelInvitation();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onClick(View v) {
        // Cancel and back both select rb1 in the host's rg_group and cancel the invitation. If a
        // channel is open, they report it finished with start and end set to the current time and
        // a total duration of 0.
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.tv_back:
                RadioGroup radioGroup = activity.findViewById(R.id.rg_group);
                radioGroup.check(R.id.rb1);
                ((BaseActivity) getActivity()).cancelInvitation();

                if (channelName != null) {
                    HttpRequest.postForJson(activity, "https://api.example/app/callBill/finishVideoChat", "Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""),
                            "channelName", channelName, "callStartTime", TimeUtils.getCurrentTime(), "callEndTime", TimeUtils.getCurrentTime(),
                            "timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT), "totalDuration", 0);

                    channelName = null;
                }

                // Clearing restarted makes the next onResume reset the counter to 00:00 and 60
                // seconds instead of keeping the old count.
                restarted = false;
                break;
            case R.id.btn_again:
                // Retry clears status so the timer polls for a match again, and restarts the
                // one-minute window from 00:00 with the ringtone.
                status = "";
                rlMatchFail.setVisibility(View.GONE);
                rl_top2.setVisibility(View.GONE);
                rlMatching.setVisibility(View.VISIBLE);
                HttpRequest.get(activity, "https://api.example/app/host/randomMatch");
                tv_matchTime.setText("00:00");
                countdown = 60;
                handler.postDelayed(timerRunnable, 1000);
                playRingtone();
                break;
        }
    }

    /**
     * Stops and releases the player only while it is playing, then nulls it so playRingtone builds
     * a new one. Exceptions are printed and swallowed.
     */
    private void stopRingtone() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears LogoutHelper.paused, the flag onStop checks before sending finishVideoChat.
        LogoutHelper.paused = false;
        Glide.with(activity).asGif().load(R.raw.find).into(iv_background);
        // Subscribes before the timer starts, so replies to the match requests it triggers reach
        // onEventMainThread.
        EventBus.getDefault().register(this);//订阅
        rlMatching.setVisibility(View.VISIBLE);
        rlMatchFail.setVisibility(View.GONE);
        rl_top2.setVisibility(View.GONE);

        // Every onStart sets restarted, so a resume that follows onStart keeps the paused count
        // and text. Only a resume without it, or one after cancel cleared the flag, resets to
        // 00:00 and 60.
        if (restarted) {
            restarted = false;
        } else {
            tv_matchTime.setText("00:00");
            countdown = 60;
        }

        handler.postDelayed(timerRunnable, 1000);
        playRingtone();
    }

    @Override
    public void onPause() {
        // Leaving the screen cancels the invitation and stops events, the timer and the ringtone.
        // It also clears status and swaps the animated background for a still image. channelName
        // is kept so onStop can still report it.
        super.onPause();
        ((BaseActivity) getActivity()).cancelInvitation();

        EventBus.getDefault().unregister(this);//解除订阅
        handler.removeCallbacks(timerRunnable);
        status = "";
        stopRingtone();
        DialogUtils.disMissDialog();
        Glide.with(activity).load(R.drawable.call_bg).into(iv_background);
    }

    /**
     * Bound to the looper of the thread that builds the fragment. It drives timerRunnable once per
     * second.
     */
    Handler handler = new Handler();
    /**
     * Each tick lowers countdown and shows 60 minus it as seconds. For example, countdown 59 shows
     * "00:01", 45 shows "00:15", and 0 gives "60", which is shown as "00:00".
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // This method is run in the UI thread
            countdown--;
            Log.d("MainTime", "" + countdown);
            String time = Integer.toString(60 - countdown);
            StringBuilder sb = new StringBuilder("00:");
            if (time.length() == 1) {
                tv_matchTime.setText(sb.append("0").append(time));
            } else {
                if (time.equals("60")) {
                    time = "00";
                }
                tv_matchTime.setText(sb.append(time));
            }
            // The next tick is posted before the checks below, so ending the window depends on the
            // removeCallbacks call cancelling it.
            handler.postDelayed(this, 1000);
            // After 60 ticks the window fails: countdown goes back to 60, the invitation is
            // cancelled, the fail layout is shown and the ringtone stops.
            if (countdown < 1) {
                countdown = 60;
                handler.removeCallbacks(timerRunnable);
                ((BaseActivity) getActivity()).cancelInvitation();
                rlMatching.setVisibility(View.GONE);
                rlMatchFail.setVisibility(View.VISIBLE);
                rl_top2.setVisibility(View.VISIBLE);
                stopRingtone();
            }
            // In the invitation phase chatCountdown falls by one per tick. At 0 the invitation is
            // cancelled, any channel is closed with a zero-duration report, a new match is
            // requested and status is cleared.
            if (!ValidateUtil.isEmpty(status) && status.equals("success")) {
                chatCountdown--;
                if (chatCountdown < 1) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).cancelInvitation();
                    }

                    if (channelName != null) {
                        HttpRequest.postForJson(activity, "https://api.example/app/callBill/finishVideoChat", "Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""),
                                "channelName", channelName, "callStartTime", TimeUtils.getCurrentTime(), "callEndTime", TimeUtils.getCurrentTime(),
                                "timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT), "totalDuration", 0);

                        channelName = null;
                    }

                    HttpRequest.get(activity, "https://api.example/app/host/randomMatch");
                    status = "";
                } else if (chatCountdown % 5 == 0) {
                    // At chatCountdown 25, 20, 15, 10 and 5, the invitation is re-sent to the same
                    // host, but only if a channel exists and BaseActivity has not marked it
                    // received.
                    if (getActivity() != null && !ValidateUtil.isEmpty(channelName) && !((BaseActivity) getActivity()).invitationReceived) {
                        ((BaseActivity) getActivity()).cancelInvitation();
                        ((BaseActivity) getActivity()).sendInvitation(
                                randomData.getData().getHostId().substring(randomData.getData().getHostId().length() - 9), channelName);

                        //保存对方id
                        ((BaseActivity) getActivity()).setPeerId(randomData.getData().getHostId());

                        MyApplication.getInstance().setChannel("findFragment");
                    }
                }
            } else {
                //每隔五秒刷新一次
                if (countdown % 5 == 0) {
                    // Countdown values 55, 50 and so on down to 5 each send one match request.
                    HttpRequest.get(activity, "https://api.example/app/host/randomMatch");
                }
            }
        }
    };

    /**
     * Set true by every onStart and cleared by onResume and by cancel. It decides whether onResume
     * resets the counter.
     */
    boolean restarted = false;

    @Override
    public void onStart() {
        super.onStart();
        restarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reports an open channel as finished with zero duration unless LogoutHelper.paused is
        // set. Sending clears both channelName and the flag.
        if (channelName != null && !LogoutHelper.paused) {
            HttpRequest.postForJson(activity, "https://api.example/app/callBill/finishVideoChat", "Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""),
                    "channelName", channelName, "callStartTime", TimeUtils.getCurrentTime(), "callEndTime", TimeUtils.getCurrentTime(),
                    "timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT), "totalDuration", 0);

            channelName = null;
            LogoutHelper.paused = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs from onCreateView, so the view fields stay null until the view exists. The cancel, back
     * and retry views all route to onClick.
     */
    private void initViews() {
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_again = rootView.findViewById(R.id.btn_again);
        rlMatching = rootView.findViewById(R.id.rl_matching);
        rlMatchFail = rootView.findViewById(R.id.rl_matchFail);
        iv_icon = rootView.findViewById(R.id.iv_icon);
        iv_background = rootView.findViewById(R.id.iv_background);
        rl_top2 = rootView.findViewById(R.id.rl_top2);
        tv_back = rootView.findViewById(R.id.tv_back);
        tv_matchTime = rootView.findViewById(R.id.tv_matchTime);

        tv_back.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_again.setOnClickListener(this);
    }

    /**
     * 播放铃声
     */
    private void playRingtone() {
        // Creates the looping call_voice player when none exists, so a fresh one is built after
        // stopRingtone nulls it. Prepare errors are printed and playback still starts.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, R.raw.call_voice);
        }

        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }
}
