// Stand-in for the Mintegral ad SDK (not served): a reward video. load() answers on the main thread
// (refused, or loaded and its video cached); show() plays a placeholder full screen over the activity
// (onAdShow): a tap on it gives onVideoAdClicked, the end of its play time onVideoComplete and
// onEndcardShow, and a tap on its close control onAdClose, complete (rewarded) if it played to the end.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.base.PlaceholderScreen;

public class MTGRewardVideoHandler {

    private final Activity activity;
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public void show(final String rewardId) {
        if (listener == null) return;
        if (!ready) {
            listener.onShowFail("no video ready to show");
            return;
        }
        ready = false;
        PlaceholderScreen.show(activity, "Mintegral reward video " + unitId, PlaceholderScreen.VIDEO_MS, new PlaceholderScreen.Callback() {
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
                if (listener != null) listener.onAdClose(completed, "reward " + rewardId, completed ? 1 : 0);
            }
        });
        listener.onAdShow();
    }
}
