/*
 * Binds the inherited status and page views by child position, not by id, so the layout must be a
 * ScrollView holding a LinearLayout. That layout's first child is the error block, holding a
 * progress bar, an image and a text view in that order, and its second child is the page layout.
 */
package com.elravia.fragment.quku;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class QukuNormalFragment extends QukuBaseFragment {

    @Override
    public void onCreatedView(View rootView) {
        ScrollView scrollView = (ScrollView) rootView;
        LinearLayout container = (LinearLayout) scrollView.getChildAt(0);

        errorLayout = (LinearLayout) container.getChildAt(0);
        statusLoading = (ProgressBar) errorLayout.getChildAt(0);
        statusPhoto = (ImageView) errorLayout.getChildAt(1);
        statusText = (TextView) errorLayout.getChildAt(2);

        pageLayout = (LinearLayout) container.getChildAt(1);
    }
}
