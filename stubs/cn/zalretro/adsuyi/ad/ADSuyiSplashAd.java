// Stand-in for the ad aggregator SDK core (not served): a splash ad request. The host gives the ViewGroup the
// ad fills (the SDK puts its splash container in it), a listener, and loads a position id.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;

public class ADSuyiSplashAd extends ADSuyiAd {

    private ADSuyiSplashAdContainer container;
    private ADSuyiSplashAdListener listener;
    private boolean immersive;

    public ADSuyiSplashAd(Activity activity) {
        super(activity);
    }

    /** The ad is shown in a splash container that fills parent. */
    public void setContainer(ViewGroup parent) {
        container = new ADSuyiSplashAdContainer(getActivity());
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ADSuyiSplashAdContainer getContainer() {
        return container;
    }

    /** Whether the ad is drawn full screen, over the status bar. */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    public boolean isImmersive() {
        return immersive;
    }

    /** The time (ms) one platform has for the position; with one platform per position, all of it. */
    public long getPlatformTimeout(String posId) {
        return getTimeout();
    }

    public void setListener(ADSuyiSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        if (container == null) {
            if (listener != null) listener.onAdFailed(new ADSuyiError(-1, "开屏广告容器为空"));
            return;
        }
        load(posId, 1, "splashad", ADSuyiSplashAdListener.class, listener);
    }

    @Override
    public void release() {
        super.release();
        if (container != null) container.release();
    }
}
