// Stand-in for the Mintegral ad SDK (not served): a banner view. load() answers on the main thread:
// refused, or a coloured placeholder banner made from the request is shown in this view
// (onLoadSuccessed), counted as an impression once the view is on screen; a tap on it gives onClick,
// a tap on its close control (when allowed) takes it away and gives onCloseBanner. With a refresh time
// it loads a new banner every that many seconds while on screen.
package com.mintegral.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MTGBannerView extends RelativeLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String unitId;
    private int refreshTime;
    private boolean allowShowCloseBtn;
    private BannerAdListener listener;
    private int loads;
    private boolean impressionPending;

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (listener == null) return;
            String refusal = MIntegralSDKFactory.getMIntegralSDK().checkRequest(unitId);
            if (refusal != null) {
                listener.onLoadFailed(refusal);
                return;
            }
            removeAllViews();
            TextView bannerView = new TextView(getContext());
            bannerView.setText("Mintegral banner " + unitId + " #" + (++loads));
            bannerView.setGravity(Gravity.CENTER);
            bannerView.setTextColor(Color.WHITE);
            bannerView.setBackgroundColor(0xFF3949AB);
            bannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick();
                }
            });
            addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (allowShowCloseBtn) {
                TextView closeView = new TextView(getContext());
                closeView.setText("×");
                closeView.setContentDescription("关闭");
                closeView.setTextColor(Color.WHITE);
                closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.removeCallbacks(loadTask);
                        removeAllViews();
                        if (listener != null) listener.onCloseBanner();
                    }
                });
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_RIGHT);
                addView(closeView, params);
            }
            listener.onLoadSuccessed();
            impressionPending = true;
            if (isAttachedToWindow()) logImpression();
        }
    };

    public MTGBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize bannerSize, String placementId, String unitId) {
        this.unitId = unitId;
    }

    /** Seconds between refreshes; 0 shows one banner. */
    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setAllowShowCloseBtn(boolean allowShowCloseBtn) {
        this.allowShowCloseBtn = allowShowCloseBtn;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(loadTask);
    }

    private void logImpression() {
        if (!impressionPending || listener == null) return;
        impressionPending = false;
        listener.onLogImpression();
        if (refreshTime > 0) handler.postDelayed(loadTask, refreshTime * 1000L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(loadTask);
    }

    public void release() {
        handler.removeCallbacks(loadTask);
        removeAllViews();
        listener = null;
    }
}
