package com.smart.woome.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog of wheels (year, month, day and, with showSpecificTime, hour and minute) that keeps
 * the date between the start and end dates ("yyyy-MM-dd") and hands the chosen one to the
 * listener as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time shown.
 */
public class CustomDatePicker {

    public interface OnBirthReturnListener {
        void onTimeSelected(String time);
    }

    private final Context context;
    private final OnBirthReturnListener listener;
    private final Calendar startTime;
    private final Calendar endTime;
    private boolean showTime;
    private boolean isLoop;
    private NumberPicker year, month, day, hour, minute;

    public CustomDatePicker(Context context, OnBirthReturnListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        startTime = parse(startDate);
        endTime = parse(endDate);
    }

    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    /**
     * True lets the wheels run round from their last value to their first.
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * Opens the dialog on the given date ("yyyy-MM-dd"), or on the nearest allowed one.
     */
    public void show(String time) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        year = addWheel(layout, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        month = addWheel(layout, 1, 12);
        day = addWheel(layout, 1, 31);
        hour = addWheel(layout, 0, 23);
        minute = addWheel(layout, 0, 59);
        hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(showTime ? View.VISIBLE : View.GONE);
        setSelected(parse(time));

        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onTimeSelected(
                        new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.US)
                                .format(getSelected().getTime())))
                .show();
    }

    private NumberPicker addWheel(LinearLayout layout, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(isLoop);
        // Each turn puts the wheels back within the allowed dates and the month's days.
        picker.setOnValueChangedListener((p, oldVal, newVal) -> setSelected(getSelected()));
        layout.addView(picker);
        return picker;
    }

    // The wheels' time; a day past the month's end falls back to its last day.
    private Calendar getSelected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    // Shows the date held between start and end, and the time as given.
    private void setSelected(Calendar c) {
        Calendar date = (Calendar) c.clone();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        if (date.before(startTime)) {
            date = (Calendar) startTime.clone();
        } else if (date.after(endTime)) {
            date = (Calendar) endTime.clone();
        }
        year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH) + 1);
        day.setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setWrapSelectorWheel(isLoop);
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
    }

    private static Calendar parse(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return c;
    }
}
