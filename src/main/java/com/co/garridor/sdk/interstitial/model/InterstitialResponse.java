/*
 * Holds one interstitial answer: an ordering value, a show interval, an integration switch and the
 * ad items, all filled through setters.
 */
package com.co.garridor.sdk.interstitial.model;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

public class InterstitialResponse {

    private int orderBy;
    private int showInterval;
    /**
     * Starts as an empty list, so an answer with no ads holds zero items rather than null until
     * setAdList assigns another list.
     */
    private ArrayList<AdBasicDTO> adList = new ArrayList<AdBasicDTO>();
    private boolean integrationOn;

    public void setOrderBy(int orderBy) { this.orderBy = orderBy; }
    public void setShowInterval(int showInterval) { this.showInterval = showInterval; }
    public void setAdList(ArrayList<AdBasicDTO> adList) { this.adList = adList; }
    public void setIntegrationOn(boolean integrationOn) { this.integrationOn = integrationOn; }
}
