/*
 * Bridges Mintegral splash load and show callbacks to the host splash listener. A successful load
 * creates the ad info, reports it and renders it into the splash container. Later show, click,
 * dismiss and failure callbacks reuse that ad info, so they are forwarded only after such a load.
 * Once the ad is shown, the download tip container is pointed at the Mintegral web view so it can
 * react to clicks there.
 */
package cn.zalretro.adsuyi.adapter.mintegral.listener;

import android.view.View;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiDownloadTipContainer;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.adapter.mintegral.R;
import cn.zalretro.adsuyi.adapter.mintegral.info.AdapterAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;
import cn.zalretro.adsuyi.util.ADSuyiLogUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.mintegral.msdk.out.MTGSplashLoadListener;
import com.mintegral.msdk.out.MTGSplashShowListener;
import com.mintegral.msdk.splash.view.MTGSplashView;
import com.mintegral.msdk.splash.view.MTGSplashWebview;

public class SplashAdListener extends BaseAdListener<ADSuyiSplashAdListener> implements MTGSplashLoadListener, MTGSplashShowListener {

    private ADSuyiSplashAdContainer container;
    private ADSuyiDownloadTipContainer downloadTipContainer;
    /**
     * Set only in onLoadSuccessed. While it is null, the later callbacks report nothing.
     */
    private AdapterAdInfo ad;
    private TextView textView;
    private boolean immersive;

    public SplashAdListener(ADSuyiSplashAdContainer container, ADSuyiDownloadTipContainer downloadTipContainer, TextView textView, boolean immersive, String platformPosId, ADSuyiSplashAdListener adListener) {
        super(platformPosId, adListener);
        this.container = container;
        this.downloadTipContainer = downloadTipContainer;
        this.textView = textView;
        this.immersive = immersive;
    }

    @Override
    public void onLoadSuccessed(int i) {
        // If the container or the text view is missing, no ad info is created and nothing is
        // reported, not even a failure.
        if(getAdListener() != null && container != null && textView != null){
            ad = new AdapterAdInfo<>(getPlatformPosId());
            getAdListener().onAdReceive(ad);
            // The host listener is handed to the container before render is called on the same ad
            // info.
            container.setSplashAdListener(getAdListener());
            container.render(ad, null, textView, immersive, true);
            ADSuyiViewUtil.addDefaultAdTargetView(R.drawable.adsuyi_mintegral_platform_icon, container);
        }
    }

    @Override
    public void onLoadFailed(String message, int reqType) {
        // Load failures go through the base class with code -1 and the SDK message; reqType is
        // ignored.
        onAdFailed(-1, message);
    }

    @Override
    public void onShowSuccessed() {
        // The download tip is wired up before the exposure is reported.
        setupDownloadTip();
        if(getAdListener() != null && ad != null){
            getAdListener().onAdExpose(ad);
        }
    }

    @Override
    public void onShowFailed(String message) {
        ADSuyiLogUtil.d("onShowFailed : " + message);
        // A show failure is reported to the host as a close, not as an error.
        if(getAdListener() != null && ad != null){
            getAdListener().onAdClose(ad);
        }
    }

    @Override
    public void onAdTick(long l) {

    }

    @Override
    public void onAdClicked() {
        if(getAdListener() != null && ad != null){
            getAdListener().onAdClick(ad);
        }
    }

    @Override
    public void onDismiss(int i) {
        if(getAdListener() != null && ad != null){
            getAdListener().onAdClose(ad);
        }
    }

    @Override
    public void release() {
        super.release();
        container = null;
        downloadTipContainer = null;
        textView = null;
        // The ad info is marked released through the utility before the reference is dropped.
        ADSuyiAdUtil.adInfoIsRelease(ad);
        ad = null;
    }

    // Lets the download tip container respond to clicks on the splash web view
    private void setupDownloadTip(){
        try {
            if(downloadTipContainer == null){
                return;
            }
            // Only the first child is examined. It may be the splash view or its bare web view,
            // and in either case the web view becomes the click target.
            if(downloadTipContainer.getChildCount() > 0){
                downloadTipContainer.setNeedDownloadTip(true);
                View childView = downloadTipContainer.getChildAt(0);
                if(childView != null){
                    if(childView instanceof MTGSplashView){
                        MTGSplashWebview splashWebview = ((MTGSplashView) childView).getSplashWebview();
                        downloadTipContainer.setRespondClickView(splashWebview);
                    } else if(childView instanceof MTGSplashWebview){
                        downloadTipContainer.setRespondClickView(childView);
                    }
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }

    }

}
