/*
 * Shows the final page of a first-run guide, where four rows act as one single-choice group. Each
 * row has a layout, a checkbox and a label, and the chosen option is kept in selectedChoice. Row
 * taps and checkbox changes both end in onCheckedChanged, which records the pick, restyles the
 * rows and unchecks the others. The continue button combines this pick with the static picks of
 * AgeGuidePage and FigureGuidePage and posts them with the stored login token. It then clears the
 * isFirst flag and replaces the activity with MainActivity. initView binds every widget, so it
 * must run before any listener can fire.
 */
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

public class SurveyGuidePage extends BasePage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag of the checked option, "check1" to "check4". It is null until a box is first checked,
     * and no path sets it back to null afterwards.
     */
    private String selectedChoice;
    /**
     * The numbered layouts, checkboxes and labels go together by number, so layout 2, checkbox 2
     * and label 2 all belong to option 2.
     */
    private RelativeLayout choiceLayout1,choiceLayout2,choiceLayout3,choiceLayout4;
    private CheckBox choiceCheckBox1,choiceCheckBox2,choiceCheckBox3,choiceCheckBox4;
    private TextView choiceText1,choiceText2,choiceText3,choiceText4;
    private Button continueButton;

    public SurveyGuidePage(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        super.initView();
        // rootView is inherited from BasePage, and every findViewById below reads from this
        // inflated layout, so the inflate must come first.
        rootView = View.inflate(activity, R.layout.pager_guide3, null);
        choiceLayout1 = rootView.findViewById(R.id.rl_age1);
        choiceLayout2 = rootView.findViewById(R.id.rl_age2);
        choiceLayout3 = rootView.findViewById(R.id.rl_age3);
        choiceLayout4 = rootView.findViewById(R.id.rl_age4);
        choiceCheckBox1 = rootView.findViewById(R.id.cb_age1);
        choiceCheckBox2 = rootView.findViewById(R.id.cb_age2);
        choiceCheckBox3 = rootView.findViewById(R.id.cb_age3);
        choiceCheckBox4 = rootView.findViewById(R.id.cb_age4);
        choiceText1 = rootView.findViewById(R.id.tv_age1);
        choiceText2 = rootView.findViewById(R.id.tv_age2);
        choiceText3 = rootView.findViewById(R.id.tv_age3);
        choiceText4 = rootView.findViewById(R.id.tv_age4);
        continueButton = rootView.findViewById(R.id.btn_continue);
        // Without a pick, a toast is shown and the page stays. With one, the survey is sent,
        // isFirst is stored as false, and this activity finishes after launching MainActivity, so
        // Back does not return to the guide.
        continueButton.setOnClickListener(v -> {
            // Assumes AgeGuidePage and FigureGuidePage already hold a choice, because their
            // continue buttons only page forward once one exists. Example: "check3" on page 1 is
            // sent as preferAge "3". isPreferNewAtNight is 0 for option 1 here and 1 for options 2
            // to 4.
            if (!ValidateUtil.isEmpty(selectedChoice)) {
                // substring(5) strips the "check" prefix, leaving the option number
                HttpRequest.postForJson(activity, "https://survey.example/api/questionnaireSurvey", "Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""),
                        "preferAge", AgeGuidePage.selectedAge.substring(5),
                        "figure", FigureGuidePage.selectedFigure.substring(5),
                        "isPreferNewAtNight", selectedChoice.substring(5).equals("1") ? 0 : 1);
                // The flag is stored whatever the post call returns, since that result is never
                // read here.
                SharedPrefsUtil.putValue(activity, "isFirst", false);
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                UIUtils.showToast(activity,"Please select you prefer!");
            }
        });
        // Rows and boxes each share this object as their listener. A row tap only sets checkbox
        // states and relies on onCheckedChanged for styling and for selectedChoice.
        choiceCheckBox1.setOnCheckedChangeListener(this);
        choiceCheckBox2.setOnCheckedChangeListener(this);
        choiceCheckBox3.setOnCheckedChangeListener(this);
        choiceCheckBox4.setOnCheckedChangeListener(this);
        choiceLayout1.setOnClickListener(this);
        choiceLayout2.setOnClickListener(this);
        choiceLayout3.setOnClickListener(this);
        choiceLayout4.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any check switches the continue button to its active background. Nothing here switches
        // it back, and because unchecking the current pick re-checks it, at least one box stays
        // checked once one has been.
        if (isChecked) {
            continueButton.setBackground(activity.getResources().getDrawable(R.drawable.guide_shape2));
        }
        switch (buttonView.getId()) {
            // Every case follows one pattern. Checked: store the tag, highlight the row and
            // uncheck the other three, whose own callbacks then see a different tag and fall back
            // to the plain style. Unchecked while another tag is stored: reset to the plain style.
            // Unchecked while still the stored pick, as when the user taps the box off: check it
            // again, so the group behaves like radio buttons.
            case R.id.cb_age1:
                if (isChecked) {
                    selectedChoice = "check1";
                    choiceLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    choiceText1.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    choiceCheckBox2.setChecked(false);
                    choiceCheckBox3.setChecked(false);
                    choiceCheckBox4.setChecked(false);
                } else if (!selectedChoice.equals("check1")) {
                    choiceLayout1.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    choiceText1.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    choiceCheckBox1.setChecked(true);
                }
                break;
            case R.id.cb_age2:
                if (isChecked) {
                    selectedChoice = "check2";
                    choiceLayout2.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    choiceText2.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    choiceCheckBox1.setChecked(false);
                    choiceCheckBox3.setChecked(false);
                    choiceCheckBox4.setChecked(false);
                } else if (!selectedChoice.equals("check2")) {
                    choiceLayout2.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    choiceText2.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    choiceCheckBox2.setChecked(true);
                }
                break;
            case R.id.cb_age3:
                if (isChecked) {
                    selectedChoice = "check3";
                    choiceLayout3.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    choiceText3.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    choiceCheckBox1.setChecked(false);
                    choiceCheckBox2.setChecked(false);
                    choiceCheckBox4.setChecked(false);
                } else if (!selectedChoice.equals("check3")) {
                    choiceLayout3.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    choiceText3.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    choiceCheckBox3.setChecked(true);
                }
                break;
            case R.id.cb_age4:
                if (isChecked) {
                    selectedChoice = "check4";
                    choiceLayout4.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_check));
                    choiceText4.setTextColor(activity.getResources().getColor(R.color.hot_nick));
                    choiceCheckBox1.setChecked(false);
                    choiceCheckBox2.setChecked(false);
                    choiceCheckBox3.setChecked(false);
                } else if (!selectedChoice.equals("check4")) {
                    choiceLayout4.setBackground(activity.getResources().getDrawable(R.drawable.guide_bg_normal));
                    choiceText4.setTextColor(activity.getResources().getColor(R.color.theme_dark));
                } else {
                    choiceCheckBox4.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Row taps set all four boxes in order from 1 to 4. Example: option 1 is picked and row 2
        // is tapped. Unchecking box 1 finds "check1" still stored and re-checks it. Checking box 2
        // then stores "check2" and unchecks box 1, which now resets to plain. End state: only box
        // 2 is checked.
        switch (v.getId()) {
            case R.id.rl_age1:
                choiceCheckBox1.setChecked(true);
                choiceCheckBox2.setChecked(false);
                choiceCheckBox3.setChecked(false);
                choiceCheckBox4.setChecked(false);
                break;
            case R.id.rl_age2:
                choiceCheckBox1.setChecked(false);
                choiceCheckBox2.setChecked(true);
                choiceCheckBox3.setChecked(false);
                choiceCheckBox4.setChecked(false);
                break;
            case R.id.rl_age3:
                choiceCheckBox1.setChecked(false);
                choiceCheckBox2.setChecked(false);
                choiceCheckBox3.setChecked(true);
                choiceCheckBox4.setChecked(false);
                break;
            case R.id.rl_age4:
                choiceCheckBox1.setChecked(false);
                choiceCheckBox2.setChecked(false);
                choiceCheckBox3.setChecked(false);
                choiceCheckBox4.setChecked(true);
                break;
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }
}
