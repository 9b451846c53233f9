/*
 * Loads a Mintegral banner into the host ad's container. loadAd checks the ad, its container, the
 * params and the listener, and fails fast while the Mintegral SDK is still initializing. It then
 * builds a sized banner view, attaches and configures it, and starts loading with a timeout.
 * release detaches and frees the view and the listener; only the latest view and listener are
 * kept.
 */
package cn.zalretro.adsuyi.adapter.mintegral.loader;

import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;
import cn.zalretro.adsuyi.adapter.mintegral.banner.SizedBannerView;
import cn.zalretro.adsuyi.adapter.mintegral.listener.BannerListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;

public class BannerAdLoader implements ADSuyiAdapterLoader<ADSuyiBannerAd, ADSuyiBannerAdListener> {

    private MTGBannerView bannerView;
    private BannerListener bannerListener;

    @Override
    public void loadAd(ADSuyiBannerAd ad, ADSuyiAdapterParams params,ADSuyiBannerAdListener listener) {
        // Missing inputs end the call silently, and no callback reaches the listener.
        if(ADSuyiAdUtil.isReleased(ad) || ad.getContainer() == null || params == null || params.getPlatformPosId() == null || listener == null){
            return;
        }
        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        if(!ADSuyiIniter.mintegralInitFinished){
            listener.onAdFailed(ADSuyiError.createErrorDesc("mintegral", platformPosId.getPlatformPosId(), -1, "mintegral 平台初始化还未完成"));
            return;
        }
        ADSuyiAdSize adSuyiAdSize;
        // Without a configured size, 640x100 is used both for the view's aspect ratio and for the
        // SDK's banner size.
        if(platformPosId.getAdSize() == null){
            adSuyiAdSize = new ADSuyiAdSize(640,100);
        } else {
            adSuyiAdSize = platformPosId.getAdSize();
        }
        bannerView = new SizedBannerView(ad.getActivity(), adSuyiAdSize);
        // Clearing the container first leaves the new banner as its only child.
        ad.getContainer().removeAllViews();
        ad.getContainer().addView(bannerView);
        bannerView.init(new BannerSize(5,adSuyiAdSize.getWidth(), adSuyiAdSize.getHeight()), platformPosId.getPlacementId(), platformPosId.getPlatformPosId());
        // The auto refresh interval is narrowed to int by the cast.
        bannerView.setRefreshTime((int) ad.getAutoRefreshInterval());
        bannerView.setAllowShowCloseBtn(true);
        bannerListener = new BannerListener(platformPosId.getPlatformPosId(), listener);
        // The listener is attached and its timeout started before load, so both the callbacks and
        // the time limit cover the request.
        bannerView.setBannerAdListener(bannerListener);
        bannerListener.startTimeoutRunnable(ad.getTimeout());
        bannerView.load();
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void release() {
        if(bannerView != null){
            // The view is detached from its parent before its own release.
            ADSuyiViewUtil.removeSelfFromParent(bannerView);
            bannerView.release();
            bannerView = null;
        }
        if(bannerListener != null){
            bannerListener.release();
            bannerListener = null;
        }
    }
}
