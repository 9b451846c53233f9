package com.elravia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elravia.service.DownloadService;
import com.elravia.service.PlayerService;
import com.elravia.service.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Lets bindService reach the app's own bound services, as the host does. */
    public static void hostBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        host(app, PlayerService.class);
        host(app, DownloadService.class);
        host(app, UserService.class);
    }

    private static void host(Application app, Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, cls), new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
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
