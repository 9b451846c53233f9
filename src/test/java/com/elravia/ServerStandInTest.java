/*
 * Runs LaunchActivity and MainActivity against a StubServer started before and stopped after each
 * test. Two tests check the upgrade dialog built from the server's upgrade entry, once as served
 * and once with its "description" removed; the third checks how many rows the featured page's
 * grids get and a few of their names.
 */
package com.elravia;

import static com.elravia.AppTestSupport.idleUntil;
import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.elravia.activity.LaunchActivity;
import com.elravia.activity.MainActivity;
import com.elravia.activity.WelcomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The app against the server stand-in: the upgrade check and the featured page. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void newerVersionShowsUpgradeDialogAndCancelGoesOn() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The dialog is shown only after the upgrade answer arrives, so the test waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
        assertEquals("1. 新增舞曲排行榜\n2. 修复播放器若干问题",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // After cancel, launch goes on to WelcomeActivity instead of stopping at the dialog.
        Intent next = nextStarted(launch);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        AppTestSupport.assertSecretsOverTls(server);
    }

    @Test
    public void upgradeAnswerWithoutDescriptionStillShowsTheDialog() {
        // Changed before the activity is built, so the upgrade check already receives the entry
        // without "description".
        server.api().upgradeEntry().remove("description");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("1.1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_name)).getText().toString());
    }

    @Test
    public void featuredPageIsFilledFromTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView albums = main.findViewById(R.id.jingxuan_album_list);
        GridView djs = main.findViewById(R.id.jingxuan_dj_list);
        GridView wuqu = main.findViewById(R.id.jingxuan_wuqu_list);
        GridView liuxing = main.findViewById(R.id.jingxuan_liuxing_list);
        // Waits only for the album and liuxing grids; the dj and wuqu counts are read without
        // waiting, so they must be filled by then.
        idleUntil(() -> albums.getAdapter().getCount() > 0 && liuxing.getAdapter().getCount() > 0);
        assertEquals(3, albums.getAdapter().getCount());
        // Grid items are the JSONObjects from the server, read by their "name" field.
        assertEquals("车载电音派对", ((JSONObject) albums.getAdapter().getItem(0)).getString("name"));
        assertEquals(5, djs.getAdapter().getCount());
        assertEquals(4, wuqu.getAdapter().getCount());
        assertEquals("原创 夜店混音", ((JSONObject) wuqu.getAdapter().getItem(0)).getString("name"));
        assertEquals(4, liuxing.getAdapter().getCount());
    }
}
