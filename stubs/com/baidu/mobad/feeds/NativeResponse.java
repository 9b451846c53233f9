// Stand-in for the Baidu ad SDK (not served): one native feed ad: its texts (placeholder ads have no
// pictures), whether it downloads an app, and the impression and click the host reports for it.
package com.baidu.mobad.feeds;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeResponse {

    private final BaiduNative owner;
    private final String title;
    private final String desc;
    private final boolean downloadApp;
    private boolean impressed;

    NativeResponse(BaiduNative owner, String title, String desc, boolean downloadApp) {
        this.owner = owner;
        this.title = title;
        this.desc = desc;
        this.downloadApp = downloadApp;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public boolean isDownloadApp() {
        return downloadApp;
    }

    /** The impression counts once the view is on screen, after the current frame. */
    public void recordImpression(final View view) {
        if (view.isAttachedToWindow()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!impressed && view.isAttachedToWindow()) {
                        impressed = true;
                        owner.exposed(NativeResponse.this);
                    }
                }
            });
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    recordImpression(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public void handleClick(View view) {
        owner.clicked(this);
    }
}
