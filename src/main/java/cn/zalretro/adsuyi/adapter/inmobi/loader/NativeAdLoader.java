/*
 * Loads InMobi native template ads through an InMobiNativeAdapter. The host must set an expected
 * media-view size through local extra params, and only its width is passed on, together with the
 * requested count and position id. The checks run in order: released ad, null inputs, missing
 * size, then a placement id of 0. Each failure after the null-input check is reported through the
 * listener with code -1.
 */
package cn.zalretro.adsuyi.adapter.inmobi.loader;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.nativead.InMobiNativeAdapter;
import cn.zalretro.adsuyi.adapter.inmobi.util.InmobiPlacementParser;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

public class NativeAdLoader implements ADSuyiAdapterLoader<ADSuyiNativeAd, ADSuyiNativeAdListener> {

    private InMobiNativeAdapter nativeAdapter;

    @Override
    public void loadAd(ADSuyiNativeAd ad, ADSuyiAdapterParams params, ADSuyiNativeAdListener listener) {
        if (ADSuyiAdUtil.isReleased(ad)) return;
        if (params == null || params.getPlatformPosId() == null || listener == null) return;
        ADSuyiPlatformPosId posId = params.getPlatformPosId();
        ADSuyiExtraParams extraParams = ad.getLocalExtraParams();
        //Inmobi信息流模板广告需要设置预期size
        if (extraParams == null || extraParams.getNativeAdMediaViewSize() == null) {
            // The size check comes before the placement id is parsed, so a missing size is
            // reported even when the id is also bad.
            listener.onAdFailed(ADSuyiError.createErrorDesc(
                    "inmobi",
                    posId.getPlatformPosId(),
                    -1,
                    "Inmobi信息流模板广告需要设置广告主要素材的预期的size，只需要宽度即可，" +
                            "请通过ADSuyiNativeAd的setLocalExtraParams()方法进行相关设置"));
            return;
        }
        long placementId = InmobiPlacementParser.parsePlacementId(posId.getPlatformPosId());
        if (placementId == 0) {
            listener.onAdFailed(ADSuyiError.createErrorDesc("inmobi", posId.getPlatformPosId(), -1, "广告位ID解析失败"));
            return;
        }
        // The adapter starts the load itself with the activity and the parsed id; this loader only
        // keeps the adapter so it can release it.
        nativeAdapter = new InMobiNativeAdapter(extraParams.getNativeAdMediaViewSize().getWidth(), params.getCount(), posId.getPlatformPosId(), listener);
        nativeAdapter.loadAds(ad.getActivity(), placementId);
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void release() {
        // Releases the adapter and drops it, so a repeated release does nothing.
        if (nativeAdapter != null) {
            nativeAdapter.release();
            nativeAdapter = null;
        }
    }
}
