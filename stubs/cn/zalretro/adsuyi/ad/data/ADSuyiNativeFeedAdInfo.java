// Stand-in for the ad aggregator SDK core (not served): a native ad whose parts the host lays out itself.
package cn.zalretro.adsuyi.ad.data;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface ADSuyiNativeFeedAdInfo extends ADSuyiNativeAdInfo {

    int getActionType();

    String getTitle();

    String getDesc();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageUrlList();

    boolean hasMediaView();

    View getMediaView(ViewGroup parent);

    /** The host's ad container and the views that click through. */
    void registerViewForInteraction(ViewGroup container, View... clickViews);
}
