/*
 * Plays the exit ad's video inside an ExitDialogBase dialog, using a WebView with native volume,
 * play and close overlays, an info strip and a button row beneath. onCreate registers a screen
 * receiver that pauses playback when the screen turns off, and onHidden unregisters it and
 * destroys the WebView. onContentCreated dismisses the dialog in landscape; otherwise it builds
 * controlsView first, because the layout code needs it. Button taps reach onButtonClicked by tag
 * and drive the page through javascript: URLs. Page script calls back through VideoBridge with the
 * play time and player state, which lead to one-time play and click reports and to play-button
 * visibility.
 */
package com.co.garridor.sdk.exit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.common.CommonConfig;
import com.co.garridor.sdk.common.WebViewHelper;
import com.co.garridor.sdk.common.view.AdControlsView;
import com.co.garridor.sdk.util.AdActionLogger;
import com.co.garridor.sdk.util.AdClickHandler;
import com.co.garridor.sdk.util.AdEventTracker;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * Video variant of the exit dialog. Its WebView lives from content creation until onHidden.
 */
public class ExitVideoDialog extends ExitDialogBase {

    /**
     * Starts false to match the muted speaker image shown first.
     */
    private boolean volumeOn = false;
    private Bitmap speakerOnBitmap;
    private Bitmap speakerOffBitmap;

    private AdControlsView controlsView;

    private ImageView volumeButton;

    private ImageView playButton;

    /**
     * One-shot flags. Each report in reportPlayTime is made at most once per dialog, and the
     * "more" button sets clickReported ahead of time.
     */
    private boolean startReported = false;
    private boolean clickReported = false;

    /**
     * 0 unless "more" was tapped, which sets 1. It is passed to logVideoTime and forces both
     * reports regardless of play time.
     */
    private int reason = 0;
    private WebView webView = null;

    private BroadcastReceiver screenReceiver;

    public ExitVideoDialog(Context context, AdBasicDTO adData, int adType,
            int dialogType, int adSlot) {
        super(context, adData, adType, dialogType, adSlot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        // Registered on context and paired with the unregister in onHidden.
        context.registerReceiver(screenReceiver, screenFilter);
    }

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only screen-off acts. Once onHidden has cleared webView, the call throws and the
                // catch ignores it.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    webView.loadUrl("javascript:pause();");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The screen receiver is unregistered and the WebView detached and destroyed when hidden.
     * After that, webView is null, so later javascript calls throw and are caught or fail.
     */
    @Override
    protected void onHidden() {
        // Order matters: the WebView is detached from its parent before destroy(), and the field
        // is cleared last.
        context.unregisterReceiver(screenReceiver);
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onContentCreated(LinearLayout layout) {
        if (ScreenUtil.isLandscape(orientation)) {
            dismissWithCode(98);
            dismiss();
        } else {
            // initControls must run first, because createMainLayout, reached through initLayout,
            // calls controlsView's factory methods.
            initControls();
            initLayout();
        }
    }

    /**
     * The WebView is added first, so the volume, play and close layouts, each sized to the full
     * screen, draw over the video.
     */
    private RelativeLayout createMainLayout() {
        Bitmap imgPlay = null;
        Bitmap imgClose = null;
        speakerOnBitmap = BitmapLoader.loadAssetBitmap("speaker_on.png");
        speakerOffBitmap = BitmapLoader.loadAssetBitmap("speaker_off.png");
        imgPlay = BitmapLoader.loadAssetBitmap("btn_play.png");
        imgClose = BitmapLoader.loadAssetBitmap("btn_video_close.png");

        RelativeLayout layout = new RelativeLayout(context);

        // volume controller / play button / close button
        volumeButton = new ImageView(context);
        volumeButton.setTag("volume");
        volumeButton.setOnClickListener(buttonClickListener);
        volumeButton.setImageBitmap(speakerOffBitmap);
        RelativeLayout volumeLayout = controlsView.createVolumeLayout(volumeButton);

        playButton = new ImageView(context);
        playButton.setTag("play");
        playButton.setOnClickListener(buttonClickListener);
        playButton.setImageBitmap(imgPlay);
        RelativeLayout playLayout = controlsView.createPlayLayout(playButton);

        ImageView closeButton = new ImageView(context);
        closeButton.setTag("close");
        closeButton.setOnClickListener(buttonClickListener);
        closeButton.setImageBitmap(imgClose);
        RelativeLayout closeLayout = controlsView.createCloseLayout(closeButton);

        layout.addView(createWebView());
        layout.addView(volumeLayout,
                new RelativeLayout.LayoutParams((int) screenWidth,
                        (int) screenHeight));
        layout.addView(playLayout,
                new RelativeLayout.LayoutParams((int) screenWidth,
                        (int) screenHeight));
        layout.addView(closeLayout,
                new RelativeLayout.LayoutParams((int) screenWidth,
                        (int) screenHeight));
        return layout;
    }

    @Override
    protected void onShown() {
    }

    /**
     * Returning false keeps every link inside this WebView. The player page is generated from the
     * ad's URL and autoplay setting and loaded as inline HTML.
     */
    private WebView createWebView() {
        webView = new WebView(context);
        WebViewHelper.setupBasicWebView(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) screenHeight));

        String url = adData.getWebViewUrl();
        String videoHtml = CommonConfig.buildVideoPlayerHtml(url, adData.getAutoPlay());
        webView.loadData(videoHtml, "text/html", "utf-8");

        // Below API 17 page script could reach any injected object by reflection, so no bridge is
        // added there and the page gets no callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page script reaches VideoBridge under this name. Its methods run on the WebView's
            // bridge thread, not the UI thread.
            webView.addJavascriptInterface(new VideoBridge(), "GarriDor");
        }

        return webView;
    }


    public class VideoBridge {

        /**
         * Page script reports the current playback time here; it is handled by reportPlayTime.
         */
        @JavascriptInterface
        public void checkTime(int time) {
            reportPlayTime(time);
        }

        @JavascriptInterface
        public void stateChange(int state) {
            onPlayState(state);
        }
    }

    /**
     * Built only once. Sizes depend on the screen's short side: up to 480 gives a 44dp icon and
     * 50dp description, up to 960 gives 66dp and 70dp, and larger gives 88dp and 100dp. A short
     * side of 720, for example, falls in the middle tier.
     */
    private void initControls() {
        if (controlsView == null) {
            int descSize = ScreenUtil.dpToPx(context, 100);
            int iconSize = ScreenUtil.dpToPx(context, 88);

            if (ScreenUtil.getShortSide(context) <= 480) {
                descSize = ScreenUtil.dpToPx(context, 50);
                iconSize = ScreenUtil.dpToPx(context, 44);
            } else if (ScreenUtil.getShortSide(context) <= 960) {
                descSize = ScreenUtil.dpToPx(context, 70);
                iconSize = ScreenUtil.dpToPx(context, 66);
            }
            InternalLogger.logDebug("icon size : " + iconSize);
            InternalLogger.logDebug("desc size : " + descSize);

            controlsView = new AdControlsView(context, iconSize, descSize);
            controlsView.setAdData(adData);
            controlsView.setButtonClickListener(buttonClickListener);
        }

    }

    /**
     * Stacks the video area, a white info strip and the image button row vertically, then hands
     * the stack to the base class through contentLayout. The strip's size uses the same short-side
     * tiers as initControls.
     */
    private void initLayout() {
        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        int infoMargin = ScreenUtil.dpToPx(context, 40.67f);
        int infoHeight = ScreenUtil.dpToPx(context, 97.67f);

        if (ScreenUtil.getShortSide(context) <= 480) {
            infoMargin = ScreenUtil.dpToPx(context, 20.42f);
            infoHeight = ScreenUtil.dpToPx(context, 48.33f);
        } else if (ScreenUtil.getShortSide(context) <= 960) {
            infoMargin = ScreenUtil.dpToPx(context, 30.33f);
            infoHeight = ScreenUtil.dpToPx(context, 63.34f);
        }

        LinearLayout bodyContentLayout = controlsView.createInfoLayout(infoHeight, infoMargin);
        bodyContentLayout.setBackgroundColor(Color.WHITE);

        bodyLayout.addView(createMainLayout());
        bodyLayout.addView(bodyContentLayout);
        bodyLayout.addView(createImageButtonLayout());
        contentLayout = bodyLayout;
    }

    private void trackClick(AdBasicDTO adData) {
        AdEventTracker.getInstance().incrementFrequency(context, adData, "click");
        AdClickHandler.handleClick(context, adData);
    }

    /**
     * Flips volumeOn (the player starts muted), unmutes or mutes the page to match and shows the
     * image for the new state.
     */
    private void createMessageView() {
        try {
            // The flag is flipped before the script call, so the javascript matches the new state.
            volumeOn = !volumeOn;
            webView.loadUrl(volumeOn ? "javascript:setUnMute();" : "javascript:setMute();");

            Bitmap image = null;
            if (volumeOn) {
                image = speakerOnBitmap;
            } else {
                image = speakerOffBitmap;
            }

            if (volumeButton != null) {
                volumeButton.setImageBitmap(image);
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    @Override
    protected void onButtonClicked(String tag) {
        // requestPlayTime runs before dismiss so the page is asked for its time while the WebView
        // still exists. It only asks for view type 5.
        if (tag.equals("okbtn")) {
            notifyDismissed(2);
            requestPlayTime();
            dismiss();
        } else if (tag.equals("cancelbtn") || tag.equals("close")) {
            requestPlayTime();
            dismiss();
        } else if (tag.equals("more")) {
            // reason 1 makes reportPlayTime log the play, even at zero playback time; trackClick
            // counts the click, so reportPlayTime counts none.
            reason = 1;
            clickReported = true;
            notifyDismissed(3);
            // Pausing first fixes the time that getPlayTime returns. The result comes back through
            // checkTime with reason already 1.
            webView.loadUrl("javascript:pause();");
            webView.loadUrl("javascript:getPlayTime();");
            trackClick(adData);
        } else if (tag.equals("volume")) {
            createMessageView();
        } else if (tag.equals("play")) {
            playButton.setVisibility(View.GONE);
            webView.loadUrl("javascript:play();");
        }
    }

    /**
     * Example: with a frequency term of 15 and reason 0, a time of 10 logs the start but counts no
     * click; a later 15 counts the click but skips the log. With reason 1, a time of 0 still logs,
     * but no click is counted because "more" already set clickReported.
     */
    private void reportPlayTime(int time) {
        InternalLogger.logDebug("video running time : " + time);
        InternalLogger.logDebug("billing time : " + adData.getFrequencyVideoTerm());
        InternalLogger.logDebug("reason : " + reason);
        try {
            if (!startReported && (time > 0 || reason == 1)) {
                startReported = true;
                AdActionLogger.logVideoTime(context, adData, reason, time);
            }

            if (!clickReported && (time >= adData.getFrequencyVideoTerm() || reason == 1)) {
                clickReported = true;
                AdEventTracker.getInstance().incrementFrequency(context, adData, "click");
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    /**
     * Passes player states from the bridge to updatePlayButton and logs any failure.
     */
    private void onPlayState(int state) {
        try {
            if (Integer.parseInt("12") >= 8) {
                updatePlayButton(state);
            }
        } catch (Exception e) {
            InternalLogger.logError(e);
        }
    }

    /**
     * Posts to the main looper because bridge callbacks arrive off the UI thread. State 1 hides
     * the play button, 0 and 2 show it, and any other state is ignored.
     */
    private void updatePlayButton(final int state) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 1:
                        playButton.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 0:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only view type 5 asks the page for its play time, so other types report nothing when closed.
     */
    private void requestPlayTime() {
        if (adData.getViewType() == 5) {
            webView.loadUrl("javascript:getPlayTime();");
        }
    }

}
