/*
 * Base for the platform's SDK callback listeners. The adapter base class keeps the position id and
 * the host listener, and this class tags every report with the platform name.
 */
package cn.zalretro.adsuyi.adapter.toutiao.loader;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterBaseAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * Base for the Toutiao SDK callbacks.
 */
public class ToutiaoBaseLoader<T extends ADSuyiAdListener> extends ADSuyiAdapterBaseAdListener<T> {

    public ToutiaoBaseLoader(String platformPosId, T adListener) {
        super(platformPosId, adListener);
    }

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        return "toutiao";
    }
}
