/*
 * Shared base of the InMobi adapters: it names the platform inmobi and gives each adapter one
 * NativeDownloadTracker, which subclasses feed with native ads through trackDownloadStatus.
 */
package cn.zalretro.adsuyi.adapter.inmobi.listener;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterBaseAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;
import cn.zalretro.adsuyi.adapter.inmobi.nativead.NativeDownloadTracker;

import com.inmobi.ads.InMobiNative;

public class InMobiBaseAdapter<T extends ADSuyiAdListener> extends ADSuyiAdapterBaseAdListener<T> {

    private NativeDownloadTracker downloadTracker = new NativeDownloadTracker();

    /**
     * 广告平台标识
     */
    @Override
    public String getPlatform() {
        return "inmobi";
    }

    public InMobiBaseAdapter(String posId, T listener) {
        super(posId, listener);
    }

    @Override
    public void release() {
        super.release();
        downloadTracker = null;
    }

    /**
     * After release the tracker is gone, so status changes that arrive late are ignored.
     */
    protected void trackDownloadStatus(InMobiNative inMobiNative) {
        if (downloadTracker != null) {
            downloadTracker.handleDownloadStatus(inMobiNative);
        }
    }

}
