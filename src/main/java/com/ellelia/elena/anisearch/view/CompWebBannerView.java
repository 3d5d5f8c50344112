/*
 * Inflates component_web_banner_view and sets up its WebView once, inside initLayout, which every
 * constructor calls. The stored banner address is read at construction, so a later change to it
 * affects only banners created afterwards.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ellelia.elena.anisearch.R;

/**
 * The app's own web banner. It loads the banner host stored at login ("kidstime_banner_host_name")
 * and stays empty when none is stored; links tapped in the banner open outside with ACTION_VIEW.
 */
public class CompWebBannerView extends FrameLayout {
	
	private WebView webBannerView;
	
	private Context context;
	
	/**
	 * Each constructor keeps the context for startActivity and the preferences, and then builds
	 * the view.
	 */
	public CompWebBannerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; initLayout(); }
	public CompWebBannerView(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; initLayout(); }
	public CompWebBannerView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_web_banner_view, this, true);
		
		webBannerView = (WebView)findViewById(R.id.webBannerView);
		webBannerView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		
		String bannerHost = context.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE).getString("kidstime_banner_host_name", "");
		// An empty stored value, which is also the default, leaves the WebView blank.
		if (bannerHost != null && bannerHost.length() > 0) {
			webBannerView.loadUrl(bannerHost);
		}
	}
}
