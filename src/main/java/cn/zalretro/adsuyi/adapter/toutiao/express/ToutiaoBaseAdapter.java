package cn.zalretro.adsuyi.adapter.toutiao.express;

import cn.zalretro.adsuyi.ad.data.ADSuyiBaseAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * Base of the Toutiao ad infos: the platform's ad object and the listener its events go to. Release
 * leaves the ad object to the subclass, which destroys it.
 */
public class ToutiaoBaseAdapter<L extends ADSuyiAdListener, A> extends ADSuyiBaseAdInfo<L, A> {

    public ToutiaoBaseAdapter(String platformPosId) {
        super(platformPosId);
    }

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        return "toutiao";
    }
}
