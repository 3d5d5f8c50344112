/*
 * Application class that initializes the Volley wrapper and creates the shared AppModel before
 * calling super.onCreate. On API level 28 and below it also calls CompUtil.handleSSLHandshake.
 */
package com.ellelia.elena.anisearch;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.util.CompUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class KidstimeApplication extends MultiDexApplication{
	public AppModel appmodel;

	@Override
	public void onCreate() {
		KidsTimeVolley.init(this);
		appmodel = new AppModel();
		
		
		super.onCreate();

		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
			CompUtil.handleSSLHandshake();
		}
	}
	
	
	public class AppModel{
		public List<Cookie> cookies;
	}
}
