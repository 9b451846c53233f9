// Stand-in for the Mintegral ad SDK (not served): the SDK set up with the app's id and key; it
// refuses ad requests until then, and requests with no unit id.
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    private Map<String, String> configuration;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        this.configuration = configuration;
    }

    /** The SDK's error code for a request it refuses, or null. */
    public String checkRequest(String unitId) {
        if (configuration == null || TextUtils.isEmpty(configuration.get("appId"))) return "EXCEPTION_APP_ID_EMPTY";
        if (TextUtils.isEmpty(unitId)) return "EXCEPTION_UNIT_ID_EMPTY";
        return null;
    }
}
