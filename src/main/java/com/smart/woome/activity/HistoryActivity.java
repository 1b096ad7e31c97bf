/*
 * Shows the user's browsing history as a list loaded ten items per page. On open it first renders
 * the cached first-page response kept in shared preferences, then requests page 1 from the server.
 * Network replies come back as ResultEvents on the main thread, told apart by their tag, which is
 * the request URL. A first-page reply replaces the list and is cached again; a load-more reply is
 * appended. The clear icon opens a confirm dialog whose delete request, on success, triggers a
 * fresh page-1 fetch.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.woome.R;
import com.smart.woome.adapter.HistoryAdapter;
import com.smart.woome.data.HistoryData;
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

public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.iv_more)
    private ImageView moreIcon;

    @ViewInject(R.id.rv_history)
    private RecyclerView historyList;

    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.tv_noMsg)
    private TextView emptyText;

    @ViewInject(R.id.tv_text)
    private TextView tipText;

    /**
     * historyItems is the same list the adapter displays, so load-more appends to it in place and
     * then notifies the adapter.
     */
    private HistoryAdapter adapter;
    private ArrayList<HistoryData.DataBean.ContentBean> historyItems;
    /**
     * Number of the next page to request: it starts at 1 and renderHistory adds 1 after every
     * render.
     */
    private int page;
    private Gson gson;
    /**
     * True while a load-more request is pending; renderHistory uses it to choose between appending
     * and replacing the list.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        x.view().inject(this);
        // Registered before loadHistory sends its request, so the reply event has a subscriber;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        gson = new Gson();
        setupViews();
        loadHistory();
    }

    /**
     * The cached render also runs page += 1 (page becomes 2), so page and loadingMore are reset
     * after it; without that reset, the first network request would ask for page 2.
     */
    private void loadHistory() {
        String history = SharedPrefsUtil.getValue(HistoryActivity.this, "key_history", null);
        if (!ValidateUtil.isEmpty(history))
            renderHistory(history, 1, false);

        page = 1;
        loadingMore = false;
        HttpRequest.get(this, "https://service.example/api/browsingHistory/findMyBrowsingHistory", "page", "" + page, "size", "10");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        historyList.setLayoutManager(manager);
    }

    private void setupViews() {
        titleView.setText("History");
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setImageResource(R.drawable.clear);
        backView.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        // With pull-to-refresh off, the load-more footer is the only refresh indicator normally
        // ended by stopRefreshing.
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setRefreshFooter(new ClassicsFooter(HistoryActivity.this));

        // Requests the current page value; after the first page renders, page is 2, so the footer
        // fetches items 11 to 20 and marks the reply for appending.
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            loadingMore = true;
            HttpRequest.get(this, "https://service.example/api/browsingHistory/findMyBrowsingHistory", "page", "" + page, "size", "10");
        });
    }

    private void showClearDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_layout, null);
        TextView messageView = dialogView.findViewById(R.id.message);
        Button ensureButton = dialogView.findViewById(R.id.dialog_ensure);
        Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);

        messageView.setText("Make sure your browsing history is clear?");

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.show();

        // The window is resized after show() to 90% of the display width and 30% of its height; on
        // a 1080x2400 display that is 972x720.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.3);
        p.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(p);
        // A transparent window background lets the inflated dialog layout draw its own background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ensureButton.setOnClickListener(v -> {
            // The delete result comes back through onEventMainThread under the browsingHistory tag
            // and is handled there.
            HttpRequest.delete(this, "https://service.example/api/browsingHistory");
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Ends whichever indicator is running: a refresh first, otherwise a load-more.
     */
    public void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_more:
                showClearDialog();
                break;
        }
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
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://service.example/api/browsingHistory/findMyBrowsingHistory")) {
            // The indicator is stopped even when the request failed; "getError" is the failure
            // marker, and in that case nothing is rendered or cached.
            stopRefreshing();
            if (!result.equals("getError")) {
                // Only first-page replies are cached, so the cache always holds one page and feeds
                // the early render in loadHistory.
                if (page == 1)
                    SharedPrefsUtil.putValue(HistoryActivity.this, "key_history", result);
                renderHistory(result, page, loadingMore);
            }
        } else if (tag.equals("https://service.example/api/browsingHistory")) {
            // On a successful clear, state is reset and page 1 is fetched again; that reply
            // replaces the list and overwrites the cache.
            if (!result.equals("deleteError")) {
                page = 1;
                loadingMore = false;
                HttpRequest.get(this, "https://service.example/api/browsingHistory/findMyBrowsingHistory", "page", "" + 1, "size", "10");
            }
        }
    }

    /**
     * sPage is only used for the empty check, and the loadingMore parameter hides the field of the
     * same name. Example: a first reply with 10 items builds a new adapter and leaves page at 2; a
     * load-more reply with 4 items grows the list to 14 and leaves page at 3.
     */
    private void renderHistory(String result, int sPage, boolean loadingMore) {
        HistoryData data = gson.fromJson(result, HistoryData.class);
        if (!loadingMore) {
            historyItems = data.getData().getContent();
            // An empty reply shows "No History" only for page 1; an empty later page keeps the
            // list as it is.
            if (historyItems.size() < 1 && sPage == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No History");
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter = new HistoryAdapter(this, historyItems);
                historyList.setAdapter(adapter);
            }
        } else {
            ArrayList<HistoryData.DataBean.ContentBean> content = data.getData().getContent();
            historyItems.addAll(content);
            adapter.notifyDataSetChanged();
        }
        // The tip shows only when the list holds 1 to 6 items: 5 items show it, while 0 or 10 hide
        // it.
        if (historyItems.size()>0 && historyItems.size()<7) {
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
        page += 1;
    }
}
