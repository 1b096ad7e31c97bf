/*
 * Full-screen pager over a list of image paths passed in the Intent, tagged "local" or "remote" by
 * the type extra, opening at the given position. Each page is a PictureSlideFragment for one path.
 * A tap on a picture arrives as a MsgEvent and fades and slides the back button and title up out
 * of view, or back in. The title text doubles as a page counter and as a second back control.
 */
package com.smart.woome.activity;

import androidx.core.view.ViewConfigurationCompat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.woome.R;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.fragment.PictureSlideFragment;
import com.smart.woome.utils.Utils;
import com.smart.woome.view.HackyViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 展示大图的Activity
 * 
 */
public class BigImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the list matching type is set; the other stays null.
     */
    private ArrayList<String> localImages;
    private ArrayList<String> remoteImages;
    /**
     * Start page from the Intent, 0 when absent.
     */
    private int position;
    /**
     * Tracks which way toggleToolbar animates next; starts shown.
     */
    private boolean toolbarVisible = true;
    /**
     * Must be non-null, because equals is called on it; any value other than "local" reads
     * remoteImages.
     */
    private String type;

    @ViewInject(R.id.viewpager)
    private HackyViewPager viewPager;

    @ViewInject(R.id.tv_back)
    private TextView titleText;

    @ViewInject(R.id.iv_back)
    private ImageView backButton;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        titleText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Behavior 1 is the FragmentStatePagerAdapter mode that moves only the current fragment to
        // resumed.
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), 1));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The counter is set while scrolling from the page at the left edge, 0-based:
                // index 2 of 5 shows "3/5".
                if(type.equals("local")){
                    titleText.setText((arg0+1) + "/" + localImages.size());
                }else{
                    titleText.setText((arg0+1) + "/" + remoteImages.size());
                }

            }

            @Override
            public void onPageSelected(int arg0) {
            }});

    }

    private void toggleToolbar(){
        if(toolbarVisible){
            // 500 ms fade out plus a 70-pixel upward slide. Fill-after keeps the end state, since
            // the animation never moves the views themselves. Sharing one set keeps both views in
            // step.
            AnimationSet set = new AnimationSet(true);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            set.addAnimation(alphaAnimation);

            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -70);
            translateAnimation.setDuration(500);
            set.addAnimation(translateAnimation);

            set.setFillAfter(true);

            backButton.startAnimation(set);
            titleText.startAnimation(set);
            toolbarVisible = false;
        }else{
            AnimationSet set = new AnimationSet(true);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            set.addAnimation(alphaAnimation);

            // Reverse path: fades in while sliding from -70 back to 0.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -70, 0);
            translateAnimation.setDuration(500);
            set.addAnimation(translateAnimation);

            set.setFillAfter(true);

            backButton.startAnimation(set);
            titleText.startAnimation(set);

            toolbarVisible = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: {
                finish();
            }
            break;
            case R.id.iv_back: {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_big_image);
        // Hides the status bar for full-screen viewing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EventBus.getDefault().register(this);
        x.view().inject(this);
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getStringExtra("type");
        // Selects the list the adapter and the counter will read, according to type.
        if(type.equals("local")){
            localImages = (ArrayList<String>) getIntent().getSerializableExtra("list");
        }else if(type.equals("remote")){
            remoteImages = (ArrayList<String>) getIntent().getSerializableExtra("list");
        }
        ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this));

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.setContext(null);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Count and pages follow type, as in the scroll listener.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            if(type.equals("local")){
                return localImages.size();
            }else{
                return remoteImages.size();
            }

        }

        @Override
        public Fragment getItem(int arg0) {
            if(type.equals("local")){
                String url = localImages.get(arg0);
                return PictureSlideFragment.newInstance(url, type);
            }else{
                String url = remoteImages.get(arg0);
                return PictureSlideFragment.newInstance(url, type);
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event){
        String tag = event.getTag();
        String msg = event.getMsg();
        // Only a "click" tag with "picClick" toggles the toolbar; other events are ignored.
        if(tag.equals("click")){
            if(msg.equals("picClick")){
                toggleToolbar();
            }
        }
    }
}
