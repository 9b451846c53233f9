// Stand-in for the Mintegral ad SDK (not served): media view callbacks.
package com.mintegral.msdk.out;

public interface OnMTGMediaViewListener {

    void onVideoAdClicked(Campaign campaign);

    void onFinishRedirection(Campaign campaign, String url);

    void onRedirectionFailed(Campaign campaign, String url);

    void onStartRedirection(Campaign campaign, String url);

    void onEnterFullscreen();

    void onExitFullscreen();

    void onVideoStart();
}
