/*
 * Provides the shared frame for a non-cancelable exit dialog that shows an ad and whose subclasses
 * fill in the content and handle button presses. The call order matters. The constructor stores
 * the ad and the slot. show() leads to onCreate, which picks the button style and window features
 * before initViews sets the content view. onStart applies backgrounds, attaching to the window
 * calls onShown, and detaching calls onHidden and clears the content. Finish and cancel buttons
 * carry string tags that the shared click listener passes to onButtonClicked. dismissWithCode
 * reports a dismissal to the listener at most once, and show() closes a dialog whose build already
 * failed.
 */
package com.co.garridor.sdk.exit.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.InternalLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.model.AdBasicDTO;

public abstract class ExitDialogBase extends Dialog{

    protected Context context;
    protected AdBasicDTO adData;
    protected int adSlot;
    protected int orientation;
    protected int theme;
    protected float screenWidth;
    /**
     * Not measured: onCreate sets it to a 16:9 height derived from screenWidth.
     */
    protected float screenHeight;
    protected int viewType;
    protected RelativeLayout rootLayout;
    /**
     * Must be assigned by the subclass inside onContentCreated, because initViews hands this field
     * to setContentView and onStart and onDetachedFromWindow use it.
     */
    protected LinearLayout contentLayout;
    protected AdWebView adWebView;
    private GarriDor.GarriDorDialogListener dialogListener = null;
    /**
     * True only when image buttons are used in portrait; setupTitle then adds the message row.
     */
    private boolean showMessage = false;

    protected final String okButtonTag = "okbtn";
    protected final String cancelButtonTag = "cancelbtn";

    /**
     * Set by the first dismissWithCode call; it blocks further listener reports and tells show()
     * to close at once.
     */
    private boolean isIgnore = false;
    protected boolean useImageButtons = false;

    /**
     * dialogType is used both as the Dialog theme resource and as the theme compared in onCreate,
     * onStart and setupTitle. Because the dialog is not cancelable, the back key does not close
     * it, so closing depends on the buttons or on code calling dismiss.
     */
    public ExitDialogBase(Context context, AdBasicDTO adData, int adType, int dialogType, int adSlot) {
        super(context, dialogType);
        InternalLogger.logDebug("Dialog Create");
        this.theme = dialogType;
        this.context = context;
        this.viewType = adType;
        this.adData = adData;
        this.adSlot = adSlot;
        this.setCancelable(false);
    }

    public void setDialogListener(GarriDor.GarriDorDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /** A dialog that reported its end while being built closes now: dismiss() did nothing then. */
    @Override
    public void show() {
        super.show();
        if (isIgnore) dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        InternalLogger.logDebug("onAttachedToWindow");
        onShown();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        InternalLogger.logDebug("onDetachedFromWindow");
        try {
            onHidden();
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
        } catch (Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternalLogger.logDebug("dialog create");
        try {
            // The parsed value is always 12, so the level test always passes and useImageButtons
            // depends on the theme alone. For example, Theme_Material_Light_Dialog gives text
            // buttons, and any other theme gives image buttons.
            int apiLevel = Integer.parseInt("12");

            useImageButtons = (apiLevel >= 8 && theme != android.R.style.Theme_Material_Light_Dialog);
            orientation = ScreenUtil.getOrientation(context);
            screenWidth = ScreenUtil.getScreenWidth(context);
            // For a screen width of 1080 px this gives 1080 / 16 * 9 = 607.5.
            screenHeight = (screenWidth/16f)*9f;
            InternalLogger.logInfo("sdk version : 12");

            // requestWindowFeature has to come before setContentView, which initViews calls, so
            // these feature requests must stay ahead of initViews. Text-button dialogs keep their
            // title bar in portrait and drop it in landscape.
            if (useImageButtons) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if(ScreenUtil.isPortrait(orientation)) {
                    showMessage = true;
                }
            } else {
                if (ScreenUtil.isLandscape(orientation)) {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
            }
            initViews();
        } catch (Exception e) {
            InternalLogger.logError(e);
            // Failure code 101 is reported first. This sets isIgnore, which show() checks after
            // super.show() returns.
            dismissWithCode(101);
            this.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Only Theme_Dialog gets a white window background; the other themes keep their own.
            if(theme == android.R.style.Theme_Dialog){
                getWindow().setBackgroundDrawableResource(android.R.color.white);
            }

            int apiLevel = Integer.parseInt("12");
            boolean isApiLevel8OrHigher = apiLevel >= 8;
            boolean isApiLevel21OrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

            boolean isTheme21OrHigher = theme == android.R.style.Theme_Material_Light_Dialog;
            // The first flag is always true, so the content turns dark gray unless the device is
            // on API 21 or higher and the Material light theme is in use. A null contentLayout
            // throws here and ends in the 101 path.
            if(isApiLevel8OrHigher && ((!isApiLevel21OrHigher) || (!isTheme21OrHigher))){
                contentLayout.setBackgroundColor(Color.DKGRAY);
            }
        } catch (Exception e){
            InternalLogger.logError(e);
            dismissWithCode(101);
            this.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the stored state for this ad slot every time the dialog stops, whether it closed
        // through a button or failed.
        ScreenUtil.clearDialogState(context, adSlot);
    }

    protected void initViews() {

        String viewTypeString = dialogViewTypeName(viewType);
        InternalLogger.logInfo("dialogViewType : " + viewTypeString);

        LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(dialogLayoutParams);

        // This local variable shadows the field, so the layout from createLayout reaches the
        // screen only if onContentCreated stores it, or another layout, in this.contentLayout.
        LinearLayout contentLayout = this.createLayout();
        onContentCreated(contentLayout);
        // the subclass is expected to fill the contentLayout field
        setContentView(this.contentLayout);
    }

    protected abstract void onContentCreated(LinearLayout layout);

    /**
     * Used only for the log line in initViews. Types 2 and 3 share a name, and any value other
     * than 1, 2, 3 or 5 logs ERROR.
     */
    protected String dialogViewTypeName(int type) {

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

    protected LinearLayout createLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        return layout;
    }

    /**
     * Cancel is added before finish, so it sits on the left. Both buttons carry weight 1 from
     * createButton and split the row equally.
     */
    protected LinearLayout createTextButtonLayout(){

        LinearLayout buttonLayout = new LinearLayout(context);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button finishButton = createButton("종료");
        Button cancelButton = createButton("취소");
        finishButton.setTag(okButtonTag);
        finishButton.setOnClickListener(buttonClickListener);
        cancelButton.setTag(cancelButtonTag);
        cancelButton.setOnClickListener(buttonClickListener);
        buttonLayout.addView(cancelButton);
        buttonLayout.addView(finishButton);

        buttonLayout.setLayoutParams(buttonLayoutParams);

        return buttonLayout;
    }

    /**
     * The labels here are asset file names that createButton loads as bitmaps. The row is 44 dp
     * high with a 2 dp margin on every side.
     */
    protected LinearLayout createImageButtonLayout(){

        LinearLayout buttonLayout = new LinearLayout(context);
        int margin = ScreenUtil.dpToPx(context,2);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(context,44));
        buttonLayoutParams.setMargins(margin, margin, margin, margin);

        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Only valid while useImageButtons is true; with text buttons these names would show up as
        // button text.
        Button finishButton = createButton("btn_finish.png");
        Button cancelButton = createButton("btn_cancel.png");
        finishButton.setTag(okButtonTag);
        finishButton.setOnClickListener(buttonClickListener);
        cancelButton.setTag(cancelButtonTag);
        cancelButton.setOnClickListener(buttonClickListener);
        buttonLayout.addView(cancelButton);
        buttonLayout.addView(finishButton);

        buttonLayout.setLayoutParams(buttonLayoutParams);

        return buttonLayout;
    }

    /**
     * The title view is looked up by the platform id and may be null when the no-title feature was
     * requested, so it is styled only when found. On API 21 and higher the text is black for the
     * Material light theme and white for any other theme.
     */
    protected void setupTitle(LinearLayout titleLayout) {

        if (showMessage) {
            LinearLayout messageView = createMessageView();
            titleLayout.addView(messageView);
        }

        TextView title = (TextView)findViewById( android.R.id.title);

        if(title != null) {
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                int padding = ScreenUtil.dpToPx(context,20);
                title.setTextColor((theme == android.R.style.Theme_Material_Light_Dialog) ? Color.BLACK : Color.WHITE);
                title.setPadding(padding, padding, padding, padding);

            } else {
                title.setTextColor(Color.parseColor("#33b5e5"));
            }
        }
    }

    /**
     * Builds a 44 dp high row with 25 dp of left padding that holds one light gray 18 sp prompt,
     * vertically centred.
     */
    private LinearLayout createMessageView() {
        int hpadding = ScreenUtil.dpToPx(context,25);

        int height = ScreenUtil.dpToPx(context,44);

        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setPadding(0,0,0,0);

        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageLayoutParams.weight = 11;

        LinearLayout messageStackLayout = new LinearLayout(context);
        messageStackLayout.setLayoutParams(messageLayoutParams);
        messageStackLayout.setPadding(hpadding, 0, 0, 0);

        TextView message = new TextView(context);
        message.setTextColor(Color.rgb(204, 204, 204));

        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        message.setGravity(Gravity.CENTER_VERTICAL);
        message.setText("종료 하시겠습니까?");

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageStackLayout.addView(message, labelLayoutParams);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        messageLayout.addView(messageStackLayout,param);

        return messageLayout;
    }

    /**
     * With image buttons the argument is an asset name loaded into the background. Otherwise it is
     * the button text and picks the text colour on API 21 and higher: one colour each for the
     * cancel and finish labels and a third for any other text.
     */
    private Button createButton(String determinedText) {
        Button button = new Button(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
        button.setLayoutParams(buttonLayoutParams);

        if(useImageButtons){
            Bitmap image = BitmapLoader.loadAssetBitmap(determinedText);
            BitmapDrawable imgBtn = new BitmapDrawable(context.getResources(), image);

            // setBackground exists only from API 16, so older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackground(imgBtn);
            } else {
                button.setBackgroundDrawable(imgBtn);
            }
        } else {

            button.setText(determinedText);
            try {
                button.setTextColor(Color.BLACK);
            } catch (Exception e) {
                InternalLogger.logError(e);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {

                    if (determinedText.equals("취소")){
                        button.setTextColor(Color.parseColor("#CF4B4F"));
                    } else if (determinedText.equals("종료")) {
                        button.setTextColor(Color.parseColor("#6E6E6E"));
                    } else {
                        button.setTextColor(Color.parseColor("#2962FF"));
                    }

                } catch (Exception e) {
                    InternalLogger.logError(e);
                }

                // Transparent at rest and gray when pressed. The call is direct because this
                // branch already requires API 21.
                StateListDrawable buttonDrawable = ButtonFactory.createColorStateDrawable(Color.TRANSPARENT, Color.GRAY);
                button.setBackground(buttonDrawable);
            } else {
                try {
                    button.setTextColor(Color.BLACK);
                } catch (Exception e) {
                    InternalLogger.logError(e);
                }

                StateListDrawable buttonDrawable = ButtonFactory.createColorStateDrawable(Color.WHITE, Color.GRAY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackground(buttonDrawable);
                } else {
                    button.setBackgroundDrawable(buttonDrawable);
                }
            }
        }

        return button;
    }

    protected abstract void onButtonClicked(String tag);
    protected abstract void onShown();
    protected abstract void onHidden();

    /**
     * Synchronized so that concurrent failures and clicks cannot both pass the check. The first
     * code wins and later codes are dropped.
     */
    protected synchronized void dismissWithCode(int dismissType) {
        InternalLogger.logInfo("isIgnore : " + isIgnore);
        if (!isIgnore) {
            isIgnore = true;
            notifyDismissed(dismissType);
        }
    }

    /**
     * Calls the listener directly without the isIgnore guard, so only calls that go through
     * dismissWithCode are limited to one report.
     */
    protected void notifyDismissed(int dismissType) {
        if (dialogListener != null) {
            dialogListener.onDismissSelectedButton(dismissType);
        }
    }

    /**
     * Each button's tag is its okbtn or cancelbtn string. A missing or wrong tag, or a subclass
     * exception, is logged instead of crashing the click.
     */
    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String tag = (String)v.getTag();
                onButtonClicked(tag);
            } catch (Exception e) {
                InternalLogger.logError(e);
            }
        }
    };
}
