/*
 * Receives Toutiao express ad load results and turns each non-null TTNativeExpressAd into a
 * ToutiaoNativeExpressAdInfo with the configured width, height and the native ad's activity. The
 * whole list goes to the listener in one onAdReceive call. SDK errors and empty results go to
 * onAdFailed from the base loader, and release drops the native ad and releases the list this
 * loader created.
 */
package cn.zalretro.adsuyi.adapter.toutiao.loader;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.toutiao.express.ToutiaoNativeExpressAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoNativeAdLoader extends ToutiaoBaseLoader<ADSuyiNativeAdListener> implements TTAdNative.NativeExpressAdListener {

    private List<ADSuyiNativeAdInfo> adInfos;

    private ADSuyiNativeAd nativeAd;
    private int adWidth;
    private int adHeight;

    public ToutiaoNativeAdLoader(int adWidth, int adHeight, ADSuyiNativeAd nativeAd, String platformPosId, ADSuyiNativeAdListener adListener) {
        super(platformPosId, adListener);
        this.nativeAd = nativeAd;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    @Override
    public void onError(int code, String message) {
        onAdFailed(code, message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> adInfoList) {
        if (adInfoList == null || adInfoList.isEmpty()) {
            // A null or empty result is reported with code -20110.
            onAdFailed(-20110, "返回的广告数据为空");
            return;
        }

        if (getAdListener() != null) {

            // A released native ad stops the wrapping here without a failure callback.
            if (ADSuyiAdUtil.isReleased(nativeAd)) return;

            adInfos = new ArrayList<>();

            for (int i = 0; i < adInfoList.size(); i++) {
                TTNativeExpressAd info = adInfoList.get(i);
                // Null entries are skipped, so 3 results with one null give 2 items; if all are
                // null an empty list is still delivered.
                if (adInfos != null && info != null) {
                    ToutiaoNativeExpressAdInfo nativeAdInfo = new ToutiaoNativeExpressAdInfo(adWidth, adHeight, nativeAd.getActivity(), getPlatformPosId());
                    // The ad is bound before the listener is set, so the wrapper holds its SDK ad
                    // before events can reach the listener.
                    nativeAdInfo.bindAdInfo(info);
                    nativeAdInfo.setAdListener(getAdListener());
                    adInfos.add(nativeAdInfo);
                }
            }

            // 回调接口
            if (getAdListener() != null && adInfos != null) {
                getAdListener().onAdReceive(adInfos);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        nativeAd = null;
        // Only the wrappers this loader created are released here.
        ADSuyiAdUtil.releaseList(adInfos);
        adInfos = null;
    }
}
