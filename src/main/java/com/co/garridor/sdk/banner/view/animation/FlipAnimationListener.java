/*
 * Logs the round's view count and length in seconds when a flip animation starts, taking both from
 * the BannerAdInfo passed to the constructor. The end and repeat callbacks do nothing here.
 */
package com.co.garridor.sdk.banner.view.animation;

import android.view.animation.Animation;

import com.co.garridor.sdk.banner.model.dto.BannerAdInfo;
import com.co.garridor.sdk.util.InternalLogger;

/**
 * Listener of a banner round's flip animation; the banner overrides the steps it needs.
 */
public class FlipAnimationListener implements Animation.AnimationListener {

    /**
     * Protected so that subclasses can read the round's count, type and interval in their own
     * overrides.
     */
    protected final BannerAdInfo adInfo;

    public FlipAnimationListener(BannerAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        InternalLogger.logDebug("flip of " + adInfo.getCount() + " ads, " + adInfo.getInterval() + " s");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
