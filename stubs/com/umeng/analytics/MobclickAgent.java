// Stand-in for the Umeng analytics SDK (not served): this stand-in records no statistics, so there
// is nothing to save when the process is about to be killed.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onKillProcess(Context context) {
    }
}
