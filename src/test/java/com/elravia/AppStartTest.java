/*
 * Checks the screens of a first start and of a later one with no server running, so
 * LaunchActivity's check fails and it moves on. Each test builds LaunchActivity, takes the intent
 * it starts through nextStarted and builds the next activity from that intent. Both paths end in
 * assertMainAfterSplash, which checks MainActivity's fragment and its three tabs. The later start
 * is made by storing the launched flag in preferences before LaunchActivity is built.
 */
package com.elravia;

import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.elravia.activity.LaunchActivity;
import com.elravia.activity.MainActivity;
import com.elravia.activity.SplashAdActivity;
import com.elravia.activity.WelcomeActivity;
import com.elravia.fragment.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start with no server reachable: LaunchActivity goes on as on a failed check. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartShowsGuideThenSplashThenMain() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.in_viewpager);
        LinearLayout dots = welcome.findViewById(R.id.in_ll);
        View enter = welcome.findViewById(R.id.bt_next);
        // Four guide pages with one dot each; the enter button stays hidden until the last page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(View.GONE, enter.getVisibility());
        // Index 3 is the last of four pages, which reveals the button.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // getNextStartedActivity consumes the intent that the click started.
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());

        assertMainAfterSplash(next);
    }

    @Test
    public void secondStartGoesStraightToSplash() {
        // Marks the app as already launched before LaunchActivity runs, so it skips the guide.
        new com.elravia.util.SharedPreferencesHelper(org.robolectric.RuntimeEnvironment.getApplication(), "").put("launched", true);
        Intent next = launch();
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());
        // The default false makes this fail if the extra is missing.
        assertTrue(next.getBooleanExtra("first", false));
        assertMainAfterSplash(next);
    }

    private Intent launch() {
        // Builds LaunchActivity with no intent and waits for the activity it starts.
        return nextStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get());
    }

    private void assertMainAfterSplash(Intent splashIntent) {
        // With no server, the splash ends on its own and starts MainActivity.
        Intent next = nextStarted(Robolectric.buildActivity(SplashAdActivity.class, splashIntent).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.mainFragment instanceof MainFragment);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // Tabs are checked by position, so their order matters as well as their labels.
        assertEquals(3, tabs.getTabCount());
        assertEquals("我的", tabs.getTabAt(0).getText().toString());
        assertEquals("舞曲库", tabs.getTabAt(1).getText().toString());
        assertEquals("搜索", tabs.getTabAt(2).getText().toString());
    }
}
