/*
 * Base for the Baidu listeners. It passes the position id and the app listener to the shared
 * adapter base and reports "baidu" as its platform.
 */
package cn.zalretro.adsuyi.adapter.baidu.listener;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterBaseAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * Base for the Baidu listeners.
 */
public class BaseListener<T extends ADSuyiAdListener> extends ADSuyiAdapterBaseAdListener<T> {

    public BaseListener(String platformPosId, T adListener) {
        super(platformPosId, adListener);
    }

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        // Matches the PLATFORM constant in the Baidu ADSuyiIniter.
        return "baidu";
    }
}
