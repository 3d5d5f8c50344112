/*
 * Lets a member type a suggestion and send it to the server. onCreate reads the member id and
 * banner option from shared preferences, then initActionbar and initLayout build the action bar,
 * the input field, the ad manager and the fallback web banner. The action bar's right button
 * checks the text, turns on the loading state and calls requestRegistSuggestion. The answer comes
 * back through success or fail, which match it by the request path used as message key. On success
 * the field is cleared and the screen closes; on failure the loading state is undone so the text
 * can be sent again.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

public class ProposalActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    private ActionBarView actionbar;

    LinearLayout emptyLayout;

    LinearLayout loadingLayout;
    ImageView loadingImage;

    private AdlibManager adlibManager;
    private AdlibAdViewContainer adlibContainer;

    private CompWebBannerView webBannerView;
    private LinearLayout bannerLayout;

    private String bannerOpt = "1"; // "4": web banner only, "2": web banner when the ad banner fails
    /**
     * Counts how often webBannerView was added to bannerLayout, so the ad failure handler adds it
     * at most once; a view that already has a parent cannot be added again.
     */
    private int webBannerCount = 0;

    private SharedPreferences prefs;

    private EditText contentsInputEdit;
    /**
     * Holds -1 when no member id is stored, and is sent as mbrId as it is.
     */
    private int memberId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Preferences are read before initLayout because initLayout branches on bannerOpt.
        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");
        setContentView(R.layout.activity_proposal);

        // Both init steps must finish before any setLoadingState call, since it touches the action
        // bar, the input field and the loading views.
        initActionbar();
        initLayout();
    }

    @Override
    protected void onPause() {
        // Passes pause on to the ad manager so it can stop banner work while the screen is hidden.
        if (adlibManager != null) {
            adlibManager.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (getApplicationContext() == null || getApplication() == null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(APIConstants.APP_PACKAGE_NAME);
        }
        super.onResume();
        if (adlibManager != null) {
            adlibManager.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (adlibManager != null) {
            adlibManager.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True disables the input field and the right button so a second submit cannot start while a
     * request is pending, then shows the loading views and starts their frame animation. False
     * enables them again and hides the views. The loading image must hold an AnimationDrawable, or
     * the cast throws ClassCastException.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            contentsInputEdit.setEnabled(false);
            actionbar.setRightBtnState(false);

            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
            drawable.start();
        } else {
            contentsInputEdit.setEnabled(true);
            actionbar.setRightBtnState(true);

            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * The request path is also the request key; the same string comes back as messageKey, which
     * success and fail compare against.
     */
    public void requestRegistSuggestion(){

        String requestUrl = "/kidstime/regist_suggestion.php";
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(requestUrl);
        request.setUrl(APIConstants.getRequestApiUrl(requestUrl));

        request.addParam("mbrId", memberId);
        request.addParam("content", contentsInputEdit.getText().toString());
        request.addParam("packageName", this.getPackageName());

        // appVersionCode is sent as 0 when no version code is stored.
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());
        request.requestHttp(this);
    }

    public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {

        @Override
        public void leftClicked() {
            finish();
        }

        @Override
        public void rightClicked() {
        }

        @Override
        public void rightAnotherClicked() {
        }

        @Override
        public void rightButtonClicked() {
            // An empty field only shows a toast. Any text of at least one character, whitespace
            // included, is sent.
            if (contentsInputEdit.getText().length() < 1) {
                CompUtil.showToast(getApplicationContext(), "내용을 작성해주세요.");
                return;
            }
            if (contentsInputEdit.getText().length() > 0) {
                setLoadingState(true);
                requestRegistSuggestion();
            }
        }
    };

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private void initActionbar() {
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.DOCREGIST);
        actionbar.setTitle(getString(R.string.action_proposal));
        actionbar.setRightBtnText("등록하기");
    }

    private void initLayout() {
        contentsInputEdit = (EditText) findViewById(R.id.contentsInputEdit);

        // Ad views are looked up before the ad manager is set up, because the banner option below
        // shows or hides adlibContainer.
        adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        adlibManager.onCreate(this);
        // Binds five ad network platforms to the package paths held in StrConstants.
        AdlibConfig.getInstance().bindPlatform("GARRIDOR",
                StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY",
                StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB",
                StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER",
                StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK",
                StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);
        setAdsContainer(R.id.ads);
        setAdsContainer(R.id.ads);

        webBannerView = new CompWebBannerView(this);
        // With option "4" the web banner replaces the ad container from the start, and the counter
        // becomes 1, so the failure handler never adds it again. Any other option shows the ad
        // container.
        if (bannerOpt.equals("4")) {
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
            ++webBannerCount;
        } else {
            adlibContainer.setVisibility(View.VISIBLE);
        }

        // msg.what carries the ad result: 1 received, -1 failed to receive, -2 banner failed. Only
        // -2 acts, and only under option "2" with no web banner added yet; it then swaps the ad
        // container for the web banner.
        adlibManager.setAdsHandler(new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + msg.obj);
                            break;
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + msg.obj);
                            break;
                        case -2:
                            Log.d("ADLIBr", "[Banner] BANNER FAILED " + msg.obj);
                            if (bannerOpt.equals("2")) {
                                if (webBannerCount == 0) {
                                    bannerLayout.addView(webBannerView);
                                    adlibContainer.setVisibility(View.GONE);
                                    ++webBannerCount;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });

        // The loading views are looked up last, so setLoadingState works only after initLayout
        // returns.
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
    }

    public void setAdsContainer(int adsLayoutId) {
        adlibManager.setAdsContainer(adsLayoutId);
    }

    private <T> void refreshLayout() {
        setLoadingState(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void success(KidsTimeHttpResponseModel responseModel) {

        // Only the registration answer is handled. The field is cleared and loading ended before
        // finish() returns to the previous screen.
        if (responseModel.messageKey.equals("/kidstime/regist_suggestion.php")) {
            CompUtil.showToast(getApplicationContext(), "등록되었습니다.");
            contentsInputEdit.setText("");
            setLoadingState(false);
            finish();
        }
    }

    @Override
    public void fail(KidsTimeHttpResponseModel errorModel) {
        // The typed text is kept and the input is enabled again, so the user can press the button
        // to resend.
        if (errorModel.messageKey.equals("/kidstime/regist_suggestion.php")) {
            CompUtil.showToast(getApplicationContext(), "등록에 실패했습니다.");
            setLoadingState(false);
        }
    }
}
