/*
 * Exit-screen banner that keeps its views and bitmaps across detach, logs an impression once per
 * ad object, and calls its close listener whenever its window gains focus.
 */
package com.co.garridor.sdk.banner.view.impl;

import android.content.Context;

import com.co.garridor.sdk.exit.view.ExitAdImageView;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.InternalLogger;

public class ExitBannerView extends BaseBannerView {

    private AdBasicDTO lastBoundAd;
    private ExitAdImageView.OnCloseListener exitListener;

    public ExitBannerView(Context context, AdBasicDTO dto, ExitAdImageView.OnCloseListener listener) {
        super(context, dto);
        this.exitListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clearViews();
        super.attachBannerImage();
        // Reference comparison, so re-attaching with the same ad object logs no second impression.
        if(this.lastBoundAd != this.adData) {
            this.lastBoundAd = this.adData;
            AdActionLogger.logImpression(context, this.adData, "");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && exitListener != null) exitListener.onClose();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void clearViews() {
        InternalLogger.logInfo("no clear action");
    }
}
