/*
 * Shows an InMobi interstitial as a full-screen video once. showFullScreenVod runs its guards in
 * turn and sets the shown flag before calling show, so isReady answers false from then on and a
 * repeated call does nothing. After release the interstitial is cleared and every show call is
 * refused.
 */
package cn.zalretro.adsuyi.adapter.inmobi.adinfo;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiFullScreenVodAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;

import com.inmobi.ads.InMobiInterstitial;

/**
 * Full-screen video ad info built on the banner ad info base. The InMobiInterstitial is held as the adapter ad
 * info.
 */
public class InMobiFullScreenVodAdInfo extends InMobiBannerAdInfo<ADSuyiFullScreenVodAdListener, InMobiInterstitial>
        implements ADSuyiFullScreenVodAdInfo {

    private boolean shown;

    public InMobiFullScreenVodAdInfo(String posId) {
        super(posId);
    }

    @Override
    public void showFullScreenVod(Activity activity) {
        if (activity == null) return;
        if (isReleased()) return;
        if (getAdapterAdInfo() == null) return;
        if (hasShown()) return;
        if (hasExpired()) return;
        // isReady already checks shown and the interstitial, so this step adds only the SDK's own
        // readiness.
        if (!isReady()) return;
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
