/*
 * Wraps a Mintegral interstitial-video handler as a full-screen video ad that can be shown at most
 * once per instance. showFullScreenVod needs a live handler, a non-null activity and an
 * unreleased, unshown, ready ad, and it sets the shown flag before asking the handler to play.
 * isReady and hasShown read that flag. releaseAdapter drops the handler, so readiness turns false
 * and later show calls do nothing.
 */
package cn.zalretro.adsuyi.adapter.mintegral.info;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiFullScreenVodAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;

import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

public class FullScreenVodInfo extends AdapterAdInfo<ADSuyiFullScreenVodAdListener, MTGInterstitialVideoHandler> implements ADSuyiFullScreenVodAdInfo {
    private boolean shown;

    public FullScreenVodInfo(String platformPosId) {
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
    public void showFullScreenVod(Activity activity) {
        if(getAdapterAdInfo() != null && !isReleased() && activity != null){
            if(!hasShown() && !hasExpired() ){
                if(isReady()){
                    // Marked before show() runs, so every readiness check from here on returns
                    // false.
                    shown = true;
                    getAdapterAdInfo().show();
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
