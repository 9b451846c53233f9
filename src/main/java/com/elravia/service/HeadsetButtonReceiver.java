/*
 * Turns media-button presses into three listener calls: play/pause, next and previous. Each
 * instance gets key events two ways, through an active MediaSessionCompat callback and as a
 * registered ACTION_MEDIA_BUTTON receiver, and both paths go through handle. Creating an instance
 * releases the previous one, so only the newest holds a session and a registration. Until
 * setOnHeadsetListener is called, presses are reported as not handled.
 */
package com.elravia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

/**
 * 耳机线控 / 媒体按键: 播放暂停, 下一首, 上一首.
 * 通过 MediaSession 接收媒体按键, 同时接收 ACTION_MEDIA_BUTTON 广播.
 * 只保留最近创建的一个 (静态引用), 旧的随之释放.
 */
public class HeadsetButtonReceiver extends BroadcastReceiver {

    public interface onHeadsetListener {
        void playOrPause();
        void playNext();
        void playPrevious();
    }

    /**
     * Newest instance; the constructor releases the one held here before replacing it.
     */
    private static HeadsetButtonReceiver current;

    private Context context;
    private MediaSessionCompat mediaSession;
    private onHeadsetListener headsetListener;

    public HeadsetButtonReceiver(Context context) {
        // Keeping the application context lets the registration outlive any single activity,
        // without the static reference holding an activity.
        this.context = context.getApplicationContext();
        // release is private and only called here, so an instance stays registered until the next
        // one is created.
        if (current != null) {
            current.release();
        }
        current = this;
        try {
            mediaSession = new MediaSessionCompat(this.context, "HeadsetButtonReceiver");
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            // The advertised actions declare play/pause, next and previous; every media key that
            // handle accepts is routed to these three listener calls.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .build());
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Returns handle's result, so keys it does not recognize are reported as
                    // unhandled.
                    return handle(mediaButtonEvent);
                }
            });
            // The session receives button events only while active; if any setup step throws, the
            // catch drops the session.
            mediaSession.setActive(true);
        } catch (Exception e) {
            // 没有媒体会话服务时只靠广播
            mediaSession = null;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // One below SYSTEM_HIGH_PRIORITY, the ceiling meant for apps, so this receiver comes early
        // among ordered media-button broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        // Android 13 added the export flag to runtime registration; the receiver is exported so
        // that broadcasts from outside the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
    }

    public void setOnHeadsetListener(onHeadsetListener listener) {
        this.headsetListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ordered broadcasts can be aborted, so the call is guarded; a handled key then stops
        // lower-priority receivers from acting on it too.
        if (handle(intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    private boolean handle(Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // With no listener set, a press returns false and is left for other receivers.
        if (event == null || headsetListener == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        // HEADSETHOOK, PLAY, PAUSE and PLAY_PAUSE all fall through to playOrPause below, so even a
        // dedicated pause key toggles.
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE
                && keyCode != KeyEvent.KEYCODE_MEDIA_NEXT && keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            return false;
        }
        // 按下时处理一次, 抬起与长按重复只吞掉
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                headsetListener.playNext();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                headsetListener.playPrevious();
            } else {
                headsetListener.playOrPause();
            }
        }
        // Returns true for every accepted key, including key-up and repeats, so the whole press is
        // consumed. Example: NEXT down with repeat 0 calls playNext; the NEXT up only returns
        // true.
        return true;
    }

    /**
     * Deactivates and releases the session when there is one, then unregisters the receiver.
     */
    private void release() {
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        try {
            // unregisterReceiver throws if this receiver is not registered; the exception is
            // ignored.
            context.unregisterReceiver(this);
        } catch (Exception e) {

        }
    }
}
