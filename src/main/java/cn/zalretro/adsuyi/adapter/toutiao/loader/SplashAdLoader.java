package cn.zalretro.adsuyi.adapter.toutiao.loader;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 头条平台的开屏广告加载器: the SDK times the request itself and answers onTimeout, so no timeout
 * runnable is started.
 */
public class SplashAdLoader implements ADSuyiAdapterLoader<ADSuyiSplashAd, ADSuyiSplashAdListener> {

    private ToutiaoSplashAdLoader splashAdListener;

    @Override
    public void loadAd(ADSuyiSplashAd ad, ADSuyiAdapterParams params, ADSuyiSplashAdListener listener) {
        // A released ad or a missing container, position id or listener returns silently.
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (ad.getContainer() == null) return;
        if (params == null || params.getPlatformPosId() == null || listener == null) return;

        String platformPosId = params.getPlatformPosId().getPlatformPosId();
        // The 4th render argument takes isImmersive() on every platform (see the InMobi and
        // Mintegral splash loaders).
        splashAdListener = new ToutiaoSplashAdLoader(ad.getContainer(), platformPosId, ad.isImmersive(), listener);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(platformPosId)
                .setAdCount(1)
                .build();
        TTAdSdk.createAdNative(ad.getActivity()).loadSplashAd(adSlot, splashAdListener, (int) ad.getPlatformTimeout(params.getPosId()));
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        if (splashAdListener != null) {
            splashAdListener.release();
            splashAdListener = null;
        }
    }
}
