package com.ellelia.elena.anisearch;

import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellelia.elena.anisearch.cons.APIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher's login against the backend and its branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void launcherLogsInAndOpensMainScreenWithTabs() {
        MainActivity main = launchApp();
        ViewPager pager = main.findViewById(R.id.mainPager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Y", RuntimeEnvironment.getApplication()
                .getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE).getString("kidstime_app_mode", ""));
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE).getInt("kidstime_member_id", -1) > 0);
    }

    @Test
    public void refusedLoginRetriesOnAlternateDomainThenClosesWithMessage() {
        backend.setRefuseAll(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> splash.get().isFinishing());
        assertEquals(APIConstants.SERVER_DOMAIN_ALTER, APIConstants.SERVER_DOMAIN);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("네트워크 장애가 발생했습니다."));
    }

    @Test
    public void newerServerVersionShowsUpdatePrompt() {
        backend.setRequiredAppVersion("99");
        Robolectric.buildActivity(SplashActivity.class).setup();
        PopupConfirmActivity popup = startNext(PopupConfirmActivity.class);
        assertTrue(((TextView) popup.findViewById(R.id.btnCancel)).getText().toString().equals("나중에"));
    }
}
