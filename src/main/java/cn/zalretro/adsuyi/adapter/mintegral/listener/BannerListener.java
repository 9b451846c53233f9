/*
 * Bridges Mintegral banner callbacks to the ADSuyi banner listener. Each successful load stops the
 * timeout, releases the previous info and passes a fresh generic AdapterAdInfo to onAdReceive.
 * Impression, click and close callbacks report against that info and are dropped before the first
 * success and after release. Load failures go through the shared onAdFailed with code -1.
 */
package cn.zalretro.adsuyi.adapter.mintegral.listener;

import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.info.AdapterAdInfo;

import com.mintegral.msdk.out.BannerAdListener;

public class BannerListener extends BaseAdListener<ADSuyiBannerAdListener> implements BannerAdListener {
    private AdapterAdInfo adInfo;

    public BannerListener(String platformPosId, ADSuyiBannerAdListener adListener) {
        super(platformPosId, adListener);
    }

    @Override
    public void onLoadFailed(String message) {
        onAdFailed(-1,message);
    }

    @Override
    public void onLoadSuccessed() {
        stopTimeoutRunnable();
        if(getAdListener() != null){
            // The previous info is released before it is replaced, so events after a reload refer
            // only to the new one.
            releaseAdInfo();
            adInfo = new AdapterAdInfo<>(getPlatformPosId());
            getAdListener().onAdReceive(adInfo);
        }
    }

    @Override
    public void onLogImpression() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdExpose(adInfo);
        }
    }

    @Override
    public void onClick() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdClick(adInfo);
        }
    }

    @Override
    public void showFullScreen() {

    }

    @Override
    public void closeFullScreen() {

    }

    @Override
    public void onCloseBanner() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdClose(adInfo);
        }
    }

    @Override
    public void onLeaveApp() {

    }

    @Override
    public void release() {
        super.release();
        releaseAdInfo();
    }

    private void releaseAdInfo() {
        if(adInfo != null){
            adInfo.release();
            adInfo = null;
        }
    }
}
