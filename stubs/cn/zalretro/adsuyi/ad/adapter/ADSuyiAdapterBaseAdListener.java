// Stand-in for the ad aggregator SDK core (not served): the base of an adapter's callback bridge: it holds
// the app-facing listener, reports failures with the platform named, and runs the request timeout.
package cn.zalretro.adsuyi.ad.adapter;

import android.os.Handler;
import android.os.Looper;

import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

public abstract class ADSuyiAdapterBaseAdListener<T extends ADSuyiAdListener> {

    private final String platformPosId;
    private T adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onAdFailed(-20100, "获取广告超时");
        }
    };

    public ADSuyiAdapterBaseAdListener(String platformPosId, T adListener) {
        this.platformPosId = platformPosId;
        this.adListener = adListener;
    }

    public abstract String getPlatform();

    public T getAdListener() {
        return adListener;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }

    public void onAdFailed(int code, String msg) {
        stopTimeoutRunnable();
        if (adListener != null) {
            adListener.onAdFailed(ADSuyiError.createErrorDesc(getPlatform(), platformPosId, code, msg));
        }
    }

    /** Reports a timeout failure unless stopped within timeout ms (no timeout when it is 0 or less). */
    public void startTimeoutRunnable(long timeout) {
        stopTimeoutRunnable();
        if (timeout > 0) handler.postDelayed(timeoutRunnable, timeout);
    }

    public void stopTimeoutRunnable() {
        handler.removeCallbacks(timeoutRunnable);
    }

    public void release() {
        stopTimeoutRunnable();
        adListener = null;
    }
}
