/*
 * A banner view that shows a cached ad image with optional right-side and x buttons, and can swap
 * that image for a layer of text buttons. The constructors store the ad data and context, then
 * initLayout builds the view tree, loads the bitmaps and routes every text button to handleAction
 * through one listener that reads the button's String tag. Sizing waits until the view is
 * attached: BannerHelper scales the banner bitmap's dimensions, and the result is copied to the
 * image, the button layer and both icons. Detaching runs releaseResources, which clears views and
 * recycles bitmaps unless a subclass overrides it.
 */
package com.co.garridor.sdk.banner.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.BannerHelper;
import com.co.garridor.sdk.banner.GarriDorBanner;
import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.banner.view.AdBannerView;
import com.co.garridor.sdk.banner.view.animation.BannerAnimations;
import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.common.view.CloseLayerFactory;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BaseBannerView extends RelativeLayout implements AdBannerView {

    protected AdBasicDTO adData;
    protected AdWebView webView;
    protected Runnable closeCallback;
    protected RelativeLayout bannerContainer;
    protected RelativeLayout buttonContainer;
    protected RelativeLayout imageContainer;
    protected ImageView rightButtonImage;
    protected ImageView infoButtonImage;
    protected ImageView bannerImage;
    protected ImageView xButtonImage;
    protected Bitmap rightButtonBitmap;
    protected Bitmap xButtonBitmap;
    protected Bitmap bannerBitmap;
    protected Context context;
    /**
     * Fallback icons for the right button when the ad names no image type; attachRightButtonImage
     * picks one at random.
     */
    protected static final String[] clickHereIcons = {"icon_click_here01.png", "icon_click_here02.png", "icon_click_here03.png", "icon_click_here04.png"};
    /**
     * Shared by all three text buttons; the tag must be a String naming the action, and any error
     * from handling it is logged, not thrown.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                handleAction((String) view.getTag());
            } catch (Exception e) {
                InternalLogger.logError(e);
            }
        }
    };

    /**
     * Needs adData and context already set, since it reads the image name and initButtons uses
     * this.context; both constructors assign them before calling this.
     */
    protected void initLayout(Context context) {
        InternalLogger.logInfo("init layout");
        this.webView = new AdWebView(context);
        this.bannerContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.bannerContainer.setLayoutParams(containerParams);
        // imageContainer shares one LayoutParams object with bannerContainer, so a width set later
        // on one applies to both.
        this.imageContainer = new RelativeLayout(context);
        this.imageContainer.setLayoutParams(containerParams);
        // The view type follows the image name; attachBannerImage and clearViews cast back to
        // GifImageView using the same isGif test, so the tests must agree.
        if (GifUtil.isGif(this.adData.getImage())) {
            this.bannerImage = new GifImageView(context);
        } else {
            this.bannerImage = new ImageView(context);
        }
        this.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.bannerImage.setLayoutParams(imageParams);

        RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButtonParams.setMargins(0, 0, 0, 0);
        this.rightButtonImage = new ImageView(context);
        this.rightButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rightButtonImage.setLayoutParams(rightButtonParams);
        // Hidden until showRightButton slides it in; isLoaded reports this visibility.
        this.rightButtonImage.setVisibility(View.GONE);

        int margin = ScreenUtil.dpToPx(context, 5);
        // The x button gets its own copy of the right button's rules, so each keeps its own size;
        // its margins are 0, 5dp, 5dp, 0.
        RelativeLayout.LayoutParams xButtonParams = new RelativeLayout.LayoutParams(rightButtonParams);
        xButtonParams.setMargins(0, margin, margin, 0);
        this.xButtonImage = new ImageView(context);
        this.xButtonImage.setTag("xbtn");
        this.xButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.xButtonImage.setLayoutParams(xButtonParams);
        this.xButtonImage.setVisibility(View.GONE);

        // The info icon is a fixed 20dp square at the top right, with 5dp margins on the top and
        // both sides.
        int infoSize = ScreenUtil.dpToPx(context, 20);
        RelativeLayout.LayoutParams layoutAlign = new RelativeLayout.LayoutParams(infoSize, infoSize);
        layoutAlign.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutAlign.setMargins(margin, margin, margin, 0);
        this.infoButtonImage = new ImageView(context);
        this.infoButtonImage.setTag("info");
        this.infoButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.infoButtonImage.setBackgroundColor(Color.TRANSPARENT);
        this.infoButtonImage.setLayoutParams(layoutAlign);
        this.infoButtonImage.setImageBitmap(BitmapLoader.loadAssetBitmap("info05.png"));

        // Later children draw above earlier ones, so the right button sits over the info icon,
        // which sits over the x button and the image.
        this.imageContainer.addView(this.bannerImage);
        this.imageContainer.addView(this.xButtonImage);
        this.imageContainer.addView(this.infoButtonImage);
        this.imageContainer.addView(this.rightButtonImage);
        // Must run before the button layer is added below, because it is what creates
        // buttonContainer.
        this.initButtons();
        this.bannerContainer.addView(this.imageContainer);
        this.bannerContainer.addView(this.buttonContainer);
        addView(this.bannerContainer);

        // Bitmaps are loaded here, but their sizes are only applied in onAttachedToWindow.
        this.attachBannerImage();
        this.attachRightButtonImage();
        this.attachXButtonImage();
    }

    /**
     * uriType is the clicked button's tag. "infoLink" opens the info page in a browser, and
     * "notShow" records today's date for this ad and closes the banner. Any other tag hides the
     * button layer and shows the image again.
     */
    protected void handleAction(String uriType) {
        if (uriType.equals("infoLink")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://support.banner-sdk.example/info.html"));
            intent.addCategory("android.intent.category.BROWSABLE");
            DeviceUtils.setNewTaskFlags(intent);
            context.startActivity(intent);
        } else if (uriType.equals("notShow")) {
            String adId = String.valueOf(this.adData.getId());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Eight-digit year-month-day date in the default time zone, stored as the value under
            // this ad's id.
            String date = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
            InternalLogger.logDebug("notShow id : " + adId);
            InternalLogger.logDebug("notShow strDate : " + date);
            // Reports, persists, then closes, in that order. closeCallback must have been set
            // through postAction; otherwise the call fails and the click listener logs the error.
            webView.loadUrl("javascript:sendReport();");
            saveNotShowEntry(adId, date);
            this.closeCallback.run();
        } else {
            this.imageContainer.setVisibility(View.VISIBLE);
            this.buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the alternate layer: the factory's container holding a horizontal row of not-show,
     * info and close buttons, in that order. Errors are swallowed, and the layer keeps whatever
     * was added before the failure.
     */
    private void initButtons() {
        try {
            this.buttonContainer = CloseLayerFactory.createLayer(this.context);
            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            Button infoButton = ButtonFactory.createInfoButton(this.context);
            styleButton(infoButton);
            Button notShowButton = ButtonFactory.createNotShowButton(this.context);
            styleButton(notShowButton);
            Button closeButton = ButtonFactory.createCloseButton(this.context);
            styleButton(closeButton);
            linearLayout.addView(notShowButton);
            linearLayout.addView(infoButton);
            linearLayout.addView(closeButton);
            this.buttonContainer.addView(linearLayout);
        } catch (Error ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the factory's text casing, fixes the text size at 14sp and routes clicks to
     * handleAction.
     */
    private void styleButton(Button button) {
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        button.setOnClickListener(this.linkClickListener);
    }

    // Stores ad id -> date (yyyyMMdd) of the "not show" request as JSON in preferences
    protected void saveNotShowEntry(String id, String date) {
        // Starts from the stored JSON if it parses, else from an empty object, so a missing or
        // corrupt preference is replaced rather than causing a failure. put overwrites an id
        // already present: saving id 9 into {"7":A,"9":B} gives {"7":A,"9":<today>}.
        JSONObject jsonObject = new JSONObject();
        String strJson = StorageUtils.getPrefString(this.context, "notShowBannerIds");
        try {
            InternalLogger.logDebug("notShow ids : " + strJson);
            jsonObject = new JSONObject(strJson);
        } catch (Exception ignored) {
        }
        try {
            jsonObject.put(id, date);
        } catch (Exception ignored) {
        }
        StorageUtils.putPrefString(this.context, "notShowBannerIds", jsonObject.toString());
    }

    /**
     * Takes the context directly; like the other constructor, it assigns both fields before
     * initLayout reads them.
     */
    public BaseBannerView(final Context context, final AdBasicDTO adBasicDTO) {
        super(context, null, 0);
        this.adData = adBasicDTO;
        this.context = context;
        this.initLayout(context);
    }

    /**
     * Uses the banner's context both for the view and for the button factories.
     */
    public BaseBannerView(final GarriDorBanner garriDorBanner, final AdBasicDTO adBasicDTO) {
        super(garriDorBanner.getContext(), null, 0);
        this.adData = adBasicDTO;
        this.context = garriDorBanner.getContext();
        this.initLayout(this.context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        InternalLogger.logInfo("onAttachedToWindow");
        this.updateBannerSize();
    }

    /**
     * Does nothing until a banner bitmap has been loaded. The right button matches the banner
     * height, and the x button is two thirds of it, truncated: a height of 100 gives 66.
     */
    protected void updateBannerSize() {
        if (this.bannerBitmap == null) {
            InternalLogger.logWarning("bannerBitmap is null");
            return;
        }
        final int width = this.bannerBitmap.getWidth();
        final int height = this.bannerBitmap.getHeight();
        final SizeInfo bannerSize = BannerHelper.createBannerSize(this.context, width, height);
        this.applySize(bannerSize);
        this.updateRightButtonSize(bannerSize.getHeight());
        this.updateXButtonSize((int) (bannerSize.getHeight() / 1.5));
    }

    /**
     * -1 means no height and skips resizing. The width keeps the bitmap's aspect ratio: a 120x60
     * bitmap at height 150 scales by 2.5 to 300 wide. rightButtonBitmap must be set whenever the
     * ad uses the right button.
     */
    protected void updateRightButtonSize(final int height) {
        if (height == -1) {
            return;
        }
        if (this.adData.isUseRightBtn()) {
            final int width = (int) (this.rightButtonBitmap.getWidth() * ((float) height / this.rightButtonBitmap.getHeight()));
            this.rightButtonImage.getLayoutParams().height = height;
            this.rightButtonImage.getLayoutParams().width = width;
        }
    }

    /**
     * -1 skips here too. The x button is square, and this is where it becomes visible.
     */
    protected void updateXButtonSize(final int height) {
        if (height == -1) {
            return;
        }
        if (this.adData.isUseXBtn()) {
            this.xButtonImage.getLayoutParams().height = height;
            this.xButtonImage.getLayoutParams().width = height;
            this.xButtonImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isLoaded() {
        // isShown is true only while the right button and all its ancestors are visible in a
        // window, so this turns true after showRightButton and false once the slide-out in
        // setAnimationListener ends.
        return this.rightButtonImage.isShown();
    }

    protected void attachBannerImage() {
        InternalLogger.logInfo("attachBannerImage");
        // The bitmap is kept even for a GIF, because updateBannerSize takes the banner size from
        // it; the GIF itself is decoded from the cached file.
        final ImageCache imageCache = new ImageCache(this.context);
        this.bannerBitmap = imageCache.getBitmap(adData.getImage());
        if (this.bannerBitmap != null) {
            if (GifUtil.isGif(adData.getImage())) {
                File gifFile = new File(imageCache.getCachedPath(adData.getImage()));
                // Skipped while the GIF is already playing, so a repeated call on re-attach does
                // not restart it.
                if (!((GifImageView) bannerImage).isAnimating()) ((GifImageView) bannerImage).setGif(GifUtil.loadGif(gifFile));
            } else {
                bannerImage.setImageBitmap(this.bannerBitmap);
            }
        } else {
            InternalLogger.logWarning("bannerBitmap is null");
            InternalLogger.logDebug("model.getImage() = " + adData.getImage());
        }
    }

    protected void attachRightButtonImage() {
        if (this.adData.isUseRightBtn()) {
            // A positive type selects a bundled asset by that type; zero or below picks a
            // click-here icon at an index from DeviceUtils.randomInt(0, 3).
            if (this.adData.getRightBtnImage() > 0) {
                this.rightButtonBitmap = BitmapLoader.getAssetBitmapByType(this.adData.getRightBtnImage());
            } else {
                this.rightButtonBitmap = BitmapLoader.loadAssetBitmap(clickHereIcons[DeviceUtils.randomInt(0, clickHereIcons.length - 1)]);
            }
            if (this.rightButtonBitmap != null) {
                this.rightButtonImage.setImageBitmap(this.rightButtonBitmap);
            }
        }
    }

    protected void attachXButtonImage() {
        this.xButtonBitmap = BitmapLoader.loadAssetBitmap("x_btn.png");
        if (this.xButtonBitmap != null) {
            xButtonImage.setImageBitmap(this.xButtonBitmap);
        }
    }

    /**
     * The image and the button layer get the same size, so refresh swaps them without changing the
     * footprint. On large screens the outer container is pinned to the banner width, and through
     * the shared LayoutParams this also pins imageContainer.
     */
    protected void applySize(final SizeInfo sizeInfo) {
        final int width = sizeInfo.getWidth();
        final int height = sizeInfo.getHeight();
        InternalLogger.logDebug("width : " + width);
        InternalLogger.logDebug("height : " + height);
        this.bannerImage.getLayoutParams().width = width;
        this.bannerImage.getLayoutParams().height = height;
        this.buttonContainer.getLayoutParams().width = width;
        this.buttonContainer.getLayoutParams().height = height;

        if (ScreenUtil.isLargeScreen(ScreenUtil.getScreenLayout(this.context))) {
            this.bannerContainer.getLayoutParams().width = width;
        }
    }

    /**
     * Toggles between the image and the button layer. The layer starts hidden, so the first call
     * shows the buttons.
     */
    @Override
    public void refresh() {
        // Only VISIBLE counts as showing; an INVISIBLE or GONE layer is treated as hidden and is
        // shown by this call.
        if (buttonContainer.getVisibility() == View.VISIBLE) {
            imageContainer.setVisibility(View.VISIBLE);
            this.buttonContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.GONE);
            this.buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showRightButton(final View.OnClickListener onClickListener) {
        // Made visible before the 300ms slide-in starts, so that the animation is drawn.
        final AnimationSet inAnimation = BannerAnimations.createSlideInFromRight(300);
        this.rightButtonImage.setVisibility(View.VISIBLE);
        this.rightButtonImage.startAnimation(inAnimation);
        this.rightButtonImage.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnCloseClickListener(final View.OnClickListener onClickListener) {
        // The x button closes directly. The info icon first loads an analyzer URL in the web view,
        // with the query utm_medium=<app key>&utm_source=<package name>&utm_campaign=<ad id>, and
        // then passes the click to the same listener. If anything throws, the error is swallowed
        // and the close listener is skipped.
        this.xButtonImage.setOnClickListener(onClickListener);
        this.infoButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int adId = adData.getId();
                    int appsKey = DeviceUtils.getAppKey(context);
                    String packageName = context.getPackageName();
                    String uri = "http://support.banner-sdk.example/analyzer.html?";
                    uri += "utm_medium="+appsKey;
                    uri += "&utm_source="+packageName;
                    uri += "&utm_campaign="+adId;
                    webView.loadUrl(uri);
                    onClickListener.onClick(view);
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void postAction(final Runnable closeCallback) {
        // Kept for handleAction's "notShow" case, which runs it to close the banner.
        this.closeCallback = closeCallback;
    }

    @Override
    public void setAnimationListener(final Animation.AnimationListener animationListener) {
        // Starts the 300ms slide-out to the right at once. The right button is hidden before the
        // caller's onAnimationEnd runs, and start and repeat events are not forwarded.
        final AnimationSet outAnimation = BannerAnimations.createSlideOutToRight(300);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightButtonImage.setVisibility(View.GONE);
                animationListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.rightButtonImage.startAnimation(outAnimation);
    }

    /**
     * Stops a GIF before its views and bitmaps go, then empties the tree and recycles both
     * bitmaps; afterwards updateBannerSize finds no bitmap and skips sizing. Exceptions are
     * logged.
     */
    public void clearViews() {
        InternalLogger.logInfo("view clear");
        try {
            if (GifUtil.isGif(adData.getImage())) {
                GifImageView gifImageView = (GifImageView) bannerImage;
                gifImageView.stopAnimation();
            }

            this.bannerContainer.removeAllViews();
            this.bannerImage.setImageDrawable(null);
            this.rightButtonImage.setImageDrawable(null);
            if (this.bannerBitmap != null) {
                this.bannerBitmap.recycle();
                this.bannerBitmap = null;
            }
            if (this.rightButtonBitmap != null) {
                this.rightButtonBitmap.recycle();
                this.rightButtonBitmap = null;
            }

            if (this.webView != null) {
                this.webView.removeAllViews();
                this.webView.destroy();
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InternalLogger.logInfo("onDetachedFromWindow");
        // Cleanup goes through releaseResources so that subclasses can keep their views after a
        // detach.
        this.releaseResources();
    }

    protected void releaseResources() {
        this.clearViews();
    }

    @Override
    public AdBasicDTO getDto() {
        return this.adData;
    }

    @Override
    public View getView() {
        return this;
    }

}
