/*
 * Walks through APAdLoader and APAdPager against a local AdServer on the port of
 * Common.AP_AD_REQUEST_URL, printing what happens rather than asserting anything. It requests an
 * interstitial and prints the request path, the ad's title, impression type and page count. It
 * then visits each page the pager builds, finishes its load, prints its size, visibility and HTML,
 * and moves on. All output goes to standard out.
 */
package com.admixer.core;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import com.admixer.Common;
import com.co.garridor.sdk.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * APAdLoader and APAdPager against the ad-server stand-in (README: "Ad library example"): requests
 * an interstitial ad, pages through its HTML pages and prints what each page holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMixerExample {

    @Test
    public void run() {
        // The stand-in listens where the setting admixer.ad.url (Common.AP_AD_REQUEST_URL) points.
        AdServer server = new AdServer();
        server.start(URI.create(Common.AP_AD_REQUEST_URL).getPort());
        // The finally block stops the server even if waiting or paging throws, so the fixed port
        // is released.
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            APAdInfo info = new APAdInfo();
            info.appCode = "example";
            info.adShape = "2";
            info.isBanner = false;
            APAdLoader loader = new APAdLoader(activity, info);
            Rect frame = new Rect(0, 0, 1080, 1920);
            loader.setAdRect(new Rect(0, 0, 320, 480));
            loader.setDisplayFrame(frame);
            loader.singleEventListener = (id, error, sub, message) ->
                    System.out.println("loader event: " + id + ", error " + error + (message == null ? "" : ", " + message));
            loader.startRequest();
            // Waits only for the first page to exist. The loop below reads getWebViewCount again,
            // so it covers however many pages have arrived by then.
            Waiting.until(() -> loader.getWebViewCount() > 0);
            System.out.println("request: " + server.requests().get(0));
            System.out.println("ad: " + loader.getTitle() + ", " + loader.getImpType() + ", " + loader.getWebViewCount() + " pages");

            APAdPager pager = new APAdPager(activity, frame);
            pager.setAdLoader(loader);
            // Each pass handles the current page and then calls next(). With n pages, every page
            // is current exactly once, and the pager then wraps to wherever next() leads from the
            // last page.
            for (int i = 0; i < loader.getWebViewCount(); i++) {
                WebView page = (WebView) pager.findViewWithTag("page" + pager.getCurrentPage());
                // the web engine's end of loading
                shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost/");
                String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
                System.out.println("page " + pager.getCurrentPage() + " (" + page.getLayoutParams().width + "x" + page.getLayoutParams().height
                        + " px, visible " + (page.getVisibility() == View.VISIBLE) + "): " + html.substring(html.indexOf("</script>") + 9));
                pager.next();
            }
            System.out.println("after the last page: page " + pager.getCurrentPage());
        } finally {
            server.stop();
        }
    }
}
