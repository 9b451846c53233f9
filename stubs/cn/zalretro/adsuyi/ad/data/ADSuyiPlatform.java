// Stand-in for the ad aggregator SDK core (not served): one ad platform the app uses: its name (the adapter
// package), its app id/key, and which platform position serves each of the app's position ids.
package cn.zalretro.adsuyi.ad.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ADSuyiPlatform {

    private final String platform;
    private final String appId;
    private final String appKey;
    private final Map<String, ADSuyiPlatformPosId> posIds = new HashMap<>();

    public ADSuyiPlatform(String platform, String appId, String appKey) {
        this.platform = platform;
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Serves the app's position id posId with this platform's position. */
    public ADSuyiPlatform addPosId(String posId, ADSuyiPlatformPosId platformPosId) {
        posIds.put(posId, platformPosId);
        return this;
    }

    public ADSuyiPlatformPosId getPlatformPosId(String posId) {
        return posIds.get(posId);
    }

    /** A platform can be set up only with a name and an app id. */
    public boolean check() {
        return !TextUtils.isEmpty(platform) && !TextUtils.isEmpty(appId);
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
