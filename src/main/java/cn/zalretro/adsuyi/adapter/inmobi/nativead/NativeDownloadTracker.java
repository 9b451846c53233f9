/*
 * Shows a toast when an InMobi native ad's downloader status changes, using the SDK-wide context.
 * Statuses 0, 1 and 2 each have their own message, and any other value shows none.
 */
package cn.zalretro.adsuyi.adapter.inmobi.nativead;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.util.ADSuyiToastUtil;

import com.inmobi.ads.InMobiNative;

public class NativeDownloadTracker {
    /**
     * The starting value only has to differ from the first status read, so that this first status
     * counts as a change.
     */
    private int lastDownloadStatus = -100;

    public void handleDownloadStatus(InMobiNative ad) {
        if (ad == null) {
            return;
        }
        InMobiNative.Downloader downloader = ad.getDownloader();
        if (downloader == null) {
            return;
        }
        int downloadStatus = downloader.getDownloadStatus();
        if (downloadStatus == lastDownloadStatus)
            return;

        if (downloadStatus == 0) {
            ADSuyiToastUtil.show(ADSuyiSdk.getInstance().getContext(),"开始下载");
        } else if (1 == downloadStatus) {
            ADSuyiToastUtil.show(ADSuyiSdk.getInstance().getContext(),"下载完成，开始安装");
        } else if (2 == downloadStatus) {
            ADSuyiToastUtil.show(ADSuyiSdk.getInstance().getContext(),"下载失败");
        }
        // The status is stored even when no toast was shown, so that a repeat of it is skipped.
        lastDownloadStatus = downloadStatus;
    }
}
