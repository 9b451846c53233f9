/*
 * Loads a Mintegral interstitial video for the host full screen video ad. After the same input and
 * SDK-initialization checks as the other loaders, it creates a handler, sets its mute mode and
 * wraps the handler in a listener. It then starts the listener's timeout and calls load. Only the
 * listener is kept, so later work and cleanup go through it.
 */
package cn.zalretro.adsuyi.adapter.mintegral.loader;

import cn.zalretro.adsuyi.ad.ADSuyiFullScreenVodAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;
import cn.zalretro.adsuyi.adapter.mintegral.listener.FullScreenVodListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class FullScreenVodAdLoader implements ADSuyiAdapterLoader<ADSuyiFullScreenVodAd, ADSuyiFullScreenVodAdListener> {

    private FullScreenVodListener fullScreenVodListener;

    @Override
    public void loadAd(ADSuyiFullScreenVodAd ad, ADSuyiAdapterParams params, ADSuyiFullScreenVodAdListener listener) {
        // Missing inputs return without notifying the listener. An unfinished SDK init is reported
        // as failure -1.
        if(ADSuyiAdUtil.isReleased(ad) || params == null || params.getPlatformPosId() == null || listener == null){
            return;
        }

        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        if(!ADSuyiIniter.mintegralInitFinished){
            listener.onAdFailed(ADSuyiError.createErrorDesc("mintegral", platformPosId.getPlatformPosId(), -1, "mintegral 平台初始化还未完成"));
            return;
        }
        MTGInterstitialVideoHandler videoHandler = new MTGInterstitialVideoHandler(ad.getActivity(),platformPosId.getPlacementId(), platformPosId.getPlatformPosId());
        videoHandler.playVideoMute(2);
        // The handler is passed to the listener, which is its only holder after this method
        // returns.
        fullScreenVodListener = new FullScreenVodListener(videoHandler, platformPosId.getPlatformPosId(), listener);
        videoHandler.setInterstitialVideoListener(fullScreenVodListener);
        fullScreenVodListener.startTimeoutRunnable(ad.getTimeout());
        videoHandler.load();
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void release() {
        // release frees only the listener; no handler reference is held by the loader itself.
        if(fullScreenVodListener != null){
            fullScreenVodListener.release();
            fullScreenVodListener = null;
        }
    }

}
