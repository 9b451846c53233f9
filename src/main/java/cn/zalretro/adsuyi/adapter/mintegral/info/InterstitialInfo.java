/*
 * Wraps a Mintegral interstitial handler as an interstitial ad that is shown at most once per
 * instance. showInterstitial needs a live handler, a non-null activity and an unreleased, unshown
 * ad. The shown flag is set before the handler's show call, and releaseAdapter clears the handler
 * so later show calls do nothing.
 */
package cn.zalretro.adsuyi.adapter.mintegral.info;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;

import com.mintegral.msdk.out.MTGInterstitialHandler;

public class InterstitialInfo extends AdapterAdInfo<ADSuyiInterstitialAdListener, MTGInterstitialHandler> implements ADSuyiInterstitialAdInfo {

    private boolean shown;

    public InterstitialInfo(String platformPosId) {
        super(platformPosId);
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public void showInterstitial(Activity activity) {
        if(getAdapterAdInfo() != null && !isReleased() && activity != null){
            if(!hasShown() && !hasExpired()){
                if(isReady()){
                    shown = true;
                    getAdapterAdInfo().show();
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        // Always true, so only the handler, activity, release and shown checks in showInterstitial
        // decide whether the ad is shown.
        return true;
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
