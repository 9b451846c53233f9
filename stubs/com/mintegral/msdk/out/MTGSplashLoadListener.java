// Stand-in for the Mintegral ad SDK (not served): splash load callbacks.
package com.mintegral.msdk.out;

public interface MTGSplashLoadListener {

    void onLoadSuccessed(int reqType);

    void onLoadFailed(String message, int reqType);
}
