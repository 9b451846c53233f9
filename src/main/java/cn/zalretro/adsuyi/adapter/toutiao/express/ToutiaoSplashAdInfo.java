package cn.zalretro.adsuyi.adapter.toutiao.express;

import android.view.View;

import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Wraps one TTSplashAd. Expose and click come from the splash ad's interaction listener; close comes
 * from the splash container (its skip button or the end of its countdown).
 */
public class ToutiaoSplashAdInfo extends ToutiaoBaseAdapter<ADSuyiSplashAdListener, TTSplashAd> {

    public ToutiaoSplashAdInfo(String platformPosId) {
        super(platformPosId);
    }

    public void bindSplashAd(TTSplashAd splashAd) {
        setAdapterAdInfo(splashAd);
        if (splashAd == null) return;
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (getAdListener() != null) getAdListener().onAdClick(ToutiaoSplashAdInfo.this);
            }

            @Override
            public void onAdShow(View view, int type) {
                if (getAdListener() != null) getAdListener().onAdExpose(ToutiaoSplashAdInfo.this);
            }
        });
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        if (getAdapterAdInfo() != null) {
            getAdapterAdInfo().setSplashInteractionListener(null);
            setAdapterAdInfo(null);
        }
    }
}
