/*
 * Loads a batch of InMobiNative ads and reports them together to an ADSuyi native listener.
 * loadAds starts requestCount separate SDK loads that share one event listener. handleLoadResult
 * counts each success or failure and wraps each success in an InMobiNativeAdInfo; once the count
 * reaches requestCount, it reports the whole list or a failure. Impression and click events are
 * matched back to their wrapper, and download status changes go to the base tracker.
 */
package cn.zalretro.adsuyi.adapter.inmobi.nativead;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.adinfo.InMobiNativeAdInfo;
import cn.zalretro.adsuyi.adapter.inmobi.listener.InMobiBaseAdapter;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

import java.util.ArrayList;
import java.util.List;

public class InMobiNativeAdapter extends InMobiBaseAdapter<ADSuyiNativeAdListener> {

    private int mediaWidth;
    /**
     * Number of SDK loads started; the batch is reported once this many callbacks have arrived.
     */
    private int requestCount;

    private List<InMobiNative> nativeAds = new ArrayList<>();
    private List<ADSuyiNativeAdInfo> adInfoList = new ArrayList<>();

    /**
     * Counts success and failure callbacks alike.
     */
    private int loadedCount;
    private boolean loaded;

    public InMobiNativeAdapter(int mediaWidth, int requestCount, String posId, ADSuyiNativeAdListener listener) {
        super(posId, listener);
        this.mediaWidth = mediaWidth;
        this.requestCount = requestCount;
    }

    public void loadAds(Context context, long placementId) {
        // The loaded flag makes loadAds one-shot, so later calls start nothing.
        if (!loaded) {
            loaded = true;
            for (int i = 0; i < requestCount; i++) {
                InMobiNative inMobiNative = new InMobiNative(context, placementId, nativeEventListener);
                inMobiNative.setDownloaderEnabled(true);
                inMobiNative.load();
                // The SDK objects are kept so that release can destroy them.
                if (nativeAds != null) {
                    nativeAds.add(inMobiNative);
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
        nativeEventListener = null;
        if (nativeAds != null && nativeAds.size() > 0) {
            for (int i = 0; i < nativeAds.size(); i++) {
                InMobiNative inMobiNative = nativeAds.get(i);
                if (inMobiNative != null) {
                    inMobiNative.destroy();
                }
            }
            nativeAds.clear();
        }
        nativeAds = null;

        ADSuyiAdUtil.releaseList(adInfoList);
        adInfoList = null;
    }

    private NativeAdEventListener nativeEventListener = new NativeAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull final InMobiNative inMobiNative) {
            handleLoadResult(inMobiNative, null);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            handleLoadResult(null, inMobiAdRequestStatus);
        }

        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            // The wrapper is found through ADSuyiAdUtil from the list and the SDK object, and
            // events for which none is found are not reported.
            ADSuyiNativeAdInfo nativeAdInfo = ADSuyiAdUtil.getAdInfoWithAdapterAdInfo(adInfoList, inMobiNative);
            if (getAdListener() != null && nativeAdInfo != null) {
                getAdListener().onAdExpose(nativeAdInfo);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            ADSuyiNativeAdInfo nativeAdInfo = ADSuyiAdUtil.getAdInfoWithAdapterAdInfo(adInfoList, inMobiNative);
            if (getAdListener() != null && nativeAdInfo != null) {
                getAdListener().onAdClick(nativeAdInfo);
            }
        }

        @Override
        public void onAdFullScreenDisplayed(@NonNull InMobiNative inMobiNative) {
            // The landing page opens on a tap that onAdClicked has already reported.
        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
            // Status changes are handed to the shared download tracker, which decides whether to
            // show a toast.
            trackDownloadStatus(inMobiNative);
        }
    };

    private void handleLoadResult(InMobiNative inMobiNative, InMobiAdRequestStatus status) {
        loadedCount++;
        if (adInfoList != null && inMobiNative != null) {
            // mediaWidth is the media width that the ad info asks the SDK for.
            InMobiNativeAdInfo nativeAdInfo = new InMobiNativeAdInfo(mediaWidth, getPlatformPosId());
            nativeAdInfo.setAdapterAdInfo(inMobiNative);
            // Each wrapper gets the adapter's listener so that its close clicks can report
            // onAdClose.
            nativeAdInfo.setAdListener(getAdListener());
            adInfoList.add(nativeAdInfo);
        }
        // Example: with requestCount 3, two successes and one failure report a list of two, while
        // three failures report -1 with the last failure's message. With requestCount 0, no load
        // starts and nothing is reported.
        if (loadedCount >= requestCount) {
            if (adInfoList == null || adInfoList.isEmpty()) {
                // The code and message come from the last callback only: a null status means that
                // callback was a success, which gives -20110 with the empty-data message.
                onAdFailed(status == null ? -20110 : -1, status == null ? "返回的广告数据为空" : status.getMessage());
            } else {
                if (getAdListener() != null) {
                    getAdListener().onAdReceive(adInfoList);
                }
            }
        }
    }

}
