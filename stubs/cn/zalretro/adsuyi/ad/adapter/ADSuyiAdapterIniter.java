// Stand-in for the ad aggregator SDK core (not served): what a platform adapter's ADSuyiIniter implements.
package cn.zalretro.adsuyi.ad.adapter;

import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;

import java.util.List;

public interface ADSuyiAdapterIniter {

    boolean inited();

    /** The loader for a position type ("splashad", "banner", "flow", "rewardvod", "fullscreenvod", "interstitial"), or null. */
    ADSuyiAdapterLoader getSuyiAdapterLoader(String posType);

    List<String> getSupportADSuyiSdkVersions();

    String getAdapterVersion();

    void init(ADSuyiPlatform platform, ADSuyiAdapterIniterExtParams extParams);
}
