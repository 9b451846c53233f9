/*
 * Bridges Mintegral native callbacks to the ADSuyi native listener for a batch of campaigns. A
 * load wraps each campaign in a NativeFeedInfo that shares the native handler, mute setting and ad
 * listener, then passes the whole list to onAdReceive. Clicks are matched back to their info by
 * campaign, and impressions are assigned in list order. release drops the handler and releases
 * every info in the list.
 */
package cn.zalretro.adsuyi.adapter.mintegral.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.mintegral.info.NativeFeedInfo;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdapterListener extends BaseAdListener<ADSuyiNativeAdListener> implements NativeListener.NativeAdListener {
    private MtgNativeHandler nativeHandler;
    private List<ADSuyiNativeAdInfo> adInfos;
    private boolean muted;
    // impressions are reported in load order, one ad per callback
    private int exposeIndex = 0;

    public NativeAdapterListener(boolean muted, MtgNativeHandler nativeHandler, String platformPosId, ADSuyiNativeAdListener adListener) {
        super(platformPosId, adListener);
        this.muted = muted;
        this.nativeHandler = nativeHandler;
    }

    @Override
    public void onAdLoaded(List<Campaign> campaigns, int template) {
        // A null or empty batch is reported as a failure with code -20110, not as an empty
        // receive.
        if (campaigns == null || campaigns.isEmpty()) {
            onAdFailed(-20110, "返回的广告数据为空");
            return;
        }
        if(getAdListener() != null && nativeHandler != null){
            adInfos = new ArrayList<>();
            for (int i = 0; i < campaigns.size(); i++) {
                NativeFeedInfo adInfo = new NativeFeedInfo(muted, nativeHandler, getPlatformPosId());
                adInfo.setAdapterAdInfo(campaigns.get(i));
                adInfo.setAdListener(getAdListener());
                adInfos.add(adInfo);
            }
            getAdListener().onAdReceive(adInfos);
        }
    }

    @Override
    public void onAdLoadError(String message) {
        onAdFailed(-1,message);
    }

    @Override
    public void onAdClick(Campaign campaign) {
        if(getAdListener() != null){
            // The info is looked up by the campaign it wraps; a click for a campaign that is not
            // in the current list is dropped.
            ADSuyiNativeAdInfo adInfo = ADSuyiAdUtil.getAdInfoWithAdapterAdInfo(adInfos,campaign);
            if(adInfo != null){
                getAdListener().onAdClick(adInfo);
            }
        }
    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    @Override
    public void onLoggingImpression(int i) {
        // The SDK's index argument is not used; each impression marks the next info that has not
        // yet been exposed.
        if(getAdListener() == null || adInfos == null){
            return;
        }
        // Example: with three ads, the first three impressions expose ads 0, 1 and 2 in order, and
        // any further impression is ignored.
        if(adInfos.size() > exposeIndex){
            ADSuyiNativeAdInfo adInfo = null;
            try {
                // The index moves on only when get succeeds, so a failed lookup tries the same
                // position again next time.
                adInfo = adInfos.get(exposeIndex);
                exposeIndex++;
            }catch (Exception e){
                e.printStackTrace();
            }
            if(getAdListener() != null && adInfo != null){
                getAdListener().onAdExpose(adInfo);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        nativeHandler = null;
        ADSuyiAdUtil.releaseList(adInfos);
        adInfos = null;
    }
}
