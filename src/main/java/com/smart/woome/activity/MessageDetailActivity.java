/*
 * Shows one sender's message history, chosen by the createUserId extra, and reacts to MsgEvents
 * that start a call-back or play a gift animation. getData draws the first page cached under
 * "message" plus that id, then requests page 1. Replies return as ResultEvents tagged with the
 * request URL, and load-more asks for the page held in pageNumber. A gift event shows an animated
 * image; a self-reposting Runnable on handler hides it after five one-second ticks, and tickCount
 * is shared between the event handler and that Runnable.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.woome.R;
import com.smart.woome.adapter.MessageDetailAdapter;
import com.smart.woome.data.MessageDetailData;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageDetailActivity extends BaseActivity {

    @ViewInject(R.id.iv_gift_gif)
    private ImageView giftImage;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.rv_message)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    private Gson gson;
    /**
     * Next page to request; showMessages raises it for every page it draws, including the cached
     * one.
     */
    private int pageNumber;
    private ArrayList<MessageDetailData.DataBean.ContentBean> messages;
    private boolean loadingMore = false;
    private MessageDetailAdapter adapter;
    private String nickname;
    private String createUserId;
    private String iconUrl;
    /**
     * Seconds counted by hideGiftRunnable since the gift image was last shown or refreshed; 0
     * means no tick has happened yet.
     */
    int tickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        x.view().inject(MessageDetailActivity.this);
        EventBus.getDefault().register(this);

        gson = new Gson();

        nickname = getIntent().getStringExtra("name");
        createUserId = getIntent().getStringExtra("createUserId");
        iconUrl = getIntent().getStringExtra("icon");

        initViews();
        getData();
    }

    private void getData() {
        // The cache key joins "message" with the sender id, so each conversation caches its own
        // first page. Drawing it moves pageNumber to 2, which is why it is reset to 1 before the
        // request.
        String cache = SharedPrefsUtil.getValue(this, "message" + createUserId, "");
        if (!ValidateUtil.isEmpty(cache))
            showMessages(cache, 1, false);
        pageNumber = 1;
        loadingMore = false;
        //向服务器请求消息记录网络数据
        HttpRequest.get(this, "https://api.example/app/messageNotice/detailList", "createUserId", createUserId, "page", pageNumber, "size", 10);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
    }

    private void initViews() {
        titleView.setText(nickname);
        backButton.setOnClickListener(v -> finish());

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            loadingMore = true;
            // Requests the page in pageNumber with loadingMore set, so the reply is appended.
            HttpRequest.get(this, "https://api.example/app/messageNotice/detailList", "createUserId", createUserId, "page", pageNumber, "size", 10);
        });
    }

    //加载完成
    public void finishLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.example/app/messageNotice/detailList")) {//消息列表
            finishLoading();
            if (!result.equals("getError")) {
                // Only the first page is written to this sender's cache key.
                if (pageNumber == 1) {
                    SharedPrefsUtil.putValue(this, "message" + createUserId, result);
                }
                showMessages(result, pageNumber, loadingMore);
            }
        }
    }

    //打赏动画
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        String msg = event.getMsg();
        if (tag.equals("messageDetail")) {
            // Starts CallActivity toward this sender, passing msg itself as the calling type and
            // marking the call as not a random match.
            if (msg.equals("callUser")) {//回拨
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("key-calling-type", msg);
                intent.putExtra("key-calling-peer", createUserId);
                intent.putExtra("isRandomMatch", "0");
                startActivity(intent);
            } else {//打赏
                if (!ValidateUtil.isEmpty(msg)) {
                    Glide.with(MessageDetailActivity.this).asGif().diskCacheStrategy(DiskCacheStrategy.ALL).load("http://" + msg).into(giftImage);
                }
                giftImage.setVisibility(View.VISIBLE);
                if (tickCount != 0) {//正在显示中，再来打赏记录打赏时间，以5秒为期限
                    // Example: a gift at 0 s starts the countdown, and ticks at 1 to 5 s hide the
                    // image at 5 s. A second gift at 3 s, when tickCount is 3, resets it to 0, so
                    // the image stays until 8 s.
                    tickCount = 0;
                } else {
                    // Before the first tick tickCount is still 0, so a repeat gift lands here.
                    // removeCallbacks drops any pending run, so the one-second delay restarts and
                    // only one copy of the Runnable is queued.
                    handler.removeCallbacks(hideGiftRunnable);
                    handler.postDelayed(hideGiftRunnable, 1000);
                }
            }
        }
    }

    //显示消息列表
    private void showMessages(String result, int page, boolean loadMore) {
        pageNumber++;
        MessageDetailData data = gson.fromJson(result, MessageDetailData.class);
        if (!loadMore) {
            messages = data.getData().getContent();
            // Each first-page draw creates a new adapter that carries the sender's icon URL from
            // the intent.
            adapter = new MessageDetailAdapter(MessageDetailActivity.this, messages, iconUrl);
            recyclerView.setAdapter(adapter);
        } else {
            ArrayList<MessageDetailData.DataBean.ContentBean> moreMessages = data.getData().getContent();
            messages.addAll(moreMessages);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so hideGiftRunnable runs there
     * and may change giftImage.
     */
    Handler handler = new Handler();
    Runnable hideGiftRunnable = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            // Reposts itself before checking. When the fifth tick hides the image, removeCallbacks
            // cancels that just-posted run and ends the loop.
            handler.postDelayed(hideGiftRunnable, 1000);
            if (tickCount % 5 == 0) {
                giftImage.setVisibility(View.GONE);
                tickCount = 0;
                handler.removeCallbacks(hideGiftRunnable);
            }
        }
    };
}
