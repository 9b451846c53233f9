// Stand-in for the ad aggregator SDK core (not served): a fullscreenvod ad request; the ad the listener receives
// is shown by the host when it likes.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;

public class ADSuyiFullScreenVodAd extends ADSuyiAd {

    private ADSuyiFullScreenVodAdListener listener;

    public ADSuyiFullScreenVodAd(Activity activity) {
        super(activity);
    }

    public void setListener(ADSuyiFullScreenVodAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        load(posId, 1, "fullscreenvod", ADSuyiFullScreenVodAdListener.class, listener);
    }
}
