// Stand-in for the InMobi ad SDK (not served): why a request failed.
package com.inmobi.ads;

import com.inmobi.sdk.InMobiSdk;

public class InMobiAdRequestStatus {

    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The status of a request the SDK refuses, or null. */
    static InMobiAdRequestStatus refusal(long placementId) {
        if (!InMobiSdk.isSDKInitialized()) return new InMobiAdRequestStatus("SDK not initialized");
        if (placementId <= 0) return new InMobiAdRequestStatus("Invalid placement id");
        return null;
    }
}
