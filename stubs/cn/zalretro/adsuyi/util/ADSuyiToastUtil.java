// Stand-in for the ad aggregator SDK core (not served): short toasts.
package cn.zalretro.adsuyi.util;

import android.content.Context;
import android.widget.Toast;

public class ADSuyiToastUtil {

    public static void show(Context context, String msg) {
        if (context != null && msg != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
