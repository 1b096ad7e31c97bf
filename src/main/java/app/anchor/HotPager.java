/*
 * Shows the host list in a two-column staggered grid with pull-to-refresh and load-more, ten hosts
 * per page. loadData shows any cached first page, then requests page 1. The refresh listener
 * restarts at page 1, and the load-more listener asks for the current page. A successful response
 * is cached while page is 1 and passed to fillList, which replaces or appends to anchorList,
 * advances page and registers the item click handler. Tapping a host opens
 * AnchorInformationActivity, or shows a one-button notice when the host is blacklisted.
 */
package app.anchor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.woome.R;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.adapter.HotAdapter;
import com.smart.woome.adapter.OnRecItemClickListener;
import com.smart.woome.data.AnchorListData;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.CodeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/****
 *主播列表页面，动态实例化视图，并填充数据
 ****/

public class HotPager extends BasePage
{
    /**
     * Rows shown by the adapter; a reload replaces this list and load-more appends into it.
     */
    public ArrayList<AnchorListData.DataBean.ContentBean> anchorList;
    /**
     * Next page to request: set to 1 by loadData and by refresh, incremented by fillList.
     */
    private int page;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    public HotAdapter adapter;

    /**
     * Builds a notice from dialog_layout in which only the cancel button, relabelled Ok, is
     * visible; both buttons just dismiss the dialog.
     */
    private void showPostDialog() {
        View dialog_view = View.inflate(activity, R.layout.dialog_layout, null);
        TextView messageView = (TextView) dialog_view.findViewById(R.id.message);
        Button ensure = (Button) dialog_view.findViewById(R.id.dialog_ensure);
        Button cancel = (Button) dialog_view.findViewById(R.id.dialog_cancel);
        cancel.setText("Ok");

        messageView.setText("The host is in your blacklist");

        ensure.setVisibility(View.GONE);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialog_view);
        dialog.show();

        // The window is sized after show() as fractions of the display; e.g. on a 1080 by 1920
        // pixel screen the dialog is 972 wide and 576 tall, each product truncated to int.
        Display display = activity.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (display.getHeight() * 0.3);
        p.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(p);

        // Transparent window background, so only the inflated layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public HotPager(Activity activity)
    {
        super(activity);
    }

    /**
     * Ends the active animation, checking refresh before load-more; all four request callbacks
     * call it.
     */
    public void stopLoading() {
        if(refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if(refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void initView()
    {
        rootView = View.inflate(activity, R.layout.pager_hot, null);
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.refreshlayout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_hot);

        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));

        // Pull-to-refresh restarts from page 1 with isLoadMore false, so the response replaces the
        // grid's data rather than appending.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                requestPage(page, false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Appends only when page is past 1; while page is still 1 the first page is
                // fetched again and replaces the list.
                requestPage(page, page > 1);
            }
        });
    }

    @Override
    public void loadData()
    {
        // Body of an earlier first-page response, shown before the network answers so the grid is
        // not empty.
        String anchors = SharedPrefsUtil.getValue(activity, "anchor_list", null);

        if(!ValidateUtil.isEmpty(anchors)) {
            fillList(anchors, 1, false);
        }

        // Reset after the cached fill, which has already advanced page to 2.
        page = 1;
        requestPage(page, false);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the grid does not rebalance columns on its own, so the scroll
        // listener below calls invalidateSpanAssignments on every scroll state change to recompute
        // item columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });
    }

    private void requestPage(final int pageNumber, final boolean isLoadMore) {
                ///访问网络请求数据
                RequestParams params = new RequestParams("https://backend.example/service/host/homeList");
                // Authorization comes from the stored login token, or an empty string when none is
                // stored.
                params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
                params.addQueryStringParameter("page", Integer.toString(pageNumber));
                params.addQueryStringParameter("size", "10");
                params.setConnectTimeout(5000);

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
                        // Checks the page field rather than pageNumber, so the body is cached only
                        // while no page has been filled since the last reset to 1, as after
                        // loadData or a pull-to-refresh.
                        if(page == 1) {
                            SharedPrefsUtil.putValue(activity, "anchor_list", result);
                        }

                        fillList(result, pageNumber, isLoadMore);
                    } else {
                        // Other codes go with the raw body to CodeUtils and the grid is left as it
                        // was.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the body with JsonUtil into AnchorListData; a non-load-more call makes anchorList the
     * new page, and load-more appends the page to anchorList and notifies the adapter.
     */
    private void fillList(String body, final int pageNumber, boolean isLoadMore) {
        if(!isLoadMore) {
            AnchorListData anchors = JsonUtil.fromJson(body, AnchorListData.class);
            anchorList = anchors.getData().getContent();

            // The adapter is created once, on the first fill, cached or fresh; later reloads hand
            // it the new list through setData.
            if(adapter == null) {
                adapter = new HotAdapter(activity, anchorList);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(anchorList);
                adapter.notifyDataSetChanged();
            }
        } else {
            AnchorListData anchors = JsonUtil.fromJson(body, AnchorListData.class);
            ArrayList<AnchorListData.DataBean.ContentBean> alist = anchors.getData().getContent();
            anchorList.addAll(alist);
            adapter.notifyDataSetChanged();
        }

        // Advances the cursor for the next load-more; e.g. after page 1 is shown, page is 2.
        ++page;

        // Registered again after every fill; data is the row that was tapped.
        adapter.setOnRecItemClickListener(new OnRecItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Object data) {
                            AnchorListData.DataBean.ContentBean anchor = (AnchorListData.DataBean.ContentBean)data;
                            // An alreadyBlack value of "0" opens the host's detail screen with
                            // hostId and hostNick extras; any other value shows the blacklist
                            // notice.
                            if(anchor.getAlreadyBlack().equals("0")) {
                                Intent intent = new Intent(activity, AnchorInformationActivity.class);
                                intent.putExtra("hostId", anchor.getHostId());
                                intent.putExtra("hostNick", anchor.getNickname());
                                activity.startActivity(intent);
                            } else {
                                showPostDialog();
                            }
                        }
                    });
    }
}
