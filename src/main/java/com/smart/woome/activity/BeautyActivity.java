/*
 * Shows the camera preview with adjustable beauty filtering and joins a video channel once a token
 * arrives. onCreate starts an HTTP token request and builds the RTC engine, the encoder settings
 * and the local preview. The token reply comes back as a ResultEvent on EventBus and triggers
 * joinChannel; a successful join opens the beauty dialog. Slider changes in that dialog come back
 * as MsgEvents that reapply all four beauty values, taking the changed one from the event and the
 * other three from shared preferences. The joined flag, set by the engine callbacks, decides
 * whether network-quality reports may call joinChannel again. onDestroy leaves the channel,
 * destroys the engine and unregisters from the bus.
 */
package com.smart.woome.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.VideoTokenData;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.fragment.BeautyFragment;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BeautyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_beauty)
    private ImageView ivBeauty;
    @ViewInject(R.id.rl_video)
    private RelativeLayout rl_video;
    @ViewInject(R.id.iv_call)
    private ImageView ivCall;

    /**
     * Used only by onEventMainThread to parse the token reply.
     */
    private Gson gson;
    private String TAG = "BeautyActivity";

    /**
     * Both are checked together by checkPermissions and requested together by requestPermissions.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Created once in initRtcEngine during onCreate; the other methods dereference it with no null
     * check.
     */
    private RtcEngine rtcEngine;
    /**
     * Filled from the token reply; joinChannel replaces an empty value with null.
     */
    private String token = "";
    private String channelName = "";
    private SurfaceView localView;
    private boolean permissionGranted;
    /**
     * Set true on join success or on the error codes onError tolerates, and reset in onDestroy;
     * while false, onNetworkQuality may start another join.
     */
    private boolean joined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        // Injection must come before setupListeners, because the annotated views are null until
        // then.
        x.view().inject(this);
        // Registered before setupListeners sends the token request, so this activity is already
        // subscribed when a ResultEvent can be posted.
        EventBus.getDefault().register(this);
        gson = new Gson();
        setupListeners();
        permissionGranted = checkPermissions();
        if (!permissionGranted) {
            requestPermissions();
        }
        // Runs straight after the permission request starts, without waiting for its result.
        initialize();
    }

    /**
     * Returns false at the first permission not yet granted, and true only when both are granted.
     */
    private boolean checkPermissions() {
        for (String permission : REQUIRED_PERMISSIONS) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void setupListeners(){
        ivBeauty.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        // The same string is matched as the event tag in onEventMainThread to pick out this
        // request's reply.
        String tokenUrl = "https://api.example/app/callBill/getRtcToken";
        HttpRequest.get(this, tokenUrl);
    }

    /**
     * Order matters: the engine must exist before video is enabled and before the preview canvas
     * is attached to it.
     */
    private void initialize() {
        initRtcEngine();
        configureVideo();
        setupLocalPreview();
    }

    private void initRtcEngine() {
        String appId = getString(R.string.agora_app_id);
        try {
            // A creation failure is logged and rethrown as a RuntimeException, so the activity
            // stops here instead of running with a null engine.
            rtcEngine = RtcEngine.create(getBaseContext(), appId, rtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void configureVideo() {
        rtcEngine.enableVideo();
        // Portrait-locked 1280x720 at 15 fps.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
    }

    private void setupLocalPreview() {
        localView = RtcEngine.CreateRendererView(getBaseContext());
        // Draws this surface above other surfaces in the window.
        localView.setZOrderMediaOverlay(true);
        rl_video.addView(localView);
        rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // Level beauty1 is stored starting at 1 and passed zero-based, clamped at 0. Values
        // beauty2 to beauty4 are divided by 100, so the defaults give level 0 and 0.5 for each of
        // the three floats.
        int beautyLevel = SharedPrefsUtil.getValue(this, "beauty1", 1);
        int beauty2 = SharedPrefsUtil.getValue(this, "beauty2", 50);
        int beauty3 = SharedPrefsUtil.getValue(this, "beauty3", 50);
        int beauty4 = SharedPrefsUtil.getValue(this, "beauty4", 50);
        float brightness = beauty2/100.0F;
        float lightness = beauty3/100.0F;
        float smoothness = beauty4/100.0F;
        rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(beautyLevel - 1 < 0 ? 0 : beautyLevel - 1, brightness, lightness, smoothness));
    }

    private void joinChannel() {
        // An empty token, or one equal to this literal text, becomes null, so the join is made
        // without a token.
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null; // no token
        }
        // the last nine characters of the stored user id serve as the RTC uid; without one, uid 0
        // lets the engine assign one
        String userId = "0";
        String user_id = SharedPrefsUtil.getValue(this, "user_id", "");
        if(!ValidateUtil.isEmpty(user_id)){
            // Nine decimal digits always fit in an int, so parseInt below cannot overflow; for
            // example, "12345678901" gives uid 345678901.
            userId = user_id.substring(user_id.length() - 9);
            Log.d("VideoActivity", userId);
        }
        rtcEngine.joinChannel(token, channelName, "Extra Optional Data",
                Integer.parseInt(userId));
    }

    public void closeScreen(){

        finish();

    }


    private void leaveChannel() {
        rtcEngine.leaveChannel();
    }

    /**
     * Engine callbacks; onJoinChannelSuccess and onError post their work with runOnUiThread before
     * touching dialogs, toasts or the joined flag.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String s, int i, int i1) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Masking prints the uid as unsigned; for example, -1 prints as 4294967295.
                    LogUtils.d(TAG, "Join channel success, uid: " + (i & 0xFFFFFFFFL));
                    // The dialog opens before joined is set, within the same UI-thread run.
                    showBeautyDialog();
                    joined = true;
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    LogUtils.d(TAG, "First remote video decoded, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
            super.onLeaveChannel(stats);
        }

        @Override
        public void onError(int err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "Join channel onError " + err);
                    // Codes 0 and 17 are treated as being in the channel; any other code shows a
                    // toast and closes the screen.
                    if(err == 17 || err == 0){
                        joined = true;
                    }else{
                        UIUtils.showToast(BeautyActivity.this, "Failed to connect video");
                        finish();
                    }

                }
            });
        }

        @Override
        public void onConnectionStateChanged(int status, int reason) {
            Log.d("state", status+"");
            Log.d("reason", reason+"");
            // Reason 4 closes the screen, with the same toast as a failing onError.
            if (reason == 4){
                UIUtils.showToast(BeautyActivity.this, "Failed to connect video");
                finish();
            }

        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            LogUtils.d("uid", uid+"");
            LogUtils.d("txQuality", txQuality+"");
            LogUtils.d("rxQuality", rxQuality+"");
            // A report with uid 0 and txQuality 0 while not joined starts another join; once
            // joined is true, these reports only log.
            if(uid == 0 && txQuality == 0 && !joined){
                joinChannel();
            }
        }
    };

    /**
     * Uses request code 100, the same code onFailed checks; a rationale dialog is shown when the
     * library asks for one.
     */
    private void requestPermissions() {
        Request request = AndPermission
                .with(this);
        request.requestCode(100);
        request.permission(REQUIRED_PERMISSIONS);
        request.rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode,
                          Rationale rationale) {
                AndPermission.rationaleDialog(BeautyActivity.this, rationale)
                        .show();
            }
        });
        request.callback(permissionCallback);
        request.start();
    }

    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100){
                // Permanently denied permissions lead to the settings dialog; otherwise the
                // request is repeated, so denials keep re-prompting.
                if (AndPermission.hasAlwaysDeniedPermission(BeautyActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(BeautyActivity.this, 100).show();
                } else {
                    requestPermissions();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        joined = false;
        // Leaves the channel before RtcEngine.destroy, because leaveChannel needs the engine
        // instance still alive.
        leaveChannel();
        RtcEngine.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are ANDed together, so any one denial makes checked false; an empty grantResults
        // leaves it true.
        if (requestCode == PERMISSION_REQ_ID) {
            boolean checked = true;
            for (int grantResult : grantResults) {
                checked &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (checked) {
                permissionGranted = true;
            } else {
                permissionGranted = false;

                UIUtils.showToast(this, "Need More Permission");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    private void showBeautyDialog() {

        DialogFragment newFragment;
        // Built with the "beautyActivity" argument; slider changes in this dialog come back
        // through onEventMsg.
        newFragment = new BeautyFragment("beautyActivity");
        try {
            // show can throw IllegalStateException once the activity has saved its state; the
            // exception is printed and no dialog is shown.
            newFragment.show(getSupportFragmentManager(), "beauty");
        } catch(Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_beauty:
                showBeautyDialog();
                break;
            case R.id.iv_call:
                finish();
                break;

        }

    }

    /**
     * Only the token request's tag is handled. "getError" closes the screen; any other result is
     * parsed for the token and channel name and then joined.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent msg){
        String tag = msg.getTag();
        String result = msg.getResult();
        if(tag.equals("https://api.example/app/callBill/getRtcToken")){
            if(result.equals("getError")){
                finish();
            }else{
                VideoTokenData videoTokenData = gson.fromJson(result, VideoTokenData.class);
                token = videoTokenData.getData().getVideoToken();
                channelName = videoTokenData.getData().getChannelName();
                joinChannel();
            }

        }
    }

    /**
     * Each tag carries one new value as a string, and the other three are read from preferences.
     * For example, tag "beauty3" with "70" sets the third float to 0.7; a level message of "1" or
     * "0" both become level 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(MsgEvent msg){
        String tag = msg.getTag();
        String msgStr = msg.getMsg();
        if(tag.equals("beauty1")){
            int beauty2 = SharedPrefsUtil.getValue(this, "beauty2", 50);
            int beauty3 = SharedPrefsUtil.getValue(this, "beauty3", 50);
            int beauty4 = SharedPrefsUtil.getValue(this, "beauty4", 50);
            float brightness = beauty2/100.0F;
            float lightness = beauty3/100.0F;
            float smoothness = beauty4/100.0F;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(Integer.parseInt(msgStr) - 1 >= 0 ? Integer.parseInt(msgStr) - 1 : 0, brightness, lightness, smoothness));
        }else if(tag.equals("beauty2")){
            int beautyLevel = SharedPrefsUtil.getValue(this, "beauty1", 1);
            int beauty3 = SharedPrefsUtil.getValue(this, "beauty3", 50);
            int beauty4 = SharedPrefsUtil.getValue(this, "beauty4", 50);
            float brightness = Integer.parseInt(msgStr)/100.0F;
            float lightness = beauty3/100.0F;
            float smoothness = beauty4/100.0F;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(beautyLevel - 1 < 0 ? 0 : beautyLevel - 1, brightness, lightness, smoothness));
        }else if(tag.equals("beauty3")){
            int beautyLevel = SharedPrefsUtil.getValue(this, "beauty1", 1);
            int beauty2 = SharedPrefsUtil.getValue(this, "beauty2", 50);
            int beauty4 = SharedPrefsUtil.getValue(this, "beauty4", 50);
            float brightness = beauty2/100.0F;
            float lightness = Integer.parseInt(msgStr)/100.0F;
            float smoothness = beauty4/100.0F;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(beautyLevel - 1 < 0 ? 0 : beautyLevel - 1, brightness, lightness, smoothness));
        }else if(tag.equals("beauty4")){
            int beautyLevel = SharedPrefsUtil.getValue(this, "beauty1", 1);
            int beauty2 = SharedPrefsUtil.getValue(this, "beauty2", 50);
            int beauty3 = SharedPrefsUtil.getValue(this, "beauty3", 50);
            float brightness = beauty2/100.0F;
            float lightness = beauty3/100.0F;
            float smoothness = Integer.parseInt(msgStr)/100.0F;
            rtcEngine.setBeautyEffectOptions(true, new BeautyOptions(beautyLevel - 1 < 0 ? 0 : beautyLevel - 1, brightness, lightness, smoothness));

        }


    }

    private static final int PERMISSION_REQ_ID = 1;
}
