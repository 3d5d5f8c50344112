/*
 * Builds and runs an exit confirmation dialog that shows an ad in one of three forms: a remote web
 * page (adType 2), a pager of cached images, or, in landscape only, an HTML5 video player (adType
 * 1 with view type 5). onCreate sizes the controls and calls createContentView, which picks the
 * layout. onAttachedToWindow then fills the image views from the cache, and onDetachedFromWindow
 * tears down web views, the timer and bitmaps. Every tagged control goes through one shared click
 * listener that dispatches on the view's string tag in onButtonClicked, and results reach the host
 * as integer codes through the GarriDorDialogListener. Pages call back through JavaScript bridges
 * named GarriDor, and notifyListenerOnce with the isIgnore flag lets only the first of the guarded
 * codes 100 and 101 through.
 */
package com.co.garridor.sdk.exit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.banner.view.web.ActivityWebView;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.banner.view.web.WebAdCloseListener;
import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.common.ImagePagerAdapter;
import com.co.garridor.sdk.common.WebViewHelper;
import com.co.garridor.sdk.common.view.AdControlsView;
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
import com.co.garridor.sdk.exit.ExitState;
import com.co.garridor.sdk.interstitial.GifUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The dialog cannot be cancelled by the user, so it closes only through dismiss() from code.
 */
public class ExitDialog extends Dialog {
    /**
     * Selects the layout in createContentView: 2 builds the web-page ad with a 1.5 second timeout
     * for its show call, and 1 builds the image pager or the video player. onDetachedFromWindow
     * reads it again to choose what to tear down.
     */
    private int adType;
    private int theme ;
    /**
     * Set by the first notifyListenerOnce call and never cleared, so later 100 or 101 reports
     * through that method are dropped; show() also reads it to close a dialog that failed while it
     * was being created.
     */
    private boolean isIgnore;
    /**
     * Latches the one-time video start log in reportVideoTime.
     */
    private boolean isVideoStart;
    /**
     * Latches the one-time billing increment in reportVideoTime; it is separate from isVideoStart,
     * so the log and the increment each fire once.
     */
    private boolean isReportTime;
    /**
     * Compared with the parsed literal 12 in several places; since 12 >= 8 that test always holds,
     * so those branches turn only on whether theme is Theme_Material_Light_Dialog.
     */
    private static final int NEW_THEME = 8;
    /**
     * Screen width in pixels, set in onCreate; height is this width scaled to 16:9, and both size
     * the video player and the overlay layers placed over it.
     */
    private float width;
    private float height;
    private ImageView volumeButton;
    private ImageView playButton;
    private Bitmap speakerOnBitmap;
    private Bitmap speakerOffBitmap;
    /**
     * Starts false to match the speaker-off icon set in createVideoControls; each "volume" tap
     * flips it.
     */
    private boolean volumeOn;
    /**
     * Passed to ScreenUtil.applyPendingAdState from both dismiss and onStop.
     */
    private int pendingAdState;

    /**
     * Hosts the adType 2 page and needs an Activity context.
     */
    private ActivityWebView contentWebView;
    /**
     * The video player page, created only on the video path; it is null on the other paths, which
     * is why the okbtn and ad-tap branches check it before calling into the page.
     */
    private WebView htmlWebView;
    /**
     * Created for every adType in createContentView; it receives the support page and the
     * sendReport call, and it is cleared and destroyed on detach.
     */
    private AdWebView cacheWebView;

    private AdBasicDTO adData;
    /**
     * The three arrays are parallel and indexed like adData.getImageArray(). initImageArrays sizes
     * them before the pager is built, and loadImages fills them after the window attaches.
     */
    private Bitmap[] images;
    private String[] imageName;
    private ImageView[] imageView;
    private int viewId;
    private TextView title;

    private ViewPager viewPager;
    private RadioGroup indicator;

    /**
     * Timer and task for the adType 2 timeout; both are nulled when cancelled, so cancelTimer and
     * onDetachedFromWindow can run in any order and more than once.
     */
    private Timer tmr;
    private TimerTask doAsynchronousTask;
    /**
     * Read by reportVideoTime, where a value of 1 (set by a tap on "more") forces both the start
     * log and the billing event.
     */
    private int reason = 0;
    /**
     * Must be an Activity for adType 2, because setupWebView casts it; it also registers and
     * unregisters the screen receiver.
     */
    private Context context;
    private View.OnClickListener listener;
    private GarriDor.GarriDorDialogListener dialogListener;
    private RelativeLayout contentLayout;
    private LinearLayout rootLayout;
    /**
     * Shared builder for the video info strip and overlay layers, configured with the icon and
     * description sizes chosen in onCreate.
     */
    private AdControlsView layoutBuilder;
    /**
     * Overlay holding the footer button column built by createFooterButtons; the info tag shows it
     * and hides contentLayout, and infoClose swaps them back.
     */
    private RelativeLayout buttonLayout;
    private RelativeLayout bodyLayout;
    private ImageView infoButton;
    /**
     * Set in onCreate when the image theme is in use and the screen is landscape; it adds the
     * prompt row above the content.
     */
    private boolean isLong = false;
	/**
	 * Registered in onCreate and unregistered in dismiss.
	 */
	private BroadcastReceiver br;

    /**
     * adType 1 shows the ad's images (or its video in landscape), 2 its web page (the context must
     * then be an Activity); theme is the dialog theme.
     */
    public ExitDialog(Context context, AdBasicDTO adData, int adType, int theme,
                      GarriDor.GarriDorDialogListener dialogListener) {
        super(context, theme);
        this.context = context;
        this.adData = adData;
        this.adType = adType;
        this.theme = theme;
        this.dialogListener = dialogListener;
        // One listener instance serves every tagged control. Exceptions from onButtonClicked, such
        // as a JSONException from the notShow branch, are logged instead of reaching the UI
        // thread.
        this.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onButtonClicked((String) v.getTag());
                } catch (Exception e) {
                    InternalLogger.logError(e);
                }
            }
        };
        // The back key and outside touches cannot close the dialog, so every close runs through
        // the overridden dismiss(), which also sets ExitState and unregisters the receiver.
        setCancelable(false);
    }

    /** A dialog that reported its end while being built closes now: dismiss() did nothing then. */
    @Override
    public void show() {
        super.show();
        if (isIgnore) {
            dismiss();
        }
    }

    /** Finish reports 2, a tap on the ad or "more" reports 3 and opens the landing. */
    private void onButtonClicked(String tag) throws Exception {
        // Tags are compared with equals, so a view without a tag throws a NullPointerException,
        // which the shared listener logs.
        if (tag.equals("okbtn")) {
            notifyListener(2);
            if (htmlWebView != null) {
                // Lets the video page report its play time before the dialog closes.
                htmlWebView.loadUrl("javascript:getPlayTime();");
            }
            dismiss();
        } else if (tag.equals("cancelbtn") || tag.equals("close")) {
            dismiss();
        } else if (tag.equals("background") || tag.equals("more")) {
            notifyListener(3);
            if (htmlWebView != null) {
                // Set before asking the page for its play time, so reportVideoTime treats the tap
                // as both a start and a billable view whatever the reported time.
                reason = 1;
                htmlWebView.loadUrl("javascript:getPlayTime();");
            }
            // The click is logged here; handleLanding then adds a "click" frequency count and
            // opens the ad's target.
            AdActionLogger.logClick(context, adData, "");
            handleLanding(adData);
        } else if (tag.equals("info")) {
            // Loads a support page into cacheWebView with the app key, package name and ad id as
            // query parameters. It then swaps the content for the footer overlay and hides the
            // info icon.
            cacheWebView.loadUrl("http://support.adnetwork.example/analyzer.html?utm_medium="
                    + DeviceUtils.getAppKey(context) + "&utm_source=" + context.getPackageName()
                    + "&utm_campaign=" + adData.getId());
            buttonLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        } else if (tag.equals("infoClose")) {
            buttonLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
        } else if (tag.equals("infoLink")) {
            AdClickHandler.openUrl(context, "http://support.adnetwork.example/info.html");
        } else if (tag.equals("notShow")) {
            // Keeps a JSON object that maps ad id to the day it was hidden. For ad 42, the key
            // "42" gets today's eight-digit yyyyMMdd string, replacing any older day for that id.
            // An empty or null preference starts a new object, and a malformed one throws a
            // JSONException that the listener logs.
            String stored = StorageUtils.getPrefString(context, "notShowExitIds");
            JSONObject notShow = new JSONObject();
            if (!TextUtils.isEmpty(stored)) {
                notShow = new JSONObject(stored);
            }
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            notShow.put(String.valueOf(adData.getId()), today);
            StorageUtils.putPrefString(context, "notShowExitIds", notShow.toString());
            // Asks the page in cacheWebView to send its report once the preference is saved.
            cacheWebView.loadUrl("javascript:sendReport();");
        } else if (tag.equals("volume")) {
            // Each tap swaps the speaker icon and tells the player page to mute or unmute, keeping
            // the icon and the page in step.
            volumeOn = !volumeOn;
            if (volumeOn) {
                volumeButton.setImageBitmap(speakerOnBitmap);
                htmlWebView.loadUrl("javascript:setUnMute();");
            } else {
                volumeButton.setImageBitmap(speakerOffBitmap);
                htmlWebView.loadUrl("javascript:setMute();");
            }
        } else if (tag.equals("play")) {
            // Hides the play overlay before asking the page to play; updatePlayButton shows it
            // again when the page reports state 0 or 2.
            playButton.setVisibility(View.GONE);
            htmlWebView.loadUrl("javascript:play();");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternalLogger.logDebug("dialog create");
        try {
            // A 1080px wide screen, for example, gives height 1080/16*9 = 607.5 in float math,
            // which is cast down to 607 where it is used.
            width = ScreenUtil.getScreenWidth(context);
            height = width/16*9;

            // Sizes are tiered by the shorter screen side. Up to 480 uses a 50dp description and a
            // 44dp icon, up to 960 uses 70dp and 66dp, and larger screens keep 100dp and 88dp.
            int defaultDescriptionSize = ScreenUtil.dpToPx(context, 100);
            int defaultIconSize = ScreenUtil.dpToPx(context, 88);

            if (ScreenUtil.getShortSide(this.context) <= 480) {
                defaultDescriptionSize = ScreenUtil.dpToPx(context, 50);
                defaultIconSize = ScreenUtil.dpToPx(context, 44);
            } else if (ScreenUtil.getShortSide(this.context) <= 960) {
                defaultDescriptionSize = ScreenUtil.dpToPx(context, 70);
                defaultIconSize = ScreenUtil.dpToPx(context, 66);
            }
            InternalLogger.logInfo("icon size : " + defaultIconSize);
            InternalLogger.logInfo("desc size : " + defaultDescriptionSize);
            InternalLogger.logInfo("sdk version : 12");

            layoutBuilder = new AdControlsView(context, defaultIconSize, defaultDescriptionSize);
            layoutBuilder.setAdData(adData);
            layoutBuilder.setButtonClickListener(this.listener);


            // requestWindowFeature must run before any content is set, which is why it comes
            // before createContentView. The literal test 12 >= 8 always holds, so any theme but
            // Material light loses its title bar; with Material light the title is removed only in
            // portrait.
            if(Integer.parseInt("12") >= NEW_THEME && this.theme != android.R.style.Theme_Material_Light_Dialog){
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if(ScreenUtil.isLandscape(ScreenUtil.getOrientation(context))){
                    isLong = true;
                }
            } else if(ScreenUtil.isPortrait(ScreenUtil.getOrientation(this.context))){
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            // Listens for screen on and off, but only screen off is acted on.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            br = new ScreenReceiver();
            context.registerReceiver(br, filter);

            createContentView();
        } catch (Exception e) {
            // Any failure while building reports 101 once and dismisses; dismissing here can
            // precede show(), which then closes the dialog again through isIgnore.
            InternalLogger.logError(e);
            notifyListenerOnce(101);
            dismiss();
        }
    }

    /**
     * Pauses the video page when the screen turns off, only for exit-dialog video ads. Any
     * exception, for example from a missing player page, is ignored.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try{
                    // exit dialog type
                    boolean adBanner = false;
                    if(adType == 1) adBanner = true;

                    // video ad
                    boolean adVideo = false;
                    if(adData.getViewType() == 5) adVideo = true;

                    if(adBanner && adVideo){
                        htmlWebView.loadUrl("javascript:pause();");
                    }
                }catch(Exception e){
                }
            }
        }
    }
    /**
     * Builds the view tree for adType. cacheWebView, bodyLayout and contentLayout are created
     * first because every layout path and the click handler use them. An adType other than 1 or 2
     * sets no content.
     */
    private void createContentView()	{

        InternalLogger.logInfo("dialogViewType : " + getTypeName(adType));

        cacheWebView = new AdWebView(context);

        bodyLayout = new RelativeLayout(context);
        contentLayout = new RelativeLayout(context);
        // The same weighted params object is shared by bodyLayout and contentLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bodyLayout.setLayoutParams(lp);
        contentLayout.setLayoutParams(lp);

        LinearLayout root = createRootLayout();
        switch (adType) {
            case 2 : // external web ad
                setupWebView();
                RelativeLayout.LayoutParams buildParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                contentLayout.addView(contentWebView, buildParams);

                // Under the image theme the row uses image buttons, and landscape adds the prompt
                // row on top; Material light falls back to text buttons.
                LinearLayout buttonView = null;
                if(Integer.parseInt("12") >= NEW_THEME && this.theme != android.R.style.Theme_Material_Light_Dialog){
                    buttonView = createImageButtonRow();
                    if(isLong){
                        root.addView(createQuestionLayout());
                    }
                } else {
                    buttonView = createTextButtonRow();
                }

                // The order in root is the prompt row (if any), then the page, then the button
                // row.
                root.addView(contentLayout);
                root.addView(buttonView);

                rootLayout = root;
                setContentView(root);
                // The software layer is applied only on API 14 and 15.
                if((Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // Loading starts after the views are set; the timer below bounds how long the page
                // has to call show().
                contentWebView.loadUrl(adData.getWebViewUrl());

                // If the page has not called show() or cancel() within 1500 ms, the task reports
                // 101 and closes. Timer runs its task on a background thread, so the report and
                // dismiss are posted to the main looper.
                tmr = new Timer();
                doAsynchronousTask = new TimerTask() {
                    @Override
                    public void run() {
                        InternalLogger.logDebug("running timer");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                notifyListenerOnce(101);
                                dismiss();
                            }
                        });
                    }
                };

                tmr.schedule(doAsynchronousTask,1500);
                InternalLogger.logDebug("timer start");
                break;

            case 1 : // exit dialog
                // A video ad in portrait reports 101 and dismisses, while landscape builds the
                // player. Other view types build the pager, with the dot-indicator variant under
                // the image theme.
                InternalLogger.logInfo("ad type : " + getTypeName(adData.getViewType()));

                int orientation = ScreenUtil.getOrientation(context);
                View contentView = null;
                if(adData.getViewType() == 5){
                    if(ScreenUtil.isPortrait(orientation)){
                        notifyListenerOnce(101);
                        dismiss();
                    } else {
                        contentView = createVideoLayout();
                    }
                } else {
                    if(Integer.parseInt("12") >= NEW_THEME && this.theme != android.R.style.Theme_Material_Light_Dialog){
                        contentView = buildIndicatorPagerLayout(root);
                    } else {
                        contentView = buildPagerLayout(root);
                    }
                }
                setContentView(contentView);
                break;

        }
    }

    /**
     * Casting the context to Activity fails for a non-Activity context; that exception is logged,
     * and contentWebView stays null. The close listener cancels the timeout before reporting 101,
     * so the timer does not dismiss again later.
     */
    private void setupWebView() {
        try {
            contentWebView = new ActivityWebView((Activity)this.context, new WebAdCloseListener() {
                @Override
                public void onClose() {
                	cancelTimer();
                    notifyListenerOnce(101);
                    dismiss();
                }
            });
            // Before API 17 page script could reach any injected object by reflection, so no
            // bridge is added there and pages cannot reach show, close or cancel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                contentWebView.addJavascriptInterface(new ActionBridge(), "GarriDor");
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    /**
     * The page calls these as GarriDor.show(), close() and cancel(), and they run on the WebView's
     * JavaScript thread. show() cancels the timeout and reports 100 once, close() reports 3
     * without closing, and cancel() reports 101 once and dismisses. Because show() and cancel()
     * both go through notifyListenerOnce, whichever comes first is the one reported.
     */
    public class ActionBridge {
        @JavascriptInterface
        public void show() {
            InternalLogger.logDebug("show");
            cancelTimer();
            notifyListenerOnce(100);
        }

        @JavascriptInterface
        public void close() {
            InternalLogger.logDebug("close");
            notifyListener(3);
        }

        @JavascriptInterface
        public void cancel() {
            InternalLogger.logDebug("cancel");
            cancelTimer();
            notifyListenerOnce(101);
            dismiss();
        }
    }

    /**
     * Each reference is nulled after it is cancelled, so calls from the bridge, the close listener
     * and the detach path do not act twice.
     */
    private void cancelTimer() {
        try {
            if (doAsynchronousTask != null) {
                doAsynchronousTask.cancel();
                doAsynchronousTask = null;
            }
            if (tmr != null) {
                tmr.cancel();
                tmr = null;
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    // Notifies the listener only for the first result.
    private synchronized void notifyListenerOnce(int index) {
        InternalLogger.logInfo("isIgnore : " + isIgnore);
        if (!isIgnore) {
            isIgnore = true;
            notifyListener(index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        InternalLogger.logDebug("onStart");
        /*
         * handle titleview
         */
        int version = Build.VERSION.SDK_INT;
        try {
            title = (TextView) findViewById(android.R.id.title);
            if(title !=null){
            	 title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL );
                 if(version >= Build.VERSION_CODES.LOLLIPOP){
                 	// -1 is the ARGB value of opaque white; only Material light switches the title
                 	// to black.
                 	int color = -1;
                 	if(this.theme == android.R.style.Theme_Material_Light_Dialog) color = Color.BLACK;
                 	title.setTextColor(color);
                     int padding = ScreenUtil.dpToPx(context, 20);
                     title.setPadding(padding, padding, padding, padding);
                 }else{
                     title.setTextColor(Color.parseColor("#33b5e5")); //Title색상변경
                 }

            }

            // Theme_Dialog gets a white window background.
            if(this.theme == android.R.style.Theme_Dialog){
                this.getWindow().setBackgroundDrawableResource(android.R.color.white);
            }
            boolean newSdk = false;
            if(Integer.parseInt("12") >= NEW_THEME ) newSdk = true;

            boolean lollipop = false;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) lollipop = true;

            boolean materialTheme = false;
            if(this.theme == android.R.style.Theme_Material_Light_Dialog) materialTheme = true;

            // newSdk is always true since 12 >= 8, so the root turns dark gray before Lollipop or
            // whenever the theme is not Material light. rootLayout is null if no content was
            // built, and the resulting exception goes to the catch below.
            if(newSdk && (lollipop || !materialTheme)){
                rootLayout.setBackgroundColor(Color.DKGRAY);
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
            notifyListenerOnce(101);
            dismiss();
        }

    }

    /**
     * Pager variant used with Material light: plain radio buttons serve as the indicator, with a
     * text button row below. Indicator buttons are added only when there are two or more images.
     */
    private View buildPagerLayout(LinearLayout root){
        int size = adData.getImageArray().size();
        initImageArrays(size);

        LinearLayout indicatorPagerLayout = new LinearLayout(context);
        indicatorPagerLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorPagerLayout.setGravity(Gravity.CENTER);

        createIndicator();

        for(int i = 0; i < size; i++){
            createImageView(i);
            if(size > 1){
                RadioButton btn = new RadioButton(context);
                // Ids are offset by 5320 so the group's checked id maps back to a page: the third
                // button has id 5322 and selects page 2.
                btn.setId((i + 5320) );
                indicator.addView(btn);
            }
        }

        setupPager(size, indicatorPagerLayout);

        LinearLayout buttonView = createTextButtonRow();
        root.addView(bodyLayout);
        root.addView(buttonView);

        rootLayout = root;
        return root;
    }


    /**
     * Same pager as buildPagerLayout, but with asset-drawn dots. Each radio button gets a 15dp box
     * with 10dp scaled focus and normal bitmaps, and the prompt row is added above in landscape.
     */
    private View buildIndicatorPagerLayout(LinearLayout root){
        /**
        * Indicator Pager Layout
        */
        int size = adData.getImageArray().size();
        initImageArrays(size);

        LinearLayout indicatorPagerLayout = new LinearLayout(context);
        indicatorPagerLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorPagerLayout.setGravity(Gravity.CENTER);

        createIndicator();

        int indicatorSize = ScreenUtil.dpToPx(context, 15);
        int mediaSize = ScreenUtil.dpToPx(context, 10);

        for(int i = 0; i < size; i++){
            createImageView(i);
            if(size > 1){
                RadioButton btn = new RadioButton(context);
                btn.setId((i + 5320) );

                // The two asset bitmaps are loaded and scaled again for every button.
                Bitmap focusBitmap = BitmapLoader.loadAssetBitmap("indi_focus.png");
                Bitmap normalBitmap = BitmapLoader.loadAssetBitmap("indi_normal.png");

                Bitmap resizedFocusBitmap = Bitmap.createScaledBitmap(focusBitmap, mediaSize, mediaSize, true);
                Bitmap resizedNormalBitmap = Bitmap.createScaledBitmap(normalBitmap, mediaSize, mediaSize, true);

                BitmapDrawable focusBg = new BitmapDrawable(context.getResources(),resizedFocusBitmap);
                BitmapDrawable notfocusBg = new BitmapDrawable(context.getResources(),resizedNormalBitmap);

                // A StateListDrawable uses the first state set that matches. Checked buttons
                // therefore get the focus image from the earlier entries, and the final empty set
                // gives everything else the normal image.
                StateListDrawable sld = new StateListDrawable();
                sld.addState(new int[]{
                                android.R.attr.state_checked,
                                -android.R.attr.state_window_focused},
                        focusBg);
                sld.addState(new int[]{
                                -android.R.attr.state_checked,
                                -android.R.attr.state_window_focused},
                        notfocusBg);
                sld.addState(new int[]{android.R.attr.state_checked}, focusBg);
                sld.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, focusBg);
                sld.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, notfocusBg);
                sld.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_focused}, focusBg);
                sld.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_focused}, notfocusBg);
                sld.addState(new int[]{android.R.attr.state_checked}, focusBg);
                sld.addState(new int[]{-android.R.attr.state_checked}, notfocusBg);
                sld.addState(new int[]{}, notfocusBg);

                btn.setWidth(indicatorSize);
                btn.setHeight(indicatorSize);
                btn.setButtonDrawable(sld);

                indicator.addView(btn);
            }
        }

        setupPager(size, indicatorPagerLayout);

        LinearLayout buttonView = createImageButtonRow();
        if(isLong){
            root.addView(createQuestionLayout());
        }
        root.addView(bodyLayout);
        root.addView(buttonView);

        rootLayout = root;
        return root;
    }

    /**
     * All three arrays share the image count, and loadImages and onDetachedFromWindow index them
     * with the same i.
     */
    private void initImageArrays(int size){
        imageView = new ImageView[size];
        images = new Bitmap[size];
        imageName = new String[size];
    }

    /**
     * GIF file names get a GifImageView so that loadImages and page selection can cast to it, and
     * other names get a plain ImageView. Both stretch to fill the pager with FIT_XY.
     */
    private void createImageView(int i){
        if(GifUtil.isGif(adData.getImageArray().get(i))){
            imageView[i] = new GifImageView(context);
        } else {
            imageView[i] = new ImageView(context);
        }
        imageView[i].setId(viewId);
        imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView[i].setLayoutParams(lp);
    }

    /**
     * The group drives the pager: checking a button moves to page id minus 5320, and setupPager's
     * page listener checks the matching button back, keeping the two in step.
     */
    private void createIndicator(){
        int margin = ScreenUtil.dpToPx(context, 10);

        indicator = new RadioGroup(context);
        indicator.setOrientation(RadioGroup.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(0, 0, 0, margin);
        indicator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                viewPager.setCurrentItem(checkedId - 5320);
            }
        });
    }

    /**
     * Attaches the pager to contentLayout and adds the indicator bottom-aligned when there is more
     * than one image. It then adds the 20dp info icon at the top right and stacks buttonLayout,
     * contentLayout and infoButton in bodyLayout, where later children draw on top.
     */
    private void setupPager(int size, LinearLayout indicatorPagerLayout) {
        int margin = 0;

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new ImagePagerAdapter(context, imageView));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                RadioButton rbtn = (RadioButton) indicator.getChildAt(position);
                rbtn.setChecked(true);
                if(imageView[position] instanceof GifImageView){
                    ImageCache cache = new ImageCache(context);
                    File file = new File(cache.getCachedPath(imageName[position]));
                    if(!((GifImageView)imageView[position]).isAnimating()){
                        ((GifImageView)imageView[position]).setGif(GifUtil.loadGif(file));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        contentLayout.addView(viewPager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if(size>1){
            ((RadioButton) indicator.getChildAt(0)).setChecked(true);

            indicatorPagerLayout.addView(indicator,new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            contentLayout.addView(indicatorPagerLayout, lp);
        }

        margin = ScreenUtil.dpToPx(context, 5);
        int infoSize = ScreenUtil.dpToPx(context, 20);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(infoSize, infoSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(margin, margin, margin, 0);
        infoButton = new ImageView(context);
        infoButton.setTag("info");
        infoButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Color.alpha(0) evaluates to 0, a fully transparent background.
        infoButton.setBackgroundColor(Color.alpha(0));
        infoButton.setLayoutParams(lp);
        infoButton.setOnClickListener(this.listener);
        final Bitmap infoBitmap = BitmapLoader.loadAssetBitmap("info05.png");
        infoButton.setImageBitmap(infoBitmap);

        createFooterButtons();
        // Order matters here: buttonLayout goes in first, so contentLayout and the info icon draw
        // above it.
        bodyLayout.addView(buttonLayout);
        bodyLayout.addView(contentLayout);
        bodyLayout.addView(infoButton);
    }

    /**
     * Builds the overlay that the info tag shows: a vertical column of the not-show, info and
     * close buttons from ButtonFactory, all wired to the shared listener. Exceptions while
     * building are ignored.
     */
    private void createFooterButtons() {
        try {
            buttonLayout = CloseLayerFactory.createLayer(this.context);

            LinearLayout buttonContainer = new LinearLayout(context);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);

            Button noneAd = ButtonFactory.createInfoButton(this.context);
            noneAd.setOnClickListener(this.listener);

            Button noneAdToday = ButtonFactory.createNotShowButton(this.context);
            noneAdToday.setOnClickListener(this.listener);

            Button closeBtn = ButtonFactory.createCloseButton(this.context);
            closeBtn.setOnClickListener(this.listener);

            buttonContainer.addView(noneAdToday);
            buttonContainer.addView(noneAd);
            buttonContainer.addView(closeBtn);
            buttonLayout.addView(buttonContainer);

        } catch (Exception e) {
        }
    }

    /**
     * Stacks the player with its overlays, a white info strip sized by screen tier, and the image
     * button row; the stack also becomes rootLayout for onStart's background. Up to a 480 short
     * side it uses a 20.42dp top and a 48.33dp title, up to 960 it uses 30.33dp and 63.34dp, and
     * larger screens use 40.67dp and 97.67dp.
     */
    private LinearLayout createVideoLayout(){
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        int top = ScreenUtil.dpToPx(context, 40.67f);
        int title_size = ScreenUtil.dpToPx(context, 97.67f);

        if (ScreenUtil.getShortSide(this.context) <= 480) {
            top = ScreenUtil.dpToPx(context, 20.42f);
            title_size = ScreenUtil.dpToPx(context, 48.33f);
        }else if(ScreenUtil.getShortSide(this.context) <= 960){
            top = ScreenUtil.dpToPx(context, 30.33f);
            title_size = ScreenUtil.dpToPx(context, 63.34f);
        }

        LinearLayout infoLayout = layoutBuilder.createInfoLayout(title_size, top );
        infoLayout.setBackgroundColor(Color.WHITE);

        layout.addView(createVideoControls());
        layout.addView(infoLayout);
        layout.addView(createImageButtonRow());
        rootLayout = layout;
        return layout;
    }

    /**
     * The web view is added first and the volume, play and close layers on top, each sized width
     * by the 16:9 height so they cover the player exactly. The speaker bitmaps are kept in fields
     * for volume toggling.
     */
    private RelativeLayout createVideoControls(){
        speakerOnBitmap = BitmapLoader.loadAssetBitmap("speaker_on.png");
        speakerOffBitmap = BitmapLoader.loadAssetBitmap("speaker_off.png");
        Bitmap playBitmap = BitmapLoader.loadAssetBitmap("btn_play.png");
        Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("btn_video_close.png");

        RelativeLayout layout = new RelativeLayout(context);

        volumeButton = new ImageView(context);
        volumeButton.setTag("volume");
        volumeButton.setOnClickListener(this.listener);
        volumeButton.setImageBitmap(speakerOffBitmap);
        RelativeLayout volumeLayout = layoutBuilder.createVolumeLayout(volumeButton);

        playButton = new ImageView(context);
        playButton.setTag("play");
        playButton.setOnClickListener(this.listener);
        playButton.setImageBitmap(playBitmap);
        RelativeLayout playLayout = layoutBuilder.createPlayLayout(playButton);

        ImageView closeButton = new ImageView(context);
        closeButton.setTag("close");
        closeButton.setOnClickListener(this.listener);
        closeButton.setImageBitmap(closeBitmap);
        RelativeLayout closeLayout = layoutBuilder.createCloseLayout(closeButton);

        layout.addView(createHtmlWebView());
        layout.addView(volumeLayout, new RelativeLayout.LayoutParams((int)width, (int)height));
        layout.addView(playLayout, new RelativeLayout.LayoutParams((int)width, (int)height));
        layout.addView(closeLayout, new RelativeLayout.LayoutParams((int)width, (int)height));

        return layout;
    }

    /**
     * Loads generated player HTML, built from the ad's URL and auto-play flag, as inline data
     * instead of navigating to a page. Returning false from shouldOverrideUrlLoading lets the
     * WebView follow links itself.
     */
    private WebView createHtmlWebView(){
        htmlWebView = new WebView(context);
        WebViewHelper.setupBasicWebView(htmlWebView, new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                return false;
            }
        });

        htmlWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)height));
        String html = CommonConfig.buildVideoPlayerHtml(adData.getWebViewUrl(), adData.getAutoPlay());
        htmlWebView.loadData(html, "text/html", "utf-8");
        
        // no bridge below API 17, where page script could reach it by reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	htmlWebView.addJavascriptInterface(new TimerBridge(), "GarriDor");
        }

        return htmlWebView;
    }
    
    /**
     * The player page calls GarriDor.checkTime with the elapsed play time and GarriDor.stateChange
     * with its player state; both run on the JavaScript thread.
     */
    public class TimerBridge {
        @JavascriptInterface
        public void checkTime(int time) {
        	reportVideoTime(time);
        }

        @JavascriptInterface
        public void stateChange(int state) {
        	handleStateChange(state);
        }
    }
    
    /**
     * A 44dp row with the fixed prompt text in light gray at 18sp, indented 25dp; it is added only
     * in landscape under the image theme.
     */
    private LinearLayout createQuestionLayout(){

        int paddingRight = ScreenUtil.dpToPx(context, 25);
        int height = ScreenUtil.dpToPx(context, 44);

        LinearLayout container = new LinearLayout(context);

        container.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        lp.weight = 11f;

        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setLayoutParams(lp);
        textContainer.setPadding(paddingRight, 0, 0, 0);

        TextView text = new TextView(context);
        text.setTextColor(Color.rgb(204, 204, 204));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setText("종료 하시겠습니까?");
        textContainer.addView(text, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        container.addView(textContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height));
        return container;
    }

    /**
     * Vertical wrap-content container that the adType 2 and pager layouts fill; the video layout
     * replaces it as rootLayout.
     */
    private LinearLayout createRootLayout(){

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setLayoutParams(lp);

        return root;
    }
    /**
     * Two text buttons tagged okbtn and cancelbtn; the cancel button is added first, so it sits on
     * the left.
     */
    private LinearLayout createTextButtonRow(){

        LinearLayout buttonView;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, 0, 0);
        buttonView = new LinearLayout(context);
        buttonView.setOrientation(LinearLayout.HORIZONTAL);

        Button left = createButton("종료");
        Button right = createButton("취소");

        left.setTag("okbtn");
        left.setOnClickListener(this.listener);
        right.setTag("cancelbtn");
        right.setOnClickListener(this.listener);

        buttonView.addView(right);
        buttonView.addView(left);

        buttonView.setLayoutParams(lp);

        return buttonView;
    }

    /**
     * Uses the same tags as the text row, but the button names are asset files drawn as
     * backgrounds; the row is 44dp tall with 2dp margins.
     */
    private LinearLayout createImageButtonRow(){

        LinearLayout buttonView;
        int padding = 2;
        int paddingSize = ScreenUtil.dpToPx(context, padding);
        int height = ScreenUtil.dpToPx(context, 44);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        buttonParams.setMargins(paddingSize, paddingSize, paddingSize, paddingSize);
        buttonView = new LinearLayout(context);
        buttonView.setOrientation(LinearLayout.HORIZONTAL);

        Button left = createButton("btn_finish.png");
        Button right = createButton("btn_cancel.png");

        left.setTag("okbtn");
        left.setOnClickListener(this.listener);
        right.setTag("cancelbtn");
        right.setOnClickListener(this.listener);

        buttonView.addView(right);
        buttonView.addView(left);

        buttonView.setLayoutParams(buttonParams);

        return buttonView;
    }

    /**
     * Under the image theme, text is an asset file name loaded as the background; otherwise it is
     * the label. From Lollipop on, the two labels used by createTextButtonRow get their own colors
     * and any other label is blue, over a transparent-to-gray state drawable; earlier versions use
     * black text on white-to-gray.
     */
    private Button createButton(String text) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,1);
        Button btn = new Button(context);
        btn.setLayoutParams(lp);

        if(Integer.parseInt("12") >= NEW_THEME && this.theme != android.R.style.Theme_Material_Light_Dialog){
            Bitmap bitmap = BitmapLoader.loadAssetBitmap(text);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(drawable);
            } else {
                btn.setBackgroundDrawable(drawable);
            }
        } else {
            btn.setText(text);
            try{
                btn.setTextColor(Color.BLACK);
            }catch(Exception e){
                InternalLogger.logError(e);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                try{
                    if(text.equals("취소")){
                        btn.setTextColor(Color.parseColor("#CF4B4F"));
                    }else if(text.equals("종료")){
                        btn.setTextColor(Color.parseColor("#6E6E6E"));
                    }
                    else{
                        btn.setTextColor(Color.parseColor("#2962FF"));
                    }
                }catch(Exception e){
                    InternalLogger.logError(e);
                }
                btn.setBackground(ButtonFactory.createColorStateDrawable(Color.TRANSPARENT, Color.GRAY));
            } else {
                try{
                    btn.setTextColor(Color.BLACK);
                }catch(Exception e){
                    InternalLogger.logError(e);
                }
                StateListDrawable sd = ButtonFactory.createColorStateDrawable(Color.WHITE, Color.GRAY);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn.setBackground(sd);
                } else {
                    btn.setBackgroundDrawable(sd);
                }
            }
        }
        return btn;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        InternalLogger.logDebug("onAttachedToWindow");
        try {
            // Only exit-dialog image ads load bitmaps here; the video path builds no pager.
            if(adType == 1 && adData.getViewType() != 5){
                loadImages();
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
            notifyListener(101);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        InternalLogger.logDebug("dismiss");
        ExitState.dismissed = true;
        ScreenUtil.applyPendingAdState(context, pendingAdState);
    	try{
            context.unregisterReceiver(br);
    	} catch(Exception e) {}
    }

    @Override
    protected void onStop() {
        super.onStop();
        ScreenUtil.applyPendingAdState(context, pendingAdState);
    }

    /**
     * For each image, takes the bitmap from ImageCache and records its name for GIF reloads on
     * page change; GIFs play from the cached file and other images show the bitmap. A missing
     * bitmap dismisses the dialog. Each image also resizes the layout and becomes an ad tap
     * target, so the last image's size decides the final layout.
     */
    private void loadImages(){
        ImageCache cache = new ImageCache(this.context);
        ArrayList<String> imageArray = adData.getImageArray();
        for(int i = 0; i < imageArray.size(); i++){
            images[i] = cache.getBitmap(imageArray.get(i));
            imageName[i] = imageArray.get(i);
            if(images[i] != null){
                if(GifUtil.isGif(imageArray.get(i))){
                    File file = new File(cache.getCachedPath(imageArray.get(i)));
                    if(!((GifImageView)imageView[i]).isAnimating()){
                        ((GifImageView)imageView[i]).setGif(GifUtil.loadGif(file));
                    }
                } else {
                    imageView[i].setImageBitmap(images[i]);
                }
            } else {
                this.dismiss();
            }
            adjustSizeToBitmap(imageView[i],images[i]);

            imageView[i].setTag("background");
            imageView[i].setOnClickListener(this.listener);
        }

        // The impression and the "view" frequency are counted once per load, after all images are
        // set.
        AdActionLogger.logImpression(context, adData, "");
        AdEventTracker.getInstance().incrementFrequency(context, adData, "view");

        try{
            // Auto-landing ads open their target at once and report 3 as a tap would; exceptions
            // here are ignored, and the dialog stays open.
            if(adData.getIsAutoLanding()){
                notifyListener(3);
                AdActionLogger.logAutoLanding(context, adData, "");
                handleLanding(adData);
            }
        }catch(Exception e){
        }
    }

    private void notifyListener(int index)
    {
        if (this.dialogListener != null)
            this.dialogListener.onDismissSelectedButton(index);
    }

    /**
     * Counts a "click" frequency and hands the ad to AdClickHandler; it is protected, so
     * subclasses can override it.
     */
    protected void handleLanding(final AdBasicDTO data) {
        AdEventTracker.getInstance().incrementFrequency(context, data, "click");
        AdClickHandler.handleClick(context, data);
    }

    /**
     * Fits the pager to the bitmap's aspect ratio. In portrait, heights are set from a 20dp
     * inset; in landscape, widths are set and the views are centered, using a 50dp inset.
     */
    private void adjustSizeToBitmap(ImageView view,Bitmap bitmap){

        int orientation = ScreenUtil.getOrientation(context);
        if(ScreenUtil.isPortrait(orientation)){
            // Portrait fixes the height: body, content, pager, overlay and image all get the
            // fitted height from the bitmap's aspect ratio with a 20dp inset.
            int size = ScreenUtil.dpToPx(context, 20);
            float newHeight = ScreenUtil.getFitHeight(context, bitmap.getWidth(), bitmap.getHeight(), size);

            bodyLayout.getLayoutParams().height=(int)newHeight;
            contentLayout.getLayoutParams().height=(int)newHeight;
            viewPager.getLayoutParams().height=(int)newHeight;
            buttonLayout.getLayoutParams().height=(int)newHeight;
            view.getLayoutParams().height=(int)newHeight;
        } else if(ScreenUtil.isLandscape(orientation)){
            // Landscape fixes the width with a 50dp inset. Centering rules keep the narrowed pager
            // and overlay in the middle, and the pager's parent, contentLayout, is narrowed too.
            int size = ScreenUtil.dpToPx(context, 50);

            float newWidth = ScreenUtil.getFitWidth(context, bitmap.getWidth(), bitmap.getHeight(), size);

            viewPager.getLayoutParams().width=(int)newWidth;
            ((RelativeLayout.LayoutParams)buttonLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonLayout.getLayoutParams().width=(int)newWidth;
            ((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout)viewPager.getParent()).getLayoutParams().width=(int)newWidth;
            view.getLayoutParams().width=(int)newWidth;
        }


    }

    @Override
    public void onDetachedFromWindow() {
    	// The whole body sits in a catch-all, so super.onDetachedFromWindow runs even when a step
    	// fails.
    	try{
    		// adType 2 removes the page from its parent before destroying it, then cancels the
    		// timeout.
    		if (adType == 2) {
                ((ViewGroup) contentWebView.getParent()).removeView(contentWebView);
                contentWebView.removeAllViews();
                contentWebView.destroy();

                if (doAsynchronousTask != null) {
                    doAsynchronousTask.cancel();
                    doAsynchronousTask = null;
                }
                if (tmr != null) {
                    tmr.cancel();
                    tmr = null;
                }
    		} else {
                // Image ads stop GIFs, drop the drawables and recycle the bitmaps; video ads
                // remove and destroy the player page.
                if(adData.getViewType() != 5){
                    for(int i=0; i < imageView.length; i++) {
                        try{
                            if(imageView[i] instanceof GifImageView){
                                ((GifImageView)imageView[i]).stopAnimation();
                            }
                        }catch(Exception e){
                            InternalLogger.logError(e);
                        }
                        imageView[i].setImageDrawable(null);

                        // Bitmaps are recycled only after their views drop them, so nothing draws
                        // a recycled bitmap.
                        images[i].recycle();
                        images[i] = null;
                    }
                } else {
    			    ((ViewGroup) htmlWebView.getParent()).removeView(htmlWebView);
                    htmlWebView.removeAllViews();
                    htmlWebView.destroy();
                    htmlWebView = null;
                }
    		}
            if(cacheWebView != null){
                cacheWebView.clearHistory();
                cacheWebView.clearCache(true);
                try{
                    // From API 18 the page is replaced with about:blank, and earlier versions use
                    // clearView, before the view is destroyed.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                        cacheWebView.loadUrl("about:blank");
                    } else {
                        cacheWebView.clearView();
                    }
                } catch(Exception e) {
                }
                cacheWebView.destroy();
            }
            if(rootLayout != null) rootLayout.removeAllViews();
    	} catch(Exception e) {

    	}
        super.onDetachedFromWindow();
    }

    /**
     * With a billing term of 15 and reports of 5, 10 and 15, the start log fires at 5 and the
     * billing increment at 15, and neither fires again. A tap that set reason to 1 fires both on
     * the next report, whatever the time.
     */
    private void reportVideoTime(int time) {
        try {
            InternalLogger.logInfo("video running time : " + time);
            if(!isVideoStart){
                if(time > 0 || reason == 1) {
                    isVideoStart = true;
                    AdActionLogger.logVideoTime(context, adData, reason, time);
                }
            }
            InternalLogger.logInfo("billing time : " + adData.getFrequencyVideoTerm());
            InternalLogger.logInfo("reason : " + reason);

            if(!isReportTime){
                if((time >= adData.getFrequencyVideoTerm() || reason == 1 )) {
                    isReportTime = true;
                    AdEventTracker.getInstance().incrementFrequency(context, adData, "click");
                }
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }

    }

    /**
     * The literal test always holds, so every state reaches updatePlayButton.
     */
    private void handleStateChange(int state) {
        try {
        	if (Integer.parseInt("12") >= NEW_THEME) {
        		updatePlayButton(state);
        	}
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }
    /**
     * Bridge calls arrive off the UI thread, so the visibility change is posted to the main
     * looper. States 0 and 2 show the play overlay, 1 hides it, and any other state leaves it as
     * it is.
     */
    private void updatePlayButton(final int state){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                switch(state) {
                    case 0:
                    case 2:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        playButton.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Log labels only: 2 and 3 share a name, and unknown values give "ERROR".
     */
    private String getTypeName(int type) {
        switch (type) {
            case 1:
                return "TYPE_EXITDIALOG";
            case 2:
            case 3:
                return "TYPE_EXTERNAL_WEB_AD";
            case 5:
                return "TYPE_VIDEO";
            default:
                return "ERROR";
        }
    }
}
