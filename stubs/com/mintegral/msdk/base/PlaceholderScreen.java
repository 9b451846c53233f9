// Stand-in for the Mintegral ad SDK (not served): the full-screen ad the SDK plays: a coloured panel
// over the activity, with a close control in the top right corner. A video "plays" for a fixed time.
package com.mintegral.msdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderScreen {

    /** How long (ms) a placeholder video plays. */
    public static final long VIDEO_MS = 5000;

    public interface Callback {
        void onClick();

        void onComplete();

        void onClose(boolean completed);
    }

    /** playMs 0: no video, so no completion. */
    public static void show(Activity activity, String text, long playMs, final Callback callback) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout screen = new FrameLayout(activity);
        TextView adView = new TextView(activity);
        adView.setText(text);
        adView.setGravity(Gravity.CENTER);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(0xFF3949AB);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
        screen.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(24, 24, 24, 24);
        screen.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] completed = {false};
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                completed[0] = true;
                callback.onComplete();
            }
        };
        if (playMs > 0) handler.postDelayed(complete, playMs);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(complete);
                decor.removeView(screen);
                callback.onClose(completed[0]);
            }
        });
        decor.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
