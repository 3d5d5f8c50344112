package com.co.garridor.sdk.banner.view.web;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.co.garridor.sdk.common.WebViewHelper;
import com.co.garridor.sdk.util.AdClickHandler;

/**
 * The web view of an external web ad. Links open outside the app; a page that fails to load
 * closes the ad through the listener.
 */
public class ActivityWebView extends WebView {

    public ActivityWebView(final Activity activity, final WebAdCloseListener listener) {
        super(activity);
        WebViewHelper.setupBasicWebView(this, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens outside. Returning true keeps this view from loading it.
                AdClickHandler.openUrl(activity, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every load error reported through this callback closes the ad.
                listener.onClose();
            }
        });
    }
}
