// Stand-in for the ad aggregator SDK core (not served): a banner ad request, shown in the host's container.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;

public class ADSuyiBannerAd extends ADSuyiAd {

    private final ViewGroup container;
    private ADSuyiBannerAdListener listener;
    private long autoRefreshInterval;

    public ADSuyiBannerAd(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /** Seconds between banner refreshes; 0 (the default) shows one banner. */
    public void setAutoRefreshInterval(long autoRefreshInterval) {
        this.autoRefreshInterval = autoRefreshInterval;
    }

    public long getAutoRefreshInterval() {
        return autoRefreshInterval;
    }

    public void setListener(ADSuyiBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        load(posId, 1, "banner", ADSuyiBannerAdListener.class, listener);
    }
}
