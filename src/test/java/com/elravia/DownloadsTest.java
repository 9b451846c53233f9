/*
 * Exercises DownloadService and the download, local music and listen history pages reached from
 * MainActivity's first tab, with a StubServer behind the JVM proxies and a logged-in user. setUp
 * gives each test a fresh database singleton, server, bound services and MainActivity; tasks()
 * buys tracks through the server and builds the task objects handed to the service. When a test
 * needs downloads held mid-transfer, Gate takes over http.proxyPort and holds every connection
 * until its latch opens. Assertions read the service's queue through states and ids, rendered rows
 * through rowText, and the app's SQLite tables through query and column.
 */
package com.elravia;

import static com.elravia.AppTestSupport.child;
import static com.elravia.AppTestSupport.find;
import static com.elravia.AppTestSupport.idleUntil;
import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elravia.activity.MainActivity;
import com.elravia.activity.PlayerActivity;
import com.elravia.fragment.my.MyFragment;
import com.elravia.fragment.my.MyIDownloadHistoryFragment;
import com.elravia.fragment.my.MyIDownloadManagerFragment;
import com.elravia.fragment.my.MyIDownloadTaskFragment;
import com.elravia.fragment.my.MyIListenedFragment;
import com.elravia.fragment.my.MyILocalMusicFragment;
import com.elravia.service.DownloadService;
import com.elravia.util.DatabaseHelper;
import com.elravia.util.DatabaseManager;
import com.elravia.util.PlayHistoryUtil;
import com.flyco.tablayout.SegmentTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

/** Downloads, local music and listen history, from MainActivity's 我的 tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Started in setUp; stopped and checked for cleartext secrets in tearDown.
     */
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Token from logIn, put into the server URLs that tasks() calls.
     */
    private String token;
    /**
     * Opened lazily by query and closed in tearDown; stays null in tests that never read the
     * database.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // The app keeps its database connection in a static; each test starts a new app with a new database.
        Field shared = DatabaseManager.class.getDeclaredField("instance");
        // The field is static, so set takes a null target and clears the shared connection.
        shared.setAccessible(true);
        shared.set(null, null);
        // The server comes first because logIn fetches through it and the services and activity
        // talk to it.
        server = AppTestSupport.startServer();
        AppTestSupport.hostBoundServices();
        // Logging in before MainActivity is built means the activity starts with the user already
        // stored.
        token = AppTestSupport.logIn("tester", "test123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Both services arrive through bind callbacks on the main loop; tests call them directly
        // afterwards.
        idleUntil(() -> main.downloadService != null && main.playerService != null);
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(0).select();
        // Lets the tab selection take effect before a test looks for MyFragment.
        frame();
    }

    @After
    public void tearDown() throws IOException {
        try {
            // Destroying the activity first unbinds the services before the database and server go
            // away.
            controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            // MainActivity's own teardown; the pages are gone either way
        }
        if (db != null) db.close();
        server.stop();
        // Checked after stop so every request the app made is already recorded.
        AppTestSupport.assertSecretsOverTls(server);
    }

    @Test
    public void serviceDownloadsTwoAtATimeIntoTracks() throws Exception {
        DownloadService service = main.downloadService;
        List<JSONObject> tasks = tasks("1001", "1002", "1004");
        for (JSONObject task : tasks) service.addTask(task);
        // Finished downloads reach the service on the main thread, which is not run yet.
        waitFor(() -> states(service).equals("[running, running, wait_for_download]"));
        // With the main loop still not run, the third task must not start on its own.
        Thread.sleep(200);
        assertEquals("[running, running, wait_for_download]", states(service));
        assertFalse(service.paused);

        // Running the main loop delivers the finish callbacks, which empty the queue.
        idleUntil(() -> service.getList().isEmpty());
        Cursor c = query("SELECT id, filepath, filesize FROM tracks ORDER BY id");
        assertEquals(3, c.getCount());
        for (JSONObject task : tasks) {
            c.moveToNext();
            File file = new File(c.getString(1));
            assertEquals(task.getString("id"), c.getString(0));
            // no writable external storage here: the app's own folder
            assertEquals(main.getCacheDir(), file.getParentFile());
            assertEquals(task.getString("name") + ".mp3", file.getName());
            // The saved file holds exactly the bytes the server serves at the task's url, and
            // filesize matches its length.
            assertArrayEquals(bytes(task.getString("url")), Files.readAllBytes(file.toPath()));
            assertEquals(file.length(), c.getLong(2));
        }
        c.close();
        // Finished tasks leave no rows behind in the tasks table.
        assertEquals(0, count("tasks"));

        service.addTask(tasks.get(0));
        assertTrue("a downloaded track is not queued again", service.getList().isEmpty());
    }

    @Test
    public void queueComesBackPausedAtNextStartWithoutRemovedTasks() throws Exception {
        List<JSONObject> tasks = tasks("1001", "1002", "1004");
        // The gate stays closed, so the downloads connect but receive nothing and stay running.
        Gate gate = closeNetwork();
        DownloadService service = main.downloadService;
        for (JSONObject task : tasks) service.addTask(task);
        waitFor(() -> states(service).equals("[running, running, wait_for_download]"));
        service.pauseAll();
        assertEquals("[pause, pause, pause]", states(service));
        assertTrue(service.paused);
        // Removing the middle task while paused must also drop it from what the next service
        // instance sees.
        service.removeTask(tasks.get(1));

        // A second, fresh service instance: its list shows the queue outlives the first, without
        // 1002 and still paused.
        DownloadService next = Robolectric.buildService(DownloadService.class).create().get();
        assertEquals("[1001, 1004]", ids(next.getList()));
        assertEquals("[pause, pause]", states(next));
        next.startAll();
        // Opened only after startAll, so the held connections now go through and finish.
        gate.open.countDown();
        idleUntil(() -> next.getList().isEmpty());
        // The ordered subquery makes the concatenation read 1001,1004.
        assertEquals("1001,1004", column("SELECT group_concat(id) FROM (SELECT id FROM tracks ORDER BY id)"));
    }

    @Test
    public void removingAPausedTaskDeletesItsPartFile() throws Exception {
        JSONObject task = tasks("1001").get(0);
        // The gate is never opened, so the download holds its connection and stays running until
        // paused.
        closeNetwork();
        main.downloadService.addTask(task);
        waitFor(() -> states(main.downloadService).equals("[running]"));
        main.downloadService.pauseTask(task);
        // what the download wrote before the pause
        File part = new File(main.getCacheDir(), task.getString("name") + ".mp3");
        Files.write(part.toPath(), new byte[100]);
        main.downloadService.removeTask(task);
        // Removing the paused task deletes the partial file at its target path.
        assertFalse(part.exists());
    }

    @Test
    public void downloadManagerTabsHistoryButtonAndClose() throws Exception {
        // Only buys the tracks; the purchases alone fill the download history, as this test never
        // queues them.
        tasks("1001", "1002");
        MyIDownloadManagerFragment manager = open(R.id.btn_download, MyIDownloadManagerFragment.class);
        SegmentTabLayout tabs = manager.getView().findViewById(R.id.download_main_tab);
        ViewPager pager = manager.getView().findViewById(R.id.download_main_viewpager);
        assertEquals("正在下载", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("下载记录", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Tapping the second segment moves the pager to page 1, the history fragment inside the
        // manager.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        GridView inPager = grid(child(manager, MyIDownloadHistoryFragment.class));
        idleUntil(() -> inPager.getAdapter().getCount() == 2);

        // The history button opens the same history as a separate page over the manager, which is
        // hidden meanwhile.
        manager.getView().findViewById(R.id.btn_download_history).performClick();
        frame();
        MyIDownloadHistoryFragment alone = page(MyIDownloadHistoryFragment.class);
        assertTrue(alone.isVisible() && manager.isHidden());
        idleUntil(() -> grid(alone).getAdapter().getCount() == 2);
        // Closing the separate page removes it and shows the manager again.
        alone.getView().findViewById(R.id.btn_close).performClick();
        frame();
        assertNull(page(MyIDownloadHistoryFragment.class));
        assertTrue(manager.isVisible());

        // Closing the manager returns to the main fragment.
        manager.getView().findViewById(R.id.btn_close).performClick();
        frame();
        assertNull(page(MyIDownloadManagerFragment.class));
        assertTrue(main.mainFragment.isVisible());
    }

    @Test
    public void downloadTasksShowTheQueueAndControlIt() throws Exception {
        List<JSONObject> tasks = tasks("1001", "1002", "1004");
        Gate gate = closeNetwork();
        DownloadService service = main.downloadService;
        // queued (as by the player) while the page is still loading
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (JSONObject task : tasks) service.addTask(task);
        }, 100);
        // The tasks are added only after a 100 ms delay, so they arrive while the page is loading.
        MyIDownloadManagerFragment manager = open(R.id.btn_download, MyIDownloadManagerFragment.class);
        MyIDownloadTaskFragment page = child(manager, MyIDownloadTaskFragment.class);
        waitFor(() -> states(service).equals("[running, running, wait_for_download]"));
        frame();

        GridView grid = grid(page);
        TextView control = page.getView().findViewById(R.id.btn_download_control);
        assertEquals("总共 3 个任务", text(page.getView(), R.id.download_task_total));
        assertEquals(3, grid.getAdapter().getCount());
        // Row 2 is the task waiting for a free slot.
        assertEquals("等待下载中, 点击取消", rowText(grid, 2));
        assertEquals("全部暂停", control.getText().toString());

        // Tapping a running row pauses it, which frees a slot for the waiting third task.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("已暂停, 点击开始", rowText(grid, 0));
        waitFor(() -> states(service).equals("[pause, running, running]"));
        // Tapping the paused row queues it again; with both slots taken it waits rather than runs.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("等待下载中, 点击取消", rowText(grid, 0));

        // The control button pauses everything and flips its label.
        control.performClick();
        frame();
        assertEquals("全部开始", control.getText().toString());
        assertEquals("[pause, pause, pause]", states(service));
        assertEquals("已暂停, 点击开始", rowText(grid, 1));

        grid.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("[1001, 1004]", ids(service.getList()));

        // Starts everything again; the downloads still wait for the gate to open.
        control.performClick();
        assertEquals("全部暂停", control.getText().toString());
        gate.open.countDown();
        idleUntil(() -> service.getList().isEmpty() && grid.getAdapter().getCount() == 0);
        // With no tasks left, the grid's container is hidden.
        assertEquals(View.GONE, ((View) grid.getParent()).getVisibility());
        assertEquals(2, count("tracks"));
    }

    @Test
    public void failedDownloadShowsOnItsRowAndRetries() throws Exception {
        JSONObject task = tasks("1001").get(0);
        GridView grid = grid(child(open(R.id.btn_download, MyIDownloadManagerFragment.class), MyIDownloadTaskFragment.class));
        // Saved so the proxy can be restored for the retry.
        String proxy = System.getProperty("http.proxyPort");
        // The socket is closed when the try ends, so nothing listens on that port and the next
        // download fails to connect.
        try (ServerSocket nobody = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(nobody.getLocalPort()));
        }
        main.downloadService.addTask(task);
        // Waits until the one row shows the error label.
        idleUntil(() -> grid.getChildCount() == 1 && "下载出错, 点击重试".equals(rowText(grid, 0)));
        assertEquals("[error]", states(main.downloadService));

        System.setProperty("http.proxyPort", proxy);
        // Tapping the error row retries, now through the restored proxy.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idleUntil(() -> main.downloadService.getList().isEmpty());
        assertEquals("1001", column("SELECT group_concat(id) FROM tracks"));
    }

    @Test
    public void taskWithoutStateStillShowsItsRow() throws Exception {
        JSONObject task = tasks("1001").get(0);
        // The row must still render from a task with no state key.
        task.remove("state");
        GridView grid = grid(child(open(R.id.btn_download, MyIDownloadManagerFragment.class), MyIDownloadTaskFragment.class));
        main.downloadService.addTask(task);
        idleUntil(() -> grid.getChildCount() == 1);
        assertEquals(task.getString("name"), rowText(grid, 0, R.id.track_name));
    }

    @Test
    public void downloadHistoryPagesAndPlays() throws Exception {
        server.api().account("tester").gold = 2;
        // Eleven purchases: one more than the first page of history holds.
        List<JSONObject> tasks = tasks("1001", "1002", "1004", "1006", "1009", "1011", "1013", "1015", "1017", "1019", "1005");
        open(R.id.btn_download, MyIDownloadManagerFragment.class).getView()
                .findViewById(R.id.btn_download_history).performClick();
        frame();
        MyIDownloadHistoryFragment history = page(MyIDownloadHistoryFragment.class);
        GridView grid = grid(history);
        // The first page shows 10 entries; the footer loads the 11th, and a further load reports
        // no more data.
        idleUntil(() -> grid.getAdapter().getCount() == 10);
        // The footer is the refresh layout's third child; clicking it loads the next page.
        ViewGroup refresh = (ViewGroup) grid.getParent();
        refresh.getChildAt(2).performClick();
        idleUntil(() -> grid.getAdapter().getCount() == 11);
        refresh.getChildAt(2).performClick();
        idleUntil(() -> "没有更多数据了".equals(((TextView) refresh.getChildAt(2)).getText().toString()));
        assertEquals(11, grid.getAdapter().getCount());
        frame();
        // Newest first: row 0 shows the last track bought, 1005.
        assertEquals(tasks.get(10).getString("name"), rowText(grid, 0, R.id.track_name));

        // The oldest purchase, 1001, ends up last at position 10.
        JSONObject oldest = (JSONObject) grid.getAdapter().getItem(10);
        assertEquals("1001", oldest.getString("id"));
        // A null view is enough for the item click at position 10.
        grid.performItemClick(null, 10, 10);
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("1001", main.playerService.currentMediaObject.getString("id"));
    }

    @Test
    public void downloadHistoryLoadMoreEndsOnAnExpiredToken() throws Exception {
        tasks("1001");
        open(R.id.btn_download, MyIDownloadManagerFragment.class).getView()
                .findViewById(R.id.btn_download_history).performClick();
        frame();
        GridView grid = grid(page(MyIDownloadHistoryFragment.class));
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        // After the server changes the token, the app's stored token no longer matches.
        server.api().account("tester").token = "expired";
        TextView footer = (TextView) ((ViewGroup) grid.getParent()).getChildAt(2);
        footer.performClick();
        // The load must finish and return the footer to its idle text instead of staying in the
        // loading state.
        idleUntil(() -> {
            frame();
            return SmartRefreshLayout.TEXT_LOAD_IDLE.equals(footer.getText().toString());
        });
    }

    @Test
    public void localMusicListsPlaysAndRemovesDownloadedFiles() throws Exception {
        // With mounted storage, downloads go to the Download/djye folder on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each download is awaited before the next is queued, so 1002 finishes last and lists
        // first.
        for (JSONObject task : tasks("1001", "1002")) {
            main.downloadService.addTask(task);
            idleUntil(() -> main.downloadService.getList().isEmpty());
        }
        MyILocalMusicFragment local = open(R.id.btn_local_music, MyILocalMusicFragment.class);
        GridView grid = grid(local);
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        frame();
        JSONObject newest = (JSONObject) grid.getAdapter().getItem(0), older = (JSONObject) grid.getAdapter().getItem(1);
        assertEquals("[1002, 1001]", ids(list(grid)));
        File file = new File(older.getString("local_path"));
        // mounted storage: the download folder on it
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/djye"), file.getParentFile());
        assertEquals(newest.getString("name"), rowText(grid, 0, R.id.track_name));
        assertEquals("3.95 KB", rowText(grid, 0, R.id.track_size));

        // Tapping the older row plays the local file rather than a network stream.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.playerService.currentMediaObject.getBoolean("local"));
        assertEquals(file.getPath(), main.playerService.currentMediaObject.getString("local_path"));

        // Deleting the row removes both the file and its tracks row.
        grid.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals("[1002]", ids(list(grid)));
        assertFalse(file.exists());
        assertEquals("1002", column("SELECT group_concat(id) FROM tracks"));
    }

    @Test
    public void listenHistoryPlaysRemovesAndClears() throws Exception {
        // Fetches a track list through the proxy to fill the play list.
        JSONArray tracks = new JSONArray(new String(bytes("http://app.music.example/ajax.php?a=ilist&t=0"), "UTF-8"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) list.add(tracks.getJSONObject(i));
        main.setPlayList(list);
        // Each play records the track in the listen history, newest last played first.
        for (int i = 0; i < 3; i++) main.playerService.play(i);
        MyIListenedFragment history = open(R.id.btn_history, MyIListenedFragment.class);
        GridView grid = grid(history);
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        frame();
        assertEquals("Hi, 你已经听过 3 首歌曲了哦~", text(history.getView(), R.id.listen_history_total_label));
        // Row 0 shows the track played last, index 2.
        assertEquals(list.get(2).getString("name"), rowText(grid, 0, R.id.track_name));

        // Deletes row 1, the second track played, leaving tracks 2 and 0.
        grid.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        // The page and the saved history must agree after the delete.
        assertEquals(ids(list(grid)), ids(PlayHistoryUtil.getList(main, 0)));
        assertEquals("[" + list.get(2).getString("id") + ", " + list.get(0).getString("id") + "]", ids(list(grid)));

        // the last entry plays too
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(list.get(0).getString("id"), main.playerService.currentMediaObject.getString("id"));

        history.getView().findViewById(R.id.btn_clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 300 ms of main-loop time lets the clear and the page refresh land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(PlayHistoryUtil.getList(main, 0).isEmpty());
        assertEquals(View.GONE, ((View) grid.getParent()).getVisibility());
    }

    @Test
    public void listenHistoryFollowsAPlayFromThePage() throws Exception {
        JSONArray tracks = new JSONArray(new String(bytes("http://app.music.example/ajax.php?a=ilist&t=0"), "UTF-8"));
        String older = tracks.getJSONObject(0).getString("id"), newer = tracks.getJSONObject(1).getString("id");
        main.setPlayList(new ArrayList<>(List.of(tracks.getJSONObject(0), tracks.getJSONObject(1))));
        main.playerService.play(0);
        main.playerService.play(1);
        MyIListenedFragment history = open(R.id.btn_history, MyIListenedFragment.class);
        GridView grid = grid(history);
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        frame();

        // playing row 2 makes it the newest in the saved history, and the page follows
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After playing the older track it moves to the top, ahead of the newer one.
        assertEquals("[" + older + ", " + newer + "]", ids(list(grid)));

        // Row 1 is now the newer track; deleting it leaves only the older one.
        grid.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals("[" + older + "]", ids(PlayHistoryUtil.getList(main, 0)));
        assertEquals("[" + older + "]", ids(list(grid)));
    }

    // ---------------------------------------------------------------- helpers

    /** A slow network: holds each new connection to the server stand-in until opened. */
    private static class Gate extends Thread {
        /**
         * Counted down once; afterwards every held connection, including ones accepted later, goes
         * through immediately.
         */
        final CountDownLatch open = new CountDownLatch(1);
        /**
         * Bound to a free loopback port with a backlog of 50 pending connections.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Read when the Gate is built, before closeNetwork points the property at the gate, so it
         * holds the server's port.
         */
        final int server = Integer.getInteger("http.proxyPort");

        Gate() throws IOException {
            // A daemon thread, so the accept loop does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Each connection gets its own thread, so one held connection does not block
                    // further accepts.
                    Socket client = socket.accept();
                    daemon(() -> {
                        try {
                            open.await();
                            // The server is reached only after the latch opens, so nothing of the
                            // request arrives before then.
                            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server);
                            // One pipe per direction carries the request up and the answer back.
                            pipe(client, upstream);
                            pipe(upstream, client);
                        } catch (Exception e) {
                            // the app gave up on this connection
                        }
                    });
                }
            } catch (IOException e) {
                // closed
            }
        }

        /**
         * Copies until end of stream, then half-closes the other socket so its reader sees the end
         * while the reverse pipe keeps running.
         */
        private static void pipe(Socket from, Socket to) {
            daemon(() -> {
                try (InputStream in = from.getInputStream()) {
                    in.transferTo(to.getOutputStream());
                    to.shutdownOutput();
                } catch (IOException e) {
                    // one side closed
                }
            });
        }

        private static void daemon(Runnable work) {
            Thread thread = new Thread(work);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Must build the Gate before setting the property, since the Gate reads the old port when it
     * is built.
     */
    private Gate closeNetwork() throws IOException {
        Gate gate = new Gate();
        System.setProperty("http.proxyPort", String.valueOf(gate.socket.getLocalPort()));
        return gate;
    }

    /** Buys each track through dowmp3 and makes the task the player hands to DownloadService. */
    private List<JSONObject> tasks(String... ids) throws Exception {
        List<JSONObject> tasks = new ArrayList<>();
        for (String id : ids) {
            String url = get("newapp?a=dowmp3&userid=1&token=" + token + "&id=" + id).getString("mp3url");
            tasks.add(new JSONObject().put("id", id).put("url", url).put("state", "wait_for_download"));
        }
        JSONArray downloaded = get("newapp?a=listdown&userid=1&token=" + token + "&pagen=100&page=0").getJSONArray("list");
        for (JSONObject task : tasks) {
            for (int i = 0; i < downloaded.length(); i++) {
                JSONObject item = downloaded.getJSONObject(i);
                if (item.getString("id").equals(task.getString("id"))) {
                    task.put("name", item.getString("name")).put("playurl", item.getString("playurl")).put("conver", item.getString("conver"));
                }
            }
        }
        return tasks;
    }

    private static JSONObject get(String path) throws Exception {
        // Every API path is fetched over https from the same host through the JVM proxies.
        return new JSONObject(new String(bytes("https://api.music-app.example/" + path), "UTF-8"));
    }

    private static byte[] bytes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Polls for up to 400 × 25 ms, about 10 s, without running the main loop, unlike idleUntil, so
     * main-thread callbacks stay pending. The last check fails the test if the condition still
     * does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) Thread.sleep(25);
        assertTrue("timed out waiting", condition.call());
    }

    private static void frame() {
        // Runs 50 ms of main-loop time, enough for posted UI work to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends Fragment> T open(int button, Class<T> cls) {
        // The buttons live on MyFragment, a child of MainActivity's main fragment.
        child(main.mainFragment, MyFragment.class).getView().findViewById(button).performClick();
        frame();

        // The opened page is found in the activity's own fragment manager.
        return page(cls);
    }

    private <T extends Fragment> T page(Class<T> cls) {
        // Returns the first fragment of the class in the activity's manager, or null once it is
        // removed.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    private static GridView grid(Fragment page) {
        return find(page.getView(), GridView.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String rowText(GridView grid, int row) {
        return rowText(grid, row, R.id.size_view);
    }

    private static String rowText(GridView grid, int row, int id) {
        // getChildAt counts only visible rows, so the position is made relative to the first
        // visible one; the row must be on screen.
        return text(grid.getChildAt(row - grid.getFirstVisiblePosition()), id);
    }

    private static List<JSONObject> list(GridView grid) {
        List<JSONObject> list = new ArrayList<>();
        // Reads the adapter's data, not the views, so rows off screen count too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add((JSONObject) grid.getAdapter().getItem(i));
        return list;
    }

    private static String ids(List<JSONObject> list) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject item : list) ids.add(item.getString("id"));
        // List.toString gives the "[a, b]" form the assertions compare with.
        return ids.toString();
    }

    private static String states(DownloadService service) throws Exception {
        List<String> states = new ArrayList<>();
        for (JSONObject task : service.getList()) states.add(task.getString("state"));
        return states.toString();
    }

    private Cursor query(String sql) {
        // Opened once and reused until tearDown closes it.
        if (db == null) db = new DatabaseHelper(main).getReadableDatabase();
        return db.rawQuery(sql, null);
    }

    private int count(String table) {
        return Integer.parseInt(column("SELECT COUNT(*) FROM " + table));
    }

    private String column(String sql) {
        Cursor c = query(sql);
        // Reads the first column of the first row; queries here return one row.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }
}
