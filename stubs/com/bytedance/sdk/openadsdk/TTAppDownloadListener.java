// Stand-in for the Toutiao ad SDK (not served): the progress of an app download started by an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);
}
