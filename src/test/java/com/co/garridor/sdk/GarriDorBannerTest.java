/*
 * Runs GarriDorBanner and GarriDorBannerForMediation inside an activity against a local AdServer
 * on a free port, storing the gateway URL before each test. host puts a banner into the activity
 * with results::add as its listener and starts the activity only the first time. show does the
 * same and then waits until a BannerFlipper appears. Time-driven behaviour such as the flip
 * interval and show time is stepped with idleFor on the main looper's simulated clock, while
 * waitFor polls until network answers arrive. ExitAdJobsTest also imports find from here.
 */
package com.co.garridor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.banner.view.impl.ExitBannerView;
import com.co.garridor.sdk.banner.view.impl.MediationBannerView;
import com.co.garridor.sdk.common.BaseGarriDorBanner;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner jobs as a host app joins them, against the ad-server stand-in in the same JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class GarriDorBannerTest {
    private AdServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * The listener's answers, in the order they arrive.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void startServer() {
        server = new AdServer();
        server.start(0);
        // The gateway URL has to be stored before any banner is built, because the first request
        // goes to it.
        StorageUtils.putPrefString(app, "key_gateway_url", server.url() + "2.0/json/gateway");
        // The activity is only created here, and host() drives the rest of its lifecycle.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bannerRequestsShowsAndReportsTheShow() {
        server.serveBanners(101);
        BannerFlipper flipper = show(new GarriDorBanner(activity));
        assertEquals(List.of(true), results);
        assertEquals(2, flipper.getChildCount());
        assertEquals(1011, dto(flipper, 0).getImageId());
        assertEquals(1012, dto(flipper, 1).getImageId());
        // The first request goes to the gateway and a bannerInfo request follows.
        assertEquals("2.0/json/gateway", server.requests().get(0));
        assertTrue(server.requests().contains("json/bannerInfo"));
        // Steps the simulated clock by 300 ms before waiting for the show report.
        idleFor(300);
        String show = waitForReport("json/report/show");
        // The report itself is the failure message, so a mismatch shows the full path.
        assertTrue(show, show.contains("appKey=1&pkg=com.ellelia.elena.anisearch") && show.contains("adId=101&campId=11&viewType=1&imageIds=1011&time=")
                && show.endsWith("&keyboard=0"));
    }

    @Test
    public void bannerFlipsAtTheServersInterval() {
        server.serveBanners(101); // showTime 10 s over 2 images: 5 s each
        BannerFlipper flipper = show(new GarriDorBanner(activity));
        // 10 s of showTime over 2 images gives 5000 ms per image.
        assertEquals(5000, flipper.getFlipInterval());
        assertEquals(1011, current(flipper).getImageId());
        // After 5000 ms of simulated time, the flipper has moved to the second image.
        idleFor(5000);
        assertEquals(1012, current(flipper).getImageId());
    }

    @Test
    public void tapOpensTheLandingAndSendsTheClickReport() {
        server.serveBanners(101);
        show(new GarriDorBanner(activity)).performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(server.url() + "landing/summer", landing.getDataString());
        assertTrue(waitForReport("json/report/click").contains("adId=101&campId=11&viewType=1&imageId=1011&keyboard=0"));
    }

    @Test
    public void xButtonInKeyboardModeSkipsTheServersCountOfRequests() {
        server.serveBanners(101);
        int[] xClicks = {0};
        // A banner built with a callback runs in keyboard mode, so its reports end with
        // keyboard=1. The callback counts taps on the x button.
        BannerFlipper flipper = show(new GarriDorBanner(activity, () -> xClicks[0]++));
        idleFor(300);
        assertTrue(waitForReport("json/report/show").endsWith("&keyboard=1"));
        View x = flipper.getCurrentView().findViewWithTag("xbtn");
        assertEquals(View.VISIBLE, x.getVisibility());
        x.performClick();
        assertEquals(1, xClicks[0]);
        // The keyboard opens again: the gateway's xBtnOffCount (2) banners request nothing.
        for (int skipped = 1; skipped <= 2; skipped++) {
            host(new GarriDorBanner(activity, () -> xClicks[0]++));
            ShadowLooper.idleMainLooper();
            // Still one bannerInfo request: while the skip lasts, a new banner asks for nothing.
            assertEquals(1, count("json/bannerInfo"));
        }
        // Once both skips are used, the stored flag is false and the next banner requests again.
        assertFalse(StorageUtils.getPrefBoolean(app, "key_status_xbnt_working"));
        show(new GarriDorBanner(activity, () -> xClicks[0]++));
        assertEquals(2, count("json/bannerInfo"));
    }

    @Test
    public void noAdTellsTheListenerFalseAndSendsTheNoAdReport() {
        // With no banners served, the listener gets false, a request report with reason=1 is sent,
        // and no flipper is built.
        server.serveBanners();
        GarriDorBanner banner = host(new GarriDorBanner(activity));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
        assertTrue(waitForReport("json/report/request").endsWith("&viewType=1&reason=1"));
        assertNull(find(banner, BannerFlipper.class));
    }

    @Test
    public void offlineNothingIsRequested() {
        // With no active network the library stays offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GarriDorBanner banner = host(new GarriDorBanner(activity));
        // Waits one second of wall time, so any request would have had time to arrive.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(List.of(), server.requests());
        assertEquals(List.of(), results);
        assertNull(find(banner, BannerFlipper.class));
    }

    @Test
    public void mediationBannerShowsOnEachLoad() {
        server.serveBanners(101);
        GarriDorBannerForMediation banner = host(new GarriDorBannerForMediation(activity));
        // Each loadBanner call builds a new flipper of MediationBannerView. Two loads give two
        // bannerInfo requests and two true results.
        banner.loadBanner();
        waitFor(() -> find(banner, BannerFlipper.class) != null);
        BannerFlipper first = find(banner, BannerFlipper.class);
        assertTrue(first.getChildAt(0) instanceof MediationBannerView);
        banner.loadBanner();
        waitFor(() -> results.size() == 2);
        BannerFlipper second = find(banner, BannerFlipper.class);
        assertTrue(second != first && second.getChildAt(0) instanceof MediationBannerView && second.isShown());
        assertEquals(List.of(true, true), results);
        assertEquals(2, count("json/bannerInfo"));
    }

    @Test
    public void infoShowsTheButtonsAndNotShowHidesTheAdForToday() {
        server.serveBanners(101);
        BannerFlipper flipper = show(new GarriDorBanner(activity));
        View ad = flipper.getCurrentView();
        // The info button reveals notShow and stops the flipping. After 5000 ms the same image is
        // still showing.
        ad.findViewWithTag("info").performClick();
        View buttons = ad.findViewWithTag("notShow");
        assertTrue(buttons.isShown());
        idleFor(5000);
        assertEquals(1011, current(flipper).getImageId()); // the flipping stopped
        ad.findViewWithTag("infoLink").performClick();
        // The info link opens a fixed support page.
        assertEquals("http://support.banner-sdk.example/info.html", shadowOf(app).getNextStartedActivity().getDataString());
        // notShow tells the listener false and stores ad 101 under today's date.
        buttons.performClick();
        waitFor(() -> results.size() == 2);
        assertEquals(List.of(true, false), results);
        assertEquals("{\"101\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\"}",
                StorageUtils.getPrefString(app, "notShowBannerIds"));
    }

    @Test
    public void rightButtonKeepsItsOwnSizeBesideTheXButton() {
        server.serveBanners(104); // right button and x button
        BannerFlipper flipper = show(new GarriDorBanner(activity));
        flipper.performClick(); // the first tap shows the right button
        ViewGroup images = (ViewGroup) flipper.getCurrentView().findViewWithTag("xbtn").getParent();
        // In the parent of the x button, the banner image sits at index 0 and the right button at
        // index 3. The right button takes the banner's height.
        View banner = images.getChildAt(0), right = images.getChildAt(3);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(banner.getLayoutParams().height, right.getLayoutParams().height);
    }

    @Test
    public void exitBannerKeepsItsViewsWhenAttached() {
        server.serveBanners(101);
        AdBasicDTO ad = current(show(new GarriDorBanner(activity)));
        // An ExitBannerView built from an ad that is already shown, with no third argument, still
        // shows its x button once attached.
        ExitBannerView exitBanner = new ExitBannerView(activity, ad, null);
        activity.setContentView(exitBanner);
        assertTrue(exitBanner.findViewWithTag("xbtn").isShown());
    }

    @Test
    public void aSingleAdIsRebuiltAfterItsShowTimeFromTheSameAnswer() {
        // With one image and a showTime of 5 s, the ad is rebuilt after that time and reported
        // again. It reuses the same answer, so bannerInfo is requested only once.
        server.serveBanners(102); // one image, showTime 5 s
        show(new GarriDorBanner(activity));
        idleFor(300);
        waitForReport("json/report/show");
        idleFor(5300);
        waitFor(() -> count("json/report/show") == 2);
        assertEquals(1, count("json/bannerInfo"));
    }

    @Test
    public void notShowOfAnotherDayDoesNotHideTheAd() {
        server.serveBanners(101);
        // Only an entry dated today hides the ad. The old date leaves image 1011 showing.
        StorageUtils.putPrefString(app, "notShowBannerIds", "{\"101\":\"20000101\"}");
        assertEquals(1011, current(show(new GarriDorBanner(activity))).getImageId());
    }

    /** Puts the banner in the host's screen, with a listener, as a host's onCreate does; then the screen shows. */
    private <T extends BaseGarriDorBanner> T host(T banner) {
        // The listener is set before the banner is attached.
        banner.setBannerListener(results::add);
        activity.setContentView(banner);
        // The decor view has no parent until the activity is first made visible, so the lifecycle
        // is advanced only once across repeated calls.
        if (activity.getWindow().getDecorView().getParent() == null) controller.start().resume().visible();
        return banner;
    }

    private BannerFlipper show(BaseGarriDorBanner banner) {
        host(banner);
        waitFor(() -> find(banner, BannerFlipper.class) != null);
        return find(banner, BannerFlipper.class);
    }

    private static AdBasicDTO dto(BannerFlipper flipper, int index) {
        return ((AdBannerView) flipper.getChildAt(index)).getDto();
    }

    private static AdBasicDTO current(BannerFlipper flipper) {
        return dto(flipper, flipper.getDisplayedChild());
    }

    private long count(String path) {
        // Counts the server's requests whose path starts with the given prefix.
        return server.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    private String waitForReport(String path) {
        waitFor(() -> count(path) > 0);
        // waitFor has already made sure a matching report exists, so get() finds one.
        return server.reports().stream().filter(r -> r.startsWith(path)).findFirst().get();
    }

    /** Idles the main looper, where the library delivers its answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        Waiting.until(condition);
    }

    /** Runs the main looper's tasks due within the next ms of its simulated clock. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Checks depth-first and in pre-order, so the root is tested first and the first match in
        // child order wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
