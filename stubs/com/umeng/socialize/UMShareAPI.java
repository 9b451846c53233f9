// Stand-in for the Umeng share SDK (not served; a plain stand-in, no network). Signing in to a
// platform gives this device a user id for it (kept in SharedPreferences until deleteOauth), which
// getPlatformInfo reports as "uid": onStart, then onComplete from the main thread's queue.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final SharedPreferences prefs;

    private UMShareAPI(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_socialize_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI(context);
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String uid = prefs.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), uid).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        prefs.edit().remove(platform.name()).apply();
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    // Nothing here starts a platform's app, so no activity result is waiting for this stand-in.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
