/*
 * Shows the user's system messages in a single list, with the screen title taken from the "title"
 * extra. It draws the cached response at once and then asks the server for the full list. A
 * successful reply arrives as a main-thread ResultEvent, overwrites the cache and redraws the
 * list; there is no paging.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.adapter.OnRecItemClickListener;
import com.smart.woome.adapter.SysMsgDetailAdapter;
import com.smart.woome.data.SystemMsgDetailData;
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

public class SystemMessageActivity extends BaseActivity {
    @ViewInject(R.id.rv_sys_msg)
    private RecyclerView messageRecyclerView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_back)
    private TextView backView;
    private String title;
    private Gson gson;
    /**
     * Replaced as a whole on each render, never appended to.
     */
    private ArrayList<SystemMsgDetailData.DataBean> messages;

    /**
     * Builds a new adapter on every call, so a reply that arrives after the cached render fully
     * replaces what the user sees.
     */
    private void showMessages(String result){
        messages = gson.fromJson(result, SystemMsgDetailData.class).getData();
        SysMsgDetailAdapter sysMsgAdapter = new SysMsgDetailAdapter(SystemMessageActivity.this, messages);
        messageRecyclerView.setAdapter(sysMsgAdapter);
        sysMsgAdapter.setOnRecItemClickListener(new OnRecItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object data) {

            }
        });
    }

    private void loadMessages(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The layout manager is set before the cached render so the list can lay out at once.
        messageRecyclerView.setLayoutManager(layoutManager);

        // Key under which the raw JSON of the last successful reply is stored.
        String sysMsgInfo = SharedPrefsUtil.getValue(this, "SysMsgData", "");
        if (!ValidateUtil.isEmpty(sysMsgInfo)) {
            showMessages(sysMsgInfo);
        }

        HttpRequest.get(this, "https://app.example/api/systemMessageAnnouncement/findSystemMessageByUser");
    }

    private void initViews(){
        titleView.setText(title);

        backView.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        x.view().inject(this);
        gson = new Gson();
        title = getIntent().getStringExtra("title");
        EventBus.getDefault().register(this);
        initViews();
        loadMessages();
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

        if (tag.equals("https://app.example/api/systemMessageAnnouncement/findSystemMessageByUser")) {
            // On error the cached list, if one was shown, stays on screen and the cache is kept.
            if (result.equals("getError")) {
                return;
            }

            // The reply is cached before it is drawn.
            SharedPrefsUtil.putValue(this, "SysMsgData", result);

            showMessages(result);

        }
    }
}
