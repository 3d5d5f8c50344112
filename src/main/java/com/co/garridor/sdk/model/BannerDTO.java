package com.co.garridor.sdk.model;

import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;

/**
 * One entry of the bannerInfo "banners" list: the ad, how long it is shown (seconds) and whether
 * AdEventTracker found it eligible.
 */
public class BannerDTO {

    private int showTime;
    private int orderBy;
    /**
     * Null until a setter gives it.
     */
    private BannerBasicDTO bannerBasicModel;
    /**
     * False by default, so an entry stays ineligible until AdEventTracker marks it.
     */
    private boolean avrableBanner;

    public int getShowTime() { return showTime; }
    public void setShowTime(int showTime) { this.showTime = showTime; }

    public void setOrderBy(int orderBy) { this.orderBy = orderBy; }

    public BannerBasicDTO getBannerBasicModel() { return bannerBasicModel; }
    public void setBannerBasicModel(BannerBasicDTO bannerBasicModel) { this.bannerBasicModel = bannerBasicModel; }

    public boolean isAvrableBanner() { return avrableBanner; }
    public void setAvrableBanner(boolean avrableBanner) { this.avrableBanner = avrableBanner; }
}
