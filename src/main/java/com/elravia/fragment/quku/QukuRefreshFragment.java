/*
 * Binds the shared status and page views by walking a fixed child-index layout under a
 * SmartRefreshLayout root.
 */
package com.elravia.fragment.quku;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class QukuRefreshFragment extends QukuBaseFragment {
    @Override
    public void onCreatedView(View view) {

        smartRefreshLayout = (SmartRefreshLayout)view;

        // Child 1 of the refresh layout is the scroll container holding the status and page layouts
        View container = smartRefreshLayout.getChildAt(1);


        LinearLayout mainLinearLayout;

        // Either scroll type is accepted; any other view at index 1 fails the ScrollView cast with
        // a ClassCastException.
        if (container instanceof NestedScrollView) {
            mainLinearLayout = (LinearLayout)((NestedScrollView)container).getChildAt(0);
        } else {
            mainLinearLayout = (LinearLayout)((ScrollView)container).getChildAt(0);
        }

        // The status area must hold its progress bar, image and text at indexes 0, 1 and 2 in that
        // order; the page content sits at index 1 of the inner layout.
        errorLayout = (LinearLayout)mainLinearLayout.getChildAt(0);
        statusLoading = (ProgressBar)errorLayout.getChildAt(0);
        statusPhoto = (ImageView)errorLayout.getChildAt(1);
        statusText = (TextView)errorLayout.getChildAt(2);

        pageLayout = (LinearLayout)mainLinearLayout.getChildAt(1);

    }
}
