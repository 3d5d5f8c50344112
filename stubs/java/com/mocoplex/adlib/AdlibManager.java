// Stand-in for the Adlib ad SDK's AdlibManager (not served by any registry). No ad network is
// reached: every banner request answers "failed to receive" (-1), then "banner failed" (-2), and
// every full-screen request "all failed" (8526) through the handler the app hands in, so the app
// falls back on its own ads.
package com.mocoplex.adlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdlibManager {
    public static final int FAILED_TO_RECEIVE = -1;
    public static final int BANNER_FAILED = -2;
    public static final int INTERSTITIAL_ALL_FAILED = 8526;

    private final String apiKey;
    private Handler adsHandler;
    private int containerId;

    public AdlibManager(String apiKey) {
        this.apiKey = apiKey;
    }

    public void onCreate(Context context) {
    }

    public void onResume(Context context) {
        requestBanner();
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
        adsHandler = null;
    }

    public void setAdsContainer(int containerId) {
        this.containerId = containerId;
    }

    public void setAdsHandler(Handler handler) {
        this.adsHandler = handler;
        requestBanner();
    }

    public void loadFullInterstitialAd(Activity activity, Handler handler) {
        answer(handler, INTERSTITIAL_ALL_FAILED, "no ad for " + apiKey);
    }

    private void requestBanner() {
        if (adsHandler != null && containerId != 0) {
            answer(adsHandler, FAILED_TO_RECEIVE, "no ad for " + apiKey);
            answer(adsHandler, BANNER_FAILED, "no ad for " + apiKey);
        }
    }

    private static void answer(Handler handler, int what, String message) {
        new Handler(Looper.getMainLooper()).post(() -> handler.sendMessage(handler.obtainMessage(what, message)));
    }
}
