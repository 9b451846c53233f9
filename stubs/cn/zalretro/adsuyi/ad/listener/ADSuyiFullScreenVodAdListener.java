// Stand-in for the ad aggregator SDK core (not served): the app's listener of a full-screen video.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiFullScreenVodAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiFullScreenVodAdListener extends ADSuyiAdListener {

    void onAdReceive(ADSuyiFullScreenVodAdInfo adInfo);

    void onVideoCache(ADSuyiFullScreenVodAdInfo adInfo);

    void onAdExpose(ADSuyiFullScreenVodAdInfo adInfo);

    void onAdClick(ADSuyiFullScreenVodAdInfo adInfo);

    void onAdClose(ADSuyiFullScreenVodAdInfo adInfo);

    void onVideoComplete(ADSuyiFullScreenVodAdInfo adInfo);

    void onVideoError(ADSuyiFullScreenVodAdInfo adInfo, ADSuyiError error);
}
