/*
 * Shows the blacklist as a paged list with a load-more footer. onCreate registers for EventBus,
 * injects the views and sets up the list, then loadBlackList draws any cached first page and asks
 * the server for page 1. Server replies come back through onEventMainThread, matched on the
 * request URL used as the event tag. List replies go to showBlackList, which replaces or appends
 * and then advances page. Any other blacklistRecord reply drops the entry whose host id is stored
 * under cancel_black, and reloads page 1 once the list is empty.
 */
package com.smart.woome.activity;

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
import com.smart.woome.adapter.BlackListAdapter;
import com.smart.woome.data.BlackListData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 黑名单
 */
public class BlackListActivity extends BaseActivity {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.rv_blacklist)
    private RecyclerView blacklistRecycler;
    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout noMsgLayout;
    @ViewInject(R.id.tv_noMsg)
    private TextView noMsgText;

    /**
     * Next page number to request. showBlackList adds one after each response it draws, so after
     * page 1 is shown it holds 2 for the next load-more.
     */
    private int page;
    /**
     * True while the pending list request is a load-more, which makes showBlackList append instead
     * of replace.
     */
    private boolean loadMore = false;
    /**
     * The same list object the adapter draws from, so removals and appends here must be followed
     * by notifyDataSetChanged.
     */
    private ArrayList<BlackListData.DataBean.ContentBean> blacklistItems;
    private BlackListAdapter adapter;
    private Gson gson;

    private void loadBlackList() {
        String blackList = SharedPrefsUtil.getValue(this, "black_list", null);
        // A cached first page is drawn at once so the screen is not empty while the request runs.
        if (!ValidateUtil.isEmpty(blackList)) {
            showBlackList(blackList, 1, loadMore);
        }
        // Reset after the cached draw, because showBlackList has just advanced page and the
        // request must ask for page 1.
        page = 1;
        loadMore = false;
        String url = "https://backend.example/api/blacklistRecord/findByUserIdOrderByCreateTimeDesc";
        HttpRequest.get(this, url, "page", page + "", "size", "10");
    }

    private void initView() {
        titleView.setText("Blacklist");
        backView.setOnClickListener(v -> finish());
        // Pull-to-refresh is off, so the footer's load-more is the only gesture that fetches data.
        refreshLayout.setEnableRefresh(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Set before the request so the reply is appended; page already points past the last
            // page drawn.
            loadMore = true;
            String url = "https://backend.example/api/blacklistRecord/findByUserIdOrderByCreateTimeDesc";
            HttpRequest.get(this, url, "page", page + "", "size", "10");
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        blacklistRecycler.setLayoutManager(layoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        // Registered before loadBlackList sends its request, so the reply event has a subscriber.
        EventBus.getDefault().register(this);
        x.view().inject(this);
        // Created before loadBlackList, which may parse the cached JSON straight away.
        gson = new Gson();
        initView();
        loadBlackList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (UIUtils.toast != null)
            UIUtils.toast = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String event_tag = event.getTag();
        String response = event.getResult();
        // The exact match on the list URL must come first, since that URL also contains the
        // blacklistRecord prefix tested in the next branch.
        if (event_tag.equals("https://backend.example/api/blacklistRecord/findByUserIdOrderByCreateTimeDesc")) {
            //回调获取黑名单
            refreshLayout.finishLoadMore();
            if (!response.equals("getError")) {
                // page is still the number just fetched here, so only page 1 replies replace the
                // cache that loadBlackList reads.
                if (page == 1) {
                    SharedPrefsUtil.putValue(this, "black_list", response);
                }
                showBlackList(response, page, loadMore);
            }
        } else if (event_tag.contains("https://backend.example/api/blacklistRecord")) {
            if (!response.equals("putError")) {
                // The host id being removed is read from shared preferences and cleared once its
                // entry is dropped from the list.
                String hostId = SharedPrefsUtil.getValue(this, "cancel_black", "");
                for (int i = 0; i < blacklistItems.size(); i++) {
                    if (hostId.equals(blacklistItems.get(i).getHostId())) {
                        blacklistItems.remove(i);
                        adapter.notifyDataSetChanged();
                        SharedPrefsUtil.putValue(this, "cancel_black", "");
                    }
                }
                // With nothing left on screen, page 1 is fetched again, which either shows further
                // entries or the No Blacklist view.
                if (blacklistItems == null || blacklistItems.size() == 0) {
                    page = 1;
                    loadMore = false;
                    String url = "https://backend.example/api/blacklistRecord/findByUserIdOrderByCreateTimeDesc";
                    HttpRequest.get(this, url, "page", "1", "size", "10");
                }
            }
        }
    }

    /**
     * 展示黑名单
     */
    private void showBlackList(String response, int p, boolean loadMore) {
        BlackListData blackListData = gson.fromJson(response, BlackListData.class);
        // A reply that is not a load-more replaces the list and builds a new adapter over it.
        if (!loadMore) {
            blacklistItems = blackListData.getData().getContent();
            // Only an empty first page switches to the empty view, and the refresh layout is
            // hidden with it.
            if (blacklistItems.size() < 1 && p == 1) {
                noMsgLayout.setVisibility(View.VISIBLE);
                noMsgText.setText("No Blacklist");
                refreshLayout.setVisibility(View.GONE);
            } else {
                noMsgLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter = new BlackListAdapter(this, blacklistItems);
                blacklistRecycler.setAdapter(adapter);
            }
        } else {
            ArrayList<BlackListData.DataBean.ContentBean> msgItems = blackListData.getData().getContent();
            blacklistItems.addAll(msgItems);
            adapter.notifyDataSetChanged();
        }
        // Advanced for every drawn reply, cached ones included, which is why loadBlackList resets
        // it afterwards.
        page = page + 1;
    }
}
