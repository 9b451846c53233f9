/*
 * Drives the full-screen player page: it mirrors the playback state held by playerService, sends
 * the user's control taps back to it, and adds download, favorite, sleep-timer and share actions
 * for the current track. State arrives three ways: restorePlayerState reads the service directly,
 * PlayerReceiver handles "com.elravia.player" broadcasts, and onEventReceive handles MessageEvent
 * types such as download progress and login results. Network and callback results are funneled
 * into messageHandler as integer codes 1 to 7, so view changes run on that handler's looper. The
 * current track is the JSON object playerService.currentMediaObject, read through keys such as
 * "id", "name", "conver" and "playurl".
 */
package com.elravia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elravia.MessageCallback;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.component.CustomPopupDialog;
import com.elravia.component.RotateImageView;
import com.elravia.service.PlayerService;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.DatabaseHelper;
import com.elravia.util.DatabaseManager;
import com.elravia.util.FastBlur;
import com.elravia.util.HttpRequest;
import com.elravia.util.SharedPreferencesUtil;
import com.elravia.util.StatusBarUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;

import org.json.JSONObject;

/**
 * Reads playerService, downloadService, userService and pageName from BaseActivity; none of them
 * is assigned in this class.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * Registered in init during onCreate and unregistered in onDestroy, so broadcasts only touch
     * views while the activity exists.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Popups built once in onCreate around dialogView and shareDialogView. Both
     * MessageCallback.onStart methods overwrite dialog with the loading dialog, so onError,
     * onSuccess and handler code 5 dismiss whichever dialog the field last held.
     */
    private CustomPopupDialog dialog, shareDialog;
    private View dialogView, shareDialogView;
    /**
     * Sleep-timer picker labels whose positions the picker listener relies on: index 0 turns the
     * timer off, 1 to 4 hold a minute count before the "分钟" suffix, and 5 opens the custom-minutes
     * input.
     */
    private List<String> timeList = new ArrayList<String>();

    /**
     * Per-code UI updates posted from network callbacks and MessageCallbacks: 1 blurs a cover
     * bitmap into the page background, 2 and 3 set the like icon to favorited or not, 4 opens the
     * download detail, 5 queues a download task, 6 and 7 swap the popup's download button with its
     * loading row and back. The no-argument Handler binds to the looper of the thread creating the
     * activity, which is the main thread.
     */
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                // message.obj must be the decoded cover Bitmap from setBackgroundConver; any
                // failure in the blur or layout lookup is swallowed and the background stays as it
                // was.
                case 1:
                    try {
                        Bitmap bitmap = (Bitmap) message.obj;
                        Bitmap blurredBitmap = new FastBlur().blurBitmap(PlayerActivity.this, bitmap, 25, 0.3f);
                        BitmapDrawable background = new BitmapDrawable(blurredBitmap);
                        LinearLayout layout = findViewById(R.id.player_page);
                        layout.setBackgroundDrawable(background);
                    } catch (Exception e) {

                    }
                    break;
                // Code 2 is sent for a favorited track ("add" from addLike, or isfav "1"), code 3
                // for the opposite; both only reload the first child icon of the like button.
                case 2:
                    try {
                        LinearLayout btn = findViewById(R.id.btn_like);
                        ImageView icon = (ImageView) btn.getChildAt(0);
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(PlayerActivity.this).load(R.drawable.player_faved).apply(options).into(icon);
                    } catch (Exception e) {

                    }
                    break;
                case 3:
                    try {
                        LinearLayout btn = findViewById(R.id.btn_like);
                        ImageView icon = (ImageView) btn.getChildAt(0);
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(PlayerActivity.this).load(R.drawable.player_fav).apply(options).into(icon);
                    } catch (Exception e) {

                    }
                    break;
                // obj is the download-info JSON from downloadCallback, with its status key already
                // removed.
                case 4:
                    JSONObject data = (JSONObject) message.obj;
                    showDownloadDetail(data);
                    break;
                // Closes the popup held in dialog and hands the task built in downloadTrackFile to
                // the download service; with no service the task is dropped.
                case 5:
                    dialog.dismiss();
                    JSONObject downloadTask = (JSONObject) message.obj;
                    if (downloadService != null) {
                        downloadService.addTask(downloadTask);
                    }
                    break;
                // Codes 6 and 7 bracket the file-URL request in downloadTrackFile: 6 hides the
                // popup's download button behind a loading row before the request, 7 restores it
                // when a response or failure arrives.
                case 6:
                    LinearLayout _downloadButton = dialogView.findViewById(R.id.btn_download_container);
                    _downloadButton.setVisibility(LinearLayout.GONE);
                    LinearLayout _downloadRequestLoadingContainer = dialogView.findViewById(R.id.btn_download_request_loading_container);
                    _downloadRequestLoadingContainer.setVisibility(LinearLayout.VISIBLE);
                    break;
                case 7:
                    LinearLayout downloadButton = dialogView.findViewById(R.id.btn_download_container);
                    downloadButton.setVisibility(LinearLayout.VISIBLE);
                    LinearLayout downloadRequestLoadingContainer = dialogView.findViewById(R.id.btn_download_request_loading_container);
                    downloadRequestLoadingContainer.setVisibility(LinearLayout.GONE);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Result handler for userService.addLike, passed in both by the like button and by the
     * login_callback event.
     */
    private MessageCallback messageCallback = new MessageCallback() {

        @Override
        public void onStart() {
            // Stores the loading dialog in the shared dialog field so the later onError or
            // onSuccess can close it.
            dialog = CustomAlertDialog.showLoading(PlayerActivity.this);
        }

        @Override
        public void onError(String message) {
            dialog.dismiss();
            // The toast goes through runOnUiThread, so this callback can be invoked off the main
            // thread without touching views directly.
            runOnUiThread(() -> Toast.makeText(PlayerActivity.this, message, Toast.LENGTH_LONG).show());
        }

        @Override
        public void onSuccess(Object data) {

            dialog.dismiss();

            // Null data counts as a failure; otherwise the string "add" maps to handler code 2
            // (favorited icon) and any other string to code 3.
            if (data == null) {
                runOnUiThread(() -> Toast.makeText(PlayerActivity.this, "系统错误!", Toast.LENGTH_LONG).show());
            } else {
                String type = (String) data;
                Message message = new Message();
                message.what = type.equals("add") ? 2 : 3;
                messageHandler.sendMessage(message);
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // The layout must be set before init, since init looks up every control with
            // findViewById; any setup exception is shown as a toast instead of crashing.
            setContentView(R.layout.activity_player);

            init();

            // 状态栏高度
            LinearLayout title = findViewById(R.id.player_page_title_bar);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
            // Pushes the title bar below the status bar: the top margin is the status bar height
            // plus 20 px, so a 72 px bar gives 92.
            lp.topMargin = StatusBarUtils.getStatusBarHeight(this) + 20;
            title.setLayoutParams(lp);

            // Both popups are built once and reused; showDownloadDetail and showShareDetail refill
            // and rebind their contents on each show.
            dialogView = LayoutInflater.from(this).inflate(R.layout.common_download_info, null);
            dialog = new CustomPopupDialog(this, dialogView, true, true, null);

            shareDialogView = LayoutInflater.from(this).inflate(R.layout.common_share_info, null);
            shareDialog = new CustomPopupDialog(this, shareDialogView, true, true, null);

        } catch (Exception e) {
            Toast.makeText(PlayerActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onServiceConnectedSuccess() {
        // restorePlayerState reads playerService directly, and this hook is where the page is
        // synced to the service's mode, track and play state; failures inside it are only logged.
        restorePlayerState();
    }

    private void init() {

        timeList.add("关闭定时");
        timeList.add("15分钟");
        timeList.add("30分钟");
        timeList.add("60分钟");
        timeList.add("90分钟");
        timeList.add("自定义");

        playerReceiver = new PlayerReceiver();
        // Only broadcasts with this action reach PlayerReceiver, which expects a "state"
        // PlayerState extra and an "object" JSON string.
        IntentFilter filter = new IntentFilter("com.elravia.player");
        registerReceiver(playerReceiver, filter);

        // Play and pause are separate views; the receiver and restorePlayerState show one and hide
        // the other according to the playback state.
        ImageView btnPlay = findViewById(R.id.player_btn_play);
        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService != null) {
                    playerService.goon();
                }
            }
        });

        ImageView btnPause = findViewById(R.id.player_btn_pause);
        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService != null) {
                    playerService.pause();
                }
            }
        });

        ImageView btnPrev = findViewById(R.id.player_btn_prev);
        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService != null) {
                    playerService.playPrev();
                }
            }
        });

        ImageView btnNext = findViewById(R.id.player_btn_next);
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService != null) {
                    playerService.playNext();
                }
            }
        });

        ImageView topShare = findViewById(R.id.btn_top_share);
        topShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The try block turns a missing service or a failing share popup into a silent
                    // no-op.
                    if (playerService.currentMediaObject != null) {
                        showShareDetail(playerService.currentMediaObject);
                    }
                } catch (Exception e) {

                }

            }
        });

        LinearLayout shareBtn = findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (playerService != null && playerService.currentMediaObject != null) {
                    showShareDetail(playerService.currentMediaObject);
                }

            }
        });

        LinearLayout downloadBtn = findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag holds the download state: 0 not downloaded, 1 already in the local
                // tracks table, 2 downloading; an untagged button counts as -1 and behaves like 0.
                Object tag = view.getTag();
                Integer state = -1;
                if (tag != null) {
                    state = (Integer) tag;
                }

                // Already downloaded or still in progress, so the tap does nothing.
                if (state == 1 || state == 2) {
                    return;
                }

                if (downloadService != null) {
                    JSONObject item = playerService.currentMediaObject;
                    // Tracks flagged "local" are not requested from the server. If item is null
                    // the getBoolean call throws, the catch leaves isLocal false, and the null
                    // check below skips the request.
                    boolean isLocal = false;
                    try {
                        isLocal = item.getBoolean("local");
                    } catch (Exception e) {

                    }
                    if (item != null) {
                        if (!isLocal) {
                            // Goes through userService to downloadCallback, which opens the detail
                            // popup via handler code 4.
                            downloadTrack(item);
                        } else {
                            Toast.makeText(PlayerActivity.this, "本地舞曲不支持下载~", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });

        LinearLayout like = findViewById(R.id.btn_like);
        like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (userService != null) {
                    try {
                        // The track id comes from the service's current object; a missing service
                        // or id is swallowed and no like request is made.
                        String musicId = playerService.currentMediaObject.getString("id");
                        userService.addLike(musicId, pageName, messageCallback);
                    } catch (Exception e) {

                    }
                }

            }
        });

        final LinearLayout btnPlayerMode = findViewById(R.id.btn_player_mode);
        btnPlayerMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ImageView icon = (ImageView) btnPlayerMode.getChildAt(0);
                TextView txt = (TextView) btnPlayerMode.getChildAt(1);

                // The tag names the mode currently shown: each tap flips "order" to "repeat" or
                // back, updates icon and label, and tells the service. A tag that is neither value
                // changes nothing.
                String tag = (String) view.getTag();
                if (tag.equals("order")) {
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(view.getContext()).load(R.drawable.player_repeat).apply(options).into(icon);
                    txt.setText("单曲");
                    view.setTag("repeat");
                    playerService.setMode(PlayerService.PlayMode.REPEAT);
                } else if (tag.equals("repeat")) {
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(view.getContext()).load(R.drawable.player_order).apply(options).into(icon);
                    txt.setText("列表");
                    view.setTag("order");
                    playerService.setMode(PlayerService.PlayMode.ORDER);
                }

            }
        });

        ImageView interval = findViewById(R.id.player_interval);
        interval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Preselects the picker row matching the running timer: intervalTime 30 builds
                // "30分钟" and selects index 2. A value not in the list, such as a custom 45, leaves
                // row 0 selected.
                int defaultPosition = 0;
                if (playerService.intervalTime != 0) {
                    for (int i = 0; i < timeList.size(); i++) {
                        String time = String.valueOf(playerService.intervalTime);
                        if (timeList.get(i).equals(time + "分钟")) {
                            defaultPosition = i;
                            break;
                        }
                    }
                }

                OptionsPickerView pvOptions = new OptionsPickerBuilder(PlayerActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {

                        // options1 is the picked row: 0 cancels the timer, 1 to 4 use the minutes
                        // in the label, and any other row (only 5 exists) asks for a custom
                        // number.
                        if (options1 == 0) {
                            playerService.setInterval(0);
                            Toast.makeText(PlayerActivity.this, "您已经取消延时关闭", Toast.LENGTH_SHORT).show();
                        } else if (options1 < 5 && options1 > 0) {
                            // Strips the suffix to get minutes: row 3, "60分钟", becomes "60" and
                            // setInterval(60).
                            String intervalText = timeList.get(options1).replace("分钟", "");
                            long time = Long.parseLong(intervalText);
                            playerService.setInterval(time);
                            String message = "播放将在" + intervalText + "分钟后关闭";
                            Toast.makeText(PlayerActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            final View intervalDialogView = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.common_interval_info, null);
                            new AlertDialog.Builder(PlayerActivity.this).setView(intervalDialogView).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText input = intervalDialogView.findViewById(R.id.interval_time);
                                    String time = input.getText().toString();
                                    // An empty field shows a prompt and returns without changing
                                    // the timer; the AlertDialog still closes, because its
                                    // positive button dismisses it.
                                    if (time.length() == 0) {
                                        Toast.makeText(PlayerActivity.this, "请输入延时分钟数", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    long longTime = Long.parseLong(time);
                                    playerService.setInterval(longTime);
                                    String message = "播放将在" + longTime + "分钟后关闭";
                                    Toast.makeText(PlayerActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton("取消", null).show();
                        }

                    }
                }).setTitleText("请选择延时关闭时间").setSelectOptions(defaultPosition).build();
                pvOptions.setPicker(timeList);
                pvOptions.show();

            }

        });

        ImageView photo = findViewById(R.id.player_photo);
        // Shows the bundled placeholder in a circle until restorePlayerState or a CONVER_READY
        // broadcast loads the track cover.
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.drawable.player).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).load(R.drawable.player).apply(options).into(photo);


        ImageView btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                PlayerActivity.this.finish();
                overridePendingTransition(0, R.anim.translate_out);
            }
        });

        SeekBar seekBar = findViewById(R.id.player_seek_bar);
        // Starts blank, with no progress, a full secondary (buffered) bar and both times at 00:00,
        // until the service reports otherwise.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(100);

        TextView current = findViewById(R.id.player_currenttime);
        current.setText("00:00");
        TextView total = findViewById(R.id.player_totaltime);
        total.setText("00:00");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, passing the bar's progress value, the same scale
                // the broadcast "percent" field is written into; mid-drag changes are ignored.
                if (playerService != null) {
                    playerService.seek(seekBar.getProgress());
                }
            }
        });

        Drawable drawable = seekBar.getThumb();
        // SRC_ATOP keeps the thumb's shape and replaces only its colour.
        drawable.setColorFilter(Color.parseColor("#00C9F7"), PorterDuff.Mode.SRC_ATOP);

    }

    private void restorePlayerState() {

        try {

            // Syncs the mode button by setting its tag to the opposite mode and clicking it: with
            // ORDER the tag becomes "repeat", the click runs the repeat branch, shows the order
            // icon, sets the tag back to "order" and calls setMode(ORDER), which the service
            // already has.
            LinearLayout btnPlayerMode = findViewById(R.id.btn_player_mode);
            if (playerService.getPlayMode() == PlayerService.PlayMode.ORDER) {
                btnPlayerMode.setTag("repeat");
                btnPlayerMode.performClick();
            } else if (playerService.getPlayMode() == PlayerService.PlayMode.REPEAT) {
                btnPlayerMode.setTag("order");
                btnPlayerMode.performClick();
            }

            JSONObject item = playerService.currentMediaObject;
            // With no current track only the mode button is restored.
            if (item == null) {
                return;
            }

            RotateImageView photo = findViewById(R.id.player_photo);

            String conver = null;

            try {
                conver = item.getString("conver");
            } catch (Exception e) {

            }

            // The cover URL feeds both the blurred page background, fetched separately by
            // setBackgroundConver, and the round photo.
            if (conver != null) {

                setBackgroundConver(conver);

                RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this).load(item.getString("conver")).apply(options).into(photo);
            }

            // Each value keeps its 00:00 default when its key is missing; position is read first,
            // so a missing position also skips reading duration.
            String position = "00:00";
            String duration = "00:00";
            try {
                position = item.getString("position");
                duration = item.getString("duration");
            } catch (Exception e) {

            }

            TextView name = findViewById(R.id.player_track_name);
            name.setText(item.getString("name"));

            TextView txtPosition = findViewById(R.id.player_currenttime);
            txtPosition.setText(position);

            TextView txtDuration = findViewById(R.id.player_totaltime);
            txtDuration.setText(duration);

            // Seek position comes from the integer "percent" field, or 0 when it is absent.
            Integer percent = 0;
            try {
                percent = item.getInt("percent");
            }catch (Exception e){

            }
            SeekBar seekBar = findViewById(R.id.player_seek_bar);
            seekBar.setProgress(percent);

            // The paused flag is checked before playerState, so a paused service shows the play
            // button and stops the photo even if its state reads PLAYING or BUFFERING. Any other
            // state changes neither button nor photo.
            if (playerService.paused) {
                final ImageView btnPlay = findViewById(R.id.player_btn_play);
                final ImageView btnPause = findViewById(R.id.player_btn_pause);
                try {
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPause.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                photo.pause();
            } else if (playerService.playerState == PlayerService.PlayerState.PLAYING || playerService.playerState == PlayerService.PlayerState.BUFFERING) {
                final ImageView btnPlay = findViewById(R.id.player_btn_play);
                final ImageView btnPause = findViewById(R.id.player_btn_pause);
                try {
                    btnPlay.setVisibility(View.GONE);
                    btnPause.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                photo.start();
            }

            // 下载
            boolean exists = checkExists(item);
            // Marks the download button from the local tracks table: tag 1 blocks further download
            // taps, tag 0 allows them.
            LinearLayout downloadButton = findViewById(R.id.btn_download);
            final ImageView icon = (ImageView) downloadButton.getChildAt(0);
            final TextView txt = (TextView) downloadButton.getChildAt(1);

            if (exists) {
                RequestOptions downloadOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(downloadButton.getContext()).load(R.drawable.downloaded_icon).apply(downloadOptions).into(icon);
                downloadButton.setTag(1);
            } else {
                RequestOptions downloadOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(downloadButton.getContext()).load(R.drawable.download_icon).apply(downloadOptions).into(icon);
                downloadButton.setTag(0);
            }

            // 收藏
            checkFavorite(item);

            // 延时关闭
            setIntervalState();

        } catch (Exception e) {
            // Any failure aborts the rest of the restore and only its message is logged.
            Log.i("PlayerActivity", e.getLocalizedMessage());
        }

    }

    private void setBackgroundConver(final String url) {

        Log.e("正在下载封面图片", url);

        // Fetches the cover image itself so it can be blurred; the decoded bitmap goes to handler
        // code 1, which sets the page background.
        HttpRequest.get(PlayerActivity.this, url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("封面图片下载失败", e.toString());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Log.e("封面图片下载成功", url);

                // The bitmap is decoded before the response is closed, because the stream belongs
                // to the response body.
                InputStream is = response.body().byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                response.close();
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                messageHandler.sendMessage(message);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null guard covers an onCreate that failed before init registered the receiver.
        if(playerReceiver != null) {
            unregisterReceiver(playerReceiver);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the close button's, slides out with translate_out and no enter
        // animation.
        overridePendingTransition(0, R.anim.translate_out);
    }

    /**
     * Non-static inner receiver, so it can call the activity's findViewById. Each case updates
     * only the views tied to that PlayerState, using the track JSON from the "object" extra.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The state extra is read as a Serializable and cast to PlayerService.PlayerState.
            PlayerService.PlayerState playerState = (PlayerService.PlayerState) intent.getSerializableExtra("state");

            JSONObject data = null;
            try {
                data = new JSONObject(intent.getStringExtra("object"));
            } catch (Exception e) {

            }

            // A missing or unparseable "object" extra drops the broadcast before any state is
            // handled.
            if (data == null) {
                return;
            }

            switch (playerState) {
                // A track is loaded but not yet playing: shows its name, resets the times, shows
                // the play button and a full buffer bar, then refreshes the download button and
                // the favorite icon for this track.
                case READY:
                    TextView name = findViewById(R.id.player_track_name);
                    try {
                        name.setText(data.getString("name"));

                        SeekBar seekBar = findViewById(R.id.player_seek_bar);
                        seekBar.setSecondaryProgress(100);

                        ImageView btnPlay = findViewById(R.id.player_btn_play);
                        ImageView btnPause = findViewById(R.id.player_btn_pause);
                        btnPlay.setVisibility(View.VISIBLE);
                        btnPause.setVisibility(View.GONE);

                        TextView current = findViewById(R.id.player_currenttime);
                        current.setText("00:00");
                        TextView total = findViewById(R.id.player_totaltime);
                        total.setText("00:00");

                    } catch (Exception e) {

                    }

                    // Sits outside the try above, so a failed view update there does not skip the
                    // download and favorite refresh.
                    boolean exists = checkExists(data);
                    if (exists) {
                        LinearLayout downloadButton = findViewById(R.id.btn_download);
                        final ImageView icon = (ImageView) downloadButton.getChildAt(0);
                        final TextView txt = (TextView) downloadButton.getChildAt(1);
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(downloadButton.getContext()).load(R.drawable.downloaded_icon).apply(options).into(icon);
                        txt.setText("下载");
                        downloadButton.setTag(1);
                    } else {

                        LinearLayout downloadButton = findViewById(R.id.btn_download);
                        final ImageView icon = (ImageView) downloadButton.getChildAt(0);
                        final TextView txt = (TextView) downloadButton.getChildAt(1);

                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        try {
                            Glide.with(downloadButton.getContext()).load(R.drawable.download_icon).apply(options).into(icon);
                        } catch (Exception e) {

                        }
                        txt.setText("下载");
                        downloadButton.setTag(0);
                    }

                    checkFavorite(data);
                    break;
                // The track cover is available: loads it into the round photo, starts the
                // background blur fetch and sets the artist.
                case CONVER_READY:
                    RotateImageView photo = findViewById(R.id.player_photo);
                    TextView artistText = findViewById(R.id.player_track_artist);
                    try {
                        RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(context).load(data.getString("conver")).apply(options).into(photo);
                        setBackgroundConver(data.getString("conver"));
                        artistText.setText(data.getString("artist"));
                    } catch (Exception e) {
                        Log.e(null, e.getMessage());
                    }
                    break;
                // Periodic progress update that refreshes name, artist, times and seek position.
                case PLAYING:

                    try {
                        String position = data.getString("position");
                        String duration = data.getString("duration");

                        name = findViewById(R.id.player_track_name);
                        name.setText(data.getString("name"));

                        TextView artist = findViewById(R.id.player_track_artist);
                        artist.setText(data.getString("artist"));

                        TextView positionText = findViewById(R.id.player_currenttime);
                        positionText.setText(position);
                        TextView durationText = findViewById(R.id.player_totaltime);
                        durationText.setText(duration);

                        Integer percent = data.getInt("percent");
                        SeekBar seekBar = findViewById(R.id.player_seek_bar);
                        seekBar.setProgress(percent);

                        final RotateImageView photoPlaying = findViewById(R.id.player_photo);
                        // Starts the rotating photo only when it is not already turning, so
                        // repeated progress ticks don't restart it.
                        if (!photoPlaying.isRunning) {
                            photoPlaying.start();
                        }
                    } catch (Exception e) {

                    }

                    break;
                // Secondary progress shows the buffered share from "buffering_percent"; while the
                // service is paused this case also refreshes the whole display and shows the play
                // button.
                case BUFFERING:
                    SeekBar seekbar = findViewById(R.id.player_seek_bar);
                    try {
                        int buffering_percent = data.getInt("buffering_percent");
                        seekbar.setSecondaryProgress(buffering_percent);

                        if(playerService.paused) {
                            RotateImageView photoBuffering = findViewById(R.id.player_photo);
                            photoBuffering.pause();
                            String position = data.getString("position");
                            String duration = data.getString("duration");

                            TextView trackName = findViewById(R.id.player_track_name);
                            trackName.setText(data.getString("name"));

                            TextView positionText = findViewById(R.id.player_currenttime);
                            positionText.setText(position);
                            TextView durationText = findViewById(R.id.player_totaltime);
                            durationText.setText(duration);

                            Integer percent = data.getInt("percent");

                            seekbar.setProgress(percent);

                            ImageView btnPlay = findViewById(R.id.player_btn_play);
                            ImageView btnPause = findViewById(R.id.player_btn_pause);

                            btnPlay.setVisibility(View.VISIBLE);
                            btnPause.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {

                    }

                    break;
                // Buffering has finished and playback runs: shows pause and starts the photo.
                case BUFFER_COMPLATE:

                    ImageView btnPlayBc = findViewById(R.id.player_btn_play);
                    ImageView btnPauseBc = findViewById(R.id.player_btn_pause);
                    try {
                        btnPlayBc.setVisibility(View.GONE);
                        btnPauseBc.setVisibility(View.VISIBLE);
                    }catch (Exception e) {

                    }

                    RotateImageView photoBc = findViewById(R.id.player_photo);
                    photoBc.start();

                    break;
                // Playback paused: shows the play button and pauses the photo.
                case PAUSED:

                    ImageView btnPlayPause = findViewById(R.id.player_btn_play);
                    ImageView btnPausePause = findViewById(R.id.player_btn_pause);
                    try {
                        btnPlayPause.setVisibility(View.VISIBLE);
                        btnPausePause.setVisibility(View.GONE);
                    }catch (Exception e) {

                    }

                    RotateImageView photoPause = findViewById(R.id.player_photo);
                    photoPause.pause();

                    break;
                // Playback continued: shows pause and calls resume on the photo, where
                // BUFFER_COMPLATE calls start.
                case GOONED:
                    ImageView btnPlayGoon = findViewById(R.id.player_btn_play);
                    ImageView btnPauseGoon = findViewById(R.id.player_btn_pause);
                    try {
                        btnPlayGoon.setVisibility(View.GONE);
                        btnPauseGoon.setVisibility(View.VISIBLE);
                    }catch (Exception e) {

                    }
                    RotateImageView photoGoon = findViewById(R.id.player_photo);
                    photoGoon.resume();
                    break;
                // Playback ended: only the photo is stopped; buttons and times are left as they
                // were.
                case ENDED:
                    RotateImageView photoEnded = findViewById(R.id.player_photo);
                    photoEnded.end();
                    break;
                default:
                    break;
            }
            Log.d(this.toString(), intent.toString());
        }
    }

    /**
     * Handles app MessageEvents by their type string; unknown types are ignored.
     */
    @Override
    protected void onEventReceive(MessageEvent event) {
        switch (event.getType()) {

            // The sleep timer fired, so the timer icon is reset to its default image.
            case "interval_complate":
                Log.i("Test", "延时关闭已完成");
                ImageView interval = findViewById(R.id.player_interval);
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this).load(R.drawable.interval).apply(options).into(interval);
                break;
            case "favorite_success":
                Toast.makeText(this, "歌曲收藏成功", Toast.LENGTH_LONG).show();
                break;
            // A service call needs a login: opens LoginActivity with this page's name plus the
            // event's Bundle, which login_callback later returns.
            case "login":
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("pageName", pageName);
                intent.putExtras((Bundle) event.getData());
                startActivity(intent);
                overridePendingTransition(R.anim.translate_in,R.anim.translate_slient);
                break;
            // Retries the action that led to the login, chosen by the Bundle's "action": "addLike"
            // resends the like for trackId, "downloadTrack" rebuilds the track JSON from
            // "track_item" and restarts the download-info request.
            case "login_callback":
                Bundle callbackData = (Bundle) event.getData();
                String action = callbackData.getString("action");
                if (action.equals("addLike")) {
                    String trackId = callbackData.getString("trackId");
                    userService.addLike(trackId, pageName, messageCallback);
                } else if (action.equals("downloadTrack")) {
                    String trackItem = callbackData.getString("track_item");
                    try {
                        JSONObject item = new JSONObject(trackItem);
                        userService.downloadTrack(item, pageName, downloadCallback);
                    } catch (Exception e) {

                    }
                }
                break;
            // A finished download changes the button only when its id matches the current track;
            // it then shows the downloaded icon and tag 1.
            case "update_download_complate":

                JSONObject completedTask = (JSONObject) event.getData();
                JSONObject currentObject = playerService.currentMediaObject;
                if (currentObject == null) {
                    return;
                }

                try {
                    String trackId = completedTask.getString("id");
                    String currentTrackId = currentObject.getString("id");
                    if (trackId.equals(currentTrackId)) {
                        LinearLayout downloadButton = findViewById(R.id.btn_download);
                        final ImageView icon = (ImageView) downloadButton.getChildAt(0);
                        final TextView txt = (TextView) downloadButton.getChildAt(1);

                        RequestOptions downloadedOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(downloadButton.getContext()).load(R.drawable.downloaded_icon).apply(downloadedOptions).into(icon);
                        txt.setText("下载");
                        downloadButton.setTag(1);
                    }
                } catch (Exception e) {

                }

                break;
            case "i_download_task_page_already_running":
                JSONObject runData = (JSONObject) event.getData();
                try {
                    Toast.makeText(this, runData.getString("name") + " 已经在下载中...", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                break;
            // Progress for a running download task, ignored unless its id is the current track's
            // id.
            case "i_download_task_page_update_item":
                LinearLayout downloadButton = findViewById(R.id.btn_download);
                final ImageView icon = (ImageView) downloadButton.getChildAt(0);
                final TextView txt = (TextView) downloadButton.getChildAt(1);

                JSONObject data = (JSONObject) event.getData();
                JSONObject item = playerService.currentMediaObject;
                if (item == null) {
                    return;
                }

                try {
                    String taskId = data.getString("id");
                    String itemId = item.getString("id");
                    if (taskId.equals(itemId)) {
                        // An "error" state resets the tag to 0 so download can be tapped again.
                        if (data.getString("state").equals("error")) {
                            downloadButton.setTag(0);
                            Toast.makeText(this, data.getString("name") + " 下载出错!", Toast.LENGTH_SHORT).show();
                            txt.setText("下载");
                        } else {
                            // Tag 2 blocks download taps while progress is reported.
                            downloadButton.setTag(2);
                            Integer percent = 0;
                            long current = data.getLong("current");
                            long total = data.getLong("total");
                            // Percent rounds up: current 512 of total 2048 gives 25%, and 1 of 3
                            // gives 33.33 shown as 34%. A total of 0 yields NaN or Infinity, which
                            // the int cast turns into 0 or Integer.MAX_VALUE.
                            double pct = ((double) current / (double) total) * 100;
                            try {
                                percent = (int) Math.ceil(pct);
                                txt.setText(percent + "%");
                            } catch (Exception e) {

                            }

                        }
                    }
                } catch (Exception e) {

                }

                break;
            // Restart and start show the same started toast.
            case "i_download_task_page_restart":
            case "i_download_task_page_start":
                JSONObject startData = (JSONObject) event.getData();
                try {
                    Toast.makeText(this, startData.getString("name") + " 已经开始下载", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    private void setIntervalState() {

    }

    /**
     * Looks the track id up in the local tracks table and reports whether a row exists. A missing
     * id leaves null as the bind argument; any exception during the query returns false, so an
     * unreadable database reads as not downloaded.
     */
    private boolean checkExists(JSONObject trackObject) {
        boolean exists;
        String id = null;
        try {
            id = trackObject.getString("id");
        } catch (Exception e) {

        }
        try {
            DatabaseHelper helper = new DatabaseHelper(PlayerActivity.this);
            SQLiteDatabase db = DatabaseManager.getInstance(helper).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT id FROM tracks WHERE id=?", new String[]{id});
            // moveToFirst is true only when at least one row matched.
            exists = cursor.moveToFirst();
            cursor.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the server whether the stored user has favorited this track and posts code 2 or 3 to
     * set the like icon. Without a stored user it returns early and the icon keeps its current
     * image.
     */
    private void checkFavorite(final JSONObject item) {

        String id = null;
        try {
            id = item.getString("id");
        } catch (Exception e) {

        }

        String userId = null;
        String token = null;
        try {
            JSONObject user = SharedPreferencesUtil.getData(PlayerActivity.this, "user");
            userId = user.getString("userid");
            token = user.getString("token");
        } catch (Exception e) {

        }

        if (userId == null) {
            return;
        }

        // The _t parameter is a fresh Math.random value, making each request URL distinct so no
        // cached answer is reused.
        String url = "https://api.music-app.example/newapp?a=favtest&userid=" + userId + "&token=" + token + "&id=" + id + "&_t=" + Math.random();

        HttpRequest.get(PlayerActivity.this, url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                String responseText = response.body().string();
                response.close();
                try {
                    JSONObject responseData = new JSONObject(responseText);
                    Message message = new Message();
                    String isFav = responseData.getString("isfav");
                    // Only an "isfav" equal to "1" shows favorited; any other value shows not
                    // favorited, and an unparseable response posts nothing.
                    if (isFav.equals("1")) {
                        message.what = 2;
                    } else {
                        message.what = 3;
                    }
                    messageHandler.sendMessage(message);
                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Result handler for userService.downloadTrack; on success the response carries the track's
     * download info and reaches showDownloadDetail via code 4.
     */
    private MessageCallback downloadCallback = new MessageCallback() {

        @Override
        public void onStart() {
            dialog = CustomAlertDialog.showLoading(PlayerActivity.this);
        }

        @Override
        public void onError(String message) {
            dialog.dismiss();
            runOnUiThread(() -> Toast.makeText(PlayerActivity.this, message, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onSuccess(Object data) {
            dialog.dismiss();
            JSONObject responseData = (JSONObject) data;
            try {
                String state = responseData.getString("status");
                if (state.equals("success")) {
                    // Drops the status key; the remaining fields are read by showDownloadDetail
                    // and, after confirmation, by downloadTrackFile.
                    responseData.remove("status");
                    Message message = new Message();
                    message.what = 4;
                    message.obj = responseData;
                    messageHandler.sendMessage(message);
                } else {
                    final String errormsg = responseData.getString("errormsg");
                    runOnUiThread(() -> Toast.makeText(PlayerActivity.this, errormsg, Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(PlayerActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
            }
        }

    };

    /**
     * Starts the download flow: userService.downloadTrack reports through downloadCallback, which
     * opens the detail popup; the file itself is requested only when the download button there is
     * tapped.
     */
    private void downloadTrack(final JSONObject trackItem) {

        if (userService != null) {
            userService.downloadTrack(trackItem, pageName, downloadCallback);
        }

    }

    /**
     * Fills the reusable download popup from trackInfo and rebinds its download button to this
     * track, replacing the previous listener. The first missing field stops the filling, leaving
     * later texts as they were before.
     */
    private void showDownloadDetail(final JSONObject trackInfo) {

        dialog.show();

        TextView name = dialogView.findViewById(R.id.track_name);
        TextView trackDownloadShow = dialogView.findViewById(R.id.track_download_show);
        TextView kbps = dialogView.findViewById(R.id.kbps_text);
        TextView time = dialogView.findViewById(R.id.time_text);
        TextView filesize = dialogView.findViewById(R.id.filesize_text);
        TextView uploadTime = dialogView.findViewById(R.id.uploadtime_text);

        try {
            name.setText(trackInfo.getString("name"));
            Integer isDown = trackInfo.getInt("isdown");
            Integer uDown = trackInfo.getInt("udown");
            String charge = trackInfo.getString("charge");

            // isdown 1 allows download and udown picks the message: 0 costs "charge" Y币 (free when
            // "0"), 1 already downloaded before, 2 VIP. Any other udown leaves the previous text;
            // isdown other than 1 shows the not-available message.
            if (isDown == 1) {

                if (uDown == 0) {
                    if (charge.equals("0")) {
                        trackDownloadShow.setText("此舞曲不扣除Y币,你可以免费下载");
                    } else {
                        trackDownloadShow.setText("舞曲下载需要花费 " + charge + " Y币");
                    }

                } else if (uDown == 1) {
                    trackDownloadShow.setText("此舞曲你已经下载过了, 本次下载不再收费");
                } else if (uDown == 2) {
                    trackDownloadShow.setText("你是尊贵的VIP会员, 可任意下载舞曲");
                }

            } else {
                trackDownloadShow.setText("此歌曲暂时不提供下载!");
            }

            kbps.setText(trackInfo.getString("mp3kbps") + " Kbps");
            time.setText(trackInfo.getString("mp3time"));
            filesize.setText(trackInfo.getString("mp3size") + " MB");
            uploadTime.setText(trackInfo.getString("addtime"));

        } catch (Exception e) {

        }

        LinearLayout downloadBtn = dialogView.findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTrackFile(trackInfo);
            }
        });

    }

    /**
     * Requests the file URL for the confirmed track and, on success, builds a task that handler
     * code 5 passes to the download service.
     */
    public void downloadTrackFile(final JSONObject downloadItem) {

        // Shows the loading row first; both callbacks below send code 7 to restore the button
        // whatever the outcome.
        messageHandler.sendEmptyMessage(6);

        String id = null;

        try {
            id = downloadItem.getString("id");
        } catch (Exception e) {

        }

        String userId = null;
        String token = null;
        try {
            JSONObject user = SharedPreferencesUtil.getData(PlayerActivity.this, "user");
            userId = user.getString("userid");
            token = user.getString("token");
        } catch (Exception e) {

        }

        if (userId == null) {
            return;
        }

        String url = "https://api.music-app.example/newapp?a=dowmp3&userid=" + userId + "&token=" + token + "&id=" + id + "&_t=" + Math.random();

        HttpRequest.get(PlayerActivity.this, url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                messageHandler.sendEmptyMessage(7);

                runOnUiThread(() -> Toast.makeText(PlayerActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                messageHandler.sendEmptyMessage(7);


                String responseText = response.body().string();
                response.close();
                try {
                    JSONObject responseData = new JSONObject(responseText);
                    String state = responseData.getString("status");
                    if (state.equals("success")) {
                        // The task combines the detail object's id, name, playurl and conver with
                        // the server's mp3url and starts in "wait_for_download" state. Any missing
                        // field aborts and is shown as a toast.
                        JSONObject downloadTask = new JSONObject();
                        downloadTask.put("id", downloadItem.getString("id"));
                        downloadTask.put("name", downloadItem.getString("name"));
                        downloadTask.put("url", responseData.getString("mp3url"));
                        downloadTask.put("playurl", downloadItem.getString("playurl"));
                        downloadTask.put("conver", downloadItem.getString("conver"));
                        downloadTask.put("state", "wait_for_download");
                        Message message = new Message();
                        message.what = 5;
                        message.obj = downloadTask;
                        messageHandler.sendMessage(message);
                    } else {
                        final String errormsg = responseData.getString("errormsg");
                        runOnUiThread(() -> Toast.makeText(PlayerActivity.this, errormsg, Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(PlayerActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
                }

            }
        });

    }

    /**
     * Closes the share popup whenever a share succeeds, fails or is cancelled; the start callback
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareDialog.dismiss();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            shareDialog.dismiss();

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareDialog.dismiss();
        }

    };

    /**
     * Shows the share popup and binds cancel plus four platform buttons; a platform tap reads the
     * current track from playerService at tap time.
     */
    private void showShareDetail(final JSONObject item) {

        shareDialog.show();

        Button cancel = shareDialogView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        LinearLayout wxFriend = shareDialogView.findViewById(R.id.btn_friend);
        wxFriend.setOnClickListener(shareButtonClick);

        LinearLayout wxTimeline = shareDialogView.findViewById(R.id.btn_timeline);
        wxTimeline.setOnClickListener(shareButtonClick);

        LinearLayout qqFriend = shareDialogView.findViewById(R.id.btn_qq);
        qqFriend.setOnClickListener(shareButtonClick);

        LinearLayout qqZone = shareDialogView.findViewById(R.id.btn_qqzone);
        qqZone.setOnClickListener(shareButtonClick);

    }

    /**
     * Builds a music share for the track: a stream source derived from its playurl, a landing page
     * from its id, the title and a cover thumbnail, then sends it to the chosen platform with
     * shareListener as callback. A missing field is logged and leaves that value null.
     */
    private void doShare(final JSONObject item, SHARE_MEDIA media) {

        String source = null;
        String targetUrl = null;
        String name = null;
        String conver = null;

        try {
            source = "http://media.music-app.example/" + item.getString("playurl") + ".m4a";
            targetUrl = "http://share.music-app.example/share/?id=" + item.getString("id");
            name = item.getString("name");
            conver = item.getString("conver");
        } catch (Exception e) {
            Log.i("歌曲分享", e.getLocalizedMessage());
        }

        System.out.println(source);

        System.out.println(targetUrl);

        ShareAction action = new ShareAction(this);

        UMusic uMusic = new UMusic(source);
        uMusic.setTitle(name);
        uMusic.setThumb(new UMImage(this, conver));
        uMusic.setDescription("示例音乐网");
        uMusic.setmTargetUrl(targetUrl);

        action.withMedia(uMusic);
        action.setPlatform(media);
        action.setCallback(shareListener);
        action.share();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to UMShareAPI, which the share SDK needs to finish shares that
        // return through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the tapped button's id to a SHARE_MEDIA target, checks that the matching client app is
     * installed, and shares the service's current track.
     */
    private OnClickListener shareButtonClick = new OnClickListener() {
        @Override
        public void onClick(View view) {

            SHARE_MEDIA media = null;
            if (view.getId() == R.id.btn_friend) {
                media = SHARE_MEDIA.WEIXIN;
            }
            if (view.getId() == R.id.btn_timeline) {
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
            }
            if (view.getId() == R.id.btn_qq) {
                media = SHARE_MEDIA.QQ;
            }
            if (view.getId() == R.id.btn_qqzone) {
                media = SHARE_MEDIA.QZONE;
            }

            // Missing client app: shows a toast, closes the popup and does not share.
            if (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.QZONE) {
                if (!isQQAppInstalled()) {
                    Toast.makeText(PlayerActivity.this, "QQ客户端未安装", Toast.LENGTH_SHORT).show();
                    shareDialog.dismiss();
                    return;
                }
            }

            if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                if (!isWeChatAppInstalled()) {
                    Toast.makeText(PlayerActivity.this, "微信客户端未安装", Toast.LENGTH_SHORT).show();
                    shareDialog.dismiss();
                    return;
                }
            }

            JSONObject item = playerService.currentMediaObject;
            doShare(item, media);

        }
    };

}
