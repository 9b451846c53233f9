// Stand-in for the Android-PickerView library (not served in a support-era form): a wheel for each
// shown field (year, month, day, hour, minute, second), each kept inside the date range; 确定
// reports the chosen date.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private final String[] labels;
    private final boolean centerLabel;
    private final int[] values = new int[6];
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, String title, boolean[] type,
                          Calendar date, Calendar start, Calendar end, String[] labels, boolean centerLabel) {
        super(context, title);
        this.listener = listener;
        this.type = type;
        this.date = date;
        this.start = start;
        this.end = end;
        this.labels = labels;
        this.centerLabel = centerLabel;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        for (int i = 0; i < 6; i++) {
            values[i] = date.get(FIELDS[i]);
            if (!type[i]) continue;
            final int k = i;
            // The wheel is an Android NumberPicker, which by default wraps past its ends when the
            // range is longer than the items shown, whereas the library's time wheels do not loop
            // unless made cyclic.
            wheels[i] = wheel(row);
            wheels[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (FIELDS[k] == Calendar.MONTH ? value + 1 : value) + (centerLabel ? "" : labels[k]);
                }
            });
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    values[k] = newVal;
                    sync();
                }
            });
            if (centerLabel) {
                TextView label = new TextView(context);
                label.setText(labels[i]);
                row.addView(label);
            }
        }
        sync();
    }

    // Each field's bounds depend on the fields above it: the range ends apply only while every
    // higher field sits on that end; otherwise the calendar's own bounds (e.g. days of the month).
    private void sync() {
        boolean atStart = true;
        boolean atEnd = true;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i];
            int min = atStart ? start.get(field) : calendar.getActualMinimum(field);
            int max = atEnd ? end.get(field) : calendar.getActualMaximum(field);
            values[i] = Math.max(min, Math.min(max, values[i]));
            if (wheels[i] != null) {
                wheels[i].setMinValue(min);
                wheels[i].setMaxValue(max);
                wheels[i].setValue(values[i]);
            }
            calendar.set(field, values[i]);
            atStart &= values[i] == start.get(field);
            atEnd &= values[i] == end.get(field);
        }
    }

    @Override
    protected void confirm(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        listener.onTimeSelect(calendar.getTime(), v);
    }
}
