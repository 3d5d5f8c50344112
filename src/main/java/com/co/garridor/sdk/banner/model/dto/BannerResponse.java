package com.co.garridor.sdk.banner.model.dto;

import com.co.garridor.sdk.model.BannerDTO;

import java.util.ArrayList;

/**
 * The bannerInfo answer. It is a success when the "banners" list holds at least one banner; an
 * empty or missing list is "no ad", which BannerLoader reports.
 */
public class BannerResponse {

    private String token;
    private ArrayList<BannerDTO> bannerList;
    private boolean integrationOn;

    public void setToken(String token) { this.token = token; }

    public ArrayList<BannerDTO> getBannerList() { return bannerList; }
    public void setBannerList(ArrayList<BannerDTO> bannerList) { this.bannerList = bannerList; }

    public void setIntegrationOn(boolean integrationOn) { this.integrationOn = integrationOn; }

    /**
     * Both a null and an empty list count as no ad.
     */
    public boolean isSuccess() { return bannerList != null && !bannerList.isEmpty(); }
}
