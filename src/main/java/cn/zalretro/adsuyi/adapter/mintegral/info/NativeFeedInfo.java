/*
 * Adapts one Mintegral campaign to the native feed ad interface. Text and image getters read the
 * campaign and give null, or the default action-type CTA text, once it is cleared. Video campaigns
 * get a media view that is built on first request and reports clicks and video start. Click areas
 * are registered through the native handler shared by the loader. releaseAdapter drops the
 * handler, campaign and video listener, then detaches and destroys the media view.
 */
package cn.zalretro.adsuyi.adapter.mintegral.info;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiActionType;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeVideoListener;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.OnMTGMediaViewListener;

import java.util.Arrays;
import java.util.List;

public class NativeFeedInfo extends AdapterAdInfo<ADSuyiNativeAdListener, Campaign> implements ADSuyiNativeFeedAdInfo {
    /**
     * Built on the first getMediaView call for a video campaign and reused after that.
     */
    private MTGMediaView mediaView;
    private MtgNativeHandler nativeHandler;
    /**
     * True means the media view starts silent; it is passed inverted to setVideoSoundOnOff.
     */
    private boolean muted;
    private ADSuyiNativeVideoListener videoListener;

    public NativeFeedInfo(boolean muted, MtgNativeHandler nativeHandler, String platformPosId) {
        super(platformPosId);
        this.nativeHandler = nativeHandler;
        this.muted = muted;
    }

    @Override
    public int getActionType() {
        return 2;
    }

    @Override
    public String getTitle() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getAppName();
    }

    @Override
    public String getDesc() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getAppDesc();
    }

    @Override
    public String getCtaText() {
        // With no campaign, the CTA falls back to the generic text for this ad's action type;
        // otherwise the campaign's own call-to-action text is used.
        return getAdapterAdInfo() == null ? ADSuyiActionType.getActionText(getActionType()) : getAdapterAdInfo().getAdCall();
    }

    @Override
    public String getIconUrl() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return getAdapterAdInfo() == null ? null : getAdapterAdInfo().getImageUrl();
    }

    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public boolean hasMediaView() {
        // Matches the condition getMediaView uses, so a media view is advertised only when one can
        // be built.
        return isVideo();
    }

    @Override
    public boolean isVideo() {
        // A campaign counts as video only if it is a CampaignEx with a video size above 0; a plain
        // Campaign or a size of 0 gives false.
        return getAdapterAdInfo() != null && getAdapterAdInfo() instanceof CampaignEx && ((CampaignEx) getAdapterAdInfo()).getVideoSize() > 0;
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    @Override
    public View getMediaView(@NonNull ViewGroup container) {
        // Old click and touch listeners on the container are cleared on every call, even when the
        // cached view is returned.
        ADSuyiViewUtil.releaseClickTouchListener(container);
        // Built at most once and returned again for any later container; non-video and released
        // ads get null.
        if(container != null && isVideo() && mediaView == null) {
            mediaView = new MTGMediaView(container.getContext());
            // 静音控制。false静音，true非静音
            mediaView.setVideoSoundOnOff(!muted);
            // 禁用横屏全屏播放
            mediaView.setAllowScreenChange(false);
            // 禁用自定义全屏播放
            mediaView.setIsAllowFullScreen(false);
            // 静音图标的显示
            mediaView.setSoundIndicatorVisibility(false);
            // 声音，网络变化的时候允许重试
            mediaView.setAllowVideoRefresh(true);
            // 允许当进度回归0的时候循环播放
            mediaView.setAllowLoopPlay(true);
            // 加载进度隐藏
            mediaView.setProgressVisibility(false);
            mediaView.setNativeAd(getAdapterAdInfo());
            mediaView.setOnMediaViewListener(new OnMTGMediaViewListener() {
                @Override
                public void onVideoAdClicked(Campaign campaign) {
                    if(getAdListener() != null) {
                        getAdListener().onAdClick(NativeFeedInfo.this);
                    }
                }

                @Override
                public void onFinishRedirection(Campaign campaign, String s) {

                }

                @Override
                public void onRedirectionFailed(Campaign campaign, String s) {

                }

                @Override
                public void onEnterFullscreen() {

                }

                @Override
                public void onExitFullscreen() {

                }

                @Override
                public void onStartRedirection(Campaign campaign, String s) {

                }

                @Override
                public void onVideoStart() {
                    // Video start is reported only if setVideoListener was called before playback
                    // begins; release clears that listener.
                    if(videoListener != null) {
                        videoListener.onVideoStart(NativeFeedInfo.this);
                    }
                }
            });
        }
        return mediaView;
    }

    @Override
    public void setVideoListener(ADSuyiNativeVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, View... clickViews) {
        // Old listeners on the container and click views are cleared first, even when registration
        // is then skipped.
        ADSuyiViewUtil.releaseClickTouchListener(container, clickViews);
        if(container == null || getAdapterAdInfo() == null){
            return;
        }
        // A null or empty click-view array is passed to the handler as a null list; otherwise only
        // the given views are registered.
        if(nativeHandler != null){
            if(clickViews != null && clickViews.length > 0){
                nativeHandler.registerView(container,Arrays.asList(clickViews),getAdapterAdInfo());
            }else{
                nativeHandler.registerView(container,null,getAdapterAdInfo());
            }
        }
    }

    @Override
    public void onCloseClick(View view) {
        if(getAdListener() != null){
            getAdListener().onAdClose(this);
        }
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        // With the handler and campaign cleared, registerViewForInteraction does nothing, the
        // getters return null and isVideo is false.
        nativeHandler = null;
        setAdapterAdInfo(null);
        videoListener = null;
        if (mediaView != null) {
            // Detached from its parent before being destroyed, so the layout no longer holds the
            // view.
            ADSuyiViewUtil.removeSelfFromParent(mediaView);
            mediaView.destory();
            mediaView = null;
        }
    }
}
