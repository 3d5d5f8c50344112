/*
 * Shows a page in a WebView sized by the constructor, by default full width and 50 dp high. Any
 * link navigation from the page is turned into a click on the parent view instead of being loaded.
 * Most AdBannerView hooks are empty, and isLoaded always reports false. When the view leaves the
 * window it removes and destroys its WebView; a subclass can override releaseResources to keep it.
 */
package com.co.garridor.sdk.banner.view.web;

import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.GarriDorBanner;
import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.common.WebViewHelper;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.ScreenUtil;

/**
 * A web banner (view type 3): the ad's webViewUrl in a web view. A link tapped in the page counts
 * as a tap on the banner, which the flipper holding it handles. It has no buttons.
 */
public class BannerTypeWeb extends RelativeLayout implements AdBannerView {

    protected AdBasicDTO adData;
    protected WebView webView;

    public BannerTypeWeb(GarriDorBanner banner, AdBasicDTO adData) {
        this(banner, adData, LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(banner.getContext(), 50));
    }

    public BannerTypeWeb(GarriDorBanner banner, AdBasicDTO adData, int width, int height) {
        super(banner.getContext());
        this.adData = adData;
        webView = new WebView(banner.getContext());
        WebViewHelper.setupBasicWebView(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a View parent can take performClick; with no parent, or a parent that is
                // not a View, the tap is dropped.
                if (getParent() instanceof View) {
                    ((View) getParent()).performClick();
                }
                // Returning true stops the WebView from navigating, so the ad page stays in place.
                return true;
            }
        });
        addView(webView, new LayoutParams(width, height));
        webView.loadUrl(adData.getWebViewUrl());
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void showRightButton(OnClickListener listener) {
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
    }

    @Override
    public void setOnCloseClickListener(OnClickListener listener) {
    }

    @Override
    public void postAction(Runnable runnable) {
    }

    @Override
    public AdBasicDTO getDto() {
        return adData;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is never recreated after this, so an instance that is attached again shows
        // no page.
        releaseResources();
    }

    protected void releaseResources() {
        removeView(webView);
        webView.destroy();
    }
}
