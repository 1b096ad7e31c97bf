package com.smart.woome.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A dialog with one wheel over the given labels; the label chosen goes to the listener as it is.
 */
public class FigurePicker {

    public interface OnFigureReturnListener {
        void onFigureSelected(String figure);
    }

    private final Context context;
    private final OnFigureReturnListener listener;
    private final ArrayList<String> items;
    private boolean isLoop;

    public FigurePicker(Context context, OnFigureReturnListener listener, ArrayList<String> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * Opens on the label equal to current, else on the first. With no labels yet nothing opens.
     */
    public void show(String current) {
        if (items.isEmpty()) {
            return;
        }
        NumberPicker picker = new NumberPicker(context);
        picker.setDisplayedValues(items.toArray(new String[0]));
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setWrapSelectorWheel(isLoop);
        picker.setValue(Math.max(0, items.indexOf(current)));

        new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onFigureSelected(items.get(picker.getValue())))
                .show();
    }
}
