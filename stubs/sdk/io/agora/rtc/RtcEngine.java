// Stand-in for Agora RTC's RtcEngine (io.agora.rtc), whose native video engine cannot run on a JVM.
// No media flows: settings are accepted, renderer views are plain SurfaceViews, and joining a
// channel reports onJoinChannelSuccess. Engines of this process in one channel see each other
// through onUserJoined (and onFirstRemoteVideoDecoded when the other has video enabled) and
// onUserOffline; while joined, onRtcStats reports the call duration every 2 seconds. Callbacks are
// delivered on the main looper.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {
    /** joinChannel while already in a channel: ERR_JOIN_CHANNEL_REJECTED. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = 17;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int STATS_INTERVAL_MS = 2000;

    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    /** The engine that the static destroy() releases: the one created last. */
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean videoEnabled;
    private VideoEncoderConfiguration encoderConfiguration;
    private String channel;
    private int uid;
    private long joinTime;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and appId are ignored here, so no App ID is checked, unlike Agora, which reports
     * an invalid App ID as an error.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    /**
     * Other engines in the channel are not told of the mute here, unlike Agora, where remote users
     * get a callback when this user's video state changes.
     */
    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    /**
     * The token and optionalInfo are ignored here, unlike Agora, where a project with tokens
     * enabled rejects a join whose token is missing or invalid.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (channel != null) {
                mainHandler.post(() -> handler.onError(ERR_JOIN_CHANNEL_REJECTED));
                return -ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            joinTime = SystemClock.elapsedRealtime();
            mainHandler.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
            List<RtcEngine> members = channels.computeIfAbsent(channelName, k -> new ArrayList<>());
            for (RtcEngine other : members) {
                other.seeJoin(this);
                seeJoin(other);
            }
            members.add(this);
        }
        mainHandler.postDelayed(reportStats, STATS_INTERVAL_MS);
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            for (RtcEngine other : members) {
                int leftUid = uid;
                other.mainHandler.post(() -> other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT));
            }
            channel = null;
        }
        mainHandler.removeCallbacks(reportStats);
        IRtcEngineEventHandler.RtcStats stats = stats();
        mainHandler.post(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    /** Tells this engine that another engine is in its channel. */
    private void seeJoin(RtcEngine other) {
        int otherUid = other.uid;
        mainHandler.post(() -> handler.onUserJoined(otherUid, 0));
        if (other.videoEnabled) {
            int width = other.encoderConfiguration != null ? other.encoderConfiguration.dimensions.width : 0;
            int height = other.encoderConfiguration != null ? other.encoderConfiguration.dimensions.height : 0;
            mainHandler.post(() -> handler.onFirstRemoteVideoDecoded(otherUid, width, height, 0));
        }
    }

    private IRtcEngineEventHandler.RtcStats stats() {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
        return stats;
    }

    private final Runnable reportStats = new Runnable() {
        @Override
        public void run() {
            handler.onRtcStats(stats());
            mainHandler.postDelayed(this, STATS_INTERVAL_MS);
        }
    };
}
