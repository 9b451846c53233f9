// Stand-in for the ad aggregator SDK core (not served): a click listener that lets through one click per
// half second, so a double tap counts once.
package cn.zalretro.adsuyi.ad.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class ADSuyiSingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) return;
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
