// Stand-in for the Toutiao ad SDK (not served): the SDK, set up with the app's id; it refuses ad requests
// until then, and requests with no code id. Ad requests go through the TTAdNative it creates.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {

    private static String appId;

    public static void init(Context context, String appId) {
        if (!TextUtils.isEmpty(appId)) TTAdSdk.appId = appId;
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The SDK's error code for a request it refuses, or 0. */
    static int refusal(String codeId) {
        if (appId == null) return 40000;
        if (TextUtils.isEmpty(codeId)) return 40001;
        return 0;
    }

    static String refusalMessage(int code) {
        return code == 40000 ? "SDK未初始化" : "广告位ID为空";
    }
}
