/*
 * Shows a guide screen with three pages (age, figure, survey) in a swipe-locked pager, plus an
 * agreement dialog shown on top when the screen opens. The pager is filled at creation but stays
 * behind the go image until that image is tapped.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.anchor.AgeGuidePage;
import app.anchor.FigureGuidePage;
import app.anchor.BasePage;
import app.anchor.SurveyGuidePage;

import com.smart.woome.R;
import com.smart.woome.adapter.MPagerAdapter;
import com.smart.woome.fragment.AgreementFragment;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.view.NoScrollViewPager;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_go)
    private ImageView goImage;
    @ViewInject(R.id.ll_skip)
    private LinearLayout skipLayout;
    @ViewInject(R.id.vp_pager)
    private NoScrollViewPager pager;
    private ArrayList<BasePage> pages;

    /**
     * Finishes the activity, then ends the whole process with System.exit(0), so no other screen
     * of the app stays alive.
     */
    public void exitApp() {
        finish();
        System.exit(0);
    }

    /**
     * Page order in the list is the order shown by the pager: age first, then figure, then survey.
     */
    public void initPages() {
        pages = new ArrayList<>();

        //加入界面对象
        AgeGuidePage agePage = new AgeGuidePage(GuideActivity.this);
        pages.add(agePage);
        FigureGuidePage figurePage = new FigureGuidePage(GuideActivity.this);
        pages.add(figurePage);
        SurveyGuidePage surveyPage = new SurveyGuidePage(GuideActivity.this);
        pages.add(surveyPage);

        //设置适配器
        MPagerAdapter adapter = new MPagerAdapter(pages);
        pager.setAdapter(adapter);
    }

    public void initListeners() {
        goImage.setOnClickListener(this);

    }

    /**
     * Tapping the go image reveals the pager and hides both the go image and the skip layout; any
     * other id falls through the switch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_go:
                pager.setVisibility(View.VISIBLE);
                goImage.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Injection must run before initListeners and initPages, because the annotated view fields
        // are null until then.
        x.view().inject(this);
        initListeners();
        initPages();
        new AgreementFragment().show(getSupportFragmentManager(), "agreement");
    }

    @Override
    protected void onDestroy() {
        // Clears the static toast reference shared through UIUtils.
        super.onDestroy();
        if (UIUtils.toast != null)
            UIUtils.toast = null;
    }
}
