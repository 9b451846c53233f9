package cn.zalretro.adsuyi.adapter.baidu.loader;

import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.adapter.baidu.view.BannerContainer;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

/**
 * Loads one Baidu banner into the ad's own container. The BannerContainer holds the SDK view and its
 * listener; the SDK view requests its ad itself once created (no timeout, as the listener is the
 * container's own).
 */
public class BannerAdLoader implements ADSuyiAdapterLoader<ADSuyiBannerAd, ADSuyiBannerAdListener> {

    private BannerContainer bannerContainer;

    @Override
    public void loadAd(ADSuyiBannerAd ad, ADSuyiAdapterParams params, ADSuyiBannerAdListener listener) {
        // A released ad or a missing container, params or listener returns silently.
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (ad.getContainer() == null || params == null || params.getPlatformPosId() == null || listener == null)
            return;
        ADSuyiPlatformPosId posId = params.getPlatformPosId();
        // The container keeps the position's aspect ratio (640x100 when no size is set); image banners
        // only.
        bannerContainer = new BannerContainer(ad.getActivity(), posId.getAdSize(), false, posId.getPlatformPosId(), listener);
        // The host container is emptied so this banner is its only child.
        ad.getContainer().removeAllViews();
        ad.getContainer().addView(bannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        if (bannerContainer != null) {
            // Detaches the views, destroys the SDK view and releases the listener.
            bannerContainer.release();
            bannerContainer = null;
        }
    }
}
