// Stand-in for the ad aggregator SDK core (not served): a frame an ad view is put in; while a download tip
// is wanted, a tap on the respond-click view shows a toast that an app download may start.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.zalretro.adsuyi.util.ADSuyiToastUtil;

public class ADSuyiDownloadTipContainer extends FrameLayout {

    private boolean needDownloadTip;
    private View respondClickView;

    public ADSuyiDownloadTipContainer(Context context, boolean needDownloadTip) {
        super(context);
        this.needDownloadTip = needDownloadTip;
    }

    public void setNeedDownloadTip(boolean needDownloadTip) {
        this.needDownloadTip = needDownloadTip;
    }

    public void setRespondClickView(View respondClickView) {
        this.respondClickView = respondClickView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (needDownloadTip && respondClickView != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            if (respondClickView.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                ADSuyiToastUtil.show(getContext(), "点击广告可能会下载应用");
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void release() {
        needDownloadTip = false;
        respondClickView = null;
    }
}
