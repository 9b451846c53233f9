package cn.zalretro.adsuyi.adapter.baidu.loader;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.adapter.baidu.listener.SplashListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.baidu.mobads.SplashAd;

/**
 * 百度平台的开屏广告加载器: the SDK puts its splash in the ad's container itself.
 */
public class SplashAdLoader implements ADSuyiAdapterLoader<ADSuyiSplashAd, ADSuyiSplashAdListener> {

    private SplashAd splashAd;
    private SplashListener splashListener;

    @Override
    public void loadAd(ADSuyiSplashAd ad, ADSuyiAdapterParams params, ADSuyiSplashAdListener listener) {
        // A released ad or a missing container, position id or listener returns silently.
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (ad.getContainer() == null) return;
        if (params == null || params.getPlatformPosId() == null || listener == null) return;

        String platformPosId = params.getPlatformPosId().getPlatformPosId();
        // The 4th render argument takes isImmersive() on every platform (see the InMobi and
        // Mintegral splash loaders).
        splashListener = new SplashListener(ad.getContainer(), ad.isImmersive(), platformPosId, listener);
        // The timeout is armed before the SDK object, which starts its request when it is created.
        splashListener.startTimeoutRunnable(ad.getTimeout());
        splashAd = new SplashAd(ad.getActivity(), ad.getContainer(), splashListener, platformPosId);
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
        if (splashListener != null) {
            splashListener.release();
            splashListener = null;
        }
    }
}
