/*
 * Builds the first pager page from pager_guide1 and keeps its four CheckBoxes mutually exclusive
 * through one listener that records the pick in the static selectedAge. Taps on a row layout only
 * call setChecked on the boxes; the styling and the stored value are all set in onCheckedChanged,
 * which reacts both to those calls and to direct taps on a box. initView has to run before any
 * listener can fire, because it fills every view field the callbacks touch. The continue button
 * reads selectedAge and moves the host activity's ViewPager on.
 */
package app.anchor;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.smart.woome.R;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;

/**
 * First guide page with four options, exactly one of which stays checked once chosen. The choice
 * lives in the static selectedAge so the survey page can read it after this page has moved on.
 */
public class AgeGuidePage extends BasePage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until a box is first checked, then one of "check1" to "check4". The digit after the
     * five-letter prefix is the option number.
     */
    public static String selectedAge;
    /**
     * Row containers; the index in each of these groups is the option number, so row n, box n and
     * text n belong together.
     */
    private RelativeLayout ageLayout1,ageLayout2,ageLayout3,ageLayout4;
    private CheckBox ageCheckBox1,ageCheckBox2,ageCheckBox3,ageCheckBox4;
    private TextView ageText1,ageText2,ageText3,ageText4;
    /**
     * Found in initView; its background is switched the first time any box becomes checked.
     */
    private Button continueButton;

    public AgeGuidePage(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        super.initView();
        // rootView is the base page's field, and every findViewById below searches this inflated
        // layout, so it must be assigned before them.
        rootView = View.inflate(activity, R.layout.pager_guide1, null);
        ageLayout1 = rootView.findViewById(R.id.rl_age1);
        ageLayout2 = rootView.findViewById(R.id.rl_age2);
        ageLayout3 = rootView.findViewById(R.id.rl_age3);
        ageLayout4 = rootView.findViewById(R.id.rl_age4);
        ageCheckBox1 = rootView.findViewById(R.id.cb_age1);
        ageCheckBox2 = rootView.findViewById(R.id.cb_age2);
        ageCheckBox3 = rootView.findViewById(R.id.cb_age3);
        ageCheckBox4 = rootView.findViewById(R.id.cb_age4);
        ageText1 = rootView.findViewById(R.id.tv_age1);
        ageText2 = rootView.findViewById(R.id.tv_age2);
        ageText3 = rootView.findViewById(R.id.tv_age3);
        ageText4 = rootView.findViewById(R.id.tv_age4);
        continueButton = rootView.findViewById(R.id.btn_continue);
        // Moves the pager to index 1 only after a choice exists. Otherwise it shows a toast and
        // stays on this page.
        continueButton.setOnClickListener(v -> {
            if (!ValidateUtil.isEmpty(selectedAge)) {
                // The pager is part of the host activity's layout, not rootView, so it is looked
                // up on the activity; index 1 is the page after this one.
                ViewPager viewPager = activity.findViewById(R.id.vp_pager);
                viewPager.setCurrentItem(1);
            } else {
                UIUtils.showToast(activity,"Please select you prefer!");
            }
        });
        // One listener serves all four boxes; onCheckedChanged tells them apart by view id.
        ageCheckBox1.setOnCheckedChangeListener(this);
        ageCheckBox2.setOnCheckedChangeListener(this);
        ageCheckBox3.setOnCheckedChangeListener(this);
        ageCheckBox4.setOnCheckedChangeListener(this);
        // The rows share one click listener; onClick maps the row id to the box to check.
        ageLayout1.setOnClickListener(this);
        ageLayout2.setOnClickListener(this);
        ageLayout3.setOnClickListener(this);
        ageLayout4.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs before the switch, for any box. Nothing in this class switches the background
        // back, so the button keeps this look after the first choice.
        if (isChecked) {
            continueButton.setBackground(activity.getResources().getDrawable(R.drawable.guide_shape2));
        }
        // Worked trace: with option 1 chosen, a tap on box 3 sets selectedAge to "check3", styles
        // row 3, then unchecks box 1. Box 1's callback gets false, finds "check3" is not "check1",
        // and returns row 1 to the normal style. Boxes 2 and 4 are already unchecked, and
        // setChecked with an unchanged state fires no callback, so they do nothing.
        switch (buttonView.getId()) {
            case R.id.cb_age1:
                if (isChecked) {
                    // Assign this before unchecking the other boxes, because their callbacks
                    // compare against it. A stale value would make the previously chosen box
                    // re-check itself.
                    selectedAge = "check1";
                    ageLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    ageText1.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    ageCheckBox2.setChecked(false);
                    ageCheckBox3.setChecked(false);
                    ageCheckBox4.setChecked(false);
                } else if (!selectedAge.equals("check1")) {
                    // The normal style undoes exactly what the checked branch applied: background
                    // and text colour.
                    ageLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    ageText1.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    // The user tapped the selected box itself. Re-checking fires this listener
                    // again with isChecked true, which reapplies the selected style.
                    ageCheckBox1.setChecked(true);
                }
                break;
            // Cases 2 to 4 follow the same rule as case 1, each with its own value and the other
            // three boxes.
            case R.id.cb_age2:
                if (isChecked) {
                    selectedAge = "check2";
                    ageLayout2.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    ageText2.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    ageCheckBox1.setChecked(false);
                    ageCheckBox3.setChecked(false);
                    ageCheckBox4.setChecked(false);
                } else if (!selectedAge.equals("check2")) {
                    ageLayout2.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    ageText2.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    ageCheckBox2.setChecked(true);
                }
                break;
            case R.id.cb_age3:
                if (isChecked) {
                    selectedAge = "check3";
                    ageLayout3.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    ageText3.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    ageCheckBox1.setChecked(false);
                    ageCheckBox2.setChecked(false);
                    ageCheckBox4.setChecked(false);
                } else if (!selectedAge.equals("check3")) {
                    ageLayout3.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    ageText3.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    ageCheckBox3.setChecked(true);
                }
                break;
            case R.id.cb_age4:
                if (isChecked) {
                    selectedAge = "check4";
                    ageLayout4.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    ageText4.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    ageCheckBox1.setChecked(false);
                    ageCheckBox2.setChecked(false);
                    ageCheckBox3.setChecked(false);
                } else if (!selectedAge.equals("check4")) {
                    ageLayout4.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    ageText4.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    ageCheckBox4.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Row taps only change box states. selectedAge and the styles come from onCheckedChanged,
        // and only for boxes whose state really changes, so tapping the row of the option already
        // chosen changes nothing.
        switch (v.getId()) {
            case R.id.rl_age1:
                ageCheckBox1.setChecked(true);
                ageCheckBox2.setChecked(false);
                ageCheckBox3.setChecked(false);
                ageCheckBox4.setChecked(false);
                break;
            case R.id.rl_age2:
                // If box 1 was the chosen one, unchecking it first makes its callback find
                // selectedAge still "check1" and set it checked again. The following
                // setChecked(true) on box 2 then stores "check2" and unchecks box 1 for good,
                // leaving only the tapped option selected.
                ageCheckBox1.setChecked(false);
                ageCheckBox2.setChecked(true);
                ageCheckBox3.setChecked(false);
                ageCheckBox4.setChecked(false);
                break;
            case R.id.rl_age3:
                ageCheckBox1.setChecked(false);
                ageCheckBox2.setChecked(false);
                ageCheckBox3.setChecked(true);
                ageCheckBox4.setChecked(false);
                break;
            case R.id.rl_age4:
                ageCheckBox1.setChecked(false);
                ageCheckBox2.setChecked(false);
                ageCheckBox3.setChecked(false);
                ageCheckBox4.setChecked(true);
                break;
        }
    }

    @Override
    public void loadData() {
        // No data is loaded beyond the base class. The page's state is its views plus the static
        // choice, which this class never resets.
        super.loadData();
    }
}
