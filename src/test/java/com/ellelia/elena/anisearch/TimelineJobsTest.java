/*
 * Robolectric tests of TimelineActivity against the backend replacement supplied through
 * AppTestBase. They cover reaching the timeline from the home rank list, opening a video link,
 * paging the video list with pull gestures, and the favourite mark stored either on the device or
 * on the server. The screen helpers defined here (open, videos, titles, marked) read state
 * straight from the views. The test methods drive the app with helpers shared from
 * MainScreenJobsTest and poll with waitFor until the asynchronous work has shown up.
 */
package com.ellelia.elena.anisearch;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellelia.elena.anisearch.model.TimeLineModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.ellelia.elena.anisearch.MainScreenJobsTest.app;
import static com.ellelia.elena.anisearch.MainScreenJobsTest.nextStarted;
import static com.ellelia.elena.anisearch.MainScreenJobsTest.prefs;
import static com.ellelia.elena.anisearch.MainScreenJobsTest.pull;
import static com.ellelia.elena.anisearch.MainScreenJobsTest.row;
import static com.ellelia.elena.anisearch.MainScreenJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The programme timeline (issue 4): its videos, a video tap, and the favourite mark in the store the app uses. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest extends AppTestBase {

    /** The screen as the list adapters start it. */
    static TimelineActivity open(String pgmMenuId, String name) {
        return Robolectric.buildActivity(TimelineActivity.class, new Intent(app(), TimelineActivity.class)
                .putExtra("pgmMenuId", pgmMenuId).putExtra("PGM_NAME", name)).setup().get();
    }

    /**
     * vodListView is a pull-to-refresh wrapper, and getRefreshableView returns the inner ListView
     * whose adapter holds the videos.
     */
    static ListView videos(TimelineActivity t) { return ((PullToRefreshListView) t.findViewById(R.id.vodListView)).getRefreshableView(); }

    static List<String> titles(TimelineActivity t) {
        List<String> out = new ArrayList<>();
        ListView list = videos(t);
        // The adapter is checked on every pass, so a screen that has no adapter yet gives an empty
        // list rather than throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // The instanceof test skips adapter items that are not videos, such as header rows, so
            // only feed titles are collected.
            if (o instanceof TimeLineModel.TimelineVideoClass.VideoListData) out.add(((TimeLineModel.TimelineVideoClass.VideoListData) o).feedTitle);
        }
        return out;
    }

    static boolean marked(TimelineActivity t) {
        // The mark is read from the resource the drawable was created from; a drawable not made
        // from a resource id never equals icon_favorite_on, so it counts as unmarked.
        return shadowOf(((ImageView) t.findViewById(R.id.favoriteImageView)).getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite_on;
    }

    @Test
    public void fromHomeVideosListOpenOnTapAndFavouriteTogglesOnTheDevice() {
        MainActivity main = launchApp(); // a first visit keeps favourites on the device
        ListView rank = main.findViewById(R.id.rankPgmListView);
        // The rank list fills asynchronously, so the test waits for its adapter and lets pending
        // work settle before tapping a row.
        waitFor(() -> rank.getAdapter() != null);
        settle();
        row(rank, 0, R.id.favoritePgmCellLayout).performClick();
        TimelineActivity t = startNext(TimelineActivity.class);
        waitFor(() -> titles(t).size() > 0);
        // The six episodes are expected newest first, so the first row after the headers is
        // episode 6.
        assertEquals("[원피스 6화, 원피스 5화, 원피스 4화, 원피스 3화, 원피스 2화, 원피스 1화]", titles(t).toString());

        assertTrue(!marked(t));
        t.findViewById(R.id.favoriteImageView).performClick();
        assertTrue(marked(t));
        // A new activity for the same programme shows the mark, so the toggle was stored beyond
        // the first activity instance.
        TimelineActivity again = open("5001", "원피스");
        assertTrue(marked(again));

        // The link is checked with the YouTube API first; keep that check off the network (refused at once).
        System.setProperty("https.proxyHost", "127.0.0.1");
        // These system properties are process-wide, which is why the finally block clears them.
        System.setProperty("https.proxyPort", "9");
        try {
            ListView list = videos(t);
            // ListView positions count header views first, so position getHeaderViewsCount() is
            // the first video.
            shadowOf(list).performItemClick(list.getHeaderViewsCount());
            Intent[] view = new Intent[1];
            // The one-element array carries the intent out of the lambda, because a lambda can
            // only capture effectively final locals.
            waitFor(() -> (view[0] = nextStarted()) != null);
            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            assertTrue(view[0].getDataString().startsWith("https://www.youtube.com/watch?v="));

            // A link that ends at "v=" is checked without a crash, and opened as the check was refused
            ((TimeLineModel.TimelineVideoClass.VideoListData) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).apndLinkUrl = "https://www.youtube.com/watch?v=";
            shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
            waitFor(() -> (view[0] = nextStarted()) != null);
            assertEquals("https://www.youtube.com/watch?v=", view[0].getDataString());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void videosPageInOnPullUpUntilTheLastPageAndPullDownStartsOver() {
        // With a page size of 4 and six videos, the first load shows 4 and a pull up adds the last
        // 2. A further pull up finds no next page and the count stays at 6. A pull down reloads
        // only the first page, which gives 4 again.
        backend.setPageSize(4);
        TimelineActivity t = open("5001", "원피스");
        PullToRefreshListView ptr = t.findViewById(R.id.vodListView);
        waitFor(() -> titles(t).size() == 4);
        settle();
        pull(ptr, true);
        waitFor(() -> titles(t).size() == 6);
        pull(ptr, true);
        // Nothing is expected to change here, so the test settles and asserts instead of waiting
        // for a condition.
        settle();
        assertEquals(6, titles(t).size());
        pull(ptr, false);
        waitFor(() -> titles(t).size() == 4);
    }

    @Test
    public void onTheServerTheMarkShowsTheServersStateAndTogglesIt() {
        launchApp();
        // Turning this preference off puts the favourite on the server. It is committed
        // synchronously so that the activity opened next reads it.
        prefs().edit().putBoolean("kidstime_setting_favorite_function", false).commit();
        TimelineActivity t = open("5002", "명탐정 코난");
        waitFor(() -> titles(t).size() > 0);
        assertTrue(!marked(t));
        t.findViewById(R.id.favoriteImageView).performClick();
        // The server toggle completes asynchronously, unlike the device case, where the mark is
        // checked right after the click.
        waitFor(() -> marked(t));

        TimelineActivity again = open("5002", "명탐정 코난");
        waitFor(() -> titles(again).size() > 0);
        assertTrue(marked(again));
        again.findViewById(R.id.favoriteImageView).performClick();
        waitFor(() -> !marked(again));
    }

    @Test
    public void aRefusedToggleKeepsTheMarkAndLetsTheUserRetry() {
        launchApp();
        prefs().edit().putBoolean("kidstime_setting_favorite_function", false).commit();
        TimelineActivity t = open("5002", "명탐정 코난");
        waitFor(() -> titles(t).size() > 0);
        // Every backend request is refused from here on, so the toggle request fails.
        backend.setRefuseAll(true);
        t.findViewById(R.id.favoriteImageView).performClick();
        // Waiting for the button to be enabled again marks the end of the failed request before
        // the toast and the mark are checked.
        waitFor(() -> t.findViewById(R.id.favoriteImageView).isEnabled());
        assertEquals("네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(!marked(t));
    }
}
