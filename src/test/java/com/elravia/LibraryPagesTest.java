/*
 * Drives MainActivity, and once TestActivity, under Robolectric against a StubServer that is
 * started before each test and stopped after it. Tests open library tabs, grids and detail pages,
 * then assert the exact names each grid lays out. Network replies arrive on other threads, so
 * every check goes through waitFor. It advances the main looper in 50 ms steps and polls a
 * condition. waitShown builds on waitFor to compare a grid's rows. Pages are reached through the
 * pager adapter's getItem, detail pages are found as visible QukuDjMainFragment instances, and
 * back() returns to the main fragment.
 */
package com.elravia;

import static com.elravia.AppTestSupport.find;
import static com.elravia.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.activity.MainActivity;
import com.elravia.activity.PlayerActivity;
import com.elravia.activity.TestActivity;
import com.elravia.adapter.QukuFragmentPagerAdapter;
import com.elravia.fragment.quku.QukuDjMainFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import server.StubServer;

/** The music library pages (舞曲库) run from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPagesTest {
    /**
     * Replaced for every test by start and stopped by stop.
     */
    private StubServer server;
    /**
     * Set by openLibrary or by the recreate test; tests read it for views, fragments and the
     * player service.
     */
    private MainActivity main;
    private ViewPager quku;

    @Before
    public void start() {
        // A fresh server per test, so paging and batch state from one test never carries into the
        // next.
        server = AppTestSupport.startServer();
        AppTestSupport.hostBoundServices();
    }

    @After
    public void stop() throws Exception {
        // @After runs even when the test fails, so the server is always stopped before the next
        // test starts.
        server.stop();
    }

    private void openLibrary() {
        // setup() drives the activity to resumed, but the library pager gets its adapter later, so
        // openLibrary waits for it. Without the wait, page() would cast a null adapter and throw.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        quku = main.findViewById(R.id.quku_pager);
        waitFor(() -> quku.getAdapter() != null);
    }

    @Test
    public void featuredShowsTheIndexAndLeadsToItsPages() {
        openLibrary();
        View featured = page(quku, 0).getView();
        GridView wuqu = featured.findViewById(R.id.jingxuan_wuqu_list);
        // The three grids each wait separately, because their lists may arrive in any order.
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集"), featured.findViewById(R.id.jingxuan_album_list));
        waitShown(Arrays.asList("DJ阿杰", "DJ小鱼", "DJ阿辉", "DJ米娜", "DJ老K"), featured.findViewById(R.id.jingxuan_dj_list));
        waitShown(Arrays.asList("原创 夜店混音", "嗨曲 车载连版", "酒吧 电音嗨曲", "电音派对 夜店专用"), wuqu);
        waitShown(Arrays.asList("流行 嗨曲 派对", "流行 中文 DJ 情歌", "流行 慢摇 想你的夜", "流行热歌 DJ版 夏天"),
                featured.findViewById(R.id.jingxuan_liuxing_list));

        // a track plays its section
        click(wuqu, 1);
        // The click starts PlayerActivity and hands the second row of the first batch to the
        // player service.
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("1005", id(main.playerService.currentMediaObject));

        // 换一批: the next batch of the same section
        featured.findViewById(R.id.btn_refresh_wuqu).performClick();
        // The same grid now shows the next four titles of that section in place of the first four.
        waitShown(Arrays.asList("慢摇 夜的钢琴曲", "夜色慢摇 串烧版", "House 节奏控", "串烧 经典老歌"), wuqu);

        // a DJ opens its detail page
        click(featured.findViewById(R.id.jingxuan_dj_list), 0);
        // detail() polls until the detail fragment is visible. back() must follow so that featured
        // is again the shown page for the next clicks.
        assertEquals("DJ阿杰", ((TextView) detail().getView().findViewById(R.id.dj_detail_name)).getText().toString());
        back();

        // more DJs / more albums: the 专辑 tab at its segment
        featured.findViewById(R.id.btn_more_dj).performClick();
        // btn_more_dj moves the outer pager to item 3 and its inner pager to item 2, with segment
        // 2 selected.
        waitFor(() -> quku.getCurrentItem() == 3);
        ViewPager albumPager = page(quku, 3).getView().findViewById(R.id.zhuanji_main_viewpager);
        waitFor(() -> albumPager.getCurrentItem() == 2);
        assertTrue(segment(page(quku, 3), 2).isSelected());
        waitShown(Arrays.asList("DJ阿杰", "DJ小鱼", "DJ阿辉", "DJ米娜", "DJ老K"), grid(page(albumPager, 2).getView()));
        // Going back to tab 0 first means the next wait proves that btn_to_albumlist moves quku to
        // item 3, rather than finding it already there.
        tab(main.findViewById(R.id.quku_tab), 0);
        featured.findViewById(R.id.btn_to_albumlist).performClick();
        waitFor(() -> quku.getCurrentItem() == 3 && albumPager.getCurrentItem() == 0);
        assertTrue(segment(page(quku, 3), 0).isSelected());
    }

    @Test
    public void theLibraryShowsAgainAfterTheActivityIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager first = controller.get().findViewById(R.id.quku_pager);
        waitFor(() -> first.getAdapter() != null);
        // a configuration change the activity does not handle itself (theme, language) recreates it
        main = controller.recreate().get();
        quku = main.mainFragment.getView().findViewById(R.id.quku_pager);
        waitFor(() -> quku.getAdapter() != null);
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集"), page(quku, 0).getView().findViewById(R.id.jingxuan_album_list));
    }

    @Test
    public void categoriesShowFiveGroupsAndOpenTheirTracks() {
        openLibrary();
        tab(main.findViewById(R.id.quku_tab), 1);
        View root = page(quku, 1).getView();
        waitShown(Arrays.asList("慢摇舞曲", "串烧舞曲", "中文舞曲"), root.findViewById(R.id.fenlei_fenlei_list));
        waitShown(Arrays.asList("电音House", "嗨曲", "交谊舞"), root.findViewById(R.id.fenlei_fengge_list));
        waitShown(Arrays.asList("车载舞曲", "酒吧舞曲", "广场舞曲"), root.findViewById(R.id.fenlei_zonghe_list));
        waitShown(Arrays.asList("原创作品", "翻唱作品", "混音作品"), root.findViewById(R.id.fenlei_zuozhe_list));
        waitShown(Arrays.asList("男歌手", "女歌手", "组合"), root.findViewById(R.id.fenlei_geshou_list));

        click(root.findViewById(R.id.fenlei_geshou_list), 0);
        View detail = detail().getView();
        assertEquals("男歌手", ((TextView) detail.findViewById(R.id.dj_detail_name)).getText().toString());
        ViewPager tabs = detail.findViewById(R.id.dj_detail_viewpager);
        // Category details have three tabs. Tab 0 shows seven tracks, tab 1 shows two, and tab 2
        // shows the same seven reordered.
        assertEquals(3, tabs.getAdapter().getCount());
        // 最新 newest first, 推荐 the recommended ones, 排行 by plays
        waitShown(Arrays.asList("酒吧 电音嗨曲", "慢摇 夜的钢琴曲", "夜色慢摇 串烧版", "流行 电音 追梦人", "交谊舞 恰恰",
                "流行 串烧 回忆杀", "广场舞 小苹果 串烧"), grid(page(tabs, 0).getView()));
        tab(detail.findViewById(R.id.dj_detail_tab), 1);
        waitShown(Arrays.asList("夜色慢摇 串烧版", "慢摇 夜的钢琴曲"), grid(page(tabs, 1).getView()));
        tab(detail.findViewById(R.id.dj_detail_tab), 2);
        waitShown(Arrays.asList("夜色慢摇 串烧版", "慢摇 夜的钢琴曲", "广场舞 小苹果 串烧", "酒吧 电音嗨曲", "流行 电音 追梦人",
                "流行 串烧 回忆杀", "交谊舞 恰恰"), grid(page(tabs, 2).getView()));
    }

    @Test
    public void rankingsOpenTheirChartPagedToItsEnd() {
        openLibrary();
        tab(main.findViewById(R.id.quku_tab), 2);
        GridView charts = page(quku, 2).getView().findViewById(R.id.paihangbang_list);
        waitShown(Arrays.asList("热门舞曲 TOP500", "最新舞曲 TOP100", "舞曲下载榜", "舞曲收藏榜", "舞曲好评榜", "舞曲总排行榜",
                "年度人气舞曲榜"), charts);

        click(charts, 1);
        View detail = detail().getView();
        assertEquals("最新舞曲 TOP100", ((TextView) detail.findViewById(R.id.dj_detail_name)).getText().toString());
        // A chart's detail hides its tab strip and shows a single list page.
        assertEquals(View.GONE, detail.findViewById(R.id.dj_detail_tab).getVisibility());
        View list = page((ViewPager) detail.findViewById(R.id.dj_detail_viewpager), 0).getView();
        List<String> newest = Arrays.asList("流行 嗨曲 派对", "原创 夜店混音", "嗨曲 车载连版", "酒吧 电音嗨曲", "电音派对 夜店专用",
                "慢摇 夜的钢琴曲", "夜色慢摇 串烧版", "House 节奏控", "串烧 经典老歌", "中文慢摇 回忆");
        waitShown(newest, grid(list));
        // Load-more appends the next ten rows, so the grid grows from 10 to the 20 in all.
        footer(list).performClick();
        List<String> all = new ArrayList<>(newest);
        all.addAll(Arrays.asList("流行 中文 DJ 情歌", "流行 慢摇 想你的夜", "流行热歌 DJ版 夏天", "流行 电音 追梦人", "流行 热单 混音版",
                "交谊舞 慢四步", "交谊舞 恰恰", "流行 串烧 回忆杀", "广场舞 小苹果 串烧", "广场舞 最炫民族风 混音"));
        waitShown(all, grid(list));
        // the page after the last one ends paging: no more load-more
        footer(list).performClick();
        // The footer disappears and the 20 rows stay as they were, with no duplicates and nothing
        // lost.
        waitFor(() -> !footer(list).isShown());
        assertEquals(all, shown(grid(list)));
    }

    @Test
    public void albumSegmentsPageAndOpenTheirItems() {
        openLibrary();
        tab(main.findViewById(R.id.quku_tab), 3);
        Fragment albums = page(quku, 3);
        ViewPager segments = albums.getView().findViewById(R.id.zhuanji_main_viewpager);
        waitFor(() -> segments.getAdapter() != null);

        // 推荐: one page, then the empty page ends paging
        View recommended = page(segments, 0).getView();
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集"), grid(recommended));
        footer(recommended).performClick();
        // After the first page, load-more reaches an empty page and the footer switches to the
        // no-more text. A further click must not add rows, so three remain.
        waitFor(() -> footer(recommended).getText().toString().equals(SmartRefreshLayout.TEXT_NO_MORE));
        footer(recommended).performClick();
        idle();
        assertEquals(3, shown(grid(recommended)).size());

        // 最新: more albums through load-more
        segment(albums, 1).performClick();
        // Asserted without waiting: the segment click switches the inner pager synchronously.
        assertEquals(1, segments.getCurrentItem());
        View latest = page(segments, 1).getView();
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集", "流行热歌混音"), grid(latest));
        footer(latest).performClick();
        // Load-more takes 最新 from four albums to six; position 4 below is the fifth, 交谊舞经典.
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集", "流行热歌混音", "交谊舞经典", "广场舞金曲"), grid(latest));

        // an album opens its detail page
        click(grid(latest), 4);
        View detail = detail().getView();
        assertEquals("交谊舞经典", ((TextView) detail.findViewById(R.id.dj_detail_name)).getText().toString());
        // The album's detail page lists only that album's two tracks.
        waitShown(Arrays.asList("交谊舞 恰恰", "交谊舞 慢四步"), grid(page((ViewPager) detail.findViewById(R.id.dj_detail_viewpager), 0).getView()));
        back();

        // 认证DJ
        segment(albums, 2).performClick();
        waitShown(Arrays.asList("DJ阿杰", "DJ小鱼", "DJ阿辉", "DJ米娜", "DJ老K"), grid(page(segments, 2).getView()));
    }

    @Test
    public void albumDetailShowsItsHeaderAndPlaysItsTracks() {
        openLibrary();
        View featured = page(quku, 0).getView();
        GridView albumGrid = featured.findViewById(R.id.jingxuan_album_list);
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集"), albumGrid);
        click(albumGrid, 0);
        Fragment detailPage = detail();
        View detail = detailPage.getView();
        assertEquals("车载电音派对", ((TextView) detail.findViewById(R.id.dj_detail_name)).getText().toString());
        // An album detail, like a chart, hides its tab strip. With all three tracks on one page,
        // the footer is not shown either.
        assertEquals(View.GONE, detail.findViewById(R.id.dj_detail_tab).getVisibility());
        View list = page((ViewPager) detail.findViewById(R.id.dj_detail_viewpager), 0).getView();
        GridView tracks = grid(list);
        waitShown(Arrays.asList("电音派对 夜店专用", "嗨曲 车载连版", "酒吧 电音嗨曲"), tracks);
        assertFalse(footer(list).isShown());
        // blurred cover in the header, round cover
        LinearLayout header = detail.findViewById(R.id.dj_detail_header);
        // The header background becomes a BitmapDrawable only once the loaded cover has been
        // blurred and set.
        waitFor(() -> header.getBackground() instanceof BitmapDrawable);
        ImageView cover = detail.findViewById(R.id.dj_detail_conver);
        // Glide's round crop of the server picture, fitted to the view (the placeholder is smaller)
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == cover.getWidth());

        // The third track row becomes the player's current item, and PlayerActivity is started.
        click(tracks, 2);
        assertEquals(PlayerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("1010", id(main.playerService.currentMediaObject));

        // The detail's own back button must remove the detail fragment and make the main fragment
        // visible again.
        detail.findViewById(R.id.btn_back).performClick();
        idle();
        assertFalse(detailPage.isAdded());
        assertTrue(main.mainFragment.isVisible());
    }

    @Test
    public void testActivityShowsItsDjsThreeLists() {
        // TestActivity builds its own detail pager and tab strip, with no surrounding library.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.dj_detail_viewpager);
        TabLayout tabs = activity.findViewById(R.id.dj_detail_tab);
        assertEquals("最新", tabs.getTabAt(0).getText().toString());
        waitShown(Arrays.asList("流行 嗨曲 派对", "嗨曲 车载连版", "酒吧 电音嗨曲", "流行 慢摇 想你的夜"), grid(page(pager, 0).getView()));
        tab(tabs, 2);
        // Tab 2 holds the same four tracks as tab 0 in a different order.
        waitShown(Arrays.asList("嗨曲 车载连版", "流行 慢摇 想你的夜", "流行 嗨曲 派对", "酒吧 电音嗨曲"), grid(page(pager, 2).getView()));
    }

    @Test
    public void changeBatchGoesRoundTheSection() {
        openLibrary();
        View featured = page(quku, 0).getView();
        GridView liuxing = featured.findViewById(R.id.jingxuan_liuxing_list);
        List<String> first = Arrays.asList("流行 嗨曲 派对", "流行 中文 DJ 情歌", "流行 慢摇 想你的夜", "流行热歌 DJ版 夏天");
        waitShown(first, liuxing);
        // Seven titles rotate four at a time, wrapping round to the start. The first four clicks
        // follow that rotation, and the fifth click brings back the opening four.
        List<List<String>> batches = Arrays.asList(
                Arrays.asList("流行 电音 追梦人", "流行 热单 混音版", "流行 串烧 回忆杀", "流行 嗨曲 派对"),
                Arrays.asList("流行 中文 DJ 情歌", "流行 慢摇 想你的夜", "流行热歌 DJ版 夏天", "流行 电音 追梦人"),
                Arrays.asList("流行 热单 混音版", "流行 串烧 回忆杀", "流行 嗨曲 派对", "流行 中文 DJ 情歌"),
                Arrays.asList("流行 慢摇 想你的夜", "流行热歌 DJ版 夏天", "流行 电音 追梦人", "流行 热单 混音版"),
                first);
        for (List<String> batch : batches) {
            featured.findViewById(R.id.btn_refresh_liuxing).performClick();
            waitShown(batch, liuxing);
        }
    }

    @Test
    public void changeBatchOpensNoFurtherHttpCache() throws Exception {
        openLibrary();
        View featured = page(quku, 0).getView();
        GridView liuxing = featured.findViewById(R.id.jingxuan_liuxing_list);
        waitShown(Arrays.asList("流行 嗨曲 派对", "流行 中文 DJ 情歌", "流行 慢摇 想你的夜", "流行热歌 DJ版 夏天"), liuxing);
        // Counts journal handles before the refresh. If a batch change opened another HTTP cache,
        // the count after it would rise.
        long journals = openJournals();
        featured.findViewById(R.id.btn_refresh_liuxing).performClick();
        waitShown(Arrays.asList("流行 电音 追梦人", "流行 热单 混音版", "流行 串烧 回忆杀", "流行 嗨曲 派对"), liuxing);
        assertTrue(openJournals() <= journals);
    }

    @Test
    public void featuredShowsTheErrorScreenUntilARetryReachesTheServer() throws Exception {
        // Binding port 0 and closing the socket leaves a local port with nothing listening.
        // Pointing http.proxyPort at it makes proxied requests fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        openLibrary();
        View featured = page(quku, 0).getView();
        // Child 1 of the page root holds a container whose child 0 is the status view and child 1
        // is the content.
        ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) featured).getChildAt(1)).getChildAt(0);
        View status = content.getChildAt(0);
        // The status view is up, with its second child shown, while the content beside it stays
        // hidden.
        waitFor(() -> status.isShown() && ((ViewGroup) status).getChildAt(1).isShown());
        assertFalse(content.getChildAt(1).isShown());

        // From here requests go through the server, so clicking the status view retries and loads
        // the featured lists.
        server.useAsProxy();
        status.performClick();
        waitShown(Arrays.asList("车载电音派对", "夜店慢摇精选", "中文串烧合集"), featured.findViewById(R.id.jingxuan_album_list));
        assertFalse(status.isShown());
    }

    @Test
    public void anEmptyTrackListShowsNoData() {
        openLibrary();
        tab(main.findViewById(R.id.quku_tab), 1);
        GridView authors = page(quku, 1).getView().findViewById(R.id.fenlei_zuozhe_list);
        waitShown(Arrays.asList("原创作品", "翻唱作品", "混音作品"), authors);
        click(authors, 0);
        View detail = detail().getView();
        ViewPager tabs = detail.findViewById(R.id.dj_detail_viewpager);
        // Tab 0 of this category holds a single track, while tab 1's list is empty.
        waitShown(Arrays.asList("原创 夜店混音"), grid(page(tabs, 0).getView()));
        tab(detail.findViewById(R.id.dj_detail_tab), 1);
        View recommended = page(tabs, 1).getView();
        // The same nesting as on the featured page, one level deeper: the status view is found
        // inside the recommended page's root.
        ViewGroup status = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) recommended).getChildAt(1)).getChildAt(0)).getChildAt(0);
        // With an empty list, the status view shows its second child, and both the grid and the
        // footer stay hidden.
        waitFor(() -> status.isShown() && status.getChildAt(1).isShown());
        assertFalse(grid(recommended).isShown());
        assertFalse(footer(recommended).isShown());
    }

    // ------------------------------------------------------------------ helpers

    private static Fragment page(ViewPager pager, int i) {
        // Every pager passed here, including the detail pagers, must use QukuFragmentPagerAdapter,
        // or the cast throws ClassCastException.
        return ((QukuFragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static void tab(TabLayout tabs, int i) {
        tabs.getTabAt(i).select();
    }

    private static TextView segment(Fragment albums, int i) {
        SegmentTabLayout bar = albums.getView().findViewById(R.id.zhuanji_main_tab);
        // The segment bar's child i is read as a TextView. Tests click it or check isSelected on
        // it.
        return (TextView) bar.getChildAt(i);
    }

    /** The detail page pushed on top of the main page. */
    private QukuDjMainFragment detail() {
        // A one-slot array lets the lambda record its match. The loop keeps the last visible
        // detail fragment in the manager's list.
        final QukuDjMainFragment[] found = new QukuDjMainFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof QukuDjMainFragment && f.isVisible()) found[0] = (QukuDjMainFragment) f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void back() {
        // backPage leaves the detail page; the wait makes the main fragment visible before the
        // test goes on.
        main.backPage();
        waitFor(() -> main.mainFragment.isVisible());
    }

    private static String id(org.json.JSONObject item) {
        try {
            // A JSONException becomes an AssertionError, so a missing id fails the test without a
            // checked throws clause.
            return item.getString("id");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void click(GridView grid, int position) {
        // Idling first finishes pending layout, so getChildAt returns a laid-out row. getChildAt
        // counts visible children, so position matches the item only while the grid starts at its
        // first item.
        idle();
        // The position is passed as both the item position and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static GridView grid(View root) {
        return find(root, GridView.class);
    }

    private static ClassicsFooter footer(View root) {
        return find(root, ClassicsFooter.class);
    }

    /** The names the grid shows now, one per laid-out row. */
    private static List<String> shown(GridView grid) {
        List<String> out = new ArrayList<>();
        // A hidden grid reads as empty, so a grid hidden behind a status view compares as showing
        // no rows.
        if (!grid.isShown()) return out;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.name);
            // Album and DJ rows carry R.id.name, and track rows carry R.id.track_name. A row with
            // neither throws a NullPointerException.
            if (name == null) name = grid.getChildAt(i).findViewById(R.id.track_name);
            out.add(name.getText().toString());
        }
        return out;
    }

    private static void waitShown(List<String> expected, GridView grid) {
        final Object[] last = new Object[1];
        try {
            // Each poll stores its snapshot in last[0], so the final one is kept for the failure
            // message.
            waitFor(() -> expected.equals(last[0] = shown(grid)));
        } catch (AssertionError e) {
            // On timeout, assertEquals fails with the expected and actual lists, which is clearer
            // than "timed out waiting".
            assertEquals(expected, last[0]);
        }
    }

    /** The process's open files on the app's HTTP cache journal: each cache on it keeps one open. */
    private long openJournals() throws IOException {
        // toRealPath resolves symlinks so that the path compares equal to what readSymbolicLink
        // returns for /proc/self/fd entries. It throws IOException if the journal does not exist.
        // /proc/self/fd exists only on Linux.
        Path journal = new File(main.getCacheDir(), "okhttpCache/journal").toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(journal);
                } catch (IOException e) {
                    return false; // closed meanwhile
                }
            }).count();
        }
    }

    private static void idle() {
        // Advances the looper clock by a whole second, running every task due in that time, so
        // delayed UI work settles before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Runs the main loop, letting its clock go on, until the condition holds (network answers come from other threads). */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 200 rounds: about 10 s of looper time and at least 4 s of real time before
            // giving up.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return;
                // The real sleep gives network threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("timed out waiting");
    }
}
