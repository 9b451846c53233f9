/*
 * Turns InMobiInterstitial events into ADSuyi interstitial callbacks. onAdReceived and
 * onAdLoadSucceeded share handleInterstitialLoaded, which wraps the first ad in one
 * InMobiInterstitialAdInfo and reports receive. It also reports ready whenever the SDK object says
 * it is ready. Click, display and close events reuse that info and are dropped if it was never
 * made.
 */
package cn.zalretro.adsuyi.adapter.inmobi.listener;

import android.support.annotation.NonNull;

import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.adinfo.InMobiInterstitialAdInfo;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitialAdapter extends InMobiBaseAdapter<ADSuyiInterstitialAdListener> {

    private InMobiInterstitialAdInfo interstitialAd;

    public InMobiInterstitialAdapter(String posId, ADSuyiInterstitialAdListener listener) {
        super(posId, listener);
    }

    @Override
    public void release() {
        super.release();
        // After release, getEventListener returns null.
        eventListener = null;
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
    }

    public InterstitialAdEventListener getEventListener() {
        return eventListener;
    }

    private InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial) {
            handleInterstitialLoaded(inMobiInterstitial);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            // A failure after an info exists is ignored, so an ad that was already received is not
            // reported as failed.
            if (interstitialAd == null) {
                onAdFailed(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdReceived(@NonNull InMobiInterstitial inMobiInterstitial) {
            handleInterstitialLoaded(inMobiInterstitial);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
            if (getAdListener() != null && interstitialAd != null) {
                getAdListener().onAdClick(interstitialAd);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && interstitialAd != null) {
                getAdListener().onAdExpose(interstitialAd);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && interstitialAd != null) {
                getAdListener().onAdClose(interstitialAd);
            }
        }
    };

    /**
     * @param inMobiInterstitial 返回对象
     */
    private void handleInterstitialLoaded(InMobiInterstitial inMobiInterstitial) {
        // The timeout is stopped by whichever load callback arrives first.
        stopTimeoutRunnable();
        // The info is made once; a second callback for the same load skips straight to the ready
        // check.
        if (interstitialAd == null) {
            if (inMobiInterstitial == null) {
                onAdFailed(-20110, "返回的广告数据为空");
            } else {
                // With no listener nothing is created, so later click, display and close events
                // are dropped.
                if (getAdListener() != null) {
                    interstitialAd = new InMobiInterstitialAdInfo(getPlatformPosId());
                    interstitialAd.setAdapterAdInfo(inMobiInterstitial);
                    getAdListener().onAdReceive(interstitialAd);
                }
            }
        }
        // This check runs on every load callback, so onAdReady can fire once per callback. For
        // example, onAdReceived with isReady false reports only receive, and a later
        // onAdLoadSucceeded with isReady true then reports ready.
        if (interstitialAd != null && inMobiInterstitial != null && inMobiInterstitial.isReady()) {
            if (getAdListener() != null) {
                getAdListener().onAdReady(interstitialAd);
            }
        }
    }
}
