/*
 * Shows one ani-info document with a paged list of its comments, and sends the comment, reply,
 * like and report actions the user starts on it. onCreate reads the document ids from the intent
 * and the member's stored id, nickname and banner option, builds the views, and sends the first
 * detail request. Every server call is a KidsTimeHttpRequest with this activity as its listener,
 * and success or fail picks its branch from the message key passed to the request. A static
 * isProcessing flag lets only one request run at a time: each request method sets it and both
 * callbacks clear it first. Page-0 detail responses replace boardPageModel, later pages append
 * comments, and refreshLayout redraws the header and list from that model.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ellelia.elena.anisearch.adapter.AniinfoDetailCommentListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompBoardDetailHeaderView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 애니인포 상세 도큐먼트 화면
 */
public class AniinfoDetailActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    /**
     * The left button closes the screen and the right button opens the modify screen;
     * refreshLayout changes the right button's label and shows it when the loaded document is the
     * member's own.
     */
    private ActionBarView actionbar;

    private LinearLayout aniinfoDetailBoardDetailLayout;
    /**
     * Pull-down reloads page 0 and pull-up loads the next comment page; its inner ListView
     * (originListView) carries the document header view above the comments.
     */
    private PullToRefreshListView boardDetailListView;
    private ListView originListView;
    /**
     * refreshLayout gives it boardPageModel.commentList after every detail load; for later pages
     * it then only calls notifyDataSetChanged.
     */
    private AniinfoDetailCommentListAdapter aniinfoDetailCommentListAdapter;

    /**
     * Created in code and added as the list header; most header widgets below are looked up inside
     * it, not in the activity layout.
     */
    private CompBoardDetailHeaderView compBoardDetailHeaderView;
    private TextView recommendBoardDetailTitle;
    private LinearLayout recommendBoardDetailToonHeaderLayout;
    private ImageView toonImageView;
    private TextView toonNoImageText;
    private TextView toonTitleText;
    private TextView writerText;
    private TextView uploadDayText;
    private TextView contentText;
    private TextView commentCountText;
    private TextView likeCountText;
    private Button boardDetailLikeButton;
    private ImageView boardDetailMoreImageView;

    private EditText commentEditText;
    private ImageView commentDeleteImageView;
    private Button commentSubmitButton;

    /**
     * Built from the last page-0 detail response, with later pages merged into it; it is null
     * until the first detail success.
     */
    private BoardPageModel boardPageModel;
    private SharedPreferences prefs;

    /**
     * Zero-based comment page sent with each detail request. 0 means a full reload and a larger
     * value means append. fail() steps it back after a failed later page.
     */
    private int pageNumber = 0;
    private int memberId;
    /**
     * Paging flag copied from the last detail response. Only the value "N" blocks pull-up loading;
     * any other value lets it request pageNumber + 1.
     */
    private String hasNextPage = "N";
    private String nickName;
    private String linkUrl;
    private String title; // 액션바 대제목

    private String pgmMenuId; // My Toon Id
    /**
     * Sent with every document-level request and checked as a positive integer before register,
     * reply, vote and report. refreshLayout overwrites it with the docSrl of the loaded document.
     */
    private String docSrl; // 상세 Doc Id

    /**
     * Set true when the server reports the member already liked the document, or after a
     * successful vote. It is never set back to false here, so later like taps only show a toast.
     */
    private boolean amILiked = false;
    /**
     * The writer's user id as text. It is compared with memberId to block liking one's own post,
     * and stays null until a document has loaded.
     */
    private String writerUserSrl;

    public static enum TL_TYPE {
        NONE,
        VIDEO
    }

    /**
     * Program title from the loaded document, passed as PGM_NAME when the program header opens the
     * timeline screen.
     */
    private String toonTitle;

    private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;

    // adlib
    private AdlibManager _adlibManager;
    private CompWebBannerView webBannerView;
    private AdlibAdViewContainer adlibContainer;
    private LinearLayout bannerLayout;
    private int webBannerCount = 0;
    /**
     * Read from preferences with default "1"; only "2" turns on the web-banner fallback when an ad
     * fails to load.
     */
    private String bannerOpt = "1";

    // NO Search Result
    LinearLayout emptyLayout;
    // Loading View
    LinearLayout loadingLayout;
    /**
     * Its drawable is cast to AnimationDrawable and started whenever loading turns on, so the
     * layout must give it an animation-list drawable.
     */
    ImageView loadingImage;

    // process flag
    private static boolean isProcessing = false;

    /**
     * Order matters. requestWindowFeature must run before setContentView, and initActionbar and
     * initLayout must bind the views before setLoadingState and the first request use them.
     * memberId is -1 when no id is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        title = getIntent().getStringExtra("title");
        pgmMenuId = getIntent().getStringExtra("pgmMenuId");
        docSrl = getIntent().getStringExtra("docSrl");
        memberId = prefs.getInt("kidstime_member_id", -1);
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");
        nickName = prefs.getString("kidstime_member_nick_name", "");
        setContentView(R.layout.activity_aniinfo_detail);

        // 키보드가 올라오면 화면 크기를 조정한다
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        initActionbar();
        initLayout();

        // The first request goes out with pageNumber 0, so its success replaces boardPageModel and
        // sets the adapter.
        setLoadingState(true);
        requestAniinfoDetail();
    }

    @Override
    protected void onPause() {
        // The ad manager is paused, resumed and destroyed along with the activity, each call
        // guarded against a null manager.
        if (_adlibManager != null) {
            _adlibManager.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // When the application context or the application object is missing, it asks the
        // ActivityManager to restart the package named in APIConstants before the normal resume
        // continues.
        if (getApplicationContext() == null
                || getApplication() == null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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
     * Switches between the loading view and the content view. Callers turn it on before a request
     * and the callbacks turn it off.
     */
    private void setLoadingState(boolean loadingState) {

        if (loadingState) {
            aniinfoDetailBoardDetailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);

            // While loading, the action bar's right button and the like button are disabled, so no
            // edit or vote can start in the middle of a request.
            actionbar.setRightBtnState(false);
            boardDetailLikeButton.setEnabled(false);
            ((AnimationDrawable) loadingImage.getDrawable()).start();

        } else {
            aniinfoDetailBoardDetailLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);

            actionbar.setRightBtnState(true);
            boardDetailLikeButton.setEnabled(true);
        }
    }

    /**
     * Fetches the document and one page of its comments. It returns without sending if any request
     * is running; otherwise it takes the shared flag, which success or fail releases. The message
     * key equals the path, which is how the callbacks recognize this response.
     */
    public void requestAniinfoDetail() {

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/aniinfo_detail_get.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/aniinfo_detail_get.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("pageNumber", this.pageNumber); // first load = 0
        kth.addParam("pgmMenuId", this.pgmMenuId);
        kth.addParam("docSrl", this.docSrl);

        kth.requestHttp(this);
    }

    public void requestCommentRegist() {

        // docSrl must be numeric text. A null value or a value below 1 stops here, before the busy
        // flag is taken, so nothing is left to release.
        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        // The loading state is shown here for a new comment. For deletion, the confirm popup shows
        // it instead.
        setLoadingState(true);

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/regist_comment.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_comment.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("docSrl", this.docSrl);
        // Trimmed again here; the submit handler has already required at least two characters
        // after trimming.
        kth.addParam("content", commentEditText.getText().toString().trim());
        kth.addParam("nickName", nickName);

        kth.requestHttp(this);
    }

    /**
     * Posts a reply under comment parentSrl to the same register endpoint. Success therefore
     * follows the new-comment path: a toast, the comment box cleared, and a reload from page 0.
     * Both ids must be positive numeric text.
     */
    public void requestReplyCommentRegist(String replyText, String parentSrl) {

        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        if (parentSrl == null || Integer.parseInt(parentSrl) < 1) {
            return;
        }

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        setLoadingState(true);

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/regist_comment.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_comment.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("docSrl", this.docSrl);
        kth.addParam("parentSrl", parentSrl);
        kth.addParam("content", replyText.trim());
        kth.addParam("nickName", nickName);

        kth.requestHttp(this);
    }

    /**
     * Deletes the comment with the given id. The confirm popup shows the loading state before
     * calling it, and success reloads from page 0.
     */
    public void requestCommentDelete(String commentSrl) {

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/delete_comment.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/delete_comment.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("commentSrl", commentSrl);

        kth.requestHttp(this);
    }

    /**
     * position is the comment's index in boardPageModel.commentList; success uses it to update
     * that entry in place instead of reloading.
     */
    public void requestCommentVote(String commentSrl, int position) {

        if (commentSrl == null || Integer.parseInt(commentSrl) < 1) {
            return;
        }

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        // message key carries the list position of the voted comment
        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/vote_comment.php" + position);
        // The URL uses the bare path; only the message key has the position appended.
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/vote_comment.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("commentSrl", commentSrl);

        kth.requestHttp(this);
    }

    /**
     * Reports a comment. Success reads the process field: "exist" means it was already reported
     * and "declared" means it is newly reported.
     */
    public void requestCommentdeclare(String commentSrl) {

        if (commentSrl == null || Integer.parseInt(commentSrl) < 1) {
            return;
        }

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/declare_comment.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/declare_comment.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("commentSrl", commentSrl);

        kth.requestHttp(this);
    }

    /**
     * Likes the document. Success disables the like button and adds one to the shown count without
     * reloading.
     */
    public void requestDocumentVote() {

        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/vote_document.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/vote_document.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("docSrl", this.docSrl);

        kth.requestHttp(this);
    }

    /**
     * Reports the document, started from the option dialog. Success reads the result field the
     * same way as a comment report.
     */
    public void requestDocumentDeclare() {

        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        if (isProcessing) {
            return;
        } else {
            isProcessing = true;
        }

        KidsTimeHttpRequest kth = new KidsTimeHttpRequest("/kidstime/declare_document.php");
        kth.setUrl(APIConstants.getRequestApiUrl("/kidstime/declare_document.php"));
        kth.addParam("mbrId", this.memberId);
        kth.addParam("docSrl", this.docSrl);

        kth.requestHttp(this);
    }

    /**
     * Action bar callbacks. Only the left button and the right text button do anything.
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
            // Request code 5008 links the result to onActivityResult, which closes this screen
            // with RESULT_OK when the modify screen returns OK.
            Intent i = new Intent(getApplicationContext(), RecommendBoardModifyActivity.class);
            i.putExtra("title", title);
            i.putExtra("pgmMenuId", pgmMenuId);
            i.putExtra("docSrl", docSrl);
            startActivityForResult(i, 5008);
        }
    };

    private void initActionbar() {

        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.LEFT);
        actionbar.setTitle(title);
        // Plain edit label at first; refreshLayout replaces it with the edit/delete label for the
        // member's own document.
        actionbar.setRightBtnText("수정");
    }


    /**
     * Binds the header, list, comment input and ad views, and connects their listeners. It must
     * run before any request, because the callbacks use these fields.
     */
    private void initLayout() {

        aniinfoDetailBoardDetailLayout = (LinearLayout) findViewById(R.id.aniinfoDetailBoardDetailLayout);
        boardDetailListView = (PullToRefreshListView) findViewById(R.id.boardDetailListView);

        compBoardDetailHeaderView = new CompBoardDetailHeaderView(this);
        originListView = boardDetailListView.getRefreshableView();
        // The header is added here, before refreshLayout sets the adapter, so it stays the first
        // row above the comments.
        originListView.addHeaderView(compBoardDetailHeaderView);

        originListView.setFastScrollEnabled(false);

        recommendBoardDetailTitle = (TextView) compBoardDetailHeaderView.findViewById(R.id.recommendBoardDetailTitle);
        recommendBoardDetailToonHeaderLayout = (LinearLayout) compBoardDetailHeaderView.findViewById(R.id.recommendBoardDetailToonHeaderLayout);

        toonImageView = (ImageView) compBoardDetailHeaderView.findViewById(R.id.toonImageView);
        toonNoImageText = (TextView) compBoardDetailHeaderView.findViewById(R.id.toonNoImageText);
        toonTitleText = (TextView) compBoardDetailHeaderView.findViewById(R.id.toonTitleText);

        writerText = (TextView) compBoardDetailHeaderView.findViewById(R.id.writerText);
        uploadDayText = (TextView) compBoardDetailHeaderView.findViewById(R.id.uploadDayText);

        contentText = (TextView) compBoardDetailHeaderView.findViewById(R.id.contentText);

        commentCountText = (TextView) compBoardDetailHeaderView.findViewById(R.id.commentCountText);
        likeCountText = (TextView) compBoardDetailHeaderView.findViewById(R.id.likeCountText);
        boardDetailLikeButton = (Button) compBoardDetailHeaderView.findViewById(R.id.boardDetailLikeButton);
        boardDetailMoreImageView = (ImageView) compBoardDetailHeaderView.findViewById(R.id.boardDetailMoreImageView);

        // The like button and the more icon both go to the activity's own onClick, which tells
        // them apart by view id.
        boardDetailLikeButton.setOnClickListener(this);
        boardDetailMoreImageView.setOnClickListener(this);

        boardDetailListView.setOnRefreshListener(pullListener);

        aniinfoDetailCommentListAdapter = new AniinfoDetailCommentListAdapter(this);

        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentDeleteImageView = (ImageView) findViewById(R.id.commentDeleteImageView);
        commentSubmitButton = (Button) findViewById(R.id.commentSubmitButton);

        commentSubmitButton.setOnClickListener(submitClickListener);
        commentDeleteImageView.setOnClickListener(submitClickListener);

        // The keyboard's send action runs the same handler as the submit button. Returning true
        // consumes the action, and other actions keep their default handling.
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitClickListener.onClick(commentSubmitButton);
                    return true;
                } else {
                    return false;
                }
            }
        });

        commentEditText.addTextChangedListener(commentTextWatcher);

        adlibContainer = (AdlibAdViewContainer) findViewById(R.id.ads);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

        // The manager is created and started before its container and handler are set below.
        _adlibManager = new AdlibManager("YOUR_ADLIB_APP_KEY");

        _adlibManager.onCreate(this);
        // Each bindPlatform call maps an ad network name to a class path taken from StrConstants.
        AdlibConfig.getInstance().bindPlatform("GARRIDOR",  StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY",  StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB",  StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER",  StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK",  StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);

        setAdsContainer(R.id.ads);

        webBannerView = new CompWebBannerView(this);

        adlibContainer.setVisibility(View.VISIBLE);

        // msg.what 1 is a received ad and -1 a failed one. Other codes are ignored, and any
        // exception while handling is swallowed.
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

                            // fall back to the web banner once when the ad network fails
                            if (webBannerCount == 0 && bannerOpt.equals("2")) {
                                bannerLayout.addView(webBannerView);
                                adlibContainer.setVisibility(View.GONE);
                                webBannerCount++;
                            }

                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        });


        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

    }

    public void setAdsContainer(int resId) {
        _adlibManager.setAdsContainer(resId);
    }

    /**
     * Pull-down reloads from page 0; pull-up appends the next page when one exists.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Refresh 부분
            pageNumber = 0;

            // pageNumber is reset to 0 first, so success replaces boardPageModel and rebinds the
            // adapter.
            requestAniinfoDetail();

            Log.w("onPullDownToRefresh", "onPullDownToRefresh : pageNumber" + pageNumber);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Add Next Data
            Log.w("hasNextPage", hasNextPage);

            // No further page exists, or another request is still running. The indicator is
            // closed after 500 ms instead of right away, so the pull animation can finish first.
            if (hasNextPage.equals("N") || isProcessing) {
                boardDetailListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        boardDetailListView.onRefreshComplete();

                    }
                }, 500);


            } else {
                // Incremented before the request so the server gets the next page; if the request
                // fails, fail() decrements it back.
                ++pageNumber;
                requestAniinfoDetail();

                Log.w("onPullUpToRefresh", "onPullUpToRefresh : pageNumber" + pageNumber);
            }

        }
    };

    /**
     * The row's tag must be an Integer index into boardPageModel.commentList. The comment looked
     * up is not used further, and only a toast is shown.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            int i = (Integer) view.getTag();
            BoardPageModel.CommentClass comment = boardPageModel.commentList.get(i);
            CompUtil.showToast(getApplicationContext(), "CLICK");
        }
    };

    /**
     * Shared by the submit button and the clear icon, told apart by view id. Text counts only
     * after trimming. For example, " a " trims to "a", length 1, and is refused with a toast,
     * while "ab" passes.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.commentSubmitButton:
                    if (commentEditText.getText().toString().trim().length() <= 1) {
                        CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
                    } else {
                        requestCommentRegist();
                    }
                    break;

                case R.id.commentDeleteImageView:
                    commentEditText.setText("");
                    break;

            }

        }

    };

    /**
     * Shows the clear icon while the box holds any text and hides it when the box is empty.
     */
    TextWatcher commentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                commentDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                commentDeleteImageView.setVisibility(View.GONE);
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


    /**
     * Redraws the screen from boardPageModel after a detail response. It expects boardPageModel to
     * be set and its lists to be non-null. Only the first document in documentList is shown.
     */
    private <T> void refreshLayout() {
        setLoadingState(false);

        // Copied so the next pull-up knows whether another page exists.
        hasNextPage = boardPageModel.hasNextPage;

        if (boardPageModel.documentList.size() > 0) {

            final BoardPageModel.DocumentClass cdoc = boardPageModel.documentList.get(0);
            // The server's id for the loaded document replaces the one from the intent, for all
            // later document requests.
            docSrl = cdoc.docSrl;

            recommendBoardDetailTitle.setText(cdoc.title);

            // The program header appears only when the document names a program. Its image stays
            // hidden until it loads, and on error the title text shows in its place.
            if (cdoc.aniTitle != null && cdoc.aniTitle.length() > 0) {
                toonTitle = cdoc.aniTitle;
                toonTitleText.setText(cdoc.aniTitle);
                toonImageView.setVisibility(View.GONE);
                try {
                    KidsTimeVolley.getImageLoader().get(cdoc.aniThumbnailUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            toonNoImageText.setVisibility(View.VISIBLE);
                            toonNoImageText.setText(cdoc.aniTitle);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, final boolean isImmediate) {

                            // Volley can call this first with a null bitmap before the download
                            // finishes. Only a call that carries a bitmap shows the image, fading
                            // it in from transparent over 300 ms.
                            if (response.getBitmap() != null) { // NO BImage OR Not synchronous check
                                toonNoImageText.setVisibility(View.GONE);
                                toonImageView.setVisibility(View.VISIBLE);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(getResources().getColor(android.R.color.transparent)), new BitmapDrawable(getResources(), response.getBitmap())});
                                toonImageView.setImageDrawable(transitionDrawable);
                                transitionDrawable.startTransition(300);

                            }
                        }
                    });
                } catch (Exception ex) {
                    toonNoImageText.setVisibility(View.VISIBLE);
                    toonNoImageText.setText(cdoc.aniTitle);
                }

                recommendBoardDetailToonHeaderLayout.setEnabled(false);

            } else {
                recommendBoardDetailToonHeaderLayout.setVisibility(View.GONE);
            }

            writerText.setText(cdoc.userNick);
            contentText.setText(Html.fromHtml(cdoc.content));

            // regdate is read as a 14-digit year-month-day-hour-minute-second string. If parsing
            // fails, dateObject keeps the current time, so the age shown is measured from now.
            SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

            Date dateObject = new Date();
            try {
                dateObject = sdfDateFormat.parse(cdoc.regdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            uploadDayText.setText(CompUtil.calculateTime(dateObject));

            // The "좋아요 " prefix on the like count is parsed back out when a document vote
            // succeeds, so both places must use the same text.
            commentCountText.setText("댓글 " + String.valueOf(cdoc.commentCount));
            likeCountText.setText("좋아요 " + String.valueOf(cdoc.votedCount));

            // userSrl must be numeric text. When it equals memberId, the right button gets the
            // edit/delete label and is made visible.
            if (Integer.parseInt(cdoc.userSrl) == memberId) { // Mine
                actionbar.setRightBtnText("수정/삭제");
                actionbar.setRightBtnVisible(true);
            }

            writerUserSrl = cdoc.userSrl;

            // A like already recorded by the server disables the button, so a second vote cannot
            // be sent.
            if (cdoc.amILiked) {
                setBoardDetailLikeButtonStatus(false);
            }

        }

        aniinfoDetailCommentListAdapter.setData(boardPageModel.commentList);

        // Page 0 sets the adapter anew. Later pages only notify the adapter, which keeps the
        // current scroll position.
        if (pageNumber == 0) {
            boardDetailListView.setAdapter(aniinfoDetailCommentListAdapter);
        } else {
            aniinfoDetailCommentListAdapter.notifyDataSetChanged();
        }

        // 검색결과 아무것도 없는 레이아웃
        if (boardPageModel.documentList.size() < 1) {
            // The empty layout shows when the response has no document at all, whatever the
            // comment count.
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // Stops the pull-to-refresh indicator for both pull directions.
        boardDetailListView.onRefreshComplete();
    }

    /**
     * Only false does anything: it paints the button with the fixed pink background and white text
     * and marks amILiked. true leaves the button unchanged.
     */
    public void setBoardDetailLikeButtonStatus(boolean boardDetailLikeButtonStatus) { // true : enable , false : disable

        if (boardDetailLikeButtonStatus) { // enable

        } else { // disable
            boardDetailLikeButton.setBackground(getResources().getDrawable(R.drawable.btn_pink_shape_selector4_fix_enabled));
            boardDetailLikeButton.setTextColor(getResources().getColor(R.color.white));
            amILiked = true;
        }

    }

    /**
     * Entry points that send comment actions to the request methods; deletion goes through a
     * confirm popup first.
     */
    public void processForDeleteComment(String commentSrl) {
        confirmDeleteCommentPopup(commentSrl);
    }

    public void processForLikeComment(String commentSrl, int position) {
        requestCommentVote(commentSrl, position);
    }

    public void processForDeclareComment(String commentSrl) {
        requestCommentdeclare(commentSrl);
    }

    /**
     * Replies follow the same rule as new comments: at least two characters after trimming.
     */
    public void processForRegistReplyComment(String replyText, String parentSrl) {
        if (replyText.trim().length() > 1) {
            requestReplyCommentRegist(replyText, parentSrl);
        } else {
            CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
        }
    }

    /**
     * Handles the header's own buttons by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.recommendBoardDetailToonHeaderLayout: {
                Intent i = new Intent(getApplicationContext(), TimelineActivity.class);
                i.putExtra("pgmMenuId", pgmMenuId);
                i.putExtra("PGM_NAME", toonTitle);
                startActivityForResult(i, 5007);
            }
            break;

            case R.id.boardDetailMoreImageView:
               showDocumentOptionDialog();
                break;

            case R.id.boardDetailLikeButton: {

                if (amILiked) {
                    CompUtil.showToast(getApplicationContext(), "이미 좋아요를 눌렀습니다");
                    return;
                }

                // writerUserSrl is set in refreshLayout. While no document has loaded it stays
                // null, and the tap does nothing.
                if (writerUserSrl == null) {
                    return;
                }
                // Both sides are member ids, so equality means the member wrote the post and
                // cannot like it.
                if (memberId == Integer.parseInt(writerUserSrl)) {
                    CompUtil.showToast(getApplicationContext(), "자신의 글에는 좋아요를 할 수 없습니다");
                } else {
                    requestDocumentVote();
                }
            }

            break;
        }
    }

    /**
     * isProcessing is cleared first so the reloads started below can pass the busy check in
     * requestAniinfoDetail.
     */
    @Override
    public void success(KidsTimeHttpResponseModel responseModel) {

        isProcessing = false;

        if (responseModel.messageKey.equals("/kidstime/aniinfo_detail_get.php")) {
            if (pageNumber == 0) {
                // Page 0 replaces the whole model. Later pages keep the document and append
                // comments, updating only hasNextPage and pageNumber. For example, 20 comments on
                // page 0 plus 20 on page 1 leaves 40 in commentList.
                boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, responseModel.resultMap);
            } else {
                BoardPageModel bpm = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, responseModel.resultMap);
                boardPageModel.hasNextPage = bpm.hasNextPage;
                boardPageModel.pageNumber = bpm.pageNumber;
                for (int i = 0; i < bpm.commentList.size(); i++) {
                    boardPageModel.commentList.add(bpm.commentList.get(i));
                }
            }
        } else if (responseModel.messageKey.equals("/kidstime/regist_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "댓글이 등록되었습니다.");
            commentEditText.setText("");
            // Reloads from page 0. The keyboard is hidden after the reload has been started.
            pageNumber = 0;
            requestAniinfoDetail();
            hideCommentKeyboard();
            return;

        } else if (responseModel.messageKey.equals("/kidstime/delete_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "댓글이 삭제되었습니다.");
            pageNumber = 0;
            requestAniinfoDetail();
            return;

        } else if (responseModel.messageKey.equals("/kidstime/vote_document.php")) {
            setBoardDetailLikeButtonStatus(false);
            // Reads the count back from the label. "좋아요 12" split on "좋아요 " gives ["", "12"], so
            // element 1 is 12 and the new label reads "좋아요 13".
            int tempLikeCount = Integer.parseInt(likeCountText.getText().toString().split("좋아요 ")[1]) + 1;
            likeCountText.setText("좋아요 " + String.valueOf(tempLikeCount));
            return;

        } else if (responseModel.messageKey.startsWith("/kidstime/vote_comment.php")) {
            // Gets the list position back from the key. Position 3 gives the key
            // "/kidstime/vote_comment.php3"; splitting on the path gives ["", "3"], so index is 3.
            int index = Integer.valueOf(responseModel.messageKey.split("/kidstime/vote_comment.php")[1]);

            CommentResponseClass crc = (CommentResponseClass) KidsTimeGson.convertJson2Model(CommentResponseClass.class, responseModel.resultMap);

            // "voteup" marks the comment liked and adds one, and "votedown" reverses both. Any
            // other value leaves the entry as it was, but the list is still notified.
            if (crc.process.equalsIgnoreCase("voteup")) {
                boardPageModel.commentList.get(index).amILiked = true;
                boardPageModel.commentList.get(index).votedCount = boardPageModel.commentList.get(index).votedCount + 1;
            } else if (crc.process.equalsIgnoreCase("votedown")) {
                boardPageModel.commentList.get(index).amILiked = false;
                boardPageModel.commentList.get(index).votedCount = boardPageModel.commentList.get(index).votedCount - 1;
            }

            aniinfoDetailCommentListAdapter.notifyDataSetChanged();

            return;

        } else if (responseModel.messageKey.startsWith("/kidstime/declare_document.php")) {
            // "exist" means the document was already reported by this member and "declared" means
            // it is newly reported; other values show nothing.
            DocumentResponseClass drc = (DocumentResponseClass) KidsTimeGson.convertJson2Model(DocumentResponseClass.class, responseModel.resultMap);

            if (drc.result.equalsIgnoreCase("exist")) {
                CompUtil.showToast(getApplicationContext(), "이미 신고하신 글입니다.");
            } else if (drc.result.equalsIgnoreCase("declared")) {
                CompUtil.showToast(getApplicationContext(), "신고되었습니다.");
            }

            return;

        } else if (responseModel.messageKey.startsWith("/kidstime/declare_comment.php")) {
            CommentResponseClass crc = (CommentResponseClass) KidsTimeGson.convertJson2Model(CommentResponseClass.class, responseModel.resultMap);

            if (crc.process.equalsIgnoreCase("exist")) {
                CompUtil.showToast(getApplicationContext(), "이미 신고하신 댓글입니다.");
            } else if (crc.process.equalsIgnoreCase("declared")) {
                CompUtil.showToast(getApplicationContext(), "신고되었습니다.");
            }

            return;

        }
        // Only the detail response reaches this point; every other branch above returns first.
        refreshLayout();

    }

    /**
     * Filled from resultMap by KidsTimeGson, matching JSON names to these fields. Only process is
     * read here.
     */
    private class CommentResponseClass {

        public String isSuccess;
        public String commentSrl;
        public String process;

    }

    /**
     * Same kind of mapping for the document report response. Only result is read here.
     */
    private class DocumentResponseClass {

        public String isSuccess;
        public String docSrl;
        public String result;

    }

    /**
     * Releases the busy flag first. Every branch shows the same network-error toast and clears the
     * loading state.
     */
    @Override
    public void fail(KidsTimeHttpResponseModel responseModel) {

        isProcessing = false;

        if (responseModel.messageKey.equals("/kidstime/aniinfo_detail_get.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
            // A failed next page is asked for again by the next pull-up.
            if (pageNumber > 0) {
                --pageNumber;
            }
            // Stops the refresh indicator, which only detail requests start.
            boardDetailListView.onRefreshComplete();

        } else if (responseModel.messageKey.equals("/kidstime/regist_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);

        } else if (responseModel.messageKey.equals("/kidstime/delete_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);

        } else if (responseModel.messageKey.equals("/kidstime/vote_document.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);

        } else if (responseModel.messageKey.startsWith("/kidstime/vote_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);

        } else if (responseModel.messageKey.startsWith("/kidstime/declare_document.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);

        } else if (responseModel.messageKey.startsWith("/kidstime/declare_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);

        }

    }

    /**
     * Only request code 5008, from the modify screen, is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 5008:

                // Anything other than RESULT_OK keeps this screen open. OK sets this screen's
                // result to OK and closes it, so the screen that opened it can react.
                if (resultCode != RESULT_OK) { // OK TYPE
                    return;
                } else {
                    setResult(RESULT_OK);
                    finish();
                }

                break;
        }
    }

    // Comment 삭제 컨펌 팝업
    private void confirmDeleteCommentPopup(final String finalCommentSrl) {
        // OK shows the loading state and sends the deletion; cancel does nothing. The back key is
        // turned off, so one of the two buttons must close the popup.
        new PopupConfirmActivity.Builder(getApplicationContext(), 2131624064L)
                .setMessage(R.string.popup_message_delete_comment)
                .setOkBtnText("삭제")
                .setCancelBtnText("취소")
                .setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        setLoadingState(true);
                        requestCommentDelete(finalCommentSrl);
                    }

                })
                .setCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }

                })
                .setBackKeyActive(false)
                .show();
    }

    /**
     * Hides the keyboard that belongs to the comment box's window; flags 0 means no special hide
     * options.
     */
    private void hideCommentKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Builds a one-entry option menu for the document. Choosing entry 0 sends a report for it.
     */
    private void showDocumentOptionDialog() {

        String[] menuStrList; // 메뉴 목록들

        AlertDialog.Builder builder = new AlertDialog.Builder(AniinfoDetailActivity.this);

        menuStrList = new String[]{getResources().getString(R.string.option_menu_document_string1)};


        // ArrayAdapter 작성
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.component_option_dialog_list_item,
                R.id.option_item_list_text,
                menuStrList);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) { // 신고
                    requestDocumentDeclare();
                }

            }
        };

        // Dialog Listener 입력
        builder.setAdapter(adapter, dialogListener);

        AlertDialog alert = builder.create();
        // The title feature is requested before show(), while the window can still change it.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dialog 크기입력 - 크기 입력 후 호출
        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        // The window's attribute object is changed before show(): centered, and only as wide as
        // its content.
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // 입력 후 show() 호출
        alert.show();

    }



}
