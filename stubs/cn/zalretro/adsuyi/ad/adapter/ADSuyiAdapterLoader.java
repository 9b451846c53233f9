// Stand-in for the ad aggregator SDK core (not served): what a platform adapter's loader implements; the ad
// request hands itself, its parameters and its listener to loadAd.
package cn.zalretro.adsuyi.ad.adapter;

import cn.zalretro.adsuyi.ad.ADSuyiAd;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

public interface ADSuyiAdapterLoader<AD extends ADSuyiAd, LISTENER extends ADSuyiAdListener> {

    void loadAd(AD ad, ADSuyiAdapterParams params, LISTENER listener);

    void onResumed();

    void onPaused();

    void release();
}
