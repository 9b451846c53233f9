// Stand-in for the Mintegral ad SDK (not served): a campaign with its video (size in bytes, 0 for none).
package com.mintegral.msdk.base.entity;

import com.mintegral.msdk.out.Campaign;

public class CampaignEx extends Campaign {

    private final int videoSize;

    public CampaignEx(String appName, String appDesc, String adCall, String iconUrl, String imageUrl, int videoSize) {
        super(appName, appDesc, adCall, iconUrl, imageUrl);
        this.videoSize = videoSize;
    }

    public int getVideoSize() {
        return videoSize;
    }
}
