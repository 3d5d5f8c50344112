/*
 * Robolectric tests drive the recommend board screens as a user would: opening boards from the
 * drawer or the Community tab, paging lists by pulling up, writing, editing and deleting posts,
 * and working with comments, likes, reports and the programme search. Each test seeds the backend
 * first, through seedRecommend or direct backend calls, then launches the app. It moves between
 * activities with startNext and returnResult and waits on list contents before asserting. Many
 * tests pin that a write, edit or delete reloads a list from its first page rather than adding to
 * the pages already fetched.
 */
package com.ellelia.elena.anisearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.ellelia.elena.anisearch.fragment.CommunityFragment;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ellelia.elena.anisearch.BoardJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Recommend board jobs (drawer board, my posts, recommend post detail, writing and editing), from the user's start. */
@RunWith(RobolectricTestRunner.class)
public class RecommendBoardJobsTest extends AppTestBase {

    /**
     * Builds a fresh row view for each drawer item whose leftMenuNamecode matches and clicks that
     * row's cell layout, so the click runs whatever handler the adapter binds in getView. The loop
     * has no break, so every matching item is clicked. Every adapter item must be a LeftMenuClass
     * or the cast throws.
     */
    static void drawer(MainActivity main, String namecode) {
        ListView menu = main.findViewById(R.id.left_drawer_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (namecode.equals(((ProgramPageModel.LeftMenuClass) menu.getAdapter().getItem(i)).leftMenuNamecode))
                menu.getAdapter().getView(i, null, menu).findViewById(R.id.leftMenuCellLayout).performClick();
    }

    /**
     * Posts through the backend's regist_recommend_board action; extra holds name/value pairs such
     * as "mbrId", id. Callers pass the returned number as the docSrl when they add comments to the
     * post.
     */
    int seedRecommend(String title, String content, String... extra) throws IOException {
        return seed(backend, "regist_recommend_board", title, content, extra);
    }

    /** Opens a recommend post from the Community tab's list. */
    AniinfoDetailActivity openRecommend(MainActivity main, String title) {
        CommunityFragment f = community(main);
        row(f.getView().findViewById(R.id.communityListView), title).findViewById(R.id.documentCellLayout).performClick();
        // startNext picks up the detail activity that the click started. The returned detail has
        // already been through loaded, so callers can read its views straight away.
        AniinfoDetailActivity d = startNext(AniinfoDetailActivity.class);
        loaded(d.findViewById(android.R.id.content));
        return d;
    }

    @Test
    public void drawerRecommendBoardPagesAndReloadsFromFirstPageAfterWriting() throws IOException {
        // Seeds 21 posts. The first page shows 20 rows. After the pull-up the list holds 22 rows:
        // all 21 posts plus the guide row that deleteOwnRecommendPostFromItsDetail shows stays
        // when no post is left.
        for (int i = 1; i <= 21; i++) seedRecommend("추천 " + i, "재밌어요 " + i);
        MainActivity main = launchApp();
        drawer(main, "left_menu_namecode_recommend_board");
        RecommendBoardActivity board = startNext(RecommendBoardActivity.class);
        loaded(board.findViewById(android.R.id.content));
        PullToRefreshListView list = board.findViewById(R.id.recommendBoardListView);
        assertEquals(20, titles(list).size());
        // A failed pull-up comes first, so the later successful pull-up reaching 22 shows that the
        // failure did not use up the second page.
        failedPullUp(backend, list, NETWORK_PROBLEM);
        pullUp(list);
        waitFor(() -> titles(list).size() == 22);
        board.findViewById(R.id.actionbarRightButton).performClick();
        RecommendBoardRegistActivity w = startNext(RecommendBoardRegistActivity.class);
        type(w, R.id.recommendBoardTitleInputEdit, "코난 추천");
        type(w, R.id.recommendBoardContentsInputEdit, "추리가 최고");
        // Searches with the keyword 코난 and picks 명탐정 코난; the last assertion checks that pick as
        // the new row's aniTitle.
        pickProgramme(w, "코난", "명탐정 코난");
        w.findViewById(R.id.actionbarRightButton).performClick();
        waitToast("등록되었습니다.");
        returnResult(board, w);
        loaded(board.findViewById(android.R.id.content));
        // Returning from the editor reloads from the first page: the count drops back from 22 to
        // 20, and the new post sits at index 1, just below the top row.
        assertEquals(20, titles(list).size());
        assertEquals("코난 추천", titles(list).get(1));
        assertEquals("명탐정 코난", items(list, BoardPageModel.DocumentClass.class).get(1).aniTitle);
    }

    @Test
    public void myPostsListsOwnPostsAndReloadsFromFirstPageAfterDeletingOne() throws IOException {
        MainActivity main = launchApp();
        // The user's id as a string, so seeded rows carry the same mbrId value as the signed-in
        // user.
        String me = String.valueOf(me());
        seed(backend, "regist_free_board", "내 자유글", "자유 본문", "mbrId", me);
        for (int i = 1; i <= 20; i++) seedRecommend("내 추천 " + i, "추천 본문", "mbrId", me);
        // Seeded without mbrId, so it belongs to someone else and must never show among my posts.
        seedRecommend("남의 추천", "운영자 글");
        drawer(main, "left_menu_namecode_mydocument_board");
        MyDocumentBoardActivity mine = startNext(MyDocumentBoardActivity.class);
        loaded(mine.findViewById(android.R.id.content));
        PullToRefreshListView list = mine.findViewById(R.id.recommendBoardListView);
        // The newest own post comes first, ahead of the free post that was seeded before it.
        assertEquals("내 추천 20", titles(list).get(0));
        failedPullUp(backend, list, NETWORK_PROBLEM);
        pullUp(list);
        // There are 21 own posts, 20 recommend and 1 free, so 21 rows means both pages have
        // arrived.
        waitFor(() -> titles(list).size() == 21);
        assertFalse(titles(list).contains("남의 추천"));
        row(list, "내 자유글").findViewById(R.id.documentCellLayout).performClick();
        AniinfoDetailActivity d = startNext(AniinfoDetailActivity.class);
        loaded(d.findViewById(android.R.id.content));
        assertEquals("자유 본문", text(d, R.id.contentText));
        d.findViewById(R.id.actionbarRightButton).performClick();
        RecommendBoardModifyActivity m = startNext(RecommendBoardModifyActivity.class);
        loaded(m.findViewById(android.R.id.content));
        // The free post opens in the same modify screen as a recommend post, but with its
        // programme search bar hidden.
        assertEquals(View.GONE, m.findViewById(R.id.searchBarRecommendBoardRegist).getVisibility()); // a free post has no programme search
        m.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
        confirmPopup();
        waitToast("삭제되었습니다.");
        returnResult(d, m);
        // The result is handed back through two activities, the detail and then my posts. After
        // the reload only the 20 own recommend posts remain.
        returnResult(mine, d);
        loaded(mine.findViewById(android.R.id.content));
        assertEquals(20, titles(list).size());
        assertFalse(titles(list).contains("내 자유글"));
    }

    @Test
    public void recommendPostCommentsPageAndTakeCommentAndReplyFromFirstPage() throws IOException {
        // The detail heading shows the programme title that the backend holds for pgmMenuId 5009.
        int doc = seedRecommend("하이큐 추천", "배구 애니", "pgmMenuId", "5009");
        for (int i = 1; i <= 21; i++) call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "댓글 " + i);
        AniinfoDetailActivity d = openRecommend(launchApp(), "하이큐 추천");
        assertEquals("하이큐 추천", text(d, R.id.recommendBoardDetailTitle));
        assertEquals("하이큐!!", text(d, R.id.toonTitleText));
        assertEquals(20, items(detailList(d), BoardPageModel.CommentClass.class).size());
        pullUp(detailList(d));
        waitFor(() -> items(detailList(d), BoardPageModel.CommentClass.class).size() == 21);
        // Posting a comment reloads the comments from the first page, so the 21 shown fall back to
        // 20.
        comment(d, "저도 봤어요");
        assertEquals(20, items(detailList(d), BoardPageModel.CommentClass.class).size());
        row(detailList(d), "댓글 1").findViewById(R.id.commentMoreImageView).performClick();
        // Option 1 of a comment's menu opens the reply dialog.
        clickOption(1);
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reply.findViewById(R.id.alertDialogEditText)).setText("반가워요");
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 23 is the 21 seeded comments plus the new comment and the reply.
        waitFor(() -> text(d, R.id.commentCountText).equals("댓글 23"));
        loaded(d.findViewById(android.R.id.content));
        List<BoardPageModel.CommentClass> comments = items(detailList(d), BoardPageModel.CommentClass.class);
        assertEquals("반가워요", comments.get(1).content);
        // The reply is listed right after its parent, 댓글 1 at index 0, and points back to it
        // through parentSrl.
        assertEquals(comments.get(0).commentSrl, comments.get(1).parentSrl);
        assertEquals(20, comments.size());
    }

    @Test
    public void likeRecommendPostAndLikeUnlikeItsComment() throws IOException {
        int doc = seedRecommend("귀멸 추천", "작화 최고");
        call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "동감합니다");
        AniinfoDetailActivity d = openRecommend(launchApp(), "귀멸 추천");
        likePostTwice(d);
        likeAndUnlikeComment(d, "동감합니다");
    }

    @Test
    public void reportRecommendPostAndCommentThenAlreadyReported() throws IOException {
        int doc = seedRecommend("신고 추천", "광고 글");
        call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "광고 댓글");
        AniinfoDetailActivity d = openRecommend(launchApp(), "신고 추천");
        reportPostAndCommentTwice(d, "광고 댓글");
    }

    @Test
    public void deleteOwnCommentOnRecommendPostFromALaterPageReloadsFromFirstPage() throws IOException {
        // With pages of five, the user's own comment becomes the sixth and lands on the second
        // page.
        backend.setPageSize(5);
        int doc = seedRecommend("댓글 지우기", "본문");
        for (int i = 1; i <= 5; i++) call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "운영자 댓글 " + i);
        AniinfoDetailActivity d = openRecommend(launchApp(), "댓글 지우기");
        // A comment seeded under mbrId 1 is not the user's, so its delete icon stays hidden.
        assertEquals(View.GONE, row(detailList(d), "운영자 댓글 1").findViewById(R.id.commentDeleteImageView).getVisibility());
        comment(d, "내 댓글");
        pullUp(detailList(d));
        waitFor(() -> comments(d) == 6);
        row(detailList(d), "내 댓글").findViewById(R.id.commentDeleteImageView).performClick();
        confirmPopup();
        waitToast("댓글이 삭제되었습니다.");
        loaded(d.findViewById(android.R.id.content));
        // Deleting from the second page reloads the first page only, leaving the five seeded
        // comments.
        assertEquals(5, comments(d));
    }

    @Test
    public void recommendPostWrittenFromCommunityReloadsTheListOnceFromFirstPage() throws IOException {
        for (int i = 1; i <= 21; i++) seedRecommend("추천 " + i, "재밌어요 " + i);
        MainActivity main = launchApp();
        CommunityFragment f = community(main);
        PullToRefreshListView list = f.getView().findViewById(R.id.communityListView);
        pullUp(list);
        waitFor(() -> titles(list).size() == 22);
        f.getView().findViewById(R.id.writeBoardCellLayout).performClick();
        RecommendBoardRegistActivity w = startNext(RecommendBoardRegistActivity.class);
        type(w, R.id.recommendBoardTitleInputEdit, "주술회전 추천");
        type(w, R.id.recommendBoardContentsInputEdit, "액션이 좋아요");
        w.findViewById(R.id.actionbarRightButton).performClick();
        waitToast("등록되었습니다.");
        // Synchronized because the Volley listener may run on a thread other than the test's.
        List<String> reloads = Collections.synchronizedList(new ArrayList<>());
        // Registered after the post is saved, so it counts only the list requests that
        // returnResult triggers.
        KidsTimeVolley.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("get_recommend_board_document_list.php"))
                reloads.add(request.getUrl());
        });
        returnResult(main, w);
        waitFor(() -> titles(list).contains("주술회전 추천"));
        // Leaves time for any duplicate list request to be queued before the count is checked.
        idle(500);
        assertEquals(1, reloads.size());
        // One reload from the first page replaces the 22 rows fetched earlier with 20.
        assertEquals(20, titles(list).size());
    }

    @Test
    public void editOwnRecommendPostFromItsDetail() throws IOException {
        MainActivity main = launchApp();
        seedRecommend("내 추천", "처음 추천", "mbrId", String.valueOf(me()), "pgmMenuId", "5001");
        AniinfoDetailActivity d = openRecommend(main, "내 추천");
        // The right action bar button offers 수정/삭제 only because the post carries the user's mbrId.
        assertEquals("수정/삭제", text(d, R.id.actionbarRightButton));
        d.findViewById(R.id.actionbarRightButton).performClick();
        RecommendBoardModifyActivity m = startNext(RecommendBoardModifyActivity.class);
        loaded(m.findViewById(android.R.id.content));
        // The editor opens on the programme held for pgmMenuId 5001.
        assertEquals("원피스", text(m, R.id.toonTitleText));
        type(m, R.id.recommendBoardContentsInputEdit, "고친 추천");
        // Seeded after the edited post, so it is newer and pushes the edited post down to index 2
        // of the reloaded list.
        seedRecommend("나루토 명장면", "다른 추천", "pgmMenuId", "5005");
        pickProgramme(m, "나루", "나루토"); // its reply carries that recommend post
        // Picking a programme must keep the content typed earlier and the original title.
        assertEquals("고친 추천", text(m, R.id.recommendBoardContentsInputEdit));
        assertEquals("내 추천", text(m, R.id.recommendBoardTitleInputEdit));
        m.findViewById(R.id.actionbarRightButton).performClick();
        waitToast("수정되었습니다.");
        returnResult(d, m);
        returnResult(main, d);
        PullToRefreshListView list = community(main).getView().findViewById(R.id.communityListView);
        waitFor(() -> "고친 추천".equals(items(list, BoardPageModel.DocumentClass.class).get(2).content));
        assertEquals("내 추천", titles(list).get(2));
        // The edit moves the post to the newly picked programme.
        assertEquals("나루토", items(list, BoardPageModel.DocumentClass.class).get(2).aniTitle);
    }

    @Test
    public void deleteOwnRecommendPostFromItsDetail() throws IOException {
        MainActivity main = launchApp();
        seedRecommend("지울 추천", "곧 지워요", "mbrId", String.valueOf(me()));
        AniinfoDetailActivity d = openRecommend(main, "지울 추천");
        d.findViewById(R.id.actionbarRightButton).performClick();
        RecommendBoardModifyActivity m = startNext(RecommendBoardModifyActivity.class);
        loaded(m.findViewById(android.R.id.content));
        m.findViewById(R.id.recommendBoardDocumentDeleteButton).performClick();
        confirmPopup();
        waitToast("삭제되었습니다.");
        returnResult(d, m);
        returnResult(main, d);
        PullToRefreshListView list = community(main).getView().findViewById(R.id.communityListView);
        // With the only post gone, the guide row is all the list shows.
        waitFor(() -> titles(list).equals(Collections.singletonList("추천 게시판 이용 안내")));
    }

    // ---- rules and error paths ----

    @Test
    public void failedOrOverlappingCommentPullUpKeepsItsPage() throws IOException {
        backend.setPageSize(5);
        int doc = seedRecommend("긴 추천", "댓글 많음");
        for (int i = 1; i <= 11; i++) call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", "댓글 " + i);
        // Eleven comments with pages of five give pages of 5, 5 and 1, enough for a second pull-up
        // after a failed one and an overlapping one.
        pageCommentsThroughAFailedAndAnOverlappingPullUp(backend, openRecommend(launchApp(), "긴 추천"));
    }

    @Test
    public void likeOnAPostThatIsGoneDoesNothing() throws IOException {
        int doc = seedRecommend("사라진 추천", "곧 지워져요");
        CommunityFragment f = community(launchApp());
        // The cell is looked up while the post still exists; the backend deletes it before the
        // click, so the detail opens on a post that is gone.
        View cell = row(f.getView().findViewById(R.id.communityListView), "사라진 추천").findViewById(R.id.documentCellLayout);
        call(backend, "delete_document", "mbrId", "1", "docSrl", String.valueOf(doc));
        cell.performClick();
        AniinfoDetailActivity d = startNext(AniinfoDetailActivity.class);
        loaded(d.findViewById(android.R.id.content));
        likeTapDoesNothing(d);
    }

    @Test
    public void aCommentRowRecycledFromAHiddenRowIsShown() throws IOException {
        int doc = seedRecommend("숨은 댓글", "본문");
        for (String c : new String[]{"숨길 댓글", "보일 댓글"}) call(backend, "regist_comment", "mbrId", "1", "docSrl", String.valueOf(doc), "content", c);
        AniinfoDetailActivity d = openRecommend(launchApp(), "숨은 댓글");
        // Clearing commentSrl makes the first comment render as a hidden row.
        items(detailList(d), BoardPageModel.CommentClass.class).get(0).commentSrl = null; // a row the server sends without serial
        View hidden = row(detailList(d), "숨길 댓글");
        assertEquals(View.GONE, hidden.findViewById(R.id.commentCellLayout).getVisibility());
        ListView lv = detailList(d).getRefreshableView();
        int at = 0;
        while (lv.getAdapter().getItem(at) != items(detailList(d), BoardPageModel.CommentClass.class).get(1)) at++;
        // Passing the hidden row as the recycled view checks that getView sets visibility back for
        // a comment that has a serial.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(at, hidden, lv).findViewById(R.id.commentCellLayout).getVisibility());
    }

    @Test
    public void deletingAfterAFailedDetailLoadClosesTheEditor() throws IOException {
        MainActivity main = launchApp();
        seedRecommend("지울 추천", "본문", "mbrId", String.valueOf(me()));
        // The shared helper checks that deleting after the editor's detail load failed still
        // closes RecommendBoardModifyActivity.
        deleteAfterAFailedEditorLoad(backend, openRecommend(main, "지울 추천"), RecommendBoardModifyActivity.class);
    }

    @Test
    public void programmeSearchKeepsItsKeywordAfterARejectedOneAndAsksAgainForAFailedPage() {
        backend.setPageSize(5);
        MainActivity main = launchApp();
        community(main).getView().findViewById(R.id.writeBoardCellLayout).performClick();
        RecommendBoardRegistActivity w = startNext(RecommendBoardRegistActivity.class);
        View bar = w.findViewById(R.id.searchBarRecommendBoardRegist);
        ((EditText) bar.findViewById(R.id.pgmSearchEditText)).setText("의 ");
        bar.findViewById(R.id.searchButton).performClick();
        RecommendSearchResultActivity search = startNext(RecommendSearchResultActivity.class);
        loaded(search.findViewById(android.R.id.content));
        PullToRefreshListView list = search.findViewById(R.id.searchResultListView);
        // A full page of five results, so more pages can follow.
        assertEquals(5, items(list, ProgramPageModel.PgmInfoClass.class).size());
        type(search, R.id.pgmSearchEditText, "원");
        search.findViewById(R.id.searchButton).performClick();
        // The one-character keyword is rejected with a toast, and the list keeps the results and
        // page of the earlier keyword.
        assertEquals("두 글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
        failedPullUp(backend, list, NETWORK_PROBLEM);
        pullUp(list);
        // Six results show that the pull-up, after its failed try, fetched the second page of the
        // kept keyword.
        waitFor(() -> items(list, ProgramPageModel.PgmInfoClass.class).size() == 6);
    }
}
