package com.co.garridor.sdk;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Idles the main looper while the library's worker threads and the stand-in answer. */
public final class Waiting {

    private Waiting() {
    }

    /** Until the condition holds, at most 15 s. */
    public static void until(BooleanSupplier condition) {
        // Real time, not looper time: the answers come from worker threads, which idling the
        // looper does not advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(20);
        }
        // One last idle runs whatever the work that made the condition true posted to the main
        // looper.
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper for about ms milliseconds of real time. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
