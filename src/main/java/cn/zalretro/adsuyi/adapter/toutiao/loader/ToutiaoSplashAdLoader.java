/*
 * Handles Toutiao splash load callbacks. An SDK error or a timeout becomes onAdFailed, while a
 * loaded TTSplashAd is wrapped in a ToutiaoSplashAdInfo, reported through onAdReceive and then
 * rendered into the ADSuyiSplashAdContainer with a default skip view. release frees the wrapper
 * this loader created.
 */
package cn.zalretro.adsuyi.adapter.toutiao.loader;

import android.widget.TextView;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.adapter.toutiao.express.ToutiaoSplashAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class ToutiaoSplashAdLoader extends ToutiaoBaseLoader<ADSuyiSplashAdListener> implements TTAdNative.SplashAdListener {

    private ToutiaoSplashAdInfo splashAdInfo;

    private ADSuyiSplashAdContainer container;
    private boolean immersive;

    public ToutiaoSplashAdLoader(ADSuyiSplashAdContainer container, String platformPosId, boolean immersive, ADSuyiSplashAdListener adListener) {
        super(platformPosId, adListener);
        this.container = container;
        this.immersive = immersive;
    }

    @Override
    public void onError(int code, String message) {
        onAdFailed(code, message);
    }

    @Override
    public void onTimeout() {
        // A timeout is reported with code -20100.
        onAdFailed(-20100, "获取广告超时");
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        if (ttSplashAd == null) {
            onAdFailed(-20110, "返回的广告数据为空");
            return;
        }

        // Without a listener or container the loaded ad is dropped with no callback.
        if (getAdListener() != null && container != null) {
            splashAdInfo = new ToutiaoSplashAdInfo(getPlatformPosId());
            splashAdInfo.bindSplashAd(ttSplashAd);
            splashAdInfo.setAdListener(getAdListener());

            // 回调接口
            if (getAdListener() != null) {
                // The listener hears onAdReceive before the container renders the ad.
                getAdListener().onAdReceive(splashAdInfo);
            }

            TextView skipView = ADSuyiViewUtil.getDefaultSkipView(container.getContext());
            // The container gets the listener before render so it can report the events it raises
            // while showing the ad.
            container.setSplashAdListener(getAdListener());
            container.render(splashAdInfo, ttSplashAd.getSplashView(), skipView, immersive, true);
        }
    }

    @Override
    public void release() {
        super.release();
        if (splashAdInfo != null) {
            splashAdInfo.release();
            splashAdInfo = null;
        }
    }
}
