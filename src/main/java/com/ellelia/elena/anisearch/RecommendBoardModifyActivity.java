/*
 * Lets a signed-in member edit or delete one recommend-board post. onCreate reads the member id,
 * nick name and banner option from shared preferences, reads the title, pgmMenuId and docSrl
 * extras from the launching intent, and then asks for the post's detail. Four request types share
 * one listener pair, success and fail, which tell replies apart by messageKey. Detail and
 * program-search replies replace boardPageModel and are drawn by refreshLayout, which fills the
 * form, the program header and a read-only poll; update and delete replies set RESULT_OK and close
 * the screen. setLoadingState(true) runs before each request, and replies to the four known paths
 * switch it off again.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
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

public class RecommendBoardModifyActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

	/**
	 * Each lifecycle callback below forwards to this manager only when it is non-null.
	 */
	private AdlibManager _adlibManager;
    private SharedPreferences prefs;
    private ActionBarView actionbar;
    private EditText recommendBoardTitleInputEdit;   // 게시판 제목
    private EditText recommendBoardContentsInputEdit;   // 작성할 게시판 내용
	private EditText recommendBoardLinkurlInputEdit;

	private RelativeLayout searchBarRecommendBoardRegist; // 서치바
    private EditText pgmSearchEditText;
    private ImageView iconDeleteImageView;
    private Button searchButton;

	private Button recommendBoardDocumentDeleteButton; // 게시판 삭제 버튼
	private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;
	private int webBannerCount = 0;
	/**
	 * Starts as "1" and is overwritten in onCreate from preferences, with the same "1" as the
	 * fallback.
	 */
	private String bannerOpt = "1";

	private LinearLayout recommendBoardToonHeaderLayout;
	private LinearLayout recommendBoardSearchTitleLayout;
	private NetworkImageView toonImageView;
	private TextView toonNoImageText;
	private TextView toonTitleText;

	private LinearLayout bannerLayout;
    private CompWebBannerView webBannerView;
    private AdlibAdViewContainer adlibContainer;

	private LinearLayout pollLinearLayout;    // 설문조사 레이아웃
	private LinearLayout pollItemsLinearLayout;  // 설문조사 메인데이터

	/**
	 * Is -1 when preferences hold no member id; it is sent as mbrId with every request.
	 */
	private int memberId;
	/**
	 * Falls back to an empty string and is sent only with the update request.
	 */
	private String nickName;
    private String title;
	private String pgmMenuId;
    /**
     * Identifies the post being edited; the detail, update and delete requests all send it.
     */
    private String docSrl;
    /**
     * Set by refreshLayout from aniCategorySrl whenever a reply carries an aniTitle, and sent as
     * pgmMenuId on update only when longer than one character, so "7" is left out while "12" is
     * sent.
     */
    private String selectPgmMenuId;
	LinearLayout loadingLayout;   // 공통 로딩바
    ImageView loadingImage;

    /**
     * Stays null until a detail or program-search reply succeeds; refreshLayout reads it.
     */
    private BoardPageModel boardPageModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id",-1);
		title = getIntent().getStringExtra("title");
		pgmMenuId = getIntent().getStringExtra("pgmMenuId");
        docSrl = getIntent().getStringExtra("docSrl");

		bannerOpt = prefs.getString("kidstime_banner_opt","1");
		nickName = prefs.getString("kidstime_member_nick_name","");
		// The order matters: the layout must be set before initActionbar and initLayout look up
		// views, and setLoadingState dereferences those views, so it can only run after both.
		setContentView(R.layout.activity_recommend_board_modify);
		initActionbar();
		initLayout();
		setLoadingState(true);
		requestRecommendBoardDetail();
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
        // When either the application context or the application object is null, the package is
        // restarted through ActivityManager before resuming.
        if(this.getApplicationContext() == null || this.getApplication() == null) {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(APIConstants.APP_PACKAGE_NAME);
        }

        super.onResume();
        if (_adlibManager != null) {
            _adlibManager.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (_adlibManager != null) {
            _adlibManager.onDestroy(this);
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
     * The left button closes the screen, and the right button validates the form and then submits
     * the update.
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
        public void rightButtonClicked() {
            // Checks the trimmed text, so "   " trims to an empty string and triggers the toast.
            // Reaching the third branch means both earlier checks have passed.
            if(recommendBoardTitleInputEdit.getText().toString().trim().length() < 1) {
                CompUtil.showToast(getApplicationContext(),"제목을 작성해주세요.");
                return;
            } else if(recommendBoardContentsInputEdit.getText().toString().trim().length() < 1) {
                CompUtil.showToast(getApplicationContext(), "내용을 작성해주세요.");
                return;
            } else if(recommendBoardTitleInputEdit.getText().toString().trim().length() > 0 &&
                    recommendBoardContentsInputEdit.getText().toString().trim().length() > 0) {
                setLoadingState(true);
                requestUpdateDocument();
            }
        }

        @Override
        public void rightAnotherClicked() {

        }
    };

	/**
	 * true disables the three edit fields, the search field, the search button and the right
	 * action-bar button, then shows and animates the loading image; false re-enables them and
	 * hides the loading views without calling stop on the animation.
	 */
	private void setLoadingState(boolean state){
		if(state){
			recommendBoardTitleInputEdit.setEnabled(false);         // 게시판 제목
			recommendBoardContentsInputEdit.setEnabled(false);      // 작성할 게시판 내용
			recommendBoardLinkurlInputEdit.setEnabled(false);       // 링크 url
			actionbar.setRightBtnState(false);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			((AnimationDrawable)loadingImage.getDrawable()).start();
			pgmSearchEditText.setEnabled(false);
			searchButton.setEnabled(false);
		}else{
			recommendBoardTitleInputEdit.setEnabled(true);         // 게시판 제목
			recommendBoardContentsInputEdit.setEnabled(true);      // 작성할 게시판 내용
			recommendBoardLinkurlInputEdit.setEnabled(true);       // 링크 url
			actionbar.setRightBtnState(true);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			pgmSearchEditText.setEnabled(true);
			searchButton.setEnabled(true);
		}
	}


	/**
	 * Sends the pgmMenuId and docSrl taken from the launching intent. The reply is parsed into
	 * boardPageModel in success and drawn by refreshLayout.
	 */
	public void requestRecommendBoardDetail(){   // 추천게시판 상세 정보
		// success and fail match replies against this same path string in messageKey, so the path
		// here and there must stay identical.
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_recommend_board_detail.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_detail.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pgmMenuId",pgmMenuId);
        request.addParam("docSrl",docSrl);
		request.requestHttp(this);
	}
	/**
	 * Called only from the confirmation popup's OK button. On success the screen finishes with
	 * RESULT_OK.
	 */
	public void requestDeleteDocument(){
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/delete_document.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/delete_document.php"));
		request.addParam("mbrId", memberId);
		request.addParam("docSrl",docSrl);
		request.requestHttp(this);
	}

	public void requestUpdateDocument(){  // 게시글 수정
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/update_recommend_board.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/update_recommend_board.php"));
		request.addParam("mbrId", memberId);
		request.addParam("docSrl",docSrl);
		// Title and content are sent trimmed, while the link below is sent as typed, untrimmed.
		request.addParam("title", recommendBoardTitleInputEdit.getText().toString().trim());     // 제목
		request.addParam("content", recommendBoardContentsInputEdit.getText().toString().trim());
		request.addParam("packageName", getPackageName());
		if(selectPgmMenuId != null && selectPgmMenuId.length() > 1)
			request.addParam("pgmMenuId",selectPgmMenuId);  // 애니메이션 카테고리 아이디

		// The link is added only when longer than one character, so a single-character entry such
		// as "a" is not sent at all.
		if(recommendBoardLinkurlInputEdit.getText().toString() != null && recommendBoardLinkurlInputEdit.getText().toString().length() > 1)
			request.addParam("linkUrl",recommendBoardLinkurlInputEdit.getText().toString());

		request.addParam("nickName",nickName);
		request.addParam("appVersionCode", DeviceUtil.getAppVersion(getApplication()));
		request.requestHttp(this);
	}

	/**
	 * Called after the search screen returns a program id. It asks for page 0, and success keeps
	 * only the header fields from the reply.
	 */
	public void requestSearchToonHeader(String menuId){
        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_recommend_board_search_pgm.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_search_pgm.php"));
        request.addParam("mbrId",memberId);
        request.addParam("pgmMenuId",menuId);
        request.addParam("pageNumber", 0);
        request.requestHttp(this);

    }

    private void initActionbar() {
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        // Uses the DOCREGIST bar type and routes its clicks to actionbarListener.
        actionbar.setActionBar(actionbarListener,ActionBarView.AB_TYPE.DOCREGIST);
        actionbar.setTitle(getString(R.string.action_board_recommend_modify));
        actionbar.setRightBtnText("수정완료");
    }

	private void initLayout(){
		recommendBoardTitleInputEdit = (EditText)findViewById(R.id.recommendBoardTitleInputEdit);   // 게시판 제목
		recommendBoardContentsInputEdit = (EditText)findViewById(R.id.recommendBoardContentsInputEdit); // 작성할 내용
		recommendBoardLinkurlInputEdit = (EditText)findViewById(R.id.recommendBoardLinkurlInputEdit);   // 링크 URL

        searchBarRecommendBoardRegist = (RelativeLayout)findViewById(R.id.searchBarRecommendBoardRegist);
        // The search field, clear icon and search button are looked up inside the search bar
        // layout rather than in the whole window.
        pgmSearchEditText = (EditText) searchBarRecommendBoardRegist.findViewById(R.id.pgmSearchEditText);
        iconDeleteImageView = (ImageView) searchBarRecommendBoardRegist.findViewById(R.id.iconDeleteImageView);
        searchButton = (Button) searchBarRecommendBoardRegist.findViewById(R.id.searchButton);

        recommendBoardToonHeaderLayout = (LinearLayout)findViewById(R.id.recommendBoardToonHeaderLayout);
        // The program header stays hidden until a reply carries an aniTitle.
        recommendBoardToonHeaderLayout.setVisibility(View.GONE);
        recommendBoardSearchTitleLayout = (LinearLayout)findViewById(R.id.recommendBoardSearchTitleLayout);
        toonImageView = (NetworkImageView)findViewById(R.id.toonImageView);
        toonNoImageText = (TextView)findViewById(R.id.toonNoImageText);
        toonTitleText = (TextView)findViewById(R.id.toonTitleText);

        pollLinearLayout = (LinearLayout)findViewById(R.id.pollLinearLayout);   // 설문조사 레이아웃
        pollItemsLinearLayout = (LinearLayout)findViewById(R.id.pollItemsLinearLayout); // 설문조사 컬럼 메인데이터
        recommendBoardDocumentDeleteButton = (Button)findViewById(R.id.recommendBoardDocumentDeleteButton);

		recommendBoardDocumentDeleteButton.setOnClickListener(this);

        searchButton.setOnClickListener(searchClickListener);
        iconDeleteImageView.setOnClickListener(searchClickListener);

        // The keyboard's search action reuses the search click handler and passes searchButton, so
        // its id matches the searchButton case there.
        pgmSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClickListener.onClick(searchButton);
                    handled = true;
                }
                return handled;
            }
        });
        // Keeps the clear icon's visibility in step with whether the search field holds text.
        pgmSearchEditText.addTextChangedListener(pgmSearchTextWatcher);
        loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
        loadingImage = (ImageView)findViewById(R.id.loadingImage);
	}

    public void setAdsContainer(int adsContainer)
    {
        _adlibManager.setAdsContainer(adsContainer);
    }

	/**
	 * Fills the form from the first document only. An empty list skips all filling but still ends
	 * the loading state. A null or empty field leaves the current text in place, which is how a
	 * program-search reply, whose title, content, link and pollId are nulled in success, keeps the
	 * member's edits.
	 */
	private <T> void refreshLayout() {   // 화면 새로고침
		if(boardPageModel.documentList.size() > 0) {
			BoardPageModel.DocumentClass docClass = boardPageModel.documentList.get(0);
			if (docClass.title != null && docClass.title.length() > 0)
				recommendBoardTitleInputEdit.setText(docClass.title);

			if (docClass.content != null && docClass.content.length() > 0)
				recommendBoardContentsInputEdit.setText(Html.fromHtml(docClass.content));

			if (docClass.linkUrl != null && docClass.linkUrl.length() > 0)
				recommendBoardLinkurlInputEdit.setText(docClass.linkUrl);

			// With an aniTitle the header appears, showing the thumbnail when a URL exists and the
			// no-image text otherwise. If loading throws, the no-image text shows the title
			// instead.
			if (docClass.aniTitle != null && docClass.aniTitle.length() > 0) {
				recommendBoardToonHeaderLayout.setVisibility(View.VISIBLE);
                toonTitleText.setText(docClass.aniTitle);
                try{
                    if(docClass.aniThumbnailUrl != null && docClass.aniThumbnailUrl.length() > 0) {
                        toonImageView.setVisibility(View.VISIBLE);
                        toonNoImageText.setVisibility(View.GONE);
                        toonImageView.setImageUrl(docClass.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
                    } else {
                        toonImageView.setVisibility(View.GONE);
                        toonNoImageText.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    toonNoImageText.setVisibility(View.VISIBLE);
                    toonNoImageText.setText(docClass.aniTitle);
                }
                // The header's category becomes the pgmMenuId sent by the next update.
                selectPgmMenuId = docClass.aniCategorySrl;
            }

			try {
				// Any moduleSrl other than this literal hides the program header, the search bar
				// and the search title. A null moduleSrl throws inside the try, is logged, and
				// leaves those views as they were.
				if(!docClass.moduleSrl.equalsIgnoreCase("704460")){
					recommendBoardToonHeaderLayout.setVisibility(View.GONE);
					searchBarRecommendBoardRegist.setVisibility(View.GONE);
					recommendBoardSearchTitleLayout.setVisibility(View.GONE);
				}
			}catch (Exception e){
				Log.d("KIDSTIME_DEBUG","moduleSrl is null");
			}

			// The poll is drawn only when pollId is non-empty, parses to a number above zero, and
			// comes with a non-null item list. Integer.parseInt throws on a non-numeric pollId.
			if(docClass.pollId != null && !docClass.pollId.equals("") && Integer.parseInt(docClass.pollId) > 0 && docClass.pollItemList != null ) {
	            if(docClass.pollItemList.size() > 0 ) {
	                // Clearing first stops items from piling up when refreshLayout runs more than
	                // once.
	                pollItemsLinearLayout.removeAllViews();
	                int size = docClass.pollItemList.size();
	                for(int i = 0; i < size; i++) {
	                    CompBoardDetailPollView pollView = new CompBoardDetailPollView(getApplicationContext());
	                    pollView.pollItemSrl = docClass.pollItemList.get(i).pollItemSrl;
	                    // A missing count is read as "0", so the item shows "0명".
	                    pollView.pollCount = Integer.parseInt(docClass.pollItemList.get(i).pollItemCount == null ? "0":docClass.pollItemList.get(i).pollItemCount);
	                    pollView.pollItemText.setText(docClass.pollItemList.get(i).pollItemTitle);
	                    pollView.pollItemText.setSelected(true);
	                    pollView.pollCountText.setText(pollView.pollCount+"명");
	                    pollView.pollImageLayout.setVisibility(View.GONE);
	                    // Voted items get the check mark and the filled background; the rest get
	                    // the outlined background.
	                    if(docClass.pollItemList.get(i).pollItemVoted) {
	                        pollView.doneImageView.setVisibility(View.VISIBLE);
	                        pollView.pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_solid_eaeaea_selector));
	                    } else {
	                        pollView.doneImageView.setVisibility(View.GONE);
	                        pollView.pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_shape_selector));
	                    }
						// Disabling the sub layout makes each poll item display-only on this
						// screen.
						pollView.pollLinearLayoutSub.setEnabled(false);
	                    pollItemsLinearLayout.addView(pollView);
	                }
	                pollLinearLayout.setVisibility(View.VISIBLE);
	            }
	        }
		}
		// Runs for every call, including an empty document list, so detail and search replies
		// always end the loading state.
		setLoadingState(false);
	}


    @Override
    public void onClick(View view) {
		switch (view.getId()){
			case R.id.recommendBoardDocumentDeleteButton:
				confirmDeleteDocumentPopup();
				break;
		}
    }

    @Override
    public void success(KidsTimeHttpResponseModel responseModel) {
		if(responseModel.messageKey.equals("/kidstime/delete_document.php")){
			CompUtil.showToast(getApplicationContext(),"삭제되었습니다.");
			// Clears the content before finishing; the caller receives only RESULT_OK.
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);
			setResult(RESULT_OK);
			finish();
			return;
		}else if(responseModel.messageKey.equals("/kidstime/update_recommend_board.php")){
			CompUtil.showToast(getApplicationContext(),"수정되었습니다.");
			recommendBoardContentsInputEdit.setText("");
			setLoadingState(false);
			setResult(RESULT_OK);
			finish();
			return;
		}else if(responseModel.messageKey.equals("/kidstime/get_recommend_board_detail.php")){
			// The detail reply and the program search reply both replace boardPageModel.
			boardPageModel = (BoardPageModel)KidsTimeGson.convertJson2Model(BoardPageModel.class,responseModel.resultMap);
		}else if(responseModel.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")){
			boardPageModel = (BoardPageModel)KidsTimeGson.convertJson2Model(BoardPageModel.class,responseModel.resultMap);
			// Only the program header is taken from this reply; the title, content, link and poll
			// being edited stay as they are.
			for (BoardPageModel.DocumentClass doc : boardPageModel.documentList) {
				doc.title = null;
				doc.content = null;
				doc.linkUrl = null;
				doc.pollId = null;
			}
		}
		// This runs after the detail and search replies; delete and update return after finish(),
		// since boardPageModel may never have been set when the detail request failed.
		refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel responseModel) {
		Log.d("DEBUG",responseModel.messageKey + " : "+ responseModel.resultMap);
		if(responseModel.messageKey.equals("/kidstime/delete_document.php")){
			CompUtil.showToast(getApplicationContext(),"삭제에 실패했습니다.");
			setLoadingState(false);
		}else if(responseModel.messageKey.equals("/kidstime/update_recommend_board.php")){
			CompUtil.showToast(getApplicationContext(),"수정에 실패했습니다.");
			setLoadingState(false);
		}else if(responseModel.messageKey.equals("/kidstime/get_recommend_board_detail.php")){
			CompUtil.showToast(getApplicationContext(),"상세내용을 가져오지 못했습니다.");
			setLoadingState(false);
		}else if(responseModel.messageKey.equals("/kidstime/get_recommend_board_search_pgm.php")){
			CompUtil.showToast(getApplicationContext(),"웹툰정보를 가져오지 못했습니다.");
			setLoadingState(false);
		}
    }

    /**
     * The clear icon empties the field, and the text watcher then hides the icon.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iconDeleteImageView:
                    pgmSearchEditText.setText("");
                    break;
                case R.id.searchButton:
                    String keyword = pgmSearchEditText.getText().toString();
                    Intent intent;
                    // Needs at least two characters, so "a" shows the toast and "ab" opens the
                    // search screen. The keyword is not trimmed, so two spaces also pass.
                    if (keyword.length() > 1) {
                        setLoadingState(true);
                        intent = new Intent(getApplicationContext(), RecommendSearchResultActivity.class);
                        intent.putExtra("pgm_search_keyword_value", keyword);
                        // Request code 5001 is the value onActivityResult checks for.
                        startActivityForResult(intent, 5001);
                        // startActivityForResult returns without waiting for the child screen, so
                        // the loading state ends at once.
                        setLoadingState(false);
                    } else {
                        CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
                    }
                    break;
            }

        }
    };

    TextWatcher pgmSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown for any non-empty text and hidden when the field is empty.
            if (s.length() > 0) {
                iconDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                iconDeleteImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        }

    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 5001 is handled; cancelling the search leaves the current
		// header unchanged.
		if(requestCode == 5001 && resultCode == RESULT_OK){
			// The search screen is expected to return the chosen "pgmMenuId". The header request
			// then fills the program header through success and refreshLayout.
			String searchPgmMenuId = data.getStringExtra("pgmMenuId");
			setLoadingState(true);
			requestSearchToonHeader(searchPgmMenuId);
		}
	}

	/**
	 * Asks for confirmation before deleting. OK turns on the loading state and sends the delete
	 * request, Cancel does nothing, and false is passed to setBackKeyActive.
	 */
	private void confirmDeleteDocumentPopup(){
		PopupConfirmActivity.Builder builder = new PopupConfirmActivity.Builder(getApplicationContext(), 2131624065L);
		builder.setMessage(R.string.popup_message_delete_document)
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
				.setBackKeyActive(false).show();
	}

}
