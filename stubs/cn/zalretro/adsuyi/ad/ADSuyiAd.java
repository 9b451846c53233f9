// Stand-in for the ad aggregator SDK core (not served): the base of an ad request. loadAd finds the platform
// that serves the app's position id, asks its initer for the loader of the request's type and hands it
// this request, the platform's position and a listener that passes the adapter's callbacks on to the
// app's listener: nothing after the request failed or was released, and one close per ad.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniter;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public abstract class ADSuyiAd {

    /** How long (ms) a request may take before the adapter reports a timeout. */
    private static final long TIMEOUT = 5000;

    private final Activity activity;
    private boolean released;
    private ADSuyiAdapterLoader loader;

    protected ADSuyiAd(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public long getTimeout() {
        return TIMEOUT;
    }

    public boolean isReleased() {
        return released;
    }

    @SuppressWarnings("unchecked")
    protected <L extends ADSuyiAdListener> void load(String posId, int count, String posType, Class<L> listenerType, L listener) {
        if (released) return;
        if (loader != null) loader.release();
        loader = null;
        ADSuyiSdk sdk = ADSuyiSdk.getInstance();
        ADSuyiPlatform platform = sdk.getPlatformOfPosId(posId);
        ADSuyiAdapterIniter initer = platform == null ? null : sdk.getIniter(platform);
        ADSuyiAdapterLoader adapterLoader = initer == null ? null : initer.getSuyiAdapterLoader(posType);
        L bridge = listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(),
                new Class<?>[]{listenerType}, new Bridge(listener)));
        if (adapterLoader == null) {
            bridge.onAdFailed(new ADSuyiError(-1, "广告位 " + posId + " 没有可用的" + posType + "平台"));
            return;
        }
        loader = adapterLoader;
        ADSuyiLogUtil.d(posType + " " + posId + " -> " + platform.getPlatform());
        adapterLoader.loadAd(this, new ADSuyiAdapterParams(posId, platform.getPlatformPosId(posId), count), bridge);
    }

    public void onResume() {
        if (loader != null) loader.onResumed();
    }

    public void onPause() {
        if (loader != null) loader.onPaused();
    }

    public void release() {
        released = true;
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /** Passes one request's callbacks on to the app's listener. */
    private class Bridge implements InvocationHandler {
        private final Object appListener;
        private final Set<Object> closed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        private boolean failed;

        Bridge(Object appListener) {
            this.appListener = appListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(name)) return proxy == args[0];
                if ("hashCode".equals(name)) return System.identityHashCode(proxy);
                return "listener of " + ADSuyiAd.this;
            }
            if (released || failed || appListener == null) return null;
            if ("onAdFailed".equals(name)) failed = true;
            if ("onAdClose".equals(name) && !closed.add(args[0])) return null;
            ADSuyiLogUtil.d(ADSuyiAd.this.getClass().getSimpleName() + "." + name);
            try {
                return method.invoke(appListener, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
