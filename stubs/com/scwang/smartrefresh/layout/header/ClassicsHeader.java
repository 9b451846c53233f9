// Stand-in for the SmartRefreshLayout library (not served in a support-era form): the header bar,
// child 0 of a SmartRefreshLayout in the layouts. The layout shows its state in this text and
// starts a refresh when it is tapped.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setPadding(pad, pad, pad, pad);
    }
}
