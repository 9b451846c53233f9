/*
 * Runs the app's account flows in Robolectric, starting from MainActivity's 我的 tab: login,
 * forgotten password, WeChat binding, profile edits, password change, social binding, bills,
 * likes, recharge and the WeChat callback screens. Each test starts a fresh StubServer and
 * registers on EventBus to record every MessageEvent. Each next screen is built from the intent
 * the previous one started. A test waits by running the main looper until the server's account
 * data or the UI shows the result, and it checks server state through server.api().account(name).
 * After each test the server is stopped and AppTestSupport.assertSecretsOverTls is checked against
 * it.
 */
package com.elravia;

import static com.elravia.AppTestSupport.child;
import static com.elravia.AppTestSupport.idleUntil;
import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elravia.activity.BindAccountActivity;
import com.elravia.activity.ForgetPwdActivity;
import com.elravia.activity.LoginActivity;
import com.elravia.activity.MainActivity;
import com.elravia.activity.PlayerActivity;
import com.elravia.fragment.my.MyBillFragment;
import com.elravia.fragment.my.MyBindFragment;
import com.elravia.fragment.my.MyChargeFragment;
import com.elravia.fragment.my.MyContractUsFragment;
import com.elravia.fragment.my.MyFragment;
import com.elravia.fragment.my.MyIListenedFragment;
import com.elravia.fragment.my.MyILikedFragment;
import com.elravia.fragment.my.MyPasswordFragment;
import com.elravia.fragment.my.MyProfileEditFragment;
import com.elravia.fragment.my.MyProfileFragment;
import com.elravia.util.SharedPreferencesUtil;
import com.elravia.wxapi.WXEntryActivity;
import com.elravia.wxapi.WXPayEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.Api;
import server.StubServer;

/** Login, 我的 and the account pages behind it, run from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The server is replaced for every test, so account data never carries over between tests.
     */
    private StubServer server;
    /**
     * The controller is kept so that tests can pause, stop, restart and resume MainActivity around
     * the screens they open over it.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Holds every MessageEvent posted on the default EventBus while this test instance is
     * registered.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Before
    public void start() {
        // The server is started before anything else, so it is already running when the test
        // builds the first activity.
        server = AppTestSupport.startServer();
        AppTestSupport.hostBoundServices();
        // Registering this instance lets the test assert on events that the app's pages post, such
        // as the "login" event.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        // The default EventBus is process-wide, so the instance is unregistered to keep later
        // tests from delivering events to it.
        EventBus.getDefault().unregister(this);
        server.stop();
        // The TLS check runs after the server is stopped, once the test's requests are over.
        AppTestSupport.assertSecretsOverTls(server);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    // ---------------------------------------------------------------- login

    @Test
    public void logInFromMyTab() throws Exception {
        // Opens the tab while no one is logged in, so the nickname still shows the logged-out
        // text.
        MyFragment my = openMyTab();
        assertEquals("未登录", text(my, R.id.text_nickname));
        click(my, R.id.btn_profile);
        // nextStarted returns the intent that main started, and that intent then builds the login
        // screen.
        Intent intent = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        mainController.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        // A wrong password shows the error toast and saves no "user" entry.
        logIn(login, "tester", "wrong");
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesUtil.getData(main, "user"));

        logIn(login, "tester", "test123");
        // The login screen finishing is the sign that the login succeeded.
        idleUntil(login::isFinishing);
        JSONObject user = SharedPreferencesUtil.getData(main, "user");
        assertEquals("1", user.getString("userid"));
        // The stored token must be exactly the one the server issued to the account.
        assertEquals(server.api().account("tester").token, user.getString("token"));
        // The login event names MyFragment, the page that asked for the login.
        assertTrue(events.stream().anyMatch(e -> e.getType().equals("login") && "MyFragment".equals(e.getPageName())));

        // The nickname and Y-coin text update only after main is restarted and resumed, with the
        // test waiting for the nickname.
        mainController.restart().resume();
        idleUntil(() -> "测试用户".equals(text(my, R.id.text_nickname)));
        assertEquals("Y币: 0", text(my, R.id.btn_yb));
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.btn_logout).getVisibility());
        // Logging in from the tab opens no further app screen.
        assertNoScreenStarted();
    }

    @Test
    public void logInFromPlayerDoesTheLikeItAskedFor() throws Exception {
        openMyTab();
        // A one-track playlist whose id 1002 is the track the like has to reach on the server.
        main.setPlayList(Collections.singletonList(new JSONObject().put("id", "1002").put("name", "中文慢摇 回忆").put("playurl", "dj/2024/03/1002")));
        main.play(0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, nextStarted(main)).setup().get();
        // The like is tapped only once the player's userService field is set.
        idleUntil(() -> player.userService != null);
        player.findViewById(R.id.btn_like).performClick();
        Intent intent = nextStarted(player);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login intent carries "addLike", so after login the app performs the like itself.
        assertEquals("addLike", intent.getStringExtra("action"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        logIn(login, "tester", "test123");
        idleUntil(login::isFinishing);
        // The like has reached the server once account favs contains 1002, with no further tap on
        // the player.
        idleUntil(() -> server.api().account("tester").favs.containsKey("1002"));
        // Idles once more so that any screen started after the like is caught by the next line.
        idle();
        assertNoScreenStarted();
    }

    @Test
    public void forgottenPasswordAndWechatSignIn() throws Exception {
        MyFragment my = openMyTab();
        click(my, R.id.btn_charge);
        // Tapping recharge while logged out opens the login screen instead of the recharge page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(main)).setup().get();

        login.findViewById(R.id.btn_forget_password).performClick();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, nextStarted(login)).setup().get();
        ((EditText) forget.findViewById(R.id.email)).setText("nobody@mail.example");
        forget.findViewById(R.id.btn_forgetpwd).performClick();
        // An unregistered email shows a toast and keeps the page open, while a known email
        // finishes it.
        idleUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forget.findViewById(R.id.email)).setText("tester@mail.example");
        forget.findViewById(R.id.btn_forgetpwd).performClick();
        idleUntil(forget::isFinishing);

        login.findViewById(R.id.btn_wechat_login).performClick();
        Intent bindIntent = nextStarted(login);
        // WeChat login opens the binding screen with type "weixin", where the user links an
        // existing account.
        assertEquals(BindAccountActivity.class.getName(), bindIntent.getComponent().getClassName());
        assertEquals("weixin", bindIntent.getStringExtra("type"));
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.username)).setText("tester");
        ((EditText) bind.findViewById(R.id.password)).setText("test123");
        bind.findViewById(R.id.btn_bind).performClick();
        idleUntil(bind::isFinishing);
        // Result code 2 is what the binding screen finishes with on success, and the same code is
        // handed to login below.
        assertEquals(2, shadowOf(bind).getResultCode());
        // The "appkey" extra of the binding intent becomes the account's wxkey on the server.
        assertEquals(bindIntent.getStringExtra("appkey"), server.api().account("tester").wxkey);

        // Robolectric does not pass results between separately built activities, so the result is
        // delivered to login by hand.
        shadowOf(login).receiveResult(bindIntent, 2, null);
        assertTrue(login.isFinishing());
        // Handling that result logs the user in as account "1".
        assertEquals("1", SharedPreferencesUtil.getData(main, "user").getString("userid"));
    }

    // ---------------------------------------------------------------- 我的

    @Test
    public void guestOpensOnlyFreePagesAndABadTokenLogsOut() throws Exception {
        MyFragment my = openMyTab();
        // The history page opens for a guest with no login screen, unlike recharge, which needs a
        // login.
        click(my, R.id.btn_history);
        idle();
        fragment(MyIListenedFragment.class);
        assertNoScreenStarted();
        main.backPage();

        // Writes a logged-in user whose token "stale" the server does not know.
        SharedPreferencesUtil.setData(main, "user", "{\"userid\":\"1\",\"token\":\"stale\"}");
        // Pause and resume make MyFragment check the stored user again; the server refuses it and
        // the app removes the user.
        mainController.pause().resume();
        idleUntil(() -> SharedPreferencesUtil.getData(main, "user") == null);
        idleUntil(() -> "未登录".equals(text(my, R.id.text_nickname)));
    }

    @Test
    public void logOutAndTheDeleteAccountNotice() throws Exception {
        // Logs in before MainActivity is built, so the tab starts out logged in.
        AppTestSupport.logIn("tester", "test123");
        MyFragment my = openMyTab();
        idleUntil(() -> "测试用户".equals(text(my, R.id.text_nickname)));

        click(my, R.id.btn_delete_account);
        // Deleting the account only brings up a notice dialog, which its OK button dismisses.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_ok).performClick();
        assertFalse(notice.isShowing());

        click(my, R.id.btn_logout);
        // Logout waits for the confirm dialog, and then both the stored user and the logout button
        // go.
        confirm();
        assertNull(SharedPreferencesUtil.getData(main, "user"));
        assertEquals("未登录", text(my, R.id.text_nickname));
        assertEquals(View.GONE, my.getView().findViewById(R.id.btn_logout).getVisibility());
    }

    // ---------------------------------------------------------------- profile

    @Test
    public void profileShowsTheAccountAndANewAvatar() throws Exception {
        AppTestSupport.logIn("dancer", "dance456");
        // open builds a fresh MainActivity, taps the profile entry and returns the profile page
        // once it is visible.
        MyProfileFragment profile = open(R.id.btn_profile, MyProfileFragment.class);
        idleUntil(() -> "dancer".equals(text(profile, R.id.account_view)));
        assertEquals("舞曲迷", text(profile, R.id.nickname_view));
        assertEquals("靓妹", text(profile, R.id.gender_view));
        assertEquals("广东-深圳", text(profile, R.id.city_view));
        assertEquals("1995-06-18", text(profile, R.id.birthday_view));

        // The storage permission is granted before the tap, and the test then expects an activity
        // for result that picks an image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile, R.id.btn_avatar_edit);
        idle();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // A real 40×30 PNG in the cache directory stands as the picked image, returned through its
        // file URI.
        File png = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload has reached the server once the account's pic is non-empty.
        idleUntil(() -> !server.api().account("dancer").pic.isEmpty());
        ImageView avatar = profile.getView().findViewById(R.id.avatar_view);
        // The first two characters of the pic name form a directory; for example, pic "ab12.png"
        // gives .../user/ab/ab12.png.
        String url = "http://img.musicsite.example/user/" + server.api().account("dancer").pic.substring(0, 2) + "/" + server.api().account("dancer").pic;
        // waitFor advances the clock 100 ms per check, so delayed image work keeps running until
        // the avatar's request points at that URL.
        waitFor(() -> url.equals(glideModel(avatar)));
    }

    @Test
    public void profileEditSavesAndTheProfileShowsIt() throws Exception {
        AppTestSupport.logIn("tester", "test123");
        MyProfileFragment profile = open(R.id.btn_profile, MyProfileFragment.class);
        idleUntil(() -> "tester".equals(text(profile, R.id.account_view)));

        click(profile, R.id.btn_qq_edit);
        MyProfileEditFragment qq = fragmentShown(MyProfileEditFragment.class);
        ((EditText) qq.getView().findViewById(R.id.item_edit_view)).setText("qq123");
        click(qq, R.id.btn_save);
        // "qq123" is refused in the app with a toast, the edit page stays visible and nothing
        // reaches the server.
        idleUntil(() -> "QQ号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(qq.isVisible());
        ((EditText) qq.getView().findViewById(R.id.item_edit_view)).setText("20240521");
        click(qq, R.id.btn_save);
        idleUntil(() -> "20240521".equals(server.api().account("tester").qq));
        // After saving, the edit page pops back and the profile shows the value the server now
        // holds.
        waitFor(() -> profile.isVisible() && "20240521".equals(text(profile, R.id.qq_view)));

        click(profile, R.id.btn_birthday_edit);
        MyProfileEditFragment birthday = fragmentShown(MyProfileEditFragment.class);
        // The birthday edit opens a framework AlertDialog with NumberPicker wheels instead of a
        // text field.
        click(birthday, R.id.btn_item_edit);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), pickers);
        for (NumberPicker wheel : pickers) {
            int old = wheel.getValue();
            // Every wheel goes to its minimum, which gives 1900-01-01.
            wheel.setValue(wheel.getMinValue());
            // NumberPicker.setValue does not notify its listener, so the listener is called by
            // hand with the old and new values.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getMinValue());
        }
        confirm();
        assertEquals("1900-01-01", text(birthday, R.id.item_text_view));
        click(birthday, R.id.btn_save);
        idleUntil(() -> "1900-01-01".equals(server.api().account("tester").birthday));
        waitFor(() -> "1900-01-01".equals(text(profile, R.id.birthday_view)));
    }

    @Test
    public void profileValueSavedAgainAfterAnotherReachesTheServer() throws Exception {
        AppTestSupport.logIn("tester", "test123");
        MyProfileFragment profile = open(R.id.btn_profile, MyProfileFragment.class);
        idleUntil(() -> "tester".equals(text(profile, R.id.account_view)));
        // The third save repeats the first value after a different one, so a value equal to an
        // earlier save must still reach the server.
        for (String nickname : new String[] {"夜行者Z", "夜行者Y", "夜行者Z"}) {
            click(profile, R.id.btn_nickname_edit);
            MyProfileEditFragment edit = fragmentShown(MyProfileEditFragment.class);
            ((EditText) edit.getView().findViewById(R.id.item_edit_view)).setText(nickname);
            click(edit, R.id.btn_save);
            idleUntil(() -> nickname.equals(server.api().account("tester").nickname));
            waitFor(() -> profile.isVisible() && nickname.equals(text(profile, R.id.nickname_view)));
        }
    }

    @Test
    public void passwordChangeKeepsTheNewToken() throws Exception {
        AppTestSupport.logIn("tester", "test123");
        MyPasswordFragment page = open(R.id.btn_password, MyPasswordFragment.class);
        // The submit button is filled in only once the page shows it.
        waitFor(() -> page.getView().findViewById(R.id.btn_submit).isShown());
        String oldToken = SharedPreferencesUtil.getData(main, "user").getString("token");

        fillPasswords(page, "wrong1", "newpass1", "newpass1");
        idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong current password shows a toast and leaves the stored token unchanged.
        assertEquals(oldToken, SharedPreferencesUtil.getData(main, "user").getString("token"));

        fillPasswords(page, "test123", "newpass1", "newpass1");
        idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Api.Account tester = server.api().account("tester");
        assertEquals("newpass1", tester.password);
        // A password change gives a new server token, and the app stores that new token in place
        // of the old one.
        assertEquals(tester.token, SharedPreferencesUtil.getData(main, "user").getString("token"));
        assertNotEquals(oldToken, tester.token);
    }

    // ---------------------------------------------------------------- binding, bill, likes

    @Test
    public void socialBindingBindsAndUnbinds() throws Exception {
        AppTestSupport.logIn("dancer", "dance456");
        MyBindFragment page = open(R.id.btn_shejiao, MyBindFragment.class);
        GridView list = page.getView().findViewById(R.id.account_list);
        // Dancer's account has two binding rows; row 0, which controls wxkey, starts unbound and
        // row 1, which controls qqkey, starts bound.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("未绑定,点击开始绑定", rowText(list, 0, R.id.account_status));
        assertEquals("已绑定,点击解除绑定", rowText(list, 1, R.id.account_status));

        list.performItemClick(null, 0, 0);
        // Before any package is installed, binding WeChat stops at the toast that the client is
        // missing.
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());

        // Both client packages are installed into the shadow package manager so that the bind and
        // unbind paths go ahead.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        list.performItemClick(null, 0, 0);
        idleUntil(() -> !server.api().account("dancer").wxkey.isEmpty());
        waitFor(() -> "已绑定,点击解除绑定".equals(rowText(list, 0, R.id.account_status)));

        list.performItemClick(null, 1, 1);
        // Unbinding needs the confirm dialog and then clears qqkey on the server.
        confirm();
        idleUntil(() -> server.api().account("dancer").qqkey.isEmpty());
        waitFor(() -> "未绑定,点击开始绑定".equals(rowText(list, 1, R.id.account_status)));
    }

    @Test
    public void billPagesThroughLoadMore() throws Exception {
        Api.Account tester = server.api().account("tester");
        // There are 12 bills; the first load shows 10, the first load-more adds the other 2, and
        // the second finds none.
        for (int i = 1; i <= 12; i++) {
            tester.bills.add(new java.util.LinkedHashMap<>(Map.of("tid", 1, "jq1", String.valueOf(i), "jq2", String.valueOf(i), "txt", "充值 " + i, "addtime", "2025-01-01 10:00:00")));
        }
        AppTestSupport.logIn("tester", "test123");
        MyBillFragment page = open(R.id.btn_bill, MyBillFragment.class);
        // smartRefresh's child 1 is the list and child 2 is the load-more footer.
        GridView list = (GridView) smartRefresh(page).getChildAt(1);
        waitFor(() -> list.getAdapter().getCount() == 10);
        TextView footer = (TextView) smartRefresh(page).getChildAt(2);
        footer.performClick();
        waitFor(() -> list.getAdapter().getCount() == 12);
        footer.performClick();
        // Once no more data remains, the footer shows the no-more text and the count stays at 12.
        waitFor(() -> "没有更多数据了".equals(footer.getText().toString()));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void billLoadMoreEndsOnAnExpiredToken() throws Exception {
        Api.Account tester = server.api().account("tester");
        tester.bills.add(new java.util.LinkedHashMap<>(Map.of("tid", 1, "jq1", "1", "jq2", "1", "txt", "充值 1", "addtime", "2025-01-01 10:00:00")));
        AppTestSupport.logIn("tester", "test123");
        MyBillFragment page = open(R.id.btn_bill, MyBillFragment.class);
        waitFor(() -> ((GridView) smartRefresh(page).getChildAt(1)).getAdapter().getCount() == 1);
        // The token changes only after the first page has loaded, so it is the load-more request
        // that the server refuses.
        tester.token = "expired";
        TextView footer = (TextView) smartRefresh(page).getChildAt(2);
        footer.performClick();
        // A refused load-more puts the footer back to TEXT_LOAD_IDLE, not the no-more text.
        waitFor(() -> SmartRefreshLayout.TEXT_LOAD_IDLE.equals(footer.getText().toString()));
    }

    @Test
    public void likesPlayAndDelete() throws Exception {
        AppTestSupport.logIn("dancer", "dance456");
        MyILikedFragment page = open(R.id.btn_like, MyILikedFragment.class);
        GridView list = (GridView) smartRefresh(page).getChildAt(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("串烧 经典老歌", rowText(list, 0, R.id.track_name));

        list.performItemClick(null, 1, 1);
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Tapping row 1 starts the player on that row's track, id 1003.
        assertEquals("1003", main.playerService.currentMediaObject.getString("id"));

        // The delete button is taken from a freshly built row 0, the track with id 1009.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        confirm();
        idleUntil(() -> !server.api().account("dancer").favs.containsKey("1009"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        waitFor(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // the answer's thread goes back to the HTTP client, not into a loop of its own
        idleUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith("com.elravia.adapter.WuquAdapter")));
    }

    /**
     * An expired token leaves load-more idle. Once the token is back, a further load-more finds
     * nothing more. An "i_like_page_update" event then reloads the first page, including a
     * favourite added on the server.
     */
    @Test
    public void likesLoadMoreEndsOnAnExpiredTokenAndAnUpdateReloadsTheFirstPage() throws Exception {
        AppTestSupport.logIn("dancer", "dance456");
        MyILikedFragment page = open(R.id.btn_like, MyILikedFragment.class);
        GridView list = (GridView) smartRefresh(page).getChildAt(1);
        TextView footer = (TextView) smartRefresh(page).getChildAt(2);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Api.Account dancer = server.api().account("dancer");
        String token = dancer.token;
        dancer.token = "expired";
        footer.performClick();
        waitFor(() -> SmartRefreshLayout.TEXT_LOAD_IDLE.equals(footer.getText().toString()));

        dancer.token = token;
        footer.performClick();
        waitFor(() -> SmartRefreshLayout.TEXT_NO_MORE.equals(footer.getText().toString()));
        // This favourite is added behind the app's back, so only the reload triggered by the event
        // can show it.
        dancer.favs.put("1001", "2025-01-01 10:00:00");
        MessageEvent update = new MessageEvent();
        update.setType("i_like_page_update");
        EventBus.getDefault().post(update);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    // ---------------------------------------------------------------- contact us, recharge, WeChat callback

    @Test
    public void contactUsOpensAndCloses() {
        AppTestSupport.logIn("tester", "test123");
        MyContractUsFragment page = open(R.id.btn_contact_us, MyContractUsFragment.class);
        assertTrue(text(page, R.id.contact_us_text).contains("客服邮箱"));
        click(page, R.id.btn_close);
        idle();
        // Closing the contact page brings back the main fragment.
        assertTrue(main.mainFragment.isVisible());
    }

    @Test
    public void rechargeAsksForAnOrderButPaysNothing() throws Exception {
        AppTestSupport.logIn("tester", "test123");
        MyChargeFragment page = open(R.id.btn_charge, MyChargeFragment.class);
        // The page shows the balance that the server returned.
        waitFor(() -> "当前余额: 0 Y币".equals(text(page, R.id.charge_balance)));
        ((android.widget.RadioButton) page.getView().findViewById(R.id.charge_amount_30)).setChecked(true);
        click(page, R.id.btn_pay);

        // Pay goes straight to WXPayEntryActivity without any payment app.
        Intent result = nextStarted(main);
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        Api.Account tester = server.api().account("tester");
        assertEquals(1, tester.orders.size());
        assertEquals("30", tester.orders.get(0).get("money"));
        // An order for the chosen amount of 30 exists on the server and stays unpaid.
        assertEquals("unpaid", tester.orders.get(0).get("state"));

        mainController.pause().stop();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        // The pay screen shows the "msg" extra from the intent that started it.
        assertEquals(result.getStringExtra("msg"), ((TextView) pay.findViewById(R.id.pay_message)).getText().toString());
        pay.findViewById(R.id.btn_go_home).performClick();
        assertTrue(pay.isFinishing());
        mainController.restart().resume();
        idle();
        assertTrue(main.mainFragment.isVisible());
        // Going home after the pay screen leaves the account's gold at 0.
        assertEquals(0, tester.gold);
    }

    @Test
    public void wechatCallbackScreenStartsAndCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The WeChat callback screen finishes during its own setup.
        assertTrue(entry.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private MyFragment openMyTab() {
        // Builds a new MainActivity on every call, so open() and openMyTab() replace main and
        // mainController.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // Tab 0 holds the 我的 page, which child finds as a MyFragment inside mainFragment.
        tabs.getTabAt(0).select();
        idle();
        return child(main.mainFragment, MyFragment.class);
    }

    /** Opens 我的 and taps the entry, which pushes the page of that class. */
    private <T extends Fragment> T open(int entry, Class<T> cls) {
        click(openMyTab(), entry);
        return fragmentShown(cls);
    }

    private <T extends Fragment> T fragmentShown(Class<T> cls) {
        // Idles first so that the fragment transaction started by the tap has been committed.
        idle();
        T f = fragment(cls);
        assertTrue(f.isVisible());
        return f;
    }

    private <T extends Fragment> T fragment(Class<T> cls) {
        T found = null;
        // The last match in getFragments order is returned, so among repeated edit pages the one
        // added latest wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) found = cls.cast(f);
        }
        if (found == null) throw new AssertionError("no " + cls.getSimpleName());
        return found;
    }

    private static LinearLayout smartRefresh(Fragment page) {
        // The path runs from the page's root to its third child and then to that child's first
        // child; tests read children 1 and 2 of the result.
        return (LinearLayout) ((LinearLayout) ((LinearLayout) page.getView()).getChildAt(2)).getChildAt(0);
    }

    private static void fillPasswords(MyPasswordFragment page, String current, String next, String again) {
        ((EditText) page.getView().findViewById(R.id.current_password)).setText(current);
        ((EditText) page.getView().findViewById(R.id.new_password)).setText(next);
        ((EditText) page.getView().findViewById(R.id.confirm_password)).setText(again);
        click(page, R.id.btn_submit);
    }

    private static void logIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** No screen of the app was started (system intents such as the permission request are passed over). */
    private static void assertNoScreenStarted() {
        // Drains every started intent; only intents with no component, which are system intents,
        // are allowed.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    /** Taps the positive button of the dialog shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both the support and the framework AlertDialog, because the pages use both
        // kinds.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** What Glide loads into the view now: the image it shows. */
    private static Object glideModel(ImageView view) throws Exception {
        // Takes the view's tag as Glide's request and reads its private field named model through
        // reflection.
        Object request = view.getTag();
        // An untagged view has no request, so nothing is loading into it.
        if (request == null) return null;
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static String rowText(GridView list, int position, int id) {
        // The row is built anew by the adapter with no recycled view, so it reflects the adapter's
        // current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Moves the main looper's clock on 100 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main loop, letting its clock go on, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) {
        // Idling inside the condition lets delayed main-loop work advance between checks, which
        // idleUntil alone would not do.
        idleUntil(() -> {
            idle();
            return condition.call();
        });
    }
}
