package com.co.garridor.sdk.banner.model.dto;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * A banner ad: the parsed ad fields plus its banner images, the packages that close it and
 * whether all its images are downloaded.
 */
public class BannerBasicDTO extends AdBasicDTO {

    /**
     * Starts empty, not null, so a loop over it needs no null check.
     */
    private ArrayList<BannerImageDTO> imageList = new ArrayList<BannerImageDTO>();
    private String[] closeTarget;
    private boolean prepareImageAll;

    /**
     * Copies every AdBasicDTO field of the given ad.
     */
    public BannerBasicDTO(AdBasicDTO ad) {
        // Only AdBasicDTO's own declared fields are copied, and shallowly: an object field shares
        // its object with the source. This class's own fields keep their defaults.
        try {
            for (Field field : AdBasicDTO.class.getDeclaredFields()) {
                // Static fields belong to the class, not the ad.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(this, field.get(ad));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ArrayList<BannerImageDTO> getImageList() { return imageList; }
    public void setImageList(ArrayList<BannerImageDTO> imageList) { this.imageList = imageList; }

    public void setCloseTarget(String[] closeTarget) { this.closeTarget = closeTarget; }

    public boolean isPrepareImageAll() { return prepareImageAll; }
    public void setPrepareImageAll(boolean prepareImageAll) { this.prepareImageAll = prepareImageAll; }
}
