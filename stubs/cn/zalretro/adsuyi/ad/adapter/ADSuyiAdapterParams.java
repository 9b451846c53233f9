// Stand-in for the ad aggregator SDK core (not served): what one request passes to a loader.
package cn.zalretro.adsuyi.ad.adapter;

import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;

public class ADSuyiAdapterParams {

    private final String posId;
    private final ADSuyiPlatformPosId platformPosId;
    private final int count;

    public ADSuyiAdapterParams(String posId, ADSuyiPlatformPosId platformPosId, int count) {
        this.posId = posId;
        this.platformPosId = platformPosId;
        this.count = count;
    }

    /** The app's position id. */
    public String getPosId() {
        return posId;
    }

    public ADSuyiPlatformPosId getPlatformPosId() {
        return platformPosId;
    }

    /** How many ads were asked for (native ads). */
    public int getCount() {
        return count;
    }
}
