/*
 * Drives SplashActivity through Robolectric against the backend held by AppTestBase and checks
 * each way the start can end. A normal login must reach MainActivity and leave an app mode and a
 * positive member id in the kidstime_pref_name preferences. A refused login must move APIConstants
 * to the alternate domain before the splash finishes with a network-error toast. A higher required
 * version must open a PopupConfirmActivity that survives recreation, and a splash reopened over
 * other screens must finish without queuing a request.
 */
package com.ellelia.elena.anisearch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's login against the backend and its branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void launcherLogsInAndOpensMainScreenWithTabs() {
        MainActivity main = launchApp();
        ViewPager pager = main.findViewById(R.id.mainPager);
        // Six pages, one for each of the six tab titles the full mode shows.
        assertEquals(6, pager.getAdapter().getCount());
        // The defaults "" and -1 make both checks fail when the login stored nothing.
        assertEquals("Y", RuntimeEnvironment.getApplication()
                .getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE).getString("kidstime_app_mode", ""));
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE).getInt("kidstime_member_id", -1) > 0);
    }

    @Test
    public void refusedLoginRetriesOnAlternateDomainThenClosesWithMessage() {
        // Every request is refused, so the retry on the second domain fails as well.
        backend.setRefuseAll(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> splash.get().isFinishing());
        // SERVER_DOMAIN is static and now holds the alternate value, which shows the retry went to
        // the other domain.
        assertEquals(APIConstants.SERVER_DOMAIN_ALTER, APIConstants.SERVER_DOMAIN);
        // startsWith pins only the message's opening sentence.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("네트워크 장애가 발생했습니다."));
    }

    @Test
    public void newerServerVersionShowsUpdatePromptThatStaysWhenRotated() {
        // "99" is above the installed version, so the splash starts the prompt instead of the main
        // screen.
        backend.setRequiredAppVersion("99");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the entry it returns, so the array keeps the intent
        // found on the pass that ended the wait.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<PopupConfirmActivity> popup = Robolectric.buildActivity(PopupConfirmActivity.class, next[0]).setup();
        assertTrue(((TextView) popup.get().findViewById(R.id.btnCancel)).getText().toString().equals("나중에"));
        // Recreation stands for a rotation, and the prompt must keep both its window and its
        // cancel label.
        popup.recreate();
        assertFalse(popup.get().isFinishing());
        assertEquals("나중에", ((TextView) popup.get().findViewById(R.id.btnCancel)).getText().toString());
    }

    @Test
    public void splashOpenedAgainInATaskWithOtherScreensClosesWithoutLoggingIn() {
        // A task based on SplashActivity that already holds two activities, so the splash is being
        // opened a second time.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class);
        task.numActivities = 2;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        List<String> sent = new ArrayList<>();
        // Records the URL of each request queued on the app's Volley queue, so any login attempt
        // would land in sent.
        KidsTimeVolley.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
        });
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(splash.get().isFinishing());
        // Finishing during setup is not enough: "[]" shows that no request was queued at all.
        assertEquals("[]", sent.toString());
    }
}
