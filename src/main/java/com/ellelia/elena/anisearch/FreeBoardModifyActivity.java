/*
 * Lets a member edit or delete one post on a recommendation board. onCreate reads the member id
 * and nickname from shared preferences and the menu id and document serial from the launching
 * intent, then requests the post detail, which refreshLayout turns into the title, content, link,
 * an optional program header and a read-only poll. A keyword search opens
 * RecommendSearchResultActivity, and the program it returns is fetched to replace only the header
 * and the program id that the update will send. All four requests report to success or fail, which
 * branch on the request path; update and delete close the screen with RESULT_OK, and
 * setLoadingState locks the inputs while a request is pending.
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
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompBoardDetailPollView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;

public class FreeBoardModifyActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {
	private ActionBarView actionbar;

	private AdlibManager _adlibManager;
    private AdlibAdViewContainer adlibContainer;
	private SharedPreferences prefs;
	/**
	 * Taken from preferences with -1 as the default, and sent as mbrId on every request.
	 */
	private int memberId;

	/**
	 * Both come from the launching intent; docSrl identifies the post in the detail, update and
	 * delete requests.
	 */
	private String pgmMenuId, docSrl;

	private int prevSelectedPosition = -1;
	private int savedSelectedPosition = -1;
	private int savedSeekTime = -1;
	private EditText pgmSearchEditText;
	private Button searchButton;

	private int webBannerCount = 0;
	private LinearLayout bannerLayout;
	private CompWebBannerView webBannerView;
	private String bannerOpt = "1";
	private BoardPageModel boardPageModel;
	private String title;
	private String nickName;

	private LinearLayout pollLinearLayout, pollItemsLinearLayout;
	private NetworkImageView toonImageView;
	private TextView toonNoImageText;
	private TextView toonTitleText;
	private LinearLayout recommendBoardToonHeaderLayout;
	private EditText recommendBoardTitleInputEdit;
	private EditText recommendBoardContentsInputEdit;
	private EditText recommendBoardLinkurlInputEdit;
	private Button recommendBoardDocumentDeleteButton;
	/**
	 * Program id sent with the update; it is set from aniCategorySrl whenever a detail or search
	 * reply carries a program title.
	 */
	private String selectPgmMenuId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs 	= getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
		title = getIntent().getStringExtra("title");
		pgmMenuId = getIntent().getStringExtra("pgmMenuId");
		docSrl = getIntent().getStringExtra("docSrl");
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");
		nickName = prefs.getString("kidstime_member_nick_name", "");

		setContentView(R.layout.activity_free_board_modify);
		initActionbar();
		initLayout();
		setLoadingState(true);
		requestRecommendBoardDetail();
	}

	@Override
	protected void onPause() {
		// The ad manager is only forwarded lifecycle calls when one has been set.
		if(_adlibManager!=null) _adlibManager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restart the app when its context has been lost
		if ( getApplicationContext() == null || getApplication() == null){
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(APIConstants.APP_PACKAGE_NAME);
		}
		super.onResume();
		if(_adlibManager!=null) _adlibManager.onResume(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		if(_adlibManager!=null) _adlibManager.onDestroy(this);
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

	LinearLayout loadingLayout;
	ImageView loadingImage;
	/**
	 * Toggles between a locked state, in which all inputs and the action bar's right button are
	 * disabled and the spinner animates, and an editable state. Unlocking hides the spinner views
	 * but does not stop the AnimationDrawable.
	 */
	private void setLoadingState(boolean loadingFlag)
	{
		if(loadingFlag)
		{
			recommendBoardTitleInputEdit.setEnabled(false);
			recommendBoardContentsInputEdit.setEnabled(false);
			recommendBoardLinkurlInputEdit.setEnabled(false);
			actionbar.setRightBtnState(false);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			// The loading image's drawable must be an AnimationDrawable, or this cast fails.
			AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
			loadingAnim.start();
			pgmSearchEditText.setEnabled(false);
			searchButton.setEnabled(false);
		}
		else
		{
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
	 * success and fail recognise the reply by model.messageKey matching this same path string, so
	 * the constructor argument and the dispatch strings have to stay identical.
	 */
	public void requestRecommendBoardDetail()
	{
		KidsTimeHttpRequest http = new KidsTimeHttpRequest("/kidstime/get_recommend_board_detail.php");
		http.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_detail.php"));
		http.addParam("mbrId", memberId);
		http.addParam("pgmMenuId", pgmMenuId);
		http.addParam("docSrl", docSrl);
		http.requestHttp(this);
	}

	public void requestDeleteDocument()
	{
		KidsTimeHttpRequest http = new KidsTimeHttpRequest("/kidstime/delete_document.php");
		http.setUrl(APIConstants.getRequestApiUrl("/kidstime/delete_document.php"));
		http.addParam("mbrId", memberId);
		http.addParam("docSrl", docSrl);
		http.requestHttp(this);
	}

	/**
	 * Title and content are sent trimmed, while the link is sent as typed.
	 */
	public void requestUpdateDocument()
	{
		KidsTimeHttpRequest http = new KidsTimeHttpRequest("/kidstime/update_recommend_board.php");
		http.setUrl(APIConstants.getRequestApiUrl("/kidstime/update_recommend_board.php"));
		http.addParam("mbrId", memberId);
		http.addParam("docSrl", docSrl);
		http.addParam("title", recommendBoardTitleInputEdit.getText().toString().trim());
		http.addParam("content", recommendBoardContentsInputEdit.getText().toString().trim());
		http.addParam("packageName", getPackageName());
		// Only a program id of two or more characters is added; a one-character id such as "7" is
		// left out of the request.
		if(selectPgmMenuId != null && selectPgmMenuId.length() > 1)
			http.addParam("pgmMenuId", selectPgmMenuId);
		// The link is added only when it has at least two characters; an empty field sends no
		// linkUrl parameter.
		if(recommendBoardLinkurlInputEdit.getText().toString() != null && recommendBoardLinkurlInputEdit.getText().toString().length() > 1)
			http.addParam("linkUrl", recommendBoardLinkurlInputEdit.getText().toString());
		// The nickname comes from preferences and is an empty string if none was stored.
		http.addParam("nickName", nickName);
		http.addParam("appVersionCode", DeviceUtil.getAppVersion(getApplication()));
		http.requestHttp(this);
	}

	/**
	 * Asks for the first page (pageNumber 0) of the chosen program's data; the reply is reduced to
	 * the program header in success.
	 */
	public void requestSearchToonHeader(String menuId)
	{
		KidsTimeHttpRequest http = new KidsTimeHttpRequest("/kidstime/get_recommend_board_search_pgm.php");
		http.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_search_pgm.php"));
		http.addParam("mbrId", memberId);
		http.addParam("pgmMenuId", menuId);
		http.addParam("pageNumber", 0);
		http.requestHttp(this);
	}

	private void initActionbar(){
		actionbar = (ActionBarView)findViewById(R.id.actionbar);
		// The DOCREGIST type gives the bar a right button, which is labelled as the submit-edit
		// action below.
		actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.DOCREGIST);
		actionbar.setTitle(getString(R.string.action_board_free_modify));
		actionbar.setRightBtnText("수정완료");
	}

	private RelativeLayout searchBarRecommendBoardRegist;
	private ImageView iconDeleteImageView;

	private void initLayout()
	{
		recommendBoardTitleInputEdit = (EditText)findViewById(R.id.recommendBoardTitleInputEdit);
		recommendBoardContentsInputEdit=(EditText)findViewById(R.id.recommendBoardContentsInputEdit);
		recommendBoardLinkurlInputEdit=(EditText)findViewById(R.id.recommendBoardLinkurlInputEdit);
		searchBarRecommendBoardRegist = (RelativeLayout)findViewById(R.id.searchBarRecommendBoardRegist);
		pgmSearchEditText = (EditText) searchBarRecommendBoardRegist.findViewById(R.id.pgmSearchEditText);
		iconDeleteImageView = (ImageView) searchBarRecommendBoardRegist.findViewById(R.id.iconDeleteImageView);
		searchButton = (Button)searchBarRecommendBoardRegist.findViewById(R.id.searchButton);
		recommendBoardToonHeaderLayout = (LinearLayout)findViewById(R.id.recommendBoardToonHeaderLayout);
		// The program header stays hidden until a reply carries a program title.
		recommendBoardToonHeaderLayout.setVisibility(View.GONE);
		toonImageView=(NetworkImageView)findViewById(R.id.toonImageView);
		toonNoImageText = (TextView)findViewById(R.id.toonNoImageText);
		toonTitleText = (TextView)findViewById(R.id.toonTitleText);

		pollLinearLayout = (LinearLayout)findViewById(R.id.pollLinearLayout);
		pollItemsLinearLayout = (LinearLayout)findViewById(R.id.pollItemsLinearLayout);

		recommendBoardDocumentDeleteButton = (Button) findViewById(R.id.recommendBoardDocumentDeleteButton);
		recommendBoardDocumentDeleteButton.setOnClickListener(this);

		searchButton.setOnClickListener(searchClickListener);
		iconDeleteImageView.setOnClickListener(searchClickListener);
		// Pressing the keyboard's search key runs the same path as tapping the search button.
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


		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadingImage = (ImageView)findViewById(R.id.loadingImage);
	}

	public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
		@Override
		public void rightClicked() {
		}
		@Override
		public void rightButtonClicked() {
			// Both fields are checked after trimming, so input made only of spaces counts as empty
			// and only produces a toast.
			if(recommendBoardTitleInputEdit.getText().toString().trim().length() < 1)
			{
				CompUtil.showToast(getApplicationContext(), "제목을 작성해주세요.");
				return;
			}
			if(recommendBoardContentsInputEdit.getText().toString().trim().length() < 1)
			{
				CompUtil.showToast(getApplicationContext(), "내용을 작성해주세요.");
				return;
			}
			// Reached only when both trimmed fields are non-empty. The inputs are locked until
			// success or fail unlocks them.
			if (recommendBoardTitleInputEdit.getText().toString().trim().length() > 0 && recommendBoardContentsInputEdit.getText().toString().trim().length() > 0)
			{
				setLoadingState(true);
				requestUpdateDocument();
			}

		}
		@Override
		public void rightAnotherClicked() {
		}
		@Override
		public void leftClicked() {
			// Leaves without saving; edits that were not submitted are discarded.
			finish();
		}
	};

	View.OnClickListener searchClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.iconDeleteImageView :
					// Clearing the text also hides this icon through pgmSearchTextWatcher.
					pgmSearchEditText.setText("");
					break;
				case R.id.searchButton :
					String searchKeyword = pgmSearchEditText.getText().toString();
					// The keyword is not trimmed, and anything of one character or less is
					// rejected: "a" shows the toast, "ab" opens the search screen.
					if(searchKeyword.length() <= 1){
						CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
						return;
					}else{
						setLoadingState(true);
						Intent intent = new Intent(getApplicationContext(), RecommendSearchResultActivity.class);
						intent.putExtra("pgm_search_keyword_value", searchKeyword);
						// Request code 5101 is the one onActivityResult checks. The call returns
						// at once, so the screen is unlocked again on the next line instead of
						// waiting for the search result.
						startActivityForResult(intent, 5101);
						setLoadingState(false);
					}
					break;
			}
		}
	};

	TextWatcher pgmSearchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon is shown only while the search field has text.
			if(s.length() > 0)
			{
				iconDeleteImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				iconDeleteImageView.setVisibility(View.GONE);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void setAdsContainer(int resId) {
		_adlibManager.setAdsContainer(resId);
	}

	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	};



	/**
	 * Fills the form from the first document in boardPageModel only. A field overwrites its view
	 * only when it is non-null and non-empty, which is how the nulled fields of a search reply
	 * leave the user's edits alone. It always ends by unlocking the screen, even when the list is
	 * empty.
	 */
	private <T>void refreshLayout()
	{
		if(boardPageModel.documentList.size() > 0 ) {
			BoardPageModel.DocumentClass popularContentData = boardPageModel.documentList.get(0);
			if(popularContentData.title != null && popularContentData.title.length() > 0) {
				recommendBoardTitleInputEdit.setText(popularContentData.title);
			}
			if(popularContentData.content != null && popularContentData.content.length() > 0) {
				// The stored content is HTML, so it is shown as styled text; the update later
				// sends this field's plain string.
				recommendBoardContentsInputEdit.setText(Html.fromHtml(popularContentData.content));
			}
			if(popularContentData.linkUrl != null && popularContentData.linkUrl.length() > 0) {
				recommendBoardLinkurlInputEdit.setText(popularContentData.linkUrl);
			}
			if(popularContentData.aniTitle != null && popularContentData.aniTitle.length() > 0) {
					recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);
					toonTitleText.setText(popularContentData.aniTitle);
					try {
						if(popularContentData.aniThumbnailUrl != null && popularContentData.aniThumbnailUrl.length() > 0){
							toonImageView.setVisibility(View.VISIBLE);
							toonNoImageText.setVisibility(View.GONE);
							// The thumbnail loads through the shared Volley image loader; without
							// a URL, the no-image text takes its place.
							toonImageView.setImageUrl(popularContentData.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
						}else{
							toonImageView.setVisibility(View.GONE);
							toonNoImageText.setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
						// If showing the thumbnail throws, the program title is written into the
						// no-image text as a fallback.
						toonNoImageText.setVisibility(View.VISIBLE);
						toonNoImageText.setText(popularContentData.aniTitle);
					}
					selectPgmMenuId = popularContentData.aniCategorySrl;
			}


			CompBoardDetailPollView pollView;
			// A poll is built only when pollId is a number above zero; search replies have pollId
			// nulled, so an existing poll stays as shown.
			if(popularContentData.pollId != null && !popularContentData.pollId.isEmpty() && Integer.parseInt(popularContentData.pollId) > 0) {
				if(popularContentData.pollItemList != null && popularContentData.pollItemList.size() > 0)
				{
					// Old items are removed first so a second reply does not add a duplicate set.
					pollItemsLinearLayout.removeAllViews();
					for(int j=0; j<popularContentData.pollItemList.size(); j++)
					{
						pollView = new CompBoardDetailPollView(getApplicationContext());
						pollView.pollItemSrl = popularContentData.pollItemList.get(j).pollItemSrl;
						// A missing count is treated as zero; a count of "12" is shown as "12명".
						pollView.pollCount = Integer.parseInt(popularContentData.pollItemList.get(j).pollItemCount == null ? "0" : popularContentData.pollItemList.get(j).pollItemCount);
						pollView.pollItemText.setText(popularContentData.pollItemList.get(j).pollItemTitle);
						pollView.pollItemText.setSelected(true);
						pollView.pollCountText.setText( pollView.pollCount + "명");
						pollView.pollImageLayout.setVisibility(View.GONE);
						// The item this member voted for gets the done icon and a different
						// background.
						if(popularContentData.pollItemList.get(j).pollItemVoted)
						{
							pollView.doneImageView.setVisibility(View.VISIBLE);
							pollView.pollLinearLayout.setBackground(getResources()
									.getDrawable(R.drawable.btn_dcdcdd_solid_eaeaea_selector));
						}
						else
						{
							pollView.doneImageView.setVisibility(View.GONE);
							pollView.pollLinearLayout.setBackground(getResources()
									.getDrawable(R.drawable.btn_dcdcdd_shape_selector));
						}
						// Items are disabled, so the poll is shown read-only on this screen.
						pollView.pollLinearLayoutSub.setEnabled(false);
						pollItemsLinearLayout.addView(pollView);
					}
					// The poll section becomes visible only when there is at least one item.
					pollLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		setLoadingState(false);
	}

	@Override
	public void onClick(View v) {
		// Only the delete button has this activity as its click listener, so it is the only case
		// handled.
		switch (v.getId())
		{
			case R.id.recommendBoardDocumentDeleteButton :
				confirmDeleteDocumentPopup();
				break;
		}
	}

	@Override
	public void success(KidsTimeHttpResponseModel model) {
		// Delete and update end the same way: a toast, an emptied content field, an unlocked
		// screen, and RESULT_OK so the calling screen knows the post changed.
		if(model.messageKey.equals("/kidstime/delete_document.php")) {
			CompUtil.showToast(getApplicationContext(), "삭제되었습니다.");
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);
			setResult(RESULT_OK);
			finish();
			return;
		}else if(model.messageKey.equals("/kidstime/update_recommend_board.php")){
			CompUtil.showToast(getApplicationContext(), "수정되었습니다.");
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);
			setResult(RESULT_OK);
			finish();
			return;
		}else if(model.messageKey.equals("/kidstime/get_recommend_board_detail.php")){
			// The detail response and the program search response are parsed into the same model.
			boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
		}else if(model.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")){
			boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
			// Only the program header is taken from this reply; the title, content, link and poll
			// being edited stay as they are.
			for (BoardPageModel.DocumentClass doc : boardPageModel.documentList) {
				doc.title = null;
				doc.content = null;
				doc.linkUrl = null;
				doc.pollId = null;
			}
		}
		// refreshLayout runs after the detail and search replies; delete and update return after
		// finish(), since boardPageModel may never have been set when the detail request failed.
		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel model) {
		// Every failure shows its own toast and unlocks the screen so the user can retry; a reply
		// with an unknown path changes nothing.
		if(model.messageKey.equals("/kidstime/delete_document.php")) {
			CompUtil.showToast(getApplicationContext(), "삭제에 실패했습니다.");
			setLoadingState(false);
		}else if(model.messageKey.equals("/kidstime/update_recommend_board.php")){
			CompUtil.showToast(getApplicationContext(), "수정에 실패했습니다.");
			setLoadingState(false);
		}else if(model.messageKey.equals("/kidstime/get_recommend_board_detail.php")){
			CompUtil.showToast(getApplicationContext(), "상세내용을 가져오지 못했습니다.");
			setLoadingState(false);
		}else if(model.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")){
			CompUtil.showToast(getApplicationContext(), "웹툰정보를 가져오지 못했습니다.");
			setLoadingState(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the search screen started with code 5101 is used; its
		// pgmMenuId is local and does not replace the field of the same name.
		if (requestCode == 5101) {
			if(resultCode == RESULT_OK){
				String pgmMenuId = data.getStringExtra("pgmMenuId");
				setLoadingState(true);
				// The screen stays locked until the program-search reply reaches success or fail.
				requestSearchToonHeader(pgmMenuId);
			}
		}
	}

	/**
	 * Nothing is deleted until the user confirms, and confirming locks the screen and sends the
	 * delete request. Cancel sends nothing.
	 */
	private void confirmDeleteDocumentPopup()
	{
		new PopupConfirmActivity.Builder(getApplicationContext(), 2131624065L)
				.setMessage(R.string.popup_message_delete_document)
				.setOkBtnText("삭제")
				.setCancelBtnText("취소")
				.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setLoadingState(true);
						requestDeleteDocument();
					}
				})
				.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.setBackKeyActive(false)
				.show();
	}

}
