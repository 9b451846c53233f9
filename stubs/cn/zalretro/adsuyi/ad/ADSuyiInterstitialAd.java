// Stand-in for the ad aggregator SDK core (not served): a interstitial ad request; the ad the listener receives
// is shown by the host when it likes.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;

public class ADSuyiInterstitialAd extends ADSuyiAd {

    private ADSuyiInterstitialAdListener listener;

    public ADSuyiInterstitialAd(Activity activity) {
        super(activity);
    }

    public void setListener(ADSuyiInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        load(posId, 1, "interstitial", ADSuyiInterstitialAdListener.class, listener);
    }
}
