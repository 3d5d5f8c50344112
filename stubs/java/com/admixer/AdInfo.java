// Stand-in for the AdMixer SDK's AdInfo (not served by any registry): the ad unit and its options.
package com.admixer;

public class AdInfo {
    private final String adUnitId;
    private int interstitialTimeout;
    private int maxRetryCountInSlot;
    private boolean backgroundAlpha;

    public AdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setInterstitialTimeout(int seconds) {
        this.interstitialTimeout = seconds;
    }

    public void setMaxRetryCountInSlot(int count) {
        this.maxRetryCountInSlot = count;
    }

    public void setBackgroundAlpha(boolean alpha) {
        this.backgroundAlpha = alpha;
    }
}
