// Stand-in for the Mintegral ad SDK (not served): native ads for the "unit_id" in the properties.
// load() answers on the main thread: refused, or "ad_num" (at least 1) campaigns made from the request,
// every second one with a video. registerView() makes a tap on the view (or on the click views) give
// onAdClick for the campaign, and reports its impression once the view is on screen.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MtgNativeHandler {

    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private final Set<Campaign> impressed = Collections.newSetFromMap(new IdentityHashMap<Campaign, Boolean>());

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the campaigns on the device from the properties and makes no network request, unlike
     * the Mintegral SDK, which fetches its ads from its servers; the answer still comes later,
     * posted to the main thread.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                Object unitId = properties.get("unit_id");
                String refusal = MIntegralSDKFactory.getMIntegralSDK().checkRequest(unitId == null ? null : unitId.toString());
                if (refusal != null) {
                    listener.onAdLoadError(refusal);
                    return;
                }
                Object adNum = properties.get("ad_num");
                int count = adNum instanceof Integer ? Math.max(1, (Integer) adNum) : 1;
                List<Campaign> campaigns = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    campaigns.add(new CampaignEx("Mintegral ad " + unitId + " #" + i, "Placement " + properties.get("placement_id"),
                            "立即下载", null, null, i % 2 == 0 ? 1048576 : 0));
                }
                listener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick(campaign);
            }
        };
        if (clickViews == null) {
            view.setOnClickListener(click);
        } else {
            for (View clickView : clickViews) clickView.setOnClickListener(click);
        }
        if (view.isAttachedToWindow()) {
            logImpression(campaign);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    logImpression(campaign);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void logImpression(Campaign campaign) {
        if (listener != null && impressed.add(campaign)) listener.onLoggingImpression(1);
    }

    public void release() {
        listener = null;
    }
}
