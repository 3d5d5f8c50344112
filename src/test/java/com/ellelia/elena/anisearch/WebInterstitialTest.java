/*
 * Checks the web popup from the first show() through to its close. The intent that show() starts
 * through the application context is captured and used to launch WebInterstitialActivity. The test
 * then checks that a market link is passed on as a new activity, that the popup survives
 * recreation with its button text, and that the button runs the listener and closes the popup
 * after a delay.
 */
package com.ellelia.elena.anisearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web popup a Builder shows on the application context, as MainActivity.webInterstitial builds it. */
@RunWith(RobolectricTestRunner.class)
public class WebInterstitialTest {

    @Test
    public void popupOpensMarketLinksStaysWhenRotatedAndItsButtonRunsTheListener() {
        boolean[] ok = new boolean[1];
        new WebInterstitialActivity.Builder(RuntimeEnvironment.getApplication(), 7L).setLoadUrl("http://127.0.0.1:1/ad")
                .setOkBtnText("확인").setOkClickListener(v -> ok[0] = true).setBackKeyActive(true).show();
        // show() starts the activity from the application context, so the intent is read from the
        // application's shadow.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WebInterstitialActivity> popup = Robolectric.buildActivity(WebInterstitialActivity.class, shown).setup();
        WebView web = popup.get().findViewById(R.id.postWebView);
        // Calling the WebViewClient directly stands for the page navigating to a market link,
        // which should start an activity carrying that URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.game");
        assertEquals("market://details?id=com.example.game", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Recreation destroys the activity and creates it again from saved state, so not finishing
        // shows that the builder's settings outlive it.
        popup.recreate();
        assertFalse(popup.get().isFinishing());
        Button button = popup.get().findViewById(R.id.btnOk);
        assertEquals("확인", button.getText().toString());
        button.performClick();
        assertTrue(ok[0]);
        // The popup finishes only after delayed main-looper work, so one second of idle time is
        // run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.get().isFinishing());
        // Restored by the system after the process restarted: its settings are gone, so it closes.
        assertTrue(Robolectric.buildActivity(WebInterstitialActivity.class, shown).create(new Bundle()).get().isFinishing());
    }
}
