package cn.zalretro.adsuyi.adapter.toutiao.loader;

import android.util.DisplayMetrics;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Loads Toutiao express native ads at the size the host expects (ADSuyiExtraParams), or at screen
 * width and the ad's own height when it sets none.
 */
public class NativeAdLoader implements ADSuyiAdapterLoader<ADSuyiNativeAd, ADSuyiNativeAdListener> {

    private ToutiaoNativeAdLoader nativeAdListener;

    @Override
    public void loadAd(ADSuyiNativeAd ad, ADSuyiAdapterParams params, ADSuyiNativeAdListener listener) {
        // A released ad or missing params or listener returns silently.
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (params == null || params.getPlatformPosId() == null || listener == null) return;
        String platformPosId = params.getPlatformPosId().getPlatformPosId();
        ADSuyiExtraParams extraParams = ad.getLocalExtraParams();
        ADSuyiAdSize size = extraParams == null ? null : extraParams.getNativeAdMediaViewSize();
        DisplayMetrics metrics = ad.getActivity().getResources().getDisplayMetrics();
        // Sizes are px here; the SDK takes dp. A height of 0 lets the ad take the height it needs.
        int width = size != null && size.getWidth() > 0 ? size.getWidth() : metrics.widthPixels;
        int height = size != null ? size.getHeight() : 0;
        nativeAdListener = new ToutiaoNativeAdLoader(width, height, ad, platformPosId, listener);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(platformPosId)
                .setAdCount(params.getCount())
                .setExpressViewAcceptedSize(width / metrics.density, height / metrics.density)
                .build();
        // No timeout runnable is started for native loads.
        TTAdSdk.createAdNative(ad.getActivity()).loadNativeExpressAd(adSlot, nativeAdListener);
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        // Releases the wrapped ads, which destroy their SDK ads.
        if (nativeAdListener != null) {
            nativeAdListener.release();
            nativeAdListener = null;
        }
    }
}
