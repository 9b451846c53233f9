// Stand-in for the ad aggregator SDK core (not served): one native ad, feed or express.
package cn.zalretro.adsuyi.ad.data;

import android.view.View;

import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;

public interface ADSuyiNativeAdInfo extends ADSuyiAdInfo {

    boolean isNativeExpress();

    boolean isVideo();

    void setVideoListener(ADSuyiNativeVideoListener videoListener);

    /** The host's close control was clicked. */
    void onCloseClick(View view);
}
