// Stand-in for the ad aggregator SDK core (not served): a loaded full-screen ad the host shows once.
package cn.zalretro.adsuyi.ad.data;

import android.app.Activity;

public interface ADSuyiRewardVodAdInfo extends ADSuyiAdInfo {

    void showRewardVod(Activity activity);

    boolean hasShown();

    boolean hasExpired();

    boolean isReady();
}
