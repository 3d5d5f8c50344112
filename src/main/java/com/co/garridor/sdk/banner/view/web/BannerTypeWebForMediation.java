package com.co.garridor.sdk.banner.view.web;

import com.co.garridor.sdk.banner.GarriDorBannerForMediation;
import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * The web banner of a mediation banner; like MediationBannerView it keeps its page across detach.
 */
public class BannerTypeWebForMediation extends BannerTypeWeb {

    public BannerTypeWebForMediation(GarriDorBannerForMediation banner, AdBasicDTO adData) {
        super(banner, adData);
    }

    public BannerTypeWebForMediation(GarriDorBannerForMediation banner, AdBasicDTO adData, int width, int height) {
        super(banner, adData, width, height);
    }

    /**
     * Empty, so a detach keeps the web view alive. Nothing here destroys it later.
     */
    @Override
    protected void releaseResources() {
    }
}
