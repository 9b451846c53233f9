// Stand-in for the ad aggregator SDK core (not served): what every ad listener receives.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiAdListener {

    void onAdFailed(ADSuyiError error);
}
