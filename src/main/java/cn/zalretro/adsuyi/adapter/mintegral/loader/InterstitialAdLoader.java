/*
 * Preloads a Mintegral interstitial for the host interstitial ad. The handler is configured by a
 * one-entry map carrying the unit id and is wrapped in a listener that also receives the handler.
 * It is kept only through that listener, and release frees the listener.
 */
package cn.zalretro.adsuyi.adapter.mintegral.loader;

import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;
import cn.zalretro.adsuyi.adapter.mintegral.listener.InterstitialAdapterListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;

public class InterstitialAdLoader implements ADSuyiAdapterLoader<ADSuyiInterstitialAd, ADSuyiInterstitialAdListener> {

    private InterstitialAdapterListener interstitialListener;

    @Override
    public void loadAd(ADSuyiInterstitialAd ad, ADSuyiAdapterParams params,ADSuyiInterstitialAdListener listener) {
        if(ADSuyiAdUtil.isReleased(ad) || params == null || params.getPlatformPosId() == null || listener == null){
            return;
        }
        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        // Before the SDK finishes initializing, the listener gets failure -1 with a fixed message
        // and nothing is created.
        if(!ADSuyiIniter.mintegralInitFinished){
            listener.onAdFailed(ADSuyiError.createErrorDesc("mintegral", platformPosId.getPlatformPosId(), -1, "mintegral 平台初始化还未完成"));
            return;
        }
        // Capacity 1 matches the single unit_id entry; the placement id is not passed to this
        // handler.
        HashMap<String, Object> paramsMap = new HashMap<>(1);
        paramsMap.put("unit_id", platformPosId.getPlatformPosId());
        MTGInterstitialHandler interstitialHandler = new MTGInterstitialHandler(ad.getActivity(), paramsMap);
        interstitialListener = new InterstitialAdapterListener(interstitialHandler, platformPosId.getPlatformPosId(), listener);
        interstitialHandler.setInterstitialListener(interstitialListener);
        // preload, not load, starts the request, and no timeout is started here, so the outcome
        // arrives only through the listener's callbacks.
        interstitialHandler.preload();
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void release() {
        if(interstitialListener != null){
            interstitialListener.release();
            interstitialListener = null;
        }
    }
}
