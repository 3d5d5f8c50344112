/*
 * Points the SDK's gateway preference at an AdServer, initializes the SDK and waits until a report
 * url has been stored, then runs two scenarios on a plain Activity. First an exit ad is shown
 * inside an AlertDialog; once its show report arrives, the page count is printed, the dialog is
 * saved as a PNG and its banner tapped. Then, after serveBanners(103), a banner answer is loaded
 * through BannerLoader and its dialog page images are awaited in ImageCache. A BannerDialog is
 * then shown and tapped, and the test waits for a report naming adId=103. The server is stopped in
 * a finally block.
 */
package com.co.garridor.sdk.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.co.garridor.sdk.Waiting;
import com.co.garridor.sdk.banner.model.BannerLoader;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.banner.view.BannerDialog;
import com.co.garridor.sdk.exit.view.ExitAdContainer;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.SdkInitializer;
import com.co.garridor.sdk.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The exit ad and a content dialog against the ad-server stand-in (README: "Ad library example"):
 * prints what they showed and the stand-in's requests, saves target/screenshot-exit.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ExitExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        server.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            StorageUtils.putPrefString(app, "key_gateway_url", server.url() + "2.0/json/gateway");
            SdkInitializer.initialize(app);
            // Polls, idling the main looper every 20 ms for up to 15 s, until key_report_url is
            // non-empty; no ad view is built before that.
            Waiting.until(() -> !StorageUtils.getPrefString(app, "key_report_url").isEmpty());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // On back, the host asks "quit?" with the exit ad in its dialog.
            ExitAdContainer exitAd = new ExitAdContainer(activity,
                    (shown, code) -> System.out.println("exit ad listener: shown=" + shown + " code=" + code));
            // The exit ad is the dialog's custom view; Quit finishes the host activity, and Stay
            // has no listener, so it only dismisses the dialog.
            AlertDialog quit = new AlertDialog.Builder(activity).setTitle("Quit?").setView(exitAd)
                    .setPositiveButton("Quit", (d, w) -> activity.finish()).setNegativeButton("Stay", null).show();
            Waiting.until(() -> server.reports().stream().anyMatch(r -> r.startsWith("json/report/show")));
            // The view tagged "banner" sits directly in a ViewPager, so that pager's adapter count
            // is the number of exit ad pages; a missing tag throws NullPointerException here.
            System.out.println("exit ad pages: " + ((ViewPager) exitAd.findViewWithTag("banner").getParent()).getAdapter().getCount());
            save(quit, "target/screenshot-exit.png");
            long now = SystemClock.uptimeMillis();
            // Only an ACTION_UP at (5, 5) is sent, with equal down and event times, straight to
            // the banner view rather than through the dialog's window.
            exitAd.findViewWithTag("banner").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            System.out.println("exit ad tap opens: " + shadowOf(app).getNextStartedActivity().getData());
            quit.dismiss();

            // A content banner's dialog.
            server.serveBanners(103);
            // One-element array so the callback lambda can store the response; the loader's result
            // flag is ignored.
            BannerResponse[] loaded = new BannerResponse[1];
            new BannerLoader(app).load((result, response) -> loaded[0] = response);
            Waiting.until(() -> loaded[0] != null);
            AdBasicDTO content = loaded[0].getBannerList().get(0).getBannerBasicModel();
            ImageCache cache = new ImageCache(app);
            // The dialog opens only after every page image is cached; an empty page list passes at
            // once, since allMatch is true on an empty stream.
            Waiting.until(() -> content.getDialogItem().stream().allMatch(p -> cache.getBitmap(p.getImage()) != null));
            BannerDialog dialog = new BannerDialog(activity, content.getAppName(), content);
            dialog.show();
            // About 100 ms of looper idling, 20 ms at a time, so the dialog is laid out before its
            // views are looked up.
            Waiting.idle(100);
            View window = dialog.getWindow().getDecorView();
            System.out.println("banner dialog of ad " + content.getId() + ": " + content.getDialogItem().size() + " pages");
            for (BannerImageDTO page : content.getDialogItem()) System.out.println("  page " + page.getImageId() + " " + page.getImage());
            window.findViewWithTag("image").performClick();
            // Also prints whether the dialog is still showing after the tap.
            System.out.println("banner dialog tap opens: " + shadowOf(app).getNextStartedActivity().getData() + ", dialog showing: " + dialog.isShowing());
            Waiting.until(() -> server.reports().stream().anyMatch(r -> r.contains("adId=103")));
            for (String request : server.requests()) System.out.println("stand-in received: " + request);
        } finally {
            server.stop();
        }
    }

    /**
     * Draws the dialog's decor view into an ARGB_8888 bitmap of its own size and writes it as PNG
     * under the working directory; a view not yet laid out has width or height 0, and createBitmap
     * then throws IllegalArgumentException.
     */
    private static void save(Dialog dialog, String path) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), path);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("exit ad dialog " + root.getWidth() + "x" + root.getHeight() + " px; screenshot: " + png);
    }
}
