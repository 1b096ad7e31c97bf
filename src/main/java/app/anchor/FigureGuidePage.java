/*
 * Builds the second pager page from pager_guide2, whose views reuse the rl_age, cb_age and tv_age
 * ids, and keeps its four CheckBoxes mutually exclusive. Row taps only set box states.
 * onCheckedChanged reacts to each real change: it stores the choice in the static selectedFigure,
 * restyles rows and unchecks the others. initView must run first, since it fills every view field
 * the callbacks use. The continue button checks selectedFigure before moving the host activity's
 * ViewPager to the third page.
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
 * Second guide page, with the same one-of-four behaviour as the first. Its static selectedFigure is
 * read by SurveyGuidePage and sent as "figure".
 */
public class FigureGuidePage extends BasePage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until a box is first checked, then "check1" to "check4". It is static so the later
     * survey page can read it.
     */
    public static String selectedFigure;
    /**
     * The index in each group is the option number: row n, box n and text n describe the same
     * option.
     */
    private RelativeLayout figureLayout1,figureLayout2,figureLayout3,figureLayout4;
    private CheckBox figureCheckBox1,figureCheckBox2,figureCheckBox3,figureCheckBox4;
    private TextView figureText1,figureText2,figureText3,figureText4;
    /**
     * Its background changes when a box is first checked.
     */
    private Button continueButton;

    public FigureGuidePage(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        super.initView();
        // Must be assigned before the lookups below, which all search this inflated layout rather
        // than the activity.
        rootView = View.inflate(activity, R.layout.pager_guide2, null);
        figureLayout1 = rootView.findViewById(R.id.rl_age1);
        figureLayout2 = rootView.findViewById(R.id.rl_age2);
        figureLayout3 = rootView.findViewById(R.id.rl_age3);
        figureLayout4 = rootView.findViewById(R.id.rl_age4);
        figureCheckBox1 = rootView.findViewById(R.id.cb_age1);
        figureCheckBox2 = rootView.findViewById(R.id.cb_age2);
        figureCheckBox3 = rootView.findViewById(R.id.cb_age3);
        figureCheckBox4 = rootView.findViewById(R.id.cb_age4);
        figureText1 = rootView.findViewById(R.id.tv_age1);
        figureText2 = rootView.findViewById(R.id.tv_age2);
        figureText3 = rootView.findViewById(R.id.tv_age3);
        figureText4 = rootView.findViewById(R.id.tv_age4);
        continueButton = rootView.findViewById(R.id.btn_continue);
        // Advances the pager to index 2 only once a choice exists. Without one, it shows a toast
        // and the page stays.
        continueButton.setOnClickListener(v -> {
            if (!ValidateUtil.isEmpty(selectedFigure)) {
                // The pager lives in the host activity's layout, not in rootView.
                ViewPager viewPager = activity.findViewById(R.id.vp_pager);
                viewPager.setCurrentItem(2);
            } else {
                UIUtils.showToast(activity,"Please select you prefer!");
            }
        });
        // A single listener handles all four boxes, distinguished by id in onCheckedChanged.
        figureCheckBox1.setOnCheckedChangeListener(this);
        figureCheckBox2.setOnCheckedChangeListener(this);
        figureCheckBox3.setOnCheckedChangeListener(this);
        figureCheckBox4.setOnCheckedChangeListener(this);
        // The rows route their taps through onClick, which turns a row id into box state changes.
        figureLayout1.setOnClickListener(this);
        figureLayout2.setOnClickListener(this);
        figureLayout3.setOnClickListener(this);
        figureLayout4.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Applies to any box that becomes checked. Nothing here restores the earlier
            // background, so it stays after the first choice.
            continueButton.setBackground(activity.getResources().getDrawable(R.drawable.guide_shape2));
        }
        // Worked trace: with option 2 chosen, a tap on box 4 stores "check4", styles row 4, then
        // unchecks box 2. Box 2's callback gets false and sees that "check4" is not "check2", so
        // row 2 gets guide_bg_normal and theme_dark again. Boxes 1 and 3 are already unchecked,
        // and setChecked to the same state fires no callback.
        switch (buttonView.getId()) {
            case R.id.cb_age1:
                if (isChecked) {
                    // This order matters. The other boxes' unchecks compare against this value,
                    // and if it still named the old choice, that box would re-check itself.
                    selectedFigure = "check1";
                    figureLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    figureText1.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    figureCheckBox2.setChecked(false);
                    figureCheckBox3.setChecked(false);
                    figureCheckBox4.setChecked(false);
                } else if (!selectedFigure.equals("check1")) {
                    // The normal style reverses the two changes made in the checked branch.
                    figureLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    figureText1.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    // Tapping the selected box tries to clear it. Re-checking triggers this
                    // listener with isChecked true and restores the selected style.
                    figureCheckBox1.setChecked(true);
                }
                break;
            // Options 2 to 4 repeat option 1's rule with their own value and the three other
            // boxes.
            case R.id.cb_age2:
                if (isChecked) {
                    selectedFigure = "check2";
                    figureLayout2.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    figureText2.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    figureCheckBox1.setChecked(false);
                    figureCheckBox3.setChecked(false);
                    figureCheckBox4.setChecked(false);
                } else if (!selectedFigure.equals("check2")) {
                    figureLayout2.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    figureText2.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    figureCheckBox2.setChecked(true);
                }
                break;
            case R.id.cb_age3:
                if (isChecked) {
                    selectedFigure = "check3";
                    figureLayout3.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    figureText3.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    figureCheckBox1.setChecked(false);
                    figureCheckBox2.setChecked(false);
                    figureCheckBox4.setChecked(false);
                } else if (!selectedFigure.equals("check3")) {
                    figureLayout3.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    figureText3.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    figureCheckBox3.setChecked(true);
                }
                break;
            case R.id.cb_age4:
                if (isChecked) {
                    selectedFigure = "check4";
                    figureLayout4.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    figureText4.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    figureCheckBox1.setChecked(false);
                    figureCheckBox2.setChecked(false);
                    figureCheckBox3.setChecked(false);
                } else if (!selectedFigure.equals("check4")) {
                    figureLayout4.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    figureText4.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    figureCheckBox4.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case sets all four boxes and leaves every side effect to onCheckedChanged. Boxes
        // whose state does not change fire nothing, so a tap on the chosen option's row has no
        // effect.
        switch (v.getId()) {
            case R.id.rl_age1:
                figureCheckBox1.setChecked(true);
                figureCheckBox2.setChecked(false);
                figureCheckBox3.setChecked(false);
                figureCheckBox4.setChecked(false);
                break;
            case R.id.rl_age2:
                // When box 1 holds the choice, unchecking it first makes its callback see
                // selectedFigure still "check1" and set it checked again. The setChecked(true) on
                // box 2 that follows stores "check2" and unchecks box 1 for good, so one option
                // ends up selected.
                figureCheckBox1.setChecked(false);
                figureCheckBox2.setChecked(true);
                figureCheckBox3.setChecked(false);
                figureCheckBox4.setChecked(false);
                break;
            case R.id.rl_age3:
                figureCheckBox1.setChecked(false);
                figureCheckBox2.setChecked(false);
                figureCheckBox3.setChecked(true);
                figureCheckBox4.setChecked(false);
                break;
            case R.id.rl_age4:
                figureCheckBox1.setChecked(false);
                figureCheckBox2.setChecked(false);
                figureCheckBox3.setChecked(false);
                figureCheckBox4.setChecked(true);
                break;
        }
    }

    @Override
    public void loadData() {
        // Nothing beyond the base class is loaded. The choice lives in the static field, which
        // this class never clears.
        super.loadData();
    }
}
