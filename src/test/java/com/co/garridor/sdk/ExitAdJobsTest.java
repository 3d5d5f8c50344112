/*
 * Exercises the exit ad container, ExitDialog, ExitVideoDialog, the content banner's BannerDialog,
 * ShoppingView and GarriDorService as a host app uses them, against a local AdServer on a free
 * port. It then checks the rules they rest on: do-not-show for the day, no-ad reasons, frequency,
 * ad selection and the codes a dialog ends with. setUp stores the gateway URL and initializes the
 * library, then waits until a report URL is stored, so every test starts with its endpoints known.
 * Outcomes are recorded two ways: the listeners append to results, and reported() looks through
 * the report paths the server received.
 */
package com.co.garridor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.banner.view.BannerDialog;
import com.co.garridor.sdk.banner.view.ShoppingView;
import com.co.garridor.sdk.banner.view.web.ActivityWebView;
import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.exit.view.ExitAdContainer;
import com.co.garridor.sdk.exit.view.ExitAdImageView;
import com.co.garridor.sdk.exit.view.ExitDialog;
import com.co.garridor.sdk.exit.view.ExitVideoDialog;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.model.ExitAdModel;
import com.co.garridor.sdk.util.AdEventTracker;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.SdkInitializer;
import com.co.garridor.sdk.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import adserver.AdServer;

import static com.co.garridor.sdk.GarriDorBannerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad library's exit ad, exit dialogs, content dialog, shopping view and service, as a host
 * uses them, against the ad-server stand-in in this JVM; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdJobsTest {
    private Application app;
    private AdServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Records "shown code", for example "true 99" when an exit ad is shown.
     */
    private final GarriDor.GarriDorListener exitListener = (shown, code) -> results.add(shown + " " + code);
    /**
     * Records the dialog's code on its own, as a string.
     */
    private final GarriDor.GarriDorDialogListener dialogListener = code -> results.add("" + code);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = new AdServer();
        // Port 0 lets the server pick a free port, and server.url() then gives its address.
        server.start(0);
        // the host points the library at the gateway; the gateway's answer points at the stand-in
        StorageUtils.putPrefString(app, "key_gateway_url", server.url() + "2.0/json/gateway");
        SdkInitializer.initialize(app);
        // The report URL is stored only once the gateway's answer has been handled. Tests that
        // wait on reports depend on this.
        Waiting.until(() -> !StorageUtils.getPrefString(app, "key_report_url").isEmpty());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void exitAdIsShownTappedAndCanBeHiddenForToday() {
        ExitAdContainer container = new ExitAdContainer(activity, exitListener);
        // The listener is called while the container is being built, before it is attached to any
        // screen.
        assertEquals(Arrays.asList("true 99"), results);
        activity.setContentView(container);
        // The show report is sent only once the container is attached to the activity.
        Waiting.until(() -> reported("show", "adId=201"));
        ExitAdImageView ad = (ExitAdImageView) container.getChildAt(0);
        assertEquals(2, find(ad, ViewPager.class).getAdapter().getCount());

        touch(ad.findViewWithTag("banner"));
        // Tapping the banner starts an activity for the landing URL.
        assertEquals(server.url() + "landing/autumn", shadowOf(app).getNextStartedActivity().getDataString());
        Waiting.until(() -> reported("click", "adId=201"));

        // The info button reveals the notShow button. Tapping notShow stores ad 201 with today's
        // yyyyMMdd date in the notShowExitIds JSON.
        touch(ad.findViewWithTag("info"));
        assertTrue(ad.findViewWithTag("notShow").isShown());
        touch(ad.findViewWithTag("notShow"));
        assertTrue(StorageUtils.getPrefString(app, "notShowExitIds").contains("\"201\":\"" + today() + "\""));
    }

    @Test
    public void exitDialogShowsImageAndWebAds() {
        AdBasicDTO image = exitAd(201), web = exitAd(202);
        ExitDialog dialog = new ExitDialog(activity, image, 1, android.R.style.Theme_Dialog, dialogListener);
        dialog.show();
        Waiting.until(() -> reported("show", "adId=201"));
        View window = dialog.getWindow().getDecorView();
        ViewPager pager = find(window, ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        // portrait: the 800x125 image fills the screen's width less 20dp
        assertEquals((int) ((ScreenUtil.getScreenWidth(app) - ScreenUtil.dpToPx(app, 20)) * 125f / 800), pager.getLayoutParams().height);
        window.findViewWithTag("background").performClick();
        assertEquals(server.url() + "landing/autumn", shadowOf(app).getNextStartedActivity().getDataString());
        Waiting.until(() -> reported("click", "adId=201"));
        // The ok button dismisses the dialog.
        window.findViewWithTag("okbtn").performClick();
        assertFalse(dialog.isShowing());

        ExitDialog webDialog = new ExitDialog(activity, web, 2, android.R.style.Theme_Dialog, dialogListener);
        webDialog.show();
        WebView page = find(webDialog.getWindow().getDecorView(), ActivityWebView.class);
        // A web ad loads its page URL into an ActivityWebView.
        assertEquals(server.url() + "web/exit.html", shadowOf(page).getLastLoadedUrl());
        // what the page's script calls
        ExitDialog.ActionBridge bridge = (ExitDialog.ActionBridge) shadowOf(page).getJavascriptInterface("GarriDor");
        bridge.show();
        bridge.close();
        // Holds every code the dialog listener received across both dialogs, in order.
        assertEquals(Arrays.asList("3", "2", "100", "3"), results);
    }

    @Test
    public void exitVideoDialogPlaysAndOpensTheAd() {
        // The ad allows 2 clicks in 24 hours, so one tap later in this test still leaves it
        // eligible.
        AdBasicDTO video = exitAd(203); // frequency: 2 clicks in 24 hours
        assertTrue(AdEventTracker.getInstance().isAdEligible(app, video));
        ExitVideoDialog dialog = new ExitVideoDialog(activity, video, 5, android.R.style.Theme_Dialog, 0);
        dialog.setDialogListener(dialogListener);
        dialog.show();
        View window = dialog.getWindow().getDecorView();
        WebView player = find(window, WebView.class);
        // The player page is loaded as data containing the ad's video id.
        assertTrue(shadowOf(player).getLastLoadData().data.contains("videoId: 'trailer01'"));
        assertTrue(texts(window).contains("New trailer"));
        // the player starts muted
        window.findViewWithTag("volume").performClick();
        // The player starts muted, so the first volume tap loads the unmute call.
        assertEquals("javascript:setUnMute();", shadowOf(player).getLastLoadedUrl());

        window.findViewWithTag("more").performClick();
        // The "more" button opens the ad's landing URL.
        assertEquals(server.url() + "landing/trailer", shadowOf(app).getNextStartedActivity().getDataString());
        // the player's answer to getPlayTime()
        ((ExitVideoDialog.VideoBridge) shadowOf(player).getJavascriptInterface("GarriDor")).checkTime(7);
        // checkTime(7) leads to a show report carrying playTime=7.
        Waiting.until(() -> reported("show", "playTime=7"));
        assertTrue(AdEventTracker.getInstance().isAdEligible(app, video)); // the tap counted one click
        window.findViewWithTag("okbtn").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("3", "2"), results);
        // Once dismissed, the dialog leaves no ScreenReceiver registered with the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof ExitVideoDialog.ScreenReceiver));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contentBannerTapOpensItsDialogOnTheHostActivity() {
        server.serveBanners(103);
        // the host puts the banner in its screen before the screen shows, as its onCreate does
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        GarriDorBanner view = new GarriDorBanner(host.get());
        host.get().setContentView(view);
        host.start().resume().visible();
        Waiting.until(() -> find(view, BannerFlipper.class) != null);
        BannerFlipper flipper = find(view, BannerFlipper.class);
        AdBasicDTO banner = ((AdBannerView) flipper.getCurrentView()).getDto();
        ImageCache cache = new ImageCache(app);
        // Waits until every dialog page image is in the ImageCache before tapping the banner.
        Waiting.until(() -> {
            for (BannerImageDTO page : banner.getDialogItem()) if (cache.getBitmap(page.getImage()) == null) return false;
            return true;
        });

        flipper.performClick();
        BannerDialog dialog = (BannerDialog) ShadowDialog.getLatestDialog();
        // The dialog's context wraps the host activity rather than the application.
        assertEquals(host.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
        Waiting.idle(50);
        View window = dialog.getWindow().getDecorView();
        ViewPager pager = find(window, ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        ((RadioButton) find(window, RadioGroup.class).getChildAt(1)).setChecked(true);
        assertEquals(1, pager.getCurrentItem());

        window.findViewWithTag("image").performClick();
        assertEquals(server.url() + "landing/recipes", shadowOf(app).getNextStartedActivity().getDataString());
        Waiting.until(() -> reported("click", "adId=103"));
        // Tapping the dialog's image opens the landing URL, sends a click report and also
        // dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shoppingViewShowsTheShopAndHandsLinksOn() {
        ShoppingView shopping = new ShoppingView(activity);
        WebView page = find(shopping, WebView.class);
        // The page is loaded while the view is being constructed, with ch_code=1 and a chk_id
        // parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "mobilefirst/api/familyapp.jsp?ch_code=1&chk_id="));
        // a tap on one of the page's links
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "landing/shop-item-1"));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "landing/shop-item-1", link.getDataString());
    }

    @Test
    public void viewsInflatedFromALayoutWork() {
        // An empty attribute set drives the two-argument constructors the same way layout
        // inflation does.
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        WebView page = find(new ShoppingView(activity, attrs), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "mobilefirst/api/familyapp.jsp"));
        // an exit ad view without an ad attaches and shows nothing
        activity.setContentView(new ExitAdImageView(activity, attrs));
    }

    @Test
    public void serviceForwardsScreenEventsOutsideActiveHours() {
        DeviceUtils.startAdService(app);
        // No service is started while CommonConfig.serviceEnabled is false.
        assertNull(shadowOf(app).getNextStartedService());
        // This is a static flag. The finally block resets it and restores the default time zone,
        // which screenEvents changes.
        CommonConfig.serviceEnabled = true;
        TimeZone zone = TimeZone.getDefault();
        ServiceController<GarriDorService> service = null;
        try {
            DeviceUtils.startAdService(app);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GarriDorService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(GarriDorService.class, started).create().startCommand(0, 1);

            // Screen events are forwarded at 23:00 and 07:00 local time but not at 12:00.
            assertEquals(Arrays.asList("screen on"), screenEvents(23, Intent.ACTION_SCREEN_ON));
            assertEquals(Arrays.asList(), screenEvents(12, Intent.ACTION_SCREEN_OFF));
            assertEquals(Arrays.asList("screen off"), screenEvents(7, Intent.ACTION_SCREEN_OFF));
        } finally {
            CommonConfig.serviceEnabled = false;
            TimeZone.setDefault(zone);
            if (service != null) service.destroy();
        }
    }

    // ---- the rules ----

    @Test
    public void doNotShowBlocksTheExitAdForTheDayOnly() throws Exception {
        // An entry dated today blocks ad 201. The library reports a request with reason=2 and
        // viewType=3, and the listener gets "false 3".
        StorageUtils.putPrefString(app, "notShowExitIds", "{\"201\":\"" + today() + "\"}");
        new ExitAdContainer(activity, exitListener);
        Waiting.until(() -> reported("request", "reason=2"));
        assertTrue(reported("request", "viewType=3"));

        // An entry from another day does not block the ad, and it is shown with "true 99".
        StorageUtils.putPrefString(app, "notShowExitIds", "{\"201\":\"20200101\"}");
        new ExitAdContainer(activity, exitListener);
        assertEquals(Arrays.asList("false 3", "true 99"), results);
    }

    @Test
    public void noExitAdOrNoServerGivesOne() {
        // With no exit ads served, the request report carries reason=1.
        server.serveExits();
        new ExitAdContainer(activity, exitListener);
        Waiting.until(() -> reported("request", "reason=1"));

        // With the ad URL cleared there is no server to ask, and the result is again "false 1".
        StorageUtils.putPrefString(app, "key_ad_url", "");
        new ExitAdContainer(activity, exitListener);
        assertEquals(Arrays.asList("false 1", "false 1"), results);
    }

    @Test
    public void anExitAdIsShownAsOftenAsItsFrequencyAllows() {
        // ad 201: frequency 1 view in 24 hours
        server.serveExits(201);
        activity.setContentView(new ExitAdContainer(activity, exitListener));
        Waiting.until(() -> reported("show", "adId=201"));
        // The single allowed view has been used, so the second container gets "false 1".
        activity.setContentView(new ExitAdContainer(activity, exitListener));
        assertEquals(Arrays.asList("true 99", "false 1"), results);
    }

    @Test
    public void selectionTypeOneTakesTheFirstAdOtherTypesAnyAd() {
        ArrayList<AdBasicDTO> ads = new ArrayList<>(Arrays.asList(exitAd(201), exitAd(202)));
        Set<Integer> picked = new HashSet<>();
        // Selection type 1 returns only ad 201 across 50 draws.
        for (int i = 0; i < 50; i++) picked.add(GifUtil.selectAd(app, ads, 1).getId());
        assertEquals(new HashSet<>(Arrays.asList(201)), picked);
        // picked still holds 201 from the first loop, so this assertion checks that selection type
        // 2 returned 202 at least once in 50 draws.
        for (int i = 0; i < 50; i++) picked.add(GifUtil.selectAd(app, ads, 2).getId());
        assertEquals(new HashSet<>(Arrays.asList(201, 202)), picked);
    }

    @Test
    public void dialogsThatCannotShowTheirAdEndWithTheirCodes() {
        // a web ad whose page never calls show() within 1.5 s
        ExitDialog web = new ExitDialog(activity, exitAd(202), 2, android.R.style.Theme_Dialog, dialogListener);
        web.show();
        // The timeout ends the dialog with code 101 and dismisses it.
        Waiting.until(() -> results.contains("101"));
        assertFalse(web.isShowing());
        // ExitDialog plays videos in landscape only, ExitVideoDialog in portrait only
        ExitDialog portraitVideo = new ExitDialog(activity, exitAd(203), 1, android.R.style.Theme_Dialog, dialogListener);
        portraitVideo.show();
        Waiting.idle(100);
        assertFalse(portraitVideo.isShowing());
        // Switches the configuration to landscape for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land");
        ExitDialog landscapeVideo = new ExitDialog(activity, exitAd(203), 1, android.R.style.Theme_Dialog, dialogListener);
        landscapeVideo.show();
        Waiting.idle(100);
        assertTrue(landscapeVideo.isShowing());
        assertTrue(shadowOf(find(landscapeVideo.getWindow().getDecorView(), WebView.class)).getLastLoadData().data.contains("trailer01"));
        ExitVideoDialog video = new ExitVideoDialog(activity, exitAd(203), 5, android.R.style.Theme_Dialog, 0);
        video.setDialogListener(dialogListener);
        video.show();
        Waiting.idle(100);
        // The portrait-video ExitDialog gives 101. The landscape ExitVideoDialog gives 98. The
        // landscape ExitDialog adds no code.
        assertEquals(Arrays.asList("101", "101", "98"), results);
        assertFalse(video.isShowing());
    }

    // ---- helpers ----

    private AdBasicDTO exitAd(int id) {
        // Reads the stored exit answer through ExitAdModel. An id that is not in it throws
        // AssertionError and fails the test.
        for (AdBasicDTO ad : new ExitAdModel(app).getExitResponse().getAdList()) if (ad.getId() == id) return ad;
        throw new AssertionError("no exit ad " + id);
    }

    private boolean reported(String kind, String part) {
        // A report matches when its path starts with "json/report/" plus the kind and "?", and
        // contains the part anywhere.
        for (String report : server.reports()) if (report.startsWith("json/report/" + kind + "?") && report.contains(part)) return true;
        return false;
    }

    private List<String> screenEvents(int hour, String action) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes local time equal hour. Adding 36 keeps the sum positive
        // before the modulo, and the offset falls in -12..+11 hours. Example: with hour 23 and UTC
        // hour 5, (23 - 5 + 36) % 24 - 12 = -6, so local time is 5 - 6 = 23:00.
        TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 36) % 24 - 12) * 3600000, "ad-test"));
        // Clearing the log first means only this broadcast's entries are read.
        ShadowLog.clear();
        app.sendBroadcast(new Intent(action));
        Waiting.idle(50);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GarriDor:" + app.getPackageName())) {
            // Keeps the part of an info message that comes before " :", for example "screen on".
            if (item.type == Log.INFO && item.msg.startsWith("screen ")) events.add(item.msg.substring(0, item.msg.indexOf(" :")));
        }
        return events;
    }

    private static String today() {
        // Uses the default time zone and the same yyyyMMdd form the library stores.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_UP at (0, 0), which these views treat as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Collects the text of every TextView depth-first, the root included.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
