/*
 * Lists gifts in a two-column grid, either the signed-in host's own gifts (type "selfGift") or
 * those of the host whose id came in the intent. Own gifts are shown from cache first, then
 * refreshed from the server and cached again; another host's gifts are fetched without caching.
 * Replies arrive through EventBus, and both kinds go through showGifts.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.adapter.AnchorAllGiftAdapter;
import com.smart.woome.data.AnchorGiftData;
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

public class GiftActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.rv_gift)
    private RecyclerView giftRecyclerView;
    @ViewInject(R.id.ll_noMsg)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.tv_noMsg)
    private TextView emptyText;

    private Gson gson;
    /**
     * The intent's "type" and "hostId" extras choose which gift list is fetched.
     */
    private String type;
    private String hostId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        type  = getIntent().getStringExtra("type");
        hostId = getIntent().getStringExtra("hostId");

        initViews();
        loadGifts();
    }

    private void loadGifts() {
        // The null check keeps a missing extra from throwing; any type other than "selfGift"
        // fetches the gifts of hostId.
        if (type != null && type.equals("selfGift")) {
            // A single cache key is used for own gifts, so this shows whatever list was last saved
            // by a countByHostId reply.
            String giftList = SharedPrefsUtil.getValue(this, "giftList", "");
            if (!ValidateUtil.isEmpty(giftList)) {
                showGifts(giftList);
            }
            HttpRequest.get(this, "https://backend.example/api/giftExpenseRecord/countByHostId");
        } else {
            HttpRequest.get(this,"https://backend.example/api/giftExpenseRecord/getHostGifts/"+hostId);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        giftRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView.setText("Gifts");
        backView.setOnClickListener(this);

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        if (tag.equals("https://backend.example/api/giftExpenseRecord/countByHostId")) {
            if (!result.equals("getError")) {
                SharedPrefsUtil.putValue(this, "giftList", result);
                showGifts(result);
            }
        }else if (tag.contains("https://backend.example/api/giftExpenseRecord/getHostGifts")) {
            if (!result.equals("getError")) {
                showGifts(result);
            }

        }
    }

    /**
     * 展示礼物数据
     */
    private void showGifts(String result) {
        // Builds a new adapter on every call, so a cached list shown first is fully replaced when
        // the server reply arrives; an empty list shows the "No Gifts" message instead.
        ArrayList<AnchorGiftData.DataBean> dataBeans = gson.fromJson(result, AnchorGiftData.class).getData();
        if (dataBeans.size() < 1) {
            giftRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("No Gifts");
            return;
        }
        giftRecyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        AnchorAllGiftAdapter anchorAllGiftAdapter = new AnchorAllGiftAdapter(this, dataBeans);
        giftRecyclerView.setAdapter(anchorAllGiftAdapter);
    }

}
