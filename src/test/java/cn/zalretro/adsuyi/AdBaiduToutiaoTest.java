/*
 * Robolectric tests that drive Baidu and Toutiao ad positions through the ADSuyi classes on a
 * simulated main looper. Each test loads through AdsExample, or through loadTwoNative for two
 * native ads, and clicks views found by their text or content description. Where timers matter it
 * advances the looper, then checks the exact order of recorded callback names and the objects
 * passed with them. Position ids select the scenario; ids ending in "-bad" are expected to fail.
 */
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

import cn.zalretro.adsuyi.AdsExample.Ad;
import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Baidu and Toutiao ads load through their adapters from the aggregator, reach the app's listener, and show, click and close. */
@RunWith(RobolectricTestRunner.class)
public class AdBaiduToutiaoTest {

    /**
     * Reassigned before every test from AdsExample.setUp.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = AdsExample.setUp();
    }

    /**
     * The splash must be exposed as soon as it loads; one click plus elapsed time must give one
     * click and one close, and the close must carry the same info as the load.
     */
    @Test
    public void baiduSplashShowsInItsContainerAndATapClicksAndClosesIt() {
        Ad ad = AdsExample.load(activity, "splash", "baidu-splash");
        assertEquals(asList("onAdReceive", "onAdExpose"), ad.events);
        assertEquals("baidu", ad.info.getPlatform());

        // withText fails unless exactly one view matches, so this also checks that the splash text
        // appears only once.
        withText(ad.container, "Baidu splash 7100001").performClick();
        // Past the request timeout and the skip countdown: no failure after the ad, one close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ad.request.getTimeout() + 1000));
        // onAdFailed must not appear, even though the timeout passed after the ad was already
        // shown.
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), ad.events);
        assertEquals(ad.info, ad.received.get("onAdClose"));
    }

    /**
     * Banner: exposed on load, then one click and one close through AdsExample.close.
     */
    @Test
    public void baiduBannerShowsAndItsCloseIconCloses() {
        Ad ad = AdsExample.load(activity, "banner", "baidu-banner");
        assertEquals(asList("onAdReceive", "onAdExpose"), ad.events);

        withText(ad.container, "Baidu banner 7100002").performClick();
        AdsExample.close(activity, ad);
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), ad.events);
    }

    /**
     * Loads two Baidu feed ads and shows the second; expose and click must both carry that same
     * info object, which ties the events to the ad that was shown.
     */
    @Test
    public void baiduFeedAdsAreExposedAndClickedOnTheHostsViews() {
        Ad ad = loadTwoNative("baidu-native");
        // For a native load, the value recorded with onAdReceive is a list, here with two entries.
        List<?> infos = (List<?>) ad.received.get("onAdReceive");
        assertEquals(2, infos.size());
        ADSuyiNativeFeedAdInfo info = (ADSuyiNativeFeedAdInfo) infos.get(1);
        assertEquals("Baidu ad 7100003 #2", info.getTitle());
        assertEquals("立即下载", info.getCtaText());

        // Replaced before show, so the later assertions compare against the second ad rather than
        // the first.
        ad.info = info;
        AdsExample.show(activity, ad);
        withText(ad.container, "Baidu ad 7100003 #2").performClick();
        AdsExample.close(activity, ad);
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), ad.events);
        assertEquals(info, ad.received.get("onAdExpose"));
        assertEquals(info, ad.received.get("onAdClick"));
    }

    /**
     * Reward video: ready once cached and no longer ready after being shown; completion, reward
     * and close must follow the click in that order.
     */
    @Test
    public void baiduRewardVideoShowsOnceRewardsAndCloses() {
        Ad ad = AdsExample.load(activity, "rewardvod", "baidu-rewardvod");
        assertEquals(asList("onAdReceive", "onVideoCache"), ad.events);
        ADSuyiRewardVodAdInfo info = (ADSuyiRewardVodAdInfo) ad.info;
        assertTrue(info.isReady());

        AdsExample.show(activity, ad);
        assertFalse(info.isReady());
        // The reward video is searched in the whole window decor rather than in the ad container.
        withText((ViewGroup) activity.getWindow().getDecorView(), "Baidu reward video 7100004").performClick();
        // Six simulated seconds let the video run to completion before it is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AdsExample.close(activity, ad);
        assertEquals(asList("onAdReceive", "onVideoCache", "onAdExpose", "onAdClick", "onVideoComplete", "onReward", "onAdClose"), ad.events);
    }

    /**
     * Toutiao splash closes through its skip button labelled 跳过 5, and afterwards the request's
     * splash container must be empty.
     */
    @Test
    public void toutiaoSplashShowsAndItsSkipButtonCloses() {
        Ad ad = AdsExample.load(activity, "splash", "toutiao-splash");
        assertEquals(asList("onAdReceive", "onAdExpose"), ad.events);
        assertEquals("toutiao", ad.info.getPlatform());

        withText(ad.container, "Toutiao splash 945001").performClick();
        withText(ad.container, "跳过 5").performClick();
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), ad.events);
        // Closing must also remove the splash views from the container held by the request.
        assertEquals(0, ((ADSuyiSplashAd) ad.request).getContainer().getChildCount());
    }

    /**
     * The second Toutiao native ad is an express ad shown in the host container; clicking it must
     * end in the toast for a finished download, and closing must report the same info.
     */
    @Test
    public void toutiaoExpressAdRendersInTheHostAndDownloadsOnClickAndDislikeCloses() {
        Ad ad = loadTwoNative("toutiao-native");
        List<?> infos = (List<?>) ad.received.get("onAdReceive");
        assertEquals(2, infos.size());
        ADSuyiNativeExpressAdInfo info = (ADSuyiNativeExpressAdInfo) infos.get(1);
        assertTrue(info.isNativeExpress());

        ad.info = info;
        AdsExample.show(activity, ad);
        assertEquals(asList("onAdReceive", "onAdExpose"), ad.events);
        withText(ad.container, "Toutiao ad 945002 #2").performClick();
        // Runs the posted main-thread tasks so the toast exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载完成，开始安装", ShadowToast.getTextOfLatestToast());
        AdsExample.close(activity, ad);
        assertEquals(asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), ad.events);
        assertEquals(info, ad.received.get("onAdClose"));
    }

    /**
     * Both refused positions must report only onAdFailed, and the Toutiao failure must carry code
     * 40001.
     */
    @Test
    public void requestsTheNetworksRefuseFail() {
        Ad splash = AdsExample.load(activity, "splash", "baidu-bad");
        Ad feed = AdsExample.load(activity, "native", "toutiao-bad");
        assertEquals(asList("onAdFailed"), splash.events);
        assertEquals(asList("onAdFailed"), feed.events);
        assertEquals(40001, feed.error.getCode());
    }

    /** Requests two native ads at the position, as AdsExample requests one; the second is an app download. */
    private Ad loadTwoNative(String posId) {
        Ad ad = new Ad(activity);
        ADSuyiNativeAd nativeAd = new ADSuyiNativeAd(activity);
        nativeAd.setListener(ad.listener(ADSuyiNativeAdListener.class));
        nativeAd.loadAd(posId, 2);
        ad.request = nativeAd;
        // Idles the main looper so the load callbacks have run before the caller inspects the
        // events.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    /**
     * Matches on visible text as well as content description; the assertion message is the text
     * searched for, so a failure shows which view was missing or duplicated.
     */
    private static View withText(ViewGroup group, String text) {
        ArrayList<View> found = new ArrayList<>();
        group.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }
}
