// Stand-in for the Toutiao ad SDK (not served): an express ad, which the SDK renders itself. render()
// answers on the main thread with a coloured placeholder view of the accepted size made from the request
// (onRenderSuccess), counted as shown once it is on screen (onAdShow). A tap on it gives onAdClicked and,
// for an app-download ad, downloads the app (the download listener hears it start, then finish); a tap
// on its dislike control gives the dislike callback's onSelected. Placeholder ads are image ads.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {

    static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    static final int INTERACTION_TYPE_DOWNLOAD = 4;
    private static final int IMAGE_MODE_LARGE_IMAGE = 3;
    private static final long APP_BYTES = 4 * 1024 * 1024;

    public interface ExpressVideoAdListener {

        void onVideoLoad();

        void onVideoError(int code, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    public interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String title;
    private final int interactionType;
    private final float width;
    private final float height;
    private TTAppDownloadListener downloadListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private ExpressAdInteractionListener interactionListener;
    private View expressView;
    private boolean shown;
    private boolean downloaded;

    TTNativeExpressAd(Context context, String title, int interactionType, float width, float height) {
        this.context = context;
        this.title = title;
        this.interactionType = interactionType;
        this.width = width;
        this.height = height;
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * A fixed value: every placeholder reports the large-image mode, whereas the real SDK reports
     * each ad's own image mode, video modes included.
     */
    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMAGE;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** The placeholder's dislike control gives the choice at once, with no dialog of reasons. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    /** Placeholder ads are image ads: there is no video to report on. */
    public void setVideoAdListener(ExpressVideoAdListener videoAdListener) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener == null || expressView != null) return;
                float density = context.getResources().getDisplayMetrics().density;
                FrameLayout view = new FrameLayout(context);
                TextView adView = new TextView(context);
                adView.setText(title);
                adView.setGravity(Gravity.CENTER);
                adView.setTextColor(Color.WHITE);
                adView.setBackgroundColor(0xFFE53935);
                adView.setMinHeight((int) ((height > 0 ? height : width * 9 / 16) * density));
                view.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView dislikeView = new TextView(context);
                dislikeView.setText("×");
                dislikeView.setContentDescription("不感兴趣");
                dislikeView.setTextColor(Color.WHITE);
                dislikeView.setPadding(24, 8, 24, 8);
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dislikeCallback != null) dislikeCallback.onSelected(0, "不感兴趣");
                    }
                });
                view.addView(dislikeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click();
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!shown && interactionListener != null && expressView != null && expressView.isAttachedToWindow()) {
                                    shown = true;
                                    interactionListener.onAdShow(expressView, interactionType);
                                }
                            }
                        });
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                expressView = view;
                interactionListener.onRenderSuccess(view, width, height);
            }
        });
    }

    private void click() {
        if (interactionListener != null) interactionListener.onAdClicked(expressView, interactionType);
        if (interactionType != INTERACTION_TYPE_DOWNLOAD || downloaded || downloadListener == null) return;
        downloaded = true;
        final String fileName = title + ".apk";
        // The download is only imitated: no package is fetched, and the listener hears one report
        // at 0 of a fixed 4 MiB and then, on the next main-thread turn, that it finished; the real
        // SDK downloads the app and reports its actual progress.
        downloadListener.onDownloadActive(APP_BYTES, 0, fileName, title);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onDownloadFinished(APP_BYTES, fileName, title);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (expressView != null && expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
        expressView = null;
        interactionListener = null;
        dislikeCallback = null;
        downloadListener = null;
    }
}
