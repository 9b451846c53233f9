// Stand-in for the Mintegral ad SDK (not served): an interstitial for the "unit_id" in its
// parameters. preload() answers on the main thread (refused or loaded); show() puts a placeholder full
// screen over the activity (onInterstitialShowSuccess): a tap on it gives onInterstitialAdClick, a tap
// on its close control onInterstitialClosed.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.base.PlaceholderScreen;

import java.util.Map;

public class MTGInterstitialHandler {

    private final Context context;
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MTGInterstitialHandler(Context context, Map<String, Object> params) {
        this.context = context;
        Object unitId = params == null ? null : params.get("unit_id");
        this.unitId = unitId == null ? null : unitId.toString();
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                String refusal = MIntegralSDKFactory.getMIntegralSDK().checkRequest(unitId);
                if (refusal != null) {
                    listener.onInterstitialLoadFail(refusal);
                    return;
                }
                loaded = true;
                listener.onInterstitialLoadSuccess();
            }
        });
    }

    public void show() {
        if (listener == null) return;
        if (!loaded || !(context instanceof Activity)) {
            listener.onInterstitialShowFail(loaded ? "an interstitial is shown over an activity" : "no interstitial loaded");
            return;
        }
        loaded = false;
        PlaceholderScreen.show((Activity) context, "Mintegral interstitial " + unitId, 0, new PlaceholderScreen.Callback() {
            @Override
            public void onClick() {
                if (listener != null) listener.onInterstitialAdClick();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onClose(boolean completed) {
                if (listener != null) listener.onInterstitialClosed();
            }
        });
        listener.onInterstitialShowSuccess();
    }
}
