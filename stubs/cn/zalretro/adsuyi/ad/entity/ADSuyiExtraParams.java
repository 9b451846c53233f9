// Stand-in for the ad aggregator SDK core (not served): the host's extra settings for a native request.
package cn.zalretro.adsuyi.ad.entity;

public class ADSuyiExtraParams {

    private final ADSuyiAdSize nativeAdMediaViewSize;

    /** nativeAdMediaViewSize: the size the host expects of the ad's main media view. */
    public ADSuyiExtraParams(ADSuyiAdSize nativeAdMediaViewSize) {
        this.nativeAdMediaViewSize = nativeAdMediaViewSize;
    }

    public ADSuyiAdSize getNativeAdMediaViewSize() {
        return nativeAdMediaViewSize;
    }
}
