/*
 * Wraps a TTNativeExpressAd for the Toutiao base adapter. Each bind stores the ad, then adds a
 * download listener for ads of one interaction type and a dislike callback that routes a selection
 * to onCloseClick. The activity kept from the constructor is needed for the dislike callback, and
 * releaseAdapter clears it before destroying the ad and binding null.
 */
package cn.zalretro.adsuyi.adapter.toutiao.express;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;
import cn.zalretro.adsuyi.adapter.toutiao.loader.ToutiaoDownloadListener;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class ToutiaoExpressAdapter<T extends ADSuyiAdListener> extends ToutiaoBaseAdapter {

    private Activity activity;

    @Override
    public void setAdapterAdInfo(Object adapterAdInfo) {
        // The cast throws ClassCastException for any object that is not a TTNativeExpressAd.
        bindAdInfo((TTNativeExpressAd) adapterAdInfo);
    }

    public ToutiaoExpressAdapter(Activity activity, String platformPosId) {
        super(platformPosId);
        this.activity = activity;
    }

    public void bindAdInfo(TTNativeExpressAd adInfo) {
        // The ad is stored first because both helpers read it back through getAdapterAdInfo.
        super.setAdapterAdInfo(adInfo);
        bindDownloadListener();
        bindDislikeCallback(activity);
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();

        // 这里添加释放的逻辑
        activity = null;
        if (getAdapterAdInfo() != null) {
            ((TTNativeExpressAd) getAdapterAdInfo()).destroy();
            // Binding null clears the stored ad, and the helpers then see null and add nothing.
            bindAdInfo(null);
        }
    }

    private void bindDownloadListener() {
        if (getAdapterAdInfo() != null
                && 4 == ((TTNativeExpressAd) getAdapterAdInfo()).getInteractionType()) {
            // 只有当广告素材为下载类的时候才去添加下载监听
            ((TTNativeExpressAd) getAdapterAdInfo()).setDownloadListener(new ToutiaoDownloadListener());
        }
    }

    private void bindDislikeCallback(Activity activity) {
        if (activity != null && getAdapterAdInfo() != null) {
            ((TTNativeExpressAd) getAdapterAdInfo()).setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int i, String s) {
                    // The selected index and text are ignored; any selection is reported as a
                    // close with no view.
                    onCloseClick(null);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

}
