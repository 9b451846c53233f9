package cn.zalretro.adsuyi.adapter.baidu.loader;

import cn.zalretro.adsuyi.ad.ADSuyiRewardVodAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.baidu.listener.RewardVodListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.baidu.mobads.rewardvideo.RewardVideoAd;

/**
 * Loads a Baidu reward video. Only the listener is kept; it holds the SDK object.
 */
public class RewardVodAdLoader implements ADSuyiAdapterLoader<ADSuyiRewardVodAd, ADSuyiRewardVodAdListener> {

    private RewardVodListener rewardVodListener;

    @Override
    public void loadAd(ADSuyiRewardVodAd ad, ADSuyiAdapterParams params, ADSuyiRewardVodAdListener listener) {
        // A released ad or missing params or listener returns silently.
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (params == null || params.getPlatformPosId() == null || listener == null) return;
        String platformPosId = params.getPlatformPosId().getPlatformPosId();
        rewardVodListener = new RewardVodListener(platformPosId, listener);
        RewardVideoAd rewardVideoAd = new RewardVideoAd(ad.getActivity(), platformPosId, rewardVodListener);
        // The listener must hold the SDK object before the download finishes.
        rewardVodListener.setRewardVideoAd(rewardVideoAd);
        // The timeout is started before load so that it covers the whole request.
        rewardVodListener.startTimeoutRunnable(ad.getTimeout());
        rewardVideoAd.load();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        if (rewardVodListener != null) {
            rewardVodListener.release();
            rewardVodListener = null;
        }
    }
}
