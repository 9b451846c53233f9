/*
 * Connects the Mintegral platform to the ADSuyi framework. init starts the SDK once on a
 * background thread, and getSuyiAdapterLoader maps a position type string to a new loader for that
 * ad format. initStarted is set as soon as the thread is launched, so inited() can return true
 * before the SDK is ready. mintegralInitFinished becomes true only after the SDK init call
 * returns. Both flags are static and shared by every instance.
 */
package cn.zalretro.adsuyi.adapter.mintegral;

import android.os.Looper;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniter;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniterExtParams;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.adapter.mintegral.loader.BannerAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.FullScreenVodAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.InterstitialAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.NativeAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.RewardVodAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.SplashAdLoader;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.Arrays;
import java.util.List;

public class ADSuyiIniter implements ADSuyiAdapterIniter {

    /**
     * Written on the background init thread, so volatile makes the change visible to other
     * threads.
     */
    public static volatile boolean mintegralInitFinished = false; // SDK 初始化完成后置为 true

    public static final String PLATFORM = "mintegral";

    private static final String[] supportedSdkVersions = {"3.0.2.06101"};

    private static boolean initStarted = false;


    @Override
    public boolean inited() {

        return initStarted;
    }

    @Override
    public ADSuyiAdapterLoader getSuyiAdapterLoader(String posType) {

        if ("splashad".equals(posType)) {
            return new SplashAdLoader();
        } else if ("banner".equals(posType)) {
            return new BannerAdLoader();
        } else if ("flow".equals(posType)) {
            return new NativeAdLoader();
        } else if ("rewardvod".equals(posType)) {
            return new RewardVodAdLoader();
        } else if ("fullscreenvod".equals(posType)) {
            return new FullScreenVodAdLoader();
        } else if ("interstitial".equals(posType)) {
            return new InterstitialAdLoader();
        } else if ("drawvod".equals(posType)) {
        }
        return null;
    }

    @Override
    public List<String> getSupportADSuyiSdkVersions() {

        return Arrays.asList(supportedSdkVersions);
    }

    @Override
    public String getAdapterVersion() {

        return "10.3.0.06151";
    }

    @Override
    public void init(ADSuyiPlatform platform, ADSuyiAdapterIniterExtParams extParams) {
        // Once a start has happened, further calls are ignored. A null or failing platform leaves
        // initStarted false, so a later call can still start the SDK.
        if (initStarted) return;
        if (platform == null || !platform.check())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this thread a message loop before the SDK init; Looper.loop below blocks,
                // keeping the thread alive after init.
                Looper.prepare();

                MIntegralConstans.DEBUG = ADSuyiSdk.getInstance().isDebug();
                MIntegralSDK mIntegralSDK = MIntegralSDKFactory.getMIntegralSDK();
                mIntegralSDK.init(mIntegralSDK.getMTGConfigurationMap(platform.getAppId(), platform.getAppKey()), ADSuyiSdk.getInstance().getContext());
                mintegralInitFinished = true;

                Looper.loop();
            }
        }).start();

        // Set on the calling thread right after start(), not when the SDK init completes.
        initStarted = true;
    }
}
