/*
 * Plays a list of JSON track records through one reused MediaPlayer inside a bound Android
 * service, streaming remote tracks through an HTTP proxy cache or opening local files. A client
 * binds, takes the service from the binder, hands it a list with setPlayList, then drives it with
 * play, pause, goon, playPrev, playNext and seek. Every state change is broadcast together with
 * the current track's JSON, and while playing a once-a-second timer writes position, duration and
 * percent into that same object. Audio focus loss, wired headset unplug and Bluetooth headset
 * disconnect pause playback, and setInterval arms a sleep timer that pauses after a number of
 * minutes.
 */
package com.elravia.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.elravia.MessageEvent;
import com.elravia.application.DjyeApplication;
import com.elravia.util.HttpRequest;
import com.elravia.util.PlayHistoryUtil;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PlayerService extends Service {
    protected final String TAG = "PlayerService";
    /**
     * Entries are read for the keys id, name, uid, playurl, local and local_path; while this is
     * null, play, playPrev and playNext return without doing anything.
     */
    private List<JSONObject> playList;
    /**
     * 当前媒体在列表中的索引
     */
    private Integer currentMediaIndex;
    /**
     * Holds the list entry itself, not a copy, so the progress timer and the cover lookup write
     * their keys straight into the playlist record.
     */
    public JSONObject currentMediaObject;
    private PlayMode playMode = PlayMode.ORDER;
    public enum PlayerState {CONVER_READY, READY, BUFFERING, BUFFER_COMPLATE, PLAYING, PAUSED, GOONED, ENDED}
    /**
     * 顺序播放：播放完毕时播放下一首
     * 重复播放：播放完毕时重复播放本首
     * SHIFT：播放完毕时不自动切换
     */
    public enum PlayMode {SHIFT, ORDER, REPEAT}
    /**
     * 是否处于暂停状态
     */
    public Boolean paused;
    /**
     * Created once in onCreate and reused for every track through reset; destory releases it and
     * sets the field to null.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private HeadSetReceiver mReceiver;
    private PresetReverb mPresetReverb;
    private Equalizer mEqualizer;

    /**
     * Last state handed to sendMessage; it is not updated while no track has been selected.
     */
    public PlayerState playerState;
    private HttpProxyCacheServer proxyCacheServer;
    /**
     * Progress timer: play creates a fresh unscheduled one, onPrepared or goon schedules it, and
     * pause, stop and SHIFT completion cancel it.
     */
    private Timer timer;
    /**
     * 音频焦点变化监听
     */
    private OnAudioFocusChangeListener mAudioFocusChange = new OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Focus is kept through this pause, so the GAIN at the loss's end arrives.
                    keepAudioFocus = true;
                    pause();
                    keepAudioFocus = false;
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                // Ducking is only logged; playback continues at the same volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                // Abandoning focus here unregisters the listener, so no later GAIN arrives and
                // playback stays paused until goon is called.
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "AUDIOFOCUS_LOSS");
                    pause();
                    audioManager.abandonAudioFocus(mAudioFocusChange);
                    hasAudioFocus = false;
                    break;
                // goon abandons and re-requests focus before starting the player.
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "AUDIOFOCUS_GAIN");
                    goon();
                    break;
            }
        }
    };

    /**
     * Set when a focus request is granted and cleared on permanent loss; destory abandons focus
     * only while it is set.
     */
    private boolean hasAudioFocus;
    /**
     * True only for the duration of the pause call in the transient-loss case, where it makes
     * pause skip abandoning focus.
     */
    private boolean keepAudioFocus;

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system will not recreate this service by itself after killing it.
        return START_NOT_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        proxyCacheServer = DjyeApplication.getProxy(getApplicationContext());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The partial wake lock keeps the CPU running during playback with the screen off; it
        // needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        mReceiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered once here and unregistered only in destory.
        registerReceiver(mReceiver, filter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                sendMessage(PlayerState.BUFFER_COMPLATE);
                // Paused while preparing: it stays paused until goon() starts it.
                if (paused) return;
                player.start();
                sendMessage(PlayerState.PLAYING);
                // play creates the timer before prepareAsync, so it is null here only if pause,
                // stop or SHIFT completion cleared it during preparation.
                if (timer != null) {
                    try {
                        // Example tick: position 61500 ms and duration 200000 ms give "1:01",
                        // "3:20" and percent ceil(30.75) = 31.
                        timer.schedule(new TimerTask() {
                            public void run() {
                                try {
                                    currentMediaObject.put("position", formatTime(mediaPlayer.getCurrentPosition()));
                                    currentMediaObject.put("duration", formatTime(mediaPlayer.getDuration()));
                                    double pos = mediaPlayer.getCurrentPosition();
                                    double dur = mediaPlayer.getDuration();
                                    // With a zero duration the double division yields NaN or
                                    // Infinity, which the int cast turns into 0 or
                                    // Integer.MAX_VALUE.
                                    double percent = (pos / dur) * 100;
                                    try {
                                        Integer roundedPercent = (int) Math.ceil(percent);
                                        currentMediaObject.put("percent", roundedPercent);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                                sendMessage(PlayerState.PLAYING);
                            }
                        }, 0, 1000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                try {
                    // Stores the download percent reported by the player into the track record
                    // before broadcasting BUFFERING.
                    currentMediaObject.put("buffering_percent", percent);
                    sendMessage(PlayerState.BUFFERING);
                } catch (Exception e) {
                }
            }
        });
        // ORDER advances through playNext and wraps to entry 0 after the last; REPEAT reloads the
        // same index; SHIFT only stops the progress timer and leaves the player at the end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                audioManager.abandonAudioFocus(mAudioFocusChange);
                if (playMode == PlayMode.ORDER) playNext();
                else if (playMode == PlayMode.REPEAT) play(currentMediaIndex);
                else if (playMode == PlayMode.SHIFT) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }

            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.d(toString(), "播放出错");
                // Returning false makes MediaPlayer call the completion listener, so an error
                // moves on according to the play mode as if the track had ended.
                return false;
            }
        });

    }

    public void setPlayMode(PlayMode mode) {
        this.playMode = mode;
    }

    public PlayMode getPlayMode() {
        return this.playMode;
    }

    /**
     * The list is kept by reference and currentMediaIndex is left unchanged.
     */
    public void setPlayList(List<JSONObject> playList) {
        this.playList = playList;
    }

    public void play(Integer index) {
        if (playList == null) {
            return;
        }
        // Any out-of-range index falls back to the first entry, e.g. index 5 on a three-entry list
        // plays entry 0.
        if (index < 0 || index >= playList.size()) {
            index = 0;
        }
        try {
            paused = false;
            this.currentMediaIndex = index;
            currentMediaObject = playList.get(index);
            //添加演奏历史
            JSONObject data = new JSONObject();
            // A missing id, name or playurl makes getString throw, which lands in the outer catch
            // before any loading starts; uid alone is optional and stored as null.
            data.put("id", currentMediaObject.getString("id"));
            data.put("name", currentMediaObject.getString("name"));
            String uid = null;
            try {
                uid = currentMediaObject.getString("uid");
            } catch (Exception e) {
            }
            data.put("uid", uid);
            data.put("playurl", currentMediaObject.getString("playurl"));
            PlayHistoryUtil.add(this, data);
            MessageEvent historyEvent = new MessageEvent();
            historyEvent.setType("i_listen_history_page_update");
            EventBus.getDefault().post(historyEvent);

            // Sent after currentMediaObject is switched, so the ENDED broadcast already carries
            // the newly selected track.
            sendMessage(PlayerState.ENDED);
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            // The new timer is not scheduled here; onPrepared schedules it once the player has
            // started.
            timer = new Timer();
            // The cover lookup runs asynchronously alongside preparation of the audio.
            downloadConver();

            // Returns the player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            boolean local = false;
            try {
                local = currentMediaObject.getBoolean("local");
            } catch (Exception e) {
            }
            try {
                audioManager.abandonAudioFocus(mAudioFocusChange);
            } catch (Exception e) {
                Log.e(TAG, "音频焦点还未获取");
            }
            // Playback goes ahead even when focus is not granted; hasAudioFocus then keeps its
            // earlier value.
            int result = audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
                Log.i(TAG, "获取音频焦点成功");
            }

            if (!local) {
                // The remote address is the playurl value plus ".m4a", and the proxy returns a
                // local URL that caches the stream while serving it.
                String url = "http://zj.music.example/" + currentMediaObject.getString("playurl") + ".m4a";
                String proxyUrl = proxyCacheServer.getProxyUrl(url);
                Log.i(TAG, "网络歌曲: " + proxyUrl);
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                // 混响效果尚未创建时跳过
                if (mPresetReverb != null) {
                    mPresetReverb.setPreset((short) 7);
                }
                // READY goes out as soon as preparation has been requested; BUFFER_COMPLATE
                // follows later from onPrepared.
                sendMessage(PlayerState.READY);
            } else {
                String url = null;
                try {
                    // Without local_path the URL stays null, setDataSource fails, and the outer
                    // catch only logs the error.
                    url = currentMediaObject.getString("local_path");
                } catch (Exception e) {
                }
                Log.i(TAG, "本地歌曲: " + url);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                sendMessage(PlayerState.READY);
            }
        } catch (Exception e) {
            Log.i(TAG, "播放发生错误: " + e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the track's hits record as JSON and copies its pic field, as an image URL, and its
     * name field into the track as conver and artist.
     */
    private void downloadConver() {
        String id = null;
        try {
            id = this.currentMediaObject.getString("id");
        } catch (Exception ex) {
        }
        final String url = "http://app.music.example/ajax.php?a=hits&id=" + id + "&datatype=json";
        // The answer belongs to this track, even if another one is playing by the time it comes.
        final JSONObject track = this.currentMediaObject;
        Log.e("正在获取歌曲封面信息: ", url);
        HttpRequest.get(this, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("获取歌曲封面信息", url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read into a string before the response
                // is closed; a parse error or missing key skips the CONVER_READY broadcast.
                String text = response.body().string();
                response.close();
                Log.e("获取歌曲封面信息", "成功"+text);
                try {
                    JSONObject obj = new JSONObject(text);
                    String covUrl = "http://img.music.example/" + obj.getString("pic");
                    String artist = obj.getString("name");
                    track.put("conver", covUrl);
                    track.put("artist", artist);
                    // sendMessage broadcasts whatever track is current now, which can differ from
                    // the one just updated.
                    sendMessage(PlayerState.CONVER_READY);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Resumes playback: re-requests focus, starts the player, clears paused and replaces the
     * progress timer with one that ticks at once and then every second.
     */
    public void goon() {
        try {
            audioManager.abandonAudioFocus(mAudioFocusChange);
        } catch (Exception e) {
            Log.e(TAG, "音频焦点还未获取");
        }
        try {
            int result = audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
                Log.i(TAG, "获取音频焦点成功");
            }
            sendMessage(PlayerState.GOONED);
            mediaPlayer.start();
            sendMessage(PlayerState.PLAYING);

            paused = false;
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        currentMediaObject.put("position", formatTime(mediaPlayer.getCurrentPosition()));
                        currentMediaObject.put("duration", formatTime(mediaPlayer.getDuration()));
                        double pos = mediaPlayer.getCurrentPosition();
                        double dur = mediaPlayer.getDuration();
                        double percent = (pos / dur) * 100;
                        try {
                            Integer roundedPercent = (int) Math.ceil(percent);
                            currentMediaObject.put("percent", roundedPercent);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                    sendMessage(PlayerState.PLAYING);
                }
            }, 0, 1000);
        } catch (Exception e) {
        }

    }

    /**
     * Steps back one entry and wraps, e.g. from index 0 in a four-entry list to index 3.
     */
    public void playPrev() {
        if (playList == null) {
            return;
        }
        Integer index = currentMediaIndex - 1;
        if (index < 0) index = playList.size() - 1;
        play(index);
    }

    /**
     * Steps forward one entry and wraps from the last entry to index 0.
     */
    public void playNext() {
        if (playList == null) {
            return;
        }
        Integer index = currentMediaIndex + 1;
        if (index >= playList.size()) index = 0;
        play(index);
    }


    /**
     * Cancelling the timer stops the per-second PLAYING broadcasts, so PAUSED is the last state
     * listeners see.
     */
    public void  pause() {
        try {
            if (!keepAudioFocus) audioManager.abandonAudioFocus(mAudioFocusChange);
        } catch (Exception e) {
            Log.e(TAG, "音频焦点还未获取");
        }
        try {
            mediaPlayer.pause();
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            sendMessage(PlayerState.PAUSED);
            paused = true;
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player's native resources but keeps the field pointing at the released
     * instance, and leaves focus, receiver and sleep timer untouched.
     */
    public void stop() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handed to clients by onBind; getService returns the running service instance itself.
     */
    public final class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Re-broadcasts the current track record with CONVER_READY without changing playback.
     */
    public void notifyOtherActivity() {
        sendMessage(PlayerState.CONVER_READY);
    }

    /**
     * progress is a percentage of the duration, e.g. 25 of 240000 ms seeks to 60000 ms; the int
     * product stays in range for durations up to about 21,474,836 ms at progress 100.
     */
    public void seek(Integer progress) {
        try {
            Integer position = (mediaPlayer.getDuration() * progress) / 100;
            mediaPlayer.seekTo(position);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the sleep timer, releases the player, unregisters the headset receiver and drops
     * focus; all steps share one try, so an exception skips the rest.
     */
    public void destory() {
        try {
            setInterval(0);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }

            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }

            if (hasAudioFocus && audioManager != null) {
                audioManager.abandonAudioFocus(mAudioFocusChange);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same effect as setPlayMode.
     */
    public void setMode(PlayMode mode) {
        this.playMode = mode;
    }

    public IBinder onBind(Intent intent) {
        Log.i("INFO", "获取播放器服务");
        return new PlayerBinder();
    }

    /**
     * Broadcasts action com.elravia.player with the state enum and the track JSON as a string;
     * before the first play there is no track and nothing is sent.
     */
    protected void sendMessage(PlayerState state) {
        if (currentMediaObject == null) return;
        playerState = state;
        Intent intent = new Intent();
        intent.setAction("com.elravia.player");
        intent.putExtra("state", state);
        try {
            intent.putExtra("object", currentMediaObject.toString());
            sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds, e.g. 65000 gives "1:05" and 600000
     * gives "10:00"; minutes are not padded or split into hours.
     */
    private String formatTime(int msec) {
        int seconds = msec / 1000;
        if (seconds % 60 < 10) {
            return (seconds / 60) + ":0" + (seconds % 60);
        }
        return (seconds / 60) + ":" + (seconds % 60);
    }

    /**
     * Minutes of the armed sleep timer, reset to 0 once it fires.
     */
    public long intervalTime = 0;
    private Timer intervalTimer;
    /**
     * Any running sleep timer is cancelled first; a positive value schedules a single run after
     * that many minutes, e.g. 30 gives 1,800,000 ms, while zero or less only cancels.
     */
    public void setInterval(long minutes){
        if(this.intervalTimer != null){
            this.intervalTimer.purge();
            this.intervalTimer.cancel();
            this.intervalTimer = null;
        }

        this.intervalTime = minutes;

        if(minutes > 0){
            this.intervalTimer = new Timer();
            this.intervalTimer.schedule(new TimerTask() {
                public void run() {
                    // Tells the player screen through EventBus that the sleep time has elapsed
                    // before playback is paused.
                    MessageEvent event = new MessageEvent();
                    event.setPageName("activity.PlayerActivity");
                    event.setType("interval_complate");
                    EventBus.getDefault().post(event);
                    Log.i("定时关闭", "延时关闭时间到达，暂停歌曲播放");
                    intervalTime = 0;
                    pause();
                    // Runs on the timer's own thread; cancelling the timer from inside its task
                    // ends it after this run.
                    PlayerService.this.intervalTimer.purge();
                    PlayerService.this.intervalTimer.cancel();
                    PlayerService.this.intervalTimer = null;
                }
            }, minutes * 1000 * 60);
        }else{
            Log.i("定时关闭", "取消延时关闭");
        }
    }

    /**
     * Pauses when a Bluetooth headset disconnects or a wired headset is unplugged; a wired plug-in
     * (state 1) is only logged and does not resume playback.
     */
    public class HeadSetReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Reads the adapter's current headset profile state rather than the broadcast
                // extras, so any connection change pauses only when the headset ends up
                // disconnected.
                int headsetState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                if (headsetState == BluetoothProfile.STATE_DISCONNECTED) {
                    pause();
                    Log.i(TAG, "蓝牙设备已经断开连接");
                }
            }
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        pause();
                        Log.i(TAG, "耳机已经拔出");
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        Log.i(TAG, "耳机已经连接");
                    }

                }
            }
        }
    }

}
