// Stand-in for the Baidu ad SDK (not served): what a SplashAd reports.
package com.baidu.mobads;

public interface SplashAdListener {

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
