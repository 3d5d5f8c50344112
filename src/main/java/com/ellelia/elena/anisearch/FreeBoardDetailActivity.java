/*
 * Shows one free-board post with its comment list and sends the user's actions on it to the
 * server: liking the post, reporting the post or a comment, writing and deleting comments and
 * replies, liking comments and voting in a poll. onCreate reads the post keys from the intent and
 * the member data from shared preferences, builds the header and list in initLayout, and then asks
 * for the first page of detail. Each request is keyed by its method path and comes back through
 * success or fail, which branch on that key. Most request methods check and set the static
 * isProcessing flag, and both callbacks clear it, so only one guarded request runs at a time.
 * Detail pages are merged into boardPageModel and drawn by refreshLayout, which also pulls a video
 * id out of the post HTML and builds the poll rows.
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
import android.net.Uri;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ellelia.elena.anisearch.adapter.FreeBoardCommentListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.cons.StrConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompBoardDetailHeaderView;
import com.ellelia.elena.anisearch.view.CompBoardDetailPollView;
import com.ellelia.elena.anisearch.view.CompDetailImageView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the request listener so every KidsTimeHttpRequest sent with this activity reports
 * back to success or fail. It also implements the click listener for the like button, the more
 * icon, the toon header and the poll vote button.
 */
public class FreeBoardDetailActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {
    private LinearLayout recommendBoardDetailLayout;
    private PullToRefreshListView boardDetailListView;
    private ListView originListView;
    /**
     * Holds the merged server result. Page 0 replaces it, and later pages append only their
     * comments, so documentList always comes from page 0.
     */
    private BoardPageModel boardPageModel;
    private CompBoardDetailHeaderView compBoardDetailHeaderView;
    private TextView recommendBoardDetailTitle;
    private LinearLayout recommendBoardDetailToonHeaderLayout;
    private ImageView boardDetailMoreImageView;
    private ImageView toonImageView;
    private TextView toonNoImageText;
    private TextView toonTitleText;
    private TextView writerText;
    private TextView uploadDayText;
    private TextView contentText;
    private TextView commentCountText;
    private TextView likeCountText;
    private Button boardDetailLikeButton;
    private FreeBoardCommentListAdapter freeCommentListAdapter;
    private EditText commentEditText;
    private ImageView commentDeleteImageView;
    private Button commentSubmitButton;

    private ActionBarView actionbar;
    private String toonTitle;
    private String title;
    private String pgmMenuId;
    private String writerUserSrl;
    private String docSrl;

    /**
     * Zero-based page index that is sent with the detail request. Both success and refreshLayout
     * check whether it is 0 to tell a fresh load from an appended page.
     */
    private int pageNumber = 0;
    /**
     * Copied from the server result in refreshLayout. A pull-up only loads another page when this
     * is not "N".
     */
    private String hasNextPage = "N";
    /**
     * Set to -1 when no member id is stored. The post writer's userSrl is compared against it to
     * decide ownership.
     */
    private int memberId;
    private String nickName;
    /**
     * Becomes true once the post is liked, either from the server's amILiked or after a successful
     * vote. Nothing in this class sets it back to false.
     */
    private boolean amILiked = false;
    /**
     * Being static, this flag is shared by every instance of this activity in the process, not
     * held per screen.
     */
    private static boolean isProcessing = false;

    private int prevSelectedPosition = -1;
    private int savedSelectedPosition = -1;
    private int savedSeekTime = -1;
    /**
     * Holds at most one video thumbnail, because addViewTagImage clears this layout before adding
     * a new one.
     */
    private LinearLayout tagImageLayout;

    LinearLayout loadingLayout;
    ImageView loadingImage;
    LinearLayout emptyLayout;

    private SharedPreferences prefs;

	/* adlib */
    private AdlibManager _adlibManager;
    private AdlibAdViewContainer adlibContainer;
    private LinearLayout bannerLayout;
    private CompWebBannerView webBannerView;
    /**
     * Counts how many times the web banner has been added. The ad handler only adds it while this
     * is 0, so repeated ad failures cannot stack banners.
     */
    private int webBannerCount = 0;
    private String bannerOpt = "1";			// 1 [배너], 2 [웹배너]

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Transition
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);

        //title bar 삭제
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This private preference file supplies the member id, nickname, banner option and app
        // version code that are read here and in requestRecommendBoardDetail.
        prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);

        title = getIntent().getStringExtra("title");
        pgmMenuId = getIntent().getStringExtra("pgmMenuId");
        docSrl = getIntent().getStringExtra("docSrl");

        // The keys read from the intent and preferences must be set before initActionbar and the
        // first request, because both use them right away.
        memberId = prefs.getInt("kidstime_member_id", -1);				// member 고유번호
        bannerOpt = prefs.getString("kidstime_banner_opt", "1");
        nickName = prefs.getString("kidstime_member_nick_name", "");

        // The layout has to be inflated before initActionbar and initLayout, since both look up
        // views with findViewById.
        setContentView(R.layout.activity_free_board_detail);

        // On Lollipop and later the window resizes for the soft keyboard, which keeps the comment
        // input row visible above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The list is created before initLayout and before any load, because refreshLayout adds
        // poll views to it and the poll click handlers walk it.
        pollItemViewList = new ArrayList<CompBoardDetailPollView>();


        initActionbar();
        initLayout();

        // Runs after initLayout, because setLoadingState uses the loading views, the action bar
        // and the like button that initLayout looks up. The loading state stays on until
        // refreshLayout or fail turns it off.
        setLoadingState(true);
        requestRecommendBoardDetail();
    }

    @Override
    protected void onPause() {
        // The ad manager is created in initLayout. Each lifecycle callback here forwards to it so
        // ads pause, resume and get released with the activity.
        if (_adlibManager != null) {
            _adlibManager.onPause(this);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // If the activity has lost its application objects, the package is restarted through
        // ActivityManager before resuming continues.
        if (getApplicationContext() == null || getApplication() == null) {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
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
     * With true, the content is hidden, the animated loading image is shown, and the right action
     * bar button and the like button are disabled. With false, all of that is reversed, but the
     * animation is only hidden and never stopped.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            recommendBoardDetailLayout.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);

            actionbar.setRightBtnState(false);
            boardDetailLikeButton.setEnabled(false);

            // This cast needs the loadingImage drawable in the layout to be an AnimationDrawable,
            // or a ClassCastException is thrown here.
            AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
            animation.start();
        } else {
            recommendBoardDetailLayout.setVisibility(View.VISIBLE);

            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);

            actionbar.setRightBtnState(true);
            boardDetailLikeButton.setEnabled(true);
        }
    }

    /**
     * The result comes back under the key "/kidstime/get_recommend_board_detail.php", which
     * success matches exactly. This method does not show the loading state itself, so callers that
     * want it call setLoadingState first.
     */
    public void requestRecommendBoardDetail() {
        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        String method = "/kidstime/get_recommend_board_detail.php";
        KidsTimeHttpRequest boardRequest = new KidsTimeHttpRequest(method);
        boardRequest.setUrl(APIConstants.getRequestApiUrl(method));

        boardRequest.addParam("mbrId", memberId);
        boardRequest.addParam("pageNumber", pageNumber);
        boardRequest.addParam("pgmMenuId", pgmMenuId);
        boardRequest.addParam("docSrl", docSrl);
        boardRequest.addParam("pageNumber", pageNumber);
        boardRequest.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        boardRequest.requestHttp(this);
    }

    public void requestCommentRegist() {
        // docSrl must parse to a positive integer. This check runs before the isProcessing guard,
        // so a rejected call never leaves the flag set. A non-numeric docSrl makes
        // Integer.parseInt throw.
        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        // The loading state stays on after a success, because success chains a page-0 reload and
        // refreshLayout turns it off only when that reload returns.
        setLoadingState(true);

        String method = "/kidstime/regist_comment.php";
        KidsTimeHttpRequest commentRequest = new KidsTimeHttpRequest(method);
        commentRequest.setUrl(APIConstants.getRequestApiUrl(method));

        commentRequest.addParam("mbrId", memberId);
        commentRequest.addParam("docSrl", docSrl);
        // The text is trimmed here, the same way submitClickListener trimmed it when it checked
        // the two-character minimum.
        commentRequest.addParam("content", commentEditText.getText().toString().trim());
        commentRequest.addParam("nickName", nickName);
        commentRequest.requestHttp(this);
    }

    /**
     * Has no argument check. The confirm popup in confirmDeleteCommentPopup is the only caller
     * shown, and its OK handler shows the loading state before calling this.
     */
    public void requestCommentDelete(String commentSrl) {
        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        String method = "/kidstime/delete_comment.php";
        KidsTimeHttpRequest commentRequest = new KidsTimeHttpRequest(method);
        commentRequest.setUrl(APIConstants.getRequestApiUrl(method));

        commentRequest.addParam("mbrId", memberId);
        commentRequest.addParam("commentSrl", commentSrl);
        commentRequest.requestHttp(this);
    }

    /**
     * Posts to the same endpoint as requestCommentRegist and adds parentSrl, so both come back
     * under the same key in success and trigger the same reload. Both docSrl and parentSrl must
     * parse to positive integers before the flag is touched.
     */
    public void requestReplyCommentRegist(String content, String parentSrl) {
        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        if (parentSrl == null || Integer.parseInt(parentSrl) < 1) {
            return;
        }

        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        setLoadingState(true);

        String method = "/kidstime/regist_comment.php";
        KidsTimeHttpRequest commentRequest = new KidsTimeHttpRequest(method);
        commentRequest.setUrl(APIConstants.getRequestApiUrl(method));

        commentRequest.addParam("mbrId", memberId);
        commentRequest.addParam("docSrl", docSrl);
        commentRequest.addParam("parentSrl", parentSrl);
        commentRequest.addParam("content", content.trim());
        commentRequest.addParam("nickName", nickName);
        commentRequest.requestHttp(this);
    }

    /**
     * The position is carried through the message key and used as the commentList index in
     * success. For example, position 3 gives the key "/kidstime/vote_comment.php3".
     */
    public void requestCommentVote(String commentSrl, int position) {
        if (commentSrl == null || Integer.parseInt(commentSrl) < 1) {
            return;
        }

        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        String method = "/kidstime/vote_comment.php";
        // The message key gets position appended so success() can read it back and find which
        // comment was voted on. The URL is built from the bare method path, so the server sees no
        // suffix.
        KidsTimeHttpRequest commentVoteRequest = new KidsTimeHttpRequest(method + position);
        commentVoteRequest.setUrl(APIConstants.getRequestApiUrl(method));

        commentVoteRequest.addParam("mbrId", memberId);
        commentVoteRequest.addParam("commentSrl", commentSrl);
        commentVoteRequest.requestHttp(this);
    }

    /**
     * The server's verdict comes back in the process field of CommentResponseClass, and success
     * reads it as "exist" or "declared".
     */
    public void requestCommentdeclare(String commentSrl) {
        if (commentSrl == null || Integer.parseInt(commentSrl) < 1) {
            return;
        }

        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        String method = "/kidstime/declare_comment.php";
        KidsTimeHttpRequest commentDeclareRequest = new KidsTimeHttpRequest(method);
        commentDeclareRequest.setUrl(APIConstants.getRequestApiUrl(method));

        commentDeclareRequest.addParam("mbrId", memberId);
        commentDeclareRequest.addParam("commentSrl", commentSrl);
        commentDeclareRequest.requestHttp(this);
    }

    /**
     * Only sent from onClick after it has checked that the post is not already liked, that the
     * detail has loaded and that the post is not the member's own.
     */
    public void requestDocumentVote() {
        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        String method = "/kidstime/vote_document.php";
        KidsTimeHttpRequest documentVoteRequest = new KidsTimeHttpRequest(method);
        documentVoteRequest.setUrl(APIConstants.getRequestApiUrl(method));

        documentVoteRequest.addParam("mbrId", memberId);
        documentVoteRequest.addParam("docSrl", docSrl);
        documentVoteRequest.requestHttp(this);
    }

    /**
     * Triggered from the single entry of showDocumentOptionDialog. success reads the result field
     * of DocumentResponseClass.
     */
    public void requestDocumentDeclare() {
        if (docSrl == null || Integer.parseInt(docSrl) < 1) {
            return;
        }

        // 중복 처리 방지용
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        String method = "/kidstime/declare_document.php";
        KidsTimeHttpRequest documentDeclareRequest = new KidsTimeHttpRequest(method);
        documentDeclareRequest.setUrl(APIConstants.getRequestApiUrl(method));

        documentDeclareRequest.addParam("mbrId", memberId);
        documentDeclareRequest.addParam("docSrl", docSrl);
        documentDeclareRequest.requestHttp(this);
    }

    /**
     * This one neither checks nor sets isProcessing. onClick disables votePollButton before
     * calling it, and pollId and selectedPollItemSrl were filled by refreshLayout and by the poll
     * row taps.
     */
    public void requestPollVote() {
        String method = "/kidstime/regist_poll_vote.php";
        KidsTimeHttpRequest pollVoteRequest = new KidsTimeHttpRequest(method);
        pollVoteRequest.setUrl(APIConstants.getRequestApiUrl(method));

        pollVoteRequest.addParam("mbrId", memberId);
        pollVoteRequest.addParam("docSrl", docSrl);
        pollVoteRequest.addParam("nickName", nickName);
        pollVoteRequest.addParam("pollSrl", pollId);
        pollVoteRequest.addParam("pollItemSrl", selectedPollItemSrl);
        pollVoteRequest.requestHttp(this);
    }

    /**
     * The right button starts with the modify label, and refreshLayout relabels it and makes it
     * visible only when the loaded post belongs to this member.
     */
    private void initActionbar() {
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.LEFT);
        actionbar.setTitle(title);
        actionbar.setRightBtnText("수정");
    }

    public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
        @Override
        public void rightClicked() {
        }

        @Override
        public void rightAnotherClicked() {
        }

        // Opens the modify screen with request code 5108. onActivityResult closes this screen with
        // RESULT_OK when that screen returns RESULT_OK.
        @Override
        public void rightButtonClicked() {
            Intent intent = new Intent(getApplicationContext(), FreeBoardModifyActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("pgmMenuId", pgmMenuId);
            intent.putExtra("docSrl", docSrl);
            startActivityForResult(intent, 5108);
        }

        @Override
        public void leftClicked() {
            finish();
        }
    };

    /**
     * Builds the list header, the comment input row, the ad area and the loading views, and wires
     * their listeners. The adapter is not set here; refreshLayout sets it on the first page.
     */
    private void initLayout() {
        recommendBoardDetailLayout = (LinearLayout) findViewById(R.id.recommendBoardDetailLayout);

        boardDetailListView = (PullToRefreshListView) findViewById(R.id.boardDetailListView);
        compBoardDetailHeaderView = new CompBoardDetailHeaderView(this);

        // The pull-to-refresh widget wraps a plain ListView. The header view goes onto that inner
        // list and is added before any adapter is set, which older Android versions require.
        originListView = boardDetailListView.getRefreshableView();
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

        // Both clicks go to this activity's onClick, which tells them apart by view id.
        boardDetailLikeButton.setOnClickListener(this);
        boardDetailMoreImageView.setOnClickListener(this);

        tagImageLayout = (LinearLayout) compBoardDetailHeaderView.findViewById(R.id.tagImageLayout);

        pollLinearLayout = (LinearLayout) compBoardDetailHeaderView.findViewById(R.id.pollLinearLayout);
        pollItemsLinearLayout = (LinearLayout) compBoardDetailHeaderView.findViewById(R.id.pollItemsLinearLayout);
        votePollButton = (Button) compBoardDetailHeaderView.findViewById(R.id.votePollButton);
        votePollButton.setOnClickListener(this);

        // pullListener is a field initializer, so it already exists when onCreate calls this
        // method.
        boardDetailListView.setOnRefreshListener(pullListener);

        freeCommentListAdapter = new FreeBoardCommentListAdapter(this);

        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentDeleteImageView = (ImageView) findViewById(R.id.commentDeleteImageView);
        commentSubmitButton = (Button) findViewById(R.id.commentSubmitButton);

        // The submit button and the clear icon share one listener, which switches on the view id.
        commentSubmitButton.setOnClickListener(submitClickListener);
        commentDeleteImageView.setOnClickListener(submitClickListener);
        // A send action from the soft keyboard runs the same path as tapping the submit button,
        // including the two-character check.
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitClickListener.onClick(commentSubmitButton);
                    handled = true;
                }
                return handled;
            }
        });

        commentEditText.addTextChangedListener(commentTextWatcher);

        adlibContainer = (AdlibAdViewContainer)findViewById(R.id.ads);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);

        /* adlib */
        _adlibManager = new AdlibManager("YOUR_ADLIB_KEY");
        _adlibManager.onCreate(this);

        // Each bindPlatform call maps an ad network name to the adapter class path stored in
        // StrConstants.
        AdlibConfig.getInstance().bindPlatform("GARRIDOR", StrConstants.ADLIB_GARRIDOR_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("CAULY", StrConstants.ADLIB_CAULY_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMOB", StrConstants.ADLIB_ADMOB_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("ADMIXER", StrConstants.ADLIB_ADMIXER_PACKAGE_PATH);
        AdlibConfig.getInstance().bindPlatform("FACEBOOK", StrConstants.ADLIB_FACEBOOK_PACKAGE_PATH);
        setAdsContainer(R.id.ads);

        webBannerView = new CompWebBannerView(this);

        adlibContainer.setVisibility(View.VISIBLE);

        // The handler gets a message with what set to 1 when a banner arrives and -1 when it
        // fails. On a failure with bannerOpt "2", the web banner replaces the ad container once.
        // Any exception in the handler is swallowed.
        _adlibManager.setAdsHandler(new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            Log.d("ADLIBr", "[Banner] onReceiveAd " + msg.obj);
                            break;
                        case -1:
                            Log.d("ADLIBr", "[Banner] onFailedToReceiveAd " + msg.obj);

                            if (webBannerCount == 0 && bannerOpt.equals("2")) {
                                bannerLayout.addView(webBannerView);
                                adlibContainer.setVisibility(View.GONE);
                                webBannerCount++;
                            }

                            break;
                    }
                } catch (Exception e) {
                }
            }
        });

        // These views are looked up last, but still before onCreate calls setLoadingState, which
        // is the first code that needs them.
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
    }

    public void setAdsContainer(int adsContainerId) {
        _adlibManager.setAdsContainer(adsContainerId);
    }


    /**
     * Pulling down resets to page 0, so the next successful result replaces boardPageModel instead
     * of appending to it. If a request is already running, requestRecommendBoardDetail returns
     * without sending.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNumber = 0;
            requestRecommendBoardDetail();

            Log.w("onPullDownToRefresh", "onPullDownToRefresh : pageNumber" + pageNumber);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.w("hasNextPage", hasNextPage);
            // With no further page, or while another request runs, the refresh spinner is closed
            // after a 500 ms delay. If it were closed at once inside the pull callback, the list
            // could stay stuck in the refreshing state.
            if (hasNextPage.equals("N") || isProcessing) {
                boardDetailListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boardDetailListView.onRefreshComplete();
                    }
                }, 500);
                return;
            }

            // pageNumber is advanced before the request and rolled back in fail().
            pageNumber++;

            requestRecommendBoardDetail();
            Log.w("onPullUpToRefresh", "onPullUpToRefresh : pageNumber" + pageNumber);
        }
    };

    /**
     * Reads the comment index from the row view's tag and looks it up in commentList.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            int index = (Integer) v.getTag();
            BoardPageModel.CommentClass cc = boardPageModel.commentList.get(index);

            CompUtil.showToast(getApplicationContext(), "DELETE");
        }
    };

    /**
     * For example, an input of " a " trims to "a", which has length 1, so it shows the toast
     * instead of sending. "ab" is sent.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commentDeleteImageView:
                    commentEditText.setText("");
                    break;
                case R.id.commentSubmitButton:
                    if (commentEditText.getText().toString().trim().length() > 1) {
                        requestCommentRegist();
                        break;
                    }

                    CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
                    break;
            }
        }
    };

    /**
     * Shows the clear icon while the input has any text, including whitespace, and hides it when
     * the input is empty.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Draws boardPageModel. It turns off loading, stores hasNextPage, fills the header from the
     * first document (toon link, video thumbnail, date, counts, owner button, like state, poll),
     * then feeds the comments to the adapter and ends the pull-to-refresh spinner. success calls
     * it only for detail results.
     */
    private <T> void refreshLayout() {
        setLoadingState(false);
        hasNextPage = boardPageModel.hasNextPage;

        if (boardPageModel.documentList.size() > 0) {
            BoardPageModel.DocumentClass docInfo = boardPageModel.documentList.get(0);

            recommendBoardDetailTitle.setText(docInfo.title);

            // The toon header is shown only when the post names a title. The image stays hidden
            // until Volley returns a bitmap, and a load error shows the title as text instead.
            if (docInfo.aniTitle != null && docInfo.aniTitle.length() > 0) {
                toonTitle = docInfo.aniTitle;

                toonTitleText.setText(docInfo.aniTitle);
                toonImageView.setVisibility(View.GONE);

                try {
                    // Volley's ImageLoader can call onResponse right away with a null bitmap when
                    // the image is not cached. The null check below skips that call and waits for
                    // the call that carries the bitmap.
                    KidsTimeVolley.getImageLoader().get(docInfo.aniThumbnailUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError vError) {
                            toonNoImageText.setVisibility(View.VISIBLE);
                            toonNoImageText.setText(docInfo.aniTitle);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                toonNoImageText.setVisibility(View.GONE);
                                toonImageView.setVisibility(View.VISIBLE);

                                // Fades from transparent to the loaded bitmap over 300 ms so the
                                // image does not pop in.
                                final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                                        new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                                        new BitmapDrawable(getResources(), response.getBitmap())
                                });

                                toonImageView.setImageDrawable(transitionDrawable);

                                transitionDrawable.startTransition(300);
                            }
                        }

                    });
                } catch (Exception e) {
                    toonNoImageText.setVisibility(View.VISIBLE);
                    toonNoImageText.setText(docInfo.aniTitle);
                }

                // A tap on the toon header reaches onClick, which opens TimelineActivity for this
                // pgmMenuId under the stored toonTitle.
                recommendBoardDetailToonHeaderLayout.setOnClickListener(this);
            } else {
                recommendBoardDetailToonHeaderLayout.setVisibility(View.GONE);
            }

            writerText.setText(docInfo.userNick);
            // The post body is HTML and is rendered as styled text. The raw HTML string is
            // searched for a video link below.
            contentText.setText(Html.fromHtml(docInfo.content));

            String videoId = "";
            String youtubeUrl = "";
            //content의 html속 주소 영상 썸네일 로딩
            try{
                videoId = docInfo.content;
                if (videoId.contains("youtu.be/")) {
                    String[] strings = null;
                    strings = videoId.split("youtu.be/");

                    // Java's split drops trailing empty pieces. When the marker is the last text
                    // in the content, only one piece remains, and the text before the marker is
                    // used.
                    if (strings.length == 1) videoId = strings[0].trim();
                    else if (strings.length > 1) videoId = strings[1].trim();

                    if (videoId.contains("http")) videoId = videoId.split("http")[0];
                    if (videoId.contains(" ")) videoId = videoId.split(" ")[0];
                    if (videoId.contains("/")) videoId = videoId.split("/")[0];
                    if (videoId.contains("?")) videoId = videoId.split("\\?")[0];
                    if (videoId.contains("&")) videoId = videoId.split("&")[0];
                    if (videoId.contains("\n")) videoId = videoId.split("\n")[0];
                    if (videoId.contains("<")) videoId = videoId.split("<")[0];
                } else if (docInfo.content.contains("youtube.com/watch?v=")) {
                    String[] strings = null;
                    // String.split takes a regex, so the marker is quoted to match it literally.
                    strings = docInfo.content.split(java.util.regex.Pattern.quote("youtube.com/watch?v="));

                    if (strings.length == 1) videoId = strings[0].trim();
                    else if (strings.length > 1) videoId = strings[1].trim();

                    if (videoId.contains("http")) videoId = videoId.split("http")[0];
                    if (videoId.contains(" ")) videoId = videoId.split(" ")[0];
                    if (videoId.contains("/")) videoId = videoId.split("/")[0];
                    if (videoId.contains("?")) videoId = videoId.split("\\?")[0];
                    if (videoId.contains("&")) videoId = videoId.split("&")[0];
                    if (videoId.contains("\n")) videoId = videoId.split("\n")[0];
                    if (videoId.contains("<")) videoId = videoId.split("<")[0];
                } else if (docInfo.content.contains("youtube.com/embed/")) {
                    String[] strings = null;
                    strings = docInfo.content.split("youtube.com/embed/");

                    if (strings.length == 1) videoId = strings[0].trim();
                    else if (strings.length > 1) videoId = strings[1].trim();

                    if (videoId.contains("http")) videoId = videoId.split("http")[0];
                    if (videoId.contains(" ")) videoId = videoId.split(" ")[0];
                    if (videoId.contains("/")) videoId = videoId.split("/")[0];
                    if (videoId.contains("?")) videoId = videoId.split("\\?")[0];
                    if (videoId.contains("&")) videoId = videoId.split("&")[0];
                    if (videoId.contains("\n")) videoId = videoId.split("\n")[0];
                    if (videoId.contains("<")) videoId = videoId.split("<")[0];
                } else {
                    videoId = "";
                }

                if (videoId.length() > 0) {
                    // "&nbsp;" entities left over from the HTML are removed from the id before the
                    // watch URL is built.
                    videoId = videoId.replaceAll("&nbsp;", "").trim();

                    youtubeUrl = "https://youtube.com/watch?v="+videoId;
                }

                // A thumbnail is attached only when a non-empty id was found. Any exception in the
                // extraction is swallowed, so the rest of the header still fills in.
                if (youtubeUrl.length() > 0) { addViewTagImage(youtubeUrl, videoId); }
            }catch(Exception e){ }

            // regdate is expected as year, month, day, hour, minute and second digits with no
            // separators. If parsing fails, uploadDate keeps the current time.
            SimpleDateFormat postDatePattern = new SimpleDateFormat("yyyyMMddHHmmss");
            Date uploadDate = new Date();

            try {
                uploadDate = postDatePattern.parse(docInfo.regdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            uploadDayText.setText(CompUtil.calculateTime(uploadDate));
            // These labels are also data: the vote_document branch of success parses the like
            // count back out of likeCountText by splitting on the same prefix. Changing the prefix
            // here breaks that parse.
            commentCountText.setText("댓글 " + String.valueOf(docInfo.commentCount));
            likeCountText.setText("좋아요 " + String.valueOf(docInfo.votedCount));

            // userSrl must be numeric. With no stored member, memberId is -1, which does not match
            // a positive userSrl, so the button stays hidden.
            if (Integer.parseInt(docInfo.userSrl) == memberId) {
                actionbar.setRightBtnText("수정/삭제");
                actionbar.setRightBtnVisible(true);
            }

            writerUserSrl = docInfo.userSrl;

            // The button is only ever switched to the liked style. A post that is not liked keeps
            // whatever style the layout gave it.
            if (docInfo.amILiked) {
                setBoardDetailLikeButtonStatus(false);
            }

            // 투표
            if (docInfo.pollId != null && !docInfo.pollId.equals("") && Integer.parseInt(docInfo.pollId) > 0) {
                pollId = Integer.parseInt(docInfo.pollId == null ? "0" : docInfo.pollId);

                if (docInfo.pollVotedItemSrl != null && Integer.parseInt(docInfo.pollVotedItemSrl == null ? "0" : docInfo.pollVotedItemSrl) > 0) {
                    votePollButton.setVisibility(View.GONE);
                }

                if (docInfo.pollItemList != null && docInfo.pollItemList.size() > 0) {
                    // Old rows are removed first, so a reload does not show the items twice in the
                    // layout.
                    pollItemsLinearLayout.removeAllViews();

                    for (int i = 0; i < docInfo.pollItemList.size(); i++) {
                        final CompBoardDetailPollView compBoardDetailPollView = new CompBoardDetailPollView(getApplicationContext());
                        compBoardDetailPollView.pollItemSrl = docInfo.pollItemList.get(i).pollItemSrl;
                        compBoardDetailPollView.pollCount = Integer.parseInt(docInfo.pollItemList.get(i).pollItemCount == null ? "0" : docInfo.pollItemList.get(i).pollItemCount);
                        compBoardDetailPollView.pollItemText.setText(docInfo.pollItemList.get(i).pollItemTitle);
                        compBoardDetailPollView.pollItemText.setSelected(true);
                        compBoardDetailPollView.pollCountText.setText(compBoardDetailPollView.pollCount + "명");

                        // Rows act as a single choice. Tapping the checked row unchecks it, sets
                        // selectedPollItemSrl to 0 and disables voting. Tapping another row
                        // unchecks all rows, checks this one and stores its pollItemSrl.
                        compBoardDetailPollView.pollLinearLayoutSub.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (compBoardDetailPollView.doneImageView.getVisibility() == View.VISIBLE) {	//체크 되어있으면
                                    compBoardDetailPollView.doneImageView.setVisibility(View.GONE);
                                    compBoardDetailPollView.pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_shape_selector));
                                    votePollButton.setEnabled(false);

                                    selectedPollItemSrl = 0;
                                } else {	//아니면
                                    for (int j = 0; j < pollItemViewList.size(); j++) {
                                        pollItemViewList.get(j).doneImageView.setVisibility(View.GONE);
                                        pollItemViewList.get(j).pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_shape_selector));
                                    }
                                    compBoardDetailPollView.doneImageView.setVisibility(View.VISIBLE);
                                    compBoardDetailPollView.pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_solid_eaeaea_selector));
                                    votePollButton.setEnabled(true);

                                    selectedPollItemSrl = Integer.parseInt(compBoardDetailPollView.pollItemSrl == null ? "0" : compBoardDetailPollView.pollItemSrl);
                                }
                            }
                        });

                        // 이미지 숨김
                        compBoardDetailPollView.pollImageLayout.setVisibility(View.GONE);

                        // The server marks the member's earlier choice with pollItemVoted, and
                        // that row starts checked.
                        if (docInfo.pollItemList.get(i).pollItemVoted) {
                            compBoardDetailPollView.doneImageView.setVisibility(View.VISIBLE);
                            compBoardDetailPollView.pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_solid_eaeaea_selector));
                        } else {
                            compBoardDetailPollView.doneImageView.setVisibility(View.GONE);
                            compBoardDetailPollView.pollLinearLayout.setBackground(getResources().getDrawable(R.drawable.btn_dcdcdd_shape_selector));
                        }

                        if (docInfo.pollVotedItemSrl != null && Integer.parseInt(docInfo.pollVotedItemSrl == null ? "0" : docInfo.pollVotedItemSrl) > 0) {
                            compBoardDetailPollView.pollLinearLayoutSub.setEnabled(false);
                        }

                        pollItemsLinearLayout.addView(compBoardDetailPollView);
                        pollItemViewList.add(compBoardDetailPollView);
                    }

                    pollLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // An empty comment list gets one blank CommentClass so the adapter has a row to show.
        // CommentClass is an inner class, so it needs an outer BoardPageModel instance to be
        // created, which tempBpm provides.
        if (boardPageModel.commentList.size() < 1) {
            BoardPageModel tempBpm = new BoardPageModel();
            BoardPageModel.CommentClass cc = tempBpm.new CommentClass();
            boardPageModel.commentList.add(cc);
        }

        freeCommentListAdapter.setData(boardPageModel.commentList);

        // Page 0 sets the adapter again, which rebuilds the list from the top. Appended pages only
        // notify it so the scroll position is kept.
        if (pageNumber == 0) {
            boardDetailListView.setAdapter(freeCommentListAdapter);
        } else {
            freeCommentListAdapter.notifyDataSetChanged();
        }

        if (boardPageModel.documentList.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // Ends the pull-to-refresh spinner for both pull directions once the data is drawn.
        boardDetailListView.onRefreshComplete();
    }

    /**
     * Only false has an effect: it applies the liked style and sets amILiked. Passing true leaves
     * the button and the flag unchanged.
     */
    public void setBoardDetailLikeButtonStatus(boolean isNormal) {
        if (!isNormal) {
            boardDetailLikeButton.setBackground(getResources().getDrawable(R.drawable.btn_pink_shape_selector4_fix_enabled));
            boardDetailLikeButton.setTextColor(getResources().getColor(R.color.white));

            amILiked = true;
        }
    }

    /**
     * Public wrappers around the comment actions. A delete goes through a confirmation popup
     * first, while likes and reports are sent at once.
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
     * Applies the same rule as the main comment box: at least two characters after trimming, or a
     * toast is shown instead.
     */
    public void processForRegistReplyComment(String content, String parentSrl) {
        if (content.trim().length() > 1) {
            requestReplyCommentRegist(content, parentSrl);
        } else {
            CompUtil.showToast(getApplicationContext(), "두 글자 이상 입력하세요.");
        }
    }

    /**
     * The like checks run in order: already liked, detail not loaded yet, own post. Only a post
     * that passes all three is voted on.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.boardDetailLikeButton :
                if (amILiked) {
                    CompUtil.showToast(getApplicationContext(), "이미 좋아요를 눌렀습니다");
                    break;
                }

                // writerUserSrl is set in refreshLayout, so it stays null until the first
                // successful load, and a tap before that does nothing.
                if (writerUserSrl == null) {
                    break;
                }
                if (memberId == Integer.parseInt(writerUserSrl)) {
                    CompUtil.showToast(getApplicationContext(), "자신의 글에는 좋아요를 할 수 없습니다");
                    break;
                }

                requestDocumentVote();
                break;

            case R.id.boardDetailMoreImageView :
                showDocumentOptionDialog();
                break;

            case R.id.recommendBoardDetailToonHeaderLayout :
                Intent intent = new Intent(getApplicationContext(), TimelineActivity.class);
                intent.putExtra("pgmMenuId", pgmMenuId);
                intent.putExtra("PGM_NAME", toonTitle);
                startActivityForResult(intent, 5107);
                break;

            case R.id.votePollButton :
                // Voting needs a poll and a selected item. The count is raised on screen and the
                // rows are locked before the server answers; success ignores the reply, and fail
                // only shows a toast.
                if (pollId > 0 && selectedPollItemSrl > 0) {
                    votePollButton.setEnabled(false);
                    requestPollVote();

                    for (int j = 0; j < pollItemViewList.size(); j++) {
                        pollItemViewList.get(j).pollLinearLayoutSub.setEnabled(false);

                        if (Integer.parseInt(pollItemViewList.get(j).pollItemSrl == null ? "0" : pollItemViewList.get(j).pollItemSrl) == selectedPollItemSrl) {
                            pollItemViewList.get(j).pollCount++;
                            pollItemViewList.get(j).pollCountText.setText(pollItemViewList.get(j).pollCount + "명");
                        }
                    }

                    votePollButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The flag is cleared first so that branches which chain a page-0 reload, after a comment is
     * added or deleted, pass the isProcessing guard.
     */
    @Override
    public void success(KidsTimeHttpResponseModel model) {
        isProcessing = false;

        if (model.messageKey.equals("/kidstime/get_recommend_board_detail.php")) {
            // For later pages only hasNextPage, pageNumber and the new comments are taken, and the
            // document from page 0 stays as it is.
            if (pageNumber == 0) {
                boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
            } else {
                BoardPageModel newItems = (BoardPageModel)KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
                boardPageModel.hasNextPage = newItems.hasNextPage;
                boardPageModel.pageNumber = newItems.pageNumber;

                for (int i = 0; i < newItems.commentList.size(); i++) {
                    boardPageModel.commentList.add(newItems.commentList.get(i));
                }
            }
        } else if (model.messageKey.equals("/kidstime/regist_comment.php")) {
            // Clears the input, reloads from page 0 and hides the keyboard. It returns early
            // because the reload's own success will call refreshLayout.
            CompUtil.showToast(getApplicationContext(), "댓글이 등록되었습니다.");
            commentEditText.setText("");
            pageNumber = 0;
            requestRecommendBoardDetail();

            hideCommentKeyboard();
            return;
        } else if (model.messageKey.equals("/kidstime/delete_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "댓글이 삭제되었습니다.");
            pageNumber = 0;
            requestRecommendBoardDetail();
            return;
        } else if (model.messageKey.equals("/kidstime/vote_document.php")) {
            setBoardDetailLikeButtonStatus(false);

            // For example, "좋아요 7" splits to "7", which becomes 8 and is written back. This works
            // only while the label format set in refreshLayout is unchanged.
            int likeCount = Integer.parseInt(likeCountText.getText().toString().split("좋아요 ")[1]);
            likeCount++;

            likeCountText.setText("좋아요 " + String.valueOf(likeCount));
            return;
        } else if (model.messageKey.startsWith("/kidstime/vote_comment.php")) {
            // The suffix after the method path is the position passed to requestCommentVote, and it
            // is used here as the index into commentList.
            int position = Integer.valueOf(model.messageKey.split("/kidstime/vote_comment.php")[1]);

            // "voteup" and "votedown" come from the server, so the local liked flag and count
            // follow its toggle, and the adapter redraws the row.
            CommentResponseClass crc = (CommentResponseClass) KidsTimeGson.convertJson2Model(CommentResponseClass.class, model.resultMap);

            if (crc.process.equalsIgnoreCase("voteup")) {
                boardPageModel.commentList.get(position).amILiked = true;
                boardPageModel.commentList.get(position).votedCount++;
            } else if (crc.process.equalsIgnoreCase("votedown")) {
                boardPageModel.commentList.get(position).amILiked = false;
                boardPageModel.commentList.get(position).votedCount--;
            }

            freeCommentListAdapter.notifyDataSetChanged();
            return;
        } else if (model.messageKey.startsWith("/kidstime/declare_document.php")) {
            DocumentResponseClass drc = (DocumentResponseClass) KidsTimeGson.convertJson2Model(DocumentResponseClass.class, model.resultMap);

            if (drc.result.equalsIgnoreCase("exist")) {
                CompUtil.showToast(getApplicationContext(), "이미 신고하신 글입니다.");
            } else if (drc.result.equalsIgnoreCase("declared")) {
                CompUtil.showToast(getApplicationContext(), "신고되었습니다.");
            }

            return;
        } else if (model.messageKey.startsWith("/kidstime/declare_comment.php")) {
            CommentResponseClass crc = (CommentResponseClass) KidsTimeGson.convertJson2Model(CommentResponseClass.class, model.resultMap);

            if (crc.process.equalsIgnoreCase("exist")) {
                CompUtil.showToast(getApplicationContext(), "이미 신고하신 댓글입니다.");
            } else if (crc.process.equalsIgnoreCase("declared")) {
                CompUtil.showToast(getApplicationContext(), "신고되었습니다.");
            }

            return;
        } else if (model.messageKey.startsWith("/kidstime/regist_poll_vote.php")) {
            return;
        }

        // Only the detail response gets here; every other branch returned above.
        refreshLayout();
    }

    @Override
    public void fail(KidsTimeHttpResponseModel model) {
        // Every branch but the poll vote turns off loading. For the detail request, the page
        // advanced by a pull-up is rolled back: a failed request for page 2 sets pageNumber back
        // to 1, so the next pull asks for page 2 again.
        isProcessing = false;

        if (model.messageKey.equals("/kidstime/get_recommend_board_detail.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
            if (pageNumber > 0) {
                pageNumber--;
            }
            boardDetailListView.onRefreshComplete();
        } else if (model.messageKey.equals("/kidstime/regist_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        } else if (model.messageKey.equals("/kidstime/delete_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        } else if (model.messageKey.equals("/kidstime/vote_document.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        } else if (model.messageKey.startsWith("/kidstime/vote_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        } else if (model.messageKey.startsWith("/kidstime/declare_document.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        } else if (model.messageKey.startsWith("/kidstime/declare_comment.php")) {
            CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            setLoadingState(false);
        } else if (model.messageKey.startsWith("/kidstime/regist_poll_vote.php")) {
            CompUtil.showToast(getApplicationContext(), "투표에 실패했습니다.잠시 후 다시 시도해주세요.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the modify screen's request code 5108 is handled. A RESULT_OK is passed on to this
        // screen's caller, and this screen closes. Results for 5107 are ignored.
        if (requestCode == 5108 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The OK button shows the loading state and sends the delete, and success reloads page 0.
     * Cancel does nothing, and the back key is turned off for this popup.
     */
    private void confirmDeleteCommentPopup(final String finalCommentSrl) {
        new PopupConfirmActivity.Builder(getApplicationContext(), 2131624064L)
                .setMessage(R.string.popup_message_delete_comment)
                .setOkBtnText("삭제")
                .setCancelBtnText("취소")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLoadingState(true);
                        requestCommentDelete(finalCommentSrl);
                    }
                })
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                })
                .setBackKeyActive(false)
                .show();
    }

    private void hideCommentKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the comment box's window token, so the keyboard opened for the input is the one
        // that gets hidden.
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    public enum TL_TYPE {
        NONE,
        VIDEO
    }

    /**
     * The poll views and state are filled by initLayout and refreshLayout. selectedPollItemSrl 0
     * means no item is picked, and pollId 0 means the post has no poll, and onClick checks both
     * before voting.
     */
    private Button votePollButton;
    private LinearLayout pollLinearLayout;
    private LinearLayout pollItemsLinearLayout;
    private ArrayList<CompBoardDetailPollView> pollItemViewList;
    private int selectedPollItemSrl = 0;
    private int pollId = 0;

    //Document option dialog
    private void showDocumentOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] menunames = {getResources().getString(R.string.option_menu_document_string1)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String> (
                this, R.layout.component_option_dialog_list_item, R.id.option_item_list_text, menunames );

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0 :
                        requestDocumentDeclare();
                        break;
                    default :
                        break;
                }
            }
        });

        final AlertDialog alert = builder.create();
        // The title feature has to be requested before show, which happens a few lines below.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.show();
    }

    //태그 이미지 부착
    private void addViewTagImage(final String finalUrl, final String videoId) {
        CompDetailImageView compDetailImageView = new CompDetailImageView(this);

        final ImageView detailImageView = (ImageView)compDetailImageView.findViewById(R.id.detailImageView);
        final ImageView playButtonImageView = (ImageView)compDetailImageView.findViewById(R.id.playButtonImageView);

        final String url = "https://img.youtube.com/vi/"+videoId+"/hqdefault.jpg";

        if (tagImageLayout.getChildCount() > 0) {
            tagImageLayout.removeAllViews();
        }

        playButtonImageView.setVisibility(View.VISIBLE);

        tagImageLayout.addView(compDetailImageView);

        // The minimum height keeps the thumbnail area visible before Glide has the image.
        detailImageView.setMinimumHeight(DeviceUtil.dpToPx(getApplicationContext(), 100));

        try {
            GlideDrawableImageViewTarget gd = new GlideDrawableImageViewTarget(detailImageView);
            Glide.with(this)
                    .load(url)
                    .priority(Priority.IMMEDIATE)
                    .into(gd);

            detailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));

                    startActivity(intent);
                }
            });
        } catch (Exception ex ) {
            Log.d("KIDSTIME_DEBUG", ex.getMessage());
        }
    }

    /**
     * Gson fills these fields by name from resultMap. success reads result, expecting "exist" or
     * "declared" for a post report.
     */
    private class DocumentResponseClass {
        public String isSuccess;
        public String docSrl;
        public String result;
    }

    /**
     * process holds "voteup" or "votedown" for comment likes and "exist" or "declared" for comment
     * reports, and success branches on it case-insensitively.
     */
    private class CommentResponseClass {
        public String isSuccess;
        public String commentSrl;
        public String process;
    }
}
