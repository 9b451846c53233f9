// Stand-in for the Mintegral ad SDK (not served): the splash view: its content, and the developer's
// close view (if any) in the top right corner.
package com.mintegral.msdk.splash.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MTGSplashView extends RelativeLayout {

    private final MTGSplashWebview splashWebview;

    public MTGSplashView(Context context, String text, View devCloseView) {
        super(context);
        splashWebview = new MTGSplashWebview(context, text);
        addView(splashWebview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (devCloseView != null) {
            if (devCloseView.getParent() instanceof ViewGroup) ((ViewGroup) devCloseView.getParent()).removeView(devCloseView);
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(devCloseView, params);
        }
    }

    public MTGSplashWebview getSplashWebview() {
        return splashWebview;
    }
}
