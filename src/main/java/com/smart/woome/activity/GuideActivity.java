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

    static {
        String[] imageUrls = new String[]{
                "http://img3.imgtn.bdimg.com/it/u=2534506313,1688529724&fm=26&gp=0.jpg",
                "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1590732463907&di=9bc5bd0e049bf8009b3ec2e9678f9a5c&imgtype=0&src=http%3A%2F%2Fwmtp.net%2Fwp-content%2Fuploads%2F2017%2F03%2F0330_shoujibizhi1646_5.jpeg",
                "https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=2658845186,3351179051&fm=26&gp=0.jpg",
                "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1590732463904&di=76e7c44bbed59778097a01691b52e634&imgtype=0&src=http%3A%2F%2Fpic1.win4000.com%2Fmobile%2F2018-01-27%2F5a6bdd12d1d94.jpg",
        };
    }

    public void exitApp() {
        finish();
        System.exit(0);
    }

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
        x.view().inject(this);
        initListeners();
        initPages();
        new AgreementFragment().show(getSupportFragmentManager(), "agreement");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UIUtils.toast != null)
            UIUtils.toast = null;
    }
}
