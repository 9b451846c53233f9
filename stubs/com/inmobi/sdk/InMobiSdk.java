// Stand-in for the InMobi ad SDK (not served): the SDK, set up with the app's account id; it
// refuses ad requests until then.
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

public class InMobiSdk {

    private static String accountId;

    public static void init(Context context, String accountId) {
        if (!TextUtils.isEmpty(accountId)) InMobiSdk.accountId = accountId;
    }

    public static boolean isSDKInitialized() {
        return accountId != null;
    }
}
