// Stand-in for the AdMixer SDK's InterstitialAd. No ad network is reached: a started request
// answers "no fill" on the main thread through the listener, as the real SDK does when it has no ad.
package com.admixer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static final int ERROR_NO_FILL = 1;

    private AdInfo adInfo;
    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity) {
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
        this.adInfo = adInfo;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void startInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialAdFailedToReceive(ERROR_NO_FILL, "no ad for " + adInfo.getAdUnitId(), this);
            }
        });
    }
}
