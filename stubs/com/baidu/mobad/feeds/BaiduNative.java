// Stand-in for the Baidu ad SDK (not served): native feed ads of an ad place. makeRequest() answers on
// the main thread: refused (onNativeFail), or a batch of placeholder responses made from the request,
// every second one an app download. A response counts its impression once the view it was recorded on
// is on screen (onADExposed); a click the host hands it gives onAdClick.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.AdView;

import java.util.ArrayList;
import java.util.List;

public class BaiduNative {

    /** How many ads one request answers with. */
    private static final int BATCH = 3;

    public interface NativeADEventListener {

        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);

        void onADExposed(NativeResponse response);

        void onAdClick(NativeResponse response);

        void onLpClosed();

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private NativeADEventListener listener;

    public BaiduNative(Context context, String adPlaceId, NativeADEventListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (AdView.checkRequest(adPlaceId) != null) {
                    listener.onNativeFail(NativeErrorCode.CONFIG_ERROR);
                    return;
                }
                List<NativeResponse> responses = new ArrayList<>();
                for (int i = 1; i <= BATCH; i++) {
                    responses.add(new NativeResponse(BaiduNative.this, "Baidu ad " + adPlaceId + " #" + i, "Feed placement " + adPlaceId, i % 2 == 0));
                }
                listener.onNativeLoad(responses);
            }
        });
    }

    void exposed(NativeResponse response) {
        if (listener != null) listener.onADExposed(response);
    }

    void clicked(NativeResponse response) {
        if (listener != null) listener.onAdClick(response);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
