/*
 * Walks the app from LaunchActivity through every screen it starts, twice in the same Robolectric
 * application, against a StubServer, and prints what each screen shows. start() builds the current
 * activity, handles it by kind (guide pages, splash ad or none, upgrade dialog), then takes the
 * intent it starts from nextStarted and loops on that class. Only reaching MainActivity ends the
 * loop; a screen that starts nothing makes nextStarted fail on its timeout. State left in the
 * application by the first start carries into the second.
 */
package com.elravia;

import static com.elravia.AppTestSupport.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.activity.LaunchActivity;
import com.elravia.activity.MainActivity;
import com.elravia.activity.SplashAdActivity;
import com.elravia.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The README's start command: runs the app under Robolectric, its host here, from the launcher against the
 * server stand-in, and prints each screen it reaches. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        StubServer server = AppTestSupport.startServer();
        // Services are hosted before any activity is built, so the app's bindService calls find
        // them.
        AppTestSupport.hostBoundServices();
        System.out.println("== first start");
        start();
        System.out.println("== second start");
        start();
        server.stop();
    }

    private void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Each pass of the loop replaces both cls and intent with the next started activity's.
        Class<? extends Activity> cls = LaunchActivity.class;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        while (true) {
            // The snapshot is taken before setup, so a dialog shown during setup still differs
            // from it at the check below.
            Dialog before = ShadowDialog.getLatestDialog(); // the upgrade answer may come while the activity is set up
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("screen: " + cls.getSimpleName());
            if (activity instanceof MainActivity) {
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  showing " + ((MainActivity) activity).mainFragment.getClass().getSimpleName());
                return;
            }
            if (activity instanceof WelcomeActivity) {
                ViewPager pager = activity.findViewById(R.id.in_viewpager);
                // Paging through every page is what makes the enter button usable, as AppStartTest
                // shows for the last of four pages.
                for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                    System.out.println("  guide page " + (page + 1));
                }
                activity.findViewById(R.id.bt_next).performClick();
            }
            if (activity instanceof SplashAdActivity) {
                View content = activity.findViewById(android.R.id.content);
                // peekNextStartedActivity does not consume the intent, so nextStarted below still
                // finds it.
                AppTestSupport.idleUntil(() -> skip(content) != null || shadowOf(activity).peekNextStartedActivity() != null);
                TextView skip = skip(content);
                // No skip label means the activity moved on without showing an ad.
                if (skip == null) {
                    System.out.println("  no splash ad");
                } else {
                    List<String> texts = new ArrayList<>();
                    for (TextView text : textViews(content, new ArrayList<>())) texts.add(text.getText().toString());
                    System.out.println("  splash ad: " + texts + ", skip");
                    skip.performClick();
                }
            }
            if (activity instanceof LaunchActivity) {
                // Ends either when a new dialog appears, compared by identity with the snapshot,
                // or when the activity has already moved on.
                AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                        || shadowOf(activity).peekNextStartedActivity() != null);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != before) {
                    System.out.println("  upgrade dialog: " + ((android.widget.TextView) dialog.findViewById(R.id.version_name)).getText() + ", cancel");
                    dialog.findViewById(R.id.btn_cancel).performClick();
                }
            }
            // nextStarted consumes the started intent and passes over ones without a component.
            intent = nextStarted(activity);
            try {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the first TextView, in depth-first order, whose text starts with 跳过, or null.
     */
    private static TextView skip(View content) {
        for (TextView text : textViews(content, new ArrayList<>())) {
            if (text.getText().toString().startsWith("跳过")) return text;
        }
        return null;
    }

    /**
     * Walks the tree depth first, parent before children, adding to and returning the same list.
     */
    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
