// Stand-in for the ad aggregator SDK core (not served): a native ad the platform renders itself.
package cn.zalretro.adsuyi.ad.data;

import android.view.View;
import android.view.ViewGroup;

public interface ADSuyiNativeExpressAdInfo extends ADSuyiNativeAdInfo {

    View getNativeExpressAdView(ViewGroup container);

    void render(ViewGroup container);
}
