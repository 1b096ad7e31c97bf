/*
 * Bill screen with two swipeable pages, income first and cost second, kept in step with a radio
 * group. Swiping checks the radio button at the new page's index, and checking a button moves the
 * pager to that button's index. This only works if the radio buttons sit in the group in the same
 * order as the pages.
 */
package com.smart.woome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.anchor.BasePage;
import app.anchor.CostPager;
import app.anchor.IncomePager;

import com.smart.woome.R;
import com.smart.woome.adapter.MPagerAdapter;
import com.smart.woome.utils.UIUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BillActivity extends BaseActivity implements View.OnClickListener{


	@ViewInject(R.id.vp_bill)
	private ViewPager viewPager;

	@ViewInject(R.id.rg_bill)
	private RadioGroup tabGroup;

	@ViewInject(R.id.tv_back)
	private TextView backText;

	@ViewInject(R.id.tv_title)
	private TextView titleText;

	/**
	 * Order here is the page order, and the radio group's child order must match it.
	 */
	private ArrayList<BasePage> pages;

	private void initPages() {
		pages = new ArrayList<BasePage>();
		IncomePager incomePager = new IncomePager(this);
		pages.add(incomePager);
		CostPager costPager = new CostPager(this);
		pages.add(costPager);

		MPagerAdapter adapter = new MPagerAdapter(pages);

		viewPager.setAdapter(adapter);
		// Checked before the checked-change listener is attached, so this starts on income without
		// moving the pager.
		tabGroup.check(R.id.rb_income);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Checking the button fires the checked-change listener below, which asks for the
				// page that is already shown.
				tabGroup.check(tabGroup.getChildAt(arg0).getId());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked id back to its position in the group to get the page index.
            int i = group.indexOfChild(group.findViewById(checkedId));
            viewPager.setCurrentItem(i);
        });
	}

	private void setupTitleAndBack(){
		titleText.setText("My Bill");
		backText.setOnClickListener(this);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		x.view().inject(this);
		setupTitleAndBack();
		initPages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared toast reference kept in UIUtils when this screen closes.
		if(UIUtils.toast != null){
			UIUtils.toast = null;
		}
	}

}
