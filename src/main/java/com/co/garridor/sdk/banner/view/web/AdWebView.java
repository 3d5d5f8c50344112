package com.co.garridor.sdk.banner.view.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.co.garridor.sdk.common.WebViewHelper;

/**
 * A hidden web view with JavaScript on; ad views load tracking pages and scripts in it.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
        // A plain WebViewClient keeps loaded pages inside this view rather than in a browser.
        WebViewHelper.setupBasicWebView(this, new WebViewClient());
    }
}
