/*
 * Shows a Baidu reward video at most once. The shown flag is set before the SDK's show call, so
 * isReady turns false and any later showRewardVod returns at the guards. Release clears the SDK
 * object to the same effect.
 */
package cn.zalretro.adsuyi.adapter.baidu.ad;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;

import com.baidu.mobads.rewardvideo.RewardVideoAd;

/**
 * Wraps the platform reward video for a single show.
 */
public class RewardAd extends PlatformAd<ADSuyiRewardVodAdListener, RewardVideoAd> implements ADSuyiRewardVodAdInfo {

    private boolean shown;

    public RewardAd(String platformPosId) {
        super(platformPosId);
    }

    @Override
    public void showRewardVod(Activity activity) {
        // Every refusal is silent: no failure reaches the listener from here.
        if (activity == null || isReleased() || getAdapterAdInfo() == null) return;
        if (hasShown() || hasExpired() || !isReady()) return;
        shown = true;
        getAdapterAdInfo().show();
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public boolean isReady() {
        return !hasShown() && getAdapterAdInfo() != null && getAdapterAdInfo().isReady();
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        setAdapterAdInfo(null);
    }
}
