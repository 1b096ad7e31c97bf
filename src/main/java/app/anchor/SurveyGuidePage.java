package app.anchor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.woome.R;
import com.smart.woome.activity.MainActivity;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

/**
 * Last guide page. Submitting sends this page's answer together with the static answers of the two
 * earlier pages, records that the guide was completed, and opens MainActivity.
 */
public class SurveyGuidePage extends BasePage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * An instance field, unlike on the earlier pages. Only this page's continue button reads it.
     */
    private String selectedAge;
    private RelativeLayout ageLayout1,ageLayout2,ageLayout3,ageLayout4;
    private CheckBox ageCheckBox1,ageCheckBox2,ageCheckBox3,ageCheckBox4;
    private TextView ageText1,ageText2,ageText3,ageText4;
    private Button continueButton;

    public SurveyGuidePage(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.pager_guide3, null);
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
        continueButton.setOnClickListener(v -> {
            // Assumes AgeGuidePage and FigureGuidePage already hold a choice, because their
            // continue buttons only page forward once one exists. Example: "check3" on page 1 is
            // sent as preferAge "3". isPreferNewAtNight is 0 for option 1 here and 1 for options 2
            // to 4.
            if (!ValidateUtil.isEmpty(selectedAge)) {
                // substring(5) strips the "check" prefix, leaving the option number
                HttpRequest.postForJson(activity, "https://survey.example/api/questionnaireSurvey", "Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""),
                        "preferAge", AgeGuidePage.selectedAge.substring(5),
                        "figure", FigureGuidePage.selectedFigure.substring(5),
                        "isPreferNewAtNight", selectedAge.substring(5).equals("1") ? 0 : 1);
                // Cleared on every submit. Nothing here checks the outcome of the post before the
                // flag changes or MainActivity starts.
                SharedPrefsUtil.putValue(activity, "isFirst", false);
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing back in
                // MainActivity does not return to it.
                activity.finish();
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
                    // Set this before unchecking the others. Their callbacks compare against it,
                    // and an outdated value would make the previously chosen box re-check itself.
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
                    // The selected box was tapped. Re-checking it fires this listener with
                    // isChecked true, which reapplies the selected look.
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
