/*
 * Lists board documents for the member id stored in preferences in a pull-to-refresh list, fetched
 * one page at a time from the server. onCreate reads the member id and banner option, looks up the
 * views, shows the loading animation and requests page 0. The HTTP callbacks success and fail then
 * merge the page into boardPageModel and redraw through refreshLayout. pageNumber and hasNextPage
 * are shared by the pull listener, the request and the callbacks, so a pull-up asks for another
 * page only while the last response allowed it. Ads come from AdlibManager, and depending on the
 * stored banner option a web banner is shown instead of it or after it fails.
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

/**
 * Requests pass this activity as their listener, so every response, whatever its path, arrives in
 * success or fail here.
 */
public class MyDocumentBoardActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {
    private ActionBarView actionbar;

    /**
     * Made visible by refreshLayout when the adapter has no rows.
     */
    LinearLayout emptyLayout;

    private PullToRefreshListView recommendListView; //추천 탭뷰
    private RecommendBoardListAdapter recommendListAdapter; //추천 어댑터
    private FrameLayout recommendLayout; //추천 프레임레이아웃

    /**
     * -1 when preferences hold no member id; it is still sent as mbrId.
     */
    private int memberId;

    //광고
    private String bannerOpt = "1";//기본값 1 -> 애드립만, 2 -> 애드립 실패 시 웹배너 노출, 4 -> 웹배너만
    private SharedPreferences prefs;

    private CompAdlibView compAdlibView;
    private CompWebBannerView webBannerView;
    private LinearLayout bannerLayout;
    private AdlibManager _adlibManager;
    private AdlibAdViewContainer adlibContainer;

    /**
     * Holds every page loaded so far: a page-0 response replaces it and each later page is
     * appended to its documentList.
     */
    private BoardPageModel boardPageModel;
    /**
     * Zero-based page that the next request sends; it is changed before the request because
     * requestMyDocumentBoard reads this field.
     */
    private int pageNumber = 0;
    /**
     * Copied from the latest response. "N" stops pull-up paging and any other value lets it go on;
     * it starts at "N", so a pull-up before the first response sends nothing.
     */
    private String hasNextPage = "N";

    private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;

    private int webBannerCount = 0; //웹배너는 최대 한번만 붙음

    public enum TL_TYPE{
        NONE,
        VIDEO
    }

    ImageView loadingImage;
    LinearLayout loadingLayout;


    /**
     * Only the left button does anything: it closes this screen.
     */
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

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = getSharedPreferences("kidstime_pref_name", Activity.MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);

        // Defaults to "1", the same value as the field.
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        setContentView(R.layout.activity_recomment_board);

        // initLayout has to run before setLoadingState and initAds, since both use views that it
        // looks up.
        initActionbar();
        initLayout();

        setLoadingState(true);
        // pageNumber is still 0 here, so this loads the first page and success replaces
        // boardPageModel.
        requestMyDocumentBoard();

        //광고 초기화
        initAds();
    }

    @Override
    protected void onPause() {

        // _adlibManager is created only at the end of onCreate, hence the null checks in each
        // lifecycle forward.
        if (_adlibManager != null)
            _adlibManager.onPause(this);

        super.onPause();
    }

    @Override
    protected void onResume() {

        if (_adlibManager != null)
            _adlibManager.onResume(this);

        //앱 컨텍스트가 없으면 패키지 재시작
        if(getApplicationContext() == null || getApplication() == null){
            // When the application object or its context is missing, the whole package is
            // restarted by name through ActivityManager.
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(APIConstants.APP_PACKAGE_NAME);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (_adlibManager != null)
            _adlibManager.onDestroy(this);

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
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Swaps the list frame and the loading frame. The loading image's drawable must be an
     * AnimationDrawable or the cast throws; when loading ends the animation is not stopped, the
     * views are only hidden.
     */
    private void setLoadingState(boolean isLoading){
        if(isLoading){
            recommendLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);

            AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
            frameAnimation.start();
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    //데이터 요청,,
    public void requestMyDocumentBoard(){
        // The path serves both as the message key and as the URL; success and fail match on that
        // key, so the two strings must change together.
        KidsTimeHttpRequest kidsTimeHttpRequest = new KidsTimeHttpRequest("/kidstime/get_mydocument_board_document_list.php");
        kidsTimeHttpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_mydocument_board_document_list.php"));
        kidsTimeHttpRequest.addParam("mbrId", memberId);
        kidsTimeHttpRequest.addParam("pageNumber", pageNumber);
        // A version code of 0 is sent when none is stored.
        kidsTimeHttpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        kidsTimeHttpRequest.addParam("appPackageName", getPackageName());
        kidsTimeHttpRequest.requestHttp(this);
    }

    /**
     * Requests 50 ranking items for this member; the response comes back through success or fail
     * under this path as its key.
     */
    public void moreInfoRanking(){
        KidsTimeHttpRequest kidsTimeHttpRequest = new KidsTimeHttpRequest("/kidstime/get_home_rankpgm.php");
        kidsTimeHttpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_rankpgm.php"));
        kidsTimeHttpRequest.addParam("reqNumber", 50);
        kidsTimeHttpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        kidsTimeHttpRequest.addParam("appPackageName", getPackageName());
        kidsTimeHttpRequest.addParam("mbrId", memberId);
        kidsTimeHttpRequest.requestHttp(this);
    }

    /**
     * Same as moreInfoRanking but for the newest items, also 50.
     */
    public void moreInfoNewest(){
        KidsTimeHttpRequest kidsTimeHttpRequest = new KidsTimeHttpRequest("/kidstime/get_home_newestpgm.php");
        kidsTimeHttpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_newestpgm.php"));
        kidsTimeHttpRequest.addParam("reqNumber", 50);
        kidsTimeHttpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        kidsTimeHttpRequest.addParam("appPackageName", getPackageName());
        kidsTimeHttpRequest.addParam("mbrId", memberId);
        kidsTimeHttpRequest.requestHttp(this);
    }

    private void initActionbar() {
        actionbar = (ActionBarView)findViewById(R.id.actionbar);
        // LEFT type shows the left button, which the listener maps to finish.
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.LEFT);
        actionbar.setTitle(getString(R.string.action_board_mydocument));
    }

    /**
     * Binds the mediation platforms, attaches the ad container and picks Adlib or the web banner
     * according to bannerOpt.
     */
    private void initAds(){
        // app_id 를 입력해주세요.
        _adlibManager = new AdlibManager("YOUR_ADLIB_APP_ID");

        // onCreate 호출.
        _adlibManager.onCreate(this);

        // 각 미디에이션 별 클래스 경로를 AdlibConfig 에 설정합니다.
        AdlibConfig.getInstance().bindPlatform("GARRIDOR",StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY",StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB",StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER",StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK",StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

        // 배너뷰를 표시해줄 컨테이너를 삽입해줍니다.
        setAdsContainer(R.id.ads);
        // Built in every case so the failure handler can attach it later.
        webBannerView = new CompWebBannerView(this);

        // Option "4" shows only the web banner: it is attached now, the Adlib container is hidden
        // and the count becomes 1, so the fallback below cannot add a second copy.
        if(bannerOpt.equals("4")){
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
            webBannerCount++;
        } else {
            // Options "1" and "2" start with the Adlib container visible.
            adlibContainer.setVisibility(View.VISIBLE);
        }

        // AdlibManager 핸들러
        _adlibManager.setAdsHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // 배너 : 광고 수신 성공 / 실패 / 배너 실패
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + msg.obj);
                            break;
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + msg.obj);
                            break;
                        // With option "2", the first banner failure swaps in the web banner;
                        // webBannerCount makes later failures skip it, e.g. first -2 attaches it
                        // and sets the count to 1, a second -2 does nothing.
                        case -2:
                            Log.d("ADLIBr", "[Banner] BANNER FAILED " + msg.obj);
                            if(bannerOpt.equals("2") && webBannerCount == 0){
                                bannerLayout.addView(webBannerView);
                                adlibContainer.setVisibility(View.GONE);
                                webBannerCount++;
                            }
                            break;
                    }
                } catch(Exception e) { }
            }
        });
    }

    /**
     * Only valid after _adlibManager has been created in initAds.
     */
    public void setAdsContainer(int resId) {
        _adlibManager.setAdsContainer(resId);
    }

    private void initLayout(){
        recommendListView = (PullToRefreshListView)findViewById(R.id.recommendBoardListView);
        recommendListView.setOnRefreshListener(pullListener);

        compAdlibView = new CompAdlibView(this);

        // The adapter is not set on the list yet; refreshLayout does that when page 0 arrives.
        recommendListAdapter = new RecommendBoardListAdapter(this);
        recommendListView.setOnItemClickListener(listItemClickListener);

        emptyLayout = (LinearLayout)findViewById(R.id.emptyLayout);

        loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
        loadingImage = (ImageView)findViewById(R.id.loadingImage);

        recommendLayout = (FrameLayout)findViewById(R.id.recommendBoardLayout);

        adlibContainer = (AdlibAdViewContainer)findViewById(R.id.ads);
        bannerLayout = (LinearLayout)findViewById(R.id.bannerLayout);
    }

    //PullToRefresh 리스너
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //풀다운 업데이트시 호출됨
            // Pull-down restarts from page 0, so success replaces the accumulated list rather than
            // appending.
            pageNumber = 0;
            requestMyDocumentBoard();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no further page nothing is requested, but onRefreshComplete is still needed to
            // close the pull-up indicator, here after 500 ms.
            if(hasNextPage.equals("N")) {
                recommendListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommendListView.onRefreshComplete();
                    }
                }, 500);
            } else {
                pageNumber += 1;
                requestMyDocumentBoard();
            }
        }
    };

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    };

    private <T> void refreshLayout(){
        //로딩 상태 해제
        setLoadingState(false);

        // Requires boardPageModel to be set, which only success does before calling this.
        hasNextPage = boardPageModel.hasNextPage;

        // The whole accumulated list is handed over each time, not just the newest page.
        recommendListAdapter.setData(boardPageModel.documentList);

        // Page 0 sets the adapter anew, which resets the list position; later pages only notify,
        // so the user's scroll position stays.
        if(pageNumber == 0){
            recommendListView.setAdapter(recommendListAdapter);
        } else {
            recommendListAdapter.notifyDataSetChanged();
        }

        // Counted after setData, so it reflects all pages loaded so far.
        if(recommendListAdapter.getCount() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // Closes the indicator for both pull directions.
        recommendListView.onRefreshComplete();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){

        }
    }

    @Override
    public void success(KidsTimeHttpResponseModel kidsTimeHttpResponseModel) {
        // Page 0 replaces the model; a later page copies hasNextPage and pageNumber and appends
        // its documents in order, e.g. 20 rows loaded plus a page of 20 gives 40.
        if(kidsTimeHttpResponseModel.messageKey.equals("/kidstime/get_mydocument_board_document_list.php")){
            if(pageNumber == 0){
                boardPageModel = (BoardPageModel)KidsTimeGson.convertJson2Model(BoardPageModel.class, kidsTimeHttpResponseModel.resultMap);
            } else {
                BoardPageModel pageModel = (BoardPageModel)KidsTimeGson.convertJson2Model(BoardPageModel.class, kidsTimeHttpResponseModel.resultMap);
                boardPageModel.hasNextPage = pageModel.hasNextPage;
                boardPageModel.pageNumber = pageModel.pageNumber;

                for(int i=0; i< pageModel.documentList.size(); i++){
                    boardPageModel.documentList.add(pageModel.documentList.get(i));
                }
            }
        }

        // Runs after every successful response, whatever its key.
        refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel kidsTimeHttpResponseModel) {
        if(kidsTimeHttpResponseModel.messageKey.equals("/kidstime/get_mydocument_board_document_list.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            // Hides the loading frame so the list, or the empty view, is shown again after a
            // failed request.
            setLoadingState(false);
            // A failed next page is asked for again by the next pull-up.
            if (pageNumber > 0) {
                pageNumber -= 1;
            }
            recommendListView.onRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //내가 작성한 글 업데이트
        if(requestCode == 5000 && resultCode == RESULT_OK){
            pageNumber = 0;
            setLoadingState(true);
            requestMyDocumentBoard();
        }
    }
}
