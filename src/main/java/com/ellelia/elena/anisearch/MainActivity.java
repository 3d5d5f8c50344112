/*
 * Runs the app's main screen: a tabbed pager, a left drawer menu, a program search bar that slides
 * in, a banner strip and interstitial ads shown when the user comes back to the app. onCreate
 * reads the member id and ad options from the preference file, then initLayout, initActionbar and
 * initAds build the screen in that order, because later steps use views and preferences loaded by
 * earlier ones. Server calls go out through KidsTimeHttpRequest with this activity as listener,
 * and success routes each reply by its message key. The program name reply feeds the search box's
 * autocomplete, and a favorite copy reply updates preferences and any attached favorite and
 * setting fragments. Pager fragments are reached by scanning the fragment manager for an instance
 * of the wanted type, and onRestart compares a stored visit time with an interval from preferences
 * to decide whether to run an interstitial.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.admixer.AdInfo;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.ellelia.elena.anisearch.adapter.DeactivePagerAdapter;
import com.ellelia.elena.anisearch.adapter.LeftMenuListAdapter;
import com.ellelia.elena.anisearch.adapter.MainPagerAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.ellelia.elena.anisearch.db.DatabaseHelper;
import com.ellelia.elena.anisearch.fragment.CommunityFragment;
import com.ellelia.elena.anisearch.fragment.FavoriteFragment;
import com.ellelia.elena.anisearch.fragment.SettingFragment;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.FavoriteProgramRow;
import com.ellelia.elena.anisearch.model.GeneralResponseModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.BackPressCloseHandler;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens for its own HTTP requests and for both the AdMixer and the Facebook interstitial
 * callbacks, so all of those results arrive in methods of this class.
 */
public class MainActivity extends FragmentActivity implements KidsTimeHttpRequest.IKidstimeHttpListener, InterstitialAdListener, com.facebook.ads.InterstitialAdListener {

    /**
     * Set to this activity in onCreate so other code can reach it without being passed a context;
     * each newly created instance overwrites it.
     */
    public static Context mContext;
    private InputMethodManager imm;
    private BackPressCloseHandler backPressCloseHandler;

    private SharedPreferences prefs;
    /**
     * Member id from preferences, -1 when none is stored; it is sent as mbrId with every server
     * request built here.
     */
    private int memberId;

    /**
     * Parsed reply of the program name request; it is null until that reply arrives, and
     * refreshLayout then treats it as an empty name list.
     */
    ProgramPageModel pgmPageModel;

    private ActionBarView actionBar;

    private RelativeLayout searchBar;
    private AutoCompleteTextView pgmSearchEditText;
    private ArrayAdapter<String> autoCompleteAdapter;
    private ImageView iconDeleteImageView;
    private Button searchButton;

    private ViewPager mainPager;
    private TabPageIndicator mainIndicator;
    private MainPagerAdapter mainPagerAdapter;
    private DeactivePagerAdapter deactivePagerAdapter;

    private DrawerLayout mDrawerLayout;
    private LinearLayout left_drawer;

    private LinearLayout leftMenuVersionLayout;
    private TextView leftMenuVersionTextView;

    private LinearLayout leftMenuTopLayout;
    private TextView leftMenuTopTextView;

    private ListView leftMenuListView;
    private LeftMenuListAdapter leftMenuListAdapter;

    private AdlibAdViewContainer adlibContainer;
    private AdlibManager _adlibManager;

    private LinearLayout bannerLayout;
    /**
     * Banner mode from preferences: "4" shows the web banner from the start, "2" switches to it
     * after an AdLib banner failure, and any other value keeps only the AdLib container.
     */
    private String bannerOpt = "1";

    private int pageNumber = 0;
    private String hasNextPage = "Y";

    private CompWebBannerView webBannerView;
    /**
     * Counts how many times webBannerView has been added to bannerLayout; the failure fallback
     * requires zero, so the same view is never added twice, since an Android view can have only
     * one parent.
     */
    private int webBannerCount = 0;

    private InterstitialAd admixer_interAD;
    private com.facebook.ads.InterstitialAd facebookAd;
    /**
     * Static, so every instance of the activity shares it; onCreate overwrites it from preferences
     * each time an instance is created.
     */
    private static String interstitialOpt = "1";
    private int interstitialTime;

    private boolean isFacebookLoading = false;

    public ActionBarView.IKidsTimeActionBarListener actionBarListener = new ActionBarView.IKidsTimeActionBarListener() {

        @Override
        public void leftClicked() {
            // Toggles the drawer: opens it when it is closed and closes it when it is open.
            if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }

        @Override
        public void rightClicked() {
        }

        @Override
        public void rightAnotherClicked() {
            // Shows the search bar with a slide-in animation, turns the action bar buttons off
            // with setBtnState(false) and puts focus and the soft keyboard on the search box;
            // onBackPressed undoes these steps.
            searchBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
            searchBar.startAnimation(animation);
            actionBar.setBtnState(false);
            pgmSearchEditText.requestFocusFromTouch();
            imm.showSoftInput(pgmSearchEditText, 0);
        }

        @Override
        public void rightButtonClicked() {
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iconDeleteImageView:
                    pgmSearchEditText.setText("");
                    break;
                case R.id.searchButton:
                    String pgmNm = pgmSearchEditText.getText().toString();
                    // A search needs at least two characters and the text is not trimmed: "a" only
                    // shows a toast, while "ab" or " a" opens SearchResultActivity with the text
                    // under pgm_search_keyword_value.
                    if (pgmNm.length() > 1) {
                        Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                        intent.putExtra("pgm_search_keyword_value", pgmNm);
                        startActivity(intent);
                        return;
                    } else {
                        CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
                    }
                    break;
                default:
                    break;
            }

        }
    };

    TextWatcher pgmSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown only while the box holds text, so it appears only when there
            // is something to clear.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 감춤

        // Preferences are loaded before any init method because initLayout and initActionbar read
        // the app mode and initAds reads bannerOpt.
        prefs = getSharedPreferences("kidstime_pref_name", Activity.MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
        interstitialTime = prefs.getInt("kidstime_interstitial_time", 30);
        interstitialOpt = prefs.getString("kidstime_interstitial_opt", "1");
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");

        setContentView(R.layout.activity_main);

        mContext = this;

        // The order matters: initLayout finds bannerLayout and adlibContainer, which initAds then
        // uses, and the action bar's left button relies on mDrawerLayout, which initLayout sets.
        initLayout();
        initActionbar();
        initAds();
    }

    private void initActionbar() {
        actionBar = (ActionBarView) findViewById(R.id.actionbar);
        // App mode "N", which is also the default and is matched ignoring case, hides the action
        // bar buttons; initLayout makes the same check to choose the pager adapter and the drawer
        // list.
        String mode = prefs.getString("kidstime_app_mode", "N");
        actionBar.setActionBar(actionBarListener, ActionBarView.AB_TYPE.NONE);
        if (mode.equalsIgnoreCase("N")) {
            actionBar.setBtnVisiable(false);
        }

        actionBar.setTitle(getString(R.string.app_name_eng));

        searchBar = (RelativeLayout) findViewById(R.id.searchBar);
        pgmSearchEditText = (AutoCompleteTextView) searchBar.findViewById(R.id.pgmSearchEditText);
        iconDeleteImageView = (ImageView) searchBar.findViewById(R.id.iconDeleteImageView);
        searchButton = (Button) searchBar.findViewById(R.id.searchButton);

        searchButton.setOnClickListener(searchClickListener);
        iconDeleteImageView.setOnClickListener(searchClickListener);

        // The keyboard's search key takes the same path as the search button, including the
        // two-character check; other editor actions are left to the default handling.
        pgmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClickListener.onClick(searchButton);
                    return true;
                }
                return false;
            }
        });
        pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);

        // Starts empty and is not attached to the box; refreshLayout replaces it with an adapter
        // holding the program names and sets that on the search box.
        autoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
    }

    private void initAds() {

        try {
            // If building the Facebook interstitial throws, the error is dropped and facebookAd
            // stays null; loadFbInterstitialAd and onAdLoaded wrap their use of it in try blocks.
            this.facebookAd = new com.facebook.ads.InterstitialAd(this.getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
        } catch (Exception e) {
        }

        _adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        // This is paired with the onPause, onResume and onDestroy calls forwarded from this
        // activity's own lifecycle methods.
        _adlibManager.onCreate(this);

        // Registers each named ad network with its adapter class path from StrConstants so that
        // AdLib can load it.
        AdlibConfig.getInstance().bindPlatform("GARRIDOR", StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

        // ------------ AdLib. Container View Setting -------------
        setAdsContainer(R.id.ads);

        // 자체배너 추가.
        webBannerView = new CompWebBannerView(this);

        // With bannerOpt "4" the web banner replaces the AdLib container at once and
        // webBannerCount becomes 1, which keeps the failure fallback below from adding the view a
        // second time.
        if (bannerOpt.equals("4")) {
            bannerLayout.addView(webBannerView);
            adlibContainer.setVisibility(View.GONE);
            webBannerCount++;
        } else {
            adlibContainer.setVisibility(View.VISIBLE);
        }

        // msg.what 1 and -1 are only logged. -2 switches to the web banner when bannerOpt is "2"
        // and the view has not been added yet. An exception thrown inside the switch is caught, so
        // it does not propagate out of the handler.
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

                            if (bannerOpt.equals("2") && webBannerCount == 0) {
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
     * Public, so the container AdLib uses can be changed after setup; initAds points it at the ads
     * view.
     */
    public void setAdsContainer(int container) {
        _adlibManager.setAdsContainer(container);
    }

    private void initLayout() {

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        backPressCloseHandler = new BackPressCloseHandler(this);

        // bannerLayout and adlibContainer are looked up here, before initAds runs, because its
        // banner choice uses both.
        adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

        mainPager = (ViewPager) findViewById(R.id.mainPager);
        mainIndicator = (TabPageIndicator) findViewById(R.id.mainIndicator);

        // The pager content depends on the app mode: DeactivePagerAdapter for "N",
        // MainPagerAdapter otherwise. The indicator is bound only after the adapter is set, so it
        // reads the pages of the chosen adapter.
        String mode = prefs.getString("kidstime_app_mode", "N");
        if (mode.equalsIgnoreCase("N")) {
            deactivePagerAdapter = new DeactivePagerAdapter(getSupportFragmentManager());
            mainPager.setAdapter(deactivePagerAdapter);
        } else {
            mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            mainPager.setAdapter(mainPagerAdapter);
        }
        mainIndicator.setViewPager(mainPager);

        // 레프트메뉴 초기화
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);

        leftMenuListView = (ListView) findViewById(R.id.left_drawer_listview);
        leftMenuListAdapter = new LeftMenuListAdapter(this);
        leftMenuVersionLayout = (LinearLayout) findViewById(R.id.left_menu_version_layout);
        leftMenuVersionTextView = (TextView) findViewById(R.id.left_menu_version_textview);

        leftMenuTopLayout = (LinearLayout) findViewById(R.id.left_menu_top_layout);
        leftMenuTopTextView = (TextView) findViewById(R.id.left_menu_top_textview);

        // Shows the installed app's version name, as returned by DeviceUtil, in the drawer footer.
        leftMenuVersionTextView.setText("Version " + DeviceUtil.getAppVersionName(getApplication()));
        leftMenuVersionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        leftMenuVersionTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        leftMenuTopLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        leftMenuTopTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Seven entries are added, each with a name code string, in both modes. The list only
        // receives the adapter when the mode is not "N", so in mode "N" the drawer list stays
        // empty.
        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_proposal), "", "", "left_menu_namecode_proposal"));

        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_recommend_board), "", "", "left_menu_namecode_recommend_board"));
        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_mydocument_board), "", "", "left_menu_namecode_mydocument_board"));
        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_review), "", "", "left_menu_namecode_review"));
        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_invite), "", "", "left_menu_namecode_invite"));

        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_init_favorite), "", "", "left_menu_namecode_init_favorite"));
        leftMenuListAdapter.addData(new ProgramPageModel.LeftMenuClass(getString(R.string.left_menu_string_share_favorite), "", "", "left_menu_namecode_share_favorite"));

        if (!mode.equalsIgnoreCase("N")) {
            leftMenuListView.setAdapter(leftMenuListAdapter);
            leftMenuListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for every program name; success parses the reply into pgmPageModel and then
     * calls refreshLayout to fill the autocomplete list.
     */
    public void requestAllPgmNm() {

        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_all_program_name.php");

        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_all_program_name.php"));

        request.addParam("mbrId", memberId);
        request.requestHttp(MainActivity.this);
    }

    public void requestProgram() {
        // success has no branch of its own for this path, so its reply goes to refreshLayout,
        // which rebuilds the autocomplete from whatever pgmPageModel already holds.
        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_pgm_list_v2.php");
        request.setUrl("/kidstime/get_pgm_list_v2.php");
        request.addParam("mbrId", memberId);
        request.requestHttp(MainActivity.this);
    }

    /**
     * Copies another member's favorites, identified by targetCode; success shows the server
     * message and, on successYn "Y", resets the favorite setting and notifies the fragments, while
     * fail shows a toast.
     */
    public void requestCopyFavorite(String targetCode) {
        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/copy_favorite.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/copy_favorite.php"));

        request.addParam("mbrId", memberId);
        request.addParam("targetCode", targetCode);

        // The app version code defaults to 0 when none is stored.
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());

        request.requestHttp(MainActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // The null checks in these lifecycle methods cover the case where _adlibManager was never
        // created, since it is only set inside initAds.
        if (_adlibManager != null)
            _adlibManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (_adlibManager != null)
            _adlibManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (_adlibManager != null)
            _adlibManager.onDestroy(this);

        super.onDestroy();
        // Cache clearing runs after super.onDestroy and starts from getCacheDir, because null is
        // passed.
        clearApplicationCache(null);
    }

    @Override
    public void onBackPressed() {

        // While the search bar is visible, back only hides it with a slide-out and turns the
        // action bar buttons back on, then the press is consumed.
        if (searchBar.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out);
            searchBar.startAnimation(animation);
            searchBar.setVisibility(View.GONE);
            actionBar.setBtnState(true);
            return;
        }

        String memberEvaluate = prefs.getString("kidstime_member_evaluate", "N");
        String isEvaluatePopup = prefs.getString("kidstime_is_evaluate_popup", "N");

        // The rating popup appears only while the member has not rated ("N") and the popup flag is
        // "Y"; backPressCloseHandler still runs afterwards on the same press.
        if (memberEvaluate.equalsIgnoreCase("N") && isEvaluatePopup.equalsIgnoreCase("Y")) {
            evaluatePopup();
        }

        backPressCloseHandler.onBackPressed();
    }

    public void refreshLayout() {
        // A null model or name list gives an empty list, so the box gets an adapter with no
        // suggestions rather than keeping the old one.
        List<String> pgmNmList = new ArrayList<String>();

        if (pgmPageModel != null && pgmPageModel.allPgmNm != null) {
            for (int i = 0; i < pgmPageModel.allPgmNm.size(); i++) {
                pgmNmList.add(pgmPageModel.allPgmNm.get(i).pgmNm);
            }
        }

        autoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                pgmNmList);
        pgmSearchEditText.setAdapter(autoCompleteAdapter);
    }

    public void refreshLayoutForFavoriteFragment() {
        try {
            // Notifies only the first FavoriteFragment found among attached fragments; any
            // exception is dropped, and then nothing is refreshed.
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments().get(i) instanceof FavoriteFragment) {
                    ((FavoriteFragment) getSupportFragmentManager().getFragments().get(i)).notifyDatasetChange();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void initFavorite() {
        // The Favorites tab does the reset; from a tab where it is not attached, open it first.
        mainPager.setCurrentItem(2, false);
        // If no FavoriteFragment is attached even after the switch, the loop finds nothing and no
        // reset is requested.
        try {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments().get(i) instanceof FavoriteFragment) {
                    ((FavoriteFragment) getSupportFragmentManager().getFragments().get(i)).requestInitFavorite();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void copyFavorite(String targetCode) {
        // Only forwards to requestCopyFavorite; the result arrives later in success or fail.
        requestCopyFavorite(targetCode);
    }

    public void updateFavorite() {

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        List<FavoriteProgramRow> tempRowList = dbHelper.getAll();

        String favoritePgmList = "";

        // Builds the id list from the local database, skipping ids of zero or below and ending
        // each id with a semicolon: ids 12, 0 and 34 give "12;34;", and an empty table sends an
        // empty string.
        for (int i = 0; i < tempRowList.size(); i++) {
            if (tempRowList.get(i).getPgm_id() > 0) {
                favoritePgmList += tempRowList.get(i).getPgm_id();
                favoritePgmList += ";";
            }
        }

        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/update_favorite_pgm_list_v3.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/update_favorite_pgm_list_v3.php"));

        request.addParam("mbrId", memberId);
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());
        request.addParam("favoritePgmList", favoritePgmList);

        request.requestHttp(MainActivity.this);
    }

    @Override
    public void success(KidsTimeHttpResponseModel model) {
        // Replies are told apart by messageKey, which is compared with the same path strings used
        // to build the requests.
        if (model.messageKey.equals("/kidstime/get_all_program_name.php")) {
            pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, model.resultMap);
        } else if (model.messageKey.equals("/kidstime/copy_favorite.php")) {
            GeneralResponseModel modelRes = (GeneralResponseModel) KidsTimeGson.convertJson2Model(GeneralResponseModel.class, model.resultMap);
            if (modelRes.message != null && modelRes.message.length() > 0) {
                CompUtil.showToast(getApplicationContext(), modelRes.message);
            }
            // successYn "Y" turns off the favorite function setting and notifies every attached
            // FavoriteFragment and SettingFragment; unlike the other fragment scans, this loop
            // does not stop at the first match.
            if (modelRes.successYn.equalsIgnoreCase("Y")) {

                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("kidstime_setting_favorite_function", false);
                    editor.commit();

                    for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                        if (getSupportFragmentManager().getFragments().get(i) instanceof FavoriteFragment) {
                            ((FavoriteFragment) getSupportFragmentManager().getFragments().get(i)).notifyDatasetChangeInit();
                        } else if (getSupportFragmentManager().getFragments().get(i) instanceof SettingFragment) {
                            ((SettingFragment) getSupportFragmentManager().getFragments().get(i)).notifySettingChangeFavoriteFunction();
                        }
                    }

                } catch (Exception e) {
                    Log.d("KIDSTIME_DEBUG", "fragment casting error." + getSupportFragmentManager().getFragments().toString());
                }
            }

            // Returns here, so a copy reply does not rebuild the autocomplete list.
            return;
        }

        // Reached for the program name reply and for any reply key that has no branch of its own
        // above.
        refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel model) {
        // Only a failed favorite copy is reported to the user; other failures are ignored.
        if (model.messageKey.equals("/kidstime/copy_favorite.php")) {
            CompUtil.showToast(getApplicationContext(), "즐겨찾기 공유받기에 실패했습니다.\n나중에 다시 시도해주세요.");
        }
    }

    private void evaluatePopup() {
        // Both buttons store "Y" as the member's rating state, so the onBackPressed condition
        // fails from then on; the back key is turned off, so the user must pick a button.
        new PopupConfirmActivity.Builder(getApplicationContext(), 2131623984L).setMessage(R.string.app_evaluate_alarm).setOkBtnText("리뷰 남기기").setCancelBtnText("나중에")
                .setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("kidstime_member_evaluate", "Y");
                        editor.commit();

                        // Opens the stored update URL when one is present, otherwise a market
                        // details link for this package.
                        String updateUrl = prefs.getString("kidstime_update_url", "market://details?id=" + MainActivity.this.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateUrl));
                        startActivity(intent);
                    }
                }).setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("kidstime_member_evaluate", "Y");
                editor.commit();

                // Choosing later also closes the activity, which completes the back press that
                // opened the popup.
                finish();
            }
        }).setBackKeyActive(false).show();
    }

    private void webInterstitial() {
        // The page address is built through APIConstants, and both buttons have empty listeners,
        // so they add nothing beyond the popup's own behavior.
        String loadUrl = APIConstants.getRequestApiUrl("/kidstime/kidstime_interstitial.php");

        new WebInterstitialActivity.Builder(getApplicationContext(), 2131623984L).setLoadUrl(loadUrl).setOkBtnText("확인").setCancelBtnText("닫기")
                .setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }).setBackKeyActive(true).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // nextProcess stays 1 when there is no result intent or no next_process extra, so then
        // only requestCode can match. Either value can pick a branch, and 5000 is tested first:
        // requestCode 5100 with next_process 5000 refreshes the recommend board, not the free
        // board.
        int nextProcess = 1;

        if (data != null) {
            nextProcess = data.getIntExtra("next_process", 1);
        }

        if (requestCode == 5000 || nextProcess == 5000) {

            // Only RESULT_OK refreshes a board; a canceled result still picks the branch but does
            // nothing.
            if (resultCode == RESULT_OK) {
                try {
                    for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                        if (getSupportFragmentManager().getFragments().get(i) instanceof CommunityFragment) {
                            ((CommunityFragment) getSupportFragmentManager().getFragments().get(i)).activityResultRequestRecommendBoard();
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.d("KIDSTIME_DEBUG", "fragment casting error." + getSupportFragmentManager().getFragments().toString());
                }
            }


        } else if (requestCode == 5100 || nextProcess == 5100) {

            if (resultCode == RESULT_OK) {
                try {
                    for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                        if (getSupportFragmentManager().getFragments().get(i) instanceof CommunityFragment) {
                            ((CommunityFragment) getSupportFragmentManager().getFragments().get(i)).activityResultRequestFreeBoard();
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.d("KIDSTIME_DEBUG", "fragment casting error." + getSupportFragmentManager().getFragments().toString());
                }

            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        String memberVisitTime = prefs.getString("kidstime_member_visit_time", "");
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
        Date date = new Date();

        // The stored visit time is a yyMMddHHmmss string; it is read back as a time, so the
        // difference below is a count of seconds. None stored yet counts as a visit long ago, so
        // the branch below stores one.
        long currentSeconds = date.getTime() / 1000;
        // Parsing with a ParsePosition returns null instead of throwing on an empty or malformed
        // string, and that null gives lastSeconds 0.
        Date lastVisit = sdfNow.parse(memberVisitTime, new ParsePosition(0));
        long lastSeconds = lastVisit == null ? 0 : lastVisit.getTime() / 1000;

        // The interstitial step runs only when this gap in seconds exceeds interstitialTime, which
        // is read from preferences in onCreate with a default of 30. The stored visit time is
        // rewritten only inside this branch, so a short return does not restart the wait.
        if ((currentSeconds - lastSeconds) > interstitialTime) {

            // Option "3" starts an AdMixer interstitial directly, "2" asks AdLib for a full
            // interstitial with AdMixer as fallback, and "4" or any other value shows nothing,
            // though the visit time is still saved.
            if (interstitialOpt != null && interstitialOpt.equals("3")) {

                // The null check stops a second AdMixer interstitial from starting while one is
                // pending; the closed, failed and received callbacks below set the field back to
                // null.
                if (admixer_interAD == null) {
                    AdInfo adInfo = new AdInfo("YOUR_ADMIXER_UNIT_ID");
                    adInfo.setInterstitialTimeout(0);
                    adInfo.setMaxRetryCountInSlot(-1);// 광고 반복 횟수.
                    adInfo.setBackgroundAlpha(true);
                    admixer_interAD = new InterstitialAd(this);
                    admixer_interAD.setAdInfo(adInfo, this);
                    admixer_interAD.setInterstitialAdListener(this);
                    admixer_interAD.startInterstitial();
                }

            } else if (interstitialOpt != null && interstitialOpt.equals("2")) {

                // The handler only logs most results; it acts only on the case logged as all
                // failed.
                _adlibManager.loadFullInterstitialAd(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            switch (msg.what) {
                                case 1:
                                    Log.d("ADLIBr", "[Interstitial] onReceiveAd " + msg.obj);
                                    break;

                                case 8527:
                                    Log.d("ADLIBr", "[Interstitial] onClosedAd " + msg.obj);
                                    break;

                                case -1:
                                    Log.d("ADLIBr", "[Interstitial] onFailedToReceiveAd " + msg.obj);
                                    break;

                                case 8526:
                                    Log.d("ADLIBr", "[Interstitial] All Failed.");

                                    // When AdLib reports the case it logs as all failed, this
                                    // starts the same AdMixer interstitial used for option "3",
                                    // under the same null check.
                                    if (admixer_interAD == null) {
                                        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_UNIT_ID");
                                        adInfo.setInterstitialTimeout(0);
                                        adInfo.setMaxRetryCountInSlot(-1);// 광고 반복 횟수.
                                        adInfo.setBackgroundAlpha(true);
                                        admixer_interAD = new InterstitialAd(MainActivity.this);
                                        admixer_interAD.setAdInfo(adInfo, MainActivity.this);
                                        admixer_interAD.setInterstitialAdListener(MainActivity.this);
                                        admixer_interAD.startInterstitial();
                                    }

                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Log.d("ADLIBr", e.getMessage());
                        }
                    }
                });

            } else if (interstitialOpt != null && interstitialOpt.equals("4")) {
            }

            // Stored in the same yyMMddHHmmss format that the parse above reads, so the next
            // onRestart measures its gap from this moment.
            String currentTimeStr = sdfNow.format(date);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("kidstime_member_visit_time", currentTimeStr);
            editor.commit();
        }

    }

    /**
     * Empties the cache tree recursively: files are deleted and subdirectories are emptied, but
     * the directories themselves are left in place.
     */
    private void clearApplicationCache(File dir) {
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;

        // listFiles returns null when dir is not a readable directory; the loop then throws, and
        // the catch quietly ends that level, as it also does if any delete or recursion throws.
        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else
                    children[i].delete();
        } catch (Exception e) {
        }
    }

    @Override
    public void onInterstitialAdClosed(InterstitialAd interstitialAd) {
        // Each of these three callbacks clears the field, which lets the next qualifying onRestart
        // create a new AdMixer interstitial.
        admixer_interAD = null;
    }

    @Override
    public void onInterstitialAdFailedToReceive(int errorCode, String errorMsg, InterstitialAd interstitialAd) {
        admixer_interAD = null;
    }

    @Override
    public void onInterstitialAdReceived(String adapterName, InterstitialAd interstitialAd) {
        admixer_interAD = null;
    }

    @Override
    public void onInterstitialAdShown(String adapterName, InterstitialAd interstitialAd) {

    }

    @Override
    public void onLeftClicked(String adapterName, InterstitialAd interstitialAd) {

    }

    @Override
    public void onRightClicked(String adapterName, InterstitialAd interstitialAd) {

    }

    /**
     * Sets isFacebookLoading before the request, with this activity as the listener; the ad is
     * shown as soon as onAdLoaded fires, and the flag is cleared on dismiss or click.
     */
    private void loadFbInterstitialAd() {

        isFacebookLoading = true;

        try {
            this.facebookAd.loadAd(
                    this.facebookAd.buildLoadAdConfig()
                            .withAdListener(this)
                            .build());
        } catch (Exception e) {
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d("KIDSTIME_DEBUG", "facebook ads onInterstitialDisplayed");

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.d("KIDSTIME_DEBUG", "facebook ads onInterstitialDismissed");
        isFacebookLoading = false;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Errors are only logged, so isFacebookLoading stays set after a failed load.
        Log.d("KIDSTIME_DEBUG", "facebook ads onError" + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("KIDSTIME_DEBUG", "facebook ads onAdLoaded");

        try {
            // Shows the ad immediately on load; a failure to show is logged and otherwise ignored.
            facebookAd.show();
        } catch (Exception e) {
            Log.d("KIDSTIME_DEBUG", "facebook ads onAdLoaded error " + e.getStackTrace());
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("KIDSTIME_DEBUG", "facebook ads onAdClicked");
        isFacebookLoading = false;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu gets no items.
        return true;
    }
}
