/*
 * Bridges Mintegral interstitial callbacks to the ADSuyi interstitial listener. On load success, a
 * new InterstitialInfo that wraps the handler is created and reported as received and ready
 * together. Show, click and close callbacks report against that info. release detaches the
 * listener from the handler and releases the info. Load failure goes through the shared onAdFailed
 * with code -1.
 */
package cn.zalretro.adsuyi.adapter.mintegral.listener;

import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.info.InterstitialInfo;

import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

public class InterstitialAdapterListener extends BaseAdListener<ADSuyiInterstitialAdListener> implements InterstitialListener {

    private MTGInterstitialHandler handler;
    private InterstitialInfo adInfo;

    public InterstitialAdapterListener(MTGInterstitialHandler handler, String platformPosId, ADSuyiInterstitialAdListener adListener) {
        super(platformPosId, adListener);
        this.handler = handler;
    }

    @Override
    public void onInterstitialLoadSuccess() {
        if(getAdListener() != null && handler != null){
            // Each load success builds a fresh info and reports it as received and ready at once;
            // there is no separate cache callback here.
            adInfo = new InterstitialInfo(getPlatformPosId());
            adInfo.setAdapterAdInfo(handler);
            getAdListener().onAdReceive(adInfo);
            getAdListener().onAdReady(adInfo);
        }
    }

    @Override
    public void onInterstitialLoadFail(String message) {
        onAdFailed(-1,message);
    }

    @Override
    public void onInterstitialShowSuccess() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdExpose(adInfo);
        }
    }

    @Override
    public void onInterstitialShowFail(String s) {

    }

    @Override
    public void onInterstitialClosed() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdClose(adInfo);
        }
    }

    @Override
    public void onInterstitialAdClick() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdClick(adInfo);
        }
    }

    @Override
    public void release() {
        super.release();
        if(handler != null){
            // Detached before the reference is dropped, so later handler events no longer reach
            // this object.
            handler.setInterstitialListener(null);
            handler = null;
        }
        if(adInfo != null){
            adInfo.release();
            adInfo = null;
        }
    }
}
