// Stand-in for the Android-PickerView library (not served in a support-era form): one wheel of
// options, or two linked wheels (the second lists options2.get(first)). Items show
// IPickerViewData.getPickerViewText() or toString(); 确定 reports the selected indexes.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final int select1;
    private final int select2;
    private final boolean restoreItem;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private NumberPicker wheel1;
    private NumberPicker wheel2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int select1, int select2, boolean restoreItem) {
        super(context, title);
        this.listener = listener;
        this.select1 = select1;
        this.select2 = select2;
        this.restoreItem = restoreItem;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel1 = wheel(row);
        fill(wheel1, options1, select1);
        if (options2 == null) return;
        wheel2 = wheel(row);
        fill(wheel2, options2.get(wheel1.getValue()), select2);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(wheel2, options2.get(newVal), restoreItem ? 0 : wheel2.getValue());
            }
        });
    }

    @Override
    protected void confirm(View v) {
        // Only two linked wheels exist in this stub, so the third index is always 0; the library's
        // setPicker also takes a third list and reports the third wheel's index.
        listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0, v);
    }

    private static void fill(NumberPicker wheel, List<?> items, int select) {
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            names[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(select, names.length - 1)));
    }
}
