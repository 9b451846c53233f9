package com.elravia.application;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class DjyeApplication extends Application {

    private HttpProxyCacheServer proxy;

    /**
     * 边播边缓存代理, 每个应用一个实例
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        DjyeApplication app = (DjyeApplication) context.getApplicationContext();
        synchronized (app) {
            if (app.proxy == null) {
                app.proxy = new HttpProxyCacheServer(app);
            }
            return app.proxy;
        }
    }
}
