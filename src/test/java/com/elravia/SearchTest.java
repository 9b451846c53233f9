/*
 * Drives MainActivity's search tab and the search page (a resumed SearchDetailFragment) under
 * Robolectric, against a StubServer started fresh for each test, with search history seeded
 * through SearchHistoryUtil before the activity is built. Each test seeds history, calls
 * openSearchTab to build MainActivity and switch its pager to page 2, then reaches views by id on
 * the tab or by child-index paths through at() on the page. Asynchronous work is advanced by
 * running the paused main looper in 50 ms steps inside until. Each test must call openSearchTab,
 * because tearDown destroys the controller it sets.
 */
package com.elravia;

import static com.elravia.AppTestSupport.child;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elravia.activity.MainActivity;
import com.elravia.activity.PlayerActivity;
import com.elravia.fragment.search.SearchDetailFragment;
import com.elravia.fragment.search.SearchFragment;
import com.elravia.util.SearchHistoryUtil;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/** The search tab, the search page and the history rows, run from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Expected hot-keyword rows, compared with equals, so both the order and the count of eight
     * must match.
     */
    private static final List<String> HOT = Arrays.asList("慢摇", "串烧", "电音", "交谊舞", "广场舞", "DJ阿杰", "中文", "嗨曲");

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of the SearchFragment found by tabView; set by openSearchTab.
     */
    private View tab;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.hostBoundServices();
    }

    @After
    public void tearDown() throws Exception {
        // controller is only assigned in openSearchTab, so a test that skips it fails here with a
        // NullPointerException.
        controller.destroy();
        server.stop();
    }

    @Test
    public void searchTabOpensHotKeywordsAndHistoryAndClears() {
        // Seeded before the activity exists so the tab reads it when it is created.
        history("串烧");
        openSearchTab();
        GridView hot = tab.findViewById(R.id.hot_search_list), past = tab.findViewById(R.id.search_history_list);
        until(() -> rows(hot, R.id.name).equals(HOT));
        assertEquals(Arrays.asList("串烧"), rows(past, R.id.name));

        // Position 5 of HOT is "DJ阿杰", which the header on the next page and the history row below
        // both show.
        hot.performItemClick(null, 5, 5);
        View page = detail();
        assertEquals(Arrays.asList("夜色慢摇 串烧版", "广场舞 最炫民族风 混音", "交谊舞 慢四步", "流行 电音 追梦人"), results(page));
        // Path 0,2,0 is the first child of the result section, its header line.
        assertEquals("搜索到与 【DJ阿杰】 相关的舞曲", ((TextView) at(page, 0, 2, 0)).getText().toString());
        // The searched keyword goes in front of the older seeded one, so history lists newest
        // first.
        assertEquals(Arrays.asList("DJ阿杰", "串烧"), rows(past, R.id.name));

        back(page);
        // Position 1 is the older "串烧"; searching it again moves it to the front rather than
        // adding a second row, so the list stays at two.
        past.performItemClick(null, 1, 1);
        page = detail();
        assertEquals(Arrays.asList("夜色慢摇 串烧版", "串烧 经典老歌", "广场舞 小苹果 串烧", "流行 串烧 回忆杀"), results(page));
        assertEquals(Arrays.asList("串烧", "DJ阿杰"), rows(past, R.id.name));

        back(page);
        tab.findViewById(R.id.btn_clear_history).performClick();
        // Clearing empties both the shown adapter and the stored list.
        assertEquals(0, past.getAdapter().getCount());
        assertEquals(0, SearchHistoryUtil.getList(main, 0).size());
    }

    @Test
    public void searchPageSearchesOnceOnEnterPlaysAMatchAndSearchesHistoryInPlace() {
        history("串烧");
        openSearchTab();
        GridView tabHistory = tab.findViewById(R.id.search_history_list);
        View page = searchBar();
        // The page's keyword section is at 0,3: its first child holds the hot grid and its second
        // the history grid, each at child 2.
        GridView hot = (GridView) at(page, 0, 3, 0, 2), past = (GridView) at(page, 0, 3, 1, 2);
        until(() -> rows(hot, R.id.name).equals(HOT));
        assertEquals(Arrays.asList("串烧"), rows(past, R.id.name));
        // The history clear button on the page also empties the tab's history grid, so both read
        // the same stored list.
        at(page, 0, 3, 1, 0, 1).performClick();
        assertEquals(0, past.getAdapter().getCount());
        assertEquals(0, tabHistory.getAdapter().getCount());

        // Position 0 is "慢摇", the first hot keyword.
        hot.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("夜色慢摇 串烧版", "中文慢摇 回忆", "慢摇 夜的钢琴曲", "流行 慢摇 想你的夜"), results(page));
        GridView found = (GridView) at(page, 0, 2, 2);
        // Row 1 is "中文慢摇 回忆"; clicking it must start PlayerActivity and leave the player service
        // on the item with id "1002".
        found.performItemClick(null, 1, 1);
        Intent player = AppTestSupport.nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1002", main.playerService.currentMediaObject.optString("id"));

        // Registered only around the Enter search, so Saves counts the history saves from that
        // search alone.
        Saves saves = new Saves();
        EventBus.getDefault().register(saves);
        EditText text = (EditText) at(page, 0, 0, 0, 1);
        text.setText("慢摇 串烧");
        // Both halves of the key press are dispatched; the count of 1 below shows only one of them
        // starts a search.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        until(() -> results(page).equals(Arrays.asList("夜色慢摇 串烧版")));
        // Gives late events a further second of looper time to arrive before the count is read.
        idle(1000);
        EventBus.getDefault().unregister(saves);
        assertEquals(1, saves.count);
        // "串烧" is gone after the earlier clear, "慢摇" came from the hot click, and the typed
        // keyword is newest.
        assertEquals(Arrays.asList("慢摇 串烧", "慢摇"), rows(tabHistory, R.id.name));

        back(page);
        View again = searchBar();
        GridView againPast = (GridView) at(again, 0, 3, 1, 2);
        until(() -> rows(againPast, R.id.name).equals(Arrays.asList("慢摇 串烧", "慢摇")));
        // Position 1 is "慢摇"; it is searched on the same page, giving the same four results as
        // before, and moves to the front of the tab's history.
        againPast.performItemClick(null, 1, 1);
        assertEquals(4, results(again).size());
        assertEquals(Arrays.asList("慢摇", "慢摇 串烧"), rows(tabHistory, R.id.name));
    }

    @Test
    public void historyRowCrossRemovesThatEntry() {
        history("电音");
        history("串烧");
        history("嗨曲");
        openSearchTab();
        GridView tabHistory = tab.findViewById(R.id.search_history_list);
        // Rows are the reverse of the seeding order: newest first.
        until(() -> rows(tabHistory, R.id.name).equals(Arrays.asList("嗨曲", "串烧", "电音")));
        cross(tabHistory, 1);
        assertEquals(Arrays.asList("嗨曲", "电音"), rows(tabHistory, R.id.name));

        View page = searchBar();
        GridView past = (GridView) at(page, 0, 3, 1, 2);
        until(() -> rows(past, R.id.name).equals(Arrays.asList("嗨曲", "电音")));
        // Removing on the page also updates the tab's grid and the stored list, whose entries hold
        // the text under "keyword".
        cross(past, 0);
        assertEquals(Arrays.asList("电音"), rows(past, R.id.name));
        assertEquals(Arrays.asList("电音"), rows(tabHistory, R.id.name));
        assertEquals("电音", SearchHistoryUtil.getList(main, 0).get(0).optString("keyword"));
    }

    @Test
    public void emptyKeywordIsSearchedButNotSaved() {
        history("串烧");
        openSearchTab();
        View page = searchBar();
        GridView found = (GridView) at(page, 0, 2, 2);
        // Path 0,0,0,2 is pressed with the input still empty.
        at(page, 0, 0, 0, 2).performClick();
        until(() -> at(page, 0, 2).getVisibility() == View.VISIBLE);
        assertEquals("搜索到与 【】 相关的舞曲", ((TextView) at(page, 0, 2, 0)).getText().toString());
        assertEquals(0, found.getAdapter().getCount());
        // Only the seeded entry remains, so an empty search adds no history.
        assertEquals(1, SearchHistoryUtil.getList(main, 0).size());
    }

    @Test
    public void withoutNetworkHistoryStillShowsAndSearchShowsTheError() throws Exception {
        history("串烧");
        // Stopped before the activity is built, so every request it makes fails while locally
        // stored history still loads.
        server.stop();
        openSearchTab();
        GridView tabHistory = tab.findViewById(R.id.search_history_list);
        until(() -> rows(tabHistory, R.id.name).equals(Arrays.asList("串烧")));

        View page = searchBar();
        GridView past = (GridView) at(page, 0, 3, 1, 2);
        until(() -> rows(past, R.id.name).equals(Arrays.asList("串烧")));
        past.performItemClick(null, 0, 0);
        // Waits for child 1 of section 0,1; the other two sections must then be hidden.
        until(() -> at(page, 0, 1, 1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, at(page, 0, 1).getVisibility());
        assertEquals(View.GONE, at(page, 0, 2).getVisibility());
        assertEquals(View.GONE, at(page, 0, 3).getVisibility());
    }

    /** Counts the history saves a search announces. */
    public static class Saves {
        int count;

        @Subscribe
        public void on(MessageEvent e) {
            // Only events of this type are counted; other MessageEvents posted during the search
            // are ignored.
            if (e.getType().equals("update_search_history")) count++;
        }
    }

    private void history(String keyword) {
        try {
            // Uses the application context because no activity exists yet; put throws a checked
            // JSONException, which is rethrown unchecked.
            SearchHistoryUtil.add(RuntimeEnvironment.getApplication(), new JSONObject().put("keyword", keyword));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void openSearchTab() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets posted start-up work run before the pager is switched to page 2, which tabView
        // expects to hold the search tab.
        idle(100);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        idle(100);
        tab = tabView();
    }

    private View tabView() {
        // Looks for a SearchFragment among mainFragment's children and fails the test at once if
        // none is found.
        SearchFragment search = child(main.mainFragment, SearchFragment.class);
        if (search == null) throw new AssertionError("no search tab");
        return search.getView();
    }

    /** The main search bar: opens the search page with no keyword. */
    private View searchBar() {
        main.findViewById(R.id.search_bar).performClick();
        return detail();
    }

    /** The search page on top, once it is shown. */
    private View detail() {
        // A one-element array because the lambda cannot assign a local; if several resumed
        // SearchDetailFragments exist, the last one listed wins.
        final View[] page = new View[1];
        until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchDetailFragment && f.isResumed()) page[0] = f.getView();
            }
            return page[0] != null;
        });
        // Runs 600 ms more of the looper after the page is found, so work posted while it opens
        // has run before views are read.
        idle(600);
        return page[0];
    }

    private void back(View page) {
        page.findViewById(R.id.btn_back).performClick();
        // Done once the page's view is detached from its parent.
        until(() -> page.getParent() == null);
    }

    /** Titles of the result list once a search has answered. */
    private List<String> results(View page) {
        until(() -> at(page, 0, 2).getVisibility() == View.VISIBLE);
        // Result rows read their title from track_name, not name.
        return rows((GridView) at(page, 0, 2, 2), R.id.track_name);
    }

    private static void cross(GridView grid, int row) {
        // Builds the row view from the adapter and clicks its third child, not the view on screen.
        at(grid.getAdapter().getView(row, null, grid), 2).performClick();
    }

    private static List<String> rows(GridView grid, int textId) {
        List<String> out = new ArrayList<>();
        // A grid with no adapter yet reads as empty, so until can poll before data arrives.
        if (grid.getAdapter() == null) return out;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position.
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static View at(View view, int... path) {
        // Each number picks a child by index, e.g. at(page, 0, 2, 0) is page → child 0 → its child
        // 2 → its child 0; an index out of range gives null, which fails on the following step.
        for (int i : path) view = ((ViewGroup) view).getChildAt(i);
        return view;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(Callable<Boolean> condition) {
        AppTestSupport.idleUntil(() -> {
            // Each poll first runs 50 ms of the looper, then checks the condition.
            idle(50);
            return condition.call();
        });
    }
}
