/*
 * Shows the message inbox: a paged list of conversations, led by up to two notice rows for a
 * system announcement and a recharge notice. onCreate builds the views, and getData first draws
 * whatever replies were cached in SharedPrefs, then sends three GET requests. Their replies arrive
 * on the main thread through EventBus as ResultEvents tagged with the request URL.
 * onEventMainThread caches each reply, parses it, and redraws the list when a notice arrives after
 * the list is already shown. pageNumber is shared by the load-more listener, the reply handler and
 * showMessageList, which advances it once for each page it draws.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.woome.R;
import com.smart.woome.adapter.OnRecItemClickListener;
import com.smart.woome.adapter.PersonalMessageAdapter;
import com.smart.woome.data.MessageListData;
import com.smart.woome.data.SystemMsgData;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.rv_message)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.tv_noMsg)
    private TextView emptyText;
    private Gson gson;
    /**
     * Next page to request. showMessageList raises it after each page it draws and lowers it again
     * when a reply holds no list, so once page 1 is shown it is 2.
     */
    private int pageNumber;
    /**
     * Backing list handed to the adapter: a first page replaces it and load-more pages are
     * appended to it.
     */
    private ArrayList<MessageListData.DataBean.ContentBean> messages;
    /**
     * Set by the load-more listener so that the next list reply is appended instead of replacing
     * the list; getData resets it for the first request.
     */
    private boolean loadingMore = false;
    private PersonalMessageAdapter adapter;
    /**
     * Latest parsed notices. A failed parse keeps the previous value. They decide whether the
     * empty view may appear and which click position opens which screen.
     */
    private SystemMsgData systemMsgData;
    private SystemMsgData rechargeMsgData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        x.view().inject(MessageActivity.this);
        // Registering before getData runs lets the replies to its requests reach
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        gson = new Gson();

        initViews();
        getData();
    }

    private void getData() {
        // Each cached reply is drawn before its request is sent, so the last known notices and
        // list appear without waiting for the network.
        String cachePush = SharedPrefsUtil.getValue(this, "systemMessage", "");
        if (!ValidateUtil.isEmpty(cachePush)) {
            parseSystemMessage(cachePush, "cache");
        }
        HttpRequest.get(this, "https://api.example/app/systemMessageAnnouncement/findLatestAndCountUnread");

        String msgFail = SharedPrefsUtil.getValue(this, "rechargeFailCache", "");
        if (!ValidateUtil.isEmpty(msgFail)) {
            parseRechargeMessage(msgFail);
        }
        HttpRequest.get(this, "https://api.example/app/rechargeMessageNotice/findLatestAndCountUnread");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        String cache = SharedPrefsUtil.getValue(this, "messageList", "");
        if (!ValidateUtil.isEmpty(cache)) {
            // Drawing the cache moves pageNumber to 2, so it is set back to 1 here; the network
            // reply for page 1 then replaces the cached list because loadingMore is false.
            showMessageList(cache, 1, false);
        }
        pageNumber = 1;
        loadingMore = false;

        HttpRequest.get(this, "https://api.example/app/messageNotice/myUnreadMessageList", "page", pageNumber + "", "size", "" + 10);
    }

    private void initViews() {
        titleView.setText("News");
        backButton.setOnClickListener(this);

        // With pull-to-refresh off, only the footer's load-more gesture starts further requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Asks for the page held in pageNumber. Because each drawn page raises it, successive
        // pulls request pages 2, 3 and so on.
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            loadingMore = true;
            HttpRequest.get(this, "https://api.example/app/messageNotice/myUnreadMessageList", "page", pageNumber + "", "size", "" + 10);
        });
    }

    //加载完成
    public void finishLoading() {
        // Stops whichever indicator is running. With refresh disabled this is normally the
        // load-more footer, which otherwise keeps spinning after a reply.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    //返回
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // Tags are the request URLs, so each branch matches one of the three requests. A result of
        // "getError" marks a failed request; the list branch still ends the spinner.
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.example/app/messageNotice/myUnreadMessageList")) {//消息列表
            finishLoading();
            if (!result.equals("getError")) {
                // Only the first page is cached, so the next visit starts from it.
                if (pageNumber == 1) {
                    SharedPrefsUtil.putValue(this, "messageList", result);
                }
                showMessageList(result, pageNumber, loadingMore);
            }
        } else if (tag.equals("https://api.example/app/systemMessageAnnouncement/findLatestAndCountUnread")) {//系统消息
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "systemMessage", result);
                parseSystemMessage(result, "load");
                // showMessageList raises pageNumber by one, so the pre-decrement leaves it
                // unchanged. For example, with pageNumber 2 the cached first page is redrawn as
                // page 1 and pageNumber returns to 2. The redraw builds a new adapter that
                // includes the notice just parsed.
                if (pageNumber > 1) {// the list came first: show it again with the notice row
                    showMessageList(SharedPrefsUtil.getValue(this, "messageList", ""), --pageNumber, false);
                }
            }
        } else if (tag.equals("https://api.example/app/rechargeMessageNotice/findLatestAndCountUnread")) {//充值消息
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "rechargeFailCache", result);
                parseRechargeMessage(result);
                if (pageNumber > 1) {// the list came first: show it again with the notice row
                    showMessageList(SharedPrefsUtil.getValue(this, "messageList", ""), --pageNumber, false);
                }
            }
        }
    }

    /**
     * Gson errors are logged and leave systemMsgData as it was, so a bad reply does not erase a
     * notice taken from the cache.
     */
    private void parseSystemMessage(String result, String from) {
        try {
            systemMsgData = gson.fromJson(result, SystemMsgData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseRechargeMessage(String result) {
        try {
            rechargeMsgData = gson.fromJson(result, SystemMsgData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //消息列表
    private void showMessageList(String result, int page, boolean loadMore) {
        // Raised before parsing and lowered on the early return below, so only a page that is
        // actually drawn advances the counter.
        pageNumber++;
        MessageListData data = null;
        try {
            data = gson.fromJson(result, MessageListData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A reply without a list (no data, or other text) changes nothing.
        if (data == null || data.getData() == null || data.getData().getContent() == null) {
            pageNumber--;
            return;
        }
        if (!loadMore) {
            messages = data.getData().getContent();
            // The empty view appears only for an empty first page when neither notice has content.
            // If either notice exists, the adapter is still built so the notice row can show.
            // Returning here skips adapter creation.
            if (messages.size() < 1 && page == 1) {
                if (systemMsgData == null || systemMsgData.getData().getContent() == null) {
                    if (rechargeMsgData == null || rechargeMsgData.getData().getContent() == null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("No News");
                        refreshLayout.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // A new adapter is made for every first-page draw, so notices parsed since the last
            // draw are passed in.
            adapter = new PersonalMessageAdapter(MessageActivity.this, messages, systemMsgData, rechargeMsgData);
            recyclerView.setAdapter(adapter);
        } else {
            ArrayList<MessageListData.DataBean.ContentBean> moreMessages = data.getData().getContent();
            // Appends the next page to messages, then asks the adapter to redraw.
            messages.addAll(moreMessages);
            adapter.notifyDataSetChanged();
        }

        // The click listener is attached again after each draw. adapter can be null when the first
        // draw ended in the empty view.
        if (adapter != null) {
            adapter.setOnRecItemClickListener(new OnRecItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    // Position 0 opens the system notice if it has content, otherwise the recharge
                    // notice, otherwise the clicked message. Position 1 opens the recharge notice
                    // only when both notices are present. Example: with only a recharge notice,
                    // position 0 opens it and position 1 opens the clicked message.
                    if (position == 0) {
                        if (systemMsgData != null && systemMsgData.getData().getContent() != null) {
                            openSystemMessage();
                        } else if (rechargeMsgData != null && rechargeMsgData.getData().getContent() != null) {
                            openRechargeMessage();
                        } else {
                            openMessageDetail(data);
                        }
                    } else if (position == 1) {
                        if (systemMsgData != null && systemMsgData.getData().getContent() != null && rechargeMsgData != null && rechargeMsgData.getData().getContent() != null) {
                            openRechargeMessage();
                        } else {
                            openMessageDetail(data);
                        }
                    } else {
                        openMessageDetail(data);
                    }
                }
            });
        }
    }

    private void openMessageDetail(Object data) {
        // The click payload is cast to a list entry, and its unread count is zeroed and redrawn
        // locally. The name, createUserId and icon extras are the ones MessageDetailActivity reads
        // in onCreate.
        MessageListData.DataBean.ContentBean bean = (MessageListData.DataBean.ContentBean) data;
        bean.setUnReadMessageAmount(0);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("name", bean.getNickname());
        intent.putExtra("createUserId", bean.getCreateUserId());
        intent.putExtra("icon", bean.getProfileUrl());
        startActivity(intent);
    }

    private void openSystemMessage() {
        // Zeroes the unread count on the notice object held here and redraws before leaving, so
        // the row reads as seen on return.
        systemMsgData.getData().setUnreadMessageAmount(0);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, SystemMessageActivity.class);
        intent.putExtra("title", systemMsgData.getData().getTitle());
        startActivity(intent);
    }

    private void openRechargeMessage() {
        // Same as for the system notice, but no extras are passed to RechargeMessageActivity.
        rechargeMsgData.getData().setUnreadMessageAmount(0);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, RechargeMessageActivity.class);
        startActivity(intent);
    }
}
