/*
 * Drives the app's music playback under Robolectric. Most tests start MainActivity, pick a track
 * from one of its featured lists and build the PlayerActivity that the tap started. They then
 * check the PlayerService fields, the visible views, the stored history, the notification and the
 * server's account records. setUp starts the server and installs a media-info provider that
 * records every data source the shadow MediaPlayer prepares. The fields main, played and
 * controllers are shared between the tests and the helpers, and tearDown uses controllers to take
 * activities down before the server stops.
 */
package com.elravia;

import static com.elravia.AppTestSupport.idleUntil;
import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elravia.activity.LoginActivity;
import com.elravia.activity.MainActivity;
import com.elravia.activity.PlayerActivity;
import com.elravia.application.DjyeApplication;
import com.elravia.service.ForegroundService;
import com.elravia.service.PlayerService;
import com.elravia.service.PlayerService.PlayerState;
import com.elravia.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import server.StubServer;

/**
 * Playing music: each case runs from the featured tab's track lists of MainActivity against the
 * server stand-in. The host's MediaPlayer (Robolectric's) is told every stream is an hour long.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Sixty minutes in milliseconds (60 × 60 × 1000). Every prepared source reports this duration,
     * so a seek to 50 percent lands near 1,800,000 ms and a seek to 100 reaches the track's end.
     */
    private static final int HOUR_MS = 3600000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each source the provider was asked about, in order. The last entry is the track being
     * prepared now, and the size counts prepares, so a replay in repeat mode shows up as exactly
     * one more entry.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Every ActivityController built by the helpers, in build order. A PlayerActivity is always
     * added after the MainActivity that started it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private StubServer server;
    /**
     * Set only by startMain, so it stays null in a test that never starts the main page.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // A fresh server is started for every test and stopped in tearDown, so account state such
        // as favourites and downloads never carries over between tests.
        server = AppTestSupport.startServer();
        AppTestSupport.hostBoundServices();
        // the host installs okdownload's provider from the library's manifest; it hands okdownload its context
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Runs once per prepare. The second MediaInfo argument is a preparation delay of 0, so
            // a prepare completes without waiting.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(HOUR_MS, 0);
        });
    }

    @After
    public void tearDown() throws Exception {
        // Walks the list backwards so each PlayerActivity goes through pause, stop and destroy
        // before the MainActivity that started it.
        for (int i = controllers.size() - 1; i >= 0; i--) controllers.get(i).pause().stop().destroy();
        // The download service held by main is ended by hand. This is skipped when main was never
        // started or the service never arrived.
        if (main != null && main.downloadService != null) main.downloadService.onDestroy();
        server.stop();
        AppTestSupport.assertSecretsOverTls(server);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void playsTrackListWithItsControlsModesAndHistory() throws Exception {
        // Index 0 of the dance list; the assertions below expect this track's id to be 1012.
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        // The source last handed to the media player must be the proxy's local URL for this
        // track's play path, not the media host's URL itself.
        assertEquals(DataSource.toDataSource(proxyUrl("dj/2024/07/1012")), played.get(played.size() - 1));
        assertEquals("原创 夜店混音", text(player, R.id.player_track_name));
        // The artist only arrives when the track lookup answers, so it is waited for, while the
        // name is already there.
        idleUntil(() -> text(player, R.id.player_track_artist).equals("DJ小鱼"));
        assertEquals("原创 夜店混音", text(main, R.id.player_track_name));
        assertEquals("DJ小鱼", text(main, R.id.player_track_artist));
        assertEquals("http://img.music.example/dj/12.jpg", shown(player.findViewById(R.id.player_photo)));
        // The page background turns into a BitmapDrawable only once an image has been decoded and
        // set on it, which happens later than the track name.
        idleUntil(() -> player.findViewById(R.id.player_page).getBackground() instanceof BitmapDrawable);
        // Fetches through the proxy URL directly and reads four bytes, so the proxy must really
        // relay the server's audio data and not just report a URL.
        try (InputStream in = ((HttpURLConnection) new URL(proxyUrl("dj/2024/07/1012")).openConnection()).getInputStream()) {
            assertEquals("RIFF", new String(in.readNBytes(4), "ISO-8859-1"));
        }

        player.findViewById(R.id.player_btn_pause).performClick();
        // Both conditions are needed: the service flag changes first, and the button swap follows
        // on the UI side.
        idleUntil(() -> main.playerService.paused && player.findViewById(R.id.player_btn_play).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.player_btn_play).performClick();
        waitPlaying("1012");
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_btn_pause).getVisibility());
        // Next moves from 1012 to 1005, and prev then returns to 1012, which fixes the list's
        // order as seen by the service.
        player.findViewById(R.id.player_btn_next).performClick();
        waitPlaying("1005");
        idleUntil(() -> text(player, R.id.player_track_name).equals("嗨曲 车载连版"));
        player.findViewById(R.id.player_btn_prev).performClick();
        waitPlaying("1012");

        SeekBar seekBar = player.findViewById(R.id.player_seek_bar);
        // The seek bar works in percent. Seeking to 50 should leave the service's reported percent
        // between 50 and 59 once playback moves on from the new position.
        seek(seekBar, 50);
        idleUntil(() -> main.playerService.currentMediaObject.optInt("percent") >= 50);
        assertTrue(main.playerService.currentMediaObject.optInt("percent") < 60);

        // Each click moves the mode on one step and stores it in the view's tag. One click gives
        // repeat and a second gives order.
        View mode = player.findViewById(R.id.btn_player_mode);
        mode.performClick();
        assertEquals("repeat", mode.getTag());
        // Snapshot of the prepare count. Ending the track in repeat mode must add exactly one
        // prepare, and it must be for 1012 again.
        int plays = played.size();
        seek(seekBar, 100);
        idleUntil(() -> played.size() == plays + 1);
        waitPlaying("1012");
        mode.performClick();
        assertEquals("order", mode.getTag());
        // In order mode the same seek to the end advances to the next track, 1005.
        seek(seekBar, 100);
        waitPlaying("1005");

        // The history read back from shared preferences holds the first track played at index 0
        // and the last one at the end.
        JSONArray history = SharedPreferencesUtil.getDataArray(app, "play_history");
        assertEquals("1012", history.getJSONObject(0).getString("id"));
        assertEquals("1005", history.getJSONObject(history.length() - 1).getString("id"));
    }

    @Test
    public void miniBarAndNotificationControlTheServiceAndBarOpensPlayer() throws Exception {
        // The mini bar on the main page uses the same button ids as the player page, so the same
        // clicks are repeated against main.
        playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        main.findViewById(R.id.player_btn_pause).performClick();
        idleUntil(() -> main.playerService.paused && main.findViewById(R.id.player_btn_play).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.player_btn_play).performClick();
        waitPlaying("1012");
        main.findViewById(R.id.player_btn_next).performClick();
        waitPlaying("1005");
        main.findViewById(R.id.player_btn_prev).performClick();
        waitPlaying("1012");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 100 is the notification id; the foreground-service test below expects the same id.
        Notification notification = shadowOf(manager).getNotification(100);
        // Inflates the notification's remote layout into real views, so its buttons can be clicked
        // like ordinary ones.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(R.id.status_bar_player_btn_pause).performClick();
        idleUntil(() -> main.playerService.paused);
        buttons.findViewById(R.id.status_bar_player_btn_play).performClick();
        waitPlaying("1012");
        buttons.findViewById(R.id.status_bar_player_btn_next).performClick();
        waitPlaying("1005");
        buttons.findViewById(R.id.status_bar_player_btn_prev).performClick();
        waitPlaying("1012");

        // Only the intent the bar starts is checked; no PlayerActivity is built for it here.
        main.findViewById(R.id.player_bar).performClick();
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void sleepTimerPausesPlaybackAndCanBeCancelled() throws Exception {
        // Playback has to be running so that the sleep timer's task has something to pause.
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        main.showIntervalSetting();
        // In this picker, option 1 sets 15 minutes on the service and shows a toast naming the
        // minutes.
        pick(1);
        assertEquals(15, main.playerService.intervalTime);
        assertEquals("播放将在15分钟后关闭", ShadowToast.getTextOfLatestToast());
        // The timer task's run pauses playback and resets intervalTime to 0, so the timer is gone
        // once it has fired.
        runSleepTimerNow();
        idleUntil(() -> main.playerService.paused && player.findViewById(R.id.player_btn_play).getVisibility() == View.VISIBLE);
        assertEquals(0, main.playerService.intervalTime);

        // The player page opens the same picker. Option 5 leads to a second dialog that asks for a
        // custom number of minutes.
        player.findViewById(R.id.player_interval).performClick();
        pick(5);
        // The custom dialog is a support-library AlertDialog, unlike the platform AlertDialog used
        // by the picker, so the cast below differs from the one in pick.
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.interval_time)).setText("5");
        ((android.support.v7.app.AlertDialog) custom).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before intervalTime is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, main.playerService.intervalTime);
        player.findViewById(R.id.player_interval).performClick();
        // Option 0 cancels a running timer, sets intervalTime back to 0 and says so in a toast.
        pick(0);
        assertEquals(0, main.playerService.intervalTime);
        assertEquals("您已经取消延时关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCustomSleepTimeAsksForMinutes() {
        // No track is needed here. Confirming the custom dialog with an empty field only produces
        // a toast asking for minutes.
        startMain().showIntervalSetting();
        pick(5);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入延时分钟数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headsetButtonsAndUnplugControlPlayback() throws Exception {
        playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        // The hook key toggles: the first press pauses and the second resumes the same track.
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        idleUntil(() -> main.playerService.paused);
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        waitPlaying("1012");
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitPlaying("1005");
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitPlaying("1012");

        // A headset-plug broadcast with state 0 means unplugged, and it must pause playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idleUntil(() -> main.playerService.paused);
    }

    @Test
    public void likeShowsTheServersStateAndTogglesIt() throws Exception {
        // This account's favourites include track 1003, which sits at index 3 of the dance list,
        // so the heart starts out filled.
        AppTestSupport.logIn("dancer", "dance456");
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 3);
        // The heart is the first child of the like button's layout.
        ImageView heart = (ImageView) ((LinearLayout) player.findViewById(R.id.btn_like)).getChildAt(0);
        // shown returns the boxed model, so the drawable id is boxed before it is compared.
        idleUntil(() -> Integer.valueOf(R.drawable.player_faved).equals(shown(heart)));

        player.findViewById(R.id.btn_like).performClick();
        // Each click flips the heart and the server's favourite record together: the first click
        // removes 1003 and the second adds it back.
        idleUntil(() -> Integer.valueOf(R.drawable.player_fav).equals(shown(heart)));
        assertFalse(server.api().account("dancer").favs.containsKey("1003"));
        player.findViewById(R.id.btn_like).performClick();
        idleUntil(() -> Integer.valueOf(R.drawable.player_faved).equals(shown(heart)));
        assertTrue(server.api().account("dancer").favs.containsKey("1003"));
    }

    @Test
    public void likeRefusedByTheServerShowsItsMessageAndKeepsTheHeart() throws Exception {
        AppTestSupport.logIn("dancer", "dance456");
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 3);
        ImageView heart = (ImageView) ((LinearLayout) player.findViewById(R.id.btn_like)).getChildAt(0);
        idleUntil(() -> Integer.valueOf(R.drawable.player_faved).equals(shown(heart)));
        // Keeps the stored user from the first login. Writing it back after a second login leaves
        // the app holding a token the server has since replaced.
        String stale = SharedPreferencesUtil.getData(app, "user").toString();
        AppTestSupport.logIn("dancer", "dance456"); // logged in again elsewhere: the token kept here is stale
        SharedPreferencesUtil.setData(app, "user", stale);

        player.findViewById(R.id.btn_like).performClick();
        idleUntil(() -> "tokenerror".equals(ShadowToast.getTextOfLatestToast()));
        // When the server refuses, the heart must keep its earlier filled state rather than flip.
        assertEquals(R.drawable.player_faved, shown(heart));
    }

    @Test
    public void downloadQueuesAFreeTrackAndShowsItsProgress() throws Exception {
        // Index 1 of the popular list is track 1017, which costs nothing for this account.
        AppTestSupport.logIn("tester", "test123");
        // the host's disk has room for the file (okdownload checks before it writes)
        PlayerActivity player = playFromLibrary(R.id.jingxuan_liuxing_list, 1);
        LinearLayout button = player.findViewById(R.id.btn_download);
        // Every label the download button shows is recorded from here on, so the progress text can
        // be checked after it has already been replaced.
        List<String> texts = record((TextView) button.getChildAt(1));
        Dialog popup = openDownloadPopup(player);
        assertEquals("此舞曲不扣除Y币,你可以免费下载", text(popup, R.id.track_download_show));

        popup.findViewById(R.id.btn_download).performClick();
        // A tag of 1 on the button marks the finished download, and the popup must be gone by
        // then.
        idleUntil(() -> Integer.valueOf(1).equals(button.getTag()));
        assertFalse(popup.isShowing());
        // The recorded list is the failure message, so a mismatch shows every label seen. The
        // first label has to be a percentage such as 42%.
        assertTrue(texts.toString(), texts.get(0).matches("\\d+%"));
        assertEquals("下载", ((TextView) button.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.downloaded_icon, shown((ImageView) button.getChildAt(0)));
        assertTrue(server.api().account("tester").downloads.containsKey("1017"));
    }

    @Test
    public void downloadOfAPaidTrackWithoutYbiShowsTheServersRefusal() throws Exception {
        AppTestSupport.logIn("tester", "test123");
        // Track 1012 costs 5 Y币, and this account's balance cannot pay for it.
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        Dialog popup = openDownloadPopup(player);
        assertEquals("舞曲下载需要花费 5 Y币", text(popup, R.id.track_download_show));

        popup.findViewById(R.id.btn_download).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Y币不足"));
        // After the refusal nothing is queued, and the popup's download button is shown again so
        // the user can retry.
        assertTrue(main.downloadService.getList().isEmpty());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_download_container).getVisibility());
    }

    @Test
    public void failedDownloadLinkRequestLeavesNoThreadWaiting() throws Exception {
        AppTestSupport.logIn("tester", "test123");
        Dialog popup = openDownloadPopup(playFromLibrary(R.id.jingxuan_liuxing_list, 1));
        // Stopping the server first makes the link request fail, which exercises the request's
        // error path.
        server.stop();
        popup.findViewById(R.id.btn_download).performClick();
        View button = popup.findViewById(R.id.btn_download_container);
        // the request's callback has run (the button is back) and returned: no thread is left in the player's code
        idleUntil(() -> button.getVisibility() == View.VISIBLE && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("PlayerActivity")));
        // The failure has to reach the user as some toast; its text is not fixed here.
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loggedOutLikeAndDownloadAskForLoginThenGoOn() throws Exception {
        // No logIn call is made, so the like has no user and must send the user to LoginActivity.
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        player.findViewById(R.id.btn_like).performClick();
        Intent login = nextStarted(player);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the pending action and the track id, and loginAndCallBack hands
        // these back once login is done.
        assertEquals("addLike", login.getStringExtra("action"));
        assertEquals("1012", login.getStringExtra("trackId"));
        loginAndCallBack(login);
        ImageView heart = (ImageView) ((LinearLayout) player.findViewById(R.id.btn_like)).getChildAt(0);
        idleUntil(() -> Integer.valueOf(R.drawable.player_faved).equals(shown(heart)));
        assertTrue(server.api().account("tester").favs.containsKey("1012"));

        // Removing the stored user logs out again, so the download button takes the login path as
        // well.
        SharedPreferencesUtil.removeData(app, "user");
        player.findViewById(R.id.btn_download).performClick();
        login = nextStarted(player);
        assertEquals("downloadTrack", login.getStringExtra("action"));
        loginAndCallBack(login);
        // After the callback the player goes on to open the download popup on its own, showing the
        // paid price.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.track_download_show) != null);
        assertEquals("舞曲下载需要花费 5 Y币", text(ShadowDialog.getLatestDialog(), R.id.track_download_show));
    }

    @Test
    public void shareGoesToAnInstalledClientAndTellsWhenItIsMissing() throws Exception {
        PlayerActivity player = playFromLibrary(R.id.jingxuan_wuqu_list, 0);
        player.findViewById(R.id.btn_share).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // With no client installed the share button only shows a toast and closes the popup.
        popup.findViewById(R.id.btn_qq).performClick();
        assertEquals("QQ客户端未安装", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing the package that the friend button checks for lets the share go through.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        player.findViewById(R.id.btn_share).performClick();
        popup.findViewById(R.id.btn_friend).performClick();
        idleUntil(() -> !popup.isShowing());
        // The share is checked through the first log line under the ShareAction tag, which carries
        // the track name, the media URL and the share page URL.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.startsWith("PlayerActivity shares to WEIXIN: 原创 夜店混音 - 示例音乐网 "
                + "http://media.music-app.example/dj/2024/07/1012.m4a (http://share.music-app.example/share/?id=1012"));
    }

    @Test
    public void foregroundServiceStartsWithMainAndKeepsItsNotification() {
        startMain();
        // Main starts several services, so started intents are taken one by one until the
        // foreground service's intent is found.
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ForegroundService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Builds the service from that same intent and runs onStartCommand with flags 0 and start
        // id 1.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        // It must go foreground with id 100, the same notification the mini-bar test clicks.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(100));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity startMain() {
        // setup() carries the activity through create, start, postCreate, resume and becoming
        // visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        main = controller.get();
        // The three service fields fill in asynchronously. Tests read them directly, so startMain
        // returns only once all three are set.
        idleUntil(() -> main.playerService != null && main.downloadService != null && main.userService != null);
        return main;
    }

    /** Opens the 舞曲库 tab, taps a track of one of the featured lists and opens the player it starts. */
    private PlayerActivity playFromLibrary(int listId, int index) throws Exception {
        startMain();
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(1).select();
        GridView list = main.findViewById(listId);
        // The list's adapter fills from the server, so there must be at least index + 1 items
        // before item index can be read.
        idleUntil(() -> list.getAdapter().getCount() > index);
        // The id is read before the click so the wait below knows which track to expect.
        String id = ((JSONObject) list.getAdapter().getItem(index)).getString("id");
        // No child view is passed; position and row id are both the index.
        list.performItemClick(null, index, index);
        // Robolectric does not launch the started activity itself, so the player is built from the
        // intent that main recorded.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, nextStarted(main)).setup();
        controllers.add(controller);
        // Returns only once that track is really playing, so callers can assert on it without
        // waiting.
        waitPlaying(id);
        return controller.get();
    }

    /** Waits until the service plays this track and its a=hits lookup (artist, cover) has come back. */
    private void waitPlaying(String id) {
        idleUntil(() -> {
            // A stale track, one still waiting on its lookup, a paused one or one not yet in the
            // PLAYING state all fail this check.
            JSONObject track = main.playerService.currentMediaObject;
            return track != null && id.equals(track.getString("id")) && track.has("artist")
                    && !main.playerService.paused && main.playerService.playerState == PlayerState.PLAYING;
        });
    }

    private String proxyUrl(String playurl) {
        // Wraps a play path such as dj/2024/07/1012 into the media host's .m4a URL and asks the
        // app's proxy for the local URL it serves that file under.
        return DjyeApplication.getProxy(app).getProxyUrl("http://zj.music.example/" + playurl + ".m4a");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** What Glide was last asked to load into the view (its request is kept in the view's tag). */
    private static Object shown(ImageView view) throws Exception {
        // No tag means nothing was requested for this view, and the helper returns null.
        Object request = view.getTag();
        if (request == null) return null;
        // getDeclaredField looks only at the request's own class. The model is a URL string for
        // the photo and a boxed drawable id for the heart and download icons.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /**
     * Collects the view's text after each change, in order; text set before the watcher is added
     * is not recorded.
     */
    private static List<String> record(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static void seek(SeekBar seekBar, int percent) {
        // setProgress alone does not call the stop-tracking callback, so it is called by hand, as
        // the end of a real drag would.
        seekBar.setProgress(percent);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Chooses an option of the sleep-timer picker that is showing and confirms it. */
    private static void pick(int option) {
        // The picker is a platform AlertDialog; the custom-minutes dialog is a support-library
        // one.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The value passed is the picker's index, so option 0 is its first entry.
        findPicker(picker.getWindow().getDecorView()).setValue(option);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the service state can be read right after
        // pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first in child order and returns the first NumberPicker found, or null when
     * the tree has none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the sleep timer's own task now: it is a java.util.Timer task (wall clock), and waiting 15
     * minutes is no test. The task is the one PlayerService.setInterval schedules.
     */
    private void runSleepTimerNow() throws Exception {
        // Tries PlayerService$1, $2 and so on in turn. Class.forName throws once the numbers run
        // past the last nested class, so a missing task fails the test instead of looping forever.
        for (int i = 1; ; i++) {
            Class<?> cls = Class.forName(PlayerService.class.getName() + "$" + i);
            // getEnclosingMethod picks out the class declared inside setInterval.
            if (cls.getEnclosingMethod() != null && cls.getEnclosingMethod().getName().equals("setInterval")) {
                // The constructor takes the enclosing PlayerService, so the task is created for
                // the live service and run at once on this thread.
                Constructor<?> constructor = cls.getDeclaredConstructor(PlayerService.class);
                constructor.setAccessible(true);
                ((TimerTask) constructor.newInstance(main.playerService)).run();
                return;
            }
        }
    }

    private void mediaButton(int keyCode) {
        // Sends key down and then key up, each as its own broadcast, as a real button press would.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }

    private Dialog openDownloadPopup(PlayerActivity player) {
        player.findViewById(R.id.btn_download).performClick();
        // Waits for a showing dialog that has the download text view, so another dialog that
        // happens to be showing does not count.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.track_download_show) != null);
        // Returns the dialog the wait just matched.
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in, then hands the pending action back to the page that asked, as a successful login does. */
    private void loginAndCallBack(Intent loginIntent) throws Exception {
        AppTestSupport.logIn("tester", "test123");
        // The event takes the page name from the login intent, so it reaches the page that asked.
        // Its data is the intent's extras, which include the action and the track id.
        MessageEvent callback = new MessageEvent();
        callback.setPageName(loginIntent.getStringExtra("pageName"));
        callback.setType("login_callback");
        callback.setData(loginIntent.getExtras());
        // Posted on the default EventBus.
        EventBus.getDefault().post(callback);
    }
}
