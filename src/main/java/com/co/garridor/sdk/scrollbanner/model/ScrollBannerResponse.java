/*
 * Holds one scroll banner answer: its ordering value and ad items, with the list empty until
 * setAdList assigns another.
 */
package com.co.garridor.sdk.scrollbanner.model;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

public class ScrollBannerResponse {

    private int orderBy;
    private ArrayList<AdBasicDTO> adList = new ArrayList<AdBasicDTO>();

    public void setOrderBy(int orderBy) { this.orderBy = orderBy; }
    public void setAdList(ArrayList<AdBasicDTO> adList) { this.adList = adList; }
}
