/*
 * Shows the user's expense records as a list paged ten at a time, which grows only by load-more
 * because pull-to-refresh is off. loadData first shows any cached first-page response, then
 * requests page 1. requestPage issues the GET and, on a 200 code, hands the body to fillList.
 * fillList replaces or extends the list and advances page. The page field is the cursor shared by
 * the load-more listener, the response callback and fillList.
 */
package app.anchor;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.woome.R;
import com.smart.woome.adapter.UserCostAdapter;
import com.smart.woome.data.UserCostData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *账单的pager
 */
public class CostPager extends BasePage{

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request; loadData sets it to 1 and each fillList call adds one, so it is 2 once
     * the first page has been shown.
     */
    private int page;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private UserCostAdapter adapter;

    public CostPager(Activity activity){
        super(activity);
    }

    @Override
    public void initView() {
        rootView = View.inflate(activity,R.layout.pager_bill,null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_bill);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_noMsg);
        emptyText = (TextView) rootView.findViewById(R.id.tv_noMsg);

        // Only the footer gesture is enabled, so the only way back to page 1 is loadData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Appends only once a page has been shown: with page 2 this is requestPage(2,
                // true); with page still 1 it refetches the first page and replaces the list.
                requestPage(page, page > 1);
            }
        });
    }

    /**
     * Ends whichever indicator is active, checking refresh before load-more; every request
     * callback calls it, so the spinner stops on success, failure or cancellation.
     */
    public void stopLoading() {
        if(refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if(refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }
    @Override
    public void loadData() {
        // Body of an earlier first-page response, shown at once so the list is not blank while the
        // network call runs.
        String cost = SharedPrefsUtil.getValue(activity, "user_cost", null);

        if(!ValidateUtil.isEmpty(cost)) {
            fillList(cost, 1, false);
        }

        // Reset after the cached fill, because fillList has just moved page to 2 and the fresh
        // request must start at page 1.
        page = 1;
        requestPage(page, false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * List handed to the adapter; load-more appends into this same instance so the adapter sees
     * the new rows.
     */
    ArrayList<UserCostData.DataBean.ContentBean> costs;

    private void requestPage(int toPage, final boolean loadMore) {
        RequestParams params = new RequestParams("https://backend.example/service/userExpenseRecord/findAllByUserIdForBill");
        // The stored login token is sent as the Authorization header, or an empty string when none
        // is stored.
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.addQueryStringParameter("page", toPage + "");
        params.addQueryStringParameter("size", "10");

        params.setConnectTimeout(5000);
        // Final copy so the callback reports the page that was asked for, not the page field,
        // which may have changed before the response arrives.
        final int pageNumber = toPage;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                stopLoading();
                Log.d("getError", "" + cex.getMessage());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopLoading();
                Log.d("getError", "" + ex.getMessage());
            }

            @Override
            public void onFinished() {
                stopLoading();
            }

            @Override
            public void onSuccess(String result) {
                stopLoading();
                try {
                    JSONObject jobj = new JSONObject(result);
                    int code = jobj.getInt("code");

                    if(code == 200) {
                        // Tests the page field, not pageNumber: the body is cached only while no
                        // page has been filled since loadData, and that cache feeds the next
                        // loadData.
                        if(page == 1) {
                            SharedPrefsUtil.putValue(activity, "user_cost", result);
                        }

                        fillList(result, pageNumber, loadMore);
                    } else {
                        // Non-200 codes go to CodeUtils with the raw body and the list is left
                        // unchanged.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns one response body into rows: a non-load-more call replaces costs and builds a new
     * adapter, or shows the No Cost panel when page 1 is empty; a load-more call appends to costs
     * and notifies the existing adapter.
     */
    private void fillList(String datas, int pageNumber, boolean loadMore) {
        UserCostData costData = JsonUtil.fromJson(datas, UserCostData.class);

        if(!loadMore) {
            costs = costData.getData().getContent();

            // Empty first page: the refresh layout and the list inside it are hidden and the
            // message panel shown instead, so no load-more gesture is available.
            if(costs.size() < 1 && pageNumber == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No Cost");
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter = new UserCostAdapter(activity, costs);
                recyclerView.setAdapter(adapter);
            }
        } else {
            ArrayList<UserCostData.DataBean.ContentBean> alist = costData.getData().getContent();
            costs.addAll(alist);
            adapter.notifyDataSetChanged();
        }

        // Runs for cached and network bodies alike, including the empty case; e.g. filling page 1
        // makes page 2, the value the next load-more requests.
        ++page;
    }
}
