// Stand-in for the Baidu ad SDK (not served): a splash ad. It requests its ad as soon as it is created
// and answers on the main thread: refused (onAdFailed), or a coloured placeholder made from the request
// is put in the given container (onAdPresent). A tap on the ad gives onAdClick, and as the landing page
// takes the splash's place, the ad is taken away (onAdDismissed). The placeholder does not count down
// itself: the host's skip/countdown ends the splash.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private View adView;

    public SplashAd(final Context context, final ViewGroup container, SplashAdListener listener, final String adPlaceId) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SplashAd.this.listener == null) return;
                String refusal = AdView.checkRequest(adPlaceId);
                if (refusal != null) {
                    SplashAd.this.listener.onAdFailed(refusal);
                    return;
                }
                TextView splashView = new TextView(context);
                splashView.setText("Baidu splash " + adPlaceId);
                splashView.setGravity(Gravity.CENTER);
                splashView.setTextColor(Color.WHITE);
                splashView.setBackgroundColor(0xFF2962FF);
                splashView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashAdListener l = SplashAd.this.listener;
                        if (l == null) return;
                        l.onAdClick();
                        removeAdView();
                        l.onAdDismissed();
                    }
                });
                adView = splashView;
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                SplashAd.this.listener.onAdPresent();
            }
        });
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAdView();
        listener = null;
    }
}
