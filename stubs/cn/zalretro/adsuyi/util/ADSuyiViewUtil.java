// Stand-in for the ad aggregator SDK core (not served): view helpers of the adapters: the default close,
// skip and ad-mark views, and adding/removing ad views.
package cn.zalretro.adsuyi.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ADSuyiViewUtil {

    public static ImageView getDefaultCloseView(Context context) {
        ImageView closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setContentDescription("关闭");
        int size = dp(context, 24);
        closeView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return closeView;
    }

    /** Puts the close view in the top right corner of the container. */
    public static void addDefaultCloseIcon(ImageView closeView, ViewGroup container) {
        addToCorner(closeView, container, true);
    }

    public static TextView getDefaultSkipView(Context context) {
        TextView skipView = new TextView(context);
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x80000000);
        int padding = dp(context, 8);
        skipView.setPadding(padding * 2, padding, padding * 2, padding);
        return skipView;
    }

    public static void removeSelfFromParent(View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view == null) continue;
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        }
    }

    /** Takes off click and touch listeners an earlier registration left on the container and views. */
    public static void releaseClickTouchListener(ViewGroup container, View... views) {
        if (container != null) {
            container.setOnClickListener(null);
            container.setOnTouchListener(null);
        }
        if (views == null) return;
        for (View view : views) {
            if (view == null) continue;
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
    }

    /** Marks the container as an ad with the platform's icon in its bottom right corner. */
    public static void addDefaultAdTargetView(int drawableRes, ViewGroup container) {
        if (container == null) return;
        ImageView targetView = new ImageView(container.getContext());
        targetView.setImageResource(drawableRes);
        targetView.setContentDescription("广告");
        int size = dp(container.getContext(), 16);
        targetView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        addToCorner(targetView, container, false);
    }

    public static void addAdViewToAdContainer(ViewGroup container, View adView) {
        if (container == null || adView == null) return;
        removeSelfFromParent(adView);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void addToCorner(View view, ViewGroup container, boolean top) {
        if (view == null || container == null) return;
        removeSelfFromParent(view);
        ViewGroup.LayoutParams size = view.getLayoutParams();
        int width = size != null ? size.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = size != null ? size.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            container.addView(view, params);
        } else if (container instanceof FrameLayout) {
            container.addView(view, new FrameLayout.LayoutParams(width, height, (top ? Gravity.TOP : Gravity.BOTTOM) | Gravity.RIGHT));
        } else {
            container.addView(view, new ViewGroup.LayoutParams(width, height));
        }
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
