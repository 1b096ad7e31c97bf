package com.smart.woome.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.login.LogoutHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.GiftData;
import com.smart.woome.data.MsgTokenData;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.fragment.FindFragment;
import com.smart.woome.fragment.HomeFragment;
import com.smart.woome.fragment.MeFragment;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Home screen after login: the Home, Find and Me tabs. It logs the user in to RTM, arms the 401
 * logout and preloads the gift pictures.
 */
public class MainActivity extends BaseActivity {

    private static final String RTM_TOKEN_URL = "https://service.example/api/userAccountInfo/getRtmToken";
    private static final String GIFT_LIST_URL = "https://service.example/api/systemGift/giftListForSelectOrderByCreateTimeDesc";

    @ViewInject(R.id.rg_group)
    private RadioGroup tabGroup;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();

        // From here on a 401 reply logs the user out once (CodeUtils).
        LogoutHelper.loggedOut = false;

        initTabs();
        HttpRequest.get(this, RTM_TOKEN_URL);
        HttpRequest.get(this, GIFT_LIST_URL);
    }

    private void initTabs() {
        // Each tab gets a new fragment in place of the old one, so FindFragment is paused (and
        // stops matching) as soon as another tab is chosen.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Fragment fragment;
            if (checkedId == R.id.rb2) {
                fragment = new FindFragment();
            } else if (checkedId == R.id.rb3) {
                fragment = new MeFragment();
            } else {
                fragment = new HomeFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
        });
        tabGroup.check(R.id.rb1);
    }

    private void preloadGifts(String result) {
        ArrayList<GiftData.DataBean> gifts = gson.fromJson(result, GiftData.class).getData();
        for (GiftData.DataBean gift : gifts) {
            Glide.with(this).load("http://" + gift.getGiftUrl()).listener(new PicPreloadListener(this)).preload();
            if (!ValidateUtil.isEmpty(gift.getGiftAnimationUrl())) {
                Glide.with(this).asGif().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .load("http://" + gift.getGiftAnimationUrl()).listener(new GifPreloadListener(this)).preload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals(RTM_TOKEN_URL)) {
            if (!result.equals("getError")) {
                MsgTokenData tokenData = gson.fromJson(result, MsgTokenData.class);
                String userId = SharedPrefsUtil.getValue(this, "user_id", "");
                // The RTM user id is the last 9 characters of user_id, the peer id every
                // invitation is sent to.
                rtmClient.login(tokenData.getData().getRtmToken(), userId.substring(userId.length() - 9), this);
            }
        } else if (tag.equals(GIFT_LIST_URL + "main")) {
            SharedPrefsUtil.putValue(this, "gifts", result);
            preloadGifts(result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(MsgEvent event) {
        // A user's call summary has closed: leave the Find tab so matching does not start again.
        if (event.getTag().equals("videoEnd")) {
            tabGroup.check(R.id.rb1);
        }
    }
}
