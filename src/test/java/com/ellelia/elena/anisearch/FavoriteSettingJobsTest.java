/*
 * Drives the whole app under Robolectric, from the favourites tab, the settings tab and the
 * drawer. Each test first seeds state by one of two routes. One route is the backend, through
 * direct HTTP posts (call, member), made as another client would make them. The other is the local
 * favourites table (localRows). The test then launches MainActivity and moves the main pager to
 * the tab it needs, index 2 for favourites or 5 for settings. It checks titles read from the list
 * adapter, layout visibility, stored preferences, toasts, table rows and the backend's own lists.
 * Everything runs on the main Looper: idle advances its clock, the touch helpers feed synthetic
 * MotionEvents, and loaded must come after tab before any view is read.
 */
package com.ellelia.elena.anisearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellelia.elena.anisearch.adapter.FavoriteProgramListAdapter;
import com.ellelia.elena.anisearch.db.DatabaseHelper;
import com.ellelia.elena.anisearch.fragment.FavoriteFragment;
import com.ellelia.elena.anisearch.fragment.SettingFragment;
import com.ellelia.elena.anisearch.model.FavoriteProgramRow;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: favourites tab, settings and drawer jobs, run from the screens the user reaches. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSettingJobsTest extends AppTestBase {

    /**
     * The device id under which member() logs in. Favourites seeded under it are the ones the
     * server-mode tests expect the launched app to list.
     */
    private static final String DEVICE = "robolectric-device";

    // ---- Favourites tab ----

    @Test
    public void serverModeListsSortsPagesAndPulls() {
        // Program ids 5001 to 5025 give 25 favourites, more than one server page.
        String[] ids = new String[25];
        for (int i = 0; i < 25; i++) ids[i] = String.valueOf(5001 + i);
        int me = member(DEVICE, ids);
        MainActivity main = launchApp();
        // The sort-condition bar is shown in server mode. The local-mode tests expect it GONE.
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.conditionLayout).getVisibility());
        // The first page holds 20 of the 25.
        assertEquals(20, titles(root).size());
        assertEquals("원피스", titles(root).get(0));

        // The favourite is removed on the backend behind the app's back, so the list only changes
        // after a refresh.
        call("except_favorite_v2", "mbrId", "" + me, "pgmMenuId", "5001");
        pull(root.findViewById(R.id.swipeRefreshLayout));
        // With 5001 gone, a different title leads the list after the pull.
        waitFor(() -> titles(root).get(0).equals("귀멸의 칼날"));

        ((NestedScrollView) root.findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        // Scrolling to the bottom fetches the next page: 25 seeded, less the one removed, gives
        // 24.
        waitFor(() -> titles(root).size() == 24);

        // Tapping the title sort starts again from the first page, so the list drops back to 20 in
        // the new order.
        root.findViewById(R.id.sortContition_title).performClick();
        waitFor(() -> titles(root).size() == 20);
        assertEquals(Arrays.asList("DRAGON BALL 슈퍼", "SPY×FAMILY"), titles(root).subList(0, 2));
    }

    @Test
    public void serverModeEmptyListShowsEmptyLayoutAndRefreshIconReloads() {
        // A member with no favourites, so the tab opens on its empty layout.
        int me = member(DEVICE);
        MainActivity main = launchApp();
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyLayout).getVisibility());

        call("add_favorite", "mbrId", "" + me, "pgmMenuId", "5002");
        // The refresh icon reloads from the backend, picking up the favourite just added there.
        root.findViewById(R.id.refreshImage).performClick();
        waitFor(() -> titles(root).equals(Arrays.asList("명탐정 코난")));
        assertEquals(View.GONE, root.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void localModeListsDatabaseRowsFiftyAPage() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Sixty rows share one date, with program ids 1 to 60.
        for (int i = 1; i <= 60; i++) db.add(new FavoriteProgramRow(i, "애니 " + i, "", "20250101000000"));
        MainActivity main = launchApp();  // a first visit turns local mode on
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        assertEquals(View.GONE, root.findViewById(R.id.conditionLayout).getVisibility());
        // A local page holds 50 rows. The last row added is shown first.
        assertEquals(50, titles(root).size());
        assertEquals("애니 60", titles(root).get(0));

        ((NestedScrollView) root.findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        // The scroll loads the last 10 rows, and the first row added ends up at the bottom, index
        // 59.
        waitFor(() -> titles(root).size() == 60);
        assertEquals("애니 1", titles(root).get(59));
    }

    @Test
    public void localModeDragReordersRowsInDatabase() {
        DatabaseHelper db = localRows();
        MainActivity main = launchApp();
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        // The three rows from localRows appear in reverse of the order they were added.
        assertEquals(Arrays.asList("짱구는 못말려", "명탐정 코난", "원피스"), titles(root));

        RecyclerView list = root.findViewById(R.id.favoritePgmListView);
        View row = list.getChildAt(0);
        View handle = row.findViewById(R.id.reorderImageView);
        float[] at = centre(list, handle);
        // The row is dragged by its handle more than one row height but less than two, so it ends
        // exactly one place lower.
        drag(list, at[0], at[1], at[0], at[1] + row.getHeight() * 1.6f);

        assertEquals(Arrays.asList("명탐정 코난", "짱구는 못말려", "원피스"), titles(root));
        // The table's order afterwards matches the new on-screen order.
        assertEquals(Arrays.asList(5002, 5003, 5001), pgmIds(db));
    }

    @Test
    public void localModeSwipeRemovesRowFromDatabaseAndTellsServer() {
        DatabaseHelper db = localRows();
        MainActivity main = launchApp();
        // The member id the app stored when it logged in. The backend copies of the local rows are
        // added under it, so the swipe has a server favourite to remove.
        int me = prefs().getInt("kidstime_member_id", -1);
        for (String p : new String[] {"5001", "5002", "5003"}) call("add_favorite", "mbrId", "" + me, "pgmMenuId", p);
        View root = loaded(tab(main, 2, FavoriteFragment.class));

        RecyclerView list = root.findViewById(R.id.favoritePgmListView);
        View row = list.getChildAt(1);
        // The second row on screen is the one with program 5002.
        float[] at = centre(list, row.findViewById(R.id.pgmTitleText));
        // The down event is sent by hand because a pause must come between it and the moves, which
        // drag() does not allow.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle(1000);  // a long press starts the swipe
        // The finger slides a full list width to the right.
        moveAndLift(list, t, at[0], at[1], at[0] + list.getWidth(), at[1]);
        idle(1000);

        assertEquals(Arrays.asList("짱구는 못말려", "원피스"), titles(root));
        assertEquals(Arrays.asList(5003, 5001), pgmIds(db));
        // The removal reaches the backend asynchronously, so the test polls until only 5001 and
        // 5003 remain there.
        waitFor(() -> serverFavourites(me).equals(Arrays.asList("5001", "5003")));
    }

    // ---- Settings tab ----

    @Test
    public void settingsOptimisationOnCopiesServerPagesIntoDatabase() {
        // Twenty-five server favourites, more than one server page, so the copy must fetch every
        // page.
        String[] ids = new String[25];
        for (int i = 0; i < 25; i++) ids[i] = String.valueOf(5001 + i);
        member(DEVICE, ids);
        MainActivity main = launchApp();
        View setting = loaded(tab(main, 5, SettingFragment.class));
        setting.findViewById(R.id.settingFavoriteFunctionImage).performClick();
        // Turning the switch on asks for confirmation first.
        confirm();
        waitFor(() -> prefs().getBoolean("kidstime_setting_favorite_function", false));
        assertEquals("즐겨찾기 최적화 리스트 구성이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.switch_on, imageRes(setting.findViewById(R.id.settingFavoriteFunctionImage)));
        DatabaseHelper db = new DatabaseHelper(main);
        // All 25 favourites reach the table, not only the first page.
        assertEquals(25, db.getAll().size());

        View root = loaded(tab(main, 2, FavoriteFragment.class));
        assertEquals(View.GONE, root.findViewById(R.id.conditionLayout).getVisibility());
        // In local mode all 25 fit on one 50-row page.
        assertEquals(25, titles(root).size());
        assertEquals("나의 히어로 아카데미아", titles(root).get(0));
    }

    @Test
    public void settingsOptimisationOffSwitchesFavouritesToServer() {
        DatabaseHelper db = localRows();
        MainActivity main = launchApp();
        int me = prefs().getInt("kidstime_member_id", -1);
        // The backend holds a different favourite from the three local rows, so the list shows
        // which source is read.
        call("add_favorite", "mbrId", "" + me, "pgmMenuId", "5007");
        View setting = loaded(tab(main, 5, SettingFragment.class));
        // The first visit put the app in local mode, so the switch starts on.
        assertEquals(R.drawable.switch_on, imageRes(setting.findViewById(R.id.settingFavoriteFunctionImage)));
        setting.findViewById(R.id.settingFavoriteFunctionImage).performClick();
        confirm();
        assertFalse(prefs().getBoolean("kidstime_setting_favorite_function", true));
        assertEquals(R.drawable.switch_off, imageRes(setting.findViewById(R.id.settingFavoriteFunctionImage)));

        View root = loaded(tab(main, 2, FavoriteFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.conditionLayout).getVisibility());
        // After switching off, the list shows the backend's single favourite, not the local rows.
        assertEquals(Arrays.asList("귀멸의 칼날"), titles(root));
        assertEquals(3, db.getAll().size());  // the database is kept
    }

    @Test
    public void settingsNicknameChangeIsStored() {
        MainActivity main = launchApp();
        View setting = loaded(tab(main, 5, SettingFragment.class));
        // The helper types the name, presses search and confirms the popup.
        nickname(setting, "새이름");
        waitFor(() -> "새이름".equals(prefs().getString("kidstime_member_nick_name", "")));
        // The title line shows the new name in brackets.
        assertEquals("닉네임 변경 - [새이름]", ((TextView) setting.findViewById(R.id.changeNicknameTitleTextView)).getText().toString());
        assertEquals("변경되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsNoticeAndSuggestion() {
        MainActivity main = launchApp();
        View setting = loaded(tab(main, 5, SettingFragment.class));
        // The settings notice is checked by its opening words only.
        assertTrue(((TextView) setting.findViewById(R.id.noticeText)).getText().toString().startsWith("애니서치 설정입니다."));

        EditText content = setting.findViewById(R.id.contentsInputEdit);
        content.setText("검색이 더 빨랐으면 좋겠어요");
        setting.findViewById(R.id.suggestionSubmitBtn).performClick();
        // The reply is asynchronous, so the test waits for the success toast before checking the
        // field.
        waitFor(() -> "등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The suggestion field is emptied after a successful send.
        assertEquals("", content.getText().toString());
    }

    // ---- Drawer ----

    @Test
    public void drawerProposalSendsAndClosesAndCanRetryAfterFailure() {
        MainActivity main = launchApp();
        drawer(main, R.string.left_menu_string_proposal);
        // The drawer item opens the proposal screen as a new activity.
        ProposalActivity proposal = startNext(ProposalActivity.class);
        ((EditText) proposal.findViewById(R.id.contentsInputEdit)).setText("다크 모드를 넣어 주세요");
        View send = proposal.findViewById(R.id.actionbarRightButton);

        // With every request refused, the send fails.
        backend.setRefuseAll(true);
        send.performClick();
        waitFor(() -> "등록에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The send button is enabled again after a failure, so the user can retry.
        assertTrue(send.isEnabled());

        backend.setRefuseAll(false);
        send.performClick();
        // A successful send closes the proposal screen.
        waitFor(proposal::isFinishing);
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerResetClearsDatabaseAndServer() {
        int me = member(DEVICE, "5001", "5002");  // server mode; the table still holds an earlier copy
        // Local rows are added too, so the reset has to empty the table as well as the backend.
        DatabaseHelper db = localRows();
        MainActivity main = launchApp();
        drawer(main, R.string.left_menu_string_init_favorite);
        confirm();
        waitFor(() -> "즐겨찾기가 초기화되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The table is emptied.
        assertEquals(0, db.getAll().size());
        // The backend copy of the member's favourites is emptied too.
        assertEquals(0, serverFavourites(me).size());
        View root = loaded(tab(main, 2, FavoriteFragment.class));  // the drawer opened the Favourites tab
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void drawerShowsOwnShareCode() {
        MainActivity main = launchApp();
        drawer(main, R.string.left_menu_string_share_favorite);
        // The first item of the share dialog shows the member's own code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        // The code is the stored member id followed by a fixed suffix.
        assertEquals(prefs().getInt("kidstime_member_id", -1) + "/ro",
                ((EditText) code.findViewById(R.id.alertDialogEditText)).getText().toString());
    }

    @Test
    public void drawerCopiesAnotherMembersFavouritesAndSwitchesToServerMode() {
        MainActivity main = launchApp();  // first visit: local mode
        // The other member is created only after launch, so the tab first shows this device's
        // empty local list.
        int other = member("other-device", "5007", "5008");
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyLayout).getVisibility());

        // The code is the other member's id with its suffix, typed into the copy-by-code dialog.
        copyByCode(main, other + "/ot");
        waitFor(() -> titles(root).size() == 2);
        assertEquals("즐겨찾기 2개를 복사했습니다.", ShadowToast.getTextOfLatestToast());
        // Copying turns local mode off.
        assertFalse(prefs().getBoolean("kidstime_setting_favorite_function", true));
        assertEquals(View.VISIBLE, root.findViewById(R.id.conditionLayout).getVisibility());
        View setting = loaded(tab(main, 5, SettingFragment.class));
        // The settings switch follows the preference and shows off.
        assertEquals(R.drawable.switch_off, imageRes(setting.findViewById(R.id.settingFavoriteFunctionImage)));
    }

    @Test
    public void drawerReviewOpensUpdateUrlAndIsRemembered() {
        MainActivity main = launchApp();
        drawer(main, R.string.left_menu_string_review);
        // The review item starts a view intent for the app's store page.
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.ellelia.elena.anisearch", review.getDataString());
        // The preference records that the review was offered, so it is remembered.
        assertEquals("Y", prefs().getString("kidstime_member_evaluate", "N"));
    }

    @Test
    public void drawerInviteSendsShareText() {
        MainActivity main = launchApp();
        drawer(main, R.string.left_menu_string_invite);
        // The invite item starts a plain-text send intent carrying a download link.
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("https://download-portal.example"));
    }

    // ---- rules and error paths ----

    @Test
    public void nicknameAnswersFromServerAreShownAndNotStored() {
        MainActivity main = launchApp();
        View setting = loaded(tab(main, 5, SettingFragment.class));
        String before = prefs().getString("kidstime_member_nick_name", "");

        EditText edit = setting.findViewById(R.id.changeNicknameSearchEditText);
        // After trimming, only one character is left.
        edit.setText(" a ");
        setting.findViewById(R.id.changeNicknameSearchButton).performClick();
        // The toast is checked right after the click, with no wait or confirm, so this rule is
        // checked before any request goes out.
        assertEquals("두 글자 이상 입력해 주세요.", ShadowToast.getTextOfLatestToast());

        // The backend refuses each of the next three names with a different message, each shown as
        // a toast.
        nickname(setting, "운영자");
        waitFor(() -> "이미 쓰이는 닉네임입니다.".equals(ShadowToast.getTextOfLatestToast()));
        nickname(setting, "아주아주긴닉네임입니다");
        waitFor(() -> "닉네임은 8자까지 쓸 수 있습니다.".equals(ShadowToast.getTextOfLatestToast()));
        nickname(setting, "!!");
        waitFor(() -> "닉네임은 2자 이상의 글자와 숫자로만 쓸 수 있습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // None of the refused names is stored.
        assertEquals(before, prefs().getString("kidstime_member_nick_name", ""));
        // The search button is enabled again after each refusal.
        assertTrue(setting.findViewById(R.id.changeNicknameSearchButton).isEnabled());
    }

    @Test
    public void serverModeNextPageIsAskedOnceWhileItLoads() throws InterruptedException {
        // Server pages of 10 turn 25 favourites into three pages.
        backend.setPageSize(10);
        String[] ids = new String[25];
        for (int i = 0; i < 25; i++) ids[i] = String.valueOf(5001 + i);
        member(DEVICE, ids);
        MainActivity main = launchApp();
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        NestedScrollView scroll = root.findViewById(R.id.nestedScrollView);
        // Scrolling up and back down reaches the bottom twice before the first page reply arrives.
        for (int i = 0; i < 2; i++) { // at the bottom twice before the reply
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, 100000);
        }
        waitFor(() -> titles(root).size() > 10);
        // Real time passes so that a duplicate request, if one had been sent, would have its reply
        // back.
        Thread.sleep(500); // a second reply, were there one
        idle(100);
        // Exactly one extra page of 10 arrived. A second request would have made this 30.
        assertEquals(20, titles(root).size());
    }

    @Test
    public void serverModeFailedListEndsLoadingAndResetStillEmptiesTheTab() {
        member(DEVICE, "5001");  // server mode
        MainActivity main = launchApp();
        // The backend refuses the list load, and loaded() still returns, so the loading overlay is
        // hidden on failure too.
        backend.setRefuseAll(true);
        View root = loaded(tab(main, 2, FavoriteFragment.class));
        backend.setRefuseAll(false);
        drawer(main, R.string.left_menu_string_init_favorite);
        confirm();
        waitFor(() -> "즐겨찾기가 초기화되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset the tab shows its empty layout, even though its list never loaded.
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void copyByUnknownCodeKeepsModeAndFavourites() {
        DatabaseHelper db = localRows();
        MainActivity main = launchApp();
        // A code for a member the backend does not know.
        copyByCode(main, "99/zz");
        waitFor(() -> "없는 코드입니다. 코드를 확인해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        // Local mode stays on, and all three table rows are kept.
        assertTrue(prefs().getBoolean("kidstime_setting_favorite_function", false));
        assertEquals(3, db.getAll().size());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The preference file the app writes its member id, nickname and mode flags to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    }

    /** Calls the backend's own request path, as a device other than the app would. */
    private JsonObject call(String path, String... kv) {
        try {
            // The path is the backend address, then /kidstime/, the given name and .php.
            // setDoOutput makes the request a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/kidstime/" + path + ".php").openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // The arguments are taken as key-value pairs: keys are sent as they are, and values
            // are URL-encoded as UTF-8. For example, ("mbrId", "7", "pgmMenuId", "5001") becomes
            // mbrId=7&pgmMenuId=5001. An odd count fails on the missing value.
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The reply is read as JSON, and only its resultMap object is returned.
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("resultMap");
        } catch (IOException e) {
            // Wrapped unchecked so that tests and waitFor lambdas can call this without declaring
            // IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Logs a device in on the backend and adds these favourites there; returns its member id. */
    private int member(String device, String... pgmMenuIds) {
        // Logging in with the device id returns that member's record, and its mbrId is used for
        // every add.
        int id = call("kidstime_login", "mbrMbleId", device).getAsJsonObject("mbrInfo").get("mbrId").getAsInt();
        for (String p : pgmMenuIds) call("add_favorite", "mbrId", String.valueOf(id), "pgmMenuId", p);
        return id;
    }

    /** Three favourites already in the local table (written as the optimisation would). */
    private static DatabaseHelper localRows() {
        // All rows share one date string, so nothing but insertion order separates them.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.add(new FavoriteProgramRow(5001, "원피스", "", "20250101000000"));
        db.add(new FavoriteProgramRow(5002, "명탐정 코난", "", "20250101000000"));
        db.add(new FavoriteProgramRow(5003, "짱구는 못말려", "", "20250101000000"));
        return db;
    }

    /**
     * Program ids in the order getAll returns the rows, which the reorder and swipe tests compare
     * with the on-screen order.
     */
    private static List<Integer> pgmIds(DatabaseHelper db) {
        List<Integer> out = new ArrayList<>();
        for (FavoriteProgramRow row : db.getAll()) out.add(row.getPgm_id());
        return out;
    }

    /** The member's favourites as the backend holds them (pgmMenuIds). */
    private List<String> serverFavourites(int mbrId) {
        List<String> out = new ArrayList<>();
        // Each entry of the backend's favourite list is reduced to its pgmMenuId, as a string.
        for (JsonElement e : call("get_favorite_pgm_list_v3", "mbrId", "" + mbrId).getAsJsonArray("pgmInfoList")) {
            out.add(e.getAsJsonObject().get("pgmMenuId").getAsString());
        }
        return out;
    }

    /** Presses OK on the confirm popup the app has just started, and lets it close. */
    private static void confirm() {
        // The confirm popup is its own activity. The idle gives it time to finish and pass its
        // answer back.
        startNext(PopupConfirmActivity.class).findViewById(R.id.btnOk).performClick();
        idle(1000);
    }

    /**
     * Every name sent through here is expected to raise a confirm popup. Names rejected before
     * sending are tested without this helper.
     */
    private static void nickname(View setting, String name) {
        ((EditText) setting.findViewById(R.id.changeNicknameSearchEditText)).setText(name);
        setting.findViewById(R.id.changeNicknameSearchButton).performClick();
        confirm();
    }

    /** Opens the drawer from the action bar and taps the item with this label. */
    private static void drawer(MainActivity main, int label) {
        // The action bar's left button opens the drawer, and the idle lets it open.
        main.findViewById(R.id.actionbarLeft).performClick();
        idle(1000);
        ListView list = main.findViewById(R.id.left_drawer_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by their label text, so the search does not depend on the item
            // order.
            if (((ProgramPageModel.LeftMenuClass) list.getItemAtPosition(i)).leftMenuName.equals(main.getString(label))) {
                // setSelection scrolls the item into view, so it has a child view. getChildAt
                // needs an index relative to the first visible row.
                list.setSelection(i);
                idle(100);
                // The click goes to the cell layout inside the row, not to the list item.
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.leftMenuCellLayout).performClick();
                return;
            }
        }
        // Fails the test if no drawer item has this label.
        throw new AssertionError(main.getString(label) + " not in the drawer");
    }

    /** Drawer, share favourites, "copy by code", types the code and confirms. */
    private static void copyByCode(MainActivity main, String code) {
        drawer(main, R.string.left_menu_string_share_favorite);
        // Item 1 of the share dialog is copy by code. The latest dialog is then the code input.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.alertDialogEditText)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int imageRes(ImageView image) {
        // The resource the drawable was created from, compared with R.drawable.switch_on or
        // switch_off.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The centre of a view in the coordinates of one of its ancestors. */
    private static float[] centre(View ancestor, View view) {
        int[] a = new int[2], v = new int[2];
        ancestor.getLocationInWindow(a);
        view.getLocationInWindow(v);
        // Subtracting the window positions and adding half the size gives the centre in the
        // ancestor's coordinates. For example, an ancestor at (0, 100) and a 40×30 view at (20,
        // 160) give (40, 75).
        return new float[] {v[0] - a[0] + view.getWidth() / 2f, v[1] - a[1] + view.getHeight() / 2f};
    }

    /** Pulls a list down with a finger; frames are drawn as a screen would, so the spinner's animation ends. */
    private static void pull(View swipeRefresh) {
        // Real animations are needed for the refresh spinner to move. The flag is static, so the
        // finally block turns it off again for later tests.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // The finger pulls 400 pixels down from near the top edge.
            drag(swipeRefresh, 100, 20, 100, 420);
            Bitmap bitmap = Bitmap.createBitmap(swipeRefresh.getWidth(), swipeRefresh.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 4; i++) {
                // The drawing time is set to the current uptime before each frame, since the
                // spinner's animation reads its time from there.
                ReflectionHelpers.setField(ReflectionHelpers.getField(swipeRefresh, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                swipeRefresh.draw(new Canvas(bitmap));
                // Four frames 300 ms apart let the spinner's animation run to its end.
                idle(300);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** A finger put down, moved in steps and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The down event's time is passed on to moveAndLift, so every event belongs to the same
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        moveAndLift(view, t, x0, y0, x1, y1);
        // The idle lets the app finish what the gesture started, such as flings, animations or
        // requests.
        idle(1000);
    }

    private static void moveAndLift(View view, long down, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Ten equal steps 16 ms apart. For example, from y 20 to 420 the moves go to 60, 100 and
        // on to 420.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            idle(16);
        }
        // The finger lifts at the end point 200 ms after the first move's base time, later than
        // the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Swipes the main pager to a tab and returns its fragment. */
    private static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(index, false);
        // The pager is switched without a smooth scroll, and the short idle lets it attach the
        // tab's fragment.
        idle(50);
        // The first attached fragment of the type is returned, since the pager may keep
        // neighbouring tabs attached as well.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not attached");
    }

    /** Waits until the fragment's loading overlay is gone and returns its view. */
    private static View loaded(Fragment f) {
        View root = f.getView();
        // The root is taken before waiting, so the fragment must already have a view.
        waitFor(() -> root.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // An extra idle lets updates posted after the overlay hides take effect.
        idle(50);
        return root;
    }

    private static List<String> titles(View favoriteRoot) {
        RecyclerView list = favoriteRoot.findViewById(R.id.favoritePgmListView);
        List<String> out = new ArrayList<>();
        // Titles come from the adapter's data, not from row views, so rows off screen count too. A
        // missing adapter or list gives an empty list.
        FavoriteProgramListAdapter adapter = (FavoriteProgramListAdapter) list.getAdapter();
        if (adapter != null && adapter.favoritePgmList != null) {
            for (int i = 0; i < adapter.favoritePgmList.size(); i++) out.add(adapter.favoritePgmList.get(i).pgmNm);
        }
        return out;
    }

    private static void idle(long millis) {
        // Advances Robolectric's main-looper clock and runs the tasks that fall due, without
        // spending real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
