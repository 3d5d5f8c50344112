/*
 * Shows a paged list of recommendation board posts loaded from the server. onCreate reads
 * preferences, builds the action bar and views, shows the loading state and requests page 0, then
 * sets up ads. Pulling down resets pageNumber to 0 and reloads; pulling up asks for the next page
 * only when hasNextPage is not "N". success parses the answer into boardPageModel, replacing it
 * for page 0 or appending the new posts for later pages, and refreshLayout hands the whole list to
 * the adapter. The right action bar button opens the writing screen for a result, and a RESULT_OK
 * return reloads from page 0.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellelia.elena.anisearch.adapter.RecommendBoardListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompAdlibView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

public class RecommendBoardActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    public static enum TL_TYPE {
        NONE,
        VIDEO,
    }

    private ActionBarView actionbar;

    LinearLayout emptyLayout;

    LinearLayout loadingLayout;
    ImageView loadingImage;

    private AdlibManager adlibManager;
    private AdlibAdViewContainer adlibContainer;
    private CompAdlibView compAdlibView;

    private CompWebBannerView webBannerView;
    private LinearLayout bannerLayout;

    private String bannerOpt = "1"; // "4": web banner only, "2": web banner when the ad banner fails
    private int webBannerCount = 0;

    private PullToRefreshListView recommendListView;
    private RecommendBoardListAdapter recommendListAdapter;

    private FrameLayout recommendLayout;

    /**
     * Holds every page loaded so far; it stays null until the first page 0 answer is parsed.
     */
    private BoardPageModel boardPageModel;
    /**
     * Index of the page last asked for, 0 being the first. Pull-up raises it before the request
     * and fail lowers it again.
     */
    private int pageNumber = 0;
    /**
     * "N" means there is no further page; any other value lets pull-up ask for more. It is "N"
     * until the first answer arrives.
     */
    private String hasNextPage = "N";

    private SharedPreferences prefs;

    private int memberId;

    private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        setContentView(R.layout.activity_recomment_board);

        initActionbar();
        initLayout();
        // Loading is shown before the request, and success or fail ends it. initAds runs after
        // initLayout because it uses bannerLayout and adlibContainer found there.
        setLoadingState(true);
        requestRecommendBoard();

        initAds();
    }

    @Override
    protected void onPause() {
        if (adlibManager != null) {
            adlibManager.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Passes resume on to the ad manager so banners restart when the screen is visible again.
        if (adlibManager != null) {
            adlibManager.onResume(this);
        }
        if (getApplicationContext() == null || getApplication() == null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(APIConstants.APP_PACKAGE_NAME);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (adlibManager != null) {
            adlibManager.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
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
     * While loading, the whole list frame is hidden, not just disabled. The loading image must
     * hold an AnimationDrawable, or the cast throws ClassCastException.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            recommendLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
            drawable.start();
        } else {
            recommendLayout.setVisibility(View.VISIBLE);

            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current pageNumber, so callers set it first: 0 for a reload, one higher for the
     * next page. The path comes back as messageKey in success and fail.
     */
    public void requestRecommendBoard() {

        String requestUrl = "/kidstime/get_recommend_board_document_list.php";
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(requestUrl);
        request.setUrl(APIConstants.getRequestApiUrl(requestUrl));

        request.addParam("mbrId", memberId);
        request.addParam("pageNumber", pageNumber);
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());

        request.requestHttp(this);
    }

    /**
     * Sends reqNumber 50 under its own path. Its message key differs from the board path, so
     * success does not parse it into boardPageModel.
     */
    public void moreInfoRanking(){

        String requestUrl = "/kidstime/get_home_rankpgm.php";
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(requestUrl);
        request.setUrl(APIConstants.getRequestApiUrl(requestUrl));

        request.addParam("reqNumber", 50);
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());

        request.addParam("mbrId", memberId);

        request.requestHttp(this);
    }

    /**
     * Same as moreInfoRanking but for the newest path; success does not parse this answer into
     * boardPageModel either.
     */
    public void moreInfoNewest(){

        String requestUrl = "/kidstime/get_home_newestpgm.php";
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(requestUrl);
        request.setUrl(APIConstants.getRequestApiUrl(requestUrl));

        request.addParam("reqNumber", 50);
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());

        request.addParam("mbrId", memberId);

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
            Intent intent = new Intent(getApplicationContext(), RecommendBoardRegistActivity.class);
            // onActivityResult checks this same code before reloading.
            startActivityForResult(intent, 5000);
        }
    };

    private void initActionbar() {
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.DOCDETAIL);
        actionbar.setTitle(getString(R.string.action_board_recommend));
        actionbar.setRightBtnText("글쓰기");
    }

    /**
     * Binds five ad network platforms, registers the ads container, then picks the banner by
     * bannerOpt the same way as the other screens.
     */
    private void initAds() {

        adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        adlibManager.onCreate(this);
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

        webBannerView = new CompWebBannerView(this);
        // With option "4" the web banner replaces the ad container from the start, and the counter
        // becomes 1, so the failure handler never adds it again.
        if (bannerOpt.equals("4")) {
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
            ++webBannerCount;
        } else {
            adlibContainer.setVisibility(View.VISIBLE);
        }

        // msg.what carries the ad result: 1 received, -1 failed to receive, -2 banner failed. Only
        // -2 acts, and only under option "2" with no web banner added yet; it then swaps in the
        // web banner.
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
    }

    public void setAdsContainer(int adsLayoutId) {
        adlibManager.setAdsContainer(adsLayoutId);
    }

    private void initLayout() {
        recommendListView = (PullToRefreshListView) findViewById(R.id.recommendBoardListView);
        recommendListView.setOnRefreshListener(pullListener);

        compAdlibView = new CompAdlibView(this);
        // The adapter is not attached here; refreshLayout attaches it once page 0 arrives.
        recommendListAdapter = new RecommendBoardListAdapter(this);
        recommendListView.setOnItemClickListener(listItemClickListener);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

        recommendLayout = (FrameLayout) findViewById(R.id.recommendBoardLayout);

        adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);


    }

    /**
     * Needs boardPageModel to be set. For page 0 the adapter is attached again, which rebuilds the
     * list. For later pages it is only notified, so the scroll position stays. Example: page 0
     * brings 20 posts and page 1 brings 20 more, so the adapter receives the grown list and shows
     * 40.
     */
    private <T> void refreshLayout() {

        setLoadingState(false);

        hasNextPage = boardPageModel.hasNextPage;
        recommendListAdapter.setData(boardPageModel.documentList);

        if (pageNumber == 0) {
            recommendListView.setAdapter(recommendListAdapter);

        } else {
            recommendListAdapter.notifyDataSetChanged();
        }
        // The empty layout shows only when the loaded list has no posts at all, not when a later
        // page is empty.
        if (recommendListAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // Closes the pull indicator after either kind of refresh.
        recommendListView.onRefreshComplete();
    }

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            // Going back to page 0 makes success replace boardPageModel instead of appending to
            // it.
            pageNumber = 0;

            requestRecommendBoard();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            // With no next page nothing is requested, and the indicator is closed 500 ms later
            // instead of at once.
            if (hasNextPage.equals("N")) {

                recommendListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommendListView.onRefreshComplete();
                    }
                }, 500);
            } else {
                // Raised before the request so the request carries the next page; fail lowers it
                // again.
                ++pageNumber;
                requestRecommendBoard();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void success(KidsTimeHttpResponseModel responseModel) {

        // Page 0 replaces the whole model. Later pages copy hasNextPage and pageNumber and append
        // their posts. Example: 40 posts loaded, page 2 brings 15 and hasNextPage "N", so 55 posts
        // show and further pull-ups stop.
        if (responseModel.messageKey.equals("/kidstime/get_recommend_board_document_list.php")) {

            if (pageNumber == 0) {
                boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, responseModel.resultMap);
            } else {
                BoardPageModel pageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, responseModel.resultMap);

                boardPageModel.hasNextPage = pageModel.hasNextPage;
                boardPageModel.pageNumber = pageModel.pageNumber;

                for (int i = 0; i < pageModel.documentList.size(); ++i) {
                    boardPageModel.documentList.add(pageModel.documentList.get(i));
                }
            }

        }

        // Runs after every successful answer, whichever path it came from.
        refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel errorModel) {
        if (errorModel.messageKey.equals("/kidstime/get_recommend_board_document_list.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            // pageNumber is rolled back, so the next pull-up asks for the failed page again.
            setLoadingState(false);
            // The guard keeps pageNumber from going below 0 when a page 0 request fails.
            if (pageNumber > 0) {
                --pageNumber;
            }
            recommendListView.onRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is reloaded from page 0 only after a post was written.
        if ((requestCode == 5000) && (resultCode == RESULT_OK)) {
            // Reset to page 0 so the answer replaces the list and the new post appears in a fresh
            // load.
            pageNumber = 0;
            setLoadingState(true);
            requestRecommendBoard();
        }
    }
}
