/*
 * Loads a Mintegral reward video for the host reward video ad. After the input and
 * SDK-initialization checks, it creates a handler for the placement and unit ids and wraps it in a
 * listener that holds the handler. It then starts the listener's timeout and calls load. The
 * listener is the only field, so release frees just that listener.
 */
package cn.zalretro.adsuyi.adapter.mintegral.loader;

import cn.zalretro.adsuyi.ad.ADSuyiRewardVodAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;
import cn.zalretro.adsuyi.adapter.mintegral.listener.RewardVodListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.mintegral.msdk.out.MTGRewardVideoHandler;

public class RewardVodAdLoader implements ADSuyiAdapterLoader<ADSuyiRewardVodAd, ADSuyiRewardVodAdListener> {

    private RewardVodListener rewardVodListener;
    @Override
    public void loadAd(ADSuyiRewardVodAd ad, ADSuyiAdapterParams params, ADSuyiRewardVodAdListener listener) {
        // A released ad, or missing params or listener, ends the call silently.
        if(ADSuyiAdUtil.isReleased(ad) || params == null || params.getPlatformPosId() == null || listener == null){
            return;
        }
        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        if(!ADSuyiIniter.mintegralInitFinished){
            listener.onAdFailed(ADSuyiError.createErrorDesc("mintegral", platformPosId.getPlatformPosId(), -1, "mintegral 平台初始化还未完成"));
            return;
        }
        MTGRewardVideoHandler videoHandler = new MTGRewardVideoHandler(ad.getActivity(), platformPosId.getPlacementId(), platformPosId.getPlatformPosId());
        rewardVodListener = new RewardVodListener(videoHandler, platformPosId.getPlatformPosId(), listener);
        videoHandler.setRewardVideoListener(rewardVodListener);
        // The timeout starts before load is issued, so the limit covers the whole request.
        rewardVodListener.startTimeoutRunnable(ad.getTimeout());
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
        if(rewardVodListener != null){
            rewardVodListener.release();
            rewardVodListener = null;
        }
    }
}
