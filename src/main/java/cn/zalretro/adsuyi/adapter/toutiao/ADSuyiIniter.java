/*
 * Plugs the ad platform into the aggregation SDK. It reports whether the platform SDK has been
 * started, hands out a loader for splash or express native positions, lists the aggregation SDK
 * versions it supports, and starts the platform SDK at most once. The started flag is static, so
 * every instance in the process shares it, and loaders are only useful after init has succeeded.
 */
package cn.zalretro.adsuyi.adapter.toutiao;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniter;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniterExtParams;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.adapter.toutiao.loader.NativeAdLoader;
import cn.zalretro.adsuyi.adapter.toutiao.loader.SplashAdLoader;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Arrays;
import java.util.List;

public class ADSuyiIniter implements ADSuyiAdapterIniter {

    public static final String PLATFORM = "toutiao";

    private static final String[] supportedSdkVersions = {"3.0.2.06101"};

    /**
     * Static, so once any instance starts the SDK, every instance reports inited; nothing in this
     * class resets it.
     */
    private static boolean inited = false;


    @Override
    public boolean inited() {

        return inited;
    }

    @Override
    public ADSuyiAdapterLoader getSuyiAdapterLoader(String posType) {

        if ("splashad".equals(posType)) {
            return new SplashAdLoader();
        } else if ("flow".equals(posType)) {
            // Express (SDK-rendered) native ads.
            return new NativeAdLoader();
        }
        // Unknown position types return null.
        return null;
    }

    @Override
    public List<String> getSupportADSuyiSdkVersions() {

        return Arrays.asList(supportedSdkVersions);
    }

    @Override
    public String getAdapterVersion() {

        return "1.0.0";
    }

    @Override
    public void init(ADSuyiPlatform platform, ADSuyiAdapterIniterExtParams extParams) {
        // After one successful start, later calls return at once without touching the SDK.
        if (inited) return;
        // A missing or failing platform leaves inited false, so a later call may retry.
        if (platform == null || !platform.check())
            return;

        TTAdSdk.init(ADSuyiSdk.getInstance().getContext(), platform.getAppId());
        inited = true;
    }
}
