// Stand-in for the Mintegral ad SDK (not served): splash show callbacks.
package com.mintegral.msdk.out;

public interface MTGSplashShowListener {

    void onShowSuccessed();

    void onShowFailed(String message);

    void onAdTick(long millisUntilFinished);

    void onAdClicked();

    void onDismiss(int type);
}
