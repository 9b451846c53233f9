/*
 * Bridges Mintegral interstitial-video callbacks to the ADSuyi full-screen video listener around
 * one FullScreenVodInfo. Both the load and video-cache callbacks go through createAdInfo, which
 * stops the timeout and creates and announces the info only once. That means onAdReceive fires
 * once whichever callback comes first, and onVideoCache follows when the video is cached. Show,
 * click, complete and close events report against that info. release detaches this listener from
 * the handler and releases the info.
 */
package cn.zalretro.adsuyi.adapter.mintegral.listener;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.info.FullScreenVodInfo;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class FullScreenVodListener extends BaseAdListener<ADSuyiFullScreenVodAdListener> implements InterstitialVideoListener {

    private MTGInterstitialVideoHandler handler;
    private FullScreenVodInfo adInfo;

    public FullScreenVodListener(MTGInterstitialVideoHandler handler, String platformPosId, ADSuyiFullScreenVodAdListener adListener) {
        super(platformPosId, adListener);
        this.handler = handler;
    }

    @Override
    public void onLoadSuccess(String placementId, String unitId) {
        createAdInfo();
    }

    @Override
    public void onVideoLoadSuccess(String placementId, String unitId) {
        if(getAdListener() != null){
            // If the video is cached before onLoadSuccess arrives, this call creates the info and
            // reports it as received before onVideoCache.
            createAdInfo();
            if(adInfo != null){
                getAdListener().onVideoCache(adInfo);
            }
        }
    }

    @Override
    public void onVideoLoadFail(String message) {
        // Video load failure takes the shared failure path with code -1.
        onAdFailed(-1,message);
    }

    @Override
    public void onAdShow() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdExpose(adInfo);
        }
    }

    @Override
    public void onAdClose(boolean b) {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdClose(adInfo);
        }
    }

    @Override
    public void onShowFail(String message) {
        if(getAdListener() != null && adInfo != null){
            // A show failure is reported as a video error on the existing info, not as a load
            // failure.
            getAdListener().onVideoError(adInfo,new ADSuyiError(-1,message));
        }
    }

    @Override
    public void onVideoAdClicked(String placementId, String unitId) {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdClick(adInfo);
        }
    }

    @Override
    public void onVideoComplete(String placementId, String unitId) {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onVideoComplete(adInfo);
        }
    }

    @Override
    public void onEndcardShow(String placementId, String unitId) {

    }

    @Override
    public void onAdCloseWithIVReward(boolean b, int i) {

    }

    @Override
    public void release() {
        super.release();
        if(handler != null){
            // Detached before the reference is dropped, so the handler stops calling into this
            // released listener.
            handler.setInterstitialVideoListener(null);
            handler = null;
        }
        if(adInfo != null){
            adInfo.release();
            adInfo = null;
        }
    }

    private void createAdInfo(){
        // The timeout is stopped on every call, even when the info already exists.
        stopTimeoutRunnable();
        if(getAdListener() != null && handler != null && adInfo == null){
            adInfo = new FullScreenVodInfo(getPlatformPosId());
            adInfo.setAdapterAdInfo(handler);
            getAdListener().onAdReceive(adInfo);
        }
    }
}
