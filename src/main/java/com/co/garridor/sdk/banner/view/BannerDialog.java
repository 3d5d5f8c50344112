/*
 * Shows an ad's banner images in a dialog with a transparent background, paged by a ViewPager with
 * radio-button page indicators and a close button or an OK/Cancel bar. onCreate builds the view
 * tree: arrays, indicator group, image views, pager, then attaches them. onAttachedToWindow then
 * fills each page with its cached bitmap or GIF and sizes the views to the image.
 * onDetachedFromWindow stops GIFs and recycles the bitmaps. The imageViews, bitmaps and imageUrls
 * arrays are shared by page index across these steps, and two listeners keep the checked indicator
 * and the shown page in step.
 */
package com.co.garridor.sdk.banner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.common.ImagePagerAdapter;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.AdClickHandler;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

public class BannerDialog extends Dialog {

	private Context context;
	private AdBasicDTO adData;

	/**
	 * Every page image gets this same id, so pages are told apart by array index, not by id.
	 */
	private int imageViewId = 9238457;

	private RelativeLayout imageContainer;
	private LinearLayout contentLayout;
	private RadioGroup indicatorGroup;
	private ViewPager viewPager;

	/**
	 * Replaced by a fresh instance in loadImages and on each GIF page selection; it supplies
	 * cached bitmaps and the cached file paths of image URLs.
	 */
	private ImageCache imageLoader;
	private ImageView[] imageViews;
	private Bitmap[] bitmaps;
	/**
	 * Filled in loadImages and read when a GIF page is selected, to find that page's cached file.
	 */
	private String[] imageUrls;

	/**
	 * Pixel sizes are computed in onCreate from 10dp and 15dp, before either layout builder runs.
	 */
	private int indicatorSize;
	private int buttonSize;

	// indicator images used by the legacy layout
	private String[] indicatorUrls = { "http://img2.adhost.example/adimage/indicator_on.png",
	    "http://img2.adhost.example/adimage/indicator_off.png" };

	/**
	 * One listener serves every clickable view and reads the view's String tag, so each view given
	 * this listener needs a non-null String tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// "image" and "ok" count as an ad click; "cancel" (close button or Cancel) skips the
			// logging and only closes.
			if (tag.equals("image") || tag.equals("ok")) {
				// image or OK: log the click and open the ad
				AdActionLogger.logAction(context, adData, 1, 0);
				AdClickHandler.handleClick(context, adData);
			}
			// Every click closes the dialog, whatever its tag.
			dismiss();
		}
	};

	public BannerDialog(Context context, String title, AdBasicDTO adData) {
		super(context);
		this.context = context;
		this.adData = adData;
		this.imageLoader = new ImageCache(context);
		// Taps outside the dialog window do not close it.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		InternalLogger.logDebug("onCreate");

		// Any exception while building the layout is logged and the dialog dismissed instead of
		// showing a half-built view.
		try {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			indicatorSize = ScreenUtil.dpToPx(context, 10);
			buttonSize = ScreenUtil.dpToPx(context, 15);
			LinearLayout layout = Integer.parseInt("12") >= Build.VERSION_CODES.FROYO ? createNewLayout()
			    : createLayout();
			setContentView(layout);
		} catch (Exception e) {
			InternalLogger.logError(e);
			dismiss();
		}
	}

	/**
	 * Creates the pager's container with weight 1 so it takes the free height of the vertical
	 * root. It also sizes the three per-page arrays to imageCount, and every later loop indexes
	 * them by page position 0 to imageCount-1.
	 */
	private void initViews(int imageCount) {
		imageContainer = new RelativeLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight = 1;
		imageContainer.setLayoutParams(param);
		imageViews = new ImageView[imageCount];
		bitmaps = new Bitmap[imageCount];
		imageUrls = new String[imageCount];
	}

	/**
	 * Builds one image view per page and, when there are at least two pages, one radio button per
	 * page in indicatorGroup, which setupIndicators must already have created.
	 */
	private void populateItems(int pageCount, Bitmap onIndicator, Bitmap offIndicator) {
		for (int i = 0; i < pageCount; i++) {
			// This GIF check uses the same image URL as loadImages, which relies on it when it
			// casts the view to GifImageView.
			if (GifUtil.isGif(adData.getDialogItem().get(i).getImage())) {
				imageViews[i] = new GifImageView(context);
			} else {
				imageViews[i] = new ImageView(context);
			}
			imageViews[i].setId(imageViewId);
			imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    LinearLayout.LayoutParams.FILL_PARENT);
			imageViews[i].setLayoutParams(param);

			// A single page gets no indicator. Page 2 gets id 5322, which the group listener turns
			// back into 2.
			if (pageCount > 1) {
				// create indicator
				RadioButton radioBtn = new RadioButton(context);
				// the id offset maps the checked radio button back to its page index
				radioBtn.setId(i + 5320);
				// Each button's drawables are built from its own mutable ARGB_8888 copies of the
				// indicator bitmaps, scaled to an indicatorSize square; a null indicator bitmap
				// throws here and is caught by the layout builder.
				Bitmap onCopy = onIndicator.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap offCopy = offIndicator.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap onBitmap = Bitmap.createScaledBitmap(onCopy, indicatorSize, indicatorSize, true);
				Bitmap offBitmap = Bitmap.createScaledBitmap(offCopy, indicatorSize, indicatorSize, true);

				BitmapDrawable bDrawFocus = new BitmapDrawable(context.getResources(), onBitmap);
				BitmapDrawable bDrawNormal = new BitmapDrawable(context.getResources(), offBitmap);
				StateListDrawable stateListDrawable = new StateListDrawable();
				// A state list uses the first entry whose states all match, so entry order decides
				// the look; checked states map to the "on" image, unchecked ones to the "off"
				// image.
				int[] focus = { android.R.attr.state_checked, -android.R.attr.state_window_focused };
				stateListDrawable.addState(focus, bDrawFocus);

				int[] normal = { -android.R.attr.state_checked, -android.R.attr.state_window_focused };
				stateListDrawable.addState(normal, bDrawNormal);
				int[] checked = { android.R.attr.state_checked };
				stateListDrawable.addState(checked, bDrawFocus);
				int[] pressedAndChecked = { android.R.attr.state_checked, android.R.attr.state_pressed };
				stateListDrawable.addState(pressedAndChecked, bDrawFocus);
				int[] pressedNoChecked = { -android.R.attr.state_checked, android.R.attr.state_pressed };
				stateListDrawable.addState(pressedNoChecked, bDrawNormal);
				int[] focusedChecked = { android.R.attr.state_checked, android.R.attr.state_focused };
				stateListDrawable.addState(focusedChecked, bDrawFocus);
				int[] focusedNoChecked = { -android.R.attr.state_checked, android.R.attr.state_focused };
				stateListDrawable.addState(focusedNoChecked, bDrawNormal);
				int[] checkedOnly = { android.R.attr.state_checked };
				stateListDrawable.addState(checkedOnly, bDrawFocus);
				int[] notChecked = { -android.R.attr.state_checked };
				stateListDrawable.addState(notChecked, bDrawNormal);
				// The empty state set matches any state, so it must stay last as the fallback to
				// the "off" image.
				int[] empty = {};
				stateListDrawable.addState(empty, bDrawNormal);

				radioBtn.setWidth(buttonSize);
				radioBtn.setHeight(buttonSize);
				radioBtn.setButtonDrawable(stateListDrawable);
				indicatorGroup.addView(radioBtn);
			}
		}
	}

	/**
	 * Creates the pager over imageViews and links it back to the indicators: selecting a page
	 * checks that page's radio button, and the group listener then asks the pager for the page it
	 * already shows.
	 */
	private void setupViewPager() {
		viewPager = new ViewPager(context);
		ImagePagerAdapter adapter = new ImagePagerAdapter(context, imageViews);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// A page change needs two or more pages, and only then are there radio buttons, so a
			// child exists at this position.
			public void onPageSelected(int position) {
				((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);

				if (imageViews[position] instanceof GifImageView) {
					imageLoader = new ImageCache(context);
					// Finds the cached GIF file through the URL saved by loadImages; the GIF is
					// reloaded only when that view is not already animating.
					File gif = new File(imageLoader.getCachedPath(imageUrls[position]));
					if (!((GifImageView) imageViews[position]).isAnimating()) {
						((GifImageView) imageViews[position]).setGif(GifUtil.loadGif(gif));
					}
				}
			}

		});
	} 

	/**
	 * Checking the first indicator moves the pager to page 0 through the group listener, so
	 * setupViewPager must run first. The bottom-align rule below works only when the parent is a
	 * RelativeLayout, as the image container in createLayout is; the root LinearLayout in
	 * createNewLayout just stacks the row below the images.
	 */
	private void attachIndicators(LinearLayout buttonLayout, ViewGroup contentLayout) {
		((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
		buttonLayout.addView(indicatorGroup, new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(buttonLayout, param);
	} 

	/**
	 * Builds the variant with indicators overlaid on the images and an OK/Cancel bar beneath;
	 * indicator images come through imageLoader from indicatorUrls.
	 */
	private LinearLayout createLayout() {
		InternalLogger.logDebug("createLayout");
		try {
			LinearLayout layout = createRootLayout();

			int pageCount = adData.getDialogItem().size();

			initViews(pageCount);

			LinearLayout indicatorLayout = new LinearLayout(context);
			indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
			indicatorLayout.setGravity(Gravity.CENTER);

			setupIndicators(buttonSize);

			// The steps run in order: initViews, setupIndicators, this call to fill the group,
			// then setupViewPager, since each uses what the one before created.
			populateItems(pageCount, imageLoader.getBitmap(indicatorUrls[0]), imageLoader.getBitmap(indicatorUrls[1]));

			setupViewPager();

			imageContainer.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT));

			// Indicators and their first selection exist only with two or more pages.
			if (pageCount > 1) {
				attachIndicators(indicatorLayout, imageContainer);
			}

			LinearLayout buttonLayout = createButtonBar();

			layout.addView(imageContainer);
			layout.addView(buttonLayout);
			contentLayout = layout;
		} catch (Exception e) {
			InternalLogger.logError(e);
			dismiss();
		}
		// On failure the dialog is dismissed and contentLayout is returned as it stood, which is
		// null unless an earlier build set it.
		return contentLayout;
	}

	/**
	 * Builds the variant with transparent backgrounds, indicator images from bundled assets, a
	 * 44dp close button in the image area's top-right corner, and indicators below the images
	 * instead of a button bar.
	 */
	private LinearLayout createNewLayout() {
		InternalLogger.logDebug("createLayoutNewUI");
		try {

			String transparent = "#00000000";
			int color = Color.parseColor(transparent);
			LinearLayout layout = createRootLayout();
			layout.setBackgroundColor(color);
			int pageCount = adData.getDialogItem().size();
			
			initViews(pageCount);

			LinearLayout indicatorLayout = new LinearLayout(context);
			indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
			indicatorLayout.setGravity(Gravity.CENTER);
			indicatorLayout.setBackgroundColor(color);
			
			// Here the group's bottom padding is indicatorSize (10dp), where createLayout uses
			// buttonSize (15dp).
			setupIndicators(indicatorSize);
			
			indicatorGroup.setBackgroundColor(color);// indicator bgcolor transprent
			
			Bitmap onBitmap = BitmapLoader.loadAssetBitmap("indi_focus.png");
			Bitmap offBitmap = BitmapLoader.loadAssetBitmap("indi_normal.png");
			
			populateItems(pageCount, onBitmap, offBitmap);

			setupViewPager();

			int closeSize = ScreenUtil.dpToPx(context, 44);// close btn size
			RelativeLayout.LayoutParams closeviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeviewParams.width = closeSize;
			closeviewParams.height = closeSize;
			// Pins the close wrapper to the image container's top-right corner, inset 5dp from the
			// top and right edges.
			closeviewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			int margin = ScreenUtil.dpToPx(context, 5);// 닫기버튼 마진
			
			closeviewParams.setMargins(0, margin, margin, 0);
				LinearLayout closeLayout = new LinearLayout(context);// close btn wrapper

				RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				topParams.setMargins(0, 0, 0, 0);

				LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(closeSize, closeSize);

				ImageView closeView = new ImageView(context);

				closeView.setLayoutParams(linear);
				// The "cancel" tag makes the shared listener only dismiss, with no click logged.
				closeView.setTag("cancel");
				closeView.setOnClickListener(clickListener);

					Bitmap close = BitmapLoader.loadAssetBitmap("btn_close.png");
					// If the asset fails to load, the close view stays blank but still takes
					// clicks.
					if(close != null)
					closeView.setImageBitmap(close);

				closeLayout.addView(closeView, linear);

			imageContainer.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Added after the pager, so the close button is drawn on top of the images.
			imageContainer.addView(closeLayout, closeviewParams);

			layout.addView(imageContainer);

			if (pageCount > 1) {
				attachIndicators(indicatorLayout, layout);
			}
			
			contentLayout = layout;
			
			layout.setBackgroundColor(color);
			
		} catch (Exception e) {
			InternalLogger.logError(e);
			dismiss();
		}
		return contentLayout;
	}

	/**
	 * Creates the horizontal indicator group with bottom padding of the given size; its listener
	 * maps a checked radio id back to a page.
	 */
	private void setupIndicators(int indicatorBtnSize) {
		indicatorGroup = new RadioGroup(context);
		indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER);
        indicatorGroup.setPadding(0, 0, 0, indicatorBtnSize);
		indicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Id 5321 shows page 1; viewPager is read when a radio is checked, so it must
				// exist by then.
				viewPager.setCurrentItem(checkedId - 5320);
			}
		});
	}

	/**
	 * A vertical LinearLayout that wraps its content, so the dialog grows to the image container
	 * plus whatever is added below it.
	 */
	private LinearLayout createRootLayout() {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(rootParam);
		return layout;
	}

	private LinearLayout createButtonBar() {
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParam.setMargins(0, 0, 0, 0);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		Button okBtn = createButton("확인");
		Button cancelBtn = createButton("취소");

		okBtn.setTag("ok");
		okBtn.setOnClickListener(clickListener);
		cancelBtn.setTag("cancel");
		cancelBtn.setOnClickListener(clickListener);

		// Cancel is added before OK, so it sits on the left.
		buttonLayout.addView(cancelBtn);
		buttonLayout.addView(okBtn);

		buttonLayout.setLayoutParams(buttonLayoutParam);
		return buttonLayout;
	}

	/**
	 * Weight 1 with FILL_PARENT width lets the two buttons split the bar evenly.
	 */
	private Button createButton(String btnText) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		Button button = new Button(context);
		button.setText(btnText);
		button.setLayoutParams(params);

		// From Lollipop the button gets blue text and a state drawable built from transparent and
		// gray; older releases get black text on a white and gray one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				button.setTextColor(Color.parseColor("#2962FF"));
			} catch (Exception e) {
				InternalLogger.logError(e);
			}
			button.setBackground(ButtonFactory.createColorStateDrawable(Color.TRANSPARENT, Color.GRAY));
		} else {
			try {
				button.setTextColor(Color.BLACK);
			} catch (Exception e) {
				InternalLogger.logError(e);
			}
			StateListDrawable drawable = ButtonFactory.createColorStateDrawable(Color.WHITE, Color.GRAY);
			// View.setBackground exists only from API 16, so older releases use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				button.setBackground(drawable);
			} else {
				button.setBackgroundDrawable(drawable);
			}
		}
		return button;
	}

	/**
	 * Runs once the window is attached, after onCreate has built the views and arrays; a failure
	 * while loading pages is logged and closes the dialog.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		InternalLogger.logDebug("on attached");
		try {
			loadImages();
		} catch (Exception e) {
			InternalLogger.logError(e);
			dismiss();
		}
	}

	/**
	 * Loads each banner item's bitmap, stores it and its URL by page index, and shows it either as
	 * a GIF from the cached file or as a plain bitmap. It then sizes the views to the image and
	 * makes the image clickable.
	 */
	private void loadImages() {
		imageLoader = new ImageCache(context);
		ArrayList<BannerImageDTO> banners = adData.getDialogItem();

		for (int i = 0; i < banners.size(); i++) {
			bitmaps[i] = imageLoader.getBitmap(banners.get(i).getImage());
			imageUrls[i] = banners.get(i).getImage();
			if (bitmaps[i] != null) {
				if (GifUtil.isGif(banners.get(i).getImage())) {
					File gif = new File(imageLoader.getCachedPath(banners.get(i).getImage()));
					if (!((GifImageView) imageViews[i]).isAnimating()) {
						((GifImageView) imageViews[i]).setGif(GifUtil.loadGif(gif));
					}
				} else {
					imageViews[i].setImageBitmap(bitmaps[i]);
				}
			} else {
				// A page whose bitmap could not be loaded closes the dialog.
				dismiss();
			}
			adjustSize(imageViews[i], bitmaps[i]);
			imageViews[i].setTag("image");
			imageViews[i].setOnClickListener(clickListener);
		}
	}

	/**
	 * Portrait takes a height from getFitHeight with a 20dp margin and applies it to the
	 * container, pager and image. Landscape takes a width from getFitWidth with a 50dp margin,
	 * applies it to the pager, its parent and the image, and centres the pager.
	 */
	private void adjustSize(ImageView imageView, Bitmap imageBitmap) {
		int screenResolutionType = ScreenUtil.getOrientation(context);
		if (ScreenUtil.isPortrait(screenResolutionType)) {
			int margin = ScreenUtil.dpToPx(context, 20);
			float height = ScreenUtil.getFitHeight(context, imageBitmap.getWidth(), imageBitmap.getHeight(), margin);
			imageContainer.getLayoutParams().height = (int) height;
			viewPager.getLayoutParams().height = (int) height;
			imageView.getLayoutParams().height = (int) height;
		} else if (ScreenUtil.isLandscape(screenResolutionType)) {
			int margin = ScreenUtil.dpToPx(context, 50);
			float width = ScreenUtil.getFitWidth(context, imageBitmap.getWidth(), imageBitmap.getHeight(), margin);
			// The cast below holds because RelativeLayout turned the plain LayoutParams passed to
			// addView into its own type when the pager was added.
			viewPager.getLayoutParams().width = (int) width;
			((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			((RelativeLayout) viewPager.getParent()).getLayoutParams().width = (int) width;
			imageView.getLayoutParams().width = (int) width;
		}
	}

	/**
	 * Stops GIF animation and releases each page's image before the window goes away; any
	 * exception ends the loop without logging, and the super call still runs.
	 */
	@Override
	public void onDetachedFromWindow() {
		InternalLogger.logDebug("on detached");
		try {
			for (int i = 0; i < imageViews.length; i++) {
				if (imageViews[i] instanceof GifImageView) {
					((GifImageView) imageViews[i]).stopAnimation();
				}
				imageViews[i].setImageDrawable(null);
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}
}
