// Stand-in for the ad aggregator SDK core (not served): the ad an app's listener receives.
package cn.zalretro.adsuyi.ad.data;

public interface ADSuyiAdInfo extends IBaseRelease {

    /** The platform that served the ad. */
    String getPlatform();

    String getPlatformPosId();

    boolean isReleased();
}
