/*
 * Picks a banner view class from the ad's view type and returns it as an AdBannerView. The public
 * overloads differ by banner kind and optional size, and the static type of the banner argument
 * selects which private buildView runs.
 */
package com.co.garridor.sdk.banner.view;

import android.view.View;

import com.co.garridor.sdk.banner.GarriDorBanner;
import com.co.garridor.sdk.banner.GarriDorBannerForMediation;
import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.banner.view.impl.BaseBannerView;
import com.co.garridor.sdk.banner.view.impl.MediationBannerView;
import com.co.garridor.sdk.banner.view.web.BannerTypeWeb;
import com.co.garridor.sdk.banner.view.web.BannerTypeWebForMediation;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.InternalLogger;

public class BannerViewFactory {

	public static AdBannerView createBanner(GarriDorBanner banner, AdBasicDTO ad) {
		// The cast assumes every class built below implements AdBannerView; otherwise it throws
		// ClassCastException.
		return (AdBannerView)buildView(banner, ad, null);
	}
	
	public static AdBannerView createBanner(GarriDorBanner banner, AdBasicDTO ad, SizeInfo info) {
		return (AdBannerView)buildView(banner, ad, info);
	}
	
	public static AdBannerView createMediationBanner(GarriDorBannerForMediation banner, AdBasicDTO ad) {
		return (AdBannerView)buildView(banner, ad, null);
	}
	
	public static AdBannerView createMediationBanner(GarriDorBannerForMediation banner, AdBasicDTO ad, SizeInfo info) {
		return (AdBannerView)buildView(banner, ad, info);
	}
	
	private static View buildView(GarriDorBanner banner, AdBasicDTO dto, SizeInfo info) {
		int type = dto.getViewType();
		InternalLogger.logDebug("view type : "+type);
		
		// Only type 3 gets a web banner. A SizeInfo supplies its width and height, for example 320
		// by 50, and without one the size-less constructor is used. Every other type gets the base
		// view.
		if(type == 3) {
			if(info == null)
				return new BannerTypeWeb(banner, dto);
			else
				return new BannerTypeWeb(banner, dto, info.getWidth(), info.getHeight());
		} else
			return new BaseBannerView(banner, dto);
	}
	
	private static View buildView(GarriDorBannerForMediation banner, AdBasicDTO dto, SizeInfo info) {
		int type = dto.getViewType();
		InternalLogger.logDebug("view type : "+type);
		
		// The same choice as above, made with the mediation classes.
		if(type == 3) {
			if(info == null)
				return new BannerTypeWebForMediation(banner, dto);
			else
				return new BannerTypeWebForMediation(banner, dto, info.getWidth(), info.getHeight());
		} else
			return new MediationBannerView(banner, dto);
	}
}
