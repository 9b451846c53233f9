package cn.zalretro.adsuyi.adapter.baidu.loader;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.baidu.listener.NativeListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.baidu.mobad.feeds.BaiduNative;

/**
 * Loads Baidu native feed ads. Both the SDK object and the listener are kept, so release can free
 * each.
 */
public class NativeAdLoader implements ADSuyiAdapterLoader<ADSuyiNativeAd, ADSuyiNativeAdListener> {

    private BaiduNative baiduNative;
    private NativeListener nativeListener;

    @Override
    public void loadAd(ADSuyiNativeAd ad, ADSuyiAdapterParams params, ADSuyiNativeAdListener listener) {
        // A released ad or missing params or listener returns silently.
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (params == null || params.getPlatformPosId() == null || listener == null) return;
        String platformPosId = params.getPlatformPosId().getPlatformPosId();
        // Feed ads, not native videos; the listener keeps at most getCount() of the answer.
        nativeListener = new NativeListener(false, params.getCount(), platformPosId, listener);
        baiduNative = new BaiduNative(ad.getActivity(), platformPosId, nativeListener);
        // No timeout runnable is started for native loads.
        baiduNative.makeRequest();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        if (baiduNative != null) {
            baiduNative.destroy();
            baiduNative = null;
        }
        if (nativeListener != null) {
            nativeListener.release();
            nativeListener = null;
        }
    }
}
