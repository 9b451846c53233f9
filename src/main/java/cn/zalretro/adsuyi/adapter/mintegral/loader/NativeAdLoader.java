/*
 * Loads Mintegral native ads for the host native ad. Properties built from the placement and unit
 * ids, plus the requested count, configure the handler. A listener that holds the mute flag and
 * the handler receives the results. Both handler and listener are kept as fields so release can
 * free them, the handler first.
 */
package cn.zalretro.adsuyi.adapter.mintegral.loader;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;
import cn.zalretro.adsuyi.adapter.mintegral.listener.NativeAdapterListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.mintegral.msdk.out.MtgNativeHandler;

import java.util.Map;

public class NativeAdLoader implements ADSuyiAdapterLoader<ADSuyiNativeAd, ADSuyiNativeAdListener> {

    private MtgNativeHandler nativeHandler;
    private NativeAdapterListener nativeListener;

    @Override
    public void loadAd(ADSuyiNativeAd ad, ADSuyiAdapterParams params, ADSuyiNativeAdListener listener) {
        // Missing inputs end the call without any callback.
        if(ADSuyiAdUtil.isReleased(ad) || params == null || params.getPlatformPosId() == null || listener == null){
            return;
        }
        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        if(!ADSuyiIniter.mintegralInitFinished){
            listener.onAdFailed(ADSuyiError.createErrorDesc("mintegral", platformPosId.getPlatformPosId(), -1, "mintegral 平台初始化还未完成"));
            return;
        }
        Map<String, Object> nativeParams = MtgNativeHandler.getNativeProperties(platformPosId.getPlacementId(), platformPosId.getPlatformPosId());
        // ad_num carries the requested ad count from the params into the properties map.
        nativeParams.put("ad_num", params.getCount());
        nativeHandler = new MtgNativeHandler(nativeParams,ad.getActivity());
        // The mute flag is read from the host ad at load time.
        nativeListener = new NativeAdapterListener(ad.isMute(), nativeHandler, platformPosId.getPlatformPosId(), listener);
        nativeHandler.setAdListener(nativeListener);
        // The listener is set before load so that it receives every result of this request.
        nativeHandler.load();
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void release() {
        if(nativeHandler != null){
            nativeHandler.release();
            nativeHandler = null;
        }
        if(nativeListener != null){
            nativeListener.release();
            nativeListener = null;
        }
    }
}
