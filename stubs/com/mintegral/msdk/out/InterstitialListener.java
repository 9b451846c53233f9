// Stand-in for the Mintegral ad SDK (not served): interstitial callbacks.
package com.mintegral.msdk.out;

public interface InterstitialListener {

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String message);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String message);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
