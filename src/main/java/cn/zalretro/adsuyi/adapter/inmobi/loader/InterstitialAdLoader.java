/*
 * Loads an InMobi interstitial ad. The position id is parsed into a placement id, which must be
 * non-zero. An InMobiInterstitialAdapter is created and its event listener is passed into the
 * InMobiInterstitial. The adapter's timeout starts with the ad's timeout before load is called,
 * and the adapter then receives every SDK callback. Resume and pause are empty.
 */
package cn.zalretro.adsuyi.adapter.inmobi.loader;

import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.listener.InMobiInterstitialAdapter;
import cn.zalretro.adsuyi.adapter.inmobi.util.InmobiPlacementParser;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.inmobi.ads.InMobiInterstitial;

public class InterstitialAdLoader implements ADSuyiAdapterLoader<ADSuyiInterstitialAd, ADSuyiInterstitialAdListener> {

    private InMobiInterstitialAdapter interstitialAdapter;

    @Override
    public void loadAd(ADSuyiInterstitialAd ad, ADSuyiAdapterParams params, ADSuyiInterstitialAdListener listener) {
        if (ADSuyiAdUtil.isReleased(ad)) return;
        // Missing params, position id or listener end the call with no callback to anyone.
        if (params == null || params.getPlatformPosId() == null || listener == null) return;
        ADSuyiPlatformPosId posId = params.getPlatformPosId();
        long placementId = InmobiPlacementParser.parsePlacementId(posId.getPlatformPosId());
        // A parsed id of 0 is reported as a parse failure with code -1.
        if (placementId == 0) {
            listener.onAdFailed(ADSuyiError.createErrorDesc("inmobi", posId.getPlatformPosId(), -1, "广告位ID解析失败"));
            return;
        }
        interstitialAdapter = new InMobiInterstitialAdapter(posId.getPlatformPosId(), listener);
        InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(ad.getActivity(), placementId, interstitialAdapter.getEventListener());
        // The timeout is armed before load, so it also covers a load that never calls back.
        interstitialAdapter.startTimeoutRunnable(ad.getTimeout());
        inMobiInterstitial.load();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        // Releases the adapter and drops it, so a second release does nothing.
        if (interstitialAdapter != null) {
            interstitialAdapter.release();
            interstitialAdapter = null;
        }
    }
}
