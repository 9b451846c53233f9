// Stand-in for the Toutiao ad SDK (not served): a loaded splash ad. Its view is a coloured placeholder
// made from the request, counted as shown once it is on screen (onAdShow); a tap on it gives
// onAdClicked. The placeholder does not count down itself: the host's skip/countdown ends the splash.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    private final TextView splashView;
    private AdInteractionListener listener;
    private boolean shown;

    TTSplashAd(Context context, String text) {
        splashView = new TextView(context);
        splashView.setText(text);
        splashView.setGravity(Gravity.CENTER);
        splashView.setTextColor(Color.WHITE);
        splashView.setBackgroundColor(0xFFE53935);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, TTNativeExpressAd.INTERACTION_TYPE_LANDING_PAGE);
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shown && listener != null && splashView.isAttachedToWindow()) {
                            shown = true;
                            listener.onAdShow(splashView, TTNativeExpressAd.INTERACTION_TYPE_LANDING_PAGE);
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
