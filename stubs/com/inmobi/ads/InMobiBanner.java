// Stand-in for the InMobi ad SDK (not served): a banner view. load() answers on the main thread:
// refused, or a coloured placeholder banner made from the request is shown in this view
// (onAdLoadSucceeded); a tap on it gives onAdClicked. With a refresh interval it loads a new banner
// every that many seconds while on screen and not paused.
package com.inmobi.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends RelativeLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private int refreshInterval;
    private BannerAdEventListener listener;
    private int loads;
    private boolean paused;

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (listener == null) return;
            InMobiAdRequestStatus refusal = InMobiAdRequestStatus.refusal(placementId);
            if (refusal != null) {
                listener.onAdLoadFailed(InMobiBanner.this, refusal);
                return;
            }
            removeAllViews();
            TextView bannerView = new TextView(getContext());
            bannerView.setText("InMobi banner " + placementId + " #" + (++loads));
            bannerView.setGravity(Gravity.CENTER);
            bannerView.setTextColor(Color.WHITE);
            bannerView.setBackgroundColor(0xFF00897B);
            bannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(InMobiBanner.this, new HashMap<Object, Object>());
                }
            });
            addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoadSucceeded(InMobiBanner.this);
            scheduleRefresh();
        }
    };

    public InMobiBanner(Activity activity, long placementId) {
        super(activity);
        this.placementId = placementId;
    }

    /** Seconds between refreshes; 0 shows one banner. */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(loadTask);
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(loadTask);
        if (refreshInterval > 0 && loads > 0 && !paused && isAttachedToWindow()) {
            handler.postDelayed(loadTask, refreshInterval * 1000L);
        }
    }

    public void resume() {
        paused = false;
        scheduleRefresh();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(loadTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(loadTask);
    }
}
