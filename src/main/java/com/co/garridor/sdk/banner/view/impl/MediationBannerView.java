/*
 * Mediation banner whose sizing runs once and whose detach does no cleanup, so the host must call
 * clearViews itself to stop a GIF and recycle the bitmaps.
 */
package com.co.garridor.sdk.banner.view.impl;

import com.co.garridor.sdk.banner.BannerHelper;
import com.co.garridor.sdk.banner.GarriDorBannerForMediation;
import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.InternalLogger;

public class MediationBannerView extends BaseBannerView {

    /**
     * Stays true until a sizing pass finds a banner bitmap; a missing bitmap leaves it set, so the
     * next attach tries again.
     */
    private boolean needsSizing = true;

    public MediationBannerView(GarriDorBannerForMediation parentInstance, AdBasicDTO adData) {
        super(parentInstance, adData);
    }

    @Override
    protected void updateBannerSize() {
        if (needsSizing) {
            if (this.bannerBitmap == null) {
                InternalLogger.logWarning("bannerBitmap is null");
                return;
            }
            // Cleared before sizing, so later attaches keep the first size even if the bitmap
            // changes.
            needsSizing = false;
            final int width = this.bannerBitmap.getWidth();
            final int height = this.bannerBitmap.getHeight();
            final SizeInfo bannerSize = BannerHelper.createBannerSize(this.context, width, height);
            this.applySize(bannerSize);
            this.updateRightButtonSize(bannerSize.getHeight());
            this.updateXButtonSize((int) (bannerSize.getHeight() / 1.5));
        }
    }

    @Override
    public void clearViews() {
        InternalLogger.logInfo("view clear");
        if (GifUtil.isGif(adData.getImage())) {
            GifImageView gifImageView = (GifImageView) bannerImage;
            gifImageView.stopAnimation();
        }
        this.bannerImage.setImageDrawable(null);
        this.rightButtonImage.setImageDrawable(null);
        if (this.bannerBitmap != null) {
            this.bannerBitmap.recycle();
            this.bannerBitmap = null;
        }
        if (this.rightButtonBitmap != null) {
            this.rightButtonBitmap.recycle();
            this.rightButtonBitmap = null;
        }
    }

    @Override
    public AdBasicDTO getDto() {
        return this.adData;
    }

    @Override
    protected void releaseResources() {}

}
