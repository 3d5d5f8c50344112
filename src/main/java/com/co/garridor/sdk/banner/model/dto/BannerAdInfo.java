package com.co.garridor.sdk.banner.model.dto;

/**
 * What one banner round shows: the number of views, the view type of the first one (3 = web) and
 * the round's length in seconds.
 */
public class BannerAdInfo {

    private final int count;
    private final int type;
    private final int interval;

    /**
     * An empty round gives count 0 and type 0.
     */
    public BannerAdInfo(int count, int type, int interval) {
        this.count = count;
        this.type = type;
        this.interval = interval;
    }

    public int getCount() { return count; }
    public int getType() { return type; }
    public int getInterval() { return interval; }
}
