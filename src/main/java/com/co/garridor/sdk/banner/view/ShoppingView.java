/*
 * Shows a web page inside a RelativeLayout: a vertical LinearLayout holds a thin progress bar
 * above a WebView that loads the shopping URL with two query values. Link clicks go to
 * AdClickHandler instead of loading in the view, the bar follows page load state, and detaching
 * from the window clears and destroys the WebView. All setup runs once, from the constructor,
 * through buildLayout.
 */
package com.co.garridor.sdk.banner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.util.AdClickHandler;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.SdkInitializer;

public class ShoppingView extends RelativeLayout {

	
	/**
	 * Used for settings, click handling and the URL values, while the WebView itself is built on
	 * the application context.
	 */
	private Context 		context;
	private LinearLayout 	container;
	private WebView 		webView 			= null;
	private ProgressBar     progressBar         = null;

	public ShoppingView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Every constructor ends here, so the layout is built and the page starts loading as soon as
	 * the view is created.
	 */
	public ShoppingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addView(buildLayout());
	}

	public ShoppingView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private LinearLayout buildLayout(){
        container = new LinearLayout(context);

        try {
        	Context applicationContext = context.getApplicationContext();
        	// The progress bar height: 4 dp converted to pixels.
        	int DIP_2 = ScreenUtil.dpToPx(context, 4);
        	
        	WebChromeClient client = null;
        	WebViewClient wvClient = null;
        	
        	// WebView
        	LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        	progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        	progressBar.setMax(100);
        	
        	LinearLayout.LayoutParams pgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DIP_2);
        	
        	// Reports no way back when the entry before the current one has an empty URL, and
        	// otherwise defers to the default check.
        	webView = new WebView(applicationContext) {
        		@Override
        		public boolean canGoBack() {
        			WebBackForwardList list = webView.copyBackForwardList();
        			if(list.getCurrentIndex()>0){
        				WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex()-1);
        				String newUrl = item.getUrl();
        				if(newUrl.compareTo("")==0)
        					return false;
        				else 
        					return super.canGoBack();
        			}
        			else
        				return super.canGoBack();
        		}
        	};
        	
			// Hardware layers are used only from KitKat on; any failure leaves the default layer
			// type.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);	
				}
			} catch (Exception e) {
				
			}
			
			webView.setFocusable(true);
			webView.requestFocus(View.FOCUS_DOWN);
			// Taking focus on touch lets the page get keyboard input; returning false keeps normal
			// touch handling in the WebView.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
						{
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
			
			webView.setBackgroundColor(Color.WHITE);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// client & wvClient
			client = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The bar shows only strictly between 0 and 100, so it hides at 0 and once
					// loading completes.
					if (progress < 100 && progress > 0) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
					progressBar .setProgress(progress);
				}
			};
			webView.setWebChromeClient(client);

			wvClient = new WebViewClient() {
				// Every navigation the page starts goes to handleUrl, which always returns true,
				// so the WebView never follows the link itself.
				@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
					InternalLogger.logDebug("url : "+url);
					return handleUrl(url);
				}

				@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);
				}

				@Override public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			};
			webView.setWebViewClient(wvClient);

			configureWebSettings();
	        
        	container.setOrientation(LinearLayout.VERTICAL);
        	container.addView(progressBar, pgparams);
        	container.addView(webView, wvParams);
			
			// ch_code comes from getAppKey and chk_id from getCheckId, giving
			// base?ch_code=<code>&chk_id=<id>.
			String appKey = SdkInitializer.getCheckId(context);
    		int partner_code = DeviceUtils.getAppKey(context);
    		String url =  CommonConfig.getShoppingUrl(context)+"?ch_code="+partner_code+"&chk_id="+appKey;
    		InternalLogger.logDebug("url : "+url);
    		webView.loadUrl(url);
        } catch(Exception e) {
        	// A setup failure is only logged, and the container is still returned, possibly with
        	// only part of the layout.
        	InternalLogger.logError(e);
        }
		
		return container;
	}
	
	private void configureWebSettings() {
	    if(webView != null) {
	        WebSettings settings = webView.getSettings();

	    	settings.setDatabaseEnabled(false);
	        
	        settings.setJavaScriptEnabled(true);
	        
	        settings.setDomStorageEnabled(true);
	        
	        settings.setSupportMultipleWindows(false);
	        settings.setBuiltInZoomControls(true);
	        settings.setSupportZoom(true);
	        settings.setAllowFileAccess(false);
	        settings.setAppCacheEnabled(true);
	        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
	        
	        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
	        	settings.setUseWideViewPort(false); 
	        	settings.setLoadWithOverviewMode(false);
	        } else {
	        	settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	        }

	        settings.setJavaScriptCanOpenWindowsAutomatically(true);

	        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	            settings.setPluginState(WebSettings.PluginState.ON);

	        // These run after the version check, so overview mode and wide viewport end up on at
	        // every API level.
	        settings.setLoadWithOverviewMode(true);
	        settings.setUseWideViewPort(true);
	    }
	}
	
	/**
	 * Returning true makes the WebView drop the navigation, and the URL is opened through
	 * AdClickHandler instead.
	 */
	private boolean handleUrl(String url) {
		AdClickHandler.openUrl(context, url);
		return true;
	}
	
	/**
	 * 웹페이지 로딩을 중지시킨다.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		InternalLogger.logInfo("onDetachedFromWindow");
		// Releasing on detach frees the WebView when the view leaves the window, and nothing
		// rebuilds it on a later attach.
		releaseWebView();
	}
	
	// 웹뷰 처리시 메모리 누수를 방지하기 위해
	protected void releaseWebView() {
		try {
			if(webView != null){
				webView.clearHistory();
				try{
					// about:blank clears the page on JELLY_BEAN_MR2 and later, and older levels
					// use clearView. Failures here are ignored so destroy still runs.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
						webView.loadUrl("about:blank");
					else
						webView.clearView();
				}catch(Exception ex){
				}
			}
			if(container != null) {
				container.removeAllViews();
				webView.removeAllViews();
				// destroy comes last, after the WebView has been removed from the container.
				webView.destroy();
			}
        }catch(Exception ex){
		}
	}

}
