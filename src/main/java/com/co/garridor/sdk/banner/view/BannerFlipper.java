package com.co.garridor.sdk.banner.view;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The flipper that rotates a banner's ad views.
 */
public class BannerFlipper extends ViewFlipper {

    /**
     * Code-only: without the AttributeSet constructor it cannot be inflated from XML.
     */
    public BannerFlipper(Context context) {
        super(context);
    }
}
