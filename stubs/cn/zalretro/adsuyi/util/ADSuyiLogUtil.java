// Stand-in for the ad aggregator SDK core (not served): debug logging, on when the SDK is set up with debug.
package cn.zalretro.adsuyi.util;

import android.util.Log;

import cn.zalretro.adsuyi.ADSuyiSdk;

public class ADSuyiLogUtil {

    public static void d(String msg) {
        if (ADSuyiSdk.getInstance().isDebug()) Log.d("ADSuyi", msg);
    }
}
