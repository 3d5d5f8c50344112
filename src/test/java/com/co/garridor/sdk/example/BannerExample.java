/*
 * Starts an AdServer, points the library's gateway preference at it and builds
 * BannerExampleActivity, then waits until a BannerFlipper appears inside the activity's banner. It
 * prints each banner view's ad data. When the first round holds a single view, it also waits for a
 * rebuilt round. It then waits for the server to record a report before drawing the decor view to
 * a PNG. Next it lets one flip interval pass, taps the flipper, prints the started intent, waits
 * for a click report and lists the requests the server received; the server is stopped in a
 * finally block.
 */
package com.co.garridor.sdk.example;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdServer;

import static com.co.garridor.sdk.GarriDorBannerTest.find;
import static com.co.garridor.sdk.GarriDorBannerTest.idleFor;
import static com.co.garridor.sdk.GarriDorBannerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs BannerExampleActivity against the ad-server stand-in (README: "Ad library example"): prints
 * what the banner showed, the requests the stand-in received and saves target/screenshot-banner.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class BannerExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        // Port argument 0; every url below comes from server.url(), so no fixed port is assumed.
        server.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The library's only setting; the gateway's answer gives the ad and report urls.
            StorageUtils.putPrefString(app, "key_gateway_url", server.url() + "2.0/json/gateway");
            BannerExampleActivity activity = Robolectric.buildActivity(BannerExampleActivity.class).setup().get();
            // The flipper only exists after the gateway and ad answers have come back, so it is
            // waited for rather than read right after setup; the next line looks it up again
            // because the lambda yields only a boolean.
            waitFor(() -> find(activity.banner, BannerFlipper.class) != null);
            BannerFlipper flipper = find(activity.banner, BannerFlipper.class);
            ShadowLog.getLogsForTag("BannerExample").forEach(log -> System.out.println("listener: " + log.msg));
            print(flipper);
            if (flipper.getChildCount() == 1) {
                // The first round holds the ads whose images came first; a round of one is rebuilt
                // after its showTime (5 s) from the same answer, with the ads whose images came since.
                waitFor(() -> {
                    // 5300 ms is 300 ms past the 5 s showTime, so each pass crosses a rebuild
                    // before the child count is checked again.
                    idleFor(5300);
                    return find(activity.banner, BannerFlipper.class).getChildCount() > 1;
                });
                // Looked up again: after a rebuild the old reference may no longer be the flipper
                // the banner holds.
                flipper = find(activity.banner, BannerFlipper.class);
                System.out.println("rebuilt after 5 s:");
                print(flipper);
            }
            idleFor(300);
            // The screenshot, flip and tap below only start once at least one report has reached
            // the server.
            waitFor(() -> !server.reports().isEmpty());
            View root = activity.getWindow().getDecorView();
            // With GraphicsMode NATIVE the draw produces real pixels; the w360dp-h640dp-xhdpi
            // qualifiers give a 720 x 1280 px screen (360 and 640 dp at xhdpi's 2 px per dp),
            // which bounds this bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("user.dir"), "target/screenshot-banner.png");
            // Creates target/ under the working directory when missing; the quality argument 100
            // has no effect on lossless PNG.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shown: image " + ((AdBannerView) flipper.getCurrentView()).getDto().getImageId()
                    + ", banner " + flipper.getWidth() + "x" + flipper.getHeight() + " px; screenshot: " + png);
            System.out.println("flips every " + flipper.getFlipInterval() + " ms");
            // Letting one flip interval pass makes the next print name the view shown after a
            // flip.
            idleFor(flipper.getFlipInterval());
            System.out.println("then shows image " + ((AdBannerView) flipper.getCurrentView()).getDto().getImageId());
            find(activity.banner, BannerFlipper.class).performClick();
            // Null if the tap started no activity, in which case the print below throws
            // NullPointerException.
            Intent landing = shadowOf(app).getNextStartedActivity();
            System.out.println("tap opens: " + landing.getAction() + " " + landing.getData());
            // Only reports whose path starts with json/report/click count, so the report awaited
            // earlier doesn't end this wait.
            waitFor(() -> server.reports().stream().anyMatch(r -> r.startsWith("json/report/click")));
            for (String request : server.requests()) System.out.println("stand-in received: " + request);
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line per child with its ad id, image id, image and target url; each child is cast
     * to AdBannerView, so any other child type throws ClassCastException.
     */
    private static void print(BannerFlipper flipper) {
        for (int i = 0; i < flipper.getChildCount(); i++) {
            AdBannerView view = (AdBannerView) flipper.getChildAt(i);
            System.out.println("banner view " + i + ": ad " + view.getDto().getId() + " image " + view.getDto().getImageId()
                    + " " + view.getDto().getImage() + " -> " + view.getDto().getUrl());
        }
    }
}
