/*
 * Builds the home screen: it inflates the layout, puts a web banner into the banner container,
 * then sends three server requests for the notice, the ranked programs and the newest programs.
 * Each request's path doubles as its key. On success the reply is parsed into the shared
 * pgmPageModel and the key is passed to refreshLayout, which fills only the notice texts or the
 * matching list. A full-page loading animation hides the scroll view until the first reply of any
 * kind, while each list keeps its own spinner until its own reply arrives. Preferences read in
 * onCreate supply the member id and app mode used by the later steps.
 */
package com.ellelia.elena.anisearch.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.admixer.AdInfo;
import com.ellelia.elena.anisearch.MoreInfoActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.adapter.HomeProgramListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompWebBannerView;

public final class MainHomeFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener{
	private SharedPreferences prefs;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;

	private TextView noticeContentText;
	private TextView noticeLabelText;
	private TextView rankMoreText;
	private TextView newestMoreText;

	/**
	 * Stored member id, sent as mbrId with every request; it is -1 when the preference has never
	 * been written.
	 */
	private int memberId;
	private ListView rankPgmListView;
	private ListView newestPgmListView;
	private HomeProgramListAdapter rankProgramListAdapter;
	private HomeProgramListAdapter newestProgramListAdapter;
	private String bannerOpt = "1";
	private int webBannerCount = 0;
	/**
	 * Holds only the most recently parsed reply, since each success replaces it, so refreshLayout
	 * reads it right after it is assigned and only the fields that belong to that reply's key.
	 */
	private ProgramPageModel pgmPageModel;

	private ScrollView homeScrollView;

	LinearLayout loadingLayout;
	ImageView loadingImage;
	ImageView loadingImage_RankList;
	ImageView loadingImage_NewestList;

	/**
	 * Shared by both "more" links, it opens MoreInfoActivity with a title extra of RANKING or
	 * NEWEST depending on the tapped view and ignores any other id. The links can only be tapped
	 * when the app mode is not N, because onCreateView hides them otherwise.
	 */
	View.OnClickListener moreBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.rankMoreText:
				intent = new Intent(getActivity(), MoreInfoActivity.class);
				intent.putExtra("pgm_more_info_title_value", "RANKING");
				getActivity().startActivity(intent);
				break;
			case R.id.newestMoreText:
				intent = new Intent(getActivity(), MoreInfoActivity.class);
				intent.putExtra("pgm_more_info_title_value", "NEWEST");
				getActivity().startActivity(intent);
				break;
			}
		}
	};

	public MainHomeFragment() {
	}

	/**
	 * content is ignored, and no arguments Bundle is set.
	 */
	public static MainHomeFragment newInstance(String content) {
		MainHomeFragment fragment = new MainHomeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are loaded here because onCreateView reads the app mode from prefs and every
		// request reads the version code from it, so onCreate has to run first.
		prefs = getActivity().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.mainpage_home, null);

		AdInfo adinfo = new AdInfo("YOUR_ADMIXER_APP_KEY");

		bannerLayout = (LinearLayout)mainLayout.findViewById(R.id.fragment_home_banner_layout);
		// The banner created here is replaced by a new one on each onResume, including the first
		// resume right after this view is built.
		webBannerView = new CompWebBannerView(getActivity());
		bannerLayout.addView(webBannerView);

		noticeContentText = (TextView)mainLayout.findViewById(R.id.noticeContentText);
		noticeLabelText = (TextView)mainLayout.findViewById(R.id.noticeLabelText);

		rankMoreText = (TextView)mainLayout.findViewById(R.id.rankMoreText);
		newestMoreText = (TextView)mainLayout.findViewById(R.id.newestMoreText);

		// In app mode "N" the "more" links are hidden
		String app_mode = prefs.getString("kidstime_app_mode", "N");
		if ( app_mode.equalsIgnoreCase("N") ) {
			rankMoreText.setVisibility(View.GONE);
			newestMoreText.setVisibility(View.GONE);
		}

		homeScrollView = (ScrollView)mainLayout.findViewById(R.id.homeScrollView);
		loadingLayout = (LinearLayout)mainLayout.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView)mainLayout.findViewById(R.id.loadingImage);

		loadingImage_RankList = (ImageView)mainLayout.findViewById(R.id.loadingImage_RankList);
		loadingImage_NewestList = (ImageView)mainLayout.findViewById(R.id.loadingImage_NewestList);

		rankPgmListView = (ListView)mainLayout.findViewById(R.id.rankPgmListView);
		newestPgmListView = (ListView)mainLayout.findViewById(R.id.newestPgmListView);

		rankProgramListAdapter = new HomeProgramListAdapter(getActivity());
		newestProgramListAdapter = new HomeProgramListAdapter(getActivity());

		rankMoreText.setOnClickListener(moreBtnClickListener);
		newestMoreText.setOnClickListener(moreBtnClickListener);

		// Loading indicators are switched on before the requests are sent, because the reply
		// handlers are what switch them off.
		setLoadingState(true);
		setLoadingStateForRankList(true);
		setLoadingStateForNewestList(true);
		// Nothing here orders the three replies; refreshLayout handles each one by its key alone.
		requestNotice();
		requestProgramRanking();
		requestProgramNewest();

		initAds();

		return mainLayout;
	}

	/**
	 * Toggles between the scroll view and the loading layout. The image's drawable has to be an
	 * AnimationDrawable or the cast throws. Turning loading off only hides the views and does not
	 * stop the animation.
	 */
	private void setLoadingState(boolean isLoading) {
		if ( isLoading ) {
			homeScrollView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
			loadingAnimation.start();
		} else {
			homeScrollView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern as setLoadingState, but for the ranking list's spinner only; it leaves the
	 * scroll view alone.
	 */
	private void setLoadingStateForRankList(boolean isLoading) {
		if ( isLoading ) {
			loadingImage_RankList.setVisibility(View.VISIBLE);
			AnimationDrawable loadingAnimation = (AnimationDrawable)loadingImage_RankList.getDrawable();
			loadingAnimation.start();
		} else {
			loadingImage_RankList.setVisibility(View.GONE);
		}
	}

	private void setLoadingStateForNewestList(boolean isLoading) {
		if ( isLoading ) {
			loadingImage_NewestList.setVisibility(View.VISIBLE);
			AnimationDrawable loadingAnimation = (AnimationDrawable)loadingImage_NewestList.getDrawable();
			loadingAnimation.start();
		} else {
			loadingImage_NewestList.setVisibility(View.GONE);
		}
	}

	/**
	 * Any successful reply ends the full-page loading state, so the page shows as soon as the
	 * first of the three requests succeeds, even while the lists are still spinning.
	 */
	private void refreshLayout(String key) {
		setLoadingState(false);

		// The == checks compare references. They match because success passes the same string
		// literals used here, which Java interns, so a key built at runtime would fall through all
		// three branches.
		if ( key == "/kidstime/get_home_notice.php" ) {
			if ( pgmPageModel.homeMemoNotice != null ) {
				// Html.fromHtml parses the markup and toString keeps only its text, so a notice of
				// <b>Hi</b> shows as Hi. A null field leaves the earlier text in place.
				String noticeContent = Html.fromHtml(pgmPageModel.homeMemoNotice).toString();
				noticeContentText.setText(noticeContent);
				noticeContentText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if ( pgmPageModel.homeMemoLabel != null ) {
				String noticeLabel = Html.fromHtml(pgmPageModel.homeMemoLabel).toString();
				noticeLabelText.setText(noticeLabel);
			}
		} else if ( key == "/kidstime/get_home_rankpgm.php" ) {
			setLoadingStateForRankList(false);
			// The adapter receives the new list first and is then attached, so the ListView reads
			// the fresh data when the reply arrives.
			rankProgramListAdapter.setData(pgmPageModel.homeRankPgmInfoList);
			rankPgmListView.setAdapter(rankProgramListAdapter);
		} else if ( key == "/kidstime/get_home_newestpgm.php" ) {
			setLoadingStateForNewestList(false);
			newestProgramListAdapter.setData(pgmPageModel.homeNewestPgmInfoList);
			newestPgmListView.setAdapter(newestProgramListAdapter);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		// When the activity reports no application context or no application, the package is
		// restarted through ActivityManager before the normal resume runs.
		if ( this.getActivity().getApplicationContext() == null || this.getActivity().getApplication() == null ) {
			ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		super.onResume();

		// A non-empty banner container gets a fresh CompWebBannerView each time the fragment
		// resumes; the null check guards against the field not having been set.
		if ( bannerLayout != null && bannerLayout.getChildCount() > 0 ) {
			bannerLayout.removeAllViews();
			bannerLayout.addView(new CompWebBannerView(getActivity()));
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends mbrId, the stored version code (0 if missing) and the package name. The path given to
	 * the constructor is the same string that success and fail compare with result.messageKey, so
	 * changing one means changing the other.
	 */
	public void requestNotice() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_home_notice.php");
		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_notice.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		httpRequest.addParam("appPackageName", getActivity().getPackageName());
		httpRequest.requestHttp(this);
	}

	/**
	 * Asks for at most five ranked programs and differs from requestNotice only in its path and
	 * the reqNumber parameter.
	 */
	public void requestProgramRanking() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_home_rankpgm.php");
		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_rankpgm.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.addParam("reqNumber", 5); //최대 5개
		httpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		httpRequest.addParam("appPackageName", getActivity().getPackageName());
		httpRequest.requestHttp(this);
	}

	/**
	 * Same as requestProgramRanking, but for the newest list under its own path key.
	 */
	public void requestProgramNewest() {
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_home_newestpgm.php");
		httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_home_newestpgm.php"));
		httpRequest.addParam("mbrId", memberId);
		httpRequest.addParam("reqNumber", 5); //최대 5개
		httpRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		httpRequest.addParam("appPackageName", getActivity().getPackageName());
		httpRequest.requestHttp(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		if ( result.messageKey.equals("/kidstime/get_home_notice.php") ) {
			pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
			refreshLayout("/kidstime/get_home_notice.php");
		} else if ( result.messageKey.equals("/kidstime/get_home_rankpgm.php") ) {
			pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
			refreshLayout("/kidstime/get_home_rankpgm.php");
		} else if ( result.messageKey.equals("/kidstime/get_home_newestpgm.php") ) {
			pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, result.resultMap);
			refreshLayout("/kidstime/get_home_newestpgm.php");
		}
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		if ( result.messageKey.equals("/kidstime/get_home_rankpgm.php") ) {
			CompUtil.showToast(getActivity(), "네트워크에 문제가 있습니다. 잠시 후 다시 시도해주세요.");
			setLoadingStateForRankList(false);
		} else if ( result.messageKey.equals("/kidstime/get_home_newestpgm.php") ) {
			setLoadingStateForNewestList(false);
		}
		// Every failure ends the full-page loading state and a failed list's spinner, but only a
		// failed ranking request shows the toast.
		setLoadingState(false);
	}

	public void setAdsContainer(int width) {
	}

	private void initAds() {
	}

}
