/*
 * Sizes a Mintegral banner view so its height follows the configured ad size's aspect ratio at the
 * narrowest width it has been given, then passes exact specs to the parent class.
 */
package cn.zalretro.adsuyi.adapter.mintegral.banner;

import android.content.Context;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;

import com.mintegral.msdk.out.MTGBannerView;

public class SizedBannerView extends MTGBannerView {

    private ADSuyiAdSize adSize;
    /**
     * Narrowest width measured so far; 0 means no width has been recorded yet.
     */
    private int maxWidth;

    public SizedBannerView(Context context, ADSuyiAdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 gives the spec size for EXACTLY and AT_MOST and gives
        // 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        final int width = getMeasuredWidth();
        maxWidth = (maxWidth == 0) ? width : Math.min(width,maxWidth);
        // The narrowest width seen, this pass's included, e.g. 1080 with 640x100 gives
        // 1080*100/640 = 168.
        final int height = Math.min(width,maxWidth) * adSize.getHeight() / adSize.getWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
