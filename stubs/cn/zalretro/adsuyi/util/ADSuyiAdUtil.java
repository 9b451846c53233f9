// Stand-in for the ad aggregator SDK core (not served): ad helpers of the adapters.
package cn.zalretro.adsuyi.util;

import cn.zalretro.adsuyi.ad.ADSuyiAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiBaseAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.data.IBaseRelease;

import java.util.List;

public class ADSuyiAdUtil {

    /** A missing request counts as released. */
    public static boolean isReleased(ADSuyiAd ad) {
        return ad == null || ad.isReleased();
    }

    /** The info in the list that wraps the platform's ad object, or null. */
    public static ADSuyiNativeAdInfo getAdInfoWithAdapterAdInfo(List<ADSuyiNativeAdInfo> adInfos, Object adapterAdInfo) {
        if (adInfos == null || adapterAdInfo == null) return null;
        for (ADSuyiNativeAdInfo adInfo : adInfos) {
            if (adInfo instanceof ADSuyiBaseAdInfo && ((ADSuyiBaseAdInfo<?, ?>) adInfo).getAdapterAdInfo() == adapterAdInfo) {
                return adInfo;
            }
        }
        return null;
    }

    public static void releaseList(List<? extends IBaseRelease> list) {
        if (list == null) return;
        for (IBaseRelease item : list) {
            if (item != null) item.release();
        }
    }

    /** Releases the ad info unless it is missing or already released. */
    public static void adInfoIsRelease(ADSuyiAdInfo adInfo) {
        if (adInfo != null && !adInfo.isReleased()) adInfo.release();
    }
}
