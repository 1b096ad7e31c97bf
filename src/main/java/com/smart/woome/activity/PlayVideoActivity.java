/*
 * Plays one video full screen and lets the viewer follow its host, like the video and send gifts.
 * onCreate picks the video address and data bean from the intent's "type" extra and binds cached
 * host info, then initViews loads a cover, reads the duration on a background thread and starts
 * playback on the UI thread. Network calls go through HttpRequest, and their replies come back as
 * ResultEvent on the main thread; onEventMainThread matches each reply by its request address and
 * updates views, SharedPrefs caches and the bean. Three Handlers drive timed work: a 100 ms
 * progress poll, a gift-animation hide and a follow-animation hide.
 */
package com.smart.woome.activity;

import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.AnchorInformationData;
import com.smart.woome.data.AnchorTopVideoLikeData;
import com.smart.woome.data.GiftData;
import com.smart.woome.data.LookDynamicData;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.event.DataEvent;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.fragment.GiftsFragment;
import com.smart.woome.utils.DialogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.IndicatorSeekBar;
import com.smart.woome.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlayVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default address; onCreate replaces it only when the type extra is "dynamic" or
     * "information".
     */
    private String videoUrl = "http://media.example/app/2020-07-14/1358977942159392-1.mp4";


    @ViewInject(R.id.iv_icon)
    private ImageView ivIcon;

    @ViewInject(R.id.iv_follow)
    private ImageView ivFollow;

    @ViewInject(R.id.iv_video_follow)
    private ImageView ivVideoFollow;

    @ViewInject(R.id.tv_video_follow)
    private TextView tvVideoFollow;

    @ViewInject(R.id.iv_video_gift)
    private ImageView ivVideoGift;

    @ViewInject(R.id.tv_nick)
    private TextView tv_nick;

    @ViewInject(R.id.iv_sex)
    private ImageView iv_sex;

    @ViewInject(R.id.tv_dynamic)
    private TextView tv_dynamic;

    @ViewInject(R.id.vv_video)
    private VideoView vvVideo;

    @ViewInject(R.id.iv_thumb)
    private ImageView ivThumb;

    @ViewInject(R.id.iv_play)
    private ImageView ivPlay;

    @ViewInject(R.id.iv_gift_gif)
    private ImageView ivGiftGif;

    @ViewInject(R.id.tv_back)
    private TextView tvBack;

    @ViewInject(R.id.tv_gift)
    private TextView tvGift;

    @ViewInject(R.id.seekbar)
    private IndicatorSeekBar seekBar;

    @ViewInject(R.id.loadingView)
    private LoadingView loadingView;

    /**
     * Chooses which bean below is filled and which like and gift endpoints are called; the bean
     * for the other type stays null.
     */
    private String type;
    /**
     * Filled only for "dynamic"; its like and gift counts are changed here and reposted as a
     * DataEvent tagged "dynamicData".
     */
    private LookDynamicData.DataBean.ContentBean dynamicBean;
    private AnchorInformationData.DataBean.WaterData informationBean;
    private String hostId;
    /**
     * Read from prefs with a default of 1; the comparisons with 1 unbox it and gate following,
     * liking, gifting and balance loading.
     */
    private Long roleId;

    private AnchorInformationData anchorInformationData;
    private String userInfoJson;
    private String loginToken;

    private Gson gson;
    private ArrayList<GiftData.DataBean> giftList;

    /**
     * Set by bindBalance, then passed to the gift dialog and to the insufficient-balance dialog.
     */
    private String balance;

    /**
     * The gift most recently sent; the gift reply reads it to choose which animation to show.
     */
    private GiftData.DataBean selectedGift;

    /**
     * Duration in milliseconds as a string from the metadata retriever; it becomes the seek bar
     * maximum.
     */
    private String duration = "0";

    /**
     * Seconds counted by giftHideTask since the last gift reply; a nonzero value tells the gift
     * reply that an animation is already showing, so the gift is treated as a combo.
     */
    int giftHideTicks = 0;
    Handler giftHandler = new Handler();
    Runnable giftHideTask = new Runnable() {
        @Override
        public void run() {
            giftHideTicks ++;
            // Reposted before the check so the loop keeps going; on the fifth tick,
            // removeCallbacks below cancels this just-posted run.
            giftHandler.postDelayed(giftHideTask, 1000);
            // Five ticks after the last reset, this hides the animation and combo text, clears the
            // stored giftId so the next send starts a new combo, and zeroes both counters.
            if (giftHideTicks == 5) {
                ivGiftGif.setVisibility(View.GONE);
                tvGift.setVisibility(View.GONE);
                SharedPrefsUtil.putValue(PlayVideoActivity.this, "giftId", "");
                giftHideTicks = 0;
                giftHandler.removeCallbacks(giftHideTask);
                giftComboCount = 0;
            }
        }
    };

    int followHideTicks = 0;
    Handler followHandler = new Handler();
    Runnable followHideTask = new Runnable() {
        @Override
        public void run() {
            followHideTicks ++;
            followHandler.postDelayed(followHideTask, 1000);
            // On the first tick, about one second after the follow reply, the follow animation is
            // hidden and the rescheduled run is cancelled.
            if (followHideTicks == 1) {
                ivFollow.setVisibility(View.GONE);
                followHandler.removeCallbacks(followHideTask);
            }
        }
    };

    /**
     * Number of times the same giftId has been sent in a row; onGiftEvent sets it to 1 or
     * increments it, and giftHideTask clears it.
     */
    int giftComboCount = 0;

    Handler progressHandler = new Handler();
    /**
     * Started by playVideo and removed in onDestroy; it keeps polling while paused but only
     * updates views while playing. Progress is the position in ms, which matches a seek bar whose
     * max is the duration in ms.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            progressHandler.postDelayed(progressTask, 100);
            if (vvVideo.isPlaying()) {
                ivThumb.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                int progress = vvVideo.getCurrentPosition();
                seekBar.setProgress(progress);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo);
        // Injection fills the @ViewInject fields, so it must come before any view is touched;
        // registering lets the @Subscribe methods receive replies.
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();

        type = getIntent().getStringExtra("type");
        if (type.equals("dynamic")) {
            dynamicBean = (LookDynamicData.DataBean.ContentBean) getIntent().getSerializableExtra("dynamicData");
            videoUrl = "http://" + dynamicBean.getAttachmentUrlList().get(0);
        } else if (type.equals("information")) {
            informationBean = (AnchorInformationData.DataBean.WaterData) getIntent().getSerializableExtra("waterData");
            videoUrl = "http://" + informationBean.getAttachmentUrl();
        }

        hostId = getIntent().getStringExtra("hostId");

        // The token is sent as the Authorization header on the gift posts.
        loginToken = SharedPrefsUtil.getValue(PlayVideoActivity.this, "login_token", "");
        roleId = SharedPrefsUtil.getLongValue(PlayVideoActivity.this, "role_id", 1L);

        // Host info cached per host under "anchor_information" plus hostId; this screen reads it
        // here but does not write it.
        userInfoJson = SharedPrefsUtil.getValue(PlayVideoActivity.this, "anchor_information" + hostId, null);
        // Must run before initViews and after the beans are set, because it reads type and the
        // chosen bean.
        bindAnchorInfo(userInfoJson);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the gift list and balance are refreshed each time the screen
        // becomes visible.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the player whenever the screen is hidden.
        vvVideo.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the 100 ms poll so it no longer touches views after destruction.
        progressHandler.removeCallbacks(progressTask);
        vvVideo.stopPlayback();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The tag is the request address of the reply; the failure markers are "putError",
        // "getError" and "postError", depending on the request method.
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.example/app/followRecord")) {
            // followAnchor disabled the button; re-enabling it on failure lets the user retry.
            if (result.equals("putError")) {
                ivFollow.setClickable(true);
            } else {
                Glide.with(PlayVideoActivity.this).asGif().load(R.raw.follow).into(ivFollow);
                // followHideTask hides the animation after its first tick.
                followHandler.postDelayed(followHideTask, 1000);
            }
        } else if (tag.equals("https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc")) {
            if (!result.equals("getError")) {
                // Cached so loadData can show the gift list before the next fetch returns.
                SharedPrefsUtil.putValue(PlayVideoActivity.this, "gifts", result);
                parseGiftList(result);
            }
        } else if (tag.equals("https://api.example/app/giftExpenseRecord/giveGiftToDynamic")
                || tag.equals("https://api.example/app/giftExpenseRecord/giveGiftToHost")) {
            if (!result.equals("postError")) {
                // The server sends this plain text instead of JSON, so the dialog shows the last
                // known balance.
                if (result.equals("Insufficient user balance")) {
                    DialogUtils.showNoMoney(this, balance);
                } else {
                    try {
                        JSONObject jo = new JSONObject(result);
                        JSONObject jsonObject = jo.getJSONObject("data");
                        String newBalance = jsonObject.getString("balance");
                        // The new balance from data.balance is broadcast so any listener, such as
                        // an open gift dialog, can update it.
                        EventBus.getDefault().post(new MsgEvent(newBalance, "balance"));

                        if (!ValidateUtil.isEmpty(selectedGift.getGiftAnimationUrl())) {
                            Glide.with(PlayVideoActivity.this).asGif().load("http://" + selectedGift.getGiftAnimationUrl()).into(ivGiftGif);
                        }

                        ivGiftGif.setVisibility(View.VISIBLE);
                        // A nonzero tick count means a hide task from an earlier gift is running,
                        // so resetting it restarts the five-second window without posting a second
                        // task. For example, sending the same gift three times gives counts 1, 2
                        // and 3, and the later replies show "*2" and then "*3".
                        if (giftHideTicks != 0) {
                            giftHideTicks = 0;
                            // 显示连打数量
                            if (giftComboCount > 1) {
                                tvGift.setVisibility(View.VISIBLE);
                                tvGift.setText("*" + giftComboCount);
                            }
                        } else {
                            // 第一次打赏
                            giftHandler.postDelayed(giftHideTask, 1000);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 动态赠送礼物更新礼物数量
                    if (tag.equals("https://api.example/app/giftExpenseRecord/giveGiftToDynamic")) {
                        // The gift count is kept as a string, so it is parsed, incremented and
                        // turned back into text: "4" becomes "5".
                        dynamicBean.setGiftAmount(Integer.parseInt(dynamicBean.getGiftAmount()) + 1 + "");
                        dynamicBean.setAlreadyGiveGift("1");
                        EventBus.getDefault().post(new DataEvent(dynamicBean, "dynamicData"));
                    }
                }
            }
        } else if (tag.equals("https://api.example/app/hostDynamicLikeRecord")
                || tag.equals("https://api.example/app/hostWaterfallLikeRecord/updateLikeOfHostWaterfall")) {
            // Re-enabled whatever the outcome, because the click handler disabled it while the
            // request was pending.
            ivVideoFollow.setClickable(true);
            if (!result.equals("putError")) {
                // The label colour doubles as the liked state: white means not liked. On success,
                // the state flips and the count moves by one, so a white "12" becomes a
                // highlighted "13", and a highlighted "13" becomes a white "12".
                if (tvVideoFollow.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    tvVideoFollow.setTextColor(getResources()
                            .getColor(R.color.hot_follow));
                    ivVideoFollow.setImageResource(R.drawable.playvideo_follow_check);
                    tvVideoFollow.setText((Integer.parseInt(tvVideoFollow.getText().toString()) + 1) + "");
                    // 动态点赞更新数量
                    if (tag.equals("https://api.example/app/hostDynamicLikeRecord")) {
                        dynamicBean.setLikeAmount(tvVideoFollow.getText().toString());
                        dynamicBean.setAlreadyLike("1");
                    }
                } else {
                    tvVideoFollow.setTextColor(getResources()
                            .getColor(R.color.white));
                    ivVideoFollow.setImageResource(R.drawable.playvideo_follow_normal);
                    tvVideoFollow.setText((Integer.parseInt(tvVideoFollow.getText().toString()) - 1) + "");
                    // 动态点赞更新数量
                    if (tag.equals("https://api.example/app/hostDynamicLikeRecord")) {
                        dynamicBean.setLikeAmount(tvVideoFollow.getText().toString());
                        dynamicBean.setAlreadyLike("0");
                    }
                }
                // 动态点赞更新数量
                if (tag.equals("https://api.example/app/hostDynamicLikeRecord")) {
                    // Posted for both like and unlike so other screens holding this dynamic can
                    // sync their counts.
                    EventBus.getDefault().post(new DataEvent(dynamicBean, "dynamicData"));
                }
            }
        } else if (tag.equals("https://api.example/app/user/personalCenter")) {
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(PlayVideoActivity.this, "personal_user_info", result);
                // Cached first so loadData can show the balance at once next time.
                bindBalance(result);
            }
        } else if (tag.contains("https://api.example/app/hostWaterfall/findInfoByHostWaterfallId")) {
            if (!result.equals("getError")) {
                // Cached per host; bindAnchorInfo reads this key before issuing its own refresh.
                SharedPrefsUtil.putValue(PlayVideoActivity.this, "anchorTopVideoLikeData" + hostId, result);
                bindLikeInfo(result);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(DataEvent event) {
        // Sent by the gift dialog with the chosen gift; the request goes to the dynamic or host
        // endpoint by type, and the reply is handled in onEventMainThread.
        if (event.getTag().equals("sendGift")) {
            selectedGift = (GiftData.DataBean) event.getResult();
            if (type.equals("dynamic")) {
                HttpRequest.postForJson(PlayVideoActivity.this, "https://api.example/app/giftExpenseRecord/giveGiftToDynamic", "Authorization", loginToken,
                        "hostDynamicId", dynamicBean.getHostDynamicId(), "giftId", selectedGift.getGiftId());
            } else {
                HttpRequest.postForJson(PlayVideoActivity.this, "https://api.example/app/giftExpenseRecord/giveGiftToHost", "Authorization", loginToken,
                        "hostId", hostId, "giftId", selectedGift.getGiftId());
            }

            // Combo bookkeeping happens at send time, before the reply. The stored "giftId" names
            // the gift of the current combo, and giftHideTask clears it, so a repeat within the
            // window raises the count, and a different gift hides the old "*n" text and starts
            // again at 1.
            if (SharedPrefsUtil.getValue(PlayVideoActivity.this, "giftId", "").equals(selectedGift.getGiftId())) {
                giftComboCount ++;
            } else {
                tvGift.setVisibility(View.GONE);
                giftComboCount = 1;
                SharedPrefsUtil.putValue(PlayVideoActivity.this, "giftId", selectedGift.getGiftId());
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Cached gifts are parsed first so the gift dialog can open before the fresh list arrives;
        // the reply then replaces giftList.
        String giftListJson = SharedPrefsUtil.getValue(PlayVideoActivity.this, "gifts", "");

        if (!ValidateUtil.isEmpty(giftListJson)) {
            parseGiftList(giftListJson);
        }

        HttpRequest.get(PlayVideoActivity.this, "https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc");

        // Balance is loaded only for role 1, the only role allowed to open the gift dialog.
        if (roleId == 1) {
            String personalUserJson = SharedPrefsUtil.getValue(PlayVideoActivity.this, "personal_user_info", "");
            if (!ValidateUtil.isEmpty(personalUserJson)) {
                bindBalance(personalUserJson);
            }

            HttpRequest.get(PlayVideoActivity.this, "https://api.example/app/user/personalCenter");
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        ivFollow.setOnClickListener(this);
        ivVideoFollow.setOnClickListener(this);
        ivVideoGift.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        vvVideo.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        // Padding is cleared so the bar spans the full width of its parent.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
        seekBar.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released and only while playing; the
                // progress is in ms because the max is set to the duration.
                int progress = seekBar.getProgress();

                if (vvVideo.isPlaying()) {
                    vvVideo.seekTo(progress);
                }
            }
        });

        // 加载封面
        Glide.with(PlayVideoActivity.this).load(videoUrl).into(ivThumb);

        // 获取视频长度
        new Thread(() -> {
            try {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(videoUrl, new HashMap<>());
                duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // 进度条最大
                PlayVideoActivity.this.runOnUiThread(() -> {
                    // extractMetadata can return nothing, in which case the seek bar keeps its
                    // previous max.
                    if (!ValidateUtil.isEmpty(duration)) {
                        seekBar.setMax(Integer.parseInt(duration));
                    }

                    // Playback starts only after the duration attempt finishes, on either path, so
                    // the seek bar max is set first.
                    playVideo(videoUrl);
                });
            } catch (Exception ex) {
                ex.printStackTrace();

                PlayVideoActivity.this.runOnUiThread(() -> {
                    // If retrieval threw, duration still holds whatever it had before, by default
                    // "0".
                    seekBar.setMax(Integer.parseInt(duration));
                    playVideo(videoUrl);
                });
            }
        }).start();

        // 视频铺满父布局
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Aligning all four parent edges stretches the VideoView over the whole RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vvVideo.setLayoutParams(params);
    }

    /**
     * 绑定主播信息
     */
    private void bindAnchorInfo(String anchorJson) {
        // Parses the cached host JSON; a profile address without "http" gets the scheme added, and
        // the default icon covers loading and failure.
        anchorInformationData = gson.fromJson(anchorJson, AnchorInformationData.class);

        if (!ValidateUtil.isEmpty(anchorInformationData.getData().getProfileUrl())) {
            Glide.with(PlayVideoActivity.this)
                    .load(anchorInformationData.getData().getProfileUrl().contains("http") ? anchorInformationData.getData().getProfileUrl() :
                            "http://" + anchorInformationData.getData().getProfileUrl())
                    .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(ivIcon);
        }
        if (!ValidateUtil.isEmpty(anchorInformationData.getData().getNickname())) {
            tv_nick.setText(anchorInformationData.getData().getNickname());
        }
        if (!ValidateUtil.isEmpty(anchorInformationData.getData().getSex())) {
            // Sex "1" shows the male icon; any other non-empty value shows the female icon.
            if (anchorInformationData.getData().getSex().equals("1")) {
                iv_sex.setImageResource(R.drawable.man);
            } else {
                iv_sex.setImageResource(R.drawable.woman);
            }
        }

        // The follow button is hidden when alreadyFollow is "1"; otherwise it is shown and
        // clickable.
        if (anchorInformationData.getData().getAlreadyFollow().equals("1")) {
            ivFollow.setVisibility(View.GONE);
        } else {
            ivFollow.setVisibility(View.VISIBLE);
            ivFollow.setClickable(true);
        }

        // For a dynamic, the like state comes from the bean; for a waterfall item, it comes from
        // the per-host cache and is then refreshed from the server.
        if (type.equals("dynamic")) {
            tv_dynamic.setText(dynamicBean.getContent());
            if (dynamicBean.getAlreadyLike().equals("1")) {
                tvVideoFollow.setTextColor(getResources()
                        .getColor(R.color.hot_follow));
                ivVideoFollow.setImageResource(R.drawable.playvideo_follow_check);
            } else {
                tvVideoFollow.setTextColor(getResources()
                        .getColor(R.color.white));
                ivVideoFollow.setImageResource(R.drawable.playvideo_follow_normal);
            }
            tvVideoFollow.setText(dynamicBean.getLikeAmount());
        } else if (type.equals("information")) {
            String anchorLikeInfo = SharedPrefsUtil.getValue(PlayVideoActivity.this, "anchorTopVideoLikeData" + hostId, null);
            if (!ValidateUtil.isEmpty(anchorLikeInfo)) {
                bindLikeInfo(anchorLikeInfo);
            }

            // The waterfall id is appended to the address, which is why the reply branch matches
            // with contains.
            HttpRequest.get(PlayVideoActivity.this, "https://api.example/app/hostWaterfall/findInfoByHostWaterfallId/" + informationBean.getHostWaterfallId());
        }
    }

    /**
     * 绑定点赞
     */
    private void bindLikeInfo(String likeInfo) {
        // An alreadyLike value of "1" draws the liked colour and icon; anything else draws the
        // white, unliked state that the like reply later checks.
        AnchorTopVideoLikeData anchorTopVideoLikeData = gson.fromJson(likeInfo, AnchorTopVideoLikeData.class);
        if (anchorTopVideoLikeData.getData().getAlreadyLike().equals("1")) {
            tvVideoFollow.setTextColor(getResources()
                    .getColor(R.color.hot_follow));
            ivVideoFollow.setImageResource(R.drawable.playvideo_follow_check);
        } else {
            tvVideoFollow.setTextColor(getResources()
                    .getColor(R.color.white));
            ivVideoFollow.setImageResource(R.drawable.playvideo_follow_normal);
        }
        tvVideoFollow.setText(anchorTopVideoLikeData.getData().getLikeAmount());
    }

    /**
     * 绑定余额
     */
    private void bindBalance(String userInfo) {
        // Stores the virtual-currency balance and broadcasts it as a MsgEvent tagged "balance".
        PersonalUserData personalUserData = gson.fromJson(userInfo, PersonalUserData.class);

       balance = personalUserData.getData().getBalanceOfVirtualCurrency();

       EventBus.getDefault().post(new MsgEvent(balance, "balance"));
    }

    /**
     * 播放视频
     */
    private void playVideo(String path) {
        // Keeps the screen on while the view is attached and hides the play button while playback
        // starts.
        vvVideo.setKeepScreenOn(true);
        ivPlay.setVisibility(View.GONE);
        // 路径
        vvVideo.setVideoPath(path);
        // 开始播放
        vvVideo.start();
        // 设置播放控制栏
        MediaController mediaController = new MediaController(this);
        // The controller is attached but invisible, so taps reach onClick, which toggles pause
        // itself.
        mediaController.setVisibility(View.INVISIBLE);
        vvVideo.setMediaController(mediaController);
        // 播放结束回调
        vvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                ivPlay.setVisibility(View.VISIBLE);
                ivThumb.setVisibility(View.GONE);
                // Fills the bar on completion, since the last 100 ms poll may stop short of the
                // end.
                seekBar.setProgress(seekBar.getMax());
            }
        });
        // 播放错误监听回调，退出
        vvVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the activity then closes.
                vvVideo.stopPlayback();
                ivPlay.setVisibility(View.VISIBLE);
                finish();
                return true;
            }
        });

        // Starts the progress poll; playback state is checked on every tick, so it can start
        // before the video is prepared.
        progressHandler.postDelayed(progressTask, 100);
    }

    /**
     * 解析礼物信息
     */
    public void parseGiftList(String result) {
        // Replaces giftList with the data array of the parsed response; showGiftDialog does
        // nothing while giftList is null.
        GiftData giftData = gson.fromJson(result, GiftData.class);

        giftList = giftData.getData();
    }

    private void followAnchor() {
        // The button stays disabled until the reply arrives; the reply re-enables it on failure or
        // plays the follow animation on success.
        HttpRequest.putForJson(PlayVideoActivity.this, "https://api.example/app/followRecord", "beFollowedUserId", hostId);
        ivFollow.setClickable(false);
    }

    private void showGiftDialog() {
        // The first gift is preselected so selectedGift is set before the dialog reports a choice;
        // the dialog gets the host nickname, balance and gift list as arguments.
        if (giftList != null) {
            // 默认展示第一个
            selectedGift = giftList.get(0);

            GiftsFragment fragment = new GiftsFragment();
            fragment.setType("playVideo");

            Bundle bundle = new Bundle();
            bundle.putString("channel", "");
            bundle.putString("nick", anchorInformationData.getData().getNickname());
            bundle.putString("money", balance);
            bundle.putSerializable("gifts", giftList);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(),"gifts");
        }
    }

    @Override
    public void onClick(View v) {
        // Follow, like and gift actions work only for role 1; tapping the video toggles between
        // pause and play and keeps the play button in step.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_follow:
                if (roleId == 1) {
                    followAnchor();
                }
                break;
            case R.id.vv_video:
                if (vvVideo.isPlaying()) {
                    vvVideo.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    vvVideo.start();
                    ivPlay.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_play:
                if (vvVideo != null) {
                    vvVideo.start();
                    ivPlay.setVisibility(View.GONE);
                } else {
                    playVideo(videoUrl);
                }
                break;
            case R.id.iv_video_follow:
                if (roleId == 1) {
                    // Disabled until the like reply re-enables it, so repeated taps cannot send
                    // overlapping toggles.
                    ivVideoFollow.setClickable(false);
                    if (type.equals("dynamic")) {
                        HttpRequest.putForJson(PlayVideoActivity.this, "https://api.example/app/hostDynamicLikeRecord", "hostDynamicId", dynamicBean.getHostDynamicId());
                    } else {
                        HttpRequest.putForJson(PlayVideoActivity.this, "https://api.example/app/hostWaterfallLikeRecord/updateLikeOfHostWaterfall", "hostWaterfallId", informationBean.getHostWaterfallId());
                    }
                }
                break;
            case R.id.iv_video_gift:
                if (roleId == 1) {
                    showGiftDialog();
                }
                break;
        }
    }
}
