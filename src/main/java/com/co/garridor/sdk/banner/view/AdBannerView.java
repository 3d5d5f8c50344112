/*
 * A common contract for banner views: refresh and load state, click and animation listeners,
 * posting work, and access to the ad data and the underlying View.
 */
package com.co.garridor.sdk.banner.view;

import android.view.View;
import android.view.animation.Animation;

import com.co.garridor.sdk.model.AdBasicDTO;

public interface AdBannerView {

	public void refresh();
	public boolean isLoaded();
	public void showRightButton(View.OnClickListener listener);
	public void setAnimationListener(Animation.AnimationListener listener);
	public void setOnCloseClickListener(View.OnClickListener listener);
	public void postAction(Runnable runnable);
	public AdBasicDTO getDto();
	public View getView();
}
