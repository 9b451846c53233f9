// Stand-in for the Mintegral ad SDK (not served): a native ad's video view: a coloured placeholder
// of the campaign that "starts playing" (onVideoStart) once on screen; a tap on it gives onVideoAdClicked.
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.OnMTGMediaViewListener;

public class MTGMediaView extends FrameLayout {

    private Campaign campaign;
    private OnMTGMediaViewListener listener;
    private boolean soundOn = true;
    private boolean started;

    public MTGMediaView(Context context) {
        super(context);
    }

    /**
     * The placeholder shows this setting only as a "(muted)" label, read when setNativeAd builds
     * the view. Unlike the SDK's player, there is no sound to play or mute.
     */
    public void setVideoSoundOnOff(boolean soundOn) {
        this.soundOn = soundOn;
    }

    // The placeholder has no player controls, full screen or progress bar: these settings change nothing.
    public void setAllowScreenChange(boolean allow) {
    }

    public void setIsAllowFullScreen(boolean allow) {
    }

    public void setSoundIndicatorVisibility(boolean visible) {
    }

    public void setAllowVideoRefresh(boolean allow) {
    }

    public void setAllowLoopPlay(boolean allow) {
    }

    public void setProgressVisibility(boolean visible) {
    }

    public void setNativeAd(final Campaign campaign) {
        this.campaign = campaign;
        removeAllViews();
        TextView videoView = new TextView(getContext());
        videoView.setText("▶ " + campaign.getAppName() + (soundOn ? "" : " (muted)"));
        videoView.setGravity(Gravity.CENTER);
        videoView.setTextColor(Color.WHITE);
        videoView.setBackgroundColor(0xFF1A237E);
        videoView.setMinHeight((int) (180 * getResources().getDisplayMetrics().density));
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onVideoAdClicked(campaign);
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (isAttachedToWindow()) start();
    }

    public void setOnMediaViewListener(OnMTGMediaViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    private void start() {
        if (started || campaign == null || listener == null) return;
        started = true;
        listener.onVideoStart();
    }

    public void destory() {
        removeAllViews();
        campaign = null;
        listener = null;
    }
}
