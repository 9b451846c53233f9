// Stand-in for the Mintegral ad SDK (not served): a splash ad. loadAndShow(group) answers on the main
// thread: refused (onLoadFailed), or loaded (onLoadSuccessed) and shown in the group (onShowSuccessed).
// A tap on the ad gives onAdClicked; a tap on the developer's close view takes it away and gives
// onDismiss. The placeholder does not count down itself: the host's skip/countdown ends the splash.
package com.mintegral.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mintegral.msdk.splash.view.MTGSplashView;

public class MTGSplashHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private View devCloseView;
    private MTGSplashLoadListener loadListener;
    private MTGSplashShowListener showListener;
    private MTGSplashView splashView;

    public MTGSplashHandler(String placementId, String unitId, boolean canSkip, int countDownS, int orientation, int bottomAreaHeight, int bottomAreaWidth) {
        this.unitId = unitId;
    }

    /** The placeholder answers at once, well within any load timeout. */
    public void setLoadTimeOut(int seconds) {
    }

    /** The placeholder fills the group in either orientation. */
    public void setOrientation(int orientation) {
    }

    public void setDevCloseView(View devCloseView) {
        this.devCloseView = devCloseView;
    }

    public void setSplashLoadListener(MTGSplashLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setSplashShowListener(MTGSplashShowListener showListener) {
        this.showListener = showListener;
    }

    public void loadAndShow(final ViewGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) return;
                String refusal = MIntegralSDKFactory.getMIntegralSDK().checkRequest(unitId);
                if (refusal != null) {
                    loadListener.onLoadFailed(refusal, 1);
                    return;
                }
                loadListener.onLoadSuccessed(1);
                if (showListener == null || group == null) return;
                splashView = new MTGSplashView(group.getContext(), "Mintegral splash " + unitId, devCloseView);
                splashView.getSplashWebview().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showListener != null) showListener.onAdClicked();
                    }
                });
                if (devCloseView != null) {
                    devCloseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeSplashView();
                            if (showListener != null) showListener.onDismiss(1);
                        }
                    });
                }
                group.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                showListener.onShowSuccessed();
            }
        });
    }

    private void removeSplashView() {
        if (splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        splashView = null;
    }

    // Nothing runs in the background of the placeholder, so there is nothing to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeSplashView();
        loadListener = null;
        showListener = null;
    }
}
