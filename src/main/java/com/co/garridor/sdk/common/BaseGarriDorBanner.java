package com.co.garridor.sdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.GarriDorBanner.GarriDorBannerListener;

/**
 * Host-facing banner frame: holds the inner banner and passes the host's result listener on to it.
 */
public class BaseGarriDorBanner extends RelativeLayout {

    protected com.co.garridor.sdk.banner.GarriDorBanner bannerView;

    protected GarriDorBannerListener bannerListener;

    public BaseGarriDorBanner(Context context) {
        super(context);
    }

    public BaseGarriDorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The listener hears whether a banner was shown; it is bound once the inner banner exists. */
    public void setBannerListener(GarriDorBannerListener listener) {
        // Stored first, so attachBanner can bind it when the inner banner is added later.
        bannerListener = listener;
        if (bannerView != null) {
            bindListener();
        }
    }

    /** Adds the inner banner centred, then binds a listener set before it existed. */
    protected void attachBanner() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(bannerView, params);
        // Whichever of setBannerListener and attachBanner runs first, the listener ends up bound.
        if (bannerListener != null) {
            bindListener();
        }
    }

    protected void bindListener() {
        // bannerView must be non-null here; both callers check it.
        bannerView.setBannerListener(bannerListener);
    }
}
