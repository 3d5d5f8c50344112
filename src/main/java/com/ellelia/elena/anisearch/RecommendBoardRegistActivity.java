/*
 * Runs the screen for writing a recommend-board post: the user enters a title, content and an
 * optional link, may attach a program picked on a search screen, and may switch to a poll mode
 * with two to ten answer items. The action bar's right button checks the inputs and posts them to
 * the register endpoint. The search button opens RecommendSearchResultActivity under request code
 * 5001, and the pgmMenuId it returns is fetched to fill the program header. Both requests answer
 * through success and fail, which tell them apart by messageKey, while setLoadingState locks the
 * inputs from each request until its response arrives.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest.IKidstimeHttpListener;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.model.BoardPageModel.DocumentClass;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.ActionBarView.AB_TYPE;
import com.ellelia.elena.anisearch.view.ActionBarView.IKidsTimeActionBarListener;
import com.ellelia.elena.anisearch.view.CompBoardRegistPollView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;

import java.util.ArrayList;

public class RecommendBoardRegistActivity extends Activity implements IKidstimeHttpListener, OnClickListener {

	// API 통신 및 데이터 변수들
	private BoardPageModel boardPageModel;

	// 에드립
	private AdlibManager _adlibManager;
	private AdlibAdViewContainer adlibContainer;

	// 모드,상태 변수
	private int modeCondition = 0;

	// 변수들
	private int memberId;
	/**
	 * Read from preferences in onCreate with an empty-string default, and sent as the nickName
	 * parameter on every register request.
	 */
	private String nickName;
	/**
	 * Stays null until a program-header response holds at least one document; it is sent as
	 * pgmMenuId only when longer than one character.
	 */
	private String selectPgmMenuId;
	private SharedPreferences prefs;

	// 액션바
	private ActionBarView actionbar;

	// 검색바 및 입력 뷰
	private RelativeLayout searchBarRecommendBoardRegist;
	private EditText pgmSearchEditText;
	private ImageView iconDeleteImageView;
	private Button searchButton;
	private LinearLayout recommendBoardToonHeaderLayout;
	private NetworkImageView toonImageView;
	private TextView toonNoImageText;
	private TextView toonTitleText;
	private EditText recommendBoardTitleInputEdit;
	private EditText recommendBoardContentsInputEdit;
	private EditText recommendBoardLinkurlInputEdit;

	// 모드 선택(Spinner)
	private Spinner modeConditionSpinner;
	private LinearLayout pollConditionLinearLayout;
	private LinearLayout pollItemsLinearLayout;
	private LinearLayout addPollItemLinearLayout;
	private ImageView addPollItemImage;
	private TextView addPollItemText;
	private CompBoardRegistPollView registPollView1;
	private CompBoardRegistPollView registPollView2;
	SpinnerAdapter modeSpinnerAdapter;
	/**
	 * Keeps the poll item views in on-screen order: the two layout items first, then items added
	 * by onClick. requestRegistDocument joins their texts in this order, and rightButtonClicked
	 * checks each of them in poll mode.
	 */
	ArrayList<CompBoardRegistPollView> pollItemsList;
	int currentPollItemNumber = 0;
	/**
	 * Set when a poll item's image is tapped: 0 and 1 for the two layout items, and for an added
	 * item the list size at the moment it was created.
	 */
	int lastRequestPermissionPollItemNumber = 0;

	// 로딩 관련
	LinearLayout loadingLayout;
	ImageView loadingImage;

	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;
	private int webBannerCount = 0;
	private String bannerOpt = "1";

	// 리스너들 지정
	public IKidsTimeActionBarListener actionbarListener = new IKidsTimeActionBarListener() {

		// Checks run in a fixed order: title, then content, then, in poll mode only, every poll
		// item. The first failure shows a toast and returns, so nothing is sent. Because the texts
		// are trimmed, a field holding only spaces counts as empty.
		@Override
		public void rightButtonClicked() {

			if (RecommendBoardRegistActivity.this.recommendBoardTitleInputEdit.getText().toString().trim().length() < 1) {
				CompUtil.showToast(RecommendBoardRegistActivity.this.getApplicationContext(), "제목을 작성해주세요.");
				return;
			} else if (RecommendBoardRegistActivity.this.recommendBoardContentsInputEdit.getText().toString().trim().length() < 1) {
				CompUtil.showToast(RecommendBoardRegistActivity.this.getApplicationContext(), "내용을 작성해주세요.");
				return;
			}

			if (RecommendBoardRegistActivity.this.modeCondition == 1) {
				for (int i = 0; i < RecommendBoardRegistActivity.this.pollItemsList.size(); i++) {
					if (RecommendBoardRegistActivity.this.pollItemsList.get(i).pollItemEditText.getText().toString().trim().length() < 1) {
						CompUtil.showToast(RecommendBoardRegistActivity.this.getApplicationContext(), "비어있는 항목을 작성해주세요.");
						return;
					}
				}
			}

			if (RecommendBoardRegistActivity.this.recommendBoardTitleInputEdit.getText().toString().trim().length() > 0
					&& RecommendBoardRegistActivity.this.recommendBoardContentsInputEdit.getText().toString().trim().length() > 0) {
				// Locks the inputs before sending; success or fail for the register key unlocks
				// them again.
				setLoadingState(true);
				requestRegistDocument();
			}
		}

		@Override
		public void rightClicked() {
		}

		@Override
		public void rightAnotherClicked() {
		}

		@Override
		public void leftClicked() {
			// Finishes without calling setResult, so the caller receives RESULT_CANCELED instead
			// of the RESULT_OK that success sends.
			RecommendBoardRegistActivity.this.finish();
		}

	};

	/**
	 * true disables the title, content, link and search inputs plus the action bar's right button,
	 * and shows the loading overlay. false re-enables them and hides the overlay, leaving the
	 * animation drawable merely hidden rather than stopped. The poll item fields and the mode
	 * spinner stay editable in both states.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			recommendBoardTitleInputEdit.setEnabled(false);
			recommendBoardContentsInputEdit.setEnabled(false);
			recommendBoardLinkurlInputEdit.setEnabled(false);
			actionbar.setRightBtnState(false);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			// The cast needs loadingImage's drawable to be an AnimationDrawable; any other
			// drawable throws ClassCastException here.
			AnimationDrawable animator = (AnimationDrawable) loadingImage.getDrawable();
			animator.start();
			pgmSearchEditText.setEnabled(false);
			searchButton.setEnabled(false);
		} else {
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

	/**
	 * Builds the poll string by appending each trimmed item text followed by the separator
	 * ";{pollItem};". For items "A" and "B" the result is "A;{pollItem};B;{pollItem};". The string
	 * is built in either mode, but it is attached only when modeCondition is 1.
	 */
	public void requestRegistDocument() {
		String pollItems = "";
		for (int i = 0; i < pollItemsList.size(); i++) {
			pollItems = pollItems + pollItemsList.get(i).pollItemEditText.getText().toString().trim();
			pollItems = pollItems + ";{pollItem};";
		}

		// The message key is the same path string that success and fail compare against, so the
		// two must stay identical or the response goes unhandled.
		KidsTimeHttpRequest requestPageMsg = new KidsTimeHttpRequest("/kidstime/regist_recommend_board.php");
		requestPageMsg.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_recommend_board.php"));
		requestPageMsg.addParam("mbrId", memberId);
		requestPageMsg.addParam("title", recommendBoardTitleInputEdit.getText().toString().trim());
		requestPageMsg.addParam("content", recommendBoardContentsInputEdit.getText().toString().trim());
		requestPageMsg.addParam("packageName", getPackageName());
		if (pollItems.length() > 1) {
			if (modeCondition == 1) {
				requestPageMsg.addParam("pollItemList", pollItems);
			}
		}
		if (selectPgmMenuId != null) {
			// The program id is included only after a header lookup has set it.
			if (selectPgmMenuId.length() > 1) requestPageMsg.addParam("pgmMenuId", selectPgmMenuId);
		}
		if (recommendBoardLinkurlInputEdit.getText().toString() != null) {
			// The link is sent untrimmed and only when it has at least two characters, so a
			// one-character link is silently dropped.
			if (recommendBoardLinkurlInputEdit.getText().toString().length() > 1) {
				requestPageMsg.addParam("linkUrl", recommendBoardLinkurlInputEdit.getText().toString());
			}
		}
		requestPageMsg.addParam("nickName", nickName);
		requestPageMsg.addParam("appVersionCode", DeviceUtil.getAppVersion(getApplication()));
		requestPageMsg.requestHttp(this);
	}

	/**
	 * Looks up the program chosen on the search screen at page 0. success turns the reply into
	 * boardPageModel, and refreshLayout uses only its first document.
	 */
	public void requestSearchToonHeader(String selectPgmMenuId) {
		KidsTimeHttpRequest requestPageMsg = new KidsTimeHttpRequest("/kidstime/get_recommend_board_search_pgm.php");
		requestPageMsg.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_search_pgm.php"));
		requestPageMsg.addParam("mbrId", memberId);
		requestPageMsg.addParam("pgmMenuId", selectPgmMenuId);
		requestPageMsg.addParam("pageNumber", 0);
		requestPageMsg.requestHttp(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		// requestWindowFeature must run before setContentView, which happens further down in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		// -1 stands for a member id missing from preferences and is sent unchanged as mbrId.
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		nickName = prefs.getString("kidstime_member_nick_name", "");

		// The spinner offers exactly these two entries, so it reports only positions 0 (normal)
		// and 1 (poll).
		String[] mode = { getResources().getString(R.string.spinner_regist_mode_text_1),
				getResources().getString(R.string.spinner_regist_mode_text_2) };
		modeSpinnerAdapter = new SpinnerAdapter(RecommendBoardRegistActivity.this, R.layout.custom_spinner_cell, mode);

		// The list must exist before initLayout, which adds the two layout poll views at indices 0
		// and 1.
		pollItemsList = new ArrayList<CompBoardRegistPollView>();

		// The content view has to be set first because initActionbar and initLayout both look up
		// views with findViewById.
		setContentView(R.layout.activity_recommend_board_regist);
		initActionbar();
		initLayout();
	}

	@Override
	protected void onPause() {
		if (_adlibManager != null) _adlibManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (getApplicationContext() == null || getApplication() == null) {
			((ActivityManager) RecommendBoardRegistActivity.this.getSystemService(ACTIVITY_SERVICE)).restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		super.onResume();
		if (_adlibManager != null) _adlibManager.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (_adlibManager != null) _adlibManager.onDestroy(this);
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

	private void initActionbar() {
		actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.setActionBar(actionbarListener, AB_TYPE.DOCREGIST);
		actionbar.setTitle(getString(R.string.action_board_recommend_regist));
		actionbar.setRightBtnText("등록하기");
	}

	private void initLayout() {
		recommendBoardTitleInputEdit = (EditText) findViewById(R.id.recommendBoardTitleInputEdit);
		recommendBoardContentsInputEdit = (EditText) findViewById(R.id.recommendBoardContentsInputEdit);
		recommendBoardLinkurlInputEdit = (EditText) findViewById(R.id.recommendBoardLinkurlInputEdit);

		searchBarRecommendBoardRegist = (RelativeLayout) findViewById(R.id.searchBarRecommendBoardRegist);
		pgmSearchEditText = (EditText) searchBarRecommendBoardRegist.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBarRecommendBoardRegist.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button) searchBarRecommendBoardRegist.findViewById(R.id.searchButton);
		recommendBoardToonHeaderLayout = (LinearLayout) findViewById(R.id.recommendBoardToonHeaderLayout);
		// The program header stays hidden until refreshLayout receives a document with a non-empty
		// aniTitle.
		recommendBoardToonHeaderLayout.setVisibility(View.GONE);
		toonImageView = (NetworkImageView) findViewById(R.id.toonImageView);
		toonNoImageText = (TextView) findViewById(R.id.toonNoImageText);
		toonTitleText = (TextView) findViewById(R.id.toonTitleText);

		pollConditionLinearLayout = (LinearLayout) findViewById(R.id.pollConditionLinearLayout);
		pollItemsLinearLayout = (LinearLayout) findViewById(R.id.pollItemsLinearLayout);
		addPollItemLinearLayout = (LinearLayout) findViewById(R.id.addPollItemLinearLayout);
		addPollItemImage = (ImageView) findViewById(R.id.addPollItemImage);
		addPollItemText = (TextView) findViewById(R.id.addPollItemText);

		// Both add-poll controls route to this activity's onClick, which handles them as a single
		// case.
		addPollItemImage.setOnClickListener(this);
		addPollItemText.setOnClickListener(this);

		modeConditionSpinner = (Spinner) findViewById(R.id.modeConditionSpinner);
		modeConditionSpinner.setAdapter(modeSpinnerAdapter);
		modeConditionSpinner.setOnItemSelectedListener(modeSpinnerSelectedListener); // 설정한 리스너로 변경
		registPollView1 = (CompBoardRegistPollView) findViewById(R.id.registPollView1);
		registPollView2 = (CompBoardRegistPollView) findViewById(R.id.registPollView2);
		// These two fixed items get no delete listener here, which keeps at least two poll items
		// in the list.
		pollItemsList.add(registPollView1);
		pollItemsList.add(registPollView2);

		registPollView1.pollImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastRequestPermissionPollItemNumber = 0;
			}
		});

		registPollView2.pollImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastRequestPermissionPollItemNumber = 1;
			}
		});

		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);
		pgmSearchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					// The keyboard's search action reuses the button handler by passing
					// searchButton, so the id switch takes the search branch and applies the same
					// two-character rule.
					searchClickListener.onClick(searchButton);
					return true;
				default:
					return false;
				}
			}
		});

		pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);

		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);

	}

	OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchButton: {
				// Keywords of one character or fewer are rejected: "a" shows the toast, while "ab"
				// opens the search screen with request code 5001, whose result onActivityResult
				// handles.
				String searchKeyword = pgmSearchEditText.getText().toString();
				if (searchKeyword.length() <= 1) {
					CompUtil.showToast(RecommendBoardRegistActivity.this.getApplicationContext(), "두 글자 이상 입력하세요.");
				} else {
					setLoadingState(true);
					Intent searchResultIntent = new Intent(RecommendBoardRegistActivity.this.getApplicationContext(),
							RecommendSearchResultActivity.class);
					searchResultIntent.putExtra("pgm_search_keyword_value", searchKeyword);
					startActivityForResult(searchResultIntent, 5001);
					// The lock is lifted right away because startActivityForResult returns without
					// waiting for the search screen to close.
					setLoadingState(false);
				}
			}
				break;
			case R.id.iconDeleteImageView: {
				// Clearing the text fires pgmSearchTextWatcher, which hides this delete icon
				// again.
				pgmSearchEditText.setText("");
			}
				break;
			}
		}
	};

	TextWatcher pgmSearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The delete icon is shown only while the search field holds text.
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

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
	};

	public void setAdsContainer(int resId) {
		_adlibManager.setAdsContainer(resId);
	}

	/**
	 * Inflates a fresh custom_spinner_cell for both the closed view and each dropdown row,
	 * ignoring convertView. It puts the string at that position into pgmSourceText, and getCount
	 * reports the array length.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {

		String[] spinnerStrArray = null;

		public SpinnerAdapter(Context context, int textViewResourceId, String[] strArray) {
			super(context, textViewResourceId, strArray);
			spinnerStrArray = strArray;
		}

		// 드롭다운 목록에 보일 View
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		// 평상 시 보일 View
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public int getCount() {
			return spinnerStrArray.length;
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View mySpinnerView = getLayoutInflater().inflate(R.layout.custom_spinner_cell, parent, false);

			TextView spinnerTextView = null;
			spinnerTextView = (TextView) mySpinnerView.findViewById(R.id.pgmSourceText);
			spinnerTextView.setText(spinnerStrArray[position]);

			return mySpinnerView;
		}
	}

	OnItemSelectedListener modeSpinnerSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 hides the poll sections and position 1 shows them; any other value falls
			// back to normal mode. Switching modes keeps the existing poll items: in mode 0 they
			// are neither checked nor sent.
			switch (position) {
			case 0:
				modeCondition = 0;
				pollConditionLinearLayout.setVisibility(View.GONE);
				addPollItemLinearLayout.setVisibility(View.GONE);
				break;
			case 1:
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
	 * Uses only the first document of the reply. The header is shown only when aniTitle is
	 * non-empty, with either the thumbnail or a no-image label. selectPgmMenuId takes
	 * aniCategorySrl whenever a document exists, even one without a title. An empty list leaves
	 * the earlier selection in place. The method ends by unlocking the inputs in every case.
	 */
	private <T> void refreshLayout() {
		if (boardPageModel.documentList.size() > 0) {
			DocumentClass tempDocState = boardPageModel.documentList.get(0);
			if (tempDocState.aniTitle != null && tempDocState.aniTitle.length() > 0) {
				recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);
				toonTitleText.setText(tempDocState.aniTitle);
				try {
					if (tempDocState.aniThumbnailUrl != null && tempDocState.aniThumbnailUrl.length() > 0) {
						toonImageView.setVisibility(View.VISIBLE);
						toonNoImageText.setVisibility(View.GONE);
						toonImageView.setImageUrl(tempDocState.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
					} else {
						toonImageView.setVisibility(View.GONE);
						toonNoImageText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					toonNoImageText.setVisibility(View.VISIBLE);
					toonNoImageText.setText(tempDocState.aniTitle);
				}
				selectPgmMenuId = tempDocState.aniCategorySrl;
			}
			selectPgmMenuId = tempDocState.aniCategorySrl;
		}
		setLoadingState(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPollItemImage:
		case R.id.addPollItemText:
			// The limit of 10 counts the two fixed items, so at most eight items can be added, and
			// the toast blocks any further adds.
			if (pollItemsList.size() >= 10) {
				CompUtil.showToast(this, getString(R.string.add_poll_item_limit));
			} else {
				final CompBoardRegistPollView addPollView = new CompBoardRegistPollView(getApplicationContext());
				// The index is captured when the item is created: with only the two fixed items
				// present, the first added item gets 2.
				final int eachNumberPollItem = pollItemsList.size();
				pollItemsList.add(addPollView);
				addPollView.deleteImageView.setVisibility(View.VISIBLE);
				addPollView.deleteImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deleting removes the view from both the layout and the list, which keeps
						// the list matching the screen for validation and for the joined poll
						// string.
						pollItemsLinearLayout.removeView(addPollView);
						pollItemsList.remove(addPollView);
					}
				});
				addPollView.pollImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lastRequestPermissionPollItemNumber = eachNumberPollItem;
					}
				});
				pollItemsLinearLayout.addView(addPollView);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void success(KidsTimeHttpResponseModel result) {
		// For a register reply, shows a confirmation, returns RESULT_OK with next_process 5000 and
		// closes the screen. For a program-search reply, converts resultMap into boardPageModel
		// and redraws the header.
		if (result.messageKey.equals("/kidstime/regist_recommend_board.php")) {
			CompUtil.showToast(getApplicationContext(), "등록되었습니다.");
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);
			Intent intent = new Intent();
			intent.putExtra("next_process", 5000);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (result.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")) {
			boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, result.resultMap);
			refreshLayout();
		}
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		// Logs the key and the raw result, then unlocks the inputs for either known request;
		// replies with any other key are only logged.
		Log.d("DEBUG", result.messageKey + " : " + result.resultMap);
		if (result.messageKey.equals("/kidstime/regist_recommend_board.php")) {
			CompUtil.showToast(getApplicationContext(), "등록에 실패했습니다.");
			setLoadingState(false);
		} else if (result.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")) {
			CompUtil.showToast(getApplicationContext(), "애니정보를 가져오지 못했습니다.");
			setLoadingState(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the search screen (code 5001) is handled; it reads the
		// pgmMenuId extra and keeps the inputs locked until the header request answers.
		if (requestCode == 5001 && resultCode == Activity.RESULT_OK) {
			String selectProgramId = data.getStringExtra("pgmMenuId");
			setLoadingState(true);
			requestSearchToonHeader(selectProgramId);
		}
	}
	
	private void showSelectModePopup(View v) {
		// Inflates the writemodeselect menu; choosing an item only shows a toast and does not
		// change modeCondition.
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.writemodeselect, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.general:
					CompUtil.showToast(RecommendBoardRegistActivity.this,"일반모드");
					return true;
				case R.id.poll:
					CompUtil.showToast(RecommendBoardRegistActivity.this,"투표모드");
					return true;
				default:
					return false;
				}
			}
		});
		popup.show();
	}
}
