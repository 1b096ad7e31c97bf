/*
 * Builds a row of six boxes with a transparent number EditText laid over them. Every text change
 * copies one character into each box and tells the listener whether all six are typed.
 * getEditContent reads the EditText directly, so the boxes only display the digits.
 */
package com.smart.woome.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A 6-digit code entry: six boxes show the digits typed into an invisible EditText laid over
 * them.
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Sets the number of boxes, the input length limit and the length that counts as complete.
     */
    private static final int COUNT = 6;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    private final EditText editText;
    /**
     * Index i shows character i of the typed text.
     */
    private final TextView[] boxes = new TextView[COUNT];
    private InputCompleteListener listener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The boxes sit in their own row behind the EditText.
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < COUNT; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, Color.GRAY);
            boxes[i].setBackground(border);
            // Width 0 with weight 1 gives each of the six boxes an equal share of the width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // The margins are raw pixels, not dp.
            lp.setMargins(8, 0, 8, 0);
            row.addView(boxes[i], lp);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the row, so it lies on top and receives the taps and keys.
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the text at six characters, so s.length() is never above COUNT.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        editText.setBackground(null);
        // Transparent text and a hidden cursor leave the boxes as the only visible digits.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < COUNT; i++) {
                    // With "123" typed, boxes 0 to 2 show 1, 2 and 3 and boxes 3 to 5 are cleared;
                    // a deletion therefore clears its box.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (listener != null) {
                    // Called on every change: inputComplete only at six characters, and
                    // invalidContent for anything shorter, deletions included.
                    if (s.length() == COUNT) {
                        listener.inputComplete();
                    } else {
                        listener.invalidContent();
                    }
                }
            }
        });
        // As the second child added, the EditText is child 1; AccountJobsTest.bindPhone types the
        // code into it by that index.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The digits typed so far, "" when none.
     */
    public String getEditContent() {
        return editText.getText().toString();
    }
}
