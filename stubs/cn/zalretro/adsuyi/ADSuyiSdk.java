// Stand-in for the ad aggregator SDK core (not served): the SDK entry point. The app sets it up once with
// the platforms it uses; each platform's adapter is found by reflection as
// cn.zalretro.adsuyi.adapter.<platform>.ADSuyiIniter and init'ed. Ad requests look their position up here.
package cn.zalretro.adsuyi;

import android.content.Context;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniter;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniterExtParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class ADSuyiSdk {

    /** The core version the adapters name in getSupportADSuyiSdkVersions(). */
    public static final String SDK_VERSION = "3.0.2.06101";

    private static final ADSuyiSdk INSTANCE = new ADSuyiSdk();

    private Context context;
    private boolean debug;
    private float initiallyDensity;
    private final Map<ADSuyiPlatform, ADSuyiAdapterIniter> initers = new LinkedHashMap<>();

    public static ADSuyiSdk getInstance() {
        return INSTANCE;
    }

    /** Sets the SDK up with the platforms the app uses; a platform whose adapter is absent or refuses is skipped. */
    public void init(Context context, boolean debug, ADSuyiPlatform... platforms) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.debug = debug;
        this.initiallyDensity = this.context.getResources().getDisplayMetrics().density;
        initers.clear();
        for (ADSuyiPlatform platform : platforms) {
            try {
                ADSuyiAdapterIniter initer = (ADSuyiAdapterIniter) Class.forName(
                        "cn.zalretro.adsuyi.adapter." + platform.getPlatform() + ".ADSuyiIniter").getDeclaredConstructor().newInstance();
                if (!initer.getSupportADSuyiSdkVersions().contains(SDK_VERSION)) {
                    ADSuyiLogUtil.d(platform.getPlatform() + " adapter " + initer.getAdapterVersion() + " does not support core " + SDK_VERSION);
                    continue;
                }
                initer.init(platform, new ADSuyiAdapterIniterExtParams());
                if (initer.inited()) {
                    initers.put(platform, initer);
                } else {
                    ADSuyiLogUtil.d(platform.getPlatform() + " init refused (check app id/key)");
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                ADSuyiLogUtil.d(platform.getPlatform() + " adapter not found: " + e);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public float getInitiallyDensity() {
        return initiallyDensity;
    }

    /** The first set-up platform that has the app's position id, or null. */
    public ADSuyiPlatform getPlatformOfPosId(String posId) {
        for (ADSuyiPlatform platform : initers.keySet()) {
            if (platform.getPlatformPosId(posId) != null) return platform;
        }
        return null;
    }

    public ADSuyiAdapterIniter getIniter(ADSuyiPlatform platform) {
        return initers.get(platform);
    }
}
