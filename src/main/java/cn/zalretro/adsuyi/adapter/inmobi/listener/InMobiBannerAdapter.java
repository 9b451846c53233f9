/*
 * Relays InMobiBanner load and click events to an ADSuyi banner listener. Each successful load
 * replaces the current InMobiBannerAdInfo with a new one and reports receive and exposure
 * together. The optional close view is wired once and reports a close for whichever info is
 * current when it is tapped. release clears the close view, the event listener and the info, so
 * getEventListener returns null afterwards.
 */
package cn.zalretro.adsuyi.adapter.inmobi.listener;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.adapter.inmobi.adinfo.InMobiBannerAdInfo;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter extends InMobiBaseAdapter<ADSuyiBannerAdListener> {

    private ImageView closeView;

    private ADSuyiSingleClickListener closeClickListener;
    private InMobiBannerAdInfo bannerAdInfo;

    public InMobiBannerAdapter(ImageView closeView, String posId, ADSuyiBannerAdListener listener) {
        super(posId, listener);
        this.closeView = closeView;
    }

    @Override
    public void release() {
        super.release();
        closeView = null;
        eventListener = null;
        closeClickListener = null;
        releaseAdInfo();
    }

    private BannerAdEventListener eventListener = new BannerAdEventListener() {

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner) {
            // A null banner is reported as failure -20110 with the empty-data message.
            if (inMobiBanner == null) {
                onAdFailed(-20110, "返回的广告数据为空");
            } else {
                if (getAdListener() != null) {
                    // The close listener is created only on the first successful load that has a
                    // listener; it reads bannerAdInfo when tapped, so a tap reports the info
                    // current at that moment.
                    if (closeView != null && closeClickListener == null) {
                        closeClickListener = new ADSuyiSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                if (getAdListener() != null && bannerAdInfo != null) {
                                    getAdListener().onAdClose(bannerAdInfo);
                                }
                            }
                        };
                        closeView.setOnClickListener(closeClickListener);
                        closeView.setVisibility(View.VISIBLE);
                    }
                    // The previous info is released before a new one replaces it, so repeated
                    // loads keep only one live info.
                    releaseAdInfo();
                    bannerAdInfo = new InMobiBannerAdInfo<>(getPlatformPosId());
                    getAdListener().onAdReceive(bannerAdInfo);
                    // Exposure is reported right after receive, since onAdDisplayed does nothing
                    // here.
                    getAdListener().onAdExpose(bannerAdInfo);
                }
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            // A missing status gives the message unknown; the code is -1 either way.
            onAdFailed(-1, inMobiAdRequestStatus == null ? "unknown" : inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
            // Clicks that arrive before the first successful load, or after release, are not
            // reported.
            if (getAdListener() != null && bannerAdInfo != null) {
                getAdListener().onAdClick(bannerAdInfo);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {

        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {

        }
    };

    private void releaseAdInfo() {
        if (bannerAdInfo != null) {
            bannerAdInfo.release();
            bannerAdInfo = null;
        }
    }

    public BannerAdEventListener getEventListener() {
        return eventListener;
    }

}
