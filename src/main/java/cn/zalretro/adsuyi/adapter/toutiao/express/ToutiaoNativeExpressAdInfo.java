/*
 * Presents a Toutiao express ad as a native express ad item. getNativeExpressAdView creates a
 * RelativeLayout holder sized from width and height, render asks the SDK to render at most once,
 * and onRenderSuccess adds the SDK's view into that holder, so the holder is expected to exist
 * before rendering succeeds. Click, show, render failure and close events go to the ad listener
 * cast to ADSuyiNativeAdListener. Video events are forwarded only after setVideoListener was
 * called on a video ad.
 */
package cn.zalretro.adsuyi.adapter.toutiao.express;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class ToutiaoNativeExpressAdInfo extends ToutiaoExpressAdapter implements ADSuyiNativeExpressAdInfo, TTNativeExpressAd.ExpressVideoAdListener {

    private RelativeLayout expressView;
    private int width;
    /**
     * A height of zero or less means wrap content.
     */
    private int height;
    /**
     * Set on the first render call so the SDK render is asked for only once per instance.
     */
    private boolean rendered;
    /**
     * Set on the first show callback so onAdExpose is reported once even if onAdShow fires again.
     */
    private boolean exposed;

    private ADSuyiNativeVideoListener videoListener;

    public ToutiaoNativeExpressAdInfo(int width, int height, Activity activity, String platformPosId) {
        super(activity, platformPosId);
        this.width = width;
        this.height = height;
    }

    @Override
    public void setAdapterAdInfo(Object adapterAdInfo) {
        bindAdInfo((TTNativeExpressAd) adapterAdInfo);
    }

    @Override
    public void bindAdInfo(TTNativeExpressAd adInfo) {
        // Binding through super first stores the ad that bindInteractionListener reads; binding
        // null at release therefore adds no listener.
        super.bindAdInfo(adInfo);
        bindInteractionListener();
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public boolean isVideo() {
        // 5 为视频素材
        return getAdapterAdInfo() != null
                && 5 == ((TTNativeExpressAd) getAdapterAdInfo()).getImageMode();
    }

    @Override
    public void setVideoListener(ADSuyiNativeVideoListener videoListener) {
        // For a non-video ad the listener is dropped and the SDK gets no video listener.
        if (isVideo()) {
            this.videoListener = videoListener;
            ((TTNativeExpressAd) getAdapterAdInfo()).setVideoAdListener(this);
        }
    }

    @Override
    public View getNativeExpressAdView(@NonNull ViewGroup container) {
        // The container's click touch listener is released before the holder is returned.
        ADSuyiViewUtil.releaseClickTouchListener(container);

        // The holder is built only once and later calls return it whatever container is passed;
        // with no ad bound and no holder yet this returns null.
        if (expressView == null
                && getAdapterAdInfo() != null
                && container != null) {
            expressView = new RelativeLayout(container.getContext());
            // For example height 0 gives WRAP_CONTENT and height 300 gives 300; width is used as
            // given.
            expressView.setLayoutParams(new ViewGroup.LayoutParams(width, (height <= 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
        }
        return expressView;
    }

    @Override
    public void render(@NonNull ViewGroup container) {
        ADSuyiViewUtil.releaseClickTouchListener(container);

        if (getAdapterAdInfo() != null && !rendered) {
            rendered = true;
            ((TTNativeExpressAd) getAdapterAdInfo()).render();
        }
    }

    @Override
    public void onClickRetry() {

    }

    @Override
    public void onProgressUpdate(long l, long l1) {

    }

    @Override
    public void onVideoLoad() {
        if (videoListener != null) videoListener.onVideoLoad(this);
    }

    @Override
    public void onVideoError(int code, int extraCode) {
        if (videoListener != null) {
            // The SDK code is kept and the extra code goes into the message, e.g. extraCode 7
            // gives "extraCode : 7".
            videoListener.onVideoError(this, new ADSuyiError(code, "extraCode : " + extraCode));
        }
    }

    @Override
    public void onVideoAdStartPlay() {
        if (videoListener != null) videoListener.onVideoStart(this);
    }

    @Override
    public void onVideoAdContinuePlay() {

    }

    @Override
    public void onVideoAdPaused() {
        if (videoListener != null) videoListener.onVideoPause(this);
    }

    @Override
    public void onVideoAdComplete() {
        if (videoListener != null) videoListener.onVideoComplete(this);
    }

    @Override
    public void onCloseClick(View view) {
        // The dislike callback set up by the parent class also ends here.
        if (getAdListener() != null) ((ADSuyiNativeAdListener) getAdListener()).onAdClose(this);
    }

    @Override
    public void releaseAdapter() {
        // The parent destroys the SDK ad first, then the video listener is cleared and the holder
        // detached.
        super.releaseAdapter();
        videoListener = null;
        ADSuyiViewUtil.removeSelfFromParent(expressView);
        expressView = null;
    }

    private void bindInteractionListener() {
        if (getAdapterAdInfo() != null) {
            ((TTNativeExpressAd) getAdapterAdInfo()).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if (getAdListener() != null)
                        ((ADSuyiNativeAdListener) getAdListener()).onAdClick(ToutiaoNativeExpressAdInfo.this);
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (getAdListener() != null && !exposed) {
                        exposed = true;
                        ((ADSuyiNativeAdListener) getAdListener()).onAdExpose(ToutiaoNativeExpressAdInfo.this);
                    }
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    if (getAdListener() != null)
                        ((ADSuyiNativeAdListener) getAdListener()).onRenderFailed(ToutiaoNativeExpressAdInfo.this, new ADSuyiError(code, message));
                }

                @Override
                public void onRenderSuccess(final View view, float v, float v1) {
                    // The rendered SDK view is put into the holder returned from
                    // getNativeExpressAdView.
                    ADSuyiViewUtil.addAdViewToAdContainer(expressView, view);
                }
            });
        }
    }


}
