/*
 * Builds the home screen: a banner carousel with a row of indicator dots on top, and below it a
 * tab-switched pager that holds a single HotPager. Banners are shown at once from JSON cached in
 * shared preferences. An HTTP GET is then sent, and its reply arrives as a ResultEvent on the
 * EventBus, where it is shown and cached again. MsgEvent events update the block and follow state
 * of the matching anchor in the HotPager's list. A Handler task advances the carousel on a timer,
 * and a guide popup is shown once to role 1 users.
 */
package com.smart.woome.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.anchor.BasePage;
import app.anchor.HotPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.adapter.HomeTopAdapter;
import com.smart.woome.adapter.MPagerAdapter;
import com.smart.woome.data.HomeBannerData;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.DensityUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class HomeFragment extends Fragment {

    /**
     * Inflated in onCreateView. The view lookups in initViews depend on it, so they must run after
     * the inflate.
     */
    private View rootView;
    private ViewPager bannerPager, homePager;
    private Gson gson;
    private RadioGroup tabGroup;
    /**
     * Set in setupPagers. onEventMsg reads its anchorList and adapter directly.
     */
    private HotPager hostPage;
    private ArrayList<BasePage> pageList;
    private Activity activity;
    /**
     * Holds one URL per banner. The auto-scroll task uses its size to find the last page and wrap
     * around.
     */
    private ArrayList<String> bannerUrls;
    /**
     * When no role is stored, the default is 1, so a user with nothing saved still gets the guide
     * check.
     */
    private long roleId;
    private PopupWindow guidePopup;
    LinearLayout pointLayout;
    View whitePoint;
    /**
     * The pixel distance between the left edges of two neighbouring dots. It is measured after
     * layout and used to slide the white dot.
     */
    private int dotSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Registration is tied to the fragment's lifetime rather than its view's, and is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before loadBanners, because showBanners uses bannerPager and pointLayout.
        initViews();
        loadBanners();
        roleId = SharedPrefsUtil.getLongValue(activity, "role_id", 1);
        if (!SharedPrefsUtil.getBooleanValue(activity, "isGuide1", false) && roleId == 1) {
            showGuide();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The auto-scroll task re-posts itself, so without this call it would keep running after
        // the fragment is gone.
        handler.removeCallbacks(autoScrollTask);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();
        // The reply is cached only when it is not "getError" and its banners were shown, so a
        // failed request or a reply without banners leaves the previous cache in place.
        if (tag.equals("https://api.example/app/systemHomePageBanner/findAllBannerForClient") && !result.equals("getError")) {
            showBannersFromJson(result);
            SharedPrefsUtil.putValue(activity, "home_banner", result);
        }
    }

    /**
     * The message is a host id. Only the first anchor whose id matches is updated, and the method
     * then returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsg(MsgEvent event) {
        String tag = event.getTag();
        String msg = event.getMsg();
        if (tag.equals("black")) {//拉黑
            for (int i = 0; i < hostPage.anchorList.size(); i++) {
                if (msg.equals(hostPage.anchorList.get(i).getHostId())) {
                    hostPage.anchorList.get(i).setAlreadyBlack("1");//已拉黑
                    return;
                }
            }
        }  else if (tag.equals("follow") || tag.equals("unFollow")){
            if (tag.equals("follow")) {
                for (int i = 0; i < hostPage.anchorList.size(); i++) {
                    if (msg.equals(hostPage.anchorList.get(i).getHostId())) {
                        hostPage.anchorList.get(i).setAlreadyFollow("1");//已关注
                        // The follower count is stored as text, so it is parsed, incremented and
                        // turned back into text; for example, "12" becomes "13".
                        hostPage.anchorList.get(i).setFollowerAmount(Integer.toString(Integer.parseInt(hostPage.anchorList.get(i).getFollowerAmount()) + 1));
                        hostPage.adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {//0 已取消关注
                for (int i = 0; i < hostPage.anchorList.size(); i++) {
                    if (msg.equals(hostPage.anchorList.get(i).getHostId())) {
                        hostPage.anchorList.get(i).setAlreadyFollow("0");
                        hostPage.anchorList.get(i).setFollowerAmount(Integer.toString(Integer.parseInt(hostPage.anchorList.get(i).getFollowerAmount()) - 1));//粉丝数量减一
                        hostPage.adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Counts 3-second ticks of autoScrollTask. It is reset after each page advance and in onStop.
     */
    int bannerTicks = 0;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restarts the count of ticks toward the next advance.
        bannerTicks = 0;
    }

    private Handler handler = new Handler();
    /**
     * Runs every 3000 ms and advances the carousel on every third tick, so the page changes about
     * every 9 seconds. It re-posts itself first, so the cycle goes on whether or not this tick
     * advances.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            bannerTicks++;
            handler.postDelayed(autoScrollTask, 3000);
            if ((bannerTicks % 3) == 0) {
                int currentItem = bannerPager.getCurrentItem();
                int setPager = 0;
                // Wraps to the first page when the current page is the last one. With 4 banners,
                // page 1 goes to 2, but page 3 goes back to 0. With no URL list, the target stays
                // 0.
                if (bannerUrls != null && currentItem < bannerUrls.size() - 1) {
                    setPager = currentItem + 1;
                }
                bannerPager.setCurrentItem(setPager, true);
                bannerTicks = 0;
            }
        }
    };

    /**
     * Cached banners appear at once, and the fresher reply replaces them when it arrives.
     */
    private void loadBanners() {
        String bannerVal = SharedPrefsUtil.getValue(activity, "home_banner", "");
        if (!ValidateUtil.isEmpty(bannerVal)) {
            showBannersFromJson(bannerVal);
        }
        // The reply is picked out in onEventMainThread by matching its tag against this same URL.
        HttpRequest.get(activity, "https://api.example/app/systemHomePageBanner/findAllBannerForClient");
        setupPagers();
    }

    private void initViews() {
        bannerPager = rootView.findViewById(R.id.vp_banner);
        homePager = rootView.findViewById(R.id.vp_home);
        tabGroup = rootView.findViewById(R.id.rg_home);
        RadioButton rbHot = rootView.findViewById(R.id.rb_hot);
        RadioButton rbNew = rootView.findViewById(R.id.rb_new);
        pointLayout = rootView.findViewById(R.id.ll_point);
        whitePoint = rootView.findViewById(R.id.view_white_point);
    }

    private void setupPagers() {
        // Checked before the listener is attached, so this first check does not move the pager.
        tabGroup.check(R.id.rb_hot);
        homePager.setOffscreenPageLimit(1);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedRb = group.findViewById(checkedId);
                // The button's index among the group's children is used as the page index, so the
                // layout order of the buttons must match the page order.
                int pagerId = group.indexOfChild(checkedRb);
                homePager.setCurrentItem(pagerId, true);
            }
        });
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab selection in step when the page is changed by swiping.
                if (position == 0) {
                    tabGroup.check(R.id.rb_hot);
                } else if (position == 1) {
                    tabGroup.check(R.id.rb_new);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageList = new ArrayList<>();
        pageList.clear();
        hostPage = new HotPager(activity);
        pageList.add(hostPage);
        MPagerAdapter pagerAdapter = new MPagerAdapter(pageList);
        homePager.setAdapter(pagerAdapter);
    }

    private void showGuide() {
        View view = View.inflate(activity, R.layout.guide_layout1, null);
        // Lets the guide's layout extend under the system bars.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The last argument makes the popup focusable, so it takes key presses such as Back.
        guidePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        guidePopup.setTouchable(true);
        // Giving the popup a background lets it be dismissed by an outside touch or Back.
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout rl_layout = view.findViewById(R.id.rl_layout);
        rl_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guidePopup.dismiss();
            }
        });
        // The hand image is loaded as an animated GIF from a raw resource.
        ImageView iv_hand = view.findViewById(R.id.iv_hand);
        Glide.with(activity).asGif().load(R.raw.hand_left).into(iv_hand);
        // Shown once the screen's window is in place, since a popup needs the window's token.
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> guidePopup.showAtLocation(decor, Gravity.BOTTOM, 0, 0));
        guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The flag is stored as soon as the guide is set up, not when it is dismissed. The guide
        // therefore never appears twice, even if it is closed some other way.
        SharedPrefsUtil.putValue(activity, "isGuide1", true);
    }

    /**
     * Called for the cached JSON and again for the network reply. Each call rebuilds the adapter
     * and dots and restarts the auto-scroll timer.
     */
    private void showBanners(final ArrayList<HomeBannerData.DataBean> banners) {
        bannerUrls = new ArrayList<>();
        bannerUrls.clear();
        for (int i = 0; i < banners.size(); i++) {
            bannerUrls.add(banners.get(i).getBannerUrl());
        }
        // Removing any pending task before posting leaves one timer, not two, when banners are
        // shown twice.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 3000);
        HomeTopAdapter bannerAdapter = new HomeTopAdapter(activity, banners);
        bannerPager.setAdapter(bannerAdapter);
        pointLayout.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            final View point = new View(activity);
            // The dot's id is its index, so a click on it jumps straight to that banner.
            point.setId(i);
            point.setBackgroundResource(R.drawable.point_gray_shape);
            // Each dot is 7 dp square. Every dot but the first gets an 8 dp left gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpTopx(activity, 7), DensityUtils.dpTopx(activity, 7));
            point.setLayoutParams(layoutParams);
            if (i > 0) {
                layoutParams.leftMargin = DensityUtils.dpTopx(activity, 8);
            }
            pointLayout.addView(point);
            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bannerPager.setCurrentItem(v.getId());
                }
            });
        }

        // getLeft returns positions only after layout, so the spacing is read in a layout
        // callback. The listener removes itself, so the spacing is measured once per call.
        pointLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pointLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (banners != null && banners.size() > 1) {
                    // With 7 dp dots and an 8 dp gap, the two left edges are 15 dp apart.
                    dotSpacing = pointLayout.getChildAt(1).getLeft() - pointLayout.getChildAt(0).getLeft();
                } else {
                    // With zero or one banner there is no second dot to measure, so the gap alone
                    // is used.
                    dotSpacing = DensityUtils.dpTopx(activity, 8);
                }
            }
        });

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The white dot follows the swipe. With dotSpacing at 30 px, position 1 and an
                // offset of 0.5, the margin is 30 + 15 = 45 px.
                int leftMargin = (int) (dotSpacing * positionOffset) + position * dotSpacing;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whitePoint.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                whitePoint.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Parses the JSON into HomeBannerData and shows its data list. The cached value and the
     * network reply both go through here.
     */
    private void showBannersFromJson(String jsonStr) {
        HomeBannerData bannerData = gson.fromJson(jsonStr, HomeBannerData.class);
        ArrayList<HomeBannerData.DataBean> banners = bannerData.getData();
        showBanners(banners);
    }
}
