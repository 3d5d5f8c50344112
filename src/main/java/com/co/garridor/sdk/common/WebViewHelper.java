/*
 * Configures WebViews in two ways. setupWebView prepares an interactive view that takes focus on
 * touch, runs JavaScript with DOM storage and file access, and uses the caller's clients.
 * setupBasicWebView prepares a view that ignores touch, renders with a hardware layer and may play
 * media without a gesture. Both catch and log any exception, so a failing step leaves every later
 * setting unapplied.
 */
package com.co.garridor.sdk.common;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.co.garridor.sdk.util.InternalLogger;

public class WebViewHelper {
    /*
     * WebView 셋팅 ( JavaScript 사용 등 )
     */
    public static void setupWebView(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        try {
            // set focus
            webView.setFocusable(true);

            // set Touch Listener
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Requesting focus on press or release lets inputs in the page receive the
                    // keyboard; returning false still lets the WebView handle the touch itself.
                    int motionEvent = event.getAction();
                    switch (motionEvent) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!view.hasFocus()) {
                                view.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            // set WebSettings
            WebSettings webSettings = webView.getSettings();
            webSettings.setDatabaseEnabled(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            // These two settings are turned off again below on KitKat and later, so they stay on
            // only on older releases.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Pages are always fetched from the network, even though the app cache was enabled
            // above.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // On 4.4 and later the wide viewport and overview mode are turned off; older releases
            // instead get high render priority and a far default zoom.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 안드로이드 4.4 이상일 경우
                 webSettings.setUseWideViewPort(false);
                 webSettings.setLoadWithOverviewMode(false);
            }else {
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            }
            
            // The clients are attached last, so an exception in any earlier step leaves the view
            // without them.
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
        } catch(Exception e) {
            InternalLogger.logError(e);
        }
    }

    public static void setupBasicWebView(WebView webView, WebViewClient webViewClient) {
        try {
            // On 4.4 and later the view takes no clicks, long clicks or focus, so taps do not
            // interact with the page.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setClickable(false);
                webView.setFocusable(false);
                webView.setLongClickable(false);
                webView.setFocusableInTouchMode(false);
            }

            webView.setPadding(0, 0, 0, 0);
            webView.setWebViewClient(webViewClient);
            // A plain WebChromeClient is always installed here instead of one from the caller.
            webView.setWebChromeClient(new WebChromeClient() {});

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            }
            // Applies to API 17 and later, where this setting exists. It lets a page start media
            // without a tap, which a page calling playVideo on ready depends on.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
        } catch(Exception e) {
            InternalLogger.logError(e);
        }
    }
}
