package cn.zalretro.adsuyi.adapter.baidu.ad;

import cn.zalretro.adsuyi.ad.data.ADSuyiBaseAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * Base of the Baidu ad infos. Used as it is for banner and splash, where it holds no platform object
 * and only identifies the ad in the callbacks.
 */
public class PlatformAd<L extends ADSuyiAdListener, A> extends ADSuyiBaseAdInfo<L, A> {

    public PlatformAd(String platformPosId) {
        super(platformPosId);
    }

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        return "baidu";
    }
}
