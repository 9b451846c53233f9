package cn.zalretro.adsuyi.adapter.mintegral.listener;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterBaseAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.error.ErrorMessages;

/**
 * Base for the Mintegral listeners. Failure messages from the SDK are error codes, which are turned
 * into their descriptions before they are reported.
 */
public class BaseAdListener<T extends ADSuyiAdListener> extends ADSuyiAdapterBaseAdListener<T> {

    public BaseAdListener(String platformPosId, T adListener) {
        super(platformPosId, adListener);
    }

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        return "mintegral";
    }

    @Override
    public void onAdFailed(int code, String message) {
        super.onAdFailed(code, ErrorMessages.getErrorMessage(message));
    }
}
