package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ellelia.elena.anisearch.cons.APIConstants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.KidstimeBackend;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the backend replacement, started in the same JVM. */
public abstract class AppTestBase {
    protected KidstimeBackend backend;

    @Before
    public void startBackend() {
        // The device's id, which a real device always has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        backend = new KidstimeBackend();
        // A new backend for every test, so posts seeded by one test never reach another.
        backend.start(0);
        // Assigned before any activity starts, so the app's requests go to this test's backend.
        APIConstants.SERVER_DOMAIN = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper, where Volley delivers replies, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Real time: Volley answers on its own threads, which idling the looper does not advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the reply that made the condition true posted.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app started, built and resumed as Android would. */
    public static <T extends Activity> T startNext(Class<T> type) {
        // A one-element array, because the lambda can only write through an effectively final
        // local.
        Intent[] next = new Intent[1];
        // Each call pops one started intent; intents for other classes are dropped until the
        // wanted class comes.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        // Built with the intent the app started, so its extras reach onCreate.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Launches the manifest's launcher activity, logs in against the backend, returns MainActivity. */
    public static MainActivity launchApp() {
        // The manifest's launch intent, so SplashActivity starts as a launcher would start it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        MainActivity main = startNext(MainActivity.class);
        // The splash closing marks the end of its path to MainActivity.
        waitFor(() -> splash.get().isFinishing());
        return main;
    }
}
