// Stand-in for the Toutiao ad SDK (not served): makes ad requests. Each answers on the main thread:
// refused (onError), or with placeholder ads made from the request: a splash ad, or the asked number
// (at least 1) of express ads, every second one an app download.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    public interface SplashAdListener {

        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {

        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** timeout (ms): the placeholder answers at once, well within any timeout, so onTimeout does not come. */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int refusal = TTAdSdk.refusal(adSlot.codeId);
                if (refusal != 0) {
                    listener.onError(refusal, TTAdSdk.refusalMessage(refusal));
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, "Toutiao splash " + adSlot.codeId));
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int refusal = TTAdSdk.refusal(adSlot.codeId);
                if (refusal != 0) {
                    listener.onError(refusal, TTAdSdk.refusalMessage(refusal));
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 1; i <= Math.max(1, adSlot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(context, "Toutiao ad " + adSlot.codeId + " #" + i,
                            i % 2 == 0 ? TTNativeExpressAd.INTERACTION_TYPE_DOWNLOAD : TTNativeExpressAd.INTERACTION_TYPE_LANDING_PAGE,
                            adSlot.expressWidth, adSlot.expressHeight));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }
}
