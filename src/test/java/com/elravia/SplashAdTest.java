/*
 * Runs SplashAdActivity with the ADSuyi SDK's Mintegral adapter and checks that it goes on to
 * MainActivity exactly once, whether the ad shows or fails. Both tests first wait for the static
 * ADSuyiIniter.mintegralInitFinished flag, which is shared across tests. The failing test clears
 * that flag and restores it in a finally block, so later tests still see it set.
 */
package com.elravia;

import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.activity.MainActivity;
import com.elravia.activity.SplashAdActivity;

import cn.zalretro.adsuyi.adapter.mintegral.ADSuyiIniter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The app's splash ad: SplashAdActivity shows it and goes on to MainActivity once, after it or without it. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void adShownThenSkippedGoesToMainOnce() {
        AppTestSupport.idleUntil(() -> ADSuyiIniter.mintegralInitFinished);
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The skip control is found by its text prefix, since its text may carry more after it.
        AppTestSupport.idleUntil(() -> text(content, "跳过") != null);
        assertTrue(text(content, "Mintegral splash").isShown());
        // Nothing may start while the ad is still on screen.
        assertNull(shadowOf(splash).getNextStartedActivity());

        text(content, "跳过").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Runs ten simulated seconds so that any timer still pending would start MainActivity a
        // second time and be caught below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void adNotLoadedGoesToMain() {
        AppTestSupport.idleUntil(() -> ADSuyiIniter.mintegralInitFinished);
        ADSuyiIniter.mintegralInitFinished = false; // Mintegral still setting up: the ad fails
        try {
            SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
            assertNull(text(splash.findViewById(android.R.id.content), "跳过"));
        } finally {
            // Restored even when an assertion fails, because the flag outlives this test.
            ADSuyiIniter.mintegralInitFinished = true;
        }
    }

    /**
     * Depth-first search, root included, for the first TextView whose text starts with prefix;
     * null if there is none.
     */
    private static TextView text(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }
}
