/*
 * Adapts Baidu splash callbacks to an ADSuyiSplashAdListener. When the splash appears, it creates
 * a PlatformAd, has the ADSuyiSplashAdContainer render it with a default skip view and the
 * immersive flag, and then reports receive and exposure. Dismiss and click are reported against
 * that ad, and failures go to the base class with code -1.
 */
package cn.zalretro.adsuyi.adapter.baidu.listener;

import android.widget.TextView;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.adapter.baidu.ad.PlatformAd;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.baidu.mobads.SplashAdListener;

/**
 * 百度平台-开屏广告回调
 */
public class SplashListener extends BaseListener<ADSuyiSplashAdListener> implements SplashAdListener {

    private PlatformAd splashAd; // 开屏广告数据
    private ADSuyiSplashAdContainer container; // 广告容器组件
    /**
     * Passed unchanged to the container's render call.
     */
    private boolean immersive;

    public SplashListener(ADSuyiSplashAdContainer container, boolean immersive, String platformPosId, ADSuyiSplashAdListener adListener) {
        super(platformPosId, adListener);
        this.container = container;
        this.immersive = immersive;
    }

    @Override
    public void onAdPresent() {
        // The ad came, so the timeout the loader started must not report a failure after it.
        stopTimeoutRunnable();
        if (getAdListener() != null && container != null) {
            // The ad object is created only when both a listener and a container are present;
            // otherwise later dismiss and click events report nothing.
            splashAd = new PlatformAd<>(getPlatformPosId());
            TextView skipView = ADSuyiViewUtil.getDefaultSkipView(container.getContext());
            container.setSplashAdListener(getAdListener());
            container.render(splashAd, null, skipView, immersive, true);
            // Receive and exposure are reported only after render has been called on the
            // container.
            getAdListener().onAdReceive(splashAd);
            getAdListener().onAdExpose(splashAd);
        }
    }

    @Override
    public void onAdDismissed() {
        if (getAdListener() != null && splashAd != null) getAdListener().onAdClose(splashAd);
    }

    @Override
    public void onAdFailed(String error) {
        onAdFailed(-1, error);
    }

    @Override
    public void onAdClick() {
        if (getAdListener() != null && splashAd != null) getAdListener().onAdClick(splashAd);
    }

    @Override
    public void release() {
        super.release();
        container.release();
        if (splashAd != null) {
            splashAd.release();
            splashAd = null;
        }
    }
}
