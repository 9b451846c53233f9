/*
 * Bridges Mintegral reward-video callbacks to the ADSuyi reward video listener around one
 * RewardVodInfo. Load and video-cache callbacks both go through createAdInfo, which stops the
 * timeout and creates and announces the info once. So onAdReceive fires once, and onVideoCache
 * follows when the video is cached. On close, the reward is reported before the close when the SDK
 * says the video was completed. release detaches this listener from the handler and releases the
 * info.
 */
package cn.zalretro.adsuyi.adapter.mintegral.listener;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.info.RewardVodInfo;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

public class RewardVodListener extends BaseAdListener<ADSuyiRewardVodAdListener> implements RewardVideoListener {

    private MTGRewardVideoHandler handler;
    private RewardVodInfo adInfo;

    public RewardVodListener(MTGRewardVideoHandler handler, String platformPosId, ADSuyiRewardVodAdListener adListener) {
        super(platformPosId, adListener);
        this.handler = handler;
    }

    @Override
    public void onVideoLoadSuccess(String placementId, String unitId) {
        // Without a listener or handler, the method returns before createAdInfo, so the timeout is
        // left running.
        if(getAdListener() == null || handler == null){
            return;
        }
        createAdInfo();
        if(adInfo != null){
            getAdListener().onVideoCache(adInfo);
        }
    }

    @Override
    public void onLoadSuccess(String placementId, String unitId) {
        if(getAdListener() == null || handler == null){
            return;
        }
        createAdInfo();
    }

    @Override
    public void onVideoLoadFail(String message) {
        onAdFailed(-1,message);
    }

    @Override
    public void onAdShow() {
        if(getAdListener() != null && adInfo != null){
            getAdListener().onAdExpose(adInfo);
        }
    }

    @Override
    public void onAdClose(boolean isComplete, String s, float v) {
        if(getAdListener() != null && adInfo != null){
            // Example: closing after a full watch gives onReward then onAdClose, while closing
            // early gives onAdClose only; the other two arguments are not used.
            if(isComplete){
                getAdListener().onReward(adInfo);
            }
            getAdListener().onAdClose(adInfo);
        }
    }

    @Override
    public void onShowFail(String message) {
        if(getAdListener() != null && adInfo != null){
            // A show failure becomes a video error with code -1 on the existing info.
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
    public void release() {
        super.release();
        if(handler != null){
            // Detached before the reference is dropped, so the handler stops calling into this
            // released listener.
            handler.setRewardVideoListener(null);
            handler = null;
        }
        if(adInfo != null){
            adInfo.release();
            adInfo = null;
        }
    }

    private void createAdInfo(){
        // Stopped on every call, even when the info already exists from an earlier callback.
        stopTimeoutRunnable();
        if(getAdListener() != null && handler != null && adInfo == null){
            adInfo = new RewardVodInfo(getPlatformPosId());
            adInfo.setAdapterAdInfo(handler);
            getAdListener().onAdReceive(adInfo);
        }
    }
}
