/*
 * Shows a paged list of programs that match a search keyword taken from the launching intent, and
 * hands the picked program's menu id back to the caller. onCreate reads the member id and banner
 * option from shared preferences, builds the search bar and list, shows the loading view and sends
 * the first request; the answer comes back through success or fail. Page 0 replaces the model and
 * sets the adapter, while later pages are appended to the same list and the list scrolls to the
 * first new row. Pull-down resets pageNumber to 0; pull-up raises it only while hasNextPage is not
 * "N". Ads are set up after the first request, and the ad handler can swap a web banner into the
 * banner area.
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

import com.ellelia.elena.anisearch.adapter.RecommendSearchProgramListAdapter;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

public class RecommendSearchResultActivity extends Activity implements
		KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {
	// =============================================================================================
	// Field
	// =============================================================================================
	private SharedPreferences prefs;
	/**
	 * Member id from preferences, -1 when none is stored; sent as mbrId with every request.
	 */
	private int memberId;
	/**
	 * Keyword sent with each request and shown as the action bar title; the search button replaces
	 * it only when the input has at least two characters.
	 */
	private String searchKeyword;
	/**
	 * Banner option read in onCreate. In initAds, "4" shows the web banner at once, "2" adds it
	 * only after an ad failure, and any other value leaves only the ad container.
	 */
	private String bannerOpt = "1";
	/**
	 * Zero-based page index: 0 makes success replace the model, anything higher makes it append;
	 * fail rolls it back by one.
	 */
	private int pageNumber = 0;
	/**
	 * Copied from the model in refreshLayout; while it is "N", pull-up ends without sending a
	 * request.
	 */
	private String hasNextPage = "N";
	/**
	 * Row count before the next page is requested, which is the index of the first appended row;
	 * with 20 rows loaded, refreshLayout scrolls to position 20.
	 */
	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;
	/**
	 * How many times the web banner has been added; the ad failure handler checks it so the same
	 * view is not added twice.
	 */
	private int webBannerCount = 0;

	// UI
	private ActionBarView actionbar;
	private RelativeLayout searchBar;
	private EditText pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private Button searchButton;
	private PullToRefreshListView searchResultListView;
	private RecommendSearchProgramListAdapter programListAdapter;
	LinearLayout emptyLayout;
	LinearLayout loadingLayout;
	ImageView loadingImage;
	private FrameLayout searchResultLayout;

	// Model
	private ProgramPageModel pgmPageModel;

	// ADLIB
	private CompAdlibView compAdlibView;

	/**
	 * Created in initAds; the lifecycle methods forward pause, resume and destroy to it only when
	 * it is not null.
	 */
	private AdlibManager _adlibManager;
	private AdlibAdViewContainer adlibContainer;

	/**
	 * Holder the web banner is added to when it takes the place of the ad container.
	 */
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;


	// =============================================================================================
	// Override Method
	// =============================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the slide animation as this screen opens.
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

		// Must come before setContentView, because Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.prefs = this.getSharedPreferences(
				"kidstime_pref_name", Context.MODE_PRIVATE);

		this.memberId = prefs.getInt("kidstime_member_id", -1);
		this.searchKeyword = this.getIntent().getStringExtra(
				"pgm_search_keyword_value");

		this.bannerOpt = prefs.getString("kidstime_banner_opt", "1");

		setContentView(R.layout.activity_recommend_search_result);

		// The two init calls look up the views that setLoadingState and the response handlers use,
		// so they must run first; the request goes out only after the loading view is showing.
		initActionbar();
		initLayout();
		setLoadingState(true);
		requestSearchProgram();

		// Runs after initLayout because it uses adlibContainer and bannerLayout, which are looked
		// up there.
		initAds();
	}

	@Override
	protected void onPause() {
		if (_adlibManager != null) {
			_adlibManager.onPause(this);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (_adlibManager != null) {
			_adlibManager.onResume(this);
		}

		if (getApplicationContext() == null || getApplication() == null) {
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (_adlibManager != null) {
			_adlibManager.onDestroy(this);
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
	 * Switches between the spinner and the result layout, and disables the search field, button
	 * and delete icon while loading so no second search can start mid-request.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			searchResultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable anim = (AnimationDrawable) loadingImage
					.getDrawable();
			anim.start();
		} else {
			searchResultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}

		pgmSearchEditText.setEnabled(!isLoading);
		searchButton.setEnabled(!isLoading);
		iconDeleteImageView.setEnabled(!isLoading);

	}

	/**
	 * Sends the current memberId, keyword, pageNumber, stored app version code (0 if absent) and
	 * package name. Callers set pageNumber first, and success and fail recognise the reply by
	 * matching messageKey against the same path.
	 */
	public void requestSearchProgram() {
		KidsTimeHttpRequest httpReq = new KidsTimeHttpRequest(
				"/kidstime/get_search_pgm_list_v2.php");
		httpReq.setUrl(APIConstants
				.getRequestApiUrl("/kidstime/get_search_pgm_list_v2.php"));

		httpReq.addParam("mbrId", memberId);
		httpReq.addParam("pgm_search_keyword_value", searchKeyword);
		httpReq.addParam("pageNumber", pageNumber);
		httpReq.addParam(
				"appVersionCode",
				prefs.getInt("kidstime_app_version_code", 0));
		httpReq.addParam("appPackageName", this.getPackageName());
		httpReq.requestHttp(this);
	}

	// =============================================================================================
	// Init Method
	// =============================================================================================
	private void initActionbar() {
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.SEARCH);
		actionbar.setTitle(searchKeyword);
		searchBar = (RelativeLayout) findViewById(R.id.searchBar);

		pgmSearchEditText = (EditText) searchBar
				.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBar
				.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button) searchBar.findViewById(R.id.searchButton);

		// The text is set before the watcher is attached below, so the watcher does not fire for
		// it, and the delete icon has to be shown here by hand.
		pgmSearchEditText.setText(searchKeyword);
		if (searchKeyword.length() > 0) {
			iconDeleteImageView.setVisibility(View.VISIBLE);
		}

		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);

		pgmSearchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						boolean handled = false;
						// The keyboard's search key goes through the same handler as the button,
						// so the two-character rule applies; returning true consumes the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchClickListener.onClick(searchButton);
							handled = true;
						}
						return handled;
					}
				});

		pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);
	}

	private void initAds() {
		_adlibManager = new AdlibManager("YOUR_ADLIB_APP_ID");
		_adlibManager.onCreate(this);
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

		// Uses the same view id that initLayout stored in adlibContainer.
		setAdsContainer(R.id.ads);

		webBannerView = new CompWebBannerView(this);
		// With option "4" the web banner replaces the ad container at once; the count goes to 1,
		// so the failure handler never adds it again.
		if (bannerOpt.equals("4")) {
			bannerLayout.addView(webBannerView);
			adlibContainer.setVisibility(View.GONE);
			webBannerCount++;
		}
		else {
			adlibContainer.setVisibility(View.VISIBLE);
		}
		
		_adlibManager.setAdsHandler(new Handler() {// handler 핸들러 받는 곳
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {

						// banner failed
						case -2:
							Log.d("ADLIBr",
									"[Banner] BANNER FAILED " + msg.obj);
							// Only with option "2" and no web banner yet does a banner failure
							// swap the ad container for the web banner; later failures do nothing
							// because the count is then 1.
							if (bannerOpt.equals("2") && webBannerCount == 0) {
								bannerLayout.addView(webBannerView);
								adlibContainer.setVisibility(View.GONE);
								webBannerCount++;
							}
							break;

						// ad received
						case 1:
							Log.d("ADLIBr",
									"[Banner] onReceiveAd " + msg.obj);
							break;
						// ad failed to receive
						case -1:
							Log.d("ADLIBr",
									"[Banner] onFailedToReceiveAd "
											+ msg.obj);
							break;
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void setAdsContainer(int adsContainerId) {
		_adlibManager.setAdsContainer(adsContainerId);
	}

	private void initLayout() {
		searchResultListView = (PullToRefreshListView) findViewById(R.id.searchResultListView);
		searchResultListView.setOnRefreshListener(pullListener);

		compAdlibView = new CompAdlibView(this);
		// The header is added before any adapter is set, because refreshLayout only sets one after
		// page 0 arrives; the header shifts list positions by one, which is why the item click
		// handler reads the row tag instead of position.
		searchResultListView.getRefreshableView().addHeaderView(compAdlibView);

		programListAdapter = new RecommendSearchProgramListAdapter(this);

		searchResultListView.setOnItemClickListener(listItemClickListener);

		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		searchResultLayout = (FrameLayout) findViewById(R.id.searchResultLayout);

		adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
		bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

	}

	// =============================================================================================
	// Refresh Method
	// =============================================================================================

	private <T> void refreshLayout() {
		setLoadingState(false);

		// Takes hasNextPage from the model so the next pull-up knows whether to request another
		// page.
		hasNextPage = pgmPageModel.hasNextPage;
		programListAdapter.setData(pgmPageModel.pgmInfoList);
		// Page 0 sets the adapter again, which shows the list from the top; later pages only
		// notify the adapter, keeping the scroll position, and then scroll to the first appended
		// row.
		if (pageNumber == 0) {
			searchResultListView.setAdapter(programListAdapter);
		} else {
			programListAdapter.notifyDataSetChanged();
			searchResultListView.getRefreshableView().smoothScrollToPosition(
					prevSelectedPosition);
		}
		
		// The empty view shows whenever the merged list has no rows, including after a page-0
		// reload that finds nothing.
		if (programListAdapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		// Ends the pull-to-refresh indicator for both a pull-down reload and a pull-up page load.
		searchResultListView.onRefreshComplete();
	}

	// =============================================================================================
	// Implement Event
	// =============================================================================================
	@Override
	public void onClick(View v) {
		v.getId();
	}

	// =============================================================================================
	// Implement Listener
	// =============================================================================================
	@Override
	public void success(KidsTimeHttpResponseModel httpResponseModel) {
		// Only replies from the search path change the model: page 0 replaces it, and a later page
		// adds its rows to the end and takes the newer hasNextPage flag.
		if (httpResponseModel.messageKey
				.equals("/kidstime/get_search_pgm_list_v2.php")) {
			if (pageNumber == 0) {
				pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(
						ProgramPageModel.class, httpResponseModel.resultMap);
			} else {
				ProgramPageModel morePgmPageModel = (ProgramPageModel) KidsTimeGson
						.convertJson2Model(ProgramPageModel.class,
								httpResponseModel.resultMap);
				// Rows are added in server order, so the index of each existing row stays the same
				// and the stored prevSelectedPosition still points at the first new row.
				for (int j = 0; j < morePgmPageModel.pgmInfoList.size(); j++) {
					pgmPageModel.pgmInfoList
							.add(morePgmPageModel.pgmInfoList.get(j));
				}

				pgmPageModel.hasNextPage = morePgmPageModel.hasNextPage;
			}
		}

		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel httpResponseModel) {
		if (httpResponseModel.messageKey
				.equals("/kidstime/get_search_pgm_list_v2.php")) {
			CompUtil.showToast(getApplicationContext(),
					"네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			// On failure the loading state is cleared so the search controls become usable again;
			// pageNumber is rolled back, so the next pull-up asks for the failed page again.
			setLoadingState(false);
			if (pageNumber > 0) {
				pageNumber--;
			}
			searchResultListView.onRefreshComplete();
		}
	}

	// =============================================================================================
	// Listener
	// =============================================================================================
	public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {

		@Override
		public void rightButtonClicked() {
		}

		@Override
		public void rightClicked() {
		}

		@Override
		public void leftClicked() {
			finish();
		}

		@Override
		public void rightAnotherClicked() {

		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reloads page 0 with the current keyword without showing the loading view; the pull
			// indicator stays until refreshLayout or fail ends it.
			pageNumber = 0;
			requestSearchProgram();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (hasNextPage.equals("N")) {
				// No request is sent; the pull-up indicator is ended after 500 ms.
				searchResultListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchResultListView.onRefreshComplete();
					}
				}, 500);
			} else {
				// The count is saved before pageNumber is raised so refreshLayout can scroll to
				// the first new row. For example, 20 rows on page 0 give position 20 while page 1
				// loads.
				prevSelectedPosition = programListAdapter.getCount();
				pageNumber++;
				requestSearchProgram();
			}
		}
	};

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's tag, read as an Integer, indexes pgmInfoList directly, which avoids the
			// one-row offset that the header view adds to position.
			int index = (Integer) view.getTag();

			Intent intent = new Intent();
			intent.putExtra("pgmMenuId",
					pgmPageModel.pgmInfoList.get(index).pgmMenuId);
			// Returns RESULT_OK with the chosen pgmMenuId to the starting activity and closes this
			// screen.
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
				case R.id.searchButton:
					String keyword = pgmSearchEditText.getText().toString();
					// A search needs at least two characters; shorter input only shows a toast and
					// leaves the current keyword, results and page as they are.
					if (keyword.length() > 1) {
						searchKeyword = keyword;
						pageNumber = 0;
						setLoadingState(true);
						requestSearchProgram();
					} else {
						CompUtil.showToast(getApplicationContext(),
								"두 글자 이상 입력하세요.");
					}
					break;

				case R.id.iconDeleteImageView:
					// Clearing the text fires the watcher, which hides the delete icon.
					pgmSearchEditText.setText("");
					break;
			}
		}
	};

	public static enum TL_TYPE {
		NONE, VIDEO
	}

	TextWatcher pgmSearchTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the delete icon visible exactly while the field holds text.
			if (s.length() > 0) {
				iconDeleteImageView.setVisibility(View.VISIBLE);
			} else {
				iconDeleteImageView.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
}
