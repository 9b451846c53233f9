// Stand-in for the ad aggregator SDK core (not served): a native ("flow") ad request for count ads.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;

public class ADSuyiNativeAd extends ADSuyiAd {

    private ADSuyiNativeAdListener listener;
    private ADSuyiExtraParams localExtraParams;
    private boolean mute;

    public ADSuyiNativeAd(Activity activity) {
        super(activity);
    }

    public void setLocalExtraParams(ADSuyiExtraParams localExtraParams) {
        this.localExtraParams = localExtraParams;
    }

    public ADSuyiExtraParams getLocalExtraParams() {
        return localExtraParams;
    }

    /** Whether video ads play without sound. */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setListener(ADSuyiNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId, int count) {
        load(posId, count, "flow", ADSuyiNativeAdListener.class, listener);
    }
}
