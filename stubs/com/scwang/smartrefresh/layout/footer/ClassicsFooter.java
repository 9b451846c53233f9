// Stand-in for the SmartRefreshLayout library (not served in a support-era form): the footer bar,
// last child of a SmartRefreshLayout in the layouts. The layout shows its state in this text and
// starts a load-more when it is tapped.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ClassicsFooter extends TextView {
    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setPadding(pad, pad, pad, pad);
    }

    // The footer shows its layout's no-more-data state, so setting it here sets the layout's.
    public void setNoMoreData(boolean noMoreData) {
        if (getParent() instanceof SmartRefreshLayout) {
            ((SmartRefreshLayout) getParent()).setNoMoreData(noMoreData);
        } else {
            setText(noMoreData ? SmartRefreshLayout.TEXT_NO_MORE : SmartRefreshLayout.TEXT_LOAD_IDLE);
        }
    }
}
