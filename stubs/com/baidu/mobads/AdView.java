// Stand-in for the Baidu ad SDK (not served): the SDK's set-up with the app's id (setAppSid), which it
// needs before any request, and a banner view. A banner requests its ad as soon as it is created and
// answers on the main thread: refused (onAdFailed), or a coloured placeholder banner made from the
// request is put in this view (onAdReady) and shown once the view is on screen (onAdShow); a tap on it
// gives onAdClick.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends RelativeLayout {

    private static String appSid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private AdViewListener listener;
    private boolean showPending;

    public AdView(Context context, AttributeSet attrs, boolean isVideo, AdSize adSize, String adPlaceId) {
        super(context, attrs);
        this.adPlaceId = adPlaceId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public static void setAppSid(Context context, String appSid) {
        if (!TextUtils.isEmpty(appSid)) AdView.appSid = appSid;
    }

    /** Why the SDK refuses a request for the ad place, or null. */
    public static String checkRequest(String adPlaceId) {
        if (appSid == null) return "appsid为空，SDK未初始化";
        if (TextUtils.isEmpty(adPlaceId)) return "广告位ID为空";
        return null;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    private void load() {
        if (listener == null) return;
        String refusal = checkRequest(adPlaceId);
        if (refusal != null) {
            listener.onAdFailed(refusal);
            return;
        }
        TextView bannerView = new TextView(getContext());
        bannerView.setText("Baidu banner " + adPlaceId);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setTextColor(Color.WHITE);
        bannerView.setBackgroundColor(0xFF2962FF);
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick(new JSONObject());
            }
        });
        addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listener.onAdReady(this);
        showPending = true;
        if (isAttachedToWindow()) show();
    }

    private void show() {
        if (!showPending || listener == null) return;
        showPending = false;
        listener.onAdShow(new JSONObject());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        show();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        listener = null;
    }
}
