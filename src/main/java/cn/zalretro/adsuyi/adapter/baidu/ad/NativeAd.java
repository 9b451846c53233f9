/*
 * Adapts one Baidu feed response to the aggregator's native feed interface. Every text getter
 * reads the response held by the base class and returns null once release has cleared it. The host
 * renders no media view of its own. registerViewForInteraction must come after the response is
 * set: it records the impression, then runs the base's click setup for the container and the click
 * views, whose callbacks pass each tap back to the response.
 */
package cn.zalretro.adsuyi.adapter.baidu.ad;

import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiActionType;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

/**
 * Native feed ad info over one NativeResponse. The host lays the ad out from its texts and pictures;
 * the response records the impression and the clicks on the views the host registers.
 */
public class NativeAd extends PlatformAd<ADSuyiNativeAdListener, NativeResponse> implements ADSuyiNativeFeedAdInfo {

    /**
     * Fixed by the loader at construction; the response itself is never asked whether it is a
     * video.
     */
    private final boolean isVideo;

    public NativeAd(String platformPosId, boolean isVideo) {
        super(platformPosId);
        this.isVideo = isVideo;
    }

    /**
     * With no response yet, or after release, the ad counts as a landing page (1).
     */
    @Override
    public int getActionType() {
        // 2 下载类, 1 落地页
        return getAdapterAdInfo() != null && getAdapterAdInfo().isDownloadApp() ? 2 : 1;
    }

    @Override
    public String getTitle() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getTitle();
    }

    @Override
    public String getDesc() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getDesc();
    }

    /**
     * Follows getActionType, so a download response yields the text for type 2 and anything else
     * the text for type 1.
     */
    @Override
    public String getCtaText() {
        return ADSuyiActionType.getActionText(getActionType());
    }

    @Override
    public String getIconUrl() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getImageUrl();
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public boolean hasMediaView() {
        return false;
    }

    @Override
    public View getMediaView(ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    @Override
    public void setVideoListener(ADSuyiNativeVideoListener videoListener) {
        // The feed listener reports no video events, so there is nothing to pass on.
    }

    /**
     * Without a container or a response, nothing is recorded and no click setup is done; the
     * impression is recorded before any click can reach the response.
     */
    @Override
    public void registerViewForInteraction(ViewGroup adContainer, View... clickViews) {
        ADSuyiViewUtil.releaseClickTouchListener(adContainer, clickViews);
        if (adContainer != null && getAdapterAdInfo() != null) {
            getAdapterAdInfo().recordImpression(adContainer);
            setAdContainerClickListener(adContainer);
            setActionClickListener(adContainer, clickViews);
        }
    }

    @Override
    public void onAdContainerClick(View clickView) {
        if (getAdapterAdInfo() != null) getAdapterAdInfo().handleClick(clickView);
    }

    @Override
    public void onActionClick(ViewGroup adContainer, View clickView) {
        if (getAdapterAdInfo() != null) getAdapterAdInfo().handleClick(clickView);
    }

    /**
     * Does not consult the response, so it reports the close whenever a listener is set.
     */
    @Override
    public void onCloseClick(View view) {
        if (getAdListener() != null) getAdListener().onAdClose(this);
    }

    /**
     * Clearing the response after the base release makes every getter return null and turns later
     * clicks into no-ops.
     */
    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        setAdapterAdInfo(null);
    }
}
