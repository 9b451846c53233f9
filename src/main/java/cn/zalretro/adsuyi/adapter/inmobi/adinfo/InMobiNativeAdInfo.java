/*
 * Adapts one InMobiNative ad to the ADSuyi native feed API. The text getters read straight from
 * the SDK object, and getMediaView builds a cached container around the SDK's primary view. Clicks
 * on the registered views are sent to the SDK, which reports them and opens the landing page.
 * releaseAdapter detaches the container, drops the video listener and destroys the SDK object,
 * after which the getters return null or fallback values.
 */
package cn.zalretro.adsuyi.adapter.inmobi.adinfo;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiActionType;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiAspectRatioContainer;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.VideoEventListener;

import java.util.List;

public class InMobiNativeAdInfo extends InMobiBannerAdInfo<ADSuyiNativeAdListener, InMobiNative> implements ADSuyiNativeFeedAdInfo {

    private ADSuyiNativeVideoListener videoListener;
    private ADSuyiAspectRatioContainer mediaContainer;

    private int mediaWidth;

    public InMobiNativeAdInfo(int mediaWidth, String posId) {
        super(posId);
        this.mediaWidth = mediaWidth;
    }

    @Override
    public int getActionType() {
        return -1;
    }

    @Override
    public String getTitle() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getAdTitle();
    }

    @Override
    public String getDesc() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getAdDescription();
    }

    @Override
    public String getCtaText() {
        // With no SDK ad, the text falls back to ADSuyiActionType's label for action type -1,
        // which is the value getActionType returns.
        return getAdapterAdInfo() == null ?
                ADSuyiActionType.getActionText(getActionType()) :
                getAdapterAdInfo().getAdCtaText();
    }

    @Override
    public String getIconUrl() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getAdIconUrl();
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public boolean hasMediaView() {
        return true;
    }

    @Override
    public boolean isVideo() {
        if(getAdapterAdInfo() == null){
            return false;
        }
        // The SDK gives a Boolean that may be null, and null counts as not video.
        Boolean isVideo = getAdapterAdInfo().isVideo();
        return isVideo != null && isVideo;
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    @Override
    public View getMediaView(@NonNull ViewGroup parent) {
        // Earlier click and touch listeners on the parent are cleared on every call, even when the
        // cached container is returned.
        ADSuyiViewUtil.releaseClickTouchListener(parent);
        // The container is built once, and later calls return the same instance whatever parent
        // they are given.
        if (mediaContainer == null) {
            mediaContainer = new ADSuyiAspectRatioContainer(parent.getContext(), 0);
            // The container serves as both the convert view and the parent for the SDK's primary
            // view, which is built at mediaWidth.
            View adapterMediaView = getAdapterAdInfo() == null ? null :
                    getAdapterAdInfo().getPrimaryViewOfWidth(mediaContainer.getContext(), mediaContainer, mediaContainer, mediaWidth);
            if (adapterMediaView != null) {
                // Android refuses to add a view that already has a parent, so the view is detached
                // first.
                ADSuyiViewUtil.removeSelfFromParent(adapterMediaView);
                mediaContainer.addView(adapterMediaView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));
            }
        }
        return mediaContainer;
    }

    @Override
    public void setVideoListener(ADSuyiNativeVideoListener listener) {
        // For a non-video ad, or with no SDK ad, the listener is not stored and nothing is
        // registered with the SDK.
        if (isVideo()) {
            this.videoListener = listener;
            getAdapterAdInfo().setVideoEventListener(new VideoEventListener() {
                @Override
                public void onVideoCompleted(@NonNull InMobiNative ad) {
                    // The field is read when the video ends, so clearing it in releaseAdapter
                    // stops later completions from being reported.
                    if (videoListener != null) {
                        videoListener.onVideoComplete(InMobiNativeAdInfo.this);
                    }
                }
            });
        }
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup adContainer, View... clickViews) {
        ADSuyiViewUtil.releaseClickTouchListener(adContainer, clickViews);
        // Click listeners are attached only when an SDK ad exists; otherwise the old listeners are
        // cleared and nothing new is set.
        if (getAdapterAdInfo() != null) {
            setAdContainerClickListener(adContainer);
            setActionClickListener(adContainer, clickViews);
        }
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        videoListener = null;
        // The container is detached from whatever parent it was given and then discarded, so a
        // later getMediaView builds a fresh one.
        ADSuyiViewUtil.removeSelfFromParent(mediaContainer);
        mediaContainer = null;
        if (getAdapterAdInfo() != null) {
            getAdapterAdInfo().destroy();
            setAdapterAdInfo(null);
        }
    }

    @Override
    public void onAdContainerClick(View clickView) {
        if (getAdapterAdInfo() != null) {
            getAdapterAdInfo().reportAdClickAndOpenLandingPage();
        }
    }

    @Override
    public void onActionClick(ViewGroup adContainer, View clickView) {
        if (getAdapterAdInfo() != null) {
            getAdapterAdInfo().reportAdClickAndOpenLandingPage();
        }
    }

    @Override
    public void onCloseClick(View clickView) {
        if (getAdListener() != null) {
            getAdListener().onAdClose(this);
        }
    }

}
