// Stand-in for the ad aggregator SDK core (not served): the app's listener of an interstitial.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;

public interface ADSuyiInterstitialAdListener extends ADSuyiAdListener {

    void onAdReceive(ADSuyiInterstitialAdInfo adInfo);

    void onAdReady(ADSuyiInterstitialAdInfo adInfo);

    void onAdExpose(ADSuyiInterstitialAdInfo adInfo);

    void onAdClick(ADSuyiInterstitialAdInfo adInfo);

    void onAdClose(ADSuyiInterstitialAdInfo adInfo);
}
