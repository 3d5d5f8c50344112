// Stand-in for the AdMixer SDK class com.admixer.core.APAdInfo (outside code): what to request
// (app code, shape, banner size, ad types) and when the request started and ended.
package com.admixer.core;

public class APAdInfo {

    public enum InterstitialAdType { Basic, Popup }

    public enum HalfAdType { Basic, Popup }

    public String appCode = "";
    /** "1" banner, "2" interstitial, "3" half. */
    public String adShape = "1";
    public boolean isBanner = true;
    /** Banner height in percent of the display height. */
    public int proportion = 10;
    public int rtbType = 0;
    /** "proportional" or a fixed height. */
    public String bannerHeight = "fixed";
    public InterstitialAdType interstitialAdType = InterstitialAdType.Basic;
    public HalfAdType halfAdType = HalfAdType.Basic;
    long requestStartTime;
    long requestEndTime;

    public void setAdRequestStartTime() {
        requestStartTime = System.currentTimeMillis();
    }

    public void setAdRequestEndTime() {
        requestEndTime = System.currentTimeMillis();
    }
}
