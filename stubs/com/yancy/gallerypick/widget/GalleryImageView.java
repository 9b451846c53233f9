// Stand-in for the GalleryPick library (not served in a support-era form): the image view an
// ImageLoader fills.
package com.yancy.gallerypick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GalleryImageView extends ImageView {
    public GalleryImageView(Context context) {
        super(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
