/*
 * Shows the user's income records as a list paged ten at a time, which grows only by load-more
 * because pull-to-refresh is off. loadData shows any cached first-page response, resets the page
 * cursor and requests page 1. requestPage fetches a page and, on a 200 code, sends the body to
 * fillList. fillList replaces or appends to incomes and advances page. The page field links the
 * load-more listener, the response callback and fillList.
 */
package app.anchor;

import android.app.Activity;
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
import com.smart.woome.adapter.UserIncomeAdapter;
import com.smart.woome.data.UserIncomeData;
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
public class IncomePager extends BasePage{

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Next page to request: 1 after loadData, then one more after each fillList.
     */
    private int page;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    UserIncomeAdapter adapter;

    public IncomePager(Activity activity){
        super(activity);
    }

    @Override
    public void initView() {
        rootView = View.inflate(activity,R.layout.pager_bill,null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_bill);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_noMsg);
        emptyText = (TextView) rootView.findViewById(R.id.tv_noMsg);

        // The refresh gesture is disabled, so after the initial load only the footer's load-more
        // triggers requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Appends when page is past 1, e.g. requestPage(2, true) after the first page;
                // with page still 1 it refetches page 1 and replaces the list.
                requestPage(page, page > 1);
            }
        });
    }

    /**
     * Finishes whichever animation is running, checking refresh first; every request callback
     * calls it.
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
        // Body of an earlier first-page response, shown immediately so the list is not blank
        // during the request.
        String income = SharedPrefsUtil.getValue(activity, "user_income", null);

        if(!ValidateUtil.isEmpty(income)) {
            fillList(income, 1, false);
        }

        // Reset after the cached fill, which has already moved page to 2.
        page = 1;
        requestPage(page, false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * List shared with the adapter; load-more appends into it so notifyDataSetChanged shows the
     * new rows.
     */
    ArrayList<UserIncomeData.DataBean.ContentBean> incomes;

    private void requestPage(int toPage, final boolean loadMore) {
        RequestParams params = new RequestParams("https://backend.example/service/userIncomeRecord/myIncome");
        // The stored login token is sent as Authorization, or an empty string when none is stored.
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.addQueryStringParameter("page", toPage + "");
        params.addQueryStringParameter("size", "10");

        params.setConnectTimeout(5000);
        // Final copy so the callback sees the requested page even if the page field changes before
        // the response arrives.
        final int pageNumber = toPage;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                stopLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                stopLoading();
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
                        // Uses the page field, so the body is cached only while no page has been
                        // filled since loadData; the next loadData reads it back.
                        if(page == 1) {
                            SharedPrefsUtil.putValue(activity, "user_income", result);
                        }

                        fillList(result, pageNumber, loadMore);
                    } else {
                        // Non-200 codes are passed with the raw body to CodeUtils and the list is
                        // left unchanged.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });
    }

    /**
     * A non-load-more call replaces incomes and builds a new adapter, or shows the No Income panel
     * for an empty first page; a load-more call appends the page to incomes and notifies the
     * current adapter.
     */
    private void fillList(String datas, int pageNumber, boolean loadMore) {
        UserIncomeData incomeData = JsonUtil.fromJson(datas, UserIncomeData.class);

        if(!loadMore) {
            this.incomes = incomeData.getData().getContent();

            // Empty first page: the refresh layout with its list is hidden and the message panel
            // shown, so no load-more gesture remains.
            if(this.incomes.size() < 1 && pageNumber == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("No Income");
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter = new UserIncomeAdapter(activity, this.incomes);
                recyclerView.setAdapter(adapter);
            }
        } else {
            ArrayList<UserIncomeData.DataBean.ContentBean> alist = incomeData.getData().getContent();
            this.incomes.addAll(alist);
            adapter.notifyDataSetChanged();
        }

        // Runs for cached, empty and network bodies alike; e.g. after page 1 is filled, page
        // becomes 2 for the next load-more.
        ++page;
    }
}
