// Stand-in for Android-PickerView 4.x's TimePickerView (com.bigkoo.pickerview.view): a dialog with a NumberPicker
// for each field setType turned on; fields left off below them are the start of their period (day 1, 00:00:00).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (type[i]) {
                pickers[i] = new NumberPicker(context);
                pickers[i].setMinValue(MIN[i]);
                // Days always run 1–31 whatever the month and are clamped on confirm, where the
                // library's day wheel lists only that month's days.
                pickers[i].setMaxValue(MAX[i]);
                pickers[i].setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                row.addView(pickers[i]);
            }
        }
        new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < FIELDS.length; i++) {
                        if (pickers[i] != null) {
                            int value = pickers[i].getValue() - (i == 1 ? 1 : 0);
                            calendar.set(FIELDS[i], i == 2 ? Math.min(value, calendar.getActualMaximum(FIELDS[i])) : value);
                        } else if (i >= 3) {
                            calendar.set(FIELDS[i], 0);
                        }
                    }
                    // The view argument is null here; the library passes the clicked confirm
                    // button.
                    listener.onTimeSelect(calendar.getTime(), null);
                })
                .show();
    }
}
