/*
 * Presents the gift panel as a transparent bottom dialog with a nickname, a balance, a send button
 * and a recharge link. Gifts appear in a pager of six per page with dot indicators. Host type,
 * nickname, balance and gift list come from the arguments. When no gifts were passed, the panel
 * requests the list and builds the pager once the reply arrives. It stays on EventBus from
 * onCreate to onDestroy, taking the selection from "chooseGift" events and the balance from
 * "balance" messages, and posts "sendGift" with the selection when the button is pressed.
 */
package com.smart.woome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.woome.R;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.activity.PlayVideoActivity;
import com.smart.woome.activity.RechargeActivity;
import com.smart.woome.activity.VideoActivity;
import com.smart.woome.data.GiftData;
import com.smart.woome.event.DataEvent;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.DensityUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 礼物选择页面
 */
public class GiftsFragment extends DialogFragment{

    private TextView tv_nick, tv_coin, tv_recharge;
    private Button btn_gifts;
    private String nick;
    private String money;
    private ArrayList<GiftData.DataBean> gifts;
    private Activity activity;
    /**
     * Pixel distance between neighbouring dots, measured after layout. The white dot's left margin
     * is a multiple of it.
     */
    private int pointSpacing;
    private VideoActivity videoActivity;
    private PlayVideoActivity playVideoActivity;
    private AnchorInformationActivity anchorInformationActivity;
    /**
     * Set by setType before attach or read back from the arguments. It selects the host activity
     * and is passed on to each page.
     */
    private String type;
    /**
     * Gift sent by the send button. It stays null until gifts are loaded.
     */
    private GiftData.DataBean selectedGift;
    private ViewPager viewPager;
    private LinearLayout ll_point;
    private View view_white_point;

    /**
     * Both getArguments() and a type are required here, since type.equals is called without a null
     * check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in the arguments, so the panel that the system re-creates knows its host.
        type = getArguments().getString("type", type);
        getArguments().putString("type", type);
        if (type.equals("videoActivity")) {
            videoActivity = (VideoActivity) getActivity();
        } else if (type.equals("playVideo")) {
            playVideoActivity = (PlayVideoActivity) getActivity();
        } else if (type.equals("anchorInfo")) {
            anchorInformationActivity = (AnchorInformationActivity) getActivity();
        }

        if (type.equals("playVideo")) {
            activity = playVideoActivity;
        } else if (type.equals("videoActivity")) {
            activity = videoActivity;
        } else if (type.equals("anchorInfo")) {
            activity = anchorInformationActivity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events posted while the dialog is stopped
        // are still handled.
        EventBus.getDefault().register(this);//订阅
    }

    /**
     * Reads nick, money and gifts from the arguments. gifts may be absent, in which case initView
     * fetches them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts, container, false);
        Bundle bundle = getArguments();
        nick = bundle.getString("nick");
        money = bundle.getString("money");
        gifts = (ArrayList<GiftData.DataBean>) bundle.getSerializable("gifts");
        initView(view);
        return view;
    }

    /**
     * Runs from onCreateView and again from the gift-list reply. The second run rebinds the same
     * views and listeners before building the pager.
     */
    private void initView(View view) {
        tv_nick = (TextView) view.findViewById(R.id.tv_nick);
        tv_coin = (TextView) view.findViewById(R.id.tv_coin);
        tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);
        btn_gifts = (Button) view.findViewById(R.id.btn_gifts);
        viewPager = (ViewPager) view.findViewById(R.id.vp_gift);
        ll_point= (LinearLayout) view.findViewById(R.id.ll_point);
        view_white_point =  view.findViewById(R.id.view_white_point);

        tv_nick.setText(nick);
        tv_coin.setText(ValidateUtil.getString(money));

        // Sends whatever selectedGift holds when the button is pressed, as last updated by the
        // pages' chooseGift events.
        btn_gifts.setOnClickListener(v -> EventBus.getDefault().post(new DataEvent(selectedGift,"sendGift")));

        tv_recharge.setOnClickListener(v -> {
            Intent intent = new Intent(activity, RechargeActivity.class);
            // The balance text shown in the panel is passed on as the "balance" extra.
            intent.putExtra("balance", money);
            activity.startActivity(intent);
        });

        if (gifts == null || gifts.size() == 0){
            HttpRequest.get(activity, "https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc");
            // The pager is set up when the reply brings the gifts.
            return;
        }

        //默认选中第一个
        selectedGift = gifts.get(0);

        //设置适配器
        viewPager.setAdapter(new GiftPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. Pages are
        // built on demand by GiftPagerAdapter.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The white dot slides with the swipe. For example, spacing 45 px on page 1 at offset
            // 0.5 gives 22 + 45 = 67 px of left margin.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //当前滑动位置应该处在的位置
                int leftMargin = (int) (pointSpacing*positionOffset)+position*pointSpacing;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_white_point.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                view_white_point.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });

        // Old dots are removed first because initView can run twice. One 7 dp gray dot is added
        // per page, so 14 gifts give 14/6 + 1 = 3 dots.
        ll_point.removeAllViews();
        for (int i = 0;i<(gifts.size()%6==0 ? gifts.size()/6:gifts.size()/6+1);i++){
            View point = new View(activity);
            // The dot's view id is its page index, which its click handler uses to jump to that
            // page.
            point.setId(i);
            point.setBackgroundResource(R.drawable.point_gray_shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpTopx(activity,7),DensityUtils.dpTopx(activity,7));
            point.setLayoutParams(params);
            // Every dot after the first gets an 8 dp left margin on the params object it already
            // holds.
            if (i>0){
                params.leftMargin = DensityUtils.dpTopx(activity,8);
            }
            ll_point.addView(point);

            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(v.getId());
                }
            });
        }

        // Spacing can only be read after layout, so this listener measures it once and removes
        // itself. It uses the second dot's left minus the first's, or 8 dp when there is a single
        // page.
        ll_point.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ll_point.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int count = gifts.size()%6==0 ? gifts.size()/6:gifts.size()/6+1;
                if (count>1) {
                    pointSpacing = ll_point.getChildAt(1).getLeft() - ll_point.getChildAt(0).getLeft();
                }else {
                    pointSpacing = DensityUtils.dpTopx(activity,8);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(DataEvent event) {
        String tag = event.getTag();

        // A tap in any page replaces the selection that the send button will post.
        if (tag.equals("chooseGift")) {
            selectedGift = (GiftData.DataBean) event.getResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解除订阅
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.example/app/systemGift/giftListForSelectOrderByCreateTimeDesc")){
            // Replaces any gifts that came from the arguments with the fetched list.
            gifts = new com.google.gson.Gson().fromJson(result,GiftData.class).getData();
            // The panel that waits for its gifts sets its pager, selection and dots up with them.
            if (viewPager.getAdapter() == null && gifts != null && gifts.size() > 0) {
                initView(getView());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(MsgEvent event) {
        String tag = event.getTag();

        if (tag.equals("balance")) {
            String balance = event.getMsg();
            // Kept, so a panel set up again when its gifts come shows this balance.
            money = balance;
            tv_coin.setText(balance);
        }
    }

    /**
     * @param type 为了区分activity，对应选择礼物列表
     */
    public void setType(String type) {
        // Call this before the dialog attaches; onAttach copies the value into the arguments.
        this.type = type;
    }

    /**
     * Restyles the dialog window on each start: transparent background, pinned to the bottom at
     * full width and content height, with no dimming behind it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    /**
     * Slices gifts into pages of six, each shown by a GiftPagerFragment.
     */
    private class GiftPagerAdapter extends FragmentStatePagerAdapter {
        public GiftPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * Page p gets gifts 6p through 6p+5, or up to the end on the last page. For example, 14
         * gifts give page 2 the items at 12 and 13, and a page past the end gets an empty list.
         */
        @Override
        public Fragment getItem(int position) {
            ArrayList<GiftData.DataBean> data = new ArrayList<>();
            if (gifts.size() > 6*(position+1)){
                for (int i = 6*position;i<6*(position+1);i++){
                    data.add(gifts.get(i));
                }
            }else if (gifts.size() > 6*position && gifts.size() <= 6*(position+1)){
                for (int i = 6*position;i<gifts.size();i++){
                    data.add(gifts.get(i));
                }
            }
            return GiftPagerFragment.newInstance(data,type);
        }

        /**
         * Pages needed for six per page, rounded up: 12 gifts give 2 pages and 13 give 3.
         */
        @Override
        public int getCount() {
            if (type.equals("videoActivity")){
                return gifts.size()%6==0 ? gifts.size()/6:gifts.size()/6+1;
            }else {
                return gifts.size()%6==0 ? gifts.size()/6:gifts.size()/6+1;
            }
        }
    }

}
