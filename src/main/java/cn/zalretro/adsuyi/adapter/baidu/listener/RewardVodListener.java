/*
 * Adapts Baidu rewarded video callbacks to an ADSuyiRewardVodAdListener and posts every callback
 * to a main-looper Handler, so listener events run on the main thread in the order the SDK raised
 * them. The caller must pass the SDK ad through setRewardVideoAd before the download completes.
 * onVideoDownloadSuccess then wraps it in a RewardAd and reports receive and cache. Show, click,
 * close and completion events are reported against that RewardAd and are skipped while it is null.
 */
package cn.zalretro.adsuyi.adapter.baidu.listener;

import android.os.Handler;
import android.os.Looper;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.baidu.ad.RewardAd;

import com.baidu.mobads.rewardvideo.RewardVideoAd;

/**
 * 百度平台-激励视频广告回调
 */
public class RewardVodListener extends BaseListener<ADSuyiRewardVodAdListener> implements RewardVideoAd.RewardVideoAdListener {

    private RewardAd rewardAd;
    private RewardVideoAd rewardVideoAd;
    /**
     * release sets this to null, and postToMain checks for null, so callbacks that arrive after
     * release are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RewardVodListener(String platformPosId, ADSuyiRewardVodAdListener adListener) {
        super(platformPosId, adListener);
    }

    @Override
    public void onAdShow() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null && rewardAd != null) getAdListener().onAdExpose(rewardAd);
            }
        });
    }

    @Override
    public void onAdClick() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null && rewardAd != null) getAdListener().onAdClick(rewardAd);
            }
        });
    }

    @Override
    public void onAdClose(final float playScale) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null && rewardAd != null) getAdListener().onAdClose(rewardAd);
            }
        });
    }

    @Override
    public void onAdFailed(final String reason) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Inside the Runnable this call resolves to the inherited two-argument overload,
                // not to this one-argument method, so it reports code -1 instead of posting again.
                onAdFailed(-1, reason);
            }
        });
    }

    @Override
    public void onVideoDownloadSuccess() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Without an earlier setRewardVideoAd call the success is ignored and no ad is
                // ever received.
                if (getAdListener() == null || rewardVideoAd == null) return;
                // The timeout is stopped before reporting, so the load timeout cannot also report
                // a failure for an ad that arrived.
                stopTimeoutRunnable();
                rewardAd = new RewardAd(getPlatformPosId());
                rewardAd.setAdapterAdInfo(rewardVideoAd);
                rewardAd.setAdListener(getAdListener());
                // Receive is reported before cache, so the listener has the ad before it hears the
                // video is ready.
                getAdListener().onAdReceive(rewardAd);
                getAdListener().onVideoCache(rewardAd);
            }
        });
    }

    @Override
    public void onVideoDownloadFailed() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() == null || rewardAd == null) return;
                getAdListener().onVideoError(rewardAd, ADSuyiError.createErrorDesc(getPlatform(), getPlatformPosId(), -1, "unknown"));
            }
        });
    }

    @Override
    public void playCompletion() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() == null || rewardAd == null) return;
                // Completion is reported before the reward, so a listener sees onVideoComplete and
                // then onReward.
                getAdListener().onVideoComplete(rewardAd);
                getAdListener().onReward(rewardAd);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        rewardVideoAd = null;
        if (handler != null) {
            // Removing all callbacks and messages drops any event that was posted but has not yet
            // run.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (rewardAd != null) {
            rewardAd.release();
            rewardAd = null;
        }
    }

    private void postToMain(Runnable runnable) {
        if (handler != null) handler.post(runnable);
    }

    public void setRewardVideoAd(RewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }
}
