/*
 * Turns InMobiInterstitial events into ADSuyi full-screen video callbacks. The first load callback
 * that carries an ad creates one InMobiFullScreenVodAdInfo around it and reports receive; a
 * completed load then reports the video as cached. Display, click, reward, close and failure
 * events are forwarded with that same info. All of them except load failure are dropped if the
 * info was never created.
 */
package cn.zalretro.adsuyi.adapter.inmobi.listener;

import android.support.annotation.NonNull;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.adinfo.InMobiFullScreenVodAdInfo;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiFullScreenVodAdapter extends InMobiBaseAdapter<ADSuyiFullScreenVodAdListener> {

    private InMobiFullScreenVodAdInfo fullScreenVodAd;

    public InMobiFullScreenVodAdapter(String posId, ADSuyiFullScreenVodAdListener listener) {
        super(posId, listener);
    }

    @Override
    public void release() {
        super.release();
        // After release, getEventListener returns null.
        eventListener = null;
        if (fullScreenVodAd != null) {
            fullScreenVodAd.release();
            fullScreenVodAd = null;
        }
    }

    public InterstitialAdEventListener getEventListener() {
        return eventListener;
    }

    private InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial) {
            // onAdReceived may already have built the info, in which case handleInterstitialLoaded
            // leaves it as it is and onVideoCache follows with the same instance.
            handleInterstitialLoaded(inMobiInterstitial);

            if (getAdListener() != null && fullScreenVodAd != null) {
                getAdListener().onVideoCache(fullScreenVodAd);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Once an info exists, the failure is reported as a video error on it; before that, it
            // is reported as a general load failure.
            if (getAdListener() != null && fullScreenVodAd != null) {
                getAdListener().onVideoError(fullScreenVodAd, new ADSuyiError(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage()));
            } else {
                onAdFailed(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdReceived(@NonNull InMobiInterstitial inMobiInterstitial) {
            handleInterstitialLoaded(inMobiInterstitial);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
            if (getAdListener() != null && fullScreenVodAd != null) {
                getAdListener().onAdClick(fullScreenVodAd);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && fullScreenVodAd != null) {
                getAdListener().onAdExpose(fullScreenVodAd);
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && fullScreenVodAd != null) {
                // No status is given for a display failure, so the error is -1 with the message
                // unknown.
                getAdListener().onVideoError(fullScreenVodAd, new ADSuyiError(-1, "unknown"));
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
            if (getAdListener() != null && fullScreenVodAd != null) {
                //奖励解锁时按视频播放完成上报
                getAdListener().onVideoComplete(fullScreenVodAd);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (getAdListener() != null && fullScreenVodAd != null) {
                getAdListener().onAdClose(fullScreenVodAd);
            }
        }
    };

    /**
     * @param inMobiInterstitial 返回对象
     */
    private void handleInterstitialLoaded(InMobiInterstitial inMobiInterstitial) {
        // The timeout is stopped by whichever of onAdReceived and onAdLoadSucceeded arrives first.
        stopTimeoutRunnable();
        // Only the first callback with an ad creates the info, so onAdReceive fires once per
        // adapter.
        if (fullScreenVodAd == null) {
            if (inMobiInterstitial == null) {
                onAdFailed(-20110, "返回的广告数据为空");
            } else {
                // Without a listener no info is created, which also keeps every later event from
                // being forwarded.
                if (getAdListener() != null) {
                    fullScreenVodAd = new InMobiFullScreenVodAdInfo(getPlatformPosId());
                    fullScreenVodAd.setAdapterAdInfo(inMobiInterstitial);
                    getAdListener().onAdReceive(fullScreenVodAd);
                }
            }
        }
    }
}
