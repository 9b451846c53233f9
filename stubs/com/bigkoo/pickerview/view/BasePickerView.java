// Stand-in for the Android-PickerView library (not served in a support-era form): shows a picker
// as a dialog with a title, the wheels (NumberPickers) and 确定/取消; 确定 hands the choice on.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class BasePickerView {
    protected final Context context;
    private final String title;

    protected BasePickerView(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    protected abstract void addWheels(LinearLayout row);

    protected abstract void confirm(View v);

    /**
     * This stub shows the picker as an AlertDialog of NumberPickers, while Android-PickerView by
     * default slides its own wheel views up from the bottom of the activity's decor view.
     */
    public void show() {
        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        addWheels(row);
        new AlertDialog.Builder(context).setTitle(title).setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirm(row);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    protected NumberPicker wheel(LinearLayout row) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
