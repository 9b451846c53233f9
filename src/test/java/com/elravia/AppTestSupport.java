package com.elravia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.elravia.service.DownloadService;
import com.elravia.service.PlayerService;
import com.elravia.service.UserService;
import com.elravia.util.SharedPreferencesUtil;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.Callable;

import server.StubServer;

/** What the Android host does for the app under Robolectric: the server stand-in, bound services, the main loop. */
public class AppTestSupport {

    /** Starts the server stand-in on 127.0.0.1 and points the JVM's proxies at it. */
    public static StubServer startServer() {
        try {
            return StubServer.start(0).useAsProxy();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets bindService reach the app's own bound services, installs okdownload's provider and gives the disk free space, as the host does. */
    public static void hostBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OkDownloadProvider.class, app.getPackageName() + ".com.liulishuo.okdownload");
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        host(app, PlayerService.class);
        host(app, DownloadService.class);
        host(app, UserService.class);
    }

    private static void host(Application app, Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, cls), new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
    }

    /** Logs in through the server's login call and keeps the answer as the app does (prefs "user"); returns the token. */
    public static String logIn(String name, String password) {
        try (InputStream in = new URL("https://i.appserver.example/newapp?a=login&loginname=" + name
                + "&password=" + password + "&_t=" + Math.random()).openStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject user = new JSONObject().put("userid", answer.getString("userid")).put("token", answer.getString("token"));
            SharedPreferencesUtil.setData(RuntimeEnvironment.getApplication(), "user", user.toString());
            return answer.getString("token");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fails if a password, a token or the upgrade check went to the server in the clear. */
    public static void assertSecretsOverTls(StubServer server) {
        for (String target : server.cleartext) {
            if (target.matches(".*([?&](token|password)=|upgrade_check).*")) fail("sent in the clear: " + target);
        }
    }

    /** Runs the main loop until the condition holds (network answers come from other threads). */
    public static void idleUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 2400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("timed out waiting");
    }

    /** The child fragment of the class that the parent's own manager holds, or null. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /** The first view of the class in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the activity to start another one of the app's and returns its intent (system screens are passed over). */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next[0] = shadowOf(activity).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }
}
