/*
 * Loads an InMobi native ad and uses it as a splash ad. loadAd checks its inputs and turns the
 * platform position id into a numeric placement id. It then builds a SplashAdapter, which draws
 * into the container and calls the listener, and creates the InMobiNative with that adapter's
 * event listener. Finally it starts the adapter's timeout and requests the ad. Both objects are
 * kept in fields so release can tear them down; pause and resume do nothing.
 */
package cn.zalretro.adsuyi.adapter.inmobi.loader;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.listener.SplashAdapter;
import cn.zalretro.adsuyi.adapter.inmobi.util.InmobiPlacementParser;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.inmobi.ads.InMobiNative;

/**
 * Inmobi 平台的开屏广告加载器
 * 主要负责广告的加载/请求
 */
public class SplashAdLoader implements ADSuyiAdapterLoader<ADSuyiSplashAd, ADSuyiSplashAdListener> {

    private InMobiNative nativeAd;
    private SplashAdapter splashAdHelper;

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void loadAd(ADSuyiSplashAd adSplashAd, ADSuyiAdapterParams adapterParams, ADSuyiSplashAdListener listener) {
        // A released ad, a missing container, a missing position id or a null listener ends the
        // call silently, with no callback. Only the parse failure below is reported.
        if (ADSuyiAdUtil.isReleased(adSplashAd)) return;
        if (adSplashAd.getContainer() == null) return;
        if (adapterParams == null || adapterParams.getPlatformPosId() == null) return;
        if (listener == null) return;

        ADSuyiPlatformPosId platformPosId = adapterParams.getPlatformPosId();
        long placementId = InmobiPlacementParser.parsePlacementId(platformPosId.getPlatformPosId());
        // A parsed value of 0 counts as failure and reaches the listener with code -1 and the raw
        // position id.
        if (placementId == 0) {
            listener.onAdFailed(ADSuyiError.createErrorDesc(
                    "inmobi",
                    platformPosId.getPlatformPosId(),
                    -1,
                    "广告位ID解析失败"));
            return;
        }
        splashAdHelper = new SplashAdapter(
                adSplashAd.getActivity(),
                adSplashAd.getContainer(),
                adSplashAd.isImmersive(),
                platformPosId.getPlatformPosId(),
                listener);

        nativeAd = new InMobiNative(adSplashAd.getActivity(), placementId, splashAdHelper.getNativeEventListener());
        nativeAd.setDownloaderEnabled(true);
        // Started before load() so the countdown covers the whole request.
        splashAdHelper.startTimeoutRunnable(adSplashAd.getTimeout());
        nativeAd.load();
    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (splashAdHelper != null) {
            splashAdHelper.release();
            splashAdHelper = null;
        }
    }
}
