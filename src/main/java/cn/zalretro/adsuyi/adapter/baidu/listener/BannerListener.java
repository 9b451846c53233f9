/*
 * Bridges Baidu banner view callbacks to an ADSuyiBannerAdListener. Each onAdShow drops the
 * previous PlatformAd and wraps a fresh one, which it reports as received and exposed, so later
 * click and close events refer to the ad of the latest show. The first show also paints the
 * container white and adds a close icon whose click reports onAdClose. release clears the
 * container and the current ad.
 */
package cn.zalretro.adsuyi.adapter.baidu.listener;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.adapter.baidu.ad.PlatformAd;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

/**
 * 百度平台-横幅广告回调
 */
public class BannerListener extends BaseListener<ADSuyiBannerAdListener> implements AdViewListener {

    private PlatformAd ad;
    /**
     * Makes the background and close icon setup run once, however many times onAdShow fires.
     */
    private boolean firstShow = true;
    private RelativeLayout container;

    public BannerListener(RelativeLayout container, String platformPosId, ADSuyiBannerAdListener adListener) {
        super(platformPosId, adListener);
        this.container = container;
    }

    @Override
    public void onAdReady(AdView adView) {}

    @Override
    public void onAdShow(JSONObject jsonObject) {
        if (getAdListener() == null) return;
        if (firstShow) {
            firstShow = false;
            if (container != null && getAdListener() != null) {
                container.setBackgroundColor(Color.WHITE);
                ImageView closeIcon = ADSuyiViewUtil.getDefaultCloseView(container.getContext());
                // The handler reads the ad field when tapped, so it closes whichever ad the latest
                // show created.
                closeIcon.setOnClickListener(new ADSuyiSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (getAdListener() != null && ad != null) getAdListener().onAdClose(ad);
                    }
                });
                ADSuyiViewUtil.addDefaultCloseIcon(closeIcon, container);
            }
        }
        // Releasing first keeps at most one PlatformAd alive, because the second show frees the
        // first show's ad before it creates its own.
        releaseAd();
        if (getAdListener() != null) {
            ad = new PlatformAd<>(getPlatformPosId());
            getAdListener().onAdReceive(ad);
            getAdListener().onAdExpose(ad);
        }
    }

    @Override
    public void onAdClick(JSONObject jsonObject) {
        if (getAdListener() != null && ad != null) {
            getAdListener().onAdClick(ad);
        }
    }

    @Override
    public void onAdFailed(String error) {
        // Delegates to the inherited two-argument failure report with code -1, because the SDK
        // gives only a message.
        onAdFailed(-1, error);
    }

    @Override
    public void onAdSwitch() {

    }

    @Override
    public void onAdClose(JSONObject jsonObject) {
        if (getAdListener() != null && ad != null) getAdListener().onAdClose(ad);
    }

    @Override
    public void release() {
        super.release();
        container = null;
        releaseAd();
    }

    private void releaseAd() {
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
