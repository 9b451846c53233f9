/*
 * Shows an InMobi native ad as a splash screen inside a caller-supplied ADSuyiSplashAdContainer.
 * When the native ad loads, its primary view is requested at the display width and wrapped in a
 * download-tip container for app-download ads. It is then rendered with a default skip view, and
 * the whole container is made clickable to report the click and open the landing page. Impressions
 * and clicks are forwarded afterwards, but only once the splash ad info exists. The activity,
 * container and listener are held from construction until release, which clears them and frees the
 * ad info and tip container.
 */
package cn.zalretro.adsuyi.adapter.inmobi.listener;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiDownloadTipContainer;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.adapter.inmobi.R;
import cn.zalretro.adsuyi.adapter.inmobi.adinfo.InMobiBannerAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

public class SplashAdapter  extends InMobiBaseAdapter<ADSuyiSplashAdListener> {

    private Activity activity;
    private ADSuyiSplashAdContainer container;
    private InMobiBannerAdInfo splashAd;
    private ADSuyiDownloadTipContainer tipContainer;
    /**
     * Only passed on to container.render; this class does not read it otherwise.
     */
    private boolean immersive;
    private NativeAdEventListener nativeEventListener = new NativeAdEventListener() {
        @Override
        public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
            // A null ad, or a null primary view below, fails with code -20110. The timeout is
            // stopped only after a usable view is obtained.
            if (inMobiNative == null) {
                onAdFailed(-20110, "返回的广告数据为空");
                return;
            }
            // After release, activity and container are null, so a late load is ignored with no
            // callback at all.
            if (getAdListener() != null && container != null && activity != null) {
                // The requested width is the full display width in pixels, e.g. 1080 on a
                // 1080-pixel-wide screen. The container is passed for both view arguments.
                View view = inMobiNative.getPrimaryViewOfWidth(
                        container.getContext(),
                        container,
                        container,
                        container.getResources().getDisplayMetrics().widthPixels
                );
                if (view == null) {
                    onAdFailed(-20110, "返回的广告数据为空");
                    return;
                }
                stopTimeoutRunnable();
                splashAd = new InMobiBannerAdInfo<>(getPlatformPosId());
                TextView skipView = ADSuyiViewUtil.getDefaultSkipView(activity);
                container.setSplashAdListener(getAdListener());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                // For app-download ads the view goes inside an ADSuyiDownloadTipContainer, which
                // is kept in a field so release can detach and free it. Other ads pass the view
                // and its centred layout params straight to render.
                if (inMobiNative.isAppDownload()) {
                    tipContainer = new ADSuyiDownloadTipContainer(activity, false);
                    tipContainer.addView(view, layoutParams);
                    container.render(splashAd, tipContainer, skipView, immersive, true);
                } else {
                    container.render(splashAd, view, skipView, layoutParams, immersive, true);
                }
                container.setBackgroundColor(Color.BLACK);
                // A tap anywhere on the container asks the SDK to report the click and open the
                // landing page.
                container.setOnClickListener(new ADSuyiSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (inMobiNative != null) {
                            inMobiNative.reportAdClickAndOpenLandingPage();
                        }
                    }
                });
                ADSuyiViewUtil.addDefaultAdTargetView(R.drawable.adsuyi_inmobi_platform_icon, container);
                // onAdReceive is sent last, after rendering, the black background, the click
                // handler and the platform icon are all in place.
                getAdListener().onAdReceive(splashAd);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Reports code -1 with the status message, or "unknown" when the status is null.
            onAdFailed(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdImpressed(InMobiNative inMobiNative) {
            if (getAdListener() != null && splashAd != null) {
                getAdListener().onAdExpose(splashAd);
            }
        }

        @Override
        public void onAdClicked(InMobiNative inMobiNative) {
            if (getAdListener() != null && splashAd != null) {
                getAdListener().onAdClick(splashAd);
            }
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
            // The landing page opens on a tap that onAdClicked has already reported.
        }

        @Override
        public void onAdStatusChanged(InMobiNative inMobiNative) {
            // Download status changes go to the base adapter's trackDownloadStatus whether or not
            // the splash ad info exists.
            trackDownloadStatus(inMobiNative);
        }
    };

    public SplashAdapter(Activity activity, ADSuyiSplashAdContainer container, boolean immersive, String platformPosId, ADSuyiSplashAdListener listener) {
        super(platformPosId, listener);
        this.activity = activity;
        this.container = container;
        this.immersive = immersive;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the activity and container makes onAdLoadSucceeded drop any load that arrives
        // after release.
        activity = null;
        container = null;
        nativeEventListener = null;
        if (splashAd != null) {
            splashAd.release();
            splashAd = null;
        }
        if (tipContainer != null) {
            // The tip container is detached from its parent before its own release.
            ADSuyiViewUtil.removeSelfFromParent(tipContainer);
            tipContainer.release();
            tipContainer = null;
        }
    }

    public NativeAdEventListener getNativeEventListener() {
        return nativeEventListener;
    }
}
