// Stand-in for the ad aggregator SDK core (not served): a RelativeLayout whose height follows its width by
// a fixed ratio (height / width); a ratio of 0 or less leaves the height to its content.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class ADSuyiAspectRatioContainer extends RelativeLayout {

    private final float ratio;

    public ADSuyiAspectRatioContainer(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
