/*
 * Variant that builds mediation banner views and drops most of the base lifecycle. Attaching only
 * queues a show report, and a visible window requests ads only while the manager is loading.
 * start() does not set startPending, and detaching releases nothing. hide() takes over the release
 * and suspension that the base class performs on detach.
 */
package com.co.garridor.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.BannerFlipper;
import com.co.garridor.sdk.banner.view.BannerViewFactory;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.InternalLogger;

public class GarriDorBannerForMediation extends GarriDorBanner {

    public GarriDorBannerForMediation(Context context) {
        super(context);
    }

    public GarriDorBannerForMediation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarriDorBannerForMediation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without startPending, the VISIBLE change here does not itself request ads.
     */
    @Override
    public void start() {
        InternalLogger.logInfo("start");
        clearViewFlipper();
        calledInBanner = true;

        setVisibility(GONE);
        setVisibility(VISIBLE);

        calledInBanner = false;
    }

    /**
     * While the manager is loading, the new flipper is hidden and then dropped again by
     * clearViewFlipper.
     */
    @Override
    protected void initViewFlipper() {
        InternalLogger.logInfo("initViewFlipper");

        flipper = new BannerFlipper(context);

        if (adManager.isLoading()) {
            setVisibility(GONE);
            flipper.setVisibility(GONE);
            clearViewFlipper();
        }else{
            setVisibility(View.VISIBLE);
            flipper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds nothing on attach; the queued report does anything only if a round has started.
     */
    @Override
    protected void initBannerSafely() {
        reportHandler.sendEmptyMessageDelayed(0, 300L);
    }

    @Override
    protected void handleWindowVisibility(int visibility) {
        if ((visibility == View.VISIBLE) && !calledInBanner) {
            if (adManager.isLoading()){
                requestGatewayInfo();
            }
        }
    }

    @Override
    protected void resumeFromStart() {
        return;
    }

    @Override
    protected void destroy() {
        return;
    }

    /**
     * Releases the manager and suspends reports; unlike the base hide, the layout height is left
     * as it is.
     */
    @Override
    public void hide() {
        clearViewFlipper();
        adManager.release();

        reportSuspended = true;
    }

    /**
     * Unlike the base addAd, no post action is set, so the view itself never triggers a rebuild.
     */
    @Override
    public void addAd(AdBasicDTO dto) {
        AdBannerView view = BannerViewFactory.createMediationBanner(this, dto);
        view.setOnCloseClickListener(closeClickListener);
        flipper.addView(view.getView());
    }

    @Override
    public void addAdWithSize(AdBasicDTO dto, final SizeInfo sizeInfo) {
        InternalLogger.logInfo("add");
        AdBannerView bannerView = BannerViewFactory.createMediationBanner(this, dto, sizeInfo);

        addBannerView(bannerView);
    }

}
