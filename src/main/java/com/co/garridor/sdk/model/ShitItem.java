package com.co.garridor.sdk.model;

/**
 * One entry of the shitInfo answer: its type, display time, links and the ad item.
 */
public class ShitItem {

    private int shitType;
    private int showTime;
    private String url;
    private String marketDirectURL;
    private AdBasicDTO adItem;

    public void setShitType(int shitType) { this.shitType = shitType; }
    public void setShowTime(int showTime) { this.showTime = showTime; }
    public void setUrl(String url) { this.url = url; }
    public void setMarketDirectURL(String marketDirectURL) { this.marketDirectURL = marketDirectURL; }
    public void setAdItem(AdBasicDTO adItem) { this.adItem = adItem; }
}
