/*
 * Turns a Baidu native feed load into ADSuyi native ad entries and routes the SDK's exposure and
 * click events for each response back to the matching entry. onNativeLoad wraps up to maxCount
 * responses in NativeAd objects, keeps them in adInfos and hands the list to the listener. The
 * event callbacks look each response up in that list, and release frees the list.
 */
package cn.zalretro.adsuyi.adapter.baidu.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.baidu.ad.NativeAd;
import cn.zalretro.adsuyi.adapter.baidu.util.NativeErrorMapper;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度平台-原生广告回调
 */
public class NativeListener extends BaseListener<ADSuyiNativeAdListener> implements BaiduNative.NativeADEventListener {

    private final boolean isVideo; // 是否是原生视频
    private final int maxCount; // 最大数量
    private List<ADSuyiNativeAdInfo> adInfos; // 广告数据集合

    public NativeListener(boolean isVideo, int maxCount, String platformPosId, ADSuyiNativeAdListener adListener) {
        super(platformPosId, adListener);
        // Clamped to at least one, so a requested count of 0 or below still accepts one ad.
        this.maxCount = Math.max(1, maxCount);
        this.isVideo = isVideo;
    }

    @Override
    public void onNativeLoad(List<NativeResponse> nativeResponses) {
        // A null or empty result is reported as a failure, not as an empty receive.
        if (nativeResponses == null || nativeResponses.isEmpty()) {
            onAdFailed(-20110, "返回的广告数据为空");
            return;
        }
        if (getAdListener() != null) {
            // Each load replaces the list, so later exposure and click lookups only match
            // responses from the latest load.
            adInfos = new ArrayList<>();
            // Extra responses are dropped: 5 responses with maxCount 3 give 3 entries, the first
            // three in order.
            int size = Math.min(nativeResponses.size(), maxCount);
            for (int i = 0; i < size; i++) {
                NativeAd ad = new NativeAd(getPlatformPosId(), isVideo);
                ad.setAdapterAdInfo(nativeResponses.get(i));
                ad.setAdListener(getAdListener());
                adInfos.add(ad);
            }
            getAdListener().onAdReceive(adInfos);
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        onAdFailed(-1, NativeErrorMapper.getErrorMessage(nativeErrorCode));
    }

    @Override
    public void onADExposed(NativeResponse nativeResponse) {
        // If the response is not found among the stored entries, no exposure event is sent;
        // onAdClick below behaves the same way.
        ADSuyiNativeAdInfo info = ADSuyiAdUtil.getAdInfoWithAdapterAdInfo(adInfos, nativeResponse);
        if (getAdListener() != null && info != null) getAdListener().onAdExpose(info);
    }

    @Override
    public void onAdClick(NativeResponse nativeResponse) {
        ADSuyiNativeAdInfo info = ADSuyiAdUtil.getAdInfoWithAdapterAdInfo(adInfos, nativeResponse);
        if (getAdListener() != null && info != null) getAdListener().onAdClick(info);
    }

    @Override
    public void onLpClosed() {

    }

    @Override
    public void onVideoDownloadFailed() {

    }

    @Override
    public void onVideoDownloadSuccess() {

    }

    @Override
    public void release() {
        super.release();
        ADSuyiAdUtil.releaseList(adInfos);
        adInfos = null;
    }
}
