/*
 * Shows one program's videos and its favorite switch. onCreate reads the program extras and
 * preferences, builds the views and requests page 0. Pull-down resets to page 0, and pull-up asks
 * for the next page only while the last reply said there was one. success merges each page into
 * timelineModel and redraws through refreshLayout. The favorite switch either writes the local DB
 * at once or sends a server request and waits for the reply. pageNumber, hasNextPage,
 * timelineModel and isFavorite are shared between the listeners and the reply callbacks, and the
 * callbacks tell replies apart by their message key.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelia.elena.anisearch.adapter.TLVideoListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.db.DatabaseHelper;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.FavoriteProgramRow;
import com.ellelia.elena.anisearch.model.TimeLineModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.util.VerifyYouTubeURL;
import com.ellelia.elena.anisearch.view.ActionBarView;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Program screen: the program's videos (paged, pull-down refresh, pull-up paging) and its
 * favorite switch. Favorites live in the local DB when "kidstime_setting_favorite_function" is
 * true, otherwise on the server.
 */
public class TimelineActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    /**
     * Each path is also the message key of its request, which is how success tells an add reply
     * from a remove reply.
     */
    private static final String ADD_FAVORITE_URL = "/kidstime/add_favorite.php";
    private static final String EXCEPT_FAVORITE_URL = "/kidstime/except_favorite_v2.php";

    private ActionBarView actionbar;
    private TextView pgmTitleText;
    private ImageView favoriteImageView;

    LinearLayout emptyLayout;
    LinearLayout loadingLayout;
    ImageView loadingImage;

    private PullToRefreshListView vodListView;
    private TLVideoListAdapter<TimeLineModel.TimelineVideoClass.VideoListData> vodListAdapter;

    private TimeLineModel.TimelineVideoClass timelineModel;
    /**
     * Zero-based page counter. At 0 a reply replaces the whole model, and above 0 it is appended.
     */
    private int pageNumber = 0;
    /**
     * Stays "N" until the first list reply arrives, so a pull-up before then only closes the
     * refresh indicator.
     */
    private String hasNextPage = "N";

    private SharedPreferences prefs;
    private DatabaseHelper databaseHelper;
    private int memberId;
    /**
     * When true, favorites are read and written in the local DatabaseHelper. When false, the
     * server owns them and each list reply carries the current state.
     */
    private boolean settingFavoriteFunction;
    private boolean isFavorite = false;

    private String pgmMenuId;
    private String pgmName;
    private String pgmImageUrl;
    private String pgmRecentUploadDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        // Falls back to -1 when no member id is stored.
        memberId = prefs.getInt("kidstime_member_id", -1);
        settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
        databaseHelper = new DatabaseHelper(this);

        // The detail screens pass only pgmMenuId and PGM_NAME; the other two stay null.
        Intent intent = getIntent();
        pgmMenuId = intent.getStringExtra("pgmMenuId");
        pgmName = intent.getStringExtra("PGM_NAME");
        pgmImageUrl = intent.getStringExtra("pgmImageUrl");
        pgmRecentUploadDate = intent.getStringExtra("pgmRecentUploadDate");

        setContentView(R.layout.activity_timeline);

        initActionbar();
        initLayout();

        if (settingFavoriteFunction) {
            // Local mode only. Integer.valueOf requires pgmMenuId to be a decimal integer string
            // here, or onCreate throws.
            isFavorite = databaseHelper.isExist(new FavoriteProgramRow(Integer.valueOf(pgmMenuId), pgmName, pgmImageUrl, pgmRecentUploadDate));
            refreshFavorite();
        }

        // The list is hidden behind the loading view until the first reply or failure.
        setLoadingState(true);
        requestVodList();
    }

    @Override
    protected void onResume() {
        // When either the application context or the application object is null, the package is
        // asked to restart through ActivityManager before the activity resumes.
        if (getApplicationContext() == null || getApplication() == null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(APIConstants.APP_PACKAGE_NAME);
        }
        super.onResume();
    }

    public ActionBarView.IKidsTimeActionBarListener actionbarListener = new ActionBarView.IKidsTimeActionBarListener() {
        public void leftClicked() {
            finish();
        }

        public void rightClicked() {
        }

        public void rightAnotherClicked() {
        }

        public void rightButtonClicked() {
        }
    };

    private void initActionbar() {
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.LEFT);
        actionbar.setTitle(pgmName);
    }

    private void initLayout() {
        pgmTitleText = (TextView) findViewById(R.id.pgmTitleText);
        pgmTitleText.setText(pgmName);
        favoriteImageView = (ImageView) findViewById(R.id.favoriteImageView);
        favoriteImageView.setOnClickListener(this);

        vodListView = (PullToRefreshListView) findViewById(R.id.vodListView);
        // Uses OnRefreshListener2, so the pull listener gets separate pull-down and pull-up
        // callbacks.
        vodListView.setOnRefreshListener(pullListener);
        vodListView.setOnItemClickListener(listItemClickListener);
        vodListAdapter = new TLVideoListAdapter<TimeLineModel.TimelineVideoClass.VideoListData>(this);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

        // Only the app's own web banner; the ad container stays hidden.
        findViewById(R.id.ads).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bannerLayout)).addView(new CompWebBannerView(this));
    }

    /**
     * Loading hides the list view itself as well, so a half-filled list is never shown behind the
     * animation.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            vodListView.setVisibility(View.GONE);

            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        } else {
            vodListView.setVisibility(View.VISIBLE);

            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    private void refreshFavorite() {
        favoriteImageView.setImageResource(isFavorite ? R.drawable.icon_favorite_on : R.drawable.icon_favorite_off);
    }

    /**
     * Reads pageNumber at call time, so callers set the page first. The pull listener does this
     * before each call.
     */
    public void requestVodList() {
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(APIConstants.API_GET_VOD_LIST);
        request.setUrl(APIConstants.getRequestApiUrl(APIConstants.API_GET_VOD_LIST));

        request.addParam("mbrId", memberId);
        request.addParam("pgmMenuId", pgmMenuId);
        request.addParam("pageNumber", pageNumber);
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getPackageName());

        request.requestHttp(this);
    }

    /**
     * Server mode only: adds (add_favorite) or removes (except_favorite_v2) this program.
     */
    public void requestFavorite(boolean add) {
        // The chosen path doubles as the message key, and success uses that key to work out the
        // new favorite state.
        String requestUrl = add ? ADD_FAVORITE_URL : EXCEPT_FAVORITE_URL;
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(requestUrl);
        request.setUrl(APIConstants.getRequestApiUrl(requestUrl));

        request.addParam("mbrId", memberId);
        request.addParam("pgmMenuId", pgmMenuId);
        // appVersionCode is sent only with the remove request.
        if (!add) {
            request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        }

        request.requestHttp(this);
    }

    /**
     * The adapter always receives the whole accumulated video list. Page 0 re-attaches the
     * adapter, while later pages only notify it, so the list keeps its scroll position while
     * paging.
     */
    private void refreshLayout() {
        setLoadingState(false);

        // Copied from the merged model so the next pull-up knows whether another page exists.
        hasNextPage = timelineModel.hasNextPage;
        vodListAdapter.setData(timelineModel.videoList);

        if (pageNumber == 0) {
            vodListView.setAdapter(vodListAdapter);
        } else {
            vodListAdapter.notifyDataSetChanged();
        }

        // The empty view depends on the total count, not the last page. For example, page 1
        // returning no videos after 20 on page 0 still shows the list.
        if (vodListAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // Ends the pull indicator for both pull-down and pull-up.
        vodListView.onRefreshComplete();
    }

    /**
     * Checks the tapped video's link with VerifyYouTubeURL; any result but a wrong URL opens the
     * link with ACTION_VIEW.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition skips the list's header rows, which give null.
            final TimeLineModel.TimelineVideoClass.VideoListData video = (TimeLineModel.TimelineVideoClass.VideoListData) parent.getItemAtPosition(position);
            // A null item, as from a header row, is ignored.
            if (video == null) return;

            VerifyYouTubeURL verify = new VerifyYouTubeURL();
            verify.setVerifyResultListener(new VerifyYouTubeURL.VerifyResult() {
                @Override
                public void result(int result, String youtube_ID, String thumbnailImageURL) {
                    // Only VERIFY_WORNG_URL blocks playback, and every other result opens the
                    // link.
                    if (result == VerifyYouTubeURL.VERIFY_WORNG_URL) {
                        CompUtil.showToast(getApplicationContext(), "재생할 수 없는 영상입니다.");
                    } else {
                        // Opens the item's original link URL, not the extracted id or thumbnail;
                        // the system picks the app that handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.apndLinkUrl)));
                    }
                }
            });
            // The check runs after execute is called, and its outcome comes back through the
            // listener set above.
            verify.execute(video.apndLinkUrl);
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to 0 makes the next reply replace the model and re-attach the adapter.
            pageNumber = 0;

            requestVodList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (hasNextPage.equals("N")) {
                // No request is sent when there is no next page; the indicator is closed after 500
                // ms instead.
                vodListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vodListView.onRefreshComplete();
                    }
                }, 500);
            } else {
                // Incremented before the request so the reply is treated as an appended page.
                ++pageNumber;
                requestVodList();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favoriteImageView) {
            if (settingFavoriteFunction) {
                // The DB is updated first, then the flag is flipped and the icon redrawn, all at
                // once with no network call.
                if (isFavorite) {
                    databaseHelper.delete(Integer.valueOf(pgmMenuId));
                } else {
                    // Stores the program's name, image and upload date along with its id; the last
                    // two may be null when the extras were not passed.
                    databaseHelper.replace(new FavoriteProgramRow(Integer.valueOf(pgmMenuId), pgmName, pgmImageUrl, pgmRecentUploadDate));
                }
                isFavorite = !isFavorite;
                refreshFavorite();
            } else {
                // The switch changes when the server has answered.
                favoriteImageView.setEnabled(false);
                // Asks for the opposite of the current state, and the reply's key then sets
                // isFavorite.
                requestFavorite(!isFavorite);
            }
        }
    }

    @Override
    public void success(KidsTimeHttpResponseModel responseModel) {

        if (responseModel.messageKey.equals(APIConstants.API_GET_VOD_LIST)) {

            TimeLineModel.TimelineVideoClass pageModel = (TimeLineModel.TimelineVideoClass) KidsTimeGson.convertJson2Model(TimeLineModel.TimelineVideoClass.class, responseModel.resultMap);

            // Merges pages. For example, page 0 with 20 videos followed by page 1 with 15 videos
            // and hasNextPage "N" gives 35 videos, and further pull-ups send nothing.
            if (pageNumber == 0) {
                timelineModel = pageModel;
            } else {
                timelineModel.hasNextPage = pageModel.hasNextPage;
                timelineModel.pageNumber = pageModel.pageNumber;
                timelineModel.videoList.addAll(pageModel.videoList);
            }

            if (!settingFavoriteFunction) {
                // In server mode every list reply refreshes the switch; any value but "Y", null
                // included, means not a favorite.
                isFavorite = "Y".equals(pageModel.favoritePgm);
                refreshFavorite();
            }
            refreshLayout();

        } else if (responseModel.messageKey.equals(ADD_FAVORITE_URL) || responseModel.messageKey.equals(EXCEPT_FAVORITE_URL)) {

            // The new state comes from which path answered: true for add, false for remove.
            isFavorite = responseModel.messageKey.equals(ADD_FAVORITE_URL);
            favoriteImageView.setEnabled(true);
            refreshFavorite();
        }
    }

    @Override
    public void fail(KidsTimeHttpResponseModel errorModel) {
        CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");

        // A list failure ends both the loading view and the pull indicator. Any other failure is a
        // favorite request, so only the switch is re-enabled, with isFavorite unchanged.
        if (errorModel.messageKey.equals(APIConstants.API_GET_VOD_LIST)) {
            setLoadingState(false);
            vodListView.onRefreshComplete();
        } else {
            favoriteImageView.setEnabled(true);
        }
    }
}
