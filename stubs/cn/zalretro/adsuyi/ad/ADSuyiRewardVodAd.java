// Stand-in for the ad aggregator SDK core (not served): a rewardvod ad request; the ad the listener receives
// is shown by the host when it likes.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;

public class ADSuyiRewardVodAd extends ADSuyiAd {

    private ADSuyiRewardVodAdListener listener;

    public ADSuyiRewardVodAd(Activity activity) {
        super(activity);
    }

    public void setListener(ADSuyiRewardVodAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        load(posId, 1, "rewardvod", ADSuyiRewardVodAdListener.class, listener);
    }
}
