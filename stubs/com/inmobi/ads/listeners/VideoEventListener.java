// Stand-in for the InMobi ad SDK (not served): native video callbacks.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiNative;

public abstract class VideoEventListener {

    public void onVideoCompleted(InMobiNative ad) {
    }
}
