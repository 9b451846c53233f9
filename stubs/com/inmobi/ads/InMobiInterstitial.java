// Stand-in for the InMobi ad SDK (not served): a full-screen ad (interstitial, reward or full-screen
// video, as the placement is set up). load() answers on the main thread: refused, or received then
// ready. show() puts a placeholder full screen over the activity (onAdDisplayed): a tap on it gives
// onAdClicked, the end of its play time onRewardsUnlocked, a tap on its close control onAdDismissed.
package com.inmobi.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    /** How long (ms) the placeholder plays before its rewards unlock. */
    private static final long PLAY_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdEventListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                InMobiAdRequestStatus refusal = InMobiAdRequestStatus.refusal(placementId);
                if (refusal != null) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, refusal);
                    return;
                }
                listener.onAdReceived(InMobiInterstitial.this);
                ready = true;
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (listener == null) return;
        if (!ready || activity == null) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout screen = new FrameLayout(activity);
        TextView adView = new TextView(activity);
        adView.setText("InMobi full-screen ad " + placementId);
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(0xFF00897B);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(InMobiInterstitial.this, new HashMap<Object, Object>());
            }
        });
        screen.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Here every placement unlocks after the fixed play time with the same one-entry reward
        // map, whereas the real SDK unlocks rewards only for placements set up as rewarded, with
        // the rewards configured for them.
        final Runnable unlock = new Runnable() {
            @Override
            public void run() {
                Map<Object, Object> rewards = new HashMap<>();
                rewards.put("reward", 1);
                listener.onRewardsUnlocked(InMobiInterstitial.this, rewards);
            }
        };
        TextView closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(24, 24, 24, 24);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(unlock);
                decor.removeView(screen);
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        screen.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        decor.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(unlock, PLAY_MS);
        listener.onAdDisplayed(this);
    }
}
