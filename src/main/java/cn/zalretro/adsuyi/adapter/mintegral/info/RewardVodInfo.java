/*
 * Wraps a Mintegral reward-video handler as a reward video ad that can be shown at most once.
 * showRewardVod needs a non-null activity, a live handler and an unreleased, unshown, ready ad,
 * and sets the shown flag before asking the handler to play. releaseAdapter clears the handler, so
 * isReady turns false and later show calls do nothing.
 */
package cn.zalretro.adsuyi.adapter.mintegral.info;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;

import com.mintegral.msdk.out.MTGRewardVideoHandler;

public class RewardVodInfo extends AdapterAdInfo<ADSuyiRewardVodAdListener, MTGRewardVideoHandler> implements ADSuyiRewardVodAdInfo {

    private boolean shown;

    public RewardVodInfo(String platformPosId) {
        super(platformPosId);
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public boolean isReady() {
        // Once shown, this stays false whatever the handler reports.
        return !hasShown() && (getAdapterAdInfo() != null && getAdapterAdInfo().isReady());
    }

    @Override
    public void showRewardVod(Activity activity) {
        if(activity != null && getAdapterAdInfo() != null && !isReleased() ){
            if(!hasShown() && !hasExpired()){
                if(isReady()){
                    // Set before the show call, so any readiness check made during or after it
                    // returns false.
                    shown = true;
                    // The same fixed argument "1" is passed on every show.
                    getAdapterAdInfo().show("1");
                }
            }
        }
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        setAdapterAdInfo(null);
    }
}
