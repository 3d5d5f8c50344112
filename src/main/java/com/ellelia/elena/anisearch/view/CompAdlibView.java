/*
 * Hosts a banner area that shows either an ad from the Adlib SDK or an in-app web banner, chosen
 * by a saved preference. Construction reads the option, configures the AdlibManager and its ad
 * platforms, inflates the cell and picks the visible banner. A handler then reacts to ad results.
 * The owning screen forwards its lifecycle through pause, resume and destroy.
 */
package com.ellelia.elena.anisearch.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

public class CompAdlibView extends FrameLayout {
	
	private CompWebBannerView webBannerView;
	private AdlibAdViewContainer adlibContainer;
	private LinearLayout bannerLayout;
	private AdlibManager adlibManager;
	private SharedPreferences prefs;
	/**
	 * Banner mode read from preferences. "2" shows only the web banner, and "4" starts with the
	 * Adlib ad and falls back to the web banner on failure. Any other value, including the default
	 * "1", shows only the Adlib ad.
	 */
	private String bannerOpt = "1";
	
	private Context context;
	
	public CompAdlibView(Context context, AttributeSet attr, int defstyle) { super(context, attr, defstyle); this.context = context; initLayout(); }
	public CompAdlibView(Context context, AttributeSet attr) { super(context, attr); this.context = context; initLayout(); }
	public CompAdlibView(Context context) { super(context); this.context = context; initLayout(); }
	
	private void initLayout() {
		
		prefs = context.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		
		// ------------------------
		// Adlib config setting.
		// ------------------------
		adlibManager = new AdlibManager("YOUR_ADLIB_MEDIA_ID");
		adlibManager.onCreate(context);
		// Custom Adapter bind
		AdlibConfig.getInstance().bindPlatform("GARRIDOR", StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH); 
		// Registers ad platforms by name with their adapter class paths from StrConstants on the
		// shared AdlibConfig instance.
		AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH); 
		AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH); 
     	AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH); 
     	AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);
        
        // Only the container's resource id is passed here, so this can come before the inflation
        // below that creates the container view.
        setAdsContainer(R.id.comp_ads);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_adlib_view_cell, this, true);
		
		// The web banner is created in every mode but is added to bannerLayout only in mode "2" or
		// after an Adlib failure in mode "4".
		webBannerView = new CompWebBannerView(context);
		adlibContainer = (AdlibAdViewContainer)findViewById(R.id.comp_ads);
		bannerLayout = (LinearLayout)findViewById(R.id.comp_bannerLayout);
		
		if (bannerOpt.equals("2")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(View.GONE);
		} else {
			adlibContainer.setVisibility(View.VISIBLE);
		}
		
		// set adlibhandler.
        adlibManager.setAdsHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	try {
	                // A what of 1 reports a received ad and is only logged, and -1 reports a
	                // failure; other codes are ignored.
	                switch (msg.what) {
	            	case 1:
	                    // pass
	                    Log.d("ADLIBr", "[Banner] onReceiveAd " + msg.obj);
	                    break;
	                    
	                case -1:
	                    // fail: fall back to the web banner
	                    Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + msg.obj);
	                    
	                    if (bannerOpt.equals("4")) {
	                    	// The visibility check makes the swap happen once. After the first
	                    	// failure the container is GONE, so later failures do not add
	                    	// webBannerView again, which would throw because it already has a
	                    	// parent.
	                    	if (adlibContainer.getVisibility()==View.VISIBLE) {
	                    		bannerLayout.addView(webBannerView);
	                    		adlibContainer.setVisibility(View.GONE);
	                    	}
	                    }
	                    
	                    break;
	                }
            	} catch (Exception e) {
            	}
            }
    	});	
	}
	
	public void setAdsContainer(int resourceId) {
		adlibManager.setAdsContainer(resourceId);
	}
	
    public void pause() {
        // Lifecycle events are forwarded to the manager with the stored context; the owning screen
        // calls these from its matching callbacks.
        if(adlibManager!=null)
            adlibManager.onPause(context);
    }

    public void resume() {
    	if(adlibManager!=null)
	    	adlibManager.onResume(context);
    }

    public void destroy() {
    	if(adlibManager!=null)
    		adlibManager.onDestroy(context);
    }
	
	/**
	 * Returns this view unchanged; the holder argument is not used.
	 */
	public View initLayoutHolder(View _holder) {
		
		return this;
	}
}
