/*
 * Shows a host's profile page. Cached JSON from SharedPrefsUtil is drawn first, then HttpRequest
 * calls refresh the profile, the paged list of posts, the gift catalogue and, for role 1, the
 * viewer's balance. Results come back as EventBus events, and onEventMainThread routes each one by
 * its request tag to the bind or parse method that fills the views and fields. Most successful
 * results are also written back to the cache. The activity subscribes in onStart and unsubscribes
 * in onStop, so it only handles results while started. Following, blacklisting, calling, voice
 * playback and gift sending are driven from onClick and from messages tagged giftToDynamic,
 * sendGift and dynamicData, which share giftPosition, contents and the gift timer state.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.woome.R;
import com.smart.woome.adapter.AnchorInformationTopAdapter;
import com.smart.woome.adapter.MessageAdapter;
import com.smart.woome.data.AnchorInformationData;
import com.smart.woome.data.GiftData;
import com.smart.woome.data.LookDynamicData;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.event.DataEvent;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.fragment.GiftsFragment;
import com.smart.woome.utils.DialogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.RoundCornerImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnClickListener so one onClick serves both the page views and the views inside the
 * more popup, chosen by view id.
 */
public class AnchorInformationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.iv_more)
    private ImageView moreIcon;
    @ViewInject(R.id.rv_message)
    private RecyclerView recyclerView;
    @ViewInject(R.id.flatingactionbutton)
    private FloatingActionButton floatingButton;
    @ViewInject(R.id.vp_anchor)
    private ViewPager viewPager;
    @ViewInject(R.id.btn_follow)
    private Button followButton;
    @ViewInject(R.id.btn_call)
    private Button callButton;
    @ViewInject(R.id.tv_followers)
    private TextView followersView;
    @ViewInject(R.id.tv_gifts)
    private TextView giftsCountView;
    @ViewInject(R.id.ll_call)
    private LinearLayout callLayout;
    @ViewInject(R.id.tv_price)
    private TextView priceView;
    @ViewInject(R.id.appBarLayout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.iv_back)
    private ImageView backIcon;
    @ViewInject(R.id.iv_icon)
    private RoundCornerImageView avatarView;
    @ViewInject(R.id.tv_nick)
    private TextView nickView;
    @ViewInject(R.id.iv_state)
    private ImageView statusIcon;
    @ViewInject(R.id.iv_sex)
    private ImageView sexIcon;
    @ViewInject(R.id.tv_age)
    private TextView ageView;
    @ViewInject(R.id.tv_constellation)
    private TextView constellationView;
    @ViewInject(R.id.rl_voice)
    private RelativeLayout voiceLayout;
    @ViewInject(R.id.tv_voice_time)
    private TextView voiceTimeView;
    @ViewInject(R.id.iv_voice)
    private ImageView voiceIcon;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout bottomLayout;

    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_follow)
    private LinearLayout followLayout;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout noMsgLayout;
    @ViewInject(R.id.tv_noMsg)
    private TextView noMsgView;
    @ViewInject(R.id.view_white)
    private View whiteView;
    /**
     * Both come from the launching intent's extras; hostId keys the cache entries and is sent with
     * every host request, while hostNick is only passed on to MessageAdapter.
     */
    private String hostId, hostNick;

    /**
     * Viewer role read from preferences, defaulting to 1; role 1 gets the call bar and more menu
     * and loads its balance, roles 2 and 3 have both hidden.
     */
    private Long roleId;
    /**
     * Shared by the more popup and the guide popup, so whichever was shown last is the one that
     * onStop, the cancel button and showConfirmDialog dismiss.
     */
    private PopupWindow popupWindow;
    /**
     * Posts currently listed; bindDynamics replaces it for a first page and appends to it on
     * load-more, and MessageAdapter is built over this same list, so notifyDataSetChanged picks up
     * edits made here.
     */
    private ArrayList<LookDynamicData.DataBean.ContentBean> contents;
    private MessageAdapter messageAdapter;
    /**
     * Parsed profile, null until the first cached or fetched profile is bound, which is why the
     * call and avatar handlers check it first.
     */
    private AnchorInformationData anchorInfo;
    private Gson gson;
    // 录音长度
    private int voiceSeconds = 5;
    /**
     * Non-null only while a recording is loaded for playback; it is released and set to null on
     * completion, on a setup failure and in onStop.
     */
    private MediaPlayer mediaPlayer;
    Handler voiceHandler = new Handler();

    /**
     * Countdown shown while the recording plays: each tick re-posts itself one second later and
     * shows the whole seconds left. With voiceSeconds 5 and a position of 1200 ms, currentSeconds
     * is 1 and the label shows 3″; a negative result is not shown. It keeps ticking until
     * removeCallbacks, even when nothing is playing.
     */
    Runnable voiceTimerTask = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            voiceHandler.postDelayed(voiceTimerTask, 1000);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int pos = mediaPlayer.getCurrentPosition();
                int currentSeconds = pos / 1000;
                if (voiceSeconds - currentSeconds - 1 >= 0) {
                    voiceTimeView.setText((voiceSeconds - currentSeconds - 1) + "″");
                }
            }
        }
    };
    /**
     * True while a load-more request is outstanding, so its response appends instead of replacing;
     * it is set back to false on the first load and on refresh.
     */
    private boolean loadingMore;
    /**
     * Next page to request; reset to 1 for a first load or refresh, and advanced by bindDynamics
     * after every bound response.
     */
    private int currentPage;
    @ViewInject(R.id.iv_gift_gif)
    private ImageView giftGifView;
    @ViewInject(R.id.tv_gift)
    private TextView giftView;

    @ViewInject(R.id.ll_gifts)
    private LinearLayout giftsLayout;
    /**
     * Seconds since the last successful gift; 0 means the gift timer is not running.
     */
    int giftTimerCount = 0;
    Handler giftHandler = new Handler();
    /**
     * After five one-second ticks with no new gift, this hides the gift animation and combo count,
     * clears the stored giftId so the next gift starts a new combo, and stops itself. A new gift
     * resets giftTimerCount to 0 and so restarts the five-second window.
     */
    Runnable giftTimerTask = new Runnable() {
        @Override
        public void run() {
            giftTimerCount++;
            // handler自带方法实现定时器
            giftHandler.postDelayed(giftTimerTask, 1000);
            if (giftTimerCount == 5) {
                giftGifView.setVisibility(View.GONE);
                giftView.setVisibility(View.GONE);
                SharedPrefsUtil.putValue(AnchorInformationActivity.this, "giftId", "");
                giftTimerCount = 0;
                giftHandler.removeCallbacks(giftTimerTask);
                giftCount = 0;
            }
        }
    };
    /**
     * Gift catalogue set by parseGifts; showGiftDialog does nothing until it is set.
     */
    private ArrayList<GiftData.DataBean> gifts;
    /**
     * Gift of the pending send; the gift response reads its animation URL, so it must still be the
     * gift that was sent.
     */
    private GiftData.DataBean selectedGift;
    /**
     * Viewer balance as text from bindBalance; null until the personal center data is bound, and
     * the call area does nothing until then.
     */
    private String balance;

    /**
     * Stays true while paused, so the next tap on the voice icon resumes the same player instead
     * of loading a new one.
     */
    boolean isVoicePlaying = false;
    /**
     * Index into contents of the post receiving a gift, set from the giftToDynamic message.
     */
    int giftPosition;
    /**
     * Number of the same gift sent in a row; shown as a count such as *3 once it is above 1.
     */
    int giftCount = 0;


    /**
     * Order matters here: views must be injected before bindListeners touches them, and roleId and
     * hostId must be read before bindListeners and loadInitialData, which branch on the role and
     * build URLs and cache keys from the host id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_inf);
        x.view().inject(this);
        gson = new Gson();
        roleId = SharedPrefsUtil.getLongValue(this, "role_id", 1L);
        hostId = getIntent().getStringExtra("hostId");
        hostNick = getIntent().getStringExtra("hostNick");

        bindListeners();
        loadInitialData();

    }

    // 获取对应主播信息
    private void loadInitialData() {
        // 先显示缓存的主播信息
        String cacheAnchorInfo = SharedPrefsUtil.getValue(this, "anchor_information" + hostId, null);
        // The cached profile is shown at once, and the network request that follows replaces it;
        // its response handler also rewrites the cache.
        if (!ValidateUtil.isEmpty(cacheAnchorInfo)) {
            bindAnchorInfo(cacheAnchorInfo);
        }
        HttpRequest.get(this, "https://api.example/app/host/getHomePageByHostId/" + hostId);

        // 加载渲染动态信息
        String cacheDynamics = SharedPrefsUtil.getValue(this, "anchor_dynamic" + hostId, null);
        if (!ValidateUtil.isEmpty(cacheDynamics)) {
            bindDynamics(cacheDynamics, 1, false);
        }
        // Reset after the cached bind, which increments currentPage, so the first network request
        // still asks for page 1 and its response replaces the list instead of appending.
        currentPage = 1;
        loadingMore = false;
        HttpRequest.get(this, "https://api.example/app/hostDynamic/findByHostDynamicIdOrderByCreateTimeDesc",
                "hostId", hostId, "page", "" + currentPage, "size", "10");

        // 设置toolbar
        setSupportActionBar(toolbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // For role 1 the cached personal data is bound first and then refreshed from the network;
        // other roles never set balance.
        if (roleId == 1) {
            String userInfo = SharedPrefsUtil.getValue(this, "personal_user_info", "");
            if (!ValidateUtil.isEmpty(userInfo)) {
                bindBalance(userInfo);
            }
            HttpRequest.get(this, "https://api.example/app/user/personalCenter");
        }
    }

    /**
     * Sets role-based visibility, wires click handlers, collapsing-toolbar styling and
     * pull-to-refresh, then loads the gift catalogue from cache and network. A roleId other than
     * 1, 2 or 3 leaves visibility as the layout has it.
     */
    private void bindListeners() {
        if (roleId == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.VISIBLE);
        } else if (roleId == 2 || roleId == 3) {
            bottomLayout.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        }

        backText.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
        giftsLayout.setOnClickListener(this);

        // 根据AppBar折叠状态切换标题栏样式
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // An offset of 0 means the app bar is fully expanded: the header widgets show and
            // pull-to-refresh is allowed.
            if (verticalOffset == 0) {
                backIcon.setVisibility(View.GONE);
                followLayout.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                bottomLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
                refreshLayout.setEnableRefresh(true);
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                backIcon.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                toolbar.setBackgroundResource(R.drawable.anchor_shape4);
                refreshLayout.setEnableRefresh(false);
            } else {
                // Partly collapsed: only backgrounds change, so visibility stays as the last fully
                // expanded or collapsed state left it.
                bottomLayout.setBackgroundResource(R.drawable.anchor_btn_bg);
                toolbar.setBackgroundResource(R.drawable.anchor_shape3);
            }
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        //刷新动画监听事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always reloads page 1 and replaces the list; its response also
                // rewrites the cached first page.
                currentPage = 1;
                loadingMore = false;
                HttpRequest.get(AnchorInformationActivity.this,
                        "https://api.example/app/hostDynamic/findByHostDynamicIdOrderByCreateTimeDesc",
                        "hostId", hostId, "page", "" + currentPage, "size", "10");
            }
        });

        //加载监听事件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout loadMore) {
                // Requests currentPage, which bindDynamics already moved past the last bound page,
                // so this fetches the next one; after page 1 is bound, currentPage is 2.
                loadingMore = true;
                HttpRequest.get(AnchorInformationActivity.this,
                        "https://api.example/app/hostDynamic/findByHostDynamicIdOrderByCreateTimeDesc",
                        "hostId", hostId, "page", "" + currentPage, "size", "10");
            }
        });

        // Gift catalogue: cached copy first, then a fresh request whose response replaces it.
        String cacheGifts = SharedPrefsUtil.getValue(this, "gifts", "");
        if (!ValidateUtil.isEmpty(cacheGifts)) {
            parseGifts(cacheGifts);
        }
        HttpRequest.get(this, "https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc");
    }

    /**
     * Handles both the page views and the more popup's report, blacklist and cancel views, because
     * showMorePopup registers this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_back:
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showMorePopup();
                break;
            case R.id.flatingactionbutton:
                Snackbar.make(floatingButton, "flatingactionbutton", Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.btn_follow:
                // The button label doubles as the follow state. Following flips the label at once
                // before the request is sent, while unfollowing first asks for confirmation; the
                // response handler reverts the label if the request fails.
                String text = followButton.getText().toString();
                if (text.toLowerCase().equals("follow")) {
                    followButton.setText("Unfollow");
                    followAnchor();
                } else {
                    showConfirmDialog("unfollow");
                }
                break;
            case R.id.ll_call:
                // Ignored until both profile and balance are loaded; both strings are parsed as
                // integers, so a balance of 30 against a price of 20 starts the call and a balance
                // of 10 shows the top-up dialog.
                if (anchorInfo != null && balance != null) {
                    if (Integer.parseInt(balance) >= Integer.parseInt(anchorInfo.getData().getPricePerMinute())) {
                        startCall();
                    } else {
                        DialogUtils.showNoMoney(this, balance);
                    }
                }
                break;
            case R.id.iv_voice:
                toggleVoice();
                break;
            case R.id.iv_icon:
                // Opens the avatar as a single remote image in the full-screen viewer.
                if (anchorInfo != null && anchorInfo.getData().getProfileUrl() != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(anchorInfo.getData().getProfileUrl());
                    intent = new Intent(this, BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", list);
                    bundle.putInt("position", giftPosition);
                    intent.putExtra("type", "remote");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.ll_gifts:
                // Opens the gift list of this host.
                intent = new Intent(this, GiftActivity.class);
                intent.putExtra("type", "otherGift");
                intent.putExtra("hostId", hostId);
                startActivity(intent);
                break;
            case R.id.tv_report:
                reportAnchor();
                break;
            case R.id.tv_black:
                showConfirmDialog("black");
                break;
            // Closes the more popup if it is still showing.
            case R.id.iv_cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared toast field in UIUtils when this activity is destroyed.
        super.onDestroy();
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }

    /**
     * Routes each HttpRequest result by its tag. Failures come back as the strings getError,
     * putError or postError and are skipped or reverted branch by branch. The home-page tag is
     * matched with contains because its URL ends with the host id; the other tags are compared
     * whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String result = event.getResult();
        String tag = event.getTag();
        if (tag.contains("https://api.example/app/host/getHomePageByHostId")) {
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "anchor_information" + hostId, result);
                bindAnchorInfo(result);
                // The guide popup is opened after bindAnchorInfo because it reads the price from
                // anchorInfo, and only for role 1 while isGuide2 is still unset.
                if (roleId == 1 && !SharedPrefsUtil.getBooleanValue(this, "isGuide2", false)) {
                    showGuidePopup();
                }
            }
        } else if (tag.equals("https://api.example/app/hostDynamic/findByHostDynamicIdOrderByCreateTimeDesc")) {
            // Called before the error check, so a failed request also ends the refresh or
            // load-more animation.
            stopRefreshing();
            if (!result.equals("getError")) {
                // Only the first page is cached, so the next visit starts from the newest posts.
                if (currentPage == 1) {
                    SharedPrefsUtil.putValue(this, "anchor_dynamic" + hostId, result);
                }
                bindDynamics(result, currentPage, loadingMore);
            }
        } else if (tag.equals("https://api.example/app/followRecord")) {
            // Re-enabled here because followAnchor disabled it while the request was pending.
            followButton.setClickable(true);
            // On failure the earlier label change is undone by flipping the label back.
            if (result.equals("putError")) {
                UIUtils.showToast(this, "Timeout");
                String text = followButton.getText().toString();
                if (text.toLowerCase().equals("follow")) {
                    followButton.setText("Unfollow");
                } else {
                    followButton.setText("Follow");
                }
            } else {
                // On success the label already shows the new state, so the text is kept and the
                // matching unFollow or follow message is posted with the host id.
                String text = followButton.getText().toString();
                if (text.toLowerCase().equals("follow")) {
                    followButton.setText("Follow");
                    EventBus.getDefault().post(new MsgEvent(hostId, "unFollow"));
                } else {
                    followButton.setText("Unfollow");
                    EventBus.getDefault().post(new MsgEvent(hostId, "follow"));
                }
            }
            // Fetches the profile again so the follower count and alreadyFollow reflect the
            // change.
            HttpRequest.get(this, "https://api.example/app/host/getHomePageByHostId/" + hostId);
        } else if (tag.equals("https://api.example/app/blacklistRecord")) {
            // A successful blacklist posts a black message with the host id and closes the page.
            if (!result.equals("putError")) {
                EventBus.getDefault().post(new MsgEvent(hostId, "black"));
                finish();
            }
        } else if (tag.equals("https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc")) {
            if (!result.equals("getError")) {
                // The fresh catalogue replaces the cached copy for the next visit.
                SharedPrefsUtil.putValue(this, "gifts", result);
                parseGifts(result);
            }
        } else if (tag.equals("https://api.example/app/giftExpenseRecord/giveGiftToDynamic")
                || tag.equals("https://api.example/app/giftExpenseRecord/giveGiftToHost")) {
            // Both gift endpoints share this branch. The server's Insufficient user balance reply
            // opens the top-up dialog; otherwise the new balance is read from data.balance and
            // broadcast as a balance message.
            if (!result.equals("postError")) {
                if (result.equals("Insufficient user balance")) {
                    DialogUtils.showNoMoney(this, balance);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String money = data.getString("balance");
                        Log.d("money", money);
                        EventBus.getDefault().post(new MsgEvent(money, "balance"));
                        if (!ValidateUtil.isEmpty(selectedGift.getGiftAnimationUrl())) {
                            Glide.with(this).asGif().load("http://" + selectedGift.getGiftAnimationUrl()).into(giftGifView);
                        }
                        giftGifView.setVisibility(View.VISIBLE);
                        // A nonzero counter means the five-second window is running: resetting it
                        // extends the display, and the combo count appears from the second gift
                        // on. Otherwise the timer is started here.
                        if (giftTimerCount != 0) {
                            giftTimerCount = 0;
                            if (giftCount > 1) {
                                giftView.setVisibility(View.VISIBLE);
                                giftView.setText("*" + giftCount);
                            }
                        } else {
                            giftHandler.postDelayed(giftTimerTask, 1000);
                        }
                        // Updates the gifted post locally: its gift amount goes up by one, for
                        // example 4 becomes 5, and it is marked as already gifted.
                        contents.get(giftPosition).setGiftAmount("" + (Integer.parseInt(contents.get(giftPosition).getGiftAmount()) + 1));
                        contents.get(giftPosition).setAlreadyGiveGift("1");
                        messageAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (tag.equals("https://api.example/app/user/personalCenter")) {
            // Cached and bound so balance and the broadcast balance match the server.
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "personal_user_info", result);
                bindBalance(result);
            }
        }
    }

    /**
     * Handles sendGift from the gift picker and dynamicData carrying a post whose like or gift
     * state changed elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(DataEvent event) {
        String tag = event.getTag();
        if (tag.equals("sendGift")) {
            selectedGift = (GiftData.DataBean) event.getResult();
            Log.d("position", "" + giftPosition);
            // The target post is the one stored in giftPosition by the earlier giftToDynamic
            // message; the saved login_token is sent as Authorization.
            HttpRequest.postForJson(this, "https://api.example/app/giftExpenseRecord/giveGiftToDynamic",
                    "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""),
                    "hostDynamicId", contents.get(giftPosition).getHostDynamicId(),
                    "giftId", selectedGift.getGiftId());
            // 记录上一个点的礼物id，说明是连送礼物，连送的礼物数加一
            String giftId = SharedPrefsUtil.getValue(this, "giftId", "");
            // Compared with the previous gift id kept in preferences: the same id grows the combo,
            // a different one hides the old count, restarts the combo at 1 and stores the new id.
            // The gift timer clears the stored id after five idle seconds.
            if (giftId.equals(selectedGift.getGiftId())) {
                giftCount++;
            } else {
                giftView.setVisibility(View.GONE);
                giftCount = 1;
                SharedPrefsUtil.putValue(this, "giftId", selectedGift.getGiftId());
            }
        } else if (tag.equals("dynamicData")) {
            // Posts are matched by createTime; every match copies the like and gift fields from
            // the event.
            LookDynamicData.DataBean.ContentBean dataBean = (LookDynamicData.DataBean.ContentBean) event.getResult();
            for (int i = 0; i < contents.size(); i++) {
                if (contents.get(i).getCreateTime().equals(dataBean.getCreateTime())) {
                    contents.get(i).setAlreadyLike(dataBean.getAlreadyLike());
                    contents.get(i).setLikeAmount(dataBean.getLikeAmount());
                    contents.get(i).setAlreadyGiveGift(dataBean.getAlreadyGiveGift());
                    contents.get(i).setGiftAmount(dataBean.getGiftAmount());
                }
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * giftToDynamic carries the post index as text; it opens the gift picker and stores the index
     * for the send that follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(MsgEvent event) {
        if (event.getTag().equals("giftToDynamic")) {
            showGiftDialog();
            giftPosition = Integer.parseInt(event.getMsg());
        }
    }

    /**
     * Registered here and unregistered in onStop, so results and messages are only received while
     * the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup and stops any playback, releasing the player and cancelling its
        // countdown when the activity stops.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            voiceHandler.removeCallbacks(voiceTimerTask);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isVoicePlaying = false;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Opens the gift picker with the first gift preselected, the host's nickname, the current
     * balance and the catalogue. Does nothing while the catalogue is null; it also reads
     * anchorInfo.
     */
    private void showGiftDialog() {
        if (gifts != null) {
            selectedGift = gifts.get(0);
            GiftsFragment giftsFragment = new GiftsFragment();
            giftsFragment.setType("anchorInfo");
            Bundle bundle = new Bundle();
            bundle.putString("channel", "");
            bundle.putString("nick", anchorInfo.getData().getNickname());
            bundle.putString("money", balance);
            bundle.putSerializable("gifts", gifts);
            giftsFragment.setArguments(bundle);
            giftsFragment.show(getSupportFragmentManager(), "gifts");
        }
    }

    /**
     * Dims the window to 30% and shows the report, blacklist and cancel sheet at the bottom; the
     * dismiss listener restores full opacity however the popup is closed.
     */
    private void showMorePopup() {
        setWindowAlpha(0.3f);
        View contentView = View.inflate(this, R.layout.popup, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        TextView reportView = (TextView) contentView.findViewById(R.id.tv_report);
        TextView blackView = (TextView) contentView.findViewById(R.id.tv_black);
        ImageView cancelView = (ImageView) contentView.findViewById(R.id.iv_cancel);

        reportView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_backgroun_shape));
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Full-screen transparent overlay with an animated hand and the call price; tapping the
     * background or the call area only dismisses it. isGuide2 is stored as true, so the response
     * handler does not show it again.
     */
    private void showGuidePopup() {
        View contentView = View.inflate(this, R.layout.guide_layout2, null);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.rl_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ImageView handView = (ImageView) contentView.findViewById(R.id.iv_hand);
        Glide.with(this).asGif().load(R.raw.hand_bottom).into(handView);

        LinearLayout callLayout = (LinearLayout) contentView.findViewById(R.id.ll_call);
        TextView priceView = (TextView) contentView.findViewById(R.id.tv_price);
        priceView.setText(anchorInfo.getData().getPricePerMinute() + "/min");
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        SharedPrefsUtil.putValue(this, "isGuide2", true);
    }

    /**
     * Builds the confirmation dialog for type black or unfollow; any other type keeps the layout's
     * default text and its confirm button only dismisses.
     */
    private void showConfirmDialog(String type) {
        View view = View.inflate(this, R.layout.dialog_layout, null);

        TextView messageView = (TextView) view.findViewById(R.id.message);
        Button ensure = (Button) view.findViewById(R.id.dialog_ensure);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        if (type.equals("black")) {
            messageView.setText("Add her to blacklist?");
        } else if (type.equals("unfollow")) {
            messageView.setText("Are you sure to unfollow ?");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.show();

        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Sized from the display: on a display 2000 px tall and 1000 px wide the dialog is 800 px
        // tall and 900 px wide.
        attributes.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
        attributes.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Blacklist sends the PUT and leaves closing the page to its response; unfollow sets the
        // label to Follow before followAnchor, the same early label change the follow path makes.
        ensure.setOnClickListener(view1 -> {
            if (type.equals("black")) {
                HttpRequest.putForJson(this, "https://api.example/app/blacklistRecord", "hostId", hostId);
            } else if (type.equals("unfollow")) {
                followButton.setText("Follow");
                followAnchor();
            }
            dialog.dismiss();
        });
        cancel.setOnClickListener(view12 -> dialog.dismiss());
        // Closes the more popup when the dialog was opened from it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    /**
     * Sets the alpha of the whole activity window; 1.0 is fully opaque.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Parses profile JSON into anchorInfo and fills the header, status, voice area, follow label,
     * photo pager, counters and price.
     */
    private void bindAnchorInfo(String result) {
        anchorInfo = gson.fromJson(result, AnchorInformationData.class);
        if (!ValidateUtil.isEmpty(anchorInfo.getData().getProfileUrl())) {
            String avatar = anchorInfo.getData().getProfileUrl().contains("http") ? anchorInfo.getData().getProfileUrl() : "http://" + anchorInfo.getData().getProfileUrl();
            Glide.with(this).load(avatar).placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon).into(avatarView);
        }

        if (!ValidateUtil.isEmpty(anchorInfo.getData().getNickname())) {
            nickView.setText(anchorInfo.getData().getNickname());
        }

        // Status 1 online and 3 offline keep the call area enabled; 2 busy swaps its background
        // and disables it. Any other value leaves the previous state.
        if (anchorInfo.getData().getOnlineStatus().equals("1")) {
            statusIcon.setImageResource(R.drawable.online);
            callLayout.setBackgroundResource(R.drawable.button_selector2);
            callLayout.setClickable(true);
        } else if (anchorInfo.getData().getOnlineStatus().equals("2")) {
            statusIcon.setImageResource(R.drawable.busy);
            callLayout.setBackgroundResource(R.drawable.guide_shape1);
            callLayout.setClickable(false);
        } else if (anchorInfo.getData().getOnlineStatus().equals("3")) {
            statusIcon.setImageResource(R.drawable.offline);
            callLayout.setBackgroundResource(R.drawable.button_selector2);
            callLayout.setClickable(true);
        }

        if (!ValidateUtil.isEmpty(anchorInfo.getData().getSex())) {
            // Sex 1 shows the man icon; any other non-empty value shows the woman icon.
            if (anchorInfo.getData().getSex().equals("1")) {
                sexIcon.setImageResource(R.drawable.man);
            } else {
                sexIcon.setImageResource(R.drawable.woman);
            }
        }
        if (!ValidateUtil.isEmpty(anchorInfo.getData().getAge())) {
            ageView.setText(anchorInfo.getData().getAge());
            constellationView.setText(anchorInfo.getData().getConstellation());
        }

        // The duration is fetched in the background and fills the voice label; without a recording
        // the voice area is hidden.
        if (!ValidateUtil.isEmpty(anchorInfo.getData().getVoiceAttachmentUrl())) {
            // 加载音频时长
            loadVoiceDuration("http://" + anchorInfo.getData().getVoiceAttachmentUrl());
            voiceLayout.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
        }

        // Follow label from alreadyFollow 1; the follow click handler reads this label as the
        // current state.
        if (anchorInfo.getData().getAlreadyFollow().equals("1")) {
            followButton.setText("Unfollow");
        } else {
            followButton.setText("Follow");
        }

        showTopAdapter(anchorInfo.getData().getWaterFallOutputDTOList());
        followersView.setText(anchorInfo.getData().getFollowerAmount());
        giftsCountView.setText(anchorInfo.getData().getGiftAmount());
        priceView.setText(anchorInfo.getData().getPricePerMinute() + "/min");

        if (!ValidateUtil.isEmpty(anchorInfo.getData().getVoiceAttachmentUrl())) {
            voiceLayout.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
        }

        if (Integer.parseInt(followersView.getText().toString()) == 2) {
        } else if (Integer.parseInt(followersView.getText().toString()) == 1) {
        }
    }

    /**
     * Reads the virtual currency balance and broadcasts it as a balance message.
     */
    private void bindBalance(String result) {
        PersonalUserData personalUserData = gson.fromJson(result, PersonalUserData.class);
        balance = personalUserData.getData().getBalanceOfVirtualCurrency();
        EventBus.getDefault().post(new MsgEvent(balance, "balance"));
    }

    /**
     * Prepares a throwaway player on a new thread because prepare on a remote URL blocks, then
     * shows the duration on the UI thread.
     */
    private void loadVoiceDuration(String url) {
        new Thread(() -> {
            final MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(url);
                mp.prepare();
                int duration = mp.getDuration();
                if (duration != 0) {
                    runOnUiThread(() -> {
                        // Sets the countdown start used by voiceTimerTask; seconds are taken
                        // within the minute, so 7500 ms gives 7.
                        voiceSeconds = (duration / 1000) % 60;
                        voiceTimeView.setText(voiceSeconds + "″");
                    });
                    mp.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The first tap creates and synchronously prepares a player for the recording, then starts it
     * with the countdown and animated icon; later taps pause or resume the same player. Any
     * failure during setup resets the flag, timer, player and icon.
     */
    private void toggleVoice() {
        if (!isVoicePlaying) {
            isVoicePlaying = true;
            voiceHandler.postDelayed(voiceTimerTask, 1000);
            String url = "http://" + anchorInfo.getData().getVoiceAttachmentUrl();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Glide.with(this).asGif().load(R.raw.play_voice).into(voiceIcon);
                } else {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isVoicePlaying = false;
                voiceHandler.removeCallbacks(voiceTimerTask);
                mediaPlayer.release();
                mediaPlayer = null;
                Glide.with(this).load(R.drawable.voice).into(voiceIcon);
                return;
            }
            // 监听播放完成
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // On completion the player is released and the countdown stopped;
                    // loadVoiceDuration runs again to put the full length back in the label the
                    // countdown changed.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        voiceHandler.removeCallbacks(voiceTimerTask);
                    }
                    isVoicePlaying = false;
                    Glide.with(AnchorInformationActivity.this).asDrawable().load(R.drawable.voice).into(voiceIcon);
                    loadVoiceDuration(url);
                }
            });
        } else {
            if (mediaPlayer != null) {
                // Pausing also stops the countdown and resuming restarts it, so the label only
                // moves while audio plays.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    voiceHandler.removeCallbacks(voiceTimerTask);
                    Glide.with(this).asDrawable().load(R.drawable.voice).into(voiceIcon);
                } else {
                    mediaPlayer.start();
                    voiceHandler.postDelayed(voiceTimerTask, 1000);
                    Glide.with(this).asGif().load(R.raw.play_voice).into(voiceIcon);
                }
            }
        }
    }

    /**
     * Opens CallActivity to call this host, with isRandomMatch passed as 0.
     */
    private void startCall() {
        Intent callIntent = new Intent(this, CallActivity.class);
        callIntent.putExtra("key-calling-type", "callAnchor");
        callIntent.putExtra("key-calling-peer", hostId);
        callIntent.putExtra("isRandomMatch", "0");
        startActivity(callIntent);
    }

    /**
     * Disabled until the followRecord response re-enables it, so taps during the request send no
     * further toggles.
     */
    private void followAnchor() {
        HttpRequest.putForJson(this, "https://api.example/app/followRecord", "beFollowedUserId", hostId);
        followButton.setClickable(false);
    }

    /**
     * Opens the report page for this host.
     */
    private void reportAnchor() {
        Intent reportIntent = new Intent(this, ReportAnchorActivity.class);
        reportIntent.putExtra("hostId", hostId);
        startActivity(reportIntent);
    }

    /**
     * Replaces the catalogue with the data list from the given JSON.
     */
    public void parseGifts(String gifList) {
        GiftData data = gson.fromJson(gifList, GiftData.class);
        gifts = data.getData();
    }

    // 结束下拉刷新或上拉加载的动画
    public void stopRefreshing() {
        // Finishes whichever animation is running; refresh is checked first.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * A null list keeps the pager's current adapter.
     */
    private void showTopAdapter(ArrayList<AnchorInformationData.DataBean.WaterData> list) {
        if (list != null) {
            AnchorInformationTopAdapter topAdapter = new AnchorInformationTopAdapter(this, list, hostId);
            viewPager.setAdapter(topAdapter);
        }
    }

    /**
     * The currentPage parameter shadows the field: the field is advanced first so the next
     * load-more asks for the following page, while the parameter only drives the empty-state
     * check.
     */
    private void bindDynamics(String dynamics, int currentPage, boolean loadingMore) {
        this.currentPage++;
        LookDynamicData lookDynamicData = gson.fromJson(dynamics, LookDynamicData.class);
        if (!loadingMore) {
            contents = lookDynamicData.getData().getContent();
            // An empty first page shows the No Post view: the header's scroll flags are cleared so
            // it no longer collapses, and the list is hidden.
            if (contents.size() < 1 && currentPage == 1) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();
                params.setScrollFlags(0);
                refreshLayout.setVisibility(View.GONE);
                noMsgLayout.setVisibility(View.VISIBLE);
                whiteView.setVisibility(View.VISIBLE);
                noMsgView.setText("No Post");
            } else {
                noMsgLayout.setVisibility(View.GONE);
                whiteView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // A new adapter is built over contents each time the list is replaced.
                messageAdapter = new MessageAdapter(this, contents, hostNick, hostId, roleId);
                recyclerView.setAdapter(messageAdapter);
            }
        } else {
            // Load-more appends the page to the shared list and refreshes the existing adapter.
            ArrayList<LookDynamicData.DataBean.ContentBean> contentBeans = lookDynamicData.getData().getContent();
            contents.addAll(contentBeans);
            messageAdapter.notifyDataSetChanged();
        }
    }
}
