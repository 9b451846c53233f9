package cn.zalretro.adsuyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cn.zalretro.adsuyi.AdsExample.Ad;
import cn.zalretro.adsuyi.ad.data.ADSuyiFullScreenVodAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.adapter.mintegral.banner.SizedBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Every ad type of Mintegral and InMobi through its adapter, requested by the host as AdsExample does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdNetworksTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> networks() {
        return Arrays.asList(new Object[]{"mintegral"}, new Object[]{"inmobi"});
    }

    private final String network;
    private Activity activity;

    public AdNetworksTest(String network) {
        this.network = network;
    }

    @Before
    public void setUp() {
        activity = AdsExample.setUp();
    }

    /** Requests, shows, taps and closes the network's ad of the type; the listener got the network's ad. */
    private Ad run(String type) {
        Ad ad = AdsExample.run(activity, type, network + "-" + type);
        assertEquals(ad.events.toString(), network, ad.info.getPlatform());
        return ad;
    }

    @Test
    public void splash() {
        assertEquals(Arrays.asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), run("splash").events);
    }

    @Test
    public void banner() {
        assertEquals(Arrays.asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), run("banner").events);
    }

    @Test
    public void mintegralBannerHasItsHeightAtTheFirstMeasure() {
        assumeTrue("mintegral".equals(network));
        View banner = new SizedBannerView(activity, new ADSuyiAdSize(640, 100));
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(168, banner.getMeasuredHeight());
    }

    @Test
    public void nativeFeed() {
        assertEquals(Arrays.asList("onAdReceive", "onAdExpose", "onAdClick", "onAdClose"), run("native").events);
    }

    @Test
    public void rewardVod() {
        Ad ad = run("rewardvod");
        assertEquals(Arrays.asList("onAdReceive", "onVideoCache", "onAdExpose", "onAdClick", "onVideoComplete", "onReward", "onAdClose"), ad.events);
        assertFalse("a shown ad is no longer ready", ((ADSuyiRewardVodAdInfo) ad.info).isReady());
    }

    @Test
    public void fullScreenVod() {
        Ad ad = run("fullscreenvod");
        assertEquals(Arrays.asList("onAdReceive", "onVideoCache", "onAdExpose", "onAdClick", "onVideoComplete", "onAdClose"), ad.events);
        assertFalse("a shown ad is no longer ready", ((ADSuyiFullScreenVodAdInfo) ad.info).isReady());
    }

    @Test
    public void interstitial() {
        assertEquals(Arrays.asList("onAdReceive", "onAdReady", "onAdExpose", "onAdClick", "onAdClose"), run("interstitial").events);
    }

    @Test
    public void rewardOnlyForAVideoPlayedToItsEnd() {
        Ad ad = AdsExample.load(activity, "rewardvod", network + "-rewardvod");
        AdsExample.show(activity, ad);
        AdsExample.close(activity, ad);
        ((ADSuyiRewardVodAdInfo) ad.info).showRewardVod(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed early, shown once", Arrays.asList("onAdReceive", "onVideoCache", "onAdExpose", "onAdClose"), ad.events);
    }

    @Test
    public void refusedPositionFails() {
        Ad ad = AdsExample.load(activity, "banner", network + "-bad");
        assertEquals(Arrays.asList("onAdFailed"), ad.events);
        assertTrue(ad.error.getError(), ad.error.getError().endsWith("mintegral".equals(network) ? "广告位ID为空" : "广告位ID解析失败"));
    }
}
