// Stand-in for the ad aggregator SDK core (not served): one position of a platform.
package cn.zalretro.adsuyi.ad.data;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;

public class ADSuyiPlatformPosId {

    private final String platformPosId;
    private final String placementId;
    private final ADSuyiAdSize adSize;
    private final int screenOrientation;

    /** A portrait position of no set size. */
    public ADSuyiPlatformPosId(String platformPosId, String placementId) {
        this(platformPosId, placementId, null, 1);
    }

    /** screenOrientation: 1 portrait, 2 landscape. */
    public ADSuyiPlatformPosId(String platformPosId, String placementId, ADSuyiAdSize adSize, int screenOrientation) {
        this.platformPosId = platformPosId;
        this.placementId = placementId;
        this.adSize = adSize;
        this.screenOrientation = screenOrientation;
    }

    /** The platform's unit/placement id of this position. */
    public String getPlatformPosId() {
        return platformPosId;
    }

    /** A second id some platforms (Mintegral) pair with the unit id. */
    public String getPlacementId() {
        return placementId;
    }

    public ADSuyiAdSize getAdSize() {
        return adSize;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }
}
