/*
 * Records a 3 to 15 second microphone clip while the voice button is held, uploads it, and lets
 * the user play it back, delete it, or submit it. Pressing starts MediaRecorder and recordTicker,
 * and releasing or the fifteenth tick calls stopRecording, which discards short clips and uploads
 * the rest. Network replies come back as ResultEvents on the main thread and are matched by their
 * request tag. The upload yields attachmentInfoId, which is then posted either at once, if the
 * user already pressed submit (isSubmited), or later from submitVoice. Playback counts down from
 * seconds, which loadDuration fills in on a background thread.
 */
package com.smart.woome.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.FileData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.Utils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import androidx.core.content.ContextCompat;

public class VoiceActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    /**
     * Filled by x.view().inject in onCreate, so these views are null until that call.
     */
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.iv_more)
    private ImageView ivMore;
    @ViewInject(R.id.tv_voice)
    private TextView tvVoiceTip;
    @ViewInject(R.id.tv_voice_time)
    private TextView tvVoiceTime;
    @ViewInject(R.id.iv_voice)
    private ImageView ivVoice;
    @ViewInject(R.id.ll_record_voice)
    private LinearLayout ll_record_voice;
    @ViewInject(R.id.rl_voice_success)
    private RelativeLayout rl_voice_success;
    @ViewInject(R.id.iv_listen_voice)
    private ImageView iv_listen_voice;
    @ViewInject(R.id.iv_remove_voice)
    private ImageView iv_remove_voice;
    @ViewInject(R.id.iv_animate)
    private ImageView iv_animate;

    /**
     * Path of the latest local recording, set in startRecording and null until then; playback
     * prefers it over voiceUrl.
     */
    private String voicePath;
    private Gson gson;
    private String token;
    /**
     * Id returned by a successful upload; submitVoice posts it directly when set and uploads the
     * file first when it is empty.
     */
    private String attachmentInfoId;
    private String voiceUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Set when a clip of at least 3 s is kept and cleared on delete; together with isSubmited it
     * decides whether back asks for confirmation.
     */
    private boolean hasRecording = false;
    /**
     * Once true, a later successful upload reply posts the attachment id immediately.
     */
    private boolean isSubmited = false;
    /**
     * Clip length in whole seconds used for the playback countdown; stays 5 until loadDuration
     * reads a non-zero duration.
     */
    int seconds = 5;
    Handler playHandler = new Handler();
    // 播放时每秒刷新剩余时长
    Runnable playTicker = new Runnable() {

        @Override
        public void run() {
            // Reposts itself before doing anything else, so it keeps firing every second until
            // removeCallbacks runs on pause, completion or onDestroy.
            playHandler.postDelayed(playTicker, 1000);
            if (mediaPlayer.isPlaying()) {
                int secondsPassed = mediaPlayer.getCurrentPosition() / 1000;
                // Example: seconds 10 and position 3400 ms give secondsPassed 3, so 6″ is shown;
                // the check keeps the label from going negative.
                if (seconds - secondsPassed - 1 >= 0) {
                    tvVoiceTime.setText((seconds - secondsPassed - 1) + "″");
                }
            }
        }
    };
    /**
     * True from the first listen tap until completion or a failed start; while it is true, taps
     * pause or resume the existing player instead of building a new one.
     */
    boolean playerStarted = false;
    private MediaRecorder mRecorder;
    /**
     * Counts completed one-second ticks of the current recording and is reset to 0 when recording
     * stops.
     */
    int recordSeconds = 0;
    Handler recordHandler = new Handler();
    // 录音计时，满15秒自动停止
    Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            // The first tick comes 1 s after start, so the value equals the whole seconds recorded
            // so far.
            recordSeconds++;
            recordHandler.postDelayed(recordTicker, 1000);
            tvVoiceTip.setTextColor(getResources().getColor(R.color.hot_follow));
            tvVoiceTip.setText(recordSeconds + "S");
            // At 15 ticks the recording ends. stopRecording nulls mRecorder, so the later
            // ACTION_UP skips a second stop. The tick was already reposted above, so it must be
            // removed here.
            if (recordSeconds >= 15) {
                stopRecording();
                recordSeconds = 0;
                recordHandler.removeCallbacks(recordTicker);
                ll_record_voice.setVisibility(View.GONE);
                rl_voice_success.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Checked as a group by checkPermissions, and the same array is passed to the AndPermission
     * request.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            permission.RECORD_AUDIO, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE};

    private boolean isGranted;
    /**
     * 检查所需权限是否都已授予
     */
    private boolean checkPermissions() {
        // Returns false at the first missing permission, and true only when all three are granted.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        //创建MediaRecorder
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The name uses the time to the second, so two recordings started in the same second share
        // one path.
        Date date = new Date();
        String fileName = sdf.format(date);
        voicePath = Utils.getInstance().getAudioFile().getAbsolutePath() + "/" + fileName + ".mp3";
        // MediaRecorder needs its source, then its format, then its encoder and output file, then
        // prepare and start, in that order; a different order throws IllegalStateException.
        mRecorder = new MediaRecorder();
        //设置麦克风
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置输出文件的格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //设置音频文件的编码
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //设置输出文件的路径
        mRecorder.setOutputFile(voicePath);

        // The ticker is posted only if start succeeds. On failure mRecorder stays non-null but
        // unstarted, so the next stop goes through the catch path.
        try {
            //准备、开始
            mRecorder.prepare();
            mRecorder.start();
            recordHandler.postDelayed(recordTicker, 1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        if (mRecorder != null) {
            // Listeners are cleared first so no callback reaches the activity while the recorder
            // is being torn down.
            mRecorder.setOnErrorListener(null);
            mRecorder.setOnInfoListener(null);
            mRecorder.setPreviewDisplay(null);
            // stop throws when nothing valid was recorded, for example right after start. The
            // catches swap in a fresh recorder so that release below always has an object to act
            // on.
            try {
                mRecorder.stop();
            } catch (IllegalStateException e) {
                mRecorder = null;
                mRecorder = new MediaRecorder();
            } catch (RuntimeException e) {
                mRecorder = null;
                mRecorder = new MediaRecorder();
            }
            mRecorder.release();
            mRecorder = null;
        }
        File file = new File(voicePath);
        // recordSeconds counts whole ticks, so a 2.9 s hold gives 2 and the file is deleted, while
        // a 3 s hold is kept and uploaded.
        if(recordSeconds<3){
            tvVoiceTip.setTextColor(getResources().getColor(R.color.hot_follow));
            tvVoiceTip.setText("Recording time is less than 3s");
            file.delete();
        }else{
            ivMore.setVisibility(View.VISIBLE);
            ll_record_voice.setVisibility(View.GONE);
            rl_voice_success.setVisibility(View.VISIBLE);
            // Its response is handled in onEventMainThread under the upload tag.
            HttpRequest.upLoadSimpleFile(VoiceActivity.this, file);
            hasRecording = true;
        }
        // Runs on both branches so the next recording counts from zero with no stale ticker.
        recordSeconds = 0;
        recordHandler.removeCallbacks(recordTicker);
    }

    private void requestPermissions() {
        Request request = AndPermission.with(VoiceActivity.this);
        // Code 100 matches the check in onFailed and the settings dialog request.
        request.requestCode(100);
        request.permission(REQUIRED_PERMISSIONS);
        request.rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(VoiceActivity.this, rationale).show();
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
            // If the denial is permanent, the settings screen dialog is shown; otherwise the
            // request is made again after each denial.
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(VoiceActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(VoiceActivity.this, 100).show();
                } else {
                    requestPermissions();
                }
            }
        }
    };

    private void initViews(){
        tvTitle.setText("Voice");
        tvBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        iv_listen_voice.setOnClickListener(this);
        iv_remove_voice.setOnClickListener(this);
        ivVoice.setBackgroundResource(R.drawable.voice_normal);
        ivVoice.setOnTouchListener(this);
        // iv_animate's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_animate.getBackground();
        // When the activity opens with an existing voice, the played-back panel is shown;
        // otherwise the recorder panel is shown.
        if (!ValidateUtil.isEmpty(voiceUrl)) {
            ll_record_voice.setVisibility(View.GONE);
            rl_voice_success.setVisibility(View.VISIBLE);
        } else {
            ll_record_voice.setVisibility(View.VISIBLE);
            rl_voice_success.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The confirmation appears only when a kept recording has not been submitted yet.
                if (hasRecording && !isSubmited) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.iv_more:
                submitVoice();
                break;
            case R.id.iv_listen_voice:
                if (!playerStarted) {
                    playerStarted = true;
                    String listenPath;
                    // A local recording takes priority over the remote voice.
                    if (!ValidateUtil.isEmpty(voicePath)) {
                        listenPath = voicePath;
                    } else {
                        listenPath = "http://" + voiceUrl;
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(listenPath);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            Glide.with(this).asGif().load(R.raw.play_voice).into(iv_listen_voice);
                        } else {
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        playerStarted = false;
                        Glide.with(this).asDrawable().load(R.drawable.voice).into(iv_listen_voice);
                    }
                    // On finish, the player is released and the ticker stopped, so the next tap
                    // creates a new player.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                                playHandler.removeCallbacks(playTicker);
                            }
                            playerStarted = false;
                            Glide.with(VoiceActivity.this).asDrawable().load(R.drawable.voice).into(iv_listen_voice);
                            // Reading the duration again resets the label to the full length after
                            // the countdown.
                            loadDuration(listenPath);
                        }
                    });
                    playHandler.postDelayed(playTicker, 1000);
                } else {
                    // The ticker is removed while paused, so the countdown freezes and then
                    // continues on resume.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playHandler.removeCallbacks(playTicker);
                        Glide.with(this).asDrawable().load(R.drawable.voice).into(iv_listen_voice);
                    } else {
                        mediaPlayer.start();
                        playHandler.postDelayed(playTicker, 1000);
                        Glide.with(this).asGif().load(R.raw.play_voice).into(iv_listen_voice);
                    }
                }
                break;
            case R.id.iv_remove_voice:
                // The interface resets at once without waiting for the reply; the delete tag
                // branch in onEventMainThread does nothing.
                HttpRequest.delete(VoiceActivity.this, "https://api.voiceapp.example/app/host/deleteVoiceAttachment");
                ll_record_voice.setVisibility(View.VISIBLE);
                rl_voice_success.setVisibility(View.GONE);
                tvVoiceTip.setTextColor(getResources().getColor(R.color.theme_dark));
                tvVoiceTip.setText("Click and speak 3-15s");
                ivMore.setVisibility(View.GONE);
                hasRecording = false;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        // Injection must come before anything touches a view field, including initViews below.
        x.view().inject(this);
        Utils.setContext(this);
        // Registered so onEventMainThread receives ResultEvents; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        voiceUrl = getIntent().getStringExtra("voiceUrl");

        // Runs on a worker thread and writes the label later through runOnUiThread.
        loadDuration("http://" + voiceUrl);
        gson = new Gson();
        initViews();
        isGranted = checkPermissions();
        // The request is made only if at least one required permission is missing.
        if (!isGranted) {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the player is released here, because the recorder is already torn down in onStop.
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playHandler.removeCallbacks(playTicker);
        Utils.setContext(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only results for request code 1 change isGranted; every result still reaches super.
        if (requestCode == 1) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                isGranted = true;
            } else {
                isGranted = false;
                UIUtils.showToast(this,"Need More Permission");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is paused rather than released, so playerStarted still lets a later tap resume
        // it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Leaving the screen mid-recording stops and releases the recorder without the length
        // check or upload that stopRecording does.
        if (mRecorder != null) {
            mRecorder.setOnErrorListener(null);
            mRecorder.setOnInfoListener(null);
            mRecorder.setPreviewDisplay(null);
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                mRecorder = null;
                mRecorder = new MediaRecorder();
            }
            mRecorder.release();
            mRecorder = null;
        }
        recordSeconds = 0;
        recordHandler.removeCallbacks(recordTicker);
    }

    /**
     * MAIN mode delivers on the UI thread so views can be changed; each reply is routed by its
     * tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent result) {
        String tag = result.getTag();
        String body = result.getResult();
        if (tag.equals("https://service.example/api/attachmentInfo/uploadFile")) {
            // The progress dialog is a shared static, so it is dismissed and nulled to keep a
            // stale one from being reused.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog
                    .isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            // The body "uploadFail" marks a failed upload; the local file is removed and the
            // recorder panel is shown again.
            if (body.equals("uploadFail")) {
                File file = new File(voicePath);
                file.delete();
                tvVoiceTip.setTextColor(getResources().getColor(R.color.theme_dark));
                tvVoiceTip.setText("Click and speak 3-15s");
                ll_record_voice.setVisibility(View.VISIBLE);
                rl_voice_success.setVisibility(View.GONE);
                UIUtils.showToast(this, "Record audio failure!");
            } else {
                FileData data = gson.fromJson(body, FileData.class);
                attachmentInfoId = data.getData().getAttachmentInfoId();
                ll_record_voice.setVisibility(View.GONE);
                rl_voice_success.setVisibility(View.VISIBLE);
                // This covers a submit pressed before the upload finished, because submitVoice
                // re-uploaded and set isSubmited.
                if (isSubmited) {
                    HttpRequest.postForJson(this, "https://api.voiceapp.example/app/host/uploadVoiceAttachment", "Authorization", token, "attachmentInfoId", attachmentInfoId);
                }
            }
        } else if (tag.equals("https://api.voiceapp.example/app/host/uploadVoiceAttachment")) {
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (body.equals("postError")) {
                // A Timeout toast is shown only when no toast is currently held by UIUtils; a
                // successful post closes the screen.
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                finish();
            }
        } else if (tag.equals("https://api.voiceapp.example/app/host/deleteVoiceAttachment")) {

        }
    }

    private void submitVoice() {
        ProgressUtils.setProgress(this, "Submitting");
        isSubmited = true;
        // A clip that is already uploaded is posted straight away. Otherwise the file is uploaded
        // first and the upload reply posts the id, since isSubmited is now true.
        if (!ValidateUtil.isEmpty(attachmentInfoId)) {
            HttpRequest.postForJson(this, "https://api.voiceapp.example/app/host/uploadVoiceAttachment", "Authorization", token, "attachmentInfoId", attachmentInfoId);
        } else {
            HttpRequest.upLoadSimpleFile(VoiceActivity.this, new File(voicePath));
        }
    }

    private void showExitDialog() {
        final View view = View.inflate(VoiceActivity.this, R.layout.dialog_layout, null);
        TextView message = view.findViewById(R.id.message);
        Button ensure = view.findViewById(R.id.dialog_ensure);
        Button cancel = view.findViewById(R.id.dialog_cancel);
        message.setText("The audio is not saved. Are you sure to exit?");
        AlertDialog dialog = new AlertDialog.Builder(VoiceActivity.this).create();
        dialog.setView(view);
        dialog.show();
        // The size is set after show so it takes effect: a 1080×1920 display gives a 972×576
        // dialog.
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.3);
        lp.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Confirming leaves without submitting, so the unsaved clip is abandoned.
        ensure.setOnClickListener(view1 -> {
            finish();
            dialog.dismiss();
        });
        cancel.setOnClickListener(view12 -> dialog.dismiss());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Without RECORD_AUDIO, all three permissions are requested and the touch is
                // consumed without recording.
                if (ContextCompat.checkSelfPermission(this, permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                    return true;
                }
                Glide.with(this).asGif().load(R.raw.voice).into(ivVoice);
                startRecording();
                // Returning true for DOWN is what lets this view receive the later MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                Glide.with(this).load(R.drawable.voice_normal).into(ivVoice);
                if (mRecorder != null) {
                    // The elapsed time is shown before stopRecording resets recordSeconds to zero.
                    tvVoiceTime.setText(recordSeconds + "″");
                    stopRecording();
                }
                return true;
        }
        // Any other action is not handled and the recorder keeps running.
        return false;
    }

    /**
     * 获取语音长度
     */
    private void loadDuration(final String path){
        // prepare blocks, so a separate short-lived MediaPlayer reads the duration off the UI
        // thread without touching the playback field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    final int duration = mediaPlayer.getDuration();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A duration of 0 leaves seconds unchanged. 12800 ms gives 12″, and
                            // the modulo makes 75000 ms give 15″.
                            if (duration != 0){
                                int timeRange = duration / 1000;
                                seconds = timeRange % 60;
                                tvVoiceTime.setText((seconds) + "″");
                            }
                        }
                    });
                    mediaPlayer.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
