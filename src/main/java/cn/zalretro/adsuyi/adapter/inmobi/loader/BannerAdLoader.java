/*
 * Loads an InMobi banner into the host ad's container. It validates the inputs, parses the
 * placement id, builds a BannerContainer, places it centred in the cleared host container at 320
 * dp wide, and starts the load. Resume, pause and release go to the single BannerContainer held in
 * the field.
 */
package cn.zalretro.adsuyi.adapter.inmobi.loader;

import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.banner.BannerContainer;
import cn.zalretro.adsuyi.adapter.inmobi.util.InmobiPlacementParser;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

public class BannerAdLoader implements ADSuyiAdapterLoader<ADSuyiBannerAd, ADSuyiBannerAdListener> {

    private BannerContainer bannerContainer;

    @Override
    public void loadAd(final ADSuyiBannerAd ad, ADSuyiAdapterParams params, ADSuyiBannerAdListener listener) {
        if (ADSuyiAdUtil.isReleased(ad)) return;
        // A missing container, params, position id or listener ends the call silently, with no
        // failure callback.
        if (ad.getContainer() == null || params == null || params.getPlatformPosId() == null || listener == null)
            return;
        ADSuyiPlatformPosId posId = params.getPlatformPosId();
        long placementId = InmobiPlacementParser.parsePlacementId(posId.getPlatformPosId());
        // A parsed id of 0 is treated as unparsable and reported through the listener with code
        // -1.
        if (placementId == 0) {
            listener.onAdFailed(ADSuyiError.createErrorDesc("inmobi", posId.getPlatformPosId(), -1, "广告位ID解析失败"));
            return;
        }
        bannerContainer = new BannerContainer(
                ad.getActivity(),
                posId.getPlatformPosId(),
                placementId,
                (int) ad.getAutoRefreshInterval(),
                listener
        );
        // Clears the host container so this banner is the only view in it.
        ad.getContainer().removeAllViews();
        // Converts 320 dp with the SDK's initial density and rounds to the nearest pixel, e.g.
        // density 2.75 gives 880 + 0.5 = 880.5, truncated to 880 px.
        int bannerWidth = (int) (ADSuyiSdk.getInstance().getInitiallyDensity() * 320 + 0.5f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ad.getContainer().addView(bannerContainer, layoutParams);
        bannerContainer.load();
    }

    @Override
    public void onResumed() {
        if (bannerContainer != null) {
            try {
                bannerContainer.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPaused() {
        if (bannerContainer != null) {
            bannerContainer.pause();
        }
    }

    @Override
    public void release() {
        if (bannerContainer != null) {
            // Destroys the banner and drops the reference, so later resume and pause calls do
            // nothing.
            bannerContainer.destroy();
            bannerContainer = null;
        }
    }
}
