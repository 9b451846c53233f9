// Stand-in for the Mintegral ad SDK (not served): an interstitial (full-screen) video. load()
// answers on the main thread (refused, or loaded and its video cached); show() plays a placeholder full
// screen over the activity (onAdShow): a tap on it gives onVideoAdClicked, the end of its play time
// onVideoComplete and onEndcardShow, and a tap on its close control onAdClose.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.base.PlaceholderScreen;
import com.mintegral.msdk.out.MIntegralSDKFactory;

public class MTGInterstitialVideoHandler {

    private final Activity activity;
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /** The placeholder plays no sound, so the mute setting changes nothing. */
    public void playVideoMute(int muteState) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                String refusal = MIntegralSDKFactory.getMIntegralSDK().checkRequest(unitId);
                if (refusal != null) {
                    listener.onVideoLoadFail(refusal);
                    return;
                }
                ready = true;
                listener.onLoadSuccess(placementId, unitId);
                if (listener != null) listener.onVideoLoadSuccess(placementId, unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (listener == null) return;
        if (!ready) {
            listener.onShowFail("no video ready to show");
            return;
        }
        ready = false;
        PlaceholderScreen.show(activity, "Mintegral full-screen video " + unitId, PlaceholderScreen.VIDEO_MS, new PlaceholderScreen.Callback() {
            @Override
            public void onClick() {
                if (listener != null) listener.onVideoAdClicked(placementId, unitId);
            }

            @Override
            public void onComplete() {
                if (listener != null) listener.onVideoComplete(placementId, unitId);
                if (listener != null) listener.onEndcardShow(placementId, unitId);
            }

            @Override
            public void onClose(boolean completed) {
                if (listener != null) listener.onAdClose(completed);
            }
        });
        listener.onAdShow();
    }
}
