/*
 * Drives the app's community tab and free board through Robolectric against the KidstimeBackend
 * that AppTestBase starts before each test, beginning from launchApp's login. Static helpers seed
 * posts and comments by posting forms straight to the backend (call, seed, seedFree). Others walk
 * to a screen (community, freeBoard, openFree, startNext) or read what list adapters hold (items,
 * titles, row). Gestures the shadows can't produce are done by hand: pullUp sets the
 * pull-to-refresh library's private state by reflection, and returnResult hands a finished child's
 * result to its parent. Waits poll through waitFor, for up to 15 s, on the loading layout, a toast
 * text or adapter contents, while setRefuseAll and setPageSize steer the failure and paging cases.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ellelia.elena.anisearch.fragment.CommunityFragment;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.view.CompBoardDetailPollView;
import com.ellelia.elena.anisearch.view.CompBoardRegistPollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.KidstimeBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Community tab and free board jobs, run from the user's start against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest extends AppTestBase {

    // ---- helpers shared with RecommendBoardJobsTest ----

    /** A form post to the backend as another client would send it (member 1 is the seeded admin "운영자"). */
    static String call(KidstimeBackend backend, String path, String... kv) throws IOException {
        // Joins the pairs into a form body, values URL-encoded and names as given: ("mbrId", "1",
        // "docSrl", "2") gives mbrId=1&docSrl=2. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException at the last name.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // The path names the endpoint: "delete_document" posts to backend.url() +
        // "/kidstime/delete_document.php".
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/kidstime/" + path + ".php").openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The whole reply is read as UTF-8; an HTTP error status makes getInputStream throw
        // IOException, which the tests declare.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, without real
        // sleeping; unlike waitFor, it gives the backend and Volley threads no real time to
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the screen's loading layout is gone. */
    static void loaded(View root) {
        // Fails with AssertionError after 15 s if the layout stays visible, and with
        // NullPointerException if root holds no loadingLayout.
        waitFor(() -> root.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
    }

    static CommunityFragment community(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(4);
        CommunityFragment[] f = new CommunityFragment[1];
        waitFor(() -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments())
                if (x instanceof CommunityFragment) f[0] = (CommunityFragment) x;
            // The view must exist too, since loaded() looks inside it; if several
            // CommunityFragments are listed, the last one wins.
            return f[0] != null && f[0].getView() != null;
        });
        loaded(f[0].getView());
        return f[0];
    }

    /** The items of the given type a pull-to-refresh list shows, headers left out. */
    static <T> List<T> items(PullToRefreshListView list, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Before the list has an adapter the result is empty; items of other types, such as header
        // rows, are skipped.
        ListAdapter a = list.getRefreshableView().getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (type.isInstance(a.getItem(i))) out.add(type.cast(a.getItem(i)));
        return out;
    }

    static List<String> titles(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (BoardPageModel.DocumentClass d : items(list, BoardPageModel.DocumentClass.class)) out.add(d.title);
        return out;
    }

    /** The row view the list's adapter draws for the first item matching the text (a post title or a comment). */
    static View row(PullToRefreshListView list, String text) {
        // getView is called without a convertView, so the row returned is a fresh view bound to
        // the item's current data, not the one on screen; a caller that wants the state after a
        // change must call row() again.
        ListView lv = list.getRefreshableView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof BoardPageModel.DocumentClass && text.equals(((BoardPageModel.DocumentClass) o).title)
                    || o instanceof BoardPageModel.CommentClass && text.equals(((BoardPageModel.CommentClass) o).content))
                return a.getView(i, null, lv);
        }
        // fail throws; the return only satisfies the compiler.
        fail("no row " + text);
        return null;
    }

    /**
     * A pull-up at the list's end: the library then shows its refreshing state and calls the OnRefreshListener2
     * the screen set on it. The drag itself needs real view sizes, so both are done as the library would.
     */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView list) {
        try {
            // mState is set to REFRESHING first, so list.isRefreshing() is true while the screen's
            // handler runs, as after a real drag; failedPullUp checks that the screen clears it
            // again.
            java.lang.reflect.Field state = PullToRefreshBase.class.getDeclaredField("mState");
            state.setAccessible(true);
            state.set(list, PullToRefreshBase.State.REFRESHING);
            java.lang.reflect.Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            mode.setAccessible(true);
            // PULL_FROM_END marks the refresh as a pull-up, the end from which the next page
            // loads.
            mode.set(list, PullToRefreshBase.Mode.PULL_FROM_END);
            // The listener comes from the library's private field; if the screen set none, it is
            // null and the call below throws NullPointerException.
            java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing library field shows up as a test failure.
            throw new AssertionError(e);
        }
    }

    /** Delivers a finished child's result to its parent, as Android does. */
    static void returnResult(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        // receiveResult matches the child's starting intent against the parent's
        // startActivityForResult calls to find the request code, so the parent's onActivityResult
        // runs as it would on a device.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Confirms the popup the app shows next. */
    static void confirmPopup() {
        // Waits until the app has started the confirmation popup, then taps OK; the 300 ms of
        // looper time lets work posted by the tap run.
        PopupConfirmActivity popup = startNext(PopupConfirmActivity.class);
        popup.findViewById(R.id.btnOk).performClick();
        idle(300);
    }

    static void clickOption(int item) {
        // Taps the item at this index in the newest AlertDialog's list; in the detail screens'
        // menus, index 0 reports and index 1 replies.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) {
        // Matches the newest toast exactly, so a leftover toast with the same text ends the wait
        // at once; callers reset ShadowToast first where that could happen.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The exact toast the detail screens show when a request fails.
     */
    static final String NETWORK_PROBLEM = "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.";

    /** A pull-up the backend refuses: the screen says so, closes the spinner, and the next pull-up asks again. */
    static void failedPullUp(KidstimeBackend backend, PullToRefreshListView list, String message) {
        // The reset keeps an older toast from ending the wait early; refusing is switched off at
        // the end so later requests are answered again.
        ShadowToast.reset();
        backend.setRefuseAll(true);
        pullUp(list);
        waitToast(message);
        assertFalse(list.isRefreshing());
        backend.setRefuseAll(false);
    }

    static int comments(Activity d) {
        return items(detailList(d), BoardPageModel.CommentClass.class).size();
    }

    /** Pages 11 comments at 5 a page through a refused pull-up and one made while the next still runs. */
    static void pageCommentsThroughAFailedAndAnOverlappingPullUp(KidstimeBackend backend, Activity d) {
        // With the caller's page size of 5, the detail opens on comments 1-5. After the refused
        // pull-up, one pull-up asks for page 2 and a second is made before it ends. The count must
        // then settle on exactly 10 (5 + 5), so a page skipped or loaded twice leaves the wait
        // timing out; one more pull-up adds the eleventh.
        failedPullUp(backend, detailList(d), NETWORK_PROBLEM);
        pullUp(detailList(d));
        pullUp(detailList(d)); // while the first one still runs
        waitFor(() -> comments(d) == 10);
        pullUp(detailList(d));
        waitFor(() -> comments(d) == 11);
    }

    /** A like tap on a screen without a loaded post: nothing is sent and nothing is said. */
    static void likeTapDoesNothing(Activity d) {
        ShadowToast.reset();
        // The reset makes a null toast text mean no toast at all during the 300 ms that follow.
        d.findViewById(R.id.boardDetailLikeButton).performClick();
        idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the post's editor while the backend refuses its detail, then deletes the post: the editor closes. */
    static void deleteAfterAFailedEditorLoad(KidstimeBackend backend, Activity d, Class<? extends Activity> editor) {
        // Refusing is on when the edit button is tapped, so the editor's detail request fails; it
        // is off again before the delete, which must reach the backend, and the editor is then
        // expected to be finishing.
        backend.setRefuseAll(true);
        d.findViewById(R.id.actionbarRightButton).performClick();
        Activity m = startNext(editor);
        waitToast("상세내용을 가져오지 못했습니다.");
        backend.setRefuseAll(false);
        m.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
        confirmPopup();
        waitToast("삭제되었습니다.");
        assertTrue(m.isFinishing());
    }

    /** Picks a programme through RecommendSearchResultActivity from a write/modify screen. */
    static void pickProgramme(Activity form, String keyword, String pgmNm) {
        View bar = form.findViewById(R.id.searchBarRecommendBoardRegist); // the action bar has its own search bar
        ((EditText) bar.findViewById(R.id.pgmSearchEditText)).setText(keyword);
        bar.findViewById(R.id.searchButton).performClick();
        RecommendSearchResultActivity search = startNext(RecommendSearchResultActivity.class);
        loaded(search.findViewById(android.R.id.content));
        PullToRefreshListView list = search.findViewById(R.id.searchResultListView);
        ListView lv = list.getRefreshableView();
        // Null items are skipped and every other item is cast to PgmInfoClass; if no name matches,
        // nothing is clicked and returnResult times out waiting for the search screen to finish.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o != null && pgmNm.equals(((ProgramPageModel.PgmInfoClass) o).pgmNm)) {
                // Position and id are both i.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                break;
            }
        }
        returnResult(form, search);
        // Done once the form shows the picked name and its own reload has ended.
        waitFor(() -> text(form, R.id.toonTitleText).equals(pgmNm));
        loaded(form.findViewById(android.R.id.content));
    }

    static int seedFree(KidstimeBackend backend, String title, String content, String... extra) throws IOException {
        return seed(backend, "regist_free_board", title, content, extra);
    }

    /** A post by the admin, or by the member an extra "mbrId" names (the backend keeps a name's first value). */
    static int seed(KidstimeBackend backend, String path, String title, String content, String... extra) throws IOException {
        // Extra pairs go first and the admin defaults after them: seed(b, "regist_free_board",
        // "t", "c", "mbrId", "7") sends mbrId=7&mbrId=1&title=t&content=c, so member 7 is the
        // author.
        String[] kv = new String[6 + extra.length];
        System.arraycopy(extra, 0, kv, 0, extra.length);
        System.arraycopy(new String[]{"mbrId", "1", "title", title, "content", content}, 0, kv, extra.length, 6);
        String reply = call(backend, path, kv);
        // Keeps the digits of "docSrl":"<n>", so {"docSrl":"42"} gives 42; a reply without that
        // field stays whole, and parseInt throws NumberFormatException.
        return Integer.parseInt(reply.replaceAll(".*\"docSrl\":\"(\\d+)\".*", "$1"));
    }

    /**
     * Opens the community tab and switches it to the free board, waiting for that load.
     */
    CommunityFragment freeBoard(MainActivity main) {
        CommunityFragment f = community(main);
        f.getView().findViewById(R.id.boardContition_free).performClick();
        loaded(f.getView());
        return f;
    }

    /**
     * The post must be on the free board's first loaded page, or row() fails.
     */
    FreeBoardDetailActivity openFree(MainActivity main, String title) {
        CommunityFragment f = freeBoard(main);
        row(f.getView().findViewById(R.id.communityListView), title).findViewById(R.id.documentCellLayout).performClick();
        FreeBoardDetailActivity d = startNext(FreeBoardDetailActivity.class);
        loaded(d.findViewById(android.R.id.content));
        return d;
    }

    static int me() {
        // The logged-in member's id, or -1 before a login has stored it; tests call launchApp
        // before seeding posts owned by me().
        return RuntimeEnvironment.getApplication().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE).getInt("kidstime_member_id", -1);
    }

    static PullToRefreshListView detailList(Activity d) {
        return d.findViewById(R.id.boardDetailListView);
    }

    /** Writes a comment on a detail screen; the screen reloads. */
    static void comment(Activity d, String text) {
        // The wait ends on the success toast, then on the reload it triggers.
        type(d, R.id.commentEditText, text);
        d.findViewById(R.id.commentSubmitButton).performClick();
        waitToast("댓글이 등록되었습니다.");
        loaded(d.findViewById(android.R.id.content));
    }

    /** Likes the post of a detail screen twice: counted once, then refused. */
    static void likePostTwice(Activity d) {
        // The post must start at 0 likes. The refusal is asserted right after the second tap, so
        // that toast must appear without waiting for the backend.
        d.findViewById(R.id.boardDetailLikeButton).performClick();
        waitFor(() -> text(d, R.id.likeCountText).equals("좋아요 1"));
        d.findViewById(R.id.boardDetailLikeButton).performClick();
        assertEquals("이미 좋아요를 눌렀습니다", ShadowToast.getTextOfLatestToast());
    }

    static void likeAndUnlikeComment(Activity d, String comment) {
        // row() is called afresh for each read, since each call builds a new view from the
        // adapter's current data; the like text must end in " 1" after the first tap and " 0"
        // after the second.
        row(detailList(d), comment).findViewById(R.id.commentLikeText).performClick();
        waitFor(() -> text(row(detailList(d), comment), R.id.commentLikeText).endsWith(" 1"));
        row(detailList(d), comment).findViewById(R.id.commentLikeText).performClick();
        waitFor(() -> text(row(detailList(d), comment), R.id.commentLikeText).endsWith(" 0"));
    }

    /** Reports the post, then the comment, twice each: declared, then already reported. */
    static void reportPostAndCommentTwice(Activity d, String comment) {
        // Option 0 of the post's menu, and then of the comment's, is the report action; the first
        // pass expects the reported toast and the second the already-reported one.
        for (String answer : new String[]{"신고되었습니다.", "이미 신고하신 글입니다."}) {
            ShadowToast.reset();
            d.findViewById(R.id.boardDetailMoreImageView).performClick();
            clickOption(0);
            waitToast(answer);
        }
        for (String answer : new String[]{"신고되었습니다.", "이미 신고하신 댓글입니다."}) {
            ShadowToast.reset();
            row(detailList(d), comment).findViewById(R.id.commentMoreImageView).performClick();
            clickOption(0);
            waitToast(answer);
        }
    }

    // ---- jobs ----

    @Test
    public void communityTabShowsRecommendThenFreeBoard() {
        // The tab opens on the recommend board, which holds only its guide post.
        CommunityFragment f = community(launchApp());
        PullToRefreshListView list = f.getView().findViewById(R.id.communityListView);
        assertEquals("[추천 게시판 이용 안내]", titles(list).toString());
        f.getView().findViewById(R.id.boardContition_free).performClick();
        loaded(f.getView());
        assertEquals("[자유 게시판 이용 안내]", titles(list).toString());
    }

    @Test
    public void pullUpLoadsNextPageUntilServerSaysNoMore() throws IOException {
        // 21 seeds plus the board's guide post make 22 titles: 20 on the first page and the last 2
        // after one pull-up, with "글 1", the first seed, at the end.
        for (int i = 1; i <= 21; i++) seedFree(backend, "글 " + i, "내용 " + i);
        CommunityFragment f = freeBoard(launchApp());
        PullToRefreshListView list = f.getView().findViewById(R.id.communityListView);
        assertEquals(20, titles(list).size());
        pullUp(list);
        waitFor(() -> titles(list).size() == 22);
        assertEquals("글 1", titles(list).get(21));
        pullUp(list); // hasNextPage is now "N": no request, the list stays
        idle(600);
        assertEquals(22, titles(list).size());
    }

    @Test
    public void freeBoardLoadFailureEndsLoadingWithMessage() {
        CommunityFragment f = community(launchApp());
        // Refused before the tap, so the free board's first load fails.
        backend.setRefuseAll(true);
        f.getView().findViewById(R.id.boardContition_free).performClick();
        waitToast("로딩에 실패했습니다.잠시 후 다시 시도해주세요.");
        assertEquals(View.GONE, f.getView().findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void refreshIconOnEmptyBoardShowsNewPostsAndEmptyWriteCellOpensWriting() throws IOException {
        call(backend, "delete_document", "mbrId", "1", "docSrl", "2"); // the free board's only post
        CommunityFragment f = freeBoard(launchApp());
        View empty = f.getView().findViewById(R.id.emptyLayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Seeded after the empty list has loaded, so only the refresh icon's reload can show it.
        seedFree(backend, "새 글", "방금 올라온 글");
        f.getView().findViewById(R.id.refreshImage).performClick();
        loaded(f.getView());
        assertEquals("[새 글]", titles(f.getView().findViewById(R.id.communityListView)).toString());
        assertEquals(View.GONE, empty.getVisibility());
        // startNext fails after 15 s unless the empty state's write cell starts the registration
        // screen.
        f.getView().findViewById(R.id.empty_writeBoardView).performClick();
        startNext(FreeBoardRegistActivity.class);
    }

    @Test
    public void writeFreePostWithPollProgrammeAndLinkThenListShowsIt() {
        MainActivity main = launchApp();
        CommunityFragment f = freeBoard(main);
        f.getView().findViewById(R.id.writeBoardCellLayout).performClick();
        FreeBoardRegistActivity w = startNext(FreeBoardRegistActivity.class);
        type(w, R.id.recommendBoardTitleInputEdit, "투표해요");
        type(w, R.id.recommendBoardContentsInputEdit, "제일 좋은 화는?");
        type(w, R.id.recommendBoardLinkurlInputEdit, "https://youtu.be/abcDEF12345");
        ((Spinner) w.findViewById(R.id.modeConditionSpinner)).setSelection(1);
        idle(100);
        // The poll starts with two items, so one more gives the three filled below.
        w.findViewById(R.id.addPollItemText).performClick();
        LinearLayout items = w.findViewById(R.id.pollItemsLinearLayout);
        String[] names = {"1화", "2화", "3화"};
        for (int i = 0; i < 3; i++) ((CompBoardRegistPollView) items.getChildAt(i)).pollItemEditText.setText(names[i]);
        pickProgramme(w, "원피", "원피스");
        w.findViewById(R.id.actionbarRightButton).performClick();
        waitToast("등록되었습니다.");
        // The registration was started from MainActivity, so its result goes there and the list
        // reloads.
        returnResult(main, w);
        loaded(f.getView());
        PullToRefreshListView list = f.getView().findViewById(R.id.communityListView);
        assertEquals("[자유 게시판 이용 안내, 투표해요]", titles(list).toString());
        // Index 1, because the guide post stays first.
        BoardPageModel.DocumentClass doc = items(list, BoardPageModel.DocumentClass.class).get(1);
        assertEquals("원피스", doc.aniTitle);
        assertEquals("https://youtu.be/abcDEF12345", doc.linkUrl);
        assertEquals(3, doc.pollItemList.size());
    }

    @Test
    public void freePostShowsHeaderContentThumbnailAndOpensProgrammeTimeline() throws IOException {
        // pgmMenuId 5001 ties the post to the programme the header assertion below expects as
        // "원피스".
        seedFree(backend, "명장면", "이거 보세요 https://www.youtube.com/watch?v=abcDEF12345&t=5 최고", "pgmMenuId", "5001");
        FreeBoardDetailActivity d = openFree(launchApp(), "명장면");
        assertEquals("명장면", text(d, R.id.recommendBoardDetailTitle));
        assertEquals("운영자", text(d, R.id.writerText));
        assertEquals("원피스", text(d, R.id.toonTitleText));
        assertTrue(text(d, R.id.contentText).startsWith("이거 보세요"));
        d.findViewById(R.id.detailImageView).performClick();
        // The link is reopened from its video id alone: the www host and the t parameter are gone.
        assertEquals("https://youtube.com/watch?v=abcDEF12345", shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.recommendBoardDetailToonHeaderLayout).performClick();
        Intent timeline = startNext(TimelineActivity.class).getIntent();
        assertEquals("5001", timeline.getStringExtra("pgmMenuId"));
        assertEquals("원피스", timeline.getStringExtra("PGM_NAME"));
    }

    @Test
    public void voteInPollCountsOnceAndReopenShowsTheVote() throws IOException {
        // ";{pollItem};" ends each item, so this seeds two items, and child 1 is the second.
        seedFree(backend, "투표", "골라 주세요", "pollItemList", "짱구;{pollItem};코난;{pollItem};");
        MainActivity main = launchApp();
        FreeBoardDetailActivity d = openFree(main, "투표");
        LinearLayout items = d.findViewById(R.id.pollItemsLinearLayout);
        CompBoardDetailPollView conan = (CompBoardDetailPollView) items.getChildAt(1);
        conan.pollLinearLayoutSub.performClick();
        d.findViewById(R.id.votePollButton).performClick();
        // Checked right after the vote tap, so the count and the hidden button are set by the
        // screen itself at tap time.
        assertEquals("1명", conan.pollCountText.getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.votePollButton).getVisibility());
        idle(300);
        d.finish();
        // Reopening reads the post from the backend again, so the count and done mark below show
        // that the vote was stored.
        FreeBoardDetailActivity again = openFree(main, "투표");
        CompBoardDetailPollView conan2 = (CompBoardDetailPollView) ((LinearLayout) again.findViewById(R.id.pollItemsLinearLayout)).getChildAt(1);
        assertEquals("1명", conan2.pollCountText.getText().toString());
        assertEquals(View.VISIBLE, conan2.doneImageView.getVisibility());
        assertFalse(conan2.pollLinearLayoutSub.isEnabled());
    }

    @Test
    public void commentAndReplyAppearUnderThePost() throws IOException {
        seedFree(backend, "잡담", "아무 얘기나");
        FreeBoardDetailActivity d = openFree(launchApp(), "잡담");
        comment(d, "첫 댓글");
        row(detailList(d), "첫 댓글").findViewById(R.id.commentMoreImageView).performClick();
        // Option 1 of a comment's menu opens the reply dialog.
        clickOption(1);
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reply.findViewById(R.id.alertDialogEditText)).setText("답글이에요");
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> items(detailList(d), BoardPageModel.CommentClass.class).size() == 2);
        List<BoardPageModel.CommentClass> comments = items(detailList(d), BoardPageModel.CommentClass.class);
        assertEquals("답글이에요", comments.get(1).content);
        // A reply's parentSrl is its parent comment's commentSrl.
        assertEquals(comments.get(0).commentSrl, comments.get(1).parentSrl);
        assertEquals("댓글 2", text(d, R.id.commentCountText));
    }

    @Test
    public void likePostOnceThenAlreadyLiked() throws IOException {
        seedFree(backend, "좋아요 글", "눌러 주세요");
        FreeBoardDetailActivity d = openFree(launchApp(), "좋아요 글");
        likePostTwice(d);
    }

    @Test
    public void likeThenUnlikeComment() throws IOException {
        int doc = seedFree(backend, "댓글 글", "본문");
        // A comment by the admin, added directly through the backend before the detail opens.
        call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "공감하면 눌러요");
        FreeBoardDetailActivity d = openFree(launchApp(), "댓글 글");
        likeAndUnlikeComment(d, "공감하면 눌러요");
    }

    @Test
    public void reportPostAndCommentThenAlreadyReported() throws IOException {
        int doc = seedFree(backend, "신고 글", "나쁜 글");
        call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "나쁜 댓글");
        FreeBoardDetailActivity d = openFree(launchApp(), "신고 글");
        reportPostAndCommentTwice(d, "나쁜 댓글");
    }

    @Test
    public void deleteOwnComment() throws IOException {
        seedFree(backend, "지울 댓글", "본문");
        FreeBoardDetailActivity d = openFree(launchApp(), "지울 댓글");
        comment(d, "곧 지워요");
        // Shown on the user's own comment; on the admin's comment in
        // commentsAndRepliesNeedTwoCharacters it is GONE.
        View mine = row(detailList(d), "곧 지워요").findViewById(R.id.commentDeleteImageView);
        assertEquals(View.VISIBLE, mine.getVisibility());
        mine.performClick();
        confirmPopup();
        waitToast("댓글이 삭제되었습니다.");
        loaded(d.findViewById(android.R.id.content));
        // Only comments with a commentSrl are counted, so a CommentClass item without one doesn't
        // fail the check.
        assertEquals(0, items(detailList(d), BoardPageModel.CommentClass.class).stream().filter(c -> c.commentSrl != null).count());
    }

    @Test
    public void editOwnFreePostKeepsEditedTextWhenProgrammeIsPicked() throws IOException {
        MainActivity main = launchApp();
        // Seeded after launch so me() returns the logged-in id, making the user the author.
        seedFree(backend, "내 글", "처음 내용", "mbrId", String.valueOf(me()), "linkUrl", "https://a.example/1");
        FreeBoardDetailActivity d = openFree(main, "내 글");
        assertEquals("수정/삭제", text(d, R.id.actionbarRightButton));
        d.findViewById(R.id.actionbarRightButton).performClick();
        FreeBoardModifyActivity m = startNext(FreeBoardModifyActivity.class);
        loaded(m.findViewById(android.R.id.content));
        assertEquals("처음 내용", text(m, R.id.recommendBoardContentsInputEdit));
        type(m, R.id.recommendBoardTitleInputEdit, "고친 글");
        // A recommend post for programme 5002 with a different link; the checks after the pick
        // show that its fields don't overwrite the edited title, the content or the link.
        seed(backend, "regist_recommend_board", "코난 명장면", "다른 글", "pgmMenuId", "5002", "linkUrl", "https://b.example/2");
        pickProgramme(m, "코난", "명탐정 코난"); // its reply carries that recommend post
        assertEquals("고친 글", text(m, R.id.recommendBoardTitleInputEdit));
        assertEquals("처음 내용", text(m, R.id.recommendBoardContentsInputEdit));
        assertEquals("https://a.example/1", text(m, R.id.recommendBoardLinkurlInputEdit));
        m.findViewById(R.id.actionbarRightButton).performClick();
        waitToast("수정되었습니다.");
        // Results are passed up the chain: editor to detail, then detail to MainActivity.
        returnResult(d, m);
        returnResult(main, d);
        PullToRefreshListView list = community(main).getView().findViewById(R.id.communityListView);
        waitFor(() -> titles(list).contains("고친 글"));
        assertEquals("명탐정 코난", items(list, BoardPageModel.DocumentClass.class).get(1).aniTitle);
    }

    @Test
    public void deleteOwnFreePostThenListReloadsFromFirstPage() throws IOException {
        // 21 seeds, the user's post and the guide post make 23 titles over two pages.
        for (int i = 1; i <= 21; i++) seedFree(backend, "글 " + i, "내용 " + i);
        MainActivity main = launchApp();
        seedFree(backend, "지울 글", "곧 지워요", "mbrId", String.valueOf(me()));
        PullToRefreshListView list = freeBoard(main).getView().findViewById(R.id.communityListView);
        pullUp(list);
        waitFor(() -> titles(list).size() == 23);
        row(list, "지울 글").findViewById(R.id.documentCellLayout).performClick();
        FreeBoardDetailActivity d = startNext(FreeBoardDetailActivity.class);
        loaded(d.findViewById(android.R.id.content));
        d.findViewById(R.id.actionbarRightButton).performClick();
        FreeBoardModifyActivity m = startNext(FreeBoardModifyActivity.class);
        loaded(m.findViewById(android.R.id.content));
        m.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
        confirmPopup();
        waitToast("삭제되었습니다.");
        returnResult(d, m);
        returnResult(main, d);
        waitFor(() -> !titles(list).contains("지울 글"));
        // After the delete, the board is back to its first page of 20.
        assertEquals(20, titles(list).size());
    }

    // ---- rules and error paths ----

    @Test
    public void othersPostHasNoEditButtonAndOwnPostCannotBeLiked() throws IOException {
        MainActivity main = launchApp();
        seedFree(backend, "남의 글", "본문");
        FreeBoardDetailActivity others = openFree(main, "남의 글");
        assertEquals(View.GONE, others.findViewById(R.id.actionbarRightButton).getVisibility());
        others.finish();
        seedFree(backend, "내 글", "본문", "mbrId", String.valueOf(me()));
        FreeBoardDetailActivity mine = openFree(main, "내 글");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.actionbarRightButton).getVisibility());
        mine.findViewById(R.id.boardDetailLikeButton).performClick();
        // Checked right after the tap, so the refusal comes without a request, and the count stays
        // 0.
        assertEquals("자신의 글에는 좋아요를 할 수 없습니다", ShadowToast.getTextOfLatestToast());
        assertEquals("좋아요 0", text(mine, R.id.likeCountText));
    }

    @Test
    public void commentsAndRepliesNeedTwoCharacters() throws IOException {
        int doc = seedFree(backend, "짧은 댓글", "본문");
        call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "운영자 댓글");
        FreeBoardDetailActivity d = openFree(launchApp(), "짧은 댓글");
        // " a " is three characters but only one after trimming, so the two-character rule counts
        // the trimmed text.
        type(d, R.id.commentEditText, " a ");
        d.findViewById(R.id.commentSubmitButton).performClick();
        assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        row(detailList(d), "운영자 댓글").findViewById(R.id.commentMoreImageView).performClick();
        clickOption(1);
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reply.findViewById(R.id.alertDialogEditText)).setText("b");
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the reply tap run, so the count below shows that no comment was
        // added.
        idle(300);
        assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, items(detailList(d), BoardPageModel.CommentClass.class).size());
        // The delete icon is hidden on a comment the user didn't write.
        assertEquals(View.GONE, row(detailList(d), "운영자 댓글").findViewById(R.id.commentDeleteImageView).getVisibility());
    }

    @Test
    public void tappingTheChosenPollItemAgainClearsTheChoice() throws IOException {
        seedFree(backend, "투표", "골라 주세요", "pollItemList", "짱구;{pollItem};코난;{pollItem};");
        FreeBoardDetailActivity d = openFree(launchApp(), "투표");
        LinearLayout items = d.findViewById(R.id.pollItemsLinearLayout);
        CompBoardDetailPollView first = (CompBoardDetailPollView) items.getChildAt(0), second = (CompBoardDetailPollView) items.getChildAt(1);
        // Choosing the second item clears the first; tapping the chosen item again leaves nothing
        // chosen, and the vote button is then disabled.
        first.pollLinearLayoutSub.performClick();
        second.pollLinearLayoutSub.performClick();
        assertEquals(View.GONE, first.doneImageView.getVisibility());
        assertEquals(View.VISIBLE, second.doneImageView.getVisibility());
        second.pollLinearLayoutSub.performClick();
        assertEquals(View.GONE, second.doneImageView.getVisibility());
        assertFalse(d.findViewById(R.id.votePollButton).isEnabled());
    }

    @Test
    public void pollKeepsTwoToTenItemsAndRefusesEmptyOnes() {
        CommunityFragment f = freeBoard(launchApp());
        f.getView().findViewById(R.id.writeBoardCellLayout).performClick();
        FreeBoardRegistActivity w = startNext(FreeBoardRegistActivity.class);
        ((Spinner) w.findViewById(R.id.modeConditionSpinner)).setSelection(1);
        idle(100);
        LinearLayout items = w.findViewById(R.id.pollItemsLinearLayout);
        // The first item has no delete icon while the poll holds its starting two.
        assertEquals(View.GONE, ((CompBoardRegistPollView) items.getChildAt(0)).deleteImageView.getVisibility());
        // The poll starts with 2 items, so 8 taps reach the limit of 10, and the ninth is refused
        // with the limit toast.
        for (int i = 0; i < 9; i++) w.findViewById(R.id.addPollItemImage).performClick();
        assertEquals(10, items.getChildCount());
        assertEquals(w.getString(R.string.add_poll_item_limit), ShadowToast.getTextOfLatestToast());
        ((CompBoardRegistPollView) items.getChildAt(9)).deleteImageView.performClick();
        assertEquals(9, items.getChildCount());
        type(w, R.id.recommendBoardTitleInputEdit, "빈 항목");
        type(w, R.id.recommendBoardContentsInputEdit, "본문");
        // Title and content are filled but the items aren't, so saving is refused and the screen
        // stays open.
        w.findViewById(R.id.actionbarRightButton).performClick();
        assertEquals("비어있는 항목을 작성해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
    }

    @Test
    public void commentsPageOnPullUpAndANewCommentReloadsFromFirstPage() throws IOException {
        int doc = seedFree(backend, "인기 글", "댓글 많음");
        // 21 comments at the default page size of 20: 20 are shown at first, and the 21st after a
        // pull-up.
        for (int i = 1; i <= 21; i++) call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "댓글 " + i);
        FreeBoardDetailActivity d = openFree(launchApp(), "인기 글");
        assertEquals(20, items(detailList(d), BoardPageModel.CommentClass.class).size());
        pullUp(detailList(d));
        waitFor(() -> items(detailList(d), BoardPageModel.CommentClass.class).size() == 21);
        // A new comment reloads from the first page, so 20 are shown again, oldest first, while
        // the count text gives all 22.
        comment(d, "마지막 댓글");
        List<BoardPageModel.CommentClass> shown = items(detailList(d), BoardPageModel.CommentClass.class);
        assertEquals(20, shown.size());
        assertEquals("댓글 1", shown.get(0).content);
        assertEquals("댓글 22", text(d, R.id.commentCountText));
    }

    @Test
    public void failedOrOverlappingCommentPullUpKeepsItsPage() throws IOException {
        // Page size 5 gives the helper pages of 5, 5 and 1 for the 11 comments.
        backend.setPageSize(5);
        int doc = seedFree(backend, "긴 글", "댓글 많음");
        for (int i = 1; i <= 11; i++) call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "댓글 " + i);
        pageCommentsThroughAFailedAndAnOverlappingPullUp(backend, openFree(launchApp(), "긴 글"));
    }

    @Test
    public void likeBeforeThePostHasLoadedDoesNothing() throws IOException {
        seedFree(backend, "못 연 글", "본문");
        CommunityFragment f = freeBoard(launchApp());
        // Refused before the row tap, so the detail screen never loads its post.
        backend.setRefuseAll(true);
        row(f.getView().findViewById(R.id.communityListView), "못 연 글").findViewById(R.id.documentCellLayout).performClick();
        FreeBoardDetailActivity d = startNext(FreeBoardDetailActivity.class);
        waitToast(NETWORK_PROBLEM);
        backend.setRefuseAll(false);
        likeTapDoesNothing(d);
    }

    @Test
    public void deletingAfterAFailedDetailLoadClosesTheEditor() throws IOException {
        MainActivity main = launchApp();
        seedFree(backend, "지울 글", "본문", "mbrId", String.valueOf(me()));
        // The post is the user's own, so the detail offers the edit button that leads to
        // FreeBoardModifyActivity.
        deleteAfterAFailedEditorLoad(backend, openFree(main, "지울 글"), FreeBoardModifyActivity.class);
    }

    @Test
    public void communityPullUpFailureIsAskedAgainAndALateReplyOfTheOtherBoardIsDropped() throws Exception {
        // Page size 5: 6 seeds plus the guide post make 7 titles, 5 on the first page and 2 on the
        // second.
        backend.setPageSize(5);
        for (int i = 1; i <= 6; i++) seedFree(backend, "글 " + i, "내용 " + i);
        CommunityFragment f = freeBoard(launchApp());
        PullToRefreshListView list = f.getView().findViewById(R.id.communityListView);
        failedPullUp(backend, list, "로딩에 실패했습니다.잠시 후 다시 시도해주세요.");
        pullUp(list);
        waitFor(() -> titles(list).size() == 7);
        // The free board's reply comes late, after the user is back on the recommend board.
        java.lang.reflect.Field queue = KidsTimeVolley.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new HurlStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
                try {
                    if (request.getUrl().contains("free_board")) Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.executeRequest(request, headers);
            }
        }));
        // The free board is requested and the recommend board chosen at once, before the delayed
        // reply can arrive.
        f.getView().findViewById(R.id.boardContition_free).performClick();
        f.getView().findViewById(R.id.boardContition_recommend).performClick();
        loaded(f.getView());
        // A real sleep lets the delayed reply reach Volley's threads, then looper time lets any
        // delivery run; the list must still show only the recommend board.
        Thread.sleep(1000);
        idle(100);
        assertEquals("[추천 게시판 이용 안내]", titles(list).toString());
    }

    @Test
    public void commentWithoutParentOffersOnlyReport() throws IOException {
        int doc = seedFree(backend, "부모 없는 댓글", "본문");
        call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "고아 댓글");
        FreeBoardDetailActivity d = openFree(launchApp(), "부모 없는 댓글");
        // Clears parentSrl on the adapter's own item object, so the menu is built for a comment
        // without a parent.
        items(detailList(d), BoardPageModel.CommentClass.class).get(0).parentSrl = null;
        row(detailList(d), "고아 댓글").findViewById(R.id.commentMoreImageView).performClick();
        // Its menu then holds a single option, the report.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }
}
