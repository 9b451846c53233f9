/*
 * Turns InMobi interstitial callbacks into rewarded-video events on an ADSuyiRewardVodAdListener.
 * The first of onAdReceived or onAdLoadSucceeded cancels the base class timeout, creates the
 * single InMobiRewardVodAdInfo and reports onAdReceive. Every later callback is forwarded only
 * when that info object and a listener both exist. A loader takes the listener from
 * getEventListener, gives it to the InMobiInterstitial, and starts the timeout before loading.
 * release drops the listener and frees the ad info.
 */
package cn.zalretro.adsuyi.adapter.inmobi.listener;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.adinfo.InMobiRewardVodAdInfo;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class RewardVodAdapter extends InMobiBaseAdapter<ADSuyiRewardVodAdListener> {

    private InMobiRewardVodAdInfo rewardVodAd;
    private InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            // handleAdLoaded creates the ad info only once, so if onAdReceived already ran this
            // reuses the existing object, and the cache event is sent with that same object.
            handleAdLoaded(inMobiInterstitial);
            if (getAdListener() != null && rewardVodAd != null) {
                getAdListener().onVideoCache(rewardVodAd);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Once an ad has been reported, a load failure becomes a video error on that ad.
            // Before that it goes to the base onAdFailed with code -1. In both cases "unknown" is
            // used when the status is null.
            if (getAdListener() != null && rewardVodAd != null) {
                getAdListener().onVideoError(rewardVodAd, new ADSuyiError(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage()));
            } else {
                onAdFailed(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            handleAdLoaded(inMobiInterstitial);
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (getAdListener() != null && rewardVodAd != null) {
                getAdListener().onAdClick(rewardVodAd);
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && rewardVodAd != null) {
                getAdListener().onAdExpose(rewardVodAd);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && rewardVodAd != null) {
                // A display failure carries no status, so the message is always "unknown".
                getAdListener().onVideoError(rewardVodAd, new ADSuyiError(-1, "unknown"));
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (getAdListener() != null && rewardVodAd != null) {
                // An unlocked reward is reported as two events in a fixed order: video completion
                // first, then the reward.
                getAdListener().onVideoComplete(rewardVodAd);
                getAdListener().onReward(rewardVodAd);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && rewardVodAd != null) {
                getAdListener().onAdClose(rewardVodAd);
            }
        }
    };

    public RewardVodAdapter(String platformPosId, ADSuyiRewardVodAdListener listener) {
        super(platformPosId, listener);
    }

    @Override
    public void release() {
        super.release();
        // getEventListener returns null after release, so the loader must fetch the listener
        // before releasing the adapter.
        eventListener = null;
        if (rewardVodAd != null) {
            rewardVodAd.release();
            rewardVodAd = null;
        }
    }

    public InterstitialAdEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Stops the timeout on every call, even when the ad info already exists. A null interstitial
     * fails with code -20110 only while no ad info has been made yet.
     */
    private void handleAdLoaded(InMobiInterstitial inMobiInterstitial) {
        stopTimeoutRunnable();
        if (rewardVodAd == null) {
            if (inMobiInterstitial == null) {
                onAdFailed(-20110, "返回的广告数据为空");
                return;
            }
            // With no listener the ad info is never created, so rewardVodAd stays null and every
            // later callback is dropped.
            if (getAdListener() != null) {
                rewardVodAd = new InMobiRewardVodAdInfo(getPlatformPosId());
                rewardVodAd.setAdapterAdInfo(inMobiInterstitial);
                getAdListener().onAdReceive(rewardVodAd);
            }
        }
    }
}
