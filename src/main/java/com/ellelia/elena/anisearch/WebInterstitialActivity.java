/*
 * Shows a web page in a popup-style activity with OK and cancel buttons, configured through a
 * Builder. Each Builder stores a PopupInfo under its id in a static map, and show() starts the
 * activity with the serialized Builder, of which only the id is useful because its context is
 * transient; the activity then fetches the PopupInfo by that id. A second static map marks ids
 * whose popup is on screen, so a repeated launch for the same id closes itself. Pressing a button
 * runs its listener if one is set; that, or back when allowed, plays the exit animation and, after
 * the short animation time, removes the id from both maps and finishes.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ellelia.elena.anisearch.util.CompUtil;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class WebInterstitialActivity extends Activity implements View.OnClickListener {
    /**
     * Ids whose popup is on screen: added in onCreate once the PopupInfo lookup succeeds, and
     * removed only by the delayed close runnables, together with the Builder's entry for the same
     * id.
     */
    private static final Map<Long, PopupInfo> showingPopupInfoMap = new HashMap<Long, PopupInfo>();

    /**
     * Extra key under which show() puts the Builder and onCreate reads it back.
     */
    private static String INTENT_SHARE_DATA = "INTENT_SHARE_DATA";

    protected Button btnOk;
    protected Button btnCancel;

    protected View layoutPopup;

    private VideoEnabledWebView mWebView;
    private MyWebChromeClient mWebChromeClient=null;
    private VideoEnabledWebChromeClient webChromeClient;

    Builder builder;
    PopupInfo popupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀바 없애기
        super.onCreate(savedInstanceState);

        // On the deserialized Builder only the id is usable, since its context is transient, so
        // all settings are read through that id.
        builder = (Builder) getIntent().getSerializableExtra(INTENT_SHARE_DATA);

        // A second launch for an id already showing closes at once, so rapid repeated show() calls
        // produce one popup per id. An activity recreated with its saved state (after a rotation)
        // is the popup already showing and stays.
        if(savedInstanceState == null && showingPopupInfoMap.containsKey(builder.getId())) {
            finish();
            return;
        }

        // This lookup returns null if the Builder was never constructed in this process, for
        // example after the process is recreated, because the map is static and not persisted.
        // There is nothing to show then.
        popupInfo = Builder.popupInfoMap.get(builder.getId());
        if (popupInfo == null) {
            finish();
            return;
        }

        // Registered only after the lookup succeeded, so a popup that finished early never blocks
        // later launches for its id.
        showingPopupInfoMap.put(builder.getId(), popupInfo);

        setContentView(R.layout.component_webview_interstitial);

        mWebView = (VideoEnabledWebView) findViewById(R.id.postWebView);
        // Multiple-window support, together with letting scripts open windows, sends window.open
        // and target=_blank links to MyWebChromeClient.onCreateWindow instead of replacing this
        // page.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/BuildID) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; that setter is only
        // called on versions above Honeycomb.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true); // 메타태그 허용
        mWebView.getSettings().setUseWideViewPort(true); // 화면 사이즈 맞추기 허용
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebChromeClient = new MyWebChromeClient();

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClientClass());
        // The page starts loading before the buttons are bound; onResume loads the same URL again
        // right after, and again each time the activity returns to the foreground.
        mWebView.loadUrl(popupInfo.loadUrl);

        layoutPopup = findViewById(R.id.layoutPopup);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        // Labels come from PopupInfo, which keeps its default texts unless the Builder's setters
        // replaced them.
        btnOk.setText(popupInfo.okBtnText);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnCancel.setText(popupInfo.cancelBtnText);
    }

    @Override
    public void onClick(View v) {

        // Both buttons are disabled before anything else so that a second tap during the exit
        // animation cannot run a listener twice.
        btnCancel.setEnabled(false);
        btnOk.setEnabled(false);

        switch (v.getId()) {
            case R.id.btnOk:
                // Listeners are optional; with none set, the button only closes the popup.
                if (popupInfo.okClickListener != null) {
                    popupInfo.okClickListener.onClick(v);
                }

                // The result reaches only a caller that started this activity for a result; show()
                // uses plain startActivity.
                this.setResult(RESULT_OK);

                break;

            case R.id.btnCancel:
                if (popupInfo.cancelClickListener != null) {
                    popupInfo.cancelClickListener.onClick(v);
                }

                this.setResult(RESULT_CANCELED);

                break;
        }

        // Closing happens in two steps: the exit animation starts now, and the map cleanup plus
        // finish() run after config_shortAnimTime milliseconds, so the animation can play before
        // the window goes.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_popup_out);
        layoutPopup.startAnimation(anim);

        layoutPopup.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both entries are removed here, so the same id can be shown again, but the
                // Builder's setters will then find no entry until a Builder with that id is
                // constructed anew.
                showingPopupInfoMap.remove(builder.getId());
                Builder.popupInfoMap.remove(builder.getId());

                WebInterstitialActivity.this.finish();
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The entry animation runs on every resume, including a return from an app opened by a
        // link, not only on first show.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_popup_in);
        layoutPopup.startAnimation(anim);

        if(mWebView != null) {
            mWebView.loadUrl(popupInfo.loadUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // With back disabled the method returns without calling super, so the back key does
        // nothing and only the buttons can close the popup.
        if(!builder.isBackKeyActive()) {
            return;
        }

        // Back gives the cancel result and the same close sequence, but the cancel listener is not
        // called and the buttons stay enabled.
        this.setResult(RESULT_CANCELED);
        Animation anim = AnimationUtils.loadAnimation(WebInterstitialActivity.this, R.anim.anim_popup_out);
        layoutPopup.startAnimation(anim);

        layoutPopup.postDelayed(new Runnable() {
            @Override
            public void run() {
                showingPopupInfoMap.remove(builder.getId());
                Builder.popupInfoMap.remove(builder.getId());

                WebInterstitialActivity.this.finish();
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    private class MyWebChromeClient extends WebChromeClient
    {
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        private int mOriginalOrientation;

        public MyWebChromeClient(){}

        @Override
        public void onProgressChanged(WebView view, int progress)
        {
        }

        /**
         * Creates a child WebView, puts it into the WebViewTransport carried by resultMsg and
         * sends the message; setWebView has to come before sendToTarget so the message delivers
         * the new view to the requesting page.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new view is built on the Builder's context, not on this activity.
            WebView newWebView = new WebView(popupInfo.mContext);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            // Links opened from the new window are handed to an external viewer
            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    WebInterstitialActivity.this.startActivity(intent);
                    // Returning true keeps the new window from loading anything itself; each URL
                    // it would load is opened through ACTION_VIEW instead.
                    return true;
                }
            });

            return true;
        }
    }

    /**
     * Adds the browsable category and clears the explicit component and, where the API exists, the
     * selector, so an intent taken from a web link resolves only through normal matching to
     * activities that declare themselves browsable.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
    }

    private class WebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (Uri.parse(url).getScheme().equals("intent")) {
                try {

                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    restrictToBrowsable(intent);
                    Intent existPackage = popupInfo.mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());

                    if (existPackage != null) {
                        WebInterstitialActivity.this.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                        WebInterstitialActivity.this.startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

            } else if (url != null && url.startsWith("market://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        restrictToBrowsable(intent);
                        WebInterstitialActivity.this.startActivity(intent);
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return false;

            } else {
                view.loadUrl(url);
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each load error reported here shows a toast through CompUtil on the Builder's
            // context.
            CompUtil.showToast(popupInfo.mContext, "웹페이지 로딩 중 오류가 발생했습니다");
        }
    }

    /**
     * Settings for one popup, stored per id in Builder.popupInfoMap; the Builder's setters write
     * into this object and the activity reads the same object, within one process.
     */
    private static class PopupInfo implements Serializable {
        private static final long serialVersionUID = -2380873499305651395L;
        int okBtnResourceId;
        int cancelBtnResourceId;

        String message;
        String loadUrl;
        String okBtnText;
        String cancelBtnText;

        boolean isBackKeyActive;

        View.OnClickListener okClickListener;
        View.OnClickListener cancelClickListener;

        Context mContext;

        /**
         * Defaults: the two button drawables, fixed OK and close labels, and the back key enabled;
         * loadUrl stays null until setLoadUrl.
         */
        private PopupInfo() {
            this.okBtnResourceId = R.drawable.btn_blue_n;
            this.cancelBtnResourceId = R.drawable.btn_black_n;
            this.okBtnText = "확인";
            this.cancelBtnText = "닫기";

            isBackKeyActive = true;
        }
    }

    /**
     * Fluent setup for one popup id: each setter writes into the PopupInfo mapped to the id and
     * returns this. Setters and isBackKeyActive need that entry, which exists from construction
     * until the popup with this id closes.
     */
    public static class Builder implements Serializable {
        private static final long serialVersionUID = 1379940628045839950L;

        /**
         * One entry per id, removed when its popup closes. Constructing a new Builder with an
         * existing id replaces that id's settings.
         */
        private static final Map<Long, PopupInfo> popupInfoMap = new HashMap<Long, PopupInfo>();

        private long id;

        /**
         * Transient so the Builder can travel as an intent extra; after deserialization it is
         * null, which is why everything else goes through the static map.
         */
        private transient Context mContext;

        /**
         * The new PopupInfo replaces any earlier one for the same id; a popup already showing for
         * that id keeps the object it fetched in onCreate and sees the new settings only where it
         * reads the map again, such as the back-key check.
         */
        public Builder(Context context, long id) {
            this.id = 0L;
            PopupInfo info = new PopupInfo();
            info.mContext = context;
            this.mContext = context;
            this.id = id;

            popupInfoMap.put(id, info);
        }

        public long getId() {
            return id;
        }

        public Builder setLoadUrl(String url) {
            popupInfoMap.get(id).loadUrl = url;
            return this;
        }

        public Builder setOkClickListener(View.OnClickListener listener) {
            PopupInfo info = popupInfoMap.get(id);
            info.okClickListener = listener;
            return this;
        }

        public Builder setCancelClickListener(View.OnClickListener listener) {
            PopupInfo info = popupInfoMap.get(id);
            info.cancelClickListener = listener;
            return this;
        }

        public Builder setOkBtnResourceId(int okBtnResourceId) {
            PopupInfo info = popupInfoMap.get(id);
            info.okBtnResourceId = okBtnResourceId;
            return this;
        }

        public Builder setCancelBtnResourceId(int cancelBtnResourceId) {
            PopupInfo info = popupInfoMap.get(id);
            info.cancelBtnResourceId = cancelBtnResourceId;
            return this;
        }

        public Builder setOkBtnText(String okBtnText) {
            PopupInfo info = popupInfoMap.get(id);
            info.okBtnText = okBtnText;
            return this;
        }

        public Builder setCancelBtnText(String cancelBtnText) {
            PopupInfo info = popupInfoMap.get(id);
            info.cancelBtnText = cancelBtnText;
            return this;
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when it is not an
         * activity context; the Builder itself is the extra.
         */
        public void show() {
            PopupInfo info = popupInfoMap.get(id);

            Intent intent = new Intent(info.mContext, WebInterstitialActivity.class);
            intent.putExtra(INTENT_SHARE_DATA, this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            info.mContext.startActivity(intent);
        }

        public Builder setBackKeyActive(boolean isBackKeyActive) {
            PopupInfo info = popupInfoMap.get(id);
            info.isBackKeyActive = isBackKeyActive;
            return this;
        }

        public boolean isBackKeyActive() {
            PopupInfo info = popupInfoMap.get(id);
            return info.isBackKeyActive;
        }
    }
}
