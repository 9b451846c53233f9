package cn.zalretro.adsuyi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.ADSuyiRewardVodAd;
import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Baidu and Toutiao ads load through their adapters from the aggregator, reach the app's listener, and show, click and close. */
@RunWith(RobolectricTestRunner.class)
public class AdBaiduToutiaoTest {

    private Activity activity;
    private FrameLayout root;
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        ADSuyiSdk.getInstance().init(activity, false,
                new ADSuyiPlatform("baidu", "bd-app", null)
                        .addPosId("b-splash", new ADSuyiPlatformPosId("7100001", null))
                        .addPosId("b-banner", new ADSuyiPlatformPosId("7100002", null, new ADSuyiAdSize(640, 100), 1))
                        .addPosId("b-flow", new ADSuyiPlatformPosId("7100003", null))
                        .addPosId("b-reward", new ADSuyiPlatformPosId("7100004", null))
                        .addPosId("b-empty", new ADSuyiPlatformPosId("", null)),
                new ADSuyiPlatform("toutiao", "tt-app", null)
                        .addPosId("t-splash", new ADSuyiPlatformPosId("887001", null))
                        .addPosId("t-flow", new ADSuyiPlatformPosId("945002", null))
                        .addPosId("t-empty", new ADSuyiPlatformPosId("", null)));
    }

    @Test
    public void baiduSplashShowsInItsContainerAndATapClicksAndClosesIt() {
        ADSuyiSplashAd ad = new ADSuyiSplashAd(activity);
        ad.setContainer(root);
        ad.setListener(record(ADSuyiSplashAdListener.class));
        ad.loadAd("b-splash");
        idle();
        assertEquals(asList("onAdReceive", "onAdExpose"), events);
        assertEquals("baidu", ((ADSuyiAdInfo) arg("onAdReceive")).getPlatform());

        ad.getContainer().getChildAt(0).performClick();
        // Past the request timeout and the skip countdown: no failure after the ad, one close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ad.getTimeout() + 1000));
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), events);
        assertEquals(arg("onAdReceive"), arg("onAdClose"));
    }

    @Test
    public void baiduBannerShowsAndItsCloseIconCloses() {
        FrameLayout host = new FrameLayout(activity);
        root.addView(host);
        ADSuyiBannerAd ad = new ADSuyiBannerAd(activity, host);
        ad.setListener(record(ADSuyiBannerAdListener.class));
        ad.loadAd("b-banner");
        idle();
        assertEquals(asList("onAdReceive", "onAdExpose"), events);

        withText(host, "Baidu banner 7100002").performClick();
        withText(host, "关闭").performClick();
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), events);
    }

    @Test
    public void baiduFeedAdsAreExposedAndClickedOnTheHostsViews() {
        ADSuyiNativeAd ad = new ADSuyiNativeAd(activity);
        ad.setListener(record(ADSuyiNativeAdListener.class));
        ad.loadAd("b-flow", 2);
        idle();
        List<?> infos = (List<?>) arg("onAdReceive");
        assertEquals(2, infos.size());
        ADSuyiNativeFeedAdInfo info = (ADSuyiNativeFeedAdInfo) infos.get(1);
        assertEquals("Baidu ad 7100003 #2", info.getTitle());
        assertEquals("立即下载", info.getCtaText());

        FrameLayout item = new FrameLayout(activity);
        TextView button = new TextView(activity);
        item.addView(button);
        root.addView(item);
        info.registerViewForInteraction(item, button);
        idle();
        button.performClick();
        info.onCloseClick(null);
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), events);
        assertEquals(info, arg("onAdExpose"));
        assertEquals(info, arg("onAdClick"));
    }

    @Test
    public void baiduRewardVideoShowsOnceRewardsAndCloses() {
        ADSuyiRewardVodAd ad = new ADSuyiRewardVodAd(activity);
        ad.setListener(record(ADSuyiRewardVodAdListener.class));
        ad.loadAd("b-reward");
        idle();
        assertEquals(asList("onAdReceive", "onVideoCache"), events);
        ADSuyiRewardVodAdInfo info = (ADSuyiRewardVodAdInfo) arg("onAdReceive");
        assertTrue(info.isReady());

        info.showRewardVod(activity);
        idle();
        assertFalse(info.isReady());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        withText(decor, "Baidu reward video 7100004").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        withText(decor, "关闭").performClick();
        idle();
        assertEquals(asList("onAdReceive", "onVideoCache", "onAdExpose", "onAdClick", "onVideoComplete", "onReward", "onAdClose"), events);
    }

    @Test
    public void toutiaoSplashShowsAndItsSkipButtonCloses() {
        ADSuyiSplashAd ad = new ADSuyiSplashAd(activity);
        ad.setContainer(root);
        ad.setListener(record(ADSuyiSplashAdListener.class));
        ad.loadAd("t-splash");
        idle();
        assertEquals(asList("onAdReceive", "onAdExpose"), events);
        assertEquals("toutiao", ((ADSuyiAdInfo) arg("onAdReceive")).getPlatform());

        withText(root, "Toutiao splash 887001").performClick();
        withText(root, "跳过 5").performClick();
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), events);
        assertEquals(0, ad.getContainer().getChildCount());
    }

    @Test
    public void toutiaoExpressAdRendersInTheHostAndDownloadsOnClickAndDislikeCloses() {
        ADSuyiNativeAd ad = new ADSuyiNativeAd(activity);
        ad.setListener(record(ADSuyiNativeAdListener.class));
        ad.loadAd("t-flow", 2);
        idle();
        List<?> infos = (List<?>) arg("onAdReceive");
        assertEquals(2, infos.size());
        ADSuyiNativeExpressAdInfo info = (ADSuyiNativeExpressAdInfo) infos.get(1);
        assertTrue(info.isNativeExpress());

        FrameLayout item = new FrameLayout(activity);
        root.addView(item);
        item.addView(info.getNativeExpressAdView(item));
        info.render(item);
        idle();
        assertEquals(asList("onAdReceive", "onAdExpose"), events);
        withText(item, "Toutiao ad 945002 #2").performClick();
        idle();
        assertEquals("下载完成，开始安装", ShadowToast.getTextOfLatestToast());
        withText(item, "×").performClick();
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), events);
        assertEquals(info, arg("onAdClose"));
    }

    @Test
    public void requestsTheNetworksRefuseFail() {
        ADSuyiSplashAd splash = new ADSuyiSplashAd(activity);
        splash.setContainer(root);
        splash.setListener(record(ADSuyiSplashAdListener.class));
        splash.loadAd("b-empty");
        ADSuyiNativeAd feed = new ADSuyiNativeAd(activity);
        feed.setListener(record(ADSuyiNativeAdListener.class));
        feed.loadAd("t-empty", 1);
        idle();
        assertEquals(asList("onAdFailed", "onAdFailed"), events);
        assertEquals(40001, ((ADSuyiError) arg("onAdFailed")).getCode());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object arg(String event) {
        return args.get(event)[0];
    }

    /** A listener that records each call in order. */
    private <L> L record(Class<L> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, a);
            events.add(method.getName());
            args.put(method.getName(), a);
            return null;
        }));
    }

    private static View withText(ViewGroup group, String text) {
        ArrayList<View> found = new ArrayList<>();
        group.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }
}
