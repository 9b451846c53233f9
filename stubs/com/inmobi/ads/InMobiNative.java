// Stand-in for the InMobi ad SDK (not served): a native ad. load() answers on the main thread:
// refused, or loaded with data made from the request. Its primary view is a coloured placeholder of the
// asked width that reports its impression once it has been on screen; reportAdClickAndOpenLandingPage()
// (the host's click) gives onAdClicked, then onAdFullScreenDisplayed as its landing page opens in the app.
// Placeholder ads are neither videos nor app downloads.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;

public class InMobiNative {

    private final long placementId;
    private NativeAdEventListener listener;
    private boolean loaded;
    private boolean downloaderEnabled;
    private VideoEventListener videoEventListener;
    private TextView primaryView;
    private boolean impressed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setDownloaderEnabled(boolean downloaderEnabled) {
        this.downloaderEnabled = downloaderEnabled;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                InMobiAdRequestStatus refusal = InMobiAdRequestStatus.refusal(placementId);
                if (refusal != null) {
                    listener.onAdLoadFailed(InMobiNative.this, refusal);
                    return;
                }
                loaded = true;
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    /** The ad's main view at the given width (px); convertView is not reused by the placeholder. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (!loaded) return null;
        if (primaryView == null) {
            primaryView = new TextView(context);
            primaryView.setText(getAdTitle());
            primaryView.setGravity(Gravity.CENTER);
            primaryView.setTextColor(Color.WHITE);
            primaryView.setBackgroundColor(0xFF00897B);
            primaryView.setMinHeight(width * 9 / 16);
            primaryView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            primaryView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Counted once the view has been on screen, after the current frame.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!impressed && listener != null && primaryView != null && primaryView.isAttachedToWindow()) {
                                impressed = true;
                                listener.onAdImpressed(InMobiNative.this);
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return primaryView;
    }

    public boolean isAppDownload() {
        return false;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (loaded && listener != null) listener.onAdClicked(this);
        if (loaded && listener != null) listener.onAdFullScreenDisplayed(this);
    }

    public String getAdTitle() {
        return "InMobi ad " + placementId;
    }

    public String getAdDescription() {
        return "Native placement " + placementId;
    }

    public String getAdCtaText() {
        return "查看详情";
    }

    public String getAdIconUrl() {
        return null;
    }

    public Boolean isVideo() {
        return Boolean.FALSE;
    }

    /** Kept for video ads; placeholder ads have no video to complete. */
    public void setVideoEventListener(VideoEventListener videoEventListener) {
        this.videoEventListener = videoEventListener;
    }

    /** Download status of an app-download ad with the downloader enabled; placeholder ads have none. */
    public Downloader getDownloader() {
        return downloaderEnabled && isAppDownload() ? new Downloader() : null;
    }

    public void destroy() {
        if (primaryView != null && primaryView.getParent() instanceof ViewGroup) {
            ((ViewGroup) primaryView.getParent()).removeView(primaryView);
        }
        primaryView = null;
        listener = null;
        loaded = false;
    }

    public static class Downloader {

        private final int downloadStatus = -1;

        public int getDownloadStatus() {
            return downloadStatus;
        }
    }
}
