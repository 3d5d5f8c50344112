/*
 * Runs APAdLoader against a local AdServer and then hands the loaded loader to APAdPager to check
 * the pages it builds. The server listens on the port of Common.AP_AD_REQUEST_URL. Each test
 * records the loader's singleEventListener calls as "id,error" strings, with the message appended
 * where the loader gives one, so the order of events can be asserted as one list. Each test builds
 * its own activity and loader, and setUp and tearDown start and stop the server around every test.
 */
package com.admixer.core;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.admixer.Common;
import com.co.garridor.sdk.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** APAdLoader and APAdPager: an interstitial ad from the stand-in, its pages and a tap on one. */
@RunWith(RobolectricTestRunner.class)
public class APAdLoaderTest {
    private AdServer server;

    @Before
    public void setUp() {
        // the stand-in listens where the setting admixer.ad.url points
        server = new AdServer();
        // The port is taken from the URL the loader requests. The server has to listen there
        // rather than on a free port, or startRequest would reach nothing.
        server.start(URI.create(Common.AP_AD_REQUEST_URL).getPort());
    }

    @After
    public void tearDown() {
        // Stopping after every test frees that fixed port for the next setUp.
        server.stop();
    }

    @Test
    public void loadsTheAdsPagesAndPagesThroughThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APAdInfo info = new APAdInfo();
        info.appCode = "stand-in";
        info.adShape = "2";
        info.isBanner = false;
        APAdLoader loader = new APAdLoader(activity, info);
        Rect frame = new Rect(0, 0, 1080, 1920);
        loader.setAdRect(new Rect(0, 0, 320, 480));
        loader.setDisplayFrame(frame);
        List<String> events = new ArrayList<>();
        loader.singleEventListener = (id, error, sub, message) -> events.add(id + "," + error + (message == null ? "" : "," + message));
        loader.startRequest();
        // Loading is asynchronous. Waiting.until blocks until the loader holds three web views,
        // and the page assertions below rely on those three.
        Waiting.until(() -> loader.getWebViewCount() == 3);
        // adShape "2" with isBanner false must produce a request whose path carries the app code
        // and the interstitial shape.
        assertTrue(server.requests().get(0).startsWith("admixer/ad?ax_key=stand-in&platform=android&sdk=android&ad_shape=interstitial"));
        assertEquals("Picks of the day", loader.getTitle());

        APAdPager pager = new APAdPager(activity, frame);
        pager.setAdLoader(loader);
        // The pager tags its pages "page" plus their index, so page0 is the first page.
        WebView first = (WebView) pager.findViewWithTag("page0");
        assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Page one"));
        // Only the current page gets HTML. Page1 has loaded nothing until the pager moves to it.
        assertNull(shadowOf((WebView) pager.findViewWithTag("page1")).getLastLoadDataWithBaseURL());
        // Calling onPageFinished stands in for the web engine finishing the load. That is what
        // raises the first event: id 1 with error 0.
        shadowOf(first).getWebViewClient().onPageFinished(first, "http://localhost/");
        assertEquals(Arrays.asList("1,0"), events);

        // next() shows page1, hides page0 with INVISIBLE rather than GONE, and loads page1's HTML
        // only at this point.
        pager.next();
        WebView second = (WebView) pager.findViewWithTag("page1");
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("Page two"));
        // With three pages the index wraps around: 1 goes to 2, then 2 goes back to 0.
        pager.next();
        pager.next();
        assertEquals(0, pager.getCurrentPage());

        // a tap on the page, then its link
        long now = SystemClock.uptimeMillis();
        // A touch followed by a link load counts as a tap on the ad. shouldOverrideUrlLoading
        // returns true and event 2 carries the link as its message.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        String link = server.url() + "landing/mixer-1";
        assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, link));
        assertEquals(Arrays.asList("1,0", "2,0," + link), events);
    }

    @Test
    public void aBandAdStacksItsPagesToo() {
        // The server answers this test with a band-type ad. The default APAdInfo requests a
        // banner.
        server.serveAdMixerType("band");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APAdLoader loader = new APAdLoader(activity, new APAdInfo()); // a banner
        loader.setAdRect(new Rect(0, 0, 320, 50));
        loader.startRequest();
        Waiting.until(() -> loader.getWebViewCount() == 3);
        APAdPager pager = new APAdPager(activity, new Rect(0, 0, 1080, 1920));
        pager.setAdLoader(loader);
        // The pager adds all three pages as children, not just the current one.
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void withoutAnAdRectTheRequestEndsWithAnError() {
        // setAdRect is never called here. The request then ends with event 1 carrying error 2
        // instead of loading pages.
        APAdInfo info = new APAdInfo();
        info.adShape = "2";
        info.isBanner = false;
        APAdLoader loader = new APAdLoader(Robolectric.buildActivity(Activity.class).setup().get(), info);
        List<String> events = new ArrayList<>();
        loader.singleEventListener = (id, error, sub, message) -> events.add(id + "," + error);
        loader.startRequest();
        Waiting.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("1,2"), events);
    }
}
