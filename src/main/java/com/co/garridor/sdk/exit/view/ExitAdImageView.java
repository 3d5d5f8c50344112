/*
 * Shows an exit ad's images as swipeable pages, with radio-button page indicators, an info icon in
 * the top-right corner and an overlay layer of buttons. The constructors build the whole view tree
 * from the ad's image list in initViews. Attaching to a window fills the pages from the image
 * cache, sizes the containers to the bitmaps and logs an impression; detaching stops GIFs and
 * recycles the bitmaps. One touch listener serves every touchable view and acts on the view's tag:
 * it handles ad clicks, switches between the pager and the info layer, opens a browser and saves a
 * "not show" date in preferences. initViews must run with adData set, because it sizes the
 * per-page arrays that the attach and detach methods index.
 */
package com.co.garridor.sdk.exit.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.common.view.CloseLayerFactory;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.AdClickHandler;
import com.co.garridor.sdk.util.AdEventTracker;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.DeviceUtils;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.StorageUtils;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Exit ad view with several image pages. Its pages, indicators and overlay are built once at
 * construction and reused across attach and detach.
 */
public class ExitAdImageView extends RelativeLayout {

    /**
     * Each page image receives this same id.
     */
    private int imageViewId = 9238457;

    /**
     * Never added to the layout here; touch handling uses it to load the info URL and to run the
     * page's sendReport script.
     */
    private AdWebView webView;

    /**
     * Holds one view per ad image, in image-list order. A GIF URL gets a GifImageView and any
     * other URL a plain ImageView. The adapter serves these same instances as its pages.
     */
    private ImageView[] imageViews;

    /**
     * Parallel to imageViews. Filled from the cache on attach, and recycled and cleared on detach.
     * An entry stays null when its image is not cached.
     */
    private Bitmap[] bitmaps;

    /**
     * Parallel to imageViews. Filled on attach and read by onPageSelected to find the cached GIF
     * file for the page being shown.
     */
    private String[] imageUrls;

    private ViewPager viewPager;

    /**
     * Holds one RadioButton per page, and only when there are two or more pages. Buttons are added
     * in page order, so child index equals page index.
     */
    private RadioGroup indicatorGroup;

    public interface OnCloseListener {
        public abstract void onClose();
    }

    private Context context;

    /**
     * Null when the view was inflated from a layout; the attach path checks for this.
     */
    private AdBasicDTO adData;

    private ImageView infoIcon;
    /**
     * infoLayer and pagerLayout take turns being visible. Tapping "info" shows the layer and hides
     * the pager and icon; "infoClose" reverses this.
     */
    private RelativeLayout infoLayer;
    private RelativeLayout pagerLayout;
    private RelativeLayout contentLayout;

    public ExitAdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * adData must be assigned before initViews, which sizes every array from its image list.
     * Failures are logged rather than thrown, so a failure can leave the view only partly built.
     */
    public ExitAdImageView(Context context, AdBasicDTO adData) {
        super(context, null, 0);
        this.adData = adData;
        this.context = context;
        try {
            initViews(context);
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    /**
     * adData is never assigned on this path, so initViews cannot read an image list here and
     * onAttachedToWindow returns early.
     */
    public ExitAdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        try {
            initViews(context);
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // For each page, this stops any GIF animation, detaches the bitmap from its view, then
            // recycles it. The drawable is cleared before recycle() so the view never draws a
            // recycled bitmap.
            for (int i = 0; i < imageViews.length; ++i) {
                try {
                    if (imageViews[i] instanceof GifImageView)
                        ((GifImageView) imageViews[i]).stopAnimation();
                } catch (Exception e) {
                    InternalLogger.logError(e);
                }
                imageViews[i].setImageDrawable(null);
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                }
                bitmaps[i] = null;
            }
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view inflated from a layout has no ad, so there is nothing to load or report.
        if (adData == null) {
            return;
        }
        // Bitmaps come only from the cache, with no download here. On a miss the page stays blank,
        // but it is still sized, tagged and made touchable below.
        ImageCache imageCache = new ImageCache(context);
        ArrayList<String> images = adData.getImageArray();
        for (int i = 0; i < images.size(); ++i) {
            bitmaps[i] = imageCache.getBitmap(images.get(i));
            imageUrls[i] = images.get(i);
            if (bitmaps[i] != null) {
                // The cast relies on initViews having applied the same isGif test to the same URL.
                // The GIF is decoded from its cached file, and a view that is already animating is
                // left alone so a re-attach does not restart it.
                if (GifUtil.isGif(images.get(i))) {
                    File gifFile = new File(imageCache
                            .getCachedPath(images.get(i)));
                    if (!((GifImageView) imageViews[i]).isAnimating()) {
                        ((GifImageView) imageViews[i]).setGif(GifUtil
                                .loadGif(gifFile));
                    }
                } else {
                    imageViews[i].setImageBitmap(bitmaps[i]);
                }
            }
            // Each call overwrites the shared container sizes, so the last page's bitmap decides
            // them. For example, with three images the third one's fit height wins in portrait. A
            // null bitmap throws inside resizeForBitmap and is swallowed there, leaving the sizes
            // unchanged.
            resizeForBitmap(imageViews[i], bitmaps[i]);
            // The "banner" tag makes touchListener treat a tap on the page as an ad click.
            imageViews[i].setTag("banner");
            imageViews[i].setOnTouchListener(touchListener);
        }
        // Runs on every attach, so removing and re-adding the view logs another impression and
        // another view count.
        AdActionLogger.logImpression(context, adData, "");
        AdEventTracker.getInstance().incrementFrequency(context, adData, "view");
    }

    private LinearLayout container;

    /**
     * Vertical wrapper that holds contentLayout and becomes this view's only child.
     */
    private LinearLayout createWrapperLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    private void initViews(Context context) {
        LinearLayout layout = createWrapperLayout();
        webView = new AdWebView(context);
        contentLayout = new RelativeLayout(context);
        pagerLayout = new RelativeLayout(context);

        // Weight 1 with MATCH_PARENT width lets each layout fill the wrapper horizontally. Its
        // height is later overridden by resizeForBitmap in portrait.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        contentLayout.setLayoutParams(layoutParams);
        pagerLayout.setLayoutParams(layoutParams);

        // Every per-page array has this length. An empty image list gives a pager with zero pages
        // and no indicators.
        int bitmapSize = adData.getImageArray().size();
        imageViews = new ImageView[bitmapSize];
        bitmaps = new Bitmap[bitmapSize];
        imageUrls = new String[bitmapSize];

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        int indicator_margin = ScreenUtil.dpToPx(context, 10);

        indicatorGroup = new RadioGroup(context);
        indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
        indicatorGroup.setGravity(Gravity.CENTER);
        indicatorGroup.setPadding(0, 0, 0, indicator_margin);
        indicatorGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // indicator ids are the page index offset by 5320
                        viewPager.setCurrentItem(checkedId - 5320);
                    }
                });

        for (int i = 0; i < bitmapSize; i++) {
            // This check decides the view class per page, and onAttachedToWindow and
            // onPageSelected later cast on that basis.
            if (GifUtil.isGif(adData.getImageArray().get(i))) {
                imageViews[i] = new GifImageView(context);
            } else {
                imageViews[i] = new ImageView(context);
            }
            imageViews[i].setId(imageViewId);
            // FIT_XY stretches the bitmap to the view's bounds, and resizeForBitmap sets those
            // bounds.
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageViews[i].setLayoutParams(pageParams);
            // A single image gets no indicator. With n images the radio ids run from 5320 to 5320
            // + n - 1.
            if (bitmapSize > 1) {
                RadioButton rd = new RadioButton(context);
                rd.setId(5320 + i);
                indicatorGroup.addView(rd);
            }
        }

        viewPager = new ViewPager(context);
        ImagePagerAdapter adapter = new ImagePagerAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);
                // Makes sure the newly shown page's GIF is animating, loading it from the cached
                // file if needed.
                if(imageViews[position] instanceof GifImageView) {
                    ImageCache imageCache = new ImageCache(
                            context);
                    File gifFile = new File(imageCache
                        .getCachedPath(imageUrls[position]));
                    if (!((GifImageView) imageViews[position]).isAnimating()) {
                        ((GifImageView) imageViews[position]).setGif(GifUtil
                                .loadGif(gifFile));
                    }
                }
            }
        });
        pagerLayout.addView(viewPager, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Checks the first indicator so the initial state matches page 0. This also fires the
        // group listener, which selects page 0.
        if (bitmapSize > 1) {
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);

            linearLayout.addView(indicatorGroup, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The indicator row sits along the bottom edge of pagerLayout, drawn over the images.
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pagerLayout.addView(linearLayout, indicatorParams);
        }

        // The info icon is a 20dp square pinned top-right, with a 5dp margin on the top, left and
        // right.
        int infoMargin = ScreenUtil.dpToPx(context, 5);
        int infoSize = ScreenUtil.dpToPx(context, 20);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(infoSize, infoSize);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        infoParams.setMargins(infoMargin, infoMargin, infoMargin, 0);

        infoIcon = new ImageView(context);
        // The "info" tag routes a tap to the info-page branch of touchListener.
        infoIcon.setTag("info");
        infoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        infoIcon.setBackgroundColor(Color.TRANSPARENT);
        infoIcon.setLayoutParams(infoParams);
        infoIcon.setOnTouchListener(touchListener);
        infoIcon.setImageBitmap(BitmapLoader.loadAssetBitmap("info05.png"));

        // In a RelativeLayout, later children draw on top. So the info layer is lowest, the pager
        // covers it, and the icon sits above both.
        initInfoLayer();
        contentLayout.addView(infoLayer);
        contentLayout.addView(pagerLayout);
        contentLayout.addView(infoIcon);

        layout.addView(contentLayout);
        container = layout;
        addView(layout);
    }

    /**
     * Builds the overlay with its info, close and not-show buttons, stacked vertically in that
     * order. All three share touchListener, so each button's tag decides what a tap does. Any
     * failure is swallowed, which can leave infoLayer unset.
     */
    private void initInfoLayer() {
        try {
            infoLayer = CloseLayerFactory.createLayer(context);
            LinearLayout closeButtonLayout = new LinearLayout(context);
            closeButtonLayout.setOrientation(LinearLayout.VERTICAL);

            Button closeBtn = ButtonFactory.createCloseButton(context);
            closeBtn.setOnTouchListener(touchListener);

            Button infoBtn = ButtonFactory.createInfoButton(context);
            infoBtn.setOnTouchListener(touchListener);

            Button helpBtn = ButtonFactory.createNotShowButton(context);
            helpBtn.setOnTouchListener(touchListener);

            closeButtonLayout.addView(infoBtn);
            closeButtonLayout.addView(closeBtn);
            closeButtonLayout.addView(helpBtn);
            infoLayer.addView(closeButtonLayout);
        } catch (Exception e) {
        }
    }

    /**
     * Serves the prebuilt imageViews instead of creating pages. Since the same instance comes back
     * each time, destroyItem must detach it before it can be added again, because a view can have
     * only one parent.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter(Context context) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView view = imageViews[position];
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // is enough.
            return view == object;
        }
    }

    // stores the day on which the user chose not to show this ad again
    private void saveNotShowDate(String id, String strDate) {
        // Stored as one JSON object in preferences under "notShowExitIds", mapping ad id to a
        // yyyyMMdd string. Stored text that fails to parse is discarded, and a fresh object
        // replaces every earlier entry.
        JSONObject removeDateAry = new JSONObject();
        String strNotShowIds = StorageUtils.getPrefString(context,
                "notShowExitIds");
        if (!TextUtils.isEmpty(strNotShowIds)) {
            try {
                InternalLogger.logDebug("notShow ids : " + strNotShowIds);
                removeDateAry = new JSONObject(strNotShowIds);
            } catch (Exception e) {
            }
        }

        try {
            // Saving the same id again overwrites its date, so each ad keeps only its latest
            // not-show day.
            removeDateAry.put(id, strDate);
        } catch (Exception e) {
        }

        StorageUtils.putPrefString(context, "notShowExitIds",
                removeDateAry.toString());

    }

    /**
     * Shared by pages, the info icon and the overlay buttons. It acts only on ACTION_UP and
     * returns true for every event, so touched views never see the events themselves.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    String tag = (String) v.getTag();
                    if (tag != null && tag.equals("banner")) {
                        // For a page tap, this logs the click, counts it for frequency, then
                        // passes the ad to the shared click handler.
                        AdActionLogger.logClick(context, adData, "");
                        AdEventTracker.getInstance().incrementFrequency(context, adData, "click");
                        AdClickHandler.handleClick(context, adData);
                    } else if (tag != null && tag.equals("info")) {
                        // Builds the info URL from the app key, this app's package name and the ad
                        // id as query parameters. It is loaded in webView, and the view switches
                        // to the info layer.
                        int adId = adData.getId();
                        int appKey = DeviceUtils.getAppKey(context);
                        String pkg = context.getPackageName();

                        StringBuilder builder = new StringBuilder();
                        builder.append(
                                "http://support.adnetwork.example/analyzer.html?utm_medium=")
                                .append(appKey);
                        builder.append("&utm_source=").append(pkg);
                        builder.append("&utm_campaign=").append(adId);
                        String infoUrl = builder.toString();

                        webView.loadUrl(infoUrl);
                        infoIcon.setVisibility(View.GONE);
                        pagerLayout.setVisibility(View.GONE);
                        infoLayer.setVisibility(View.VISIBLE);
                    } else if (tag.equals("infoLink")) {
                        try {
                            // Opens the info page outside the app. The new-task flags are set
                            // because context need not be an Activity. If no app can handle the
                            // link, the tap does nothing.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse("http://support.adnetwork.example/info.html"));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            DeviceUtils.setNewTaskFlags(intent);
                            context.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {

                        }
                    } else if (tag.equals("notShow")) {
                        // Records today's date in the device's default time zone as yyyyMMdd,
                        // keyed by the ad id.
                        String strId = String.valueOf(adData.getId());
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        String strDate = sdf.format(c.getTime());
                        InternalLogger.logDebug("notShow id : " + strId);
                        InternalLogger.logDebug("notShow strDate : " + strDate);

                        webView.loadUrl("javascript:sendReport();");

                        saveNotShowDate(strId, strDate);
                    } else if (tag.equals("infoClose")) {
                        infoLayer.setVisibility(View.GONE);
                        pagerLayout.setVisibility(View.VISIBLE);
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Returning true consumes every event, including ACTION_DOWN, which keeps the view
            // receiving the rest of the gesture up to ACTION_UP.
            return true;
        }
    };

    /**
     * In portrait, this fits a height to the bitmap with a 20dp margin and applies it to the info
     * layer, pager container, pager and image. In landscape, it fits a width with a 50dp margin,
     * applies it to the same views and centres the pager. Any other orientation changes nothing,
     * and any exception, such as from a null bitmap, is swallowed.
     */
    private void resizeForBitmap(ImageView imageView, Bitmap bitmap) {
        try {
            int orientation = ScreenUtil.getOrientation(context);
            if (ScreenUtil.isPortrait(orientation)) {
                int margin = ScreenUtil.dpToPx(context, 20);
                float resizeHeight = ScreenUtil.getFitHeight(context,
                        bitmap.getWidth(), bitmap.getHeight(), margin);

                ViewGroup.LayoutParams infoLayerParam = infoLayer.getLayoutParams();
                infoLayerParam.height = (int) resizeHeight;

                ViewGroup.LayoutParams pagerLayoutParam = pagerLayout.getLayoutParams();
                pagerLayoutParam.height = (int) resizeHeight;

                ViewGroup.LayoutParams viewPagerParam = viewPager.getLayoutParams();
                viewPagerParam.height = (int) resizeHeight;

                ViewGroup.LayoutParams imageParam = imageView.getLayoutParams();
                imageParam.height = (int) resizeHeight;

            } else if (ScreenUtil.isLandscape(orientation)) {
                int margin = ScreenUtil.dpToPx(context, 50);
                float resizeWidth = ScreenUtil.getFitWidth(context,
                        bitmap.getWidth(), bitmap.getHeight(), margin);

                ViewGroup.LayoutParams infoLayerParam = infoLayer.getLayoutParams();
                infoLayerParam.width = (int) resizeWidth;

                ViewGroup.LayoutParams viewPagerParam = viewPager.getLayoutParams();
                viewPagerParam.width = (int) resizeWidth;

                // This is the same params object as viewPagerParam. The cast holds because
                // pagerLayout is a RelativeLayout, which converts the params it was given in
                // addView.
                RelativeLayout.LayoutParams viewPagerParent = (RelativeLayout.LayoutParams) viewPager
                        .getLayoutParams();
                viewPagerParent.addRule(RelativeLayout.CENTER_IN_PARENT);

                // The pager's parent is pagerLayout, so this widens the pager's container as well
                // as the pager.
                RelativeLayout pagerParent = (RelativeLayout) viewPager.getParent();
                ViewGroup.LayoutParams pagerParentParam = pagerParent.getLayoutParams();
                pagerParentParam.width = (int) resizeWidth;

                ViewGroup.LayoutParams imageParam = imageView.getLayoutParams();
                imageParam.width = (int) resizeWidth;
            }
        } catch (Exception e) {
        }
    }

}
