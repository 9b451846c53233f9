// Stand-in for the ad aggregator SDK core (not served): the base of an adapter's ad info: the platform's
// own ad object, the listener its user actions go to, release, and click wiring for a host's views.
package cn.zalretro.adsuyi.ad.data;

import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;

public abstract class ADSuyiBaseAdInfo<L extends ADSuyiAdListener, A> implements ADSuyiAdInfo {

    private final String platformPosId;
    private A adapterAdInfo;
    private L adListener;
    private boolean released;

    public ADSuyiBaseAdInfo(String platformPosId) {
        this.platformPosId = platformPosId;
    }

    @Override
    public String getPlatformPosId() {
        return platformPosId;
    }

    public A getAdapterAdInfo() {
        return adapterAdInfo;
    }

    public void setAdapterAdInfo(A adapterAdInfo) {
        this.adapterAdInfo = adapterAdInfo;
    }

    public L getAdListener() {
        return adListener;
    }

    public void setAdListener(L adListener) {
        this.adListener = adListener;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    /** Once: frees the platform's objects (releaseAdapter) and drops the listener. */
    @Override
    public void release() {
        if (released) return;
        released = true;
        releaseAdapter();
        adListener = null;
    }

    /** Frees the platform's objects; the platform ad itself is left for the subclass to free. */
    protected void releaseAdapter() {
    }

    /** The user closed the ad; ad types that can be closed by the host report it. */
    public void onCloseClick(View view) {
    }

    /** A click anywhere on the container goes to onAdContainerClick. */
    public void setAdContainerClickListener(ViewGroup container) {
        if (container == null) return;
        container.setOnClickListener(new ADSuyiSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onAdContainerClick(v);
            }
        });
    }

    /** A click on any of the views goes to onActionClick. */
    public void setActionClickListener(final ViewGroup container, View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view == null) continue;
            view.setOnClickListener(new ADSuyiSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onActionClick(container, v);
                }
            });
        }
    }

    protected void onAdContainerClick(View clickView) {
    }

    protected void onActionClick(ViewGroup container, View clickView) {
    }
}
