/*
 * Base class for dialogs that show a video ad with play, volume and close controls. The
 * constructor prepares an ImageCache and an AdControlsView, and that view wraps each button in its
 * layout. onCreate computes pixel sizes and registers a screen receiver, and dismiss unregisters
 * it. Subclasses build the video and control layouts and react to clicks, screen-off events and
 * player state changes. Every button shares clickListener, which passes the view to onButtonClick,
 * where the tags "volume", "close" and "play" tell the buttons apart.
 */
package com.co.garridor.sdk.common.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ImageCache;
import com.co.garridor.sdk.util.ScreenUtil;

public abstract class AbstractVideoAdDialog extends Dialog {

    protected int currentState = 0;
    protected int closeButtonSize;
    protected int padding;
    protected int margin;

    /**
     * Stays -1 unless a subclass sets it; callers read it through getResultCode after the dialog
     * closes.
     */
    protected int resultCode = -1;
    protected boolean autoPlay = true;

    protected Context context;
    protected ImageCache viewHelper;
    protected AdControlsView layoutBuilder;

    protected Bitmap speakerOnBitmap, speakerOffBitmap;
    protected BroadcastReceiver screenReceiver;
    protected AdBasicDTO adData;
    protected LinearLayout contentLayout;
    protected ImageView volumeButton;
    protected ImageView playButton;
    protected DialogInterface.OnDismissListener dismissListener;

    public AbstractVideoAdDialog(Context context, String adInfo, AdBasicDTO adData) {
        super(context);

        this.adData = adData;
        this.context = context;
        this.viewHelper = new ImageCache(context);

        this.layoutBuilder = new AdControlsView(context);
        this.layoutBuilder.setAdData(adData);
        // Field initialisers run right after super(context), before this body, so clickListener is
        // already set here.
        this.layoutBuilder.setButtonClickListener(clickListener);

        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public AbstractVideoAdDialog(Context context, String adInfo, AdBasicDTO adData, DialogInterface.OnDismissListener dismissListener) {
        this(context, adInfo, adData);
        this.dismissListener = dismissListener;
    }

    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers screen-on broadcasts, but only screen-off reaches
            // subclasses.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing the title must happen before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // dp values become pixels by screen density; at density 2 these are 10, 20 and 66 px.
        margin = ScreenUtil.dpToPx(context, 5);
        padding = ScreenUtil.dpToPx(context, 10);
        closeButtonSize = ScreenUtil.dpToPx(context, 33);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new ScreenReceiver();

        // The receiver is registered on the Context given to the constructor, and dismiss
        // unregisters it from that same Context.
        context.registerReceiver(screenReceiver, filter);
    }

    protected LinearLayout createContentLayout() {

        // The speaker icons are loaded before the subclass layouts are built, so
        // createVolumeButton gets a non-null icon only when it is called after this point, such as
        // from within createControlLayout.
        speakerOnBitmap = BitmapLoader.loadAssetBitmap("speaker_on.png");
        speakerOffBitmap = BitmapLoader.loadAssetBitmap("speaker_off.png");

        LinearLayout contentLayout = new LinearLayout(context);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.addView(createVideoLayout());
        contentLayout.addView(createControlLayout());

        this.contentLayout = contentLayout;

        return contentLayout;
    }

    protected RelativeLayout createVolumeButton() {

        this.volumeButton = new ImageView(context);

        volumeButton.setTag("volume");
        volumeButton.setOnClickListener(clickListener);
        // Starts with the speaker-off icon, matching the muted start of the player page.
        volumeButton.setImageBitmap(speakerOffBitmap);

        return layoutBuilder.createVolumeLayout(volumeButton);
    }

    protected RelativeLayout createCloseButton() {

        Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("btn_video_close.png");

        ImageView close = new ImageView(context);

        close.setTag("close");
        close.setOnClickListener(clickListener);
        close.setImageBitmap(closeBitmap);

        return layoutBuilder.createCloseLayout(close);
    }

    protected RelativeLayout createPlayButton() {

        Bitmap playBitmap = BitmapLoader.loadAssetBitmap("btn_play.png");

        this.playButton = new ImageView(context);

        playButton.setTag("play");
        playButton.setOnClickListener(clickListener);
        playButton.setImageBitmap(playBitmap);

        return layoutBuilder.createPlayLayout(playButton);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        try {
            // Unregistering throws if the receiver was never registered or is already gone, as on
            // a dismiss before onCreate or a second dismiss; that exception is swallowed.
            context.unregisterReceiver(screenReceiver);
        } catch(Exception e) {}
    }

    public int getResultCode() {
        return resultCode;
    }

    // state 1 hides the play button, states 0 and 2 show it
    protected void setPlayButtonVisibility(final int state) {
        // Posting to the main looper lets this be called from any thread. playButton must already
        // exist from createPlayButton, or the posted task throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    playButton.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    playButton.setVisibility(View.GONE);
                } else if (state == 2) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onButtonClick(view);
        }
    };

    protected abstract void onButtonClick(View view);

    protected abstract void onScreenOff();

    protected abstract void onVideoStateChange(int state);

    protected abstract RelativeLayout createVideoLayout();

    protected abstract LinearLayout createControlLayout();
}
