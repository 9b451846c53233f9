/*
 * Wraps an InMobi banner view in an aspect-ratio container with a hidden close icon, and passes
 * load, resume, pause and destroy calls on to that banner. The constructor builds the banner, adds
 * it at full size, and sets as the banner's event listener an InMobiBannerAdapter that holds the
 * close view and the caller's listener. After destroy the banner reference is null, so any later
 * load, resume or pause call does nothing.
 */
package cn.zalretro.adsuyi.adapter.inmobi.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiAspectRatioContainer;
import cn.zalretro.adsuyi.adapter.inmobi.listener.InMobiBannerAdapter;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.inmobi.ads.InMobiBanner;

@SuppressLint("ViewConstructor")
public class BannerContainer extends ADSuyiAspectRatioContainer {

    private InMobiBanner banner;
    private InMobiBannerAdapter bannerListener;

    public BannerContainer(Activity activity, String platformPosId, long placementId, int autoRefreshInterval, ADSuyiBannerAdListener listener) {
        // Passes the fixed ratio 100/640 = 0.15625 to the aspect-ratio base class before any child
        // view is added.
        super(activity, 100f / 640f);
        initBanner(activity, platformPosId, placementId, autoRefreshInterval, listener);
    }

    private void initBanner(Activity activity, String platformPosId, long placementId, int autoRefreshInterval, ADSuyiBannerAdListener listener) {
        banner = new InMobiBanner(activity, placementId);
        banner.setRefreshInterval(autoRefreshInterval);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(banner, params);
        ImageView closeView = ADSuyiViewUtil.getDefaultCloseView(activity);
        ADSuyiViewUtil.addDefaultCloseIcon(closeView, this);
        // The icon is added to this container but hidden, and the same view is handed to the
        // adapter, so any later change to its visibility goes through the adapter.
        closeView.setVisibility(GONE);
        bannerListener = new InMobiBannerAdapter(closeView, platformPosId, listener);
        banner.setListener(bannerListener.getEventListener());
    }

    public void load() {
        if (banner != null) {
            banner.load();
        }
    }

    public void resume() {
        if (banner != null) {
            // resume and pause catch any exception from the SDK and only print its stack trace, so
            // a failing lifecycle call does not reach the host.
            try {
                banner.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (banner != null) {
            try {
                banner.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        // The banner is detached from this container before its reference is dropped. The adapter
        // is then released and cleared, so a second destroy only repeats the detach step.
        ADSuyiViewUtil.removeSelfFromParent(this, banner);
        banner = null;
        if (bannerListener != null) {
            bannerListener.release();
            bannerListener = null;
        }
    }
}
