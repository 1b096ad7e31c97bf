/*
 * Lets the user report a host by choosing one of two reasons and optionally writing details, then
 * posts the report. The two checkboxes are kept mutually exclusive by their listeners and by taps
 * on their rows. The details field changes style depending on focus and on whether it holds text.
 * A tap outside the focused field drops focus and hides the keyboard. The report request's result
 * comes back as a main-thread ResultEvent, and the screen then closes.
 */
package com.smart.woome.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.woome.R;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReportAnchorActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.cb_reason1)
    private CheckBox reason1CheckBox;
    @ViewInject(R.id.cb_reason2)
    private CheckBox reason2CheckBox;
    @ViewInject(R.id.et_advice)
    private EditText adviceEditText;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    @ViewInject(R.id.tv_reason1)
    private TextView reason1TextView;
    @ViewInject(R.id.tv_reason2)
    private TextView reason2TextView;
    @ViewInject(R.id.ll_reason1)
    private LinearLayout reason1Layout;
    @ViewInject(R.id.ll_reason2)
    private LinearLayout reason2Layout;

    /**
     * The id of the user being reported, read from the "hostId" extra and sent as "userId".
     */
    private String hostId;
    /**
     * Tracks whether the details field holds any text. The text watcher updates it, and the focus
     * listener uses it to choose the style after focus is lost.
     */
    private boolean hasAdvice = false;

    private void initViews() {
        titleView.setText("Report");
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        reason1Layout.setOnClickListener(this);
        reason2Layout.setOnClickListener(this);
        // Reason 1 is checked by default. This runs before the listeners are set, so the colour
        // update in the listener below does not run for this first check.
        reason1CheckBox.setChecked(true);
        // Checking one box unchecks the other and swaps which label is highlighted. Unchecking
        // does nothing, so tapping the checked box itself can leave both boxes unchecked.
        reason1CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                reason2CheckBox.setChecked(false);
                reason1TextView.setTextColor(getResources().getColor(R.color.hot_nick));
                reason2TextView.setTextColor(getResources().getColor(R.color.theme_dark));
            }
        });

        reason2CheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                reason1CheckBox.setChecked(false);
                reason2TextView.setTextColor(getResources().getColor(R.color.hot_nick));
                reason1TextView.setTextColor(getResources().getColor(R.color.theme_dark));
            }
        });
        // While focused the field always uses the highlighted style. On losing focus it keeps that
        // style only if it holds text; otherwise it goes back to the plain style.
        adviceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    adviceEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                    adviceEditText.setTextColor(getResources().getColor(R.color.hot_nick));
                } else {
                    ValidateUtil.hideKeyboard(ReportAnchorActivity.this);
                    if (hasAdvice) {
                        adviceEditText.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                        adviceEditText.setTextColor(getResources().getColor(R.color.hot_nick));
                    } else {
                        adviceEditText.setBackground(getResources().getDrawable(R.drawable.feedback_text_shape));
                        adviceEditText.setTextColor(getResources().getColor(R.color.theme_dark));
                    }
                }
            }
        });

        adviceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set here rather than in onTextChanged, so it reflects the final
                // text, for example false again once the user deletes the last character.
                if (s.length() > 0) {
                    hasAdvice = true;
                } else {
                    hasAdvice = false;
                }

            }
        });
    }

    /**
     * Reason ids are sent as strings. "2" is used only when box 1 is unchecked and box 2 is
     * checked, so the state where both are unchecked also sends "1".
     */
    private void submitReport() {
        String reportType = "1";

        if (!reason1CheckBox.isChecked()) {
            if (reason2CheckBox.isChecked()) {
                reportType = "2";
            }
        }

        // The details text is sent even when empty.
        HttpRequest.postForJson(this, "https://app.example/api/reportRecord", "userId", hostId,
                "reportReasonId", reportType, "detail", adviceEditText.getText().toString());
    }

    /**
     * Only ACTION_DOWN is checked for outside taps, and it then goes through normal dispatch.
     * Other actions go to the window first and fall back to onTouchEvent if the window does not
     * consume them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutside returns false unless the focused view is an EditText, so when it
            // returns true, v is the field and is not null.
            if (isTouchOutside(v, ev)) {
                adviceEditText.clearFocus();
                InputMethodManager mInputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitReport();
                break;

            case R.id.ll_reason1:
                reason1CheckBox.setChecked(true);
                reason2CheckBox.setChecked(false);
                break;

            case R.id.ll_reason2:
                reason1CheckBox.setChecked(false);
                reason2CheckBox.setChecked(true);
                break;

            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        hostId = getIntent().getStringExtra("hostId");
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared toast reference held by UIUtils when this screen is destroyed.
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();

        // Closes the screen on any reply for this request, including an error reply.
        if (tag.equals("https://app.example/api/reportRecord")) {
            finish();
        }
    }

    /**
     * Returns false for any view that is not an EditText, null included. Otherwise it builds the
     * view's box from its window position and size. Example: a field at (40, 300) that is 600 by
     * 200 gives right 640 and bottom 500, so a tap at (100, 550) counts as outside.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if ((view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict, so a tap exactly on an edge, such as x equal to 40,
            // counts as outside.
            return !((event.getX() > left)&&(event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));

        } else {
            return false;
        }
    }
}
