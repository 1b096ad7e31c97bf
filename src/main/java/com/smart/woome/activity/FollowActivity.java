/*
 * Shows the signed-in user's following list or follower list, chosen by the role_id saved in
 * preferences (1 for following, 2 or 3 for followers, defaulting to 1). Each list shows its cached
 * first page at once, then requests page 1 from the server in pages of 10. Replies come through
 * EventBus to onEventMainThread, which caches page 1 and hands the result to handleFollowResult or
 * handleFollowerResult. The page field is shared state: each handler call advances it, and the
 * load-more footer requests whatever page it holds. A successful reply on another follow-record
 * request removes the unfollowed user from the list.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.woome.R;
import com.smart.woome.adapter.FollowAdapter;
import com.smart.woome.adapter.FollowerAdapter;
import com.smart.woome.data.FollowData;
import com.smart.woome.data.FollowerData;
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

public class FollowActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.cb_follow)
    private CheckBox followCheckBox;
    @ViewInject(R.id.rv_follow)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshlayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.tv_noMsg)
    private TextView emptyText;
    /**
     * Selects the list: 1 means following, 2 or 3 mean followers; any other value loads nothing
     * and leaves the title unset.
     */
    private long roleId;
    /**
     * Next page to request; the handlers advance it and loadInitialData resets it to 1.
     */
    private int page;
    private ArrayList<FollowData.DataBean.ContentBean> followList;
    private ArrayList<FollowerData.DataBean.ContentBean> followerList;

    private Gson gson;
    private FollowAdapter followAdapter;
    private FollowerAdapter followerAdapter;
    /**
     * True after a load-more request, so the reply is appended to the list instead of replacing
     * it.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        roleId = SharedPrefsUtil.getLongValue(this,"role_id", 1L);

        initViews();

        loadInitialData();

    }

    /**
     * 加载数据
     */
    private void loadInitialData() {
        if (roleId == 1) {
            String value= SharedPrefsUtil.getValue(this, "key_follow", null);
            if (!ValidateUtil.isEmpty(value)) {
                // Parsing the cache advances page to 2, which is why page is reset to 1 on the
                // next line before the network request.
                handleFollowResult(value, 1, false);
            }
            page = 1;
            isLoadingMore = false;
            HttpRequest.get(FollowActivity.this, "https://backend.example/api/followRecord/findMyFollowByPage",
                    "page", "" + page, "size", "10");

        }else if (roleId == 2 || roleId == 3) {
            String value= SharedPrefsUtil.getValue(this, "key_follower", null);
            if (!ValidateUtil.isEmpty(value)) {
                handleFollowerResult(value, 1, false);
            }
            page = 1;
            isLoadingMore = false;
            HttpRequest.get(FollowActivity.this, "https://backend.example/api/followRecord/findMyFollowerByPage",
                    "page", "" + page, "size", "10");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(FollowActivity.this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        if (roleId == 1) {
            titleView.setText("My Following");
        }else if (roleId == 2 || roleId == 3) {
            titleView.setText("My Followers");
            // The checkbox is hidden on the follower list.
            followCheckBox.setVisibility(View.GONE);
        }
        backView.setOnClickListener(this);

        // Pull-to-refresh is off, so only the load-more footer fetches more, sending the current
        // page value.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(FollowActivity.this));
        refreshLayout.setOnLoadMoreListener(layout -> {
            isLoadingMore = true;
            if (roleId == 1) {
                HttpRequest.get(FollowActivity.this, "https://backend.example/api/followRecord/findMyFollowByPage",
                        "page", "" + page, "size", "10");
            }else if (roleId == 2 || roleId == 3) {
                HttpRequest.get(FollowActivity.this, "https://backend.example/api/followRecord/findMyFollowerByPage",
                        "page", "" + page, "size", "10");
            }

        });

    }

    /**
     * With refresh disabled this in practice ends the load-more footer animation.
     */
    public void stopRefreshing() {
        if (refreshLayout.isRefreshing())refreshLayout.finishRefresh();
        else if (refreshLayout.isLoading()) refreshLayout.finishLoadMore();
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        if (tag.equals("https://backend.example/api/followRecord/findMyFollowByPage")) {
            // The footer is stopped before the error check, so a failed load does not leave it
            // spinning.
            stopRefreshing();
            if (!result.equals("getError")) {
                // Only first-page replies overwrite the cache, so the cache holds a first page
                // that can be shown on the next open.
                if (page == 1) {
                    SharedPrefsUtil.putValue(this, "key_follow", result);
                }
                handleFollowResult(result, page, isLoadingMore);
            }
        }else if (tag.equals("https://backend.example/api/followRecord/findMyFollowerByPage")) {
            stopRefreshing();
            if (!result.equals("getError")) {
                if (page == 1) {
                    SharedPrefsUtil.putValue(this, "key_follower", result);
                }
                handleFollowerResult(result, page, isLoadingMore);
            }
        }else if (tag.contains("https://backend.example/api/followRecord")) {
            if (!result.equals("putError")) {
                String unfollowedId = SharedPrefsUtil.getValue(this,"cencel_follow","");
                for (int i=0;i<followList.size();i++){
                    if (unfollowedId.equals(followList.get(i).getUserId())) {
                        followList.remove(i);
                        followAdapter.notifyDataSetChanged();
                        SharedPrefsUtil.putValue(this,"cencel_follow","");
                    }
                }
                if (followList == null || followList.size() == 0) {
                    page = 1;
                    isLoadingMore = false;
                    HttpRequest.get(FollowActivity.this, "https://backend.example/api/followRecord/findMyFollowByPage",
                            "page", "" + 1, "size", "10");
                }
            }
        }

    }

    /**
     * 加载跟随者数据
     */
    private void handleFollowerResult(String result, int page, boolean isLoadingMore) {
        // Worked trace: a fresh page-1 reply replaces followerList and builds a new adapter, or
        // shows "No Follower" if it is empty, and page becomes 2. The next load-more requests page
        // 2, appends the reply and sets page to 3. The empty message shows only when the page
        // argument is 1.
        FollowerData followerData = gson.fromJson(result,FollowerData.class);
        if (!isLoadingMore) {
            followerList = followerData.getData().getContent();
            if (followerList.size() < 1 && page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyText.setText("No Follower");
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                followerAdapter = new FollowerAdapter(this, followerList);
                recyclerView.setAdapter(followerAdapter);
            }
        }else {
            ArrayList<FollowerData.DataBean.ContentBean> data = followerData.getData().getContent();
            followerList.addAll(data);
            followerAdapter.notifyDataSetChanged();
        }
        // Increments the field, not the parameter of the same name.
        this.page++;
    }

    /**
     * 加载关注的数据
     */
    private void handleFollowResult(String result, int page, boolean isLoadingMore) {
        // Same flow as handleFollowerResult, but for the following list and its "No Following"
        // message.
        FollowData followData = gson.fromJson(result, FollowData.class);
        if (!isLoadingMore) {
            followList = followData.getData().getContent();
            if (followList.size() < 1 && page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No Following");
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                followAdapter = new FollowAdapter(this, followList);
                recyclerView.setAdapter(followAdapter);
            }

        }else {
            ArrayList<FollowData.DataBean.ContentBean> data = followData.getData().getContent();
            followList.addAll(data);
            followAdapter.notifyDataSetChanged();
        }
        this.page++;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (UIUtils.toast != null){
            UIUtils.toast = null;
        }
    }
}
