/*
 * Shows a list of up to 50 programs, either the ranking or the newest uploads, chosen by the title
 * extra when the screen is created. onCreate reads the member id from preferences, sets the
 * action-bar title, shows the loading animation and sends one request whose path is also its
 * message key. success turns the reply into a ProgramPageModel, picks the list that matches that
 * key, attaches the adapter and hides the loading view. fail shows a toast and hides the loading
 * view, leaving the list empty.
 */
package com.ellelia.elena.anisearch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellelia.elena.anisearch.adapter.HomeProgramListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.ActionBarView;

/**
 * Full ranking ("RANKING") or newest ("NEWEST") program list, up to 50 entries, chosen by the
 * extra "pgm_more_info_title_value".
 */
public class MoreInfoActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener {

    private ActionBarView actionbar;
    private ListView moreInfoListView;
    private HomeProgramListAdapter programListAdapter;

    LinearLayout loadingLayout;
    ImageView loadingImage;

    private SharedPreferences prefs;
    /**
     * Defaults to -1 when no member id has been stored in preferences; it is sent as-is in the
     * request.
     */
    private int memberId;
    /**
     * May be null when the extra is missing; the null case is handled by the equals call in
     * onCreate.
     */
    private String titleValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = getSharedPreferences("kidstime_pref_name", MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
        titleValue = getIntent().getStringExtra("pgm_more_info_title_value");

        setContentView(R.layout.activity_more_info);

        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        actionbar.setActionBar(actionbarListener, ActionBarView.AB_TYPE.LEFT);

        moreInfoListView = (ListView) findViewById(R.id.moreInfoListView);
        programListAdapter = new HomeProgramListAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);

        // The loading view is shown before the request is sent; success and fail are the only
        // places that hide it again.
        setLoadingState(true);
        // "NEWEST".equals(titleValue) is written this way so a null extra is not a problem; any
        // other value, null included, falls through to the ranking list.
        if ("NEWEST".equals(titleValue)) {
            actionbar.setTitle("최신 업데이트");
            // The path given here becomes both the request URL suffix and the message key, and
            // success compares the key against these same literals to choose the list.
            requestMoreInfo("/kidstime/get_home_newestpgm.php");
        } else {
            actionbar.setTitle("인기 순위");
            requestMoreInfo("/kidstime/get_home_rankpgm.php");
        }
    }

    @Override
    protected void onResume() {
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

    /**
     * Casting the drawable to AnimationDrawable requires loadingImage's drawable to be an
     * animation-list; the hide branch only changes visibility.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    /** The ranking (get_home_rankpgm.php) or newest (get_home_newestpgm.php) list, 50 programs. */
    public void requestMoreInfo(String requestUrl) {
        // The message key is the bare path, so it must match the literals that success compares
        // against.
        KidsTimeHttpRequest request = new KidsTimeHttpRequest(requestUrl);
        request.setUrl(APIConstants.getRequestApiUrl(requestUrl));

        // reqNumber fixes the list length at 50 programs for both ranking and newest.
        request.addParam("reqNumber", 50);
        // Sends 0 when no app version code has been stored.
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", this.getPackageName());

        request.addParam("mbrId", memberId);

        request.requestHttp(this);
    }

    @Override
    public void success(KidsTimeHttpResponseModel responseModel) {
        // Both lists live in the same ProgramPageModel class, and only the one belonging to the
        // answering path is read. For example, a rank reply fills homeRankPgmInfoList, and
        // homeNewestPgmInfoList is ignored.
        ProgramPageModel pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, responseModel.resultMap);

        if (responseModel.messageKey.equals("/kidstime/get_home_rankpgm.php")) {
            programListAdapter.setData(pgmPageModel.homeRankPgmInfoList);
        } else if (responseModel.messageKey.equals("/kidstime/get_home_newestpgm.php")) {
            programListAdapter.setData(pgmPageModel.homeNewestPgmInfoList);
        }
        // The adapter is attached only after its data is set, so the list first appears already
        // filled.
        moreInfoListView.setAdapter(programListAdapter);
        setLoadingState(false);
    }

    @Override
    public void fail(KidsTimeHttpResponseModel errorModel) {
        // No retry is made; the user has to leave and reopen the screen to try again.
        CompUtil.showToast(getApplicationContext(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
        setLoadingState(false);
    }
}
