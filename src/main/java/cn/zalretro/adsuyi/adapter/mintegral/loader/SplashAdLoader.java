/*
 * Loads and shows a Mintegral splash ad for an ADSuyiSplashAd. loadAd checks its inputs and the
 * platform initialisation flag, builds an MTGSplashHandler with a timeout and orientation taken
 * from the position settings, and has the handler load and show into a tip container that it
 * places in the ad's container. One SplashAdListener object takes both the load and show callbacks
 * and forwards them to the caller's listener. onResumed and onPaused pass lifecycle events to the
 * handler while it exists, and release tears down the container, the listener and the handler.
 */
package cn.zalretro.adsuyi.adapter.mintegral.loader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiDownloadTipContainer;
import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;
import cn.zalretro.adsuyi.adapter.mintegral.listener.SplashAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

import com.mintegral.msdk.out.MTGSplashHandler;

public class SplashAdLoader implements ADSuyiAdapterLoader<ADSuyiSplashAd, ADSuyiSplashAdListener> {

    private MTGSplashHandler splashHandler;
    private SplashAdListener splashListener;
    private ADSuyiDownloadTipContainer downloadTipContainer;

    @Override
    public void loadAd(ADSuyiSplashAd suyiSplashAd, ADSuyiAdapterParams params, ADSuyiSplashAdListener adSuyiSplashAdListener) {
        // A released ad returns here without any callback to the listener.
        if (ADSuyiAdUtil.isReleased(suyiSplashAd)) return;

        // Missing params, position id or listener also end the request silently, with no
        // onAdFailed call.
        if (params == null
                || params.getPlatformPosId() == null
                || adSuyiSplashAdListener == null) {
            return;
        }

        final ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();

        // The request fails at once with code -1 when initialisation has not finished, instead of
        // waiting for it.
        if (!ADSuyiIniter.mintegralInitFinished) {
            // 初始化未完成，请求直接失败
            String desc = "mintegral 平台初始化还未完成";
            ADSuyiError error = ADSuyiError.createErrorDesc("mintegral", platformPosId.getPlatformPosId(), -1, desc);
            adSuyiSplashAdListener.onAdFailed(error);
            return;
        }

        // 平台获取广告超时时间
        final int timeout = (int) (suyiSplashAd.getPlatformTimeout(params.getPosId()) / 1000);

        // 横竖屏相关
        int orientation;
        // 1是竖屏 2是横屏
        if (1 == platformPosId.getScreenOrientation()) {
            // 竖屏
            orientation = 1;
        } else {
            // 横屏
            orientation = 2;
        }

        // 创建 splash 对象
        splashHandler = new MTGSplashHandler(platformPosId.getPlacementId(),
                platformPosId.getPlatformPosId(),
                true,
                timeout,
                orientation,
                0,
                0);

        // 设置请求超时时间
        splashHandler.setLoadTimeOut(timeout);
        // 设置横竖屏
        splashHandler.setOrientation(orientation);

        // 关闭视图，仅含一个可点击的空白视图
        FrameLayout frameLayout = new FrameLayout(suyiSplashAd.getActivity());
        // The close view is a frame filled by one clickable blank view, so taps on it are consumed
        // by the blank view.
        View blankView = new View(suyiSplashAd.getActivity());
        blankView.setClickable(true);
        frameLayout.addView(blankView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashHandler.setDevCloseView(frameLayout);

        // 下载状态提示布局，仅用来获取开屏广告view
        downloadTipContainer = new ADSuyiDownloadTipContainer(suyiSplashAd.getActivity(), false);
        // The container is added to the ad container at full size before loadAndShow, so the
        // handler has an attached view to show into.
        downloadTipContainer.setNeedDownloadTip(false);
        suyiSplashAd.getContainer().addView(downloadTipContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 默认的跳过按钮
        TextView defaultSkipView = ADSuyiViewUtil.getDefaultSkipView(suyiSplashAd.getActivity());

        // The listener gets the container, the tip container, the default skip view and the
        // immersive flag, so it can lay out the skip view and report events for this position id.
        splashListener = new SplashAdListener(suyiSplashAd.getContainer(),
                downloadTipContainer,
                defaultSkipView,
                suyiSplashAd.isImmersive(),
                platformPosId.getPlatformPosId(),
                adSuyiSplashAdListener);

        // The same listener object is registered for both load and show events.
        splashHandler.setSplashLoadListener(splashListener);
        splashHandler.setSplashShowListener(splashListener);

        // 加载并展示
        splashHandler.loadAndShow(downloadTipContainer);
    }

    @Override
    public void onResumed() {
        if (splashHandler != null) splashHandler.onResume();
    }

    @Override
    public void onPaused() {
        if (splashHandler != null) splashHandler.onPause();
    }

    @Override
    public void release() {
        // The tip container is detached from its parent before its own release.
        ADSuyiViewUtil.removeSelfFromParent(downloadTipContainer);
        if (downloadTipContainer != null) {
            downloadTipContainer.release();
        }

        // Listener and handler are nulled after release, so a second release skips them and
        // onResumed or onPaused afterwards does nothing.
        if (splashListener != null) {
            splashListener.release();
            splashListener = null;
        }
        if (splashHandler != null) {
            splashHandler.onDestroy();
            splashHandler = null;
        }
    }
}
