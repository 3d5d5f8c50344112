package com.co.garridor.sdk.exit.model;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

/**
 * The exit dialog answer: its ads and how one of them is selected (orderBy).
 */
public class ExitDialogResponse {

    /**
     * 1 takes the first ad; any other value picks one at random (see GifUtil.selectAd).
     */
    private int orderBy;
    /**
     * Starts empty, not null.
     */
    private ArrayList<AdBasicDTO> adList = new ArrayList<AdBasicDTO>();
    private boolean integrationOn;

    public int getOrderBy() { return orderBy; }
    public void setOrderBy(int orderBy) { this.orderBy = orderBy; }

    public ArrayList<AdBasicDTO> getAdList() { return adList; }
    public void setAdList(ArrayList<AdBasicDTO> adList) { this.adList = adList; }

    public void setIntegrationOn(boolean integrationOn) { this.integrationOn = integrationOn; }
}
