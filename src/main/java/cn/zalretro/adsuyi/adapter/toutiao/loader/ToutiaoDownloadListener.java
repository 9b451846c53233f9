package cn.zalretro.adsuyi.adapter.toutiao.loader;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.util.ADSuyiToastUtil;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * Shows the download of an app-download ad as toasts: once when it starts (progress updates stay
 * quiet), and when it finishes.
 */
public class ToutiaoDownloadListener implements TTAppDownloadListener {

    private boolean downloading;

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (downloading) return;
        downloading = true;
        ADSuyiToastUtil.show(ADSuyiSdk.getInstance().getContext(), "开始下载");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        downloading = false;
        ADSuyiToastUtil.show(ADSuyiSdk.getInstance().getContext(), "下载完成，开始安装");
    }
}
