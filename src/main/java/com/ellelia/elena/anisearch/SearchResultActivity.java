/*
 * Shows paged program search results for a keyword passed in the launching intent, fetched from a
 * server endpoint, with a banner ad area underneath. onCreate reads the member id and banner
 * option from shared preferences, builds the views, then requests page 0 with the loading overlay
 * shown. Every request goes through requestSearchProgram, which reads the shared pageNumber,
 * memberId and searchKeyword fields, and the reply comes back through success or fail. A new
 * search, a swipe refresh or a scroll to the bottom each resets or advances pageNumber before
 * requesting. Page 0 replaces the stored results and later pages append to them.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellelia.elena.anisearch.adapter.SearchProgramListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompAdlibView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

public class SearchResultActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    public static enum TL_TYPE {
        NONE,
        VIDEO
    }

    private SharedPreferences prefs;
    /**
     * Banner mode from preferences: "4" shows the web banner in place of the ad container from the
     * start, "2" switches to the web banner only after the ad network reports a banner failure,
     * and any other value keeps the ad container.
     */
    private String bannerOpt ="1";
    private AdlibAdViewContainer adlibContainer;

    private ActionBarView actionbar;
    private RelativeLayout searchBar;
    private EditText pgmSearchEditText;
    private ImageView iconDeleteImageView;
    private Button searchButton;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    private LinearLayout bannerLayout;
    private CompWebBannerView webBannerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView searchResultListView;
    private NestedScrollView  nestedScrollView;
    private FrameLayout searchResultLayout;
    private CompAdlibView compAdlibView;
    LinearLayout emptyLayout;

    private int memberId;
    private String searchKeyword;

    /**
     * Zero-based page index of the latest request; success uses it to choose between replacing and
     * appending, and fail rolls it back by one.
     */
    private int pageNumber = 0;
    /**
     * "Y" or "N" as reported by the last successful response; it starts as "N", so scroll paging
     * cannot begin before the first page arrives.
     */
    private String hasNextPage = "N";
    /**
     * Accumulated results: page 0 replaces this model, later pages append their items and
     * overwrite its hasNextPage.
     */
    private ProgramPageModel pgmPageModel;
    private AdlibManager _adlibManager;

    private SearchProgramListAdapter programListAdapter;

    private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;
    /**
     * Counts web banner insertions; the ad failure handler adds the web banner only while this is
     * 0, so the view is never added twice.
     */
    private int webBannerCount = 0;

    public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
        public void leftClicked() {

            finish();
        }

        public void rightClicked() {
        }

        public void rightButtonClicked() {
        }

        public void rightAnotherClicked() {
        }
    };

    /**
     * Pull down reloads from page 0; pull up advances a page only when the last response did not
     * say "N", and unlike the other triggers neither path shows the loading overlay.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNumber = 0;

            requestSearchProgram();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (hasNextPage.equals("N")) {
                searchResultListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 500);
            } else {
                pageNumber++;

                requestSearchProgram();
            }
        }
    };

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        // Must run before setContentView, because a window feature cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        // -1 when no member id is stored, and that value is still sent with each request.
        memberId = prefs.getInt("kidstime_member_id", -1);

        Intent intent = getIntent();
        // The launching intent must carry this extra, since initActionbar calls length() on it.
        searchKeyword = intent.getStringExtra("pgm_search_keyword_value");
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        this.setContentView(R.layout.activity_search_result);

        // Order matters: setLoadingState below uses views from both init methods, and initAds
        // needs the banner and ad containers found in initLayout.
        initActionbar();
        initLayout();

        pageNumber = 0;
        hasNextPage = "N";

        setLoadingState(true);
        requestSearchProgram();

        initAds();
    }

    @Override
    protected void onPause() {
        // The ad manager exists only once initAds has run at the end of onCreate, hence the null
        // checks in each lifecycle hook.
        if(_adlibManager != null)_adlibManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(_adlibManager != null)_adlibManager.onResume(this);

        // If the application context is missing, the app asks ActivityManager to restart the
        // package named in APIConstants.
        if(this.getApplicationContext()==null||this.getApplication()==null){
            ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(APIConstants.APP_PACKAGE_NAME);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(_adlibManager != null)_adlibManager.onDestroy(this);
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
     * The overlay's visibility doubles as the in-flight flag checked by the scroll listener.
     * Showing it starts the frame animation, so the image's drawable must be an AnimationDrawable
     * or the cast throws. Hiding it also stops the swipe spinner, but the animation keeps running.
     * The search controls stay disabled for the whole request.
     */
    private void setLoadingState(boolean isLoading)
    {
        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable)loadingImage.getDrawable()).start();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            searchResultLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }

        pgmSearchEditText.setEnabled(!isLoading);
        searchButton.setEnabled(!isLoading);
        iconDeleteImageView.setEnabled(!isLoading);
    }

    /**
     * The message key serves both as the URL path given to APIConstants and as the tag that
     * success and fail compare against. The reply is delivered to this activity as the listener.
     * Callers set pageNumber and searchKeyword first, because they are read here.
     */
    public void requestSearchProgram() {
        final String messageKey = "/kidstime/get_search_pgm_list_v2.php";
        KidsTimeHttpRequest req = new KidsTimeHttpRequest(messageKey);
        req.setUrl(APIConstants.getRequestApiUrl(messageKey));
        req.addParam("mbrId", memberId);
        req.addParam("pgm_search_keyword_value", searchKeyword);
        req.addParam("pageNumber", pageNumber);
        req.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        req.addParam("appPackageName", getPackageName());

        req.requestHttp(this);
    }

    private void initActionbar() {
        actionbar = (ActionBarView) this.findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.SEARCH);
        actionbar.setTitle(searchKeyword);

        searchBar = (RelativeLayout)findViewById(R.id.searchBar);
        pgmSearchEditText  = (EditText)searchBar.findViewById(R.id.pgmSearchEditText);
        iconDeleteImageView  = (ImageView)searchBar.findViewById(R.id.iconDeleteImageView);
        searchButton = (Button)searchBar.findViewById(R.id.searchButton);

        pgmSearchEditText.setText(searchKeyword);
        // Only the initial keyword is checked here; later edits toggle the icon through
        // pgmSearchTextWatcher.
        if (searchKeyword.length() > 0)
            iconDeleteImageView.setVisibility(View.VISIBLE);

        searchButton.setOnClickListener(searchClickListener);
        iconDeleteImageView.setOnClickListener(searchClickListener);

        // The keyboard's search action is routed through the same click handler as the button, so
        // both apply the same length check.
        pgmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchClickListener.onClick(searchButton);
                    return true;
                }
                return false;
            }
        });
        pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);
    }

    /**
     * The delete icon clears the text, and the watcher then hides the icon. A search needs more
     * than one character: "ab" has length 2 and passes, while "a" shows a toast and leaves the
     * current results in place.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int id = v.getId();
            if (id == R.id.iconDeleteImageView) {
                pgmSearchEditText.setText("");

            } else if (id == R.id.searchButton) {
                searchKeyword = pgmSearchEditText.getText().toString();
                if (searchKeyword.length() > 1) {

                    // A new search starts again from page 0, which replaces the old list.
                    pageNumber = 0;
                    setLoadingState(true);
                    requestSearchProgram();
                }else
                    CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
            }
        }
    };

    /**
     * Shows the delete icon while the field has any text and hides it when the field is empty.
     */
    TextWatcher pgmSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                iconDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                iconDeleteImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Creates the ad manager, registers the ad platforms, chooses between the ad container and the
     * web banner, and installs a handler for ad events.
     */
    private void initAds(){

        _adlibManager = new AdlibManager("YOUR_ADLIB_APP_ID");
        _adlibManager.onCreate(this);

        //Adlibr CUSTOM ADS PART
        AdlibConfig.getInstance().bindPlatform("GARRIDOR", StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);
        this.setAdsContainer(R.id.ads);

        //WEB BANNER INIT
        webBannerView = new CompWebBannerView(this);
        if (bannerOpt.equals("4")) {
            //WEB BANNER ADD
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
            webBannerCount++;
        } else {
            adlibContainer.setVisibility(View.VISIBLE);
        }

        // What 1 means is receipt and -1 a failure to receive, both only logged; -2 is a banner
        // failure, the only case that changes the layout. Any exception inside the handler is
        // caught and dropped.
        _adlibManager.setAdsHandler(new Handler() {

            @Override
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

                            // Under option "2" a failed banner is replaced by the web banner,
                            // once, as webBannerCount goes from 0 to 1.
                            if (bannerOpt.equals("2") && webBannerCount == 0) {
                                //WEB BANNER ADD
                                bannerLayout.addView(webBannerView);
                                adlibContainer.setVisibility(View.GONE);
                                webBannerCount++;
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

    /**
     * set Banner's resource
     *
     * @param containerResId container view resource ID
     */
    public void setAdsContainer(int containerResId) {

        // set Ad-container resource id where you want to show Ad.
        _adlibManager.setAdsContainer(containerResId);
    }

    /**
     * Finds the result, loading and ad views and wires refresh and scroll paging. Nested scrolling
     * is turned off on the RecyclerView so the enclosing NestedScrollView does all the scrolling
     * and its listener sees when the bottom is reached.
     */
    private void initLayout() {

        searchResultListView = (RecyclerView)findViewById(R.id.searchResultListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        searchResultListView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        // A swipe refresh reloads page 0 with whatever searchKeyword currently holds.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                pageNumber = 0;

                setLoadingState(true);
                requestSearchProgram();
            }
        });

        nestedScrollView = (NestedScrollView)findViewById(R.id.nestedScrollView);
        searchResultListView.setNestedScrollingEnabled(false);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                  public void onScrollChange(NestedScrollView scroller, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
                      // Loads the next page only when the scroll view can still scroll up but not
                      // down, meaning it is at the bottom of content taller than the screen, and
                      // only while the last response reported "Y" and no request is in flight. A
                      // list too short to scroll never triggers this, so it never pages past the
                      // first page.
                      if(nestedScrollView.canScrollVertically(-1)&&!nestedScrollView.canScrollVertically(1)&&hasNextPage.equalsIgnoreCase("Y")&&loadingLayout.getVisibility()!=View.VISIBLE) {
                          pageNumber++;

                          setLoadingState(true);
                          requestSearchProgram();
                      }
                  }
              }
        );

        compAdlibView = new CompAdlibView(this);

        programListAdapter = new SearchProgramListAdapter(this);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        searchResultLayout = (FrameLayout)findViewById(R.id.searchResultLayout);
        adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
    }

    /**
     * Expects pgmPageModel to be set by success. The adapter always receives the whole accumulated
     * list. On page 0 the adapter is installed again, redrawing the list from the top, while later
     * pages only notify it of the change.
     */
    private <T> void refreshLayout() {

        setLoadingState(false);

        hasNextPage = pgmPageModel.hasNextPage;

        // Passes the same list object that success appends to, so after page 1 of 20 items
        // following 20 items on page 0, the adapter sees 40.
        programListAdapter.setData(pgmPageModel.pgmInfoList);
        if (pageNumber == 0) {

            searchResultListView.setAdapter(programListAdapter);

        } else {

            programListAdapter.notifyDataSetChanged();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Page 0 parses the reply into a fresh model. Later pages parse into a temporary model, copy
     * its items onto the existing list and take its hasNextPage. refreshLayout then updates the
     * screen.
     */
    public void success(KidsTimeHttpResponseModel result) {

        if (result.messageKey.equals("/kidstime/get_search_pgm_list_v2.php")) {

            if (pageNumber == 0)
                pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
            else {

                ProgramPageModel model = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);

                for (int i = 0; i < model.pgmInfoList.size(); i++) pgmPageModel.pgmInfoList.add(model.pgmInfoList.get(i));
                pgmPageModel.hasNextPage = model.hasNextPage;
            }
        }

        refreshLayout();
    }

    public void fail(KidsTimeHttpResponseModel result) {

        // On failure the loading state is cleared, and a failed next page is asked for again by
        // the next load.
        if (result.messageKey.equals("/kidstime/get_search_pgm_list_v2.php")) {
            // With pageNumber 2 failing it drops back to 1, so the next scroll to the bottom
            // increments it to 2 again; a failed page 0 stays at 0.
            if (pageNumber > 0) pageNumber--;

            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        }
    }
}
