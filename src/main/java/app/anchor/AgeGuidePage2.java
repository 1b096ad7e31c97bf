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
 * Second guide page, with the same one-of-four behaviour as the first. Its static selectedAge is
 * read by SurveyGuidePage and sent as "figure".
 */
public class AgeGuidePage2 extends BasePage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until a box is first checked, then "check1" to "check4". It is static so the later
     * survey page can read it.
     */
    public static String selectedAge;
    private RelativeLayout ageLayout1,ageLayout2,ageLayout3,ageLayout4;
    private CheckBox ageCheckBox1,ageCheckBox2,ageCheckBox3,ageCheckBox4;
    private TextView ageText1,ageText2,ageText3,ageText4;
    private Button continueButton;

    public AgeGuidePage2(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.pager_guide2, null);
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
        // Advances the pager to index 2 only once a choice exists. Without one, it shows a toast
        // and the page stays.
        continueButton.setOnClickListener(v -> {
            if (!ValidateUtil.isEmpty(selectedAge)) {
                ViewPager viewPager = activity.findViewById(R.id.vp_pager);
                viewPager.setCurrentItem(2);
            } else {
                UIUtils.showToast(activity,"Please select you prefer!");
            }
        });
        ageCheckBox1.setOnCheckedChangeListener(this);
        ageCheckBox2.setOnCheckedChangeListener(this);
        ageCheckBox3.setOnCheckedChangeListener(this);
        ageCheckBox4.setOnCheckedChangeListener(this);
        ageLayout1.setOnClickListener(this);
        ageLayout2.setOnClickListener(this);
        ageLayout3.setOnClickListener(this);
        ageLayout4.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            continueButton.setBackground(activity.getResources().getDrawable(R.drawable.guide_shape2));
        }
        switch (buttonView.getId()) {
            case R.id.cb_age1:
                if (isChecked) {
                    // This order matters. The other boxes' unchecks compare against this value,
                    // and if it still named the old choice, that box would re-check itself.
                    selectedAge = "check1";
                    ageLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    ageText1.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    ageCheckBox2.setChecked(false);
                    ageCheckBox3.setChecked(false);
                    ageCheckBox4.setChecked(false);
                } else if (!selectedAge.equals("check1")) {
                    ageLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    ageText1.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    // Tapping the selected box tries to clear it. Re-checking triggers this
                    // listener with isChecked true and restores the selected style.
                    ageCheckBox1.setChecked(true);
                }
                break;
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
        switch (v.getId()) {
            case R.id.rl_age1:
                ageCheckBox1.setChecked(true);
                ageCheckBox2.setChecked(false);
                ageCheckBox3.setChecked(false);
                ageCheckBox4.setChecked(false);
                break;
            case R.id.rl_age2:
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
        super.loadData();
    }
}
