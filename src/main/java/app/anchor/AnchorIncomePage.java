/*
 * Shows income records as a paged list in a RecyclerView. BasePage's constructor runs initView and
 * then loadData, which first renders any cached page-1 JSON from shared preferences and then
 * requests page 1 from the server. showData parses each successful reply with Gson and either
 * replaces the list or appends to it. The footer's load-more gesture requests the page held in the
 * page field, and every request callback ends the footer animation through finishRefresh.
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
import com.smart.woome.R;
import com.smart.woome.adapter.AnchorIncomeAdapter;
import com.smart.woome.data.AnchorIncomeData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnchorIncomePage extends BasePage {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Shared with the adapter: a replace installs a new list and a new adapter, while an append
     * adds to this same list and notifies the adapter.
     */
    private ArrayList<AnchorIncomeData.DataBean.ContentBean> contents;
    /**
     * Next page number to request; showData increments it after rendering any response, whether
     * cached or fetched.
     */
    private int page;
    private AnchorIncomeAdapter adapter;

    public AnchorIncomePage(Activity act) {
        super(act);
    }

    @Override
    public void initView() {
        rootView = View.inflate(activity, R.layout.pager_anchor_income, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_anchor_income);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_noMsg);
        emptyText = (TextView) rootView.findViewById(R.id.tv_noMsg);

        // Pull-down refresh is off, so only the footer's load-more gesture starts further
        // requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));

        // load the next page, or page 1 afresh while no request has loaded it
        refreshLayout.setOnLoadMoreListener(layout -> requestPage(page, page > 1));
    }

    /**
     * Ends whichever indicator is active, refresh first, and does nothing when neither is running;
     * each network callback calls it so the footer stops on success, error or cancellation.
     */
    public void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void loadData() {
        // onSuccess saves the last successful page-1 response here, and it is shown at once so the
        // list is not blank while the request runs; a null or empty value skips it.
        String cached = SharedPrefsUtil.getValue(activity, "anchor_income", null);
        if (!ValidateUtil.isEmpty(cached)) {
            showData(cached, 1, false);
        }
        // Reset after rendering the cache, because showData raised page to 2; without this the
        // first request would ask for page 2.
        page = 1;
        requestPage(page, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void requestPage(int pageNum, boolean loadMore) {
        String url = "https://api.example/app/userExpenseRecord/findAllForHostIncome";
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.addQueryStringParameter("page", "" + pageNum);
        params.addQueryStringParameter("size", "10");

        params.setConnectTimeout(5000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                finishRefresh();
                Log.d("getError", "" + arg0.getMessage());
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                finishRefresh();
                Log.d("getError", "" + arg0.getMessage());
            }

            @Override
            public void onFinished() {
                finishRefresh();
            }

            @Override
            public void onSuccess(String arg0) {
                finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Tests the page field, not pageNum: after loadData's reset the first
                        // reply sees 1 and is cached, while a later load-more reply sees 2 or more
                        // and is not.
                        if (page == 1) {
                            SharedPrefsUtil.putValue(activity, "anchor_income", arg0);
                        }
                        showData(arg0, pageNum, loadMore);
                    } else {
                        // Any other code is handed to CodeUtils.code with the raw reply; a reply
                        // that is not JSON or has no code field lands in the catch and is only
                        // printed.
                        CodeUtils.code(activity, arg0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showData(String json, int pageNum, boolean loadMore) {
        AnchorIncomeData incomeData = gson.fromJson(json, AnchorIncomeData.class);
        if (!loadMore) {
            contents = incomeData.getData().getContent();
            // Only an empty page 1 shows the empty message, and hiding the refresh layout also
            // hides its load-more footer.
            if (contents.size() < 1 && pageNum == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyText.setText("No Income");
                Log.d("incomeDatas2", "" + contents);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter = new AnchorIncomeAdapter(activity, contents);
                recyclerView.setAdapter(adapter);
            }
        } else {
            // The append path relies on contents and adapter set by an earlier replace call.
            ArrayList<AnchorIncomeData.DataBean.ContentBean> newDatas = incomeData.getData().getContent();
            contents.addAll(newDatas);
            adapter.notifyDataSetChanged();
        }
        // Runs on every path, even for an empty page: after page 1 renders, page is 2, so the next
        // footer pull calls requestPage(2, true).
        page++;
    }
}
