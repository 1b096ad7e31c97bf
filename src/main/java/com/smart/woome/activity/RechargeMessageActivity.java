/*
 * Shows the user's unread recharge messages as a paged list with load-more. On start it draws any
 * cached first page right away and then requests page 1. Network results come back as ResultEvent
 * posts on the main thread, matched by request URL. The page counter and the loadingMore flag are
 * shared between the request code and showMessages, and they decide whether a response replaces
 * the list or is appended to it.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.woome.R;
import com.smart.woome.adapter.RechargeMsgDetailAdapter;
import com.smart.woome.data.RechargeMsgData;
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

public class RechargeMessageActivity extends BaseActivity {
    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_recharge_msg)
    private RecyclerView messageRecyclerView;
    /**
     * Built by showMessages from the first response it renders, then grown in place by later
     * appends; the adapter holds this same list.
     */
    private ArrayList<RechargeMsgData.DataBean.ContentBean> messageList;
    private RechargeMsgDetailAdapter messageAdapter;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_back)
    private TextView backView;
    /**
     * The next page number to request. showMessages advances it after every render, including the
     * render from cache.
     */
    private int page;
    private boolean loadingMore = false;

    private Gson gson;

    /**
     * Needs the views to be injected first. It renders the cache before resetting the counter,
     * because that render also increments page; page is then set back to 1 for the fresh request.
     */
    private void loadMessages() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageRecyclerView.setLayoutManager(layoutManager);

        // The cache holds the raw JSON of the last page-1 response, which event handling stores.
        String cachedMessages = SharedPrefsUtil.getValue(this, "RechargeMsgData", "");
        if (!ValidateUtil.isEmpty(cachedMessages)) {
            showMessages(cachedMessages, 1, false);
        }

        page = 1;
        loadingMore = false;
        // The response for this request comes back through onEventMainThread, not as a return
        // value.
        HttpRequest.get(this, "https://app.example/api/rechargeMessageNotice/myUnreadMessageList", "page", page + "","size","10");
    }

    private void initViews() {
        titleView.setText("Recharge Message");
        backView.setOnClickListener(v -> {
            finish();
        });

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Stays true after the first load-more, so every later response appends. Only loadMessages
            // sets it back to false.
            loadingMore = true;
            HttpRequest.get(this, "https://app.example/api/rechargeMessageNotice/myUnreadMessageList", "page", page + "", "size", "10");
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_msg);
        x.view().inject(this);
        gson = new Gson();
        EventBus.getDefault().register(this);
        initViews();
        loadMessages();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every request from this screen shares one URL tag, so page 1 and load-more responses are
     * handled here alike and told apart only by page and loadingMore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        if (tag.equals("https://app.example/api/rechargeMessageNotice/myUnreadMessageList")) {
            // Stops the footer spinner before the error check, so a failed load-more does not
            // leave it spinning.
            refreshLayout.finishLoadMore();
            if (result.equals("getError")) {
                return;
            }

            // Only the first page is cached, so the cache always holds the start of the list.
            if(page == 1){
                SharedPrefsUtil.putValue(this, "RechargeMsgData", result);
            }

            showMessages(result, page, loadingMore);
        }
    }

    /**
     * Reads the page counter from the field, not from the page argument. With loadingMore false it
     * swaps in a new list and adapter; with it true it appends to messageList and refreshes the
     * adapter.
     */
    private void showMessages(String result, int page, boolean loadingMore) {
        RechargeMsgData rechargeMsgData = gson.fromJson(result, RechargeMsgData.class);

        if (!loadingMore) {
            messageList = rechargeMsgData.getData().getContent();
            messageAdapter = new RechargeMsgDetailAdapter(this, messageList);
            messageRecyclerView.setAdapter(messageAdapter);
        }else {
            ArrayList<RechargeMsgData.DataBean.ContentBean> tmpList = rechargeMsgData.getData().getContent();
            messageList.addAll(tmpList);
            messageAdapter.notifyDataSetChanged();
        }
        // Example: a page-1 response moves page from 1 to 2, so the next load-more asks for page 2
        // and its reply moves page to 3.
        this.page++;
    }
}
