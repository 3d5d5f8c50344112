/*
 * Builds and submits a free-board post made of a title, contents, an optional link, an optional
 * program picked through a separate search screen, and an optional list of poll items. Tapping
 * search starts a result activity with request code 5101; the pgmMenuId it returns drives a header
 * request, and the first document in that response fills the header and sets selectPgmMenuId. The
 * action bar's right button checks the inputs and sends the registration request. Both requests
 * report to success and fail, which tell them apart by comparing messageKey with the endpoint
 * path. setLoadingState locks the inputs while a request is pending and unlocks them when it ends.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompBoardRegistPollView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;

import java.util.ArrayList;

public class FreeBoardRegistActivity extends Activity implements IKidstimeHttpListener, OnClickListener{
	/**
	 * 0 means a plain post and 1 means poll mode; the spinner listener sets it, and both
	 * validation and the pollItemList parameter depend on it.
	 */
	private int modeCondition = 0;
	/**
	 * Set only by refreshLayout from a header response, and sent as pgmMenuId only when it is
	 * longer than one character.
	 */
	private String selectPgmMenuId; 
	private CompWebBannerView webBannerView;
	private LinearLayout bannerLayout;
	private int webBannerCount = 0;
	private String bannerOpt = "1";
	private ActionBarView actionbar;
	private AdlibAdViewContainer adlibContainer;

	private SharedPreferences prefs;
	/**
	 * Read from preferences in onCreate, with -1 when no id is stored, and sent as mbrId on both
	 * requests.
	 */
	private int memberId;
	private String nickName;
	private BoardPageModel boardPageModel;
	private RelativeLayout searchBarRecommendBoardRegist;
	private EditText recommendBoardTitleInputEdit;
	private EditText recommendBoardContentsInputEdit;
	private EditText recommendBoardLinkurlInputEdit;
	private EditText pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private Button searchButton;

	private LinearLayout recommendBoardToonHeaderLayout;
	private NetworkImageView toonImageView;
	private TextView toonNoImageText;
	private TextView toonTitleText;

	private LinearLayout pollConditionLinearLayout;
	private LinearLayout pollItemsLinearLayout;
	private LinearLayout addPollItemLinearLayout;
	private Spinner modeConditionSpinner;
	private ImageView addPollItemImage;
	private TextView addPollItemText;

	private CompBoardRegistPollView registPollView1;
	private CompBoardRegistPollView registPollView2;
	/**
	 * Poll item views in display order: the two from the layout first, then each added item, up to
	 * 10 in total. Items are joined in this order when the post is sent, so the list must stay in
	 * step with the views in pollItemsLinearLayout.
	 */
	ArrayList<CompBoardRegistPollView> pollItemsList;

	SpinnerAdapter modeSpinnerAdapter;

	LinearLayout loadingLayout;
	ImageView loadingImage;

	int currentPollItemNumber = 0;
	/**
	 * Index of the poll item whose image was tapped last; the image click listeners set it.
	 */
	int lastRequestPermissionPollItemNumber = 0;


	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;

	
	private AdlibManager _adlibManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Member id, banner option and nickname are read once here and are not reloaded while the
		// activity lives.
		prefs = getSharedPreferences("kidstime_pref_name", Activity.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		nickName = prefs.getString("kidstime_member_nick_name", "");
		
		// The adapter must exist before initLayout runs, because initLayout attaches it to the
		// mode spinner.
		String[] modeStrDatas = {getResources().getString(R.string.spinner_regist_mode_text_1), getResources().getString(R.string.spinner_regist_mode_text_2)};
		modeSpinnerAdapter = new SpinnerAdapter(this, R.layout.custom_spinner_cell, modeStrDatas);


		// Created before initLayout, which adds the two layout poll views to it.
		pollItemsList = new ArrayList<CompBoardRegistPollView>();

		setContentView(R.layout.activity_free_board_regist);

		initActionbar();
		initLayout();
	}

	
	@Override
	protected void onPause() {
		if( _adlibManager != null )
			_adlibManager.onPause(this);
		
		super.onPause();
	}
	@Override
	protected void onResume() {
		
		// When no application context or application is available, the package is restarted
		// through ActivityManager before normal resume continues.
		if(this.getApplicationContext() == null || this.getApplication() == null){
		    ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		    am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		super.onResume();
		
	    if( _adlibManager != null )
	    	_adlibManager.onResume(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
	    if( _adlibManager != null )
	    	_adlibManager.onDestroy(this);
		super.onDestroy();
	}
	public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
		@Override
		public void rightClicked() {
		}

		@Override
		public void leftClicked() {
			FreeBoardRegistActivity.this.finish();
		}

		@Override
		public void rightButtonClicked() {
			// Checks run in order: title, then contents, then (only in poll mode) every poll item.
			// The first blank field, after trimming, shows a toast and returns without sending
			// anything.
			if(recommendBoardTitleInputEdit.getText().toString().trim().length() < 1){
				CompUtil.showToast(getApplicationContext(), "제목을 작성해주세요.");
				return;
			}else if(recommendBoardContentsInputEdit.getText().toString().trim().length() < 1){
				CompUtil.showToast(getApplicationContext(), "내용을 작성해주세요.");
				return;
			}else if(modeCondition == 1){
				for(int i = 0; i < pollItemsList.size(); i++) {
					if(pollItemsList.get(i).pollItemEditText.getText().toString().trim().length() < 1){
						CompUtil.showToast(getApplicationContext(), "비어있는 항목을 작성해주세요.");
						return;
					}
				}
			}

			// Repeats the title and contents check, then locks the UI before the asynchronous
			// request is sent; success or fail unlocks it.
			if(recommendBoardTitleInputEdit.getText().toString().trim().length() > 0 && recommendBoardContentsInputEdit.getText().toString().trim().length() > 0) {
				setLoadingState(true);
				requestRegistDocument();
			}
		}
		@Override
		public void rightAnotherClicked() {
		}
	};	

	/**
	 * true disables the three text fields, the action bar's right button and the search controls,
	 * and shows and starts the loading animation. false reverses all of this. Each request path
	 * calls it with true first, and every success or fail branch calls it with false.
	 */
	private void setLoadingState(boolean bool) {
		if(bool) {
			recommendBoardTitleInputEdit.setEnabled(false);
			recommendBoardContentsInputEdit.setEnabled(false);
			recommendBoardLinkurlInputEdit.setEnabled(false);
			actionbar.setRightBtnState(false);

			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);

			// Assumes the loading image's drawable is an AnimationDrawable; another drawable type
			// would throw ClassCastException here.
			AnimationDrawable aniFrame = (AnimationDrawable) loadingImage.getDrawable();
			aniFrame.start();
			pgmSearchEditText.setEnabled(false);
			searchButton.setEnabled(false);

		}else {
			recommendBoardTitleInputEdit.setEnabled(true);
			recommendBoardContentsInputEdit.setEnabled(true);
			recommendBoardLinkurlInputEdit.setEnabled(true);
			actionbar.setRightBtnState(true);

			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			pgmSearchEditText.setEnabled(true);
			searchButton.setEnabled(true);
		}
	}

	OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iconDeleteImageView:
				pgmSearchEditText.setText("");
				break;
			case R.id.searchButton:
				String keyword = pgmSearchEditText.getText().toString();
				// The keyword is not trimmed: "a" (length 1) is rejected, while "ab" or " a"
				// (length 2) is accepted.
				if(keyword.length() <= 1) {
					CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
					return;
				}
				// startActivityForResult returns at once, so the lock is released right away; the
				// chosen program arrives later in onActivityResult under 5101.
				setLoadingState(true);
				Intent intent;
				intent = new Intent(getApplicationContext(), RecommendSearchResultActivity.class);
				intent.putExtra("pgm_search_keyword_value", keyword);
				startActivityForResult(intent, 5101);
				setLoadingState(false);
				break;
			case R.id.pgmSearchEditText :
			default :
				break;
			}
		}
	};

	TextWatcher pgmSearchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon shows only while the search field holds at least one character.
			if(s.length() > 0){
				iconDeleteImageView.setVisibility(View.VISIBLE);
			}else{
				iconDeleteImageView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	OnItemClickListener listItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
		}
	};

	AdapterView.OnItemSelectedListener modeSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
			// modeStrDatas has two entries, so this adapter only yields positions 0 and 1.
			// Position 0 hides the poll controls and position 1 shows them. The poll views stay in
			// pollItemsList either way, but they are validated and sent only when modeCondition is
			// 1.
			switch(selectedPosition) {
			case 0 :
				modeCondition = 0;
				pollConditionLinearLayout.setVisibility(View.GONE);
				addPollItemLinearLayout.setVisibility(View.GONE);
				break;
			case 1 :
				modeCondition = 1;
				pollConditionLinearLayout.setVisibility(View.VISIBLE);
				addPollItemLinearLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				modeCondition = 2;
				break;
			default:
				modeCondition = 0;
				pollConditionLinearLayout.setVisibility(View.GONE);
				addPollItemLinearLayout.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Renders both the closed spinner and its drop-down with the same custom cell, and takes its
	 * count from the array passed in.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {

		String[] spinnerStrArray;
		public SpinnerAdapter (Context ctx, int txtViewResourceId, String[] objects) {

			super(ctx, txtViewResourceId, objects);
			spinnerStrArray = objects;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup parent) {
			return getCustomView(position, cnvtView, parent);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup parent) {
			return getCustomView(pos, cnvtView, parent);
		}

		@Override
		public int getCount(){
			return spinnerStrArray.length;
		}

		/**
		 * Inflates a new cell on every call rather than reusing convertView, then puts the string
		 * at the given position into its pgmSourceText view.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View viewCustomText = inflater.inflate(R.layout.custom_spinner_cell, parent, false);
			TextView textView = (TextView) viewCustomText.findViewById(R.id.pgmSourceText);
			textView.setText(spinnerStrArray[position]);

			return viewCustomText;
		}
	}



	/**
	 * Appends each trimmed poll item followed by ";{pollItem};"; for example, items "A" and "B"
	 * give "A;{pollItem};B;{pollItem};". A blank item would still add its separator, but
	 * validation has already rejected blanks in poll mode.
	 */
	public void requestRegistDocument() {
		// poll items are sent as one string joined by a separator token
		String pollItemClusterStr = "";
		for(int i = 0; i < pollItemsList.size(); i++) {
			pollItemClusterStr += pollItemsList.get(i).pollItemEditText.getText().toString().trim();
			pollItemClusterStr += ";{pollItem};";
		}
		// success and fail route the response by comparing messageKey with this same path string,
		// so the literal must match exactly in all three places.
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/regist_free_board.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_free_board.php"));
		request.addParam("mbrId", memberId);
		request.addParam("title", recommendBoardTitleInputEdit.getText().toString().trim());
		request.addParam("content", recommendBoardContentsInputEdit.getText().toString().trim());		
		request.addParam("packageName", getPackageName());	
		
		// Once there is at least one item, the separator alone makes the length greater than 1, so
		// in poll mode the list is sent whenever pollItemsList is not empty.
		if(pollItemClusterStr.length() > 1 && modeCondition == 1) request.addParam("pollItemList", pollItemClusterStr);
		if(selectPgmMenuId != null && selectPgmMenuId.length() > 1) request.addParam("pgmMenuId", selectPgmMenuId);
		// The link is sent untrimmed and only when it is longer than one character; a
		// single-character link is dropped.
		if(recommendBoardLinkurlInputEdit.getText().toString() != null && recommendBoardLinkurlInputEdit.getText().toString().length() > 1) request.addParam("linkUrl", recommendBoardLinkurlInputEdit.getText().toString());
		request.addParam("nickName", nickName);
		request.addParam("appVersionCode", DeviceUtil.getAppVersion(this.getApplication()));
		request.requestHttp(FreeBoardRegistActivity.this);
	}


	/**
	 * Asks for the program's board data, always at page 0; the response is handled in success,
	 * which calls refreshLayout.
	 */
	public void requestSearchToonHeader(String pgmMenuId){
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_recommend_board_search_pgm.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_search_pgm.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pgmMenuId", pgmMenuId);
		request.addParam("pageNumber", 0);
		request.requestHttp(FreeBoardRegistActivity.this);
	}


	/**
	 * Connects the action bar to actionbarListener: left closes the activity, and the right button
	 * validates and posts.
	 */
	private void initActionbar() {
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.DOCREGIST);
		actionbar.setTitle(getString(R.string.action_board_free_regist));
		actionbar.setRightBtnText("등록하기");
	}

	/**
	 * Finds every view and attaches its listeners. The header stays hidden until refreshLayout has
	 * a title to show.
	 */
	private void initLayout() {
		recommendBoardTitleInputEdit = (EditText)findViewById(R.id.recommendBoardTitleInputEdit);
		recommendBoardContentsInputEdit = (EditText)findViewById(R.id.recommendBoardContentsInputEdit);
		recommendBoardLinkurlInputEdit = (EditText)findViewById(R.id.recommendBoardLinkurlInputEdit);
		searchBarRecommendBoardRegist = (RelativeLayout)findViewById(R.id.searchBarRecommendBoardRegist);
		pgmSearchEditText = (EditText)searchBarRecommendBoardRegist.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView)searchBarRecommendBoardRegist.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button)searchBarRecommendBoardRegist.findViewById(R.id.searchButton);

		recommendBoardToonHeaderLayout = (LinearLayout)findViewById(R.id.recommendBoardToonHeaderLayout);
		recommendBoardToonHeaderLayout.setVisibility(View.GONE);

		toonImageView = (NetworkImageView)findViewById(R.id.toonImageView);
		toonNoImageText = (TextView)findViewById(R.id.toonNoImageText);
		toonTitleText = (TextView)findViewById(R.id.toonTitleText);

		pollConditionLinearLayout = (LinearLayout)findViewById(R.id.pollConditionLinearLayout);
		pollItemsLinearLayout = (LinearLayout)findViewById(R.id.pollItemsLinearLayout);
		addPollItemLinearLayout = (LinearLayout)findViewById(R.id.addPollItemLinearLayout);
		addPollItemImage = (ImageView)findViewById(R.id.addPollItemImage);
		addPollItemText = (TextView)findViewById(R.id.addPollItemText);
		addPollItemImage.setOnClickListener(this);
		addPollItemText.setOnClickListener(this);

		modeConditionSpinner = (Spinner)findViewById(R.id.modeConditionSpinner);

    	modeConditionSpinner.setAdapter(modeSpinnerAdapter);
    	modeConditionSpinner.setOnItemSelectedListener(modeSpinnerSelectedListener);



		registPollView1 = (CompBoardRegistPollView)findViewById(R.id.registPollView1);
		registPollView2 = (CompBoardRegistPollView)findViewById(R.id.registPollView2);

		

		pollItemsList.add(registPollView1);
		pollItemsList.add(registPollView2);
		// The two layout poll views record fixed indexes 0 and 1 when their image is tapped.
		registPollView1.pollImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				lastRequestPermissionPollItemNumber = 0;
			}
		});
		registPollView2.pollImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				lastRequestPermissionPollItemNumber = 1;
			}
		});






		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);
		// The keyboard's search action runs the same code as tapping searchButton, and returns
		// true so the event is consumed. Other editor actions return false and keep their default
		// handling.
		pgmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchClickListener.onClick(searchButton);
					return true;
				}else {
					return false;
				}
			}
		});
		pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);

		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadingImage = (ImageView)findViewById(R.id.loadingImage);
	}

	public void setAdsContainer(int resId)
	{
		_adlibManager.setAdsContainer(resId);
	}

	/**
	 * Uses only the first document of the response. When its aniTitle is non-empty, the header is
	 * shown with either the thumbnail or the no-image text; if setting the image throws, the
	 * no-image text shows the title. selectPgmMenuId is taken from that document even when the
	 * title is empty. An empty list leaves the header and the id unchanged, and the loading lock
	 * is always released at the end.
	 */
	private <T> void refreshLayout() {
		if(boardPageModel.documentList.size() > 0) {

			BoardPageModel.DocumentClass mDocumentData = boardPageModel.documentList.get(0);



			if(mDocumentData.aniTitle != null && mDocumentData.aniTitle.length() > 0) {
				recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);
				toonTitleText.setText(mDocumentData.aniTitle);

				try {
					if(mDocumentData.aniThumbnailUrl != null && mDocumentData.aniThumbnailUrl.length() > 0){
						toonImageView.setVisibility(View.VISIBLE);
						toonNoImageText.setVisibility(View.GONE);
						toonImageView.setImageUrl(mDocumentData.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
					}else{
						toonImageView.setVisibility(View.GONE);
						toonNoImageText.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					toonNoImageText.setVisibility(View.VISIBLE);
					toonNoImageText.setText(mDocumentData.aniTitle);
				}
				selectPgmMenuId = mDocumentData.aniCategorySrl;
			}


			selectPgmMenuId = mDocumentData.aniCategorySrl;
		}
		setLoadingState(false);
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addPollItemImage :
		case R.id.addPollItemText :
			// The limit counts the two layout items, so at most eight can be added here.
			if(pollItemsList.size() >= 10){
				CompUtil.showToast(FreeBoardRegistActivity.this, getString(R.string.add_poll_item_limit));
				return;
			}
			
			final CompBoardRegistPollView compPollView = new CompBoardRegistPollView(getApplicationContext());
			// The size before the add is the index the new view gets. With the two initial items,
			// the first added view records 2.
			final int eachNumberPollItem = pollItemsList.size();
			pollItemsList.add(compPollView);
			compPollView.deleteImageView.setVisibility(View.VISIBLE);
			// Removes the view from both the layout and the list, so the submitted items match
			// what is on screen. Only views added here get a delete button; the two layout items
			// cannot be removed.
			compPollView.deleteImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					pollItemsLinearLayout.removeView(compPollView);
					pollItemsList.remove(compPollView);
				}
			});
			compPollView.pollImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					lastRequestPermissionPollItemNumber = eachNumberPollItem;
				}
			});
			pollItemsLinearLayout.addView(compPollView);
			break;
		}
	}



	@Override
	public void success(KidsTimeHttpResponseModel resModel) {
		// After a successful post, the contents field is cleared, the UI is unlocked, and the
		// activity finishes with RESULT_OK and next_process set to 5100 for the caller.
		if (resModel.messageKey.equals("/kidstime/regist_free_board.php")) {

			CompUtil.showToast(getApplicationContext(), "등록되었습니다.");
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);

			Intent intent = new Intent();
			intent.putExtra("next_process", 5100);
			setResult(RESULT_OK, intent);
			finish();

		}else if (resModel.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")) {
			// The header response is converted to a BoardPageModel before refreshLayout reads
			// documentList.
			boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, resModel.resultMap);

			refreshLayout();
		}
	}
	@Override
	public void fail(KidsTimeHttpResponseModel resModel) {
		// Each failure shows its own toast and releases the loading lock. Any other key is
		// ignored, and the UI keeps whatever lock state it has.
		if (resModel.messageKey.equals("/kidstime/regist_free_board.php")) {
			CompUtil.showToast(getApplicationContext(), "등록에 실패했습니다.");
			setLoadingState(false);
		}else if (resModel.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")) {
			CompUtil.showToast(getApplicationContext(), "애니정보를 가져오지 못했습니다.");
			setLoadingState(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only the search result request is handled. A cancelled search sends no request and
		// changes no state.
		case 5101 :
			if (resultCode == RESULT_OK) {
				String pgmMenuId = data.getStringExtra("pgmMenuId");
				setLoadingState(true);
				requestSearchToonHeader(pgmMenuId);
			}
			break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


}
