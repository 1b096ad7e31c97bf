/*
 * Lists withdrawal records ten per page in a RecyclerView. loadData renders cached page-1 JSON
 * from shared preferences, resets page to 1 and requests that page. Each accepted reply goes
 * through showData, which replaces or extends the list, and the footer's load-more gesture
 * requests the page held in the page field. finishRefresh runs in every request callback, so the
 * footer animation ends however the request finishes.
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
import com.smart.woome.adapter.AnchorWithdrawAdapter;
import com.smart.woome.data.AnchorWithdrawData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnchorWithdrawPage extends BasePage {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * The adapter holds this same list, so rows appended here appear after notifyDataSetChanged.
     */
    private ArrayList<AnchorWithdrawData.DataBean.ContentBean> contents;
    /**
     * The next page to fetch; showData adds one after each response it renders, including the
     * cached one.
     */
    private int page;
    private AnchorWithdrawAdapter adapter;

    public AnchorWithdrawPage(Activity act) {
        super(act);
    }

    @Override
    public void initView() {
        rootView = View.inflate(activity, R.layout.pager_anchor_withdraw, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_anchor_withdraw);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_noMsg);
        emptyText = (TextView) rootView.findViewById(R.id.tv_noMsg);

        // With pull-down refresh disabled, the footer is the only way to request more rows.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        // load the next page, or page 1 afresh while no request has loaded it
        refreshLayout.setOnLoadMoreListener(layout -> requestPage(page, page > 1));

    }

    /**
     * Stops the refresh animation if one is running, otherwise the load-more one; with neither
     * active it does nothing.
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
        // onSuccess saves the last accepted page-1 reply under this key; it is shown before the
        // network answers and skipped when null or empty.
        String cached = SharedPrefsUtil.getValue(activity, "anchor_withdraw", null);
        if (!ValidateUtil.isEmpty(cached)) {
            showData(cached, 1, false);
        }
        // When a cache exists, showData has just raised page to 2, so it is reset here; otherwise
        // page 1 would never be requested.
        page = 1;
        requestPage(page, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void requestPage(int pageNum, boolean loadMore) {
        String url = "https://api.example/app/hostInitiativeWithdrawRecord/findAllForHomePage";
        RequestParams params = new RequestParams(url);
        // Sends the token stored at login, or an empty string when none is stored; LogoutHelper
        // empties this key.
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
                        // Compares the field page rather than pageNum, so only a reply that
                        // arrives while page is still 1 replaces the cached JSON.
                        if (page == 1) {
                            SharedPrefsUtil.putValue(activity, "anchor_withdraw", arg0);
                        }
                        showData(arg0, pageNum, loadMore);
                    } else {
                        // Non-200 codes go to CodeUtils.code with the whole reply; malformed JSON
                        // or a missing code falls into the catch, which only prints the trace.
                        CodeUtils.code(activity, arg0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the reply with Gson; with loadMore false it builds a new adapter on the parsed list,
     * and with loadMore true it adds the parsed rows to the current list.
     */
    private void showData(String json, int pageNum, boolean loadMore) {
        AnchorWithdrawData withdrawData = gson.fromJson(json, AnchorWithdrawData.class);
        if (!loadMore) {
            contents = withdrawData.getData().getContent();
            // An empty first page swaps the list for the empty view with the text No Withdraw.
            if (contents.size() < 1 && pageNum == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                emptyText.setText("No Withdraw");
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter = new AnchorWithdrawAdapter(activity, contents);
                recyclerView.setAdapter(adapter);
            }
        } else {
            ArrayList<AnchorWithdrawData.DataBean.ContentBean> newDatas = withdrawData.getData().getContent();
            contents.addAll(newDatas);
            adapter.notifyDataSetChanged();
        }
        // Runs whether the page was empty, replaced or appended: appending page 3 leaves page at 4
        // for the next pull.
        page++;
    }

}
