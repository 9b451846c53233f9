package cn.zalretro.adsuyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.ADSuyiAd;
import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.ADSuyiFullScreenVodAd;
import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.ADSuyiRewardVodAd;
import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiFullScreenVodAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.data.ADSuyiRewardVodAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiFullScreenVodAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;

import com.elravia.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Example of the host's part for the ad adapters: sets the aggregator up with Mintegral, InMobi, Baidu and
 * Toutiao, requests every ad type of each through it, shows each ad, taps it, lets a video play out, closes
 * it, and prints what the app's listener receives. Run: mvn -B -q test -Dtest=AdsExample (not a test:
 * surefire runs it only when named). AdNetworksTest and AdBaiduToutiaoTest check what this prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    static final String[] TYPES = {"splash", "banner", "native", "rewardvod", "fullscreenvod", "interstitial"};
    static final String[] BAIDU_TYPES = {"splash", "banner", "native", "rewardvod"};
    static final String[] TOUTIAO_TYPES = {"splash", "native"};

    private static boolean print;

    @Test
    public void run() {
        print = true;
        Activity activity = setUp();
        String[] networks = {"mintegral", "inmobi", "baidu", "toutiao"};
        String[][] types = {TYPES, TYPES, BAIDU_TYPES, TOUTIAO_TYPES};
        for (int n = 0; n < networks.length; n++) {
            for (String type : types[n]) {
                System.out.println("== " + networks[n] + " " + type);
                run(activity, type, networks[n] + "-" + type).request.release();
            }
        }
    }

    /** The aggregator set up with the four networks, a position "network-type" for each ad type; an activity to show ads in. */
    static Activity setUp() {
        ADSuyiPlatform mintegral = new ADSuyiPlatform("mintegral", "100001", "example-key");
        ADSuyiPlatform inmobi = new ADSuyiPlatform("inmobi", "example-account", null);
        for (int i = 0; i < TYPES.length; i++) {
            mintegral.addPosId("mintegral-" + TYPES[i], new ADSuyiPlatformPosId("unit-" + TYPES[i], "placement-" + TYPES[i]));
            inmobi.addPosId("inmobi-" + TYPES[i], new ADSuyiPlatformPosId("160000000" + i, null));
        }
        ADSuyiPlatform baidu = new ADSuyiPlatform("baidu", "example-appsid", null);
        ADSuyiPlatform toutiao = new ADSuyiPlatform("toutiao", "example-app", null);
        for (int i = 0; i < BAIDU_TYPES.length; i++) {
            baidu.addPosId("baidu-" + BAIDU_TYPES[i], new ADSuyiPlatformPosId("710000" + (i + 1), null));
        }
        for (int i = 0; i < TOUTIAO_TYPES.length; i++) {
            toutiao.addPosId("toutiao-" + TOUTIAO_TYPES[i], new ADSuyiPlatformPosId("94500" + (i + 1), null));
        }
        // positions the networks refuse: no Mintegral unit id, an InMobi placement id that is no number,
        // no Baidu or Toutiao code id
        mintegral.addPosId("mintegral-bad", new ADSuyiPlatformPosId("", "placement-bad"));
        inmobi.addPosId("inmobi-bad", new ADSuyiPlatformPosId("placement-bad", null));
        baidu.addPosId("baidu-bad", new ADSuyiPlatformPosId("", null));
        toutiao.addPosId("toutiao-bad", new ADSuyiPlatformPosId("", null));
        ADSuyiSdk.getInstance().init(RuntimeEnvironment.getApplication(), false, mintegral, inmobi, baidu, toutiao);
        // Mintegral finishes its set-up on a thread of its own
        AppTestSupport.idleUntil(() -> ADSuyiIniter.mintegralInitFinished);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Requests, shows, taps and closes one ad; a video is let play to its end first. */
    static Ad run(Activity activity, String type, String posId) {
        Ad ad = load(activity, type, posId);
        if (ad.info == null) return ad;
        show(activity, ad);
        say("tap the ad");
        // the placeholder ads, made from the request, show their position id
        tap(activity, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(ad.info.getPlatformPosId()));
        if (type.endsWith("vod")) {
            say("watch the video to its end");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        close(activity, ad);
        return ad;
    }

    /** Requests an ad of the type at the position; returns once the listener has it or a failure. */
    static Ad load(Activity activity, String type, String posId) {
        Ad ad = new Ad(activity);
        say("request " + type + " at " + posId);
        switch (type) {
            case "splash":
                ADSuyiSplashAd splash = new ADSuyiSplashAd(activity);
                splash.setContainer(ad.container);
                splash.setListener(ad.listener(ADSuyiSplashAdListener.class));
                splash.loadAd(posId);
                ad.request = splash;
                break;
            case "banner":
                ADSuyiBannerAd banner = new ADSuyiBannerAd(activity, ad.container);
                banner.setListener(ad.listener(ADSuyiBannerAdListener.class));
                banner.loadAd(posId);
                ad.request = banner;
                break;
            case "native":
                ADSuyiNativeAd nativeAd = new ADSuyiNativeAd(activity);
                nativeAd.setLocalExtraParams(new ADSuyiExtraParams(new ADSuyiAdSize(720, 0)));
                nativeAd.setListener(ad.listener(ADSuyiNativeAdListener.class));
                nativeAd.loadAd(posId, 1);
                ad.request = nativeAd;
                break;
            case "rewardvod":
                ADSuyiRewardVodAd rewardVod = new ADSuyiRewardVodAd(activity);
                rewardVod.setListener(ad.listener(ADSuyiRewardVodAdListener.class));
                rewardVod.loadAd(posId);
                ad.request = rewardVod;
                break;
            case "fullscreenvod":
                ADSuyiFullScreenVodAd fullScreenVod = new ADSuyiFullScreenVodAd(activity);
                fullScreenVod.setListener(ad.listener(ADSuyiFullScreenVodAdListener.class));
                fullScreenVod.loadAd(posId);
                ad.request = fullScreenVod;
                break;
            default:
                ADSuyiInterstitialAd interstitial = new ADSuyiInterstitialAd(activity);
                interstitial.setListener(ad.listener(ADSuyiInterstitialAdListener.class));
                interstitial.loadAd(posId);
                ad.request = interstitial;
        }
        AppTestSupport.idleUntil(() -> ad.info != null || ad.error != null);
        return ad;
    }

    /** Puts the received ad on screen: a full-screen ad is shown, a native ad laid out or rendered; splash and banner are there. */
    static void show(Activity activity, Ad ad) {
        if (ad.container.getChildCount() == 0) say("show it");
        if (ad.info instanceof ADSuyiRewardVodAdInfo) {
            ((ADSuyiRewardVodAdInfo) ad.info).showRewardVod(activity);
        } else if (ad.info instanceof ADSuyiFullScreenVodAdInfo) {
            ((ADSuyiFullScreenVodAdInfo) ad.info).showFullScreenVod(activity);
        } else if (ad.info instanceof ADSuyiInterstitialAdInfo) {
            ((ADSuyiInterstitialAdInfo) ad.info).showInterstitial(activity);
        } else if (ad.info instanceof ADSuyiNativeFeedAdInfo) {
            ADSuyiNativeFeedAdInfo feed = (ADSuyiNativeFeedAdInfo) ad.info;
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(activity);
            title.setText(feed.getTitle());
            view.addView(title);
            if (feed.hasMediaView()) view.addView(feed.getMediaView(view));
            TextView close = new TextView(activity);
            close.setText("关闭");
            close.setOnClickListener(feed::onCloseClick);
            view.addView(close);
            ad.container.addView(view);
            feed.registerViewForInteraction(view, title);
        } else if (ad.info instanceof ADSuyiNativeExpressAdInfo) {
            ADSuyiNativeExpressAdInfo express = (ADSuyiNativeExpressAdInfo) ad.info;
            ad.container.addView(express.getNativeExpressAdView(ad.container));
            express.render(ad.container);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the ad's close, skip or "not interested" control, then takes the ad's place off the screen. */
    static void close(Activity activity, Ad ad) {
        say("close it");
        tap(activity, v -> String.valueOf(v.getContentDescription()).matches("关闭|不感兴趣")
                || v instanceof TextView && (((TextView) v).getText().toString().equals("关闭") || ((TextView) v).getText().toString().startsWith("跳过")));
        ((ViewGroup) ad.container.getParent()).removeView(ad.container);
    }

    /** Taps the first view on screen that matches, where a finger would land: its nearest clickable view takes it. */
    private static void tap(Activity activity, Predicate<View> match) {
        View view = find(activity.getWindow().getDecorView(), match);
        if (view == null) throw new AssertionError("nothing to tap on screen");
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void say(String what) {
        if (print) System.out.println("  host: " + what);
    }

    /** One request as the host sees it: its place on screen and what its listener receives, in order. */
    static class Ad implements InvocationHandler {
        final List<String> events = new ArrayList<>();
        /** What each callback last received first: the ad, the list of ads, or the error. */
        final Map<String, Object> received = new HashMap<>();
        final FrameLayout container;
        ADSuyiAd request;
        ADSuyiAdInfo info;
        ADSuyiError error;

        Ad(Activity activity) {
            container = new FrameLayout(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        }

        <T> T listener(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            Object arg = args[0] instanceof List ? ((List<?>) args[0]).get(0) : args[0];
            if (arg instanceof ADSuyiAdInfo && info == null) info = (ADSuyiAdInfo) arg;
            if (arg instanceof ADSuyiError) error = (ADSuyiError) arg;
            events.add(method.getName());
            received.put(method.getName(), args[0]);
            if (print) {
                String what = arg instanceof ADSuyiAdInfo ? ((ADSuyiAdInfo) arg).getPlatform() + " ad at " + ((ADSuyiAdInfo) arg).getPlatformPosId() : String.valueOf(arg);
                if (arg instanceof ADSuyiNativeFeedAdInfo) what += " \"" + ((ADSuyiNativeFeedAdInfo) arg).getTitle() + "\"";
                System.out.println("  listener: " + method.getName() + " (" + what + ")");
            }
            return null;
        }
    }
}
