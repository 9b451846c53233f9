/*
 * Process-wide setup. It initializes the ad aggregation SDK with one platform and the splash
 * position, and lazily creates a single video cache proxy shared by the whole app.
 */
package com.elravia.application;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;

public class DjyeApplication extends Application {

    /**
     * 开屏广告位
     */
    public static final String SPLASH_AD_POS_ID = "djye-splash";

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        // 广告聚合 SDK: 开屏广告由 Mintegral 提供
        ADSuyiSdk.getInstance().init(this, false,
                new ADSuyiPlatform("mintegral", "100001", "djye-mintegral-key")
                        .addPosId(SPLASH_AD_POS_ID, new ADSuyiPlatformPosId("200001", "300001")));
    }

    /**
     * 边播边缓存代理, 每个应用一个实例
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Any context can be passed, because the application object is looked up from it.
        DjyeApplication app = (DjyeApplication) context.getApplicationContext();
        // Locking on the application object means concurrent first calls create only one proxy;
        // every later call returns that same instance.
        synchronized (app) {
            if (app.proxy == null) {
                app.proxy = new HttpProxyCacheServer(app);
            }
            return app.proxy;
        }
    }
}
