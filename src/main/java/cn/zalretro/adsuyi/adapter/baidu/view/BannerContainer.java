/*
 * Hosts a Baidu banner AdView inside an aspect-ratio container and wires it to a BannerListener,
 * which uses this container for its close icon and white background. The constructor creates the
 * view and the listener right away; release detaches and destroys the view, then releases the
 * listener.
 */
package cn.zalretro.adsuyi.adapter.baidu.view;

import android.content.Context;

import cn.zalretro.adsuyi.ad.data.IBaseRelease;
import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiAspectRatioContainer;
import cn.zalretro.adsuyi.adapter.baidu.listener.BannerListener;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.baidu.mobads.AdSize;
import com.baidu.mobads.AdView;

/**
 * 横幅广告容器
 */
public class BannerContainer extends ADSuyiAspectRatioContainer implements IBaseRelease {

    private AdView adView; // 百度的横幅广告View
    private BannerListener bannerListener; // 百度横幅广告事件回调

    public BannerContainer(Context context, ADSuyiAdSize adSize, boolean isVideoBanner,
                           String platformPosId, ADSuyiBannerAdListener adSuyiAdListener) {
        // The ratio is height over width, so a 600 by 300 size gives 0.5. A null size or a width
        // that is not positive falls back to 0.15625, which also avoids dividing by zero.
        super(context, adSize != null && adSize.getWidth() > 0 ? adSize.getHeight() / (float) adSize.getWidth() : 0.15625f);
        initAdView(context, isVideoBanner, platformPosId, adSuyiAdListener);
    }

    private void initAdView(Context context, boolean isVideoBanner,
                            String platformPosId, ADSuyiBannerAdListener adSuyiAdListener) {
        adView = new AdView(context, null, isVideoBanner, AdSize.Banner, platformPosId);
        bannerListener = new BannerListener(this, platformPosId, adSuyiAdListener);
        adView.setListener(bannerListener);
        // The AdView fills the container and is centered, so the container's ratio sets the
        // banner's shape.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(adView, layoutParams);
    }

    @Override
    public void release() {
        ADSuyiViewUtil.removeSelfFromParent(this, adView);
        if (adView != null) {
            // An exception from destroy is printed and swallowed, so the listener below is still
            // released.
            try {
                adView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adView = null;
        }
        if (bannerListener != null) {
            bannerListener.release();
            bannerListener = null;
        }
    }
}
