// Stand-in for the ad aggregator SDK core (not served): the view a splash ad is shown in. render() puts the
// ad view in it with a skip button in the top right corner that counts down the seconds; a click on
// the skip button, or the end of the countdown, closes the ad: the ad's views are removed and the
// listener gets onAdClose.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class ADSuyiSplashAdContainer extends RelativeLayout {

    private static final int COUNTDOWN_SECONDS = 5;

    private ADSuyiSplashAdListener listener;
    private ADSuyiAdInfo adInfo;
    private TextView skipView;
    private int secondsLeft;
    private boolean closed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (--secondsLeft <= 0) {
                close();
            } else {
                showSecondsLeft();
                postDelayed(this, 1000);
            }
        }
    };

    public ADSuyiSplashAdContainer(Context context) {
        super(context);
    }

    public void setSplashAdListener(ADSuyiSplashAdListener listener) {
        this.listener = listener;
    }

    /** adView may be null when the platform has put its view in the container itself. */
    public void render(ADSuyiAdInfo adInfo, View adView, TextView skipView, boolean immersive, boolean showSkip) {
        render(adInfo, adView, skipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), immersive, showSkip);
    }

    public void render(ADSuyiAdInfo adInfo, View adView, TextView skipView, LayoutParams adViewParams, boolean immersive, boolean showSkip) {
        this.adInfo = adInfo;
        this.closed = false;
        if (adView != null) {
            ADSuyiViewUtil.removeSelfFromParent(adView);
            addView(adView, adViewParams);
        }
        if (immersive) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        this.skipView = skipView;
        if (skipView != null) {
            ADSuyiViewUtil.removeSelfFromParent(skipView);
            skipView.setVisibility(showSkip ? VISIBLE : GONE);
            skipView.setOnClickListener(new ADSuyiSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    close();
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            int margin = (int) (16 * getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, margin);
            addView(skipView, params);
        }
        secondsLeft = COUNTDOWN_SECONDS;
        showSecondsLeft();
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    private void showSecondsLeft() {
        if (skipView != null) skipView.setText("跳过 " + secondsLeft);
    }

    private void close() {
        if (closed) return;
        closed = true;
        removeCallbacks(tick);
        removeAllViews();
        if (listener != null && adInfo != null) listener.onAdClose(adInfo);
    }

    /** Stops the countdown and forgets the ad; the container itself stays with its host. */
    public void release() {
        closed = true;
        removeCallbacks(tick);
        listener = null;
        adInfo = null;
        skipView = null;
    }
}
