package cn.zalretro.adsuyi.adapter.inmobi.adinfo;

import cn.zalretro.adsuyi.ad.data.ADSuyiBaseAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * Base of the InMobi ad infos. Used as it is for banner and splash, where it holds no platform
 * object and only identifies the ad in the callbacks.
 */
public class InMobiBannerAdInfo<L extends ADSuyiAdListener, A> extends ADSuyiBaseAdInfo<L, A> {

    public InMobiBannerAdInfo(String posId) {
        super(posId);
    }

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        return "inmobi";
    }
}
