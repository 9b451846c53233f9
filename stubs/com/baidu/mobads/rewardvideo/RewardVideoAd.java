// Stand-in for the Baidu ad SDK (not served): a reward video. load() answers on the main thread: refused
// (onAdFailed), or the placeholder video is downloaded (onVideoDownloadSuccess) and ready. show() puts it
// full screen over the activity (onAdShow): a tap on it gives onAdClick, the end of its play time
// playCompletion, a tap on its close control onAdClose with the share of the video played.
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;

public class RewardVideoAd {

    /** How long (ms) the placeholder video plays. */
    private static final long PLAY_MS = 5000;

    public interface RewardVideoAdListener {

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String refusal = AdView.checkRequest(adPlaceId);
                if (refusal != null) {
                    listener.onAdFailed(refusal);
                    return;
                }
                ready = true;
                // No video is fetched in this stub: download success is reported as soon as
                // checkRequest passes, while the Baidu SDK reports it once the video has been
                // downloaded.
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready || !(context instanceof Activity)) return;
        ready = false;
        final ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        final FrameLayout screen = new FrameLayout(context);
        // The ad is only a coloured text view, and its play is a five-second timer; the Baidu SDK
        // plays the downloaded video.
        TextView adView = new TextView(context);
        adView.setText("Baidu reward video " + adPlaceId);
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(0xFF2962FF);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        screen.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
            }
        };
        final long start = SystemClock.uptimeMillis();
        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(24, 24, 24, 24);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(complete);
                decor.removeView(screen);
                listener.onAdClose(Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) PLAY_MS));
            }
        });
        screen.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        decor.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(complete, PLAY_MS);
        listener.onAdShow();
    }
}
