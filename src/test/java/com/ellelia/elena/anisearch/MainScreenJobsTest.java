/*
 * Exercises MainActivity and the screens it opens through Robolectric, first as journeys started
 * by launchApp, then as narrower rules set up by writing the kidstime_pref_name preferences and
 * building the activity directly. Static helpers carry the shared work: settle and render advance
 * the main looper so posts, animations and scrolls finish; drag and pull build touch sequences;
 * names, titles, tabs and row read what the widgets show. The backend field is configured before
 * each launch (page size, refusals, login settings), so each test fixes the data its screens
 * receive. Preferences must be committed before the screen that reads them is built or restarted.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.ellelia.elena.anisearch.adapter.SearchProgramListAdapter;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs (issue 4), run from the launcher against the backend replacement, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends AppTestBase {

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * The preference file the login writes and the screens read, seeded here by tests that skip
     * the login.
     */
    static SharedPreferences prefs() { return app().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE); }

    /** Lets frames, animations and delayed posts run. */
    static void settle() { ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS); }

    /** Draws the screen for about a second of frames, which runs scrolls and slides that settle while drawing. */
    static void render(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out; createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms, each followed by a draw, cover 960 ms, so scrolls and slides that
        // advance while drawing get one step per frame.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** A finger drag over the view, from (x1,y1) to (x2,y2), as the touch system delivers it. */
    static void drag(View v, float x1, float y1, float x2, float y2) {
        // Every event shares down time t, and event times rise by 15 ms per move up to 165 ms at
        // the lift, so velocity tracking sees a steady swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i sits i tenths of the way; from x 900 to 100, move 5 is at 900 + (100 - 900) *
            // 5 / 10 = 500.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 165, MotionEvent.ACTION_UP, x2, y2, 0));
        // After the lift, flings and page snaps still have to run on the looper.
        settle();
    }

    /** Pull-to-refresh: down from the top (refresh) or up from the bottom (next page). */
    static void pull(View v, boolean up) {
        float x = v.getWidth() / 2f, h = v.getHeight();
        if (v instanceof PullToRefreshAdapterViewBase) { // the first or last row must show
            AbsListView list = (AbsListView) ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView();
            // Walks back from the last position over disabled rows, stopping at 0.
            int last = list.getCount() - 1;
            while (last > 0 && !list.getAdapter().isEnabled(last)) last--; // a list's own footer is not selectable
            // Going up parks the list on its last enabled row, going down on row 0, so the drag
            // starts from an edge the pull accepts.
            list.setSelection(up ? last : 0);
            settle();
        }
        // Both drags cover 1.5 view heights; with a height of 1000 the up drag runs from 900 to
        // -600 and the down drag from 100 to 1600.
        if (up) drag(v, x, h * 0.9f, x, -h * 0.6f);
        else drag(v, x, h * 0.1f, x, h * 1.6f);
    }

    /**
     * Keeps pgmNm of each PgmInfoClass item in adapter order and skips other items, so header
     * views and footers do not count toward its size.
     */
    static List<String> names(Adapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof ProgramPageModel.PgmInfoClass) out.add(((ProgramPageModel.PgmInfoClass) o).pgmNm);
        }
        return out;
    }

    /**
     * The indicator's first child holds one TextView per tab, in pager page order.
     */
    static ViewGroup tabs(MainActivity main) { return (ViewGroup) ((TabPageIndicator) main.findViewById(R.id.mainIndicator)).getChildAt(0); }

    static String titles(MainActivity main) {
        StringBuilder b = new StringBuilder();
        // Joins tab texts with single spaces and no leading space, so three tabs give "HOME BEST
        // SETTING".
        for (int i = 0; i < tabs(main).getChildCount(); i++) b.append(i == 0 ? "" : " ").append(((TextView) tabs(main).getChildAt(i)).getText());
        return b.toString();
    }

    /** The laid-out row view holding the given adapter position's cell. */
    static View row(AbsListView list, int position, int cellId) {
        // Selecting scrolls the position into view; after settle the row's child index is its
        // position minus the first visible position.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(cellId);
    }

    /**
     * Consumes the next started intent recorded on the application, or returns null when none is
     * left.
     */
    static Intent nextStarted() { return shadowOf(app()).getNextStartedActivity(); }

    static String timeAgo(long seconds) {
        // Twelve fixed-width digits, the same length the screen stores as the visit time, so two
        // such strings compare in time order.
        return new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA).format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    /** MainActivity's AdMixer request in flight, null when none is (its own guard against a second request). */
    static Object admixerRequest(MainActivity main) { return ReflectionHelpers.getField(main, "admixer_interAD"); }

    // ---- jobs, from the start the user takes ----

    @Test
    public void mainTabsShowPageTitlesAndSwitchOnTapAndSwipe() {
        MainActivity main = launchApp();
        ViewPager pager = main.findViewById(R.id.mainPager);
        assertEquals("홈 베스트 즐겨찾기 분류 커뮤니티 설정", titles(main));

        // Tab 3 is tapped, and render lets the pager's smooth scroll finish during draws.
        tabs(main).getChildAt(3).performClick();
        render(main);
        assertEquals(3, pager.getCurrentItem());

        // A right-to-left swipe over 80% of the width moves one page forward, from 3 to 4, and the
        // indicator follows.
        drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.1f, pager.getHeight() / 2f);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs(main).getChildAt(4).isSelected());
    }

    @Test
    public void appModeNShowsThreeTabsNoDrawerListAndOpensWebSearch() {
        backend.setLoginSetting("deactiveVersionCode", 1); // the installed versionCode
        MainActivity main = launchApp();
        assertEquals("HOME BEST SETTING", titles(main));
        // This mode leaves the drawer list without an adapter and hides the drawer button and the
        // rank "more" link.
        assertNull(((ListView) main.findViewById(R.id.left_drawer_listview)).getAdapter());
        assertEquals(View.GONE, main.findViewById(R.id.actionbarLeft).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rankMoreText).getVisibility());

        ListView rank = main.findViewById(R.id.rankPgmListView);
        waitFor(() -> rank.getAdapter() != null);
        settle();
        // A rank row click here starts a browser search for the programme name plus "애니", repeated
        // in q and oq.
        row(rank, 0, R.id.favoritePgmCellLayout).performClick();
        Intent search = nextStarted();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.co.kr/search?newwindow=1&site=&source=hp&q=원피스+애니&oq=원피스+애니", search.getDataString());
    }

    @Test
    public void drawerOpensAndClosesFromActionBarAndItsRowsOpenTheirScreens() {
        MainActivity main = launchApp();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The same action bar button opens the drawer here and closes it below; render runs the
        // slide in between.
        main.findViewById(R.id.actionbarLeft).performClick();
        render(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        ListView menu = main.findViewById(R.id.left_drawer_listview);
        assertEquals(7, menu.getAdapter().getCount());
        Class<?>[] screens = {ProposalActivity.class, RecommendBoardActivity.class, MyDocumentBoardActivity.class};
        // Only the first three of the seven rows are checked; each starts its screen for a result
        // with code 5006.
        for (int i = 0; i < screens.length; i++) {
            row(menu, i, R.id.leftMenuCellLayout).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(5006, started.requestCode);
        }

        main.findViewById(R.id.actionbarLeft).performClick();
        render(main);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void searchFromActionBarNeedsTwoCharactersAndListsMatches() {
        MainActivity main = launchApp();
        main.findViewById(R.id.actionbarRightAnother).performClick();
        View bar = main.findViewById(R.id.searchBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        EditText field = bar.findViewById(R.id.pgmSearchEditText);

        // One character is refused with a toast and starts nothing.
        field.setText("원");
        bar.findViewById(R.id.searchButton).performClick();
        assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // "의 " is two characters long with its trailing space; the backend answers six matches.
        field.setText("의 ");
        bar.findViewById(R.id.searchButton).performClick();
        SearchResultActivity result = startNext(SearchResultActivity.class);
        RecyclerView list = result.findViewById(R.id.searchResultListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getItemCount());
        settle();
        // The first match opens TimelineActivity with its name in PGM_NAME.
        list.getChildAt(0).findViewById(R.id.favoritePgmCellLayout).performClick();
        Intent timeline = nextStarted();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("귀멸의 칼날", timeline.getStringExtra("PGM_NAME"));
    }

    @Test
    public void homeShowsNoticeTopFiveAndNewestAndMoreOpensFullLists() {
        MainActivity main = launchApp();
        ListView rank = main.findViewById(R.id.rankPgmListView), newest = main.findViewById(R.id.newestPgmListView);
        // The notice and both lists fill separately, so the wait covers all three.
        waitFor(() -> rank.getAdapter() != null && newest.getAdapter() != null
                && ((TextView) main.findViewById(R.id.noticeContentText)).length() > 0);
        assertEquals("애니서치에 오신 것을 환영합니다. 좋아하는 애니를 즐겨찾기에 담아 보세요.", ((TextView) main.findViewById(R.id.noticeContentText)).getText().toString());
        assertEquals("[원피스, 귀멸의 칼날, 명탐정 코난, 진격의 거인, SPY×FAMILY]", names(rank.getAdapter()).toString());
        assertEquals("[귀멸의 칼날, 원피스, SPY×FAMILY, 명탐정 코난, 나의 히어로 아카데미아]", names(newest.getAdapter()).toString());

        main.findViewById(R.id.rankMoreText).performClick();
        MoreInfoActivity more = startNext(MoreInfoActivity.class);
        ListView all = more.findViewById(R.id.moreInfoListView);
        waitFor(() -> all.getAdapter() != null);
        assertEquals(30, all.getAdapter().getCount());
        // The full lists, 30 rows on the first page, must begin with the five rows the home screen
        // shows.
        assertEquals(names(rank.getAdapter()), names(all.getAdapter()).subList(0, 5));

        main.findViewById(R.id.newestMoreText).performClick();
        MoreInfoActivity newer = startNext(MoreInfoActivity.class);
        ListView allNew = newer.findViewById(R.id.moreInfoListView);
        waitFor(() -> allNew.getAdapter() != null);
        assertEquals(names(newest.getAdapter()), names(allNew.getAdapter()).subList(0, 5));
    }

    @Test
    public void bestGridSortsFiltersByDayAndPagesOnPullUp() {
        MainActivity main = launchApp();
        tabs(main).getChildAt(1).performClick();
        PullToRefreshGridView ptr = main.findViewById(R.id.bestPgmGridView);
        GridView grid = ptr.getRefreshableView();
        waitFor(() -> grid.getAdapter() != null);
        // The first page holds 20 programmes.
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals("원피스", names(grid.getAdapter()).get(0));

        // The title sort puts "DRAGON BALL 슈퍼" first.
        main.findViewById(R.id.sortContition_title).performClick();
        waitFor(() -> names(grid.getAdapter()).get(0).equals("DRAGON BALL 슈퍼"));
        // day_0 leaves two programmes, and day_all brings back a first page of 20.
        main.findViewById(R.id.day_0).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("[귀멸의 칼날, 원피스]", names(grid.getAdapter()).toString());

        main.findViewById(R.id.day_all).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 20);
        // A pull up appends the next page (30 rows); a pull down refreshes to the first page (20).
        pull(ptr, true);
        waitFor(() -> grid.getAdapter().getCount() == 30);
        pull(ptr, false);
        waitFor(() -> grid.getAdapter().getCount() == 20);
        row(grid, 0, R.id.bestPgmCellLayout).performClick();
        // The first cell still carries the title order, so the sort survives filtering and
        // refreshing.
        assertEquals("DRAGON BALL 슈퍼", nextStarted().getStringExtra("PGM_NAME"));
    }

    @Test
    public void genreListFiltersPagesAndCarriesBannerHeader() {
        MainActivity main = launchApp();
        tabs(main).getChildAt(3).performClick();
        PullToRefreshListView ptr = main.findViewById(R.id.categoryPgmListView);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        settle();
        // names skips the header, so 20 counts programmes only.
        assertEquals(20, names(list.getAdapter()).size());
        boolean bannerHeader = false;
        // Header positions come first in the adapter, and at least one header view must be a web
        // banner.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) bannerHeader |= list.getAdapter().getView(i, null, list) instanceof CompWebBannerView;
        assertTrue(bannerHeader);

        main.findViewById(R.id.categoryContition_1).performClick();
        waitFor(() -> names(list.getAdapter()).size() == 8);
        // The first programme row sits after the headers, so its position equals the header count.
        row(list, list.getHeaderViewsCount(), R.id.favoritePgmCellLayout).performClick();
        assertEquals("원피스", nextStarted().getStringExtra("PGM_NAME"));

        main.findViewById(R.id.categoryContition_all).performClick();
        waitFor(() -> names(list.getAdapter()).size() == 20);
        settle();
        pull(ptr, true);
        waitFor(() -> names(list.getAdapter()).size() == 30);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheAppAfterClosingSearch() {
        MainActivity main = launchApp();
        main.findViewById(R.id.actionbarRightAnother).performClick();
        // The first back only closes the search bar and shows no toast.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.searchBar).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // No clock moves between the two presses, so the second lands inside the window and
        // finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("'뒤로'버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannersFallBackOnWebBannerAsEachScreenReadsTheOption() {
        backend.setLoginSetting("bannerOpt", "2");
        MainActivity main = launchApp();
        ViewGroup banner = main.findViewById(R.id.bannerLayout);
        assertTrue(banner.getChildAt(0) instanceof CompWebBannerView);
        assertEquals(View.GONE, main.findViewById(R.id.ads).getVisibility());
        // The web banner loads the backend's own URL, and the ad view stays hidden.
        assertEquals(backend.url(), shadowOf((WebView) banner.getChildAt(0).findViewById(R.id.webBannerView)).getLastLoadedUrl());

        ViewGroup home = main.findViewById(R.id.fragment_home_banner_layout);
        assertTrue(home.getChildAt(0) instanceof CompWebBannerView);

        // The search screen is built on its own and must pick the same option up from preferences.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app(), SearchResultActivity.class).putExtra("pgm_search_keyword_value", "원피스")).setup().get();
        waitFor(() -> ((ViewGroup) search.findViewById(R.id.bannerLayout)).getChildCount() == 1);
        assertEquals(View.GONE, search.findViewById(R.id.ads).getVisibility());
    }

    @Test
    public void interstitialOnReturnGoesThroughAdMixerAfterTheGap() {
        backend.setLoginSetting("interstitialOpt", "3");
        MainActivity main = launchApp();
        String visit = timeAgo(45); // more than the 30 s the login set
        // commit writes synchronously, so the restart below reads the back-dated visit.
        prefs().edit().putString("kidstime_member_visit_time", visit).commit();

        // callActivityOnRestart runs the return path where the gap is measured.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        assertNotNull(admixerRequest(main));
        waitFor(() -> admixerRequest(main) == null); // the stand-in answered "no fill"
        assertTrue(prefs().getString("kidstime_member_visit_time", "").compareTo(visit) > 0); // the wait starts again
    }

    // ---- rules and error paths these jobs rest on ----

    @Test
    public void interstitialGapIsRealSecondsNotDigitArithmetic() {
        // A 4000 s gap with option "3", committed before the build so MainActivity reads both.
        prefs().edit().putInt("kidstime_interstitial_time", 4000).putString("kidstime_interstitial_opt", "3").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        String fiftyNineMinutes = timeAgo(59 * 60); // 3540 s, but at least 5900 as yyMMddHHmmss digits
        prefs().edit().putString("kidstime_member_visit_time", fiftyNineMinutes).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        // 3540 s is under 4000, so no request is made and the stored visit time is left as it was.
        assertNull(admixerRequest(main));
        assertEquals(fiftyNineMinutes, prefs().getString("kidstime_member_visit_time", ""));

        // 70 minutes is 4200 s, over the gap, so the AdMixer request starts.
        prefs().edit().putString("kidstime_member_visit_time", timeAgo(70 * 60)).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        assertNotNull(admixerRequest(main));
    }

    @Test
    public void returnBeforeAnyVisitTimeWasStoredStoresOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        // Twelve characters, the length of a timeAgo value.
        assertEquals(12, prefs().getString("kidstime_member_visit_time", "").length());
    }

    @Test
    public void interstitialOptionTwoTriesAdlibThenFallsBackOnAdMixer() {
        prefs().edit().putString("kidstime_interstitial_opt", "2").putString("kidstime_member_visit_time", timeAgo(60)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the log leaves only this restart's Adlib messages to search.
        ShadowLog.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        // Option "2" asks Adlib first, so AdMixer has not started yet.
        assertNull(admixerRequest(main));
        // Tasks are run one at a time so the wait stops at Adlib's failure, before the AdMixer
        // request can be answered and cleared.
        while (ShadowLog.getLogsForTag("ADLIBr").stream().noneMatch(l -> l.msg.equals("[Interstitial] All Failed."))) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(admixerRequest(main)); // started by the 8526 answer, not yet answered itself
    }

    @Test
    public void bannerOptionDecidesWhenTheWebBannerReplacesAdlib() {
        String[] opts = {"4", "1"}; // "2" (after Adlib's -2) is the job test's
        // "4" shows the web banner at once; "1" never shows one.
        int[] atOnce = {1, 0}, afterAdlib = {1, 0};
        for (int i = 0; i < opts.length; i++) {
            prefs().edit().putString("kidstime_banner_opt", opts[i]).commit();
            // create without resume, so the first count is read before the looper runs.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
            ViewGroup banner = main.findViewById(R.id.bannerLayout);
            // The option string is the assertion message, naming which case failed.
            assertEquals(opts[i], atOnce[i], banner.getChildCount());
            // Idling lets Adlib's answer arrive before the second count.
            ShadowLooper.idleMainLooper();
            assertEquals(opts[i], afterAdlib[i], banner.getChildCount());
        }
    }

    /** The search screen for a keyword, with images on, once its first page is shown. */
    SearchResultActivity searchShowingImages(String keyword) {
        // Written before the build, so the screen reads it when it first lays out its rows.
        prefs().edit().putString("kidstime_image_active", "Y").commit();
        SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app(), SearchResultActivity.class).putExtra("pgm_search_keyword_value", keyword)).setup().get();
        waitFor(() -> ((RecyclerView) s.findViewById(R.id.searchResultListView)).getAdapter() != null);
        return s;
    }

    @Test
    @Config(qualifiers = "land")
    public void searchPagesInAtBottomStopsAtLastPageAndPullOrNewKeywordStartsFromPageZero() {
        // With pages of 5, the six matches for "의 " split into 5 and 1.
        backend.setPageSize(5);
        SearchResultActivity s = searchShowingImages("의 ");
        RecyclerView list = s.findViewById(R.id.searchResultListView);
        NestedScrollView scroll = s.findViewById(R.id.nestedScrollView);
        assertEquals(5, list.getAdapter().getItemCount());
        settle();

        // Reaching the bottom loads page 1, the sixth row.
        scroll.scrollTo(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        settle();
        // Reaching the bottom again adds nothing once the last page is in.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 10000);
        settle();
        assertEquals(6, list.getAdapter().getItemCount()); // hasNextPage "N": no further page

        scroll.scrollTo(0, 0);
        settle();
        SwipeRefreshLayout srl = s.findViewById(R.id.swipeRefreshLayout);
        // A pull down on the refresh layout from the top starts the refresh spinner.
        pull(srl, false);
        assertTrue(srl.isRefreshing());
        // Robolectric runs the spinner's animation but not View.onAnimationEnd, where the layout calls its listener
        ReflectionHelpers.callInstanceMethod(srl.getChildAt(1), "onAnimationEnd");
        // The refresh reloads from page zero, back to 5 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        settle();
        // Paging works again after the refresh.
        scroll.scrollTo(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        EditText field = s.findViewById(R.id.searchBar).findViewById(R.id.pgmSearchEditText);
        // A new keyword also starts from page zero; "원피" matches one programme.
        field.setText("원피");
        s.findViewById(R.id.searchBar).findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    @Config(qualifiers = "w480dp-h160dp") // two rows more than fill the screen
    public void searchAsksEachNextPageOnceAndAgainAfterItFailed() throws InterruptedException {
        // With pages of 2, the first page fills the screen and the next page waits on a scroll.
        backend.setPageSize(2);
        SearchResultActivity s = searchShowingImages("의 ");
        RecyclerView list = s.findViewById(R.id.searchResultListView);
        NestedScrollView scroll = s.findViewById(R.id.nestedScrollView);
        settle();

        // The refused request must still hide the loading row.
        backend.setRefuseAll(true);
        scroll.scrollTo(0, 10000);
        waitFor(() -> s.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        backend.setRefuseAll(false);
        // Two arrivals at the bottom before the reply must yield a single request for page 1.
        for (int i = 0; i < 2; i++) { // at the bottom twice before the reply
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, 10000);
        }
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        // Leaves time for a duplicate reply to arrive if a second request had been sent.
        Thread.sleep(500); // a second reply, were there one
        settle();
        List<String> shown = new ArrayList<>();
        for (ProgramPageModel.PgmInfoClass p : ((SearchProgramListAdapter) list.getAdapter()).favoritePgmList) shown.add(p.pgmNm);
        // Four distinct names: page 0, then page 1 once, asked again after its failure.
        assertEquals("[귀멸의 칼날, 진격의 거인, 강철의 연금술사, 나의 히어로 아카데미아]", shown.toString());
    }

    @Test
    public void bestAnswersTheSortValuesTheButtonsSendAndStopsPagingOnLastPage() {
        MainActivity main = launchApp();
        tabs(main).getChildAt(1).performClick();
        PullToRefreshGridView ptr = main.findViewById(R.id.bestPgmGridView);
        GridView grid = ptr.getRefreshableView();
        waitFor(() -> grid.getAdapter() != null);

        main.findViewById(R.id.sortContition_category_srl).performClick();
        // The genre sort (existing comment), then the best sort returns "원피스" to the top.
        waitFor(() -> names(grid.getAdapter()).get(0).equals("DRAGON BALL 슈퍼")); // genre 1, then title
        main.findViewById(R.id.sortContition_best).performClick(); // sends "all"
        waitFor(() -> names(grid.getAdapter()).get(0).equals("원피스"));

        main.findViewById(R.id.day_end).performClick();
        // day_end leaves 13, fewer than a page of 20, so there is no next page.
        waitFor(() -> grid.getAdapter().getCount() == 13);
        settle();
        pull(ptr, true);
        // The pull up answers with the no-page toast and leaves the count unchanged.
        assertEquals(app().getString(R.string.pullup_has_nopage), ShadowToast.getTextOfLatestToast());
        assertEquals(13, grid.getAdapter().getCount());
    }

    @Test
    public void bestAndGenreNextPageThatFailedEndsThePullAndIsAskedAgain() {
        MainActivity main = launchApp();
        // tab and view are paired by index: best grid on tab 1, genre list on tab 3.
        int[] tab = {1, 3}, view = {R.id.bestPgmGridView, R.id.categoryPgmListView};
        for (int i = 0; i < 2; i++) {
            tabs(main).getChildAt(tab[i]).performClick();
            PullToRefreshAdapterViewBase<?> ptr = main.findViewById(view[i]);
            AbsListView list = (AbsListView) ptr.getRefreshableView();
            waitFor(() -> list.getAdapter() != null && names(list.getAdapter()).size() == 20);
            settle();
            backend.setRefuseAll(true);
            // The refused next page must end the pull's refreshing state.
            pull(ptr, true);
            waitFor(() -> !ptr.isRefreshing());
            backend.setRefuseAll(false);
            // The same page is asked again and this time arrives, taking the count to 30.
            pull(ptr, true);
            waitFor(() -> names(list.getAdapter()).size() == 30);
        }
    }

    @Test
    public void genreWithFewProgrammesHasNoNextPage() {
        MainActivity main = launchApp();
        tabs(main).getChildAt(3).performClick();
        PullToRefreshListView ptr = main.findViewById(R.id.categoryPgmListView);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // Genre 7 holds only three programmes, one short page, so a pull up finds no next page.
        main.findViewById(R.id.categoryContition_7).performClick();
        waitFor(() -> names(list.getAdapter()).size() == 3);
        settle();
        pull(ptr, true);
        assertEquals(app().getString(R.string.pullup_has_nopage), ShadowToast.getTextOfLatestToast());
        assertEquals(3, names(list.getAdapter()).size());
    }
}
