/*
 * Shows a pull-to-refresh list of programs filtered by genre, with a web banner as the list
 * header. onCreate reads the member id and other values from shared preferences, and onCreateView
 * binds the views, restores and highlights the genre, shows the loading overlay and calls
 * requestProgram. The server answers through success or fail on this fragment. success either
 * replaces the held page model or appends to it, depending on pageNumber, then refreshLayout
 * pushes the list to the adapter. pageNumber, genreCondition, hasNextPage and pgmPageModel are
 * shared by the click, pull and response paths, so pageNumber must be set before each
 * requestProgram call.
 */
package com.ellelia.elena.anisearch.fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.adapter.CategoryProgramListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The fragment is its own HTTP listener: requestProgram passes this, so success and fail are the
 * only places where responses arrive.
 */
public final class MainCategoryFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener {
    private FrameLayout mainCategoryLayout;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    private CompWebBannerView webBannerView;

    private PullToRefreshListView categoryPgmListView;
    private CategoryProgramListAdapter categoryProgramListAdapter;
    /**
     * Seven genre buttons plus the all button; the click listener and onCreateView give exactly
     * one of them the pink background.
     */
    private TextView categoryContition_1 ;
    private TextView categoryContition_2 ;
    private TextView categoryContition_3 ;
    private TextView categoryContition_4 ;
    private TextView categoryContition_5 ;
    private TextView categoryContition_6 ;
    private TextView categoryContition_7 ;

    private TextView categoryContition_all ;

    //当前的筛选条件,all 为全部 1,2,3,4,5，6，7 代表不同的类型
    private String genreCondition = "all";

    /**
     * Zero-based page index sent to the server; success replaces the list when it is 0 and appends
     * when it is above 0.
     */
    private int pageNumber = 0;
    /**
     * Copied from the latest response in refreshLayout; "N" blocks pull-up paging, and any other
     * value lets pull-up request the next page.
     */
    private String hasNextPage = "N";
    /**
     * Read in onCreate with -1 when the preference is absent, and sent as mbrId.
     */
    private int memberId ;
    private int pageNumberPostGrid = 0;
    /**
     * Holds every program loaded so far for the current genre; later pages are appended into its
     * list.
     */
    private ProgramPageModel pgmPageModel;



    private String bannerOpt = "1";
    SharedPreferences prefs;
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Repeats content 20 times joined by single spaces, e.g. "A" becomes "A A … A" with 19 spaces;
     * deleteCharAt drops the trailing space left by the loop.
     */
    public static MainCategoryFragment newInstance(String content) {
        MainCategoryFragment fragment = new MainCategoryFragment();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // prefs must be set here, before onCreateView runs requestProgram, which reads the app
        // version code from it.
        prefs = getActivity().getSharedPreferences("kidstime_pref_name", getActivity().MODE_PRIVATE);
        bannerOpt=prefs.getString("kidstime_banner_opt", "1");
        memberId=prefs.getInt("kidstime_member_id", -1);
        // A saved value replaces the one set by newInstance once the fragment is recreated.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * Kept when the fragment is built without newInstance and has no saved state.
     */
    private String mContent = "???";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.mainpage_category, null);

        mainCategoryLayout = (FrameLayout)contentView.findViewById(R.id.mainCategoryLayout);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) contentView.findViewById(R.id.loadingImage);

        categoryPgmListView = (PullToRefreshListView)contentView.findViewById(R.id.categoryPgmListView);
        // The adapter is only attached in refreshLayout, once the first page has arrived.
        categoryProgramListAdapter = new CategoryProgramListAdapter(getActivity()) ;
        categoryPgmListView.setOnRefreshListener(pullListener);
        //Banner显示条
        webBannerView = new CompWebBannerView(getActivity());
        // The banner header is added before any adapter is set on the list, which older ListView
        // versions require.
        categoryPgmListView.getRefreshableView().addHeaderView(webBannerView);


        categoryContition_all = (TextView)contentView.findViewById(R.id.categoryContition_all);
        categoryContition_1 = (TextView)contentView.findViewById(R.id.categoryContition_1);
        categoryContition_2 = (TextView)contentView.findViewById(R.id.categoryContition_2);
        categoryContition_3 = (TextView)contentView.findViewById(R.id.categoryContition_3);
        categoryContition_4 = (TextView)contentView.findViewById(R.id.categoryContition_4);
        categoryContition_5 = (TextView)contentView.findViewById(R.id.categoryContition_5);
        categoryContition_6 = (TextView)contentView.findViewById(R.id.categoryContition_6);
        categoryContition_7 = (TextView)contentView.findViewById(R.id.categoryContition_7);

        categoryContition_all.setOnClickListener(conditionClickListener);
        categoryContition_1.setOnClickListener(conditionClickListener);
        categoryContition_2.setOnClickListener(conditionClickListener);
        categoryContition_3.setOnClickListener(conditionClickListener);
        categoryContition_4.setOnClickListener(conditionClickListener);
        categoryContition_5.setOnClickListener(conditionClickListener);
        categoryContition_6.setOnClickListener(conditionClickListener);
        categoryContition_7.setOnClickListener(conditionClickListener);

        // Reads the key written in onSaveInstanceState; if the key is missing the result is null,
        // and the next check turns that into "all".
        if(savedInstanceState!=null){
            this.genreCondition = savedInstanceState.getString("categoryCondition");
        }
        if((this.genreCondition==""||this.genreCondition==null)){
            this.genreCondition = "all";
        }
        // Highlights the button matching the restored genre; any value other than "1" to "7"
        // highlights the all button.
        if(this.genreCondition.equalsIgnoreCase("1")){
            categoryContition_1.setBackgroundResource(R.drawable.btn_pink_shape);
        }else if(this.genreCondition.equalsIgnoreCase("2")){
            categoryContition_2.setBackgroundResource(R.drawable.btn_pink_shape);
        }else if(this.genreCondition.equalsIgnoreCase("3")){
            categoryContition_3.setBackgroundResource(R.drawable.btn_pink_shape);
        }else if(this.genreCondition.equalsIgnoreCase("4")){
            categoryContition_4.setBackgroundResource(R.drawable.btn_pink_shape);
        }else if(this.genreCondition.equalsIgnoreCase("5")){
            categoryContition_5.setBackgroundResource(R.drawable.btn_pink_shape);
        }else if(this.genreCondition.equalsIgnoreCase("6")){
            categoryContition_6.setBackgroundResource(R.drawable.btn_pink_shape);
        }else if(this.genreCondition.equalsIgnoreCase("7")){
            categoryContition_7.setBackgroundResource(R.drawable.btn_pink_shape);
        }else{
            categoryContition_all.setBackgroundResource(R.drawable.btn_pink_shape);
        }
        // Starting at page 0 makes success replace the model rather than append to it.
        pageNumber = 0;
        setLoadingState(true);
        requestProgram();
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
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
     * While loading, the list area is hidden and the loading image animates; its drawable must be
     * an AnimationDrawable or the cast throws.
     */
    private void setLoadingState(boolean isLoadding){
        if(isLoadding){
            mainCategoryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            animationDrawable.start();
        }else{
            mainCategoryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }
    /**
     * Requires pgmPageModel to be set by success. Page 0 attaches the adapter afresh, while later
     * pages only notify it, so the list keeps its position after an append.
     */
    private void refreshLayout() {
        this.hasNextPage = pgmPageModel.hasNextPage;
        this.setLoadingState(false);
        categoryProgramListAdapter.setData(pgmPageModel.pgmInfoList);
        if (pageNumber == 0) {
            categoryPgmListView.setAdapter(categoryProgramListAdapter);
        } else {
            categoryProgramListAdapter.notifyDataSetChanged();
        }
        // Closes the pull indicator on both pull-down and pull-up paths.
        categoryPgmListView.onRefreshComplete();

    }



    /**
     * 请求节目单的各条规则的listening类
     */
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // Reloads page 0 without the loading overlay, so the current list stays visible until the
        // response replaces it.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //调用下拉刷新的方法
            pageNumber = 0;
            requestProgram();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            //调用底部更多的刷新方法
            if (hasNextPage.equals("N")) {
                // With no next page, no request is sent and the pull indicator is closed 500 ms
                // later from the view's queue.
                categoryPgmListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryPgmListView.onRefreshComplete();
                    }
                }, 500);

                CompUtil.showToast(getActivity(), getActivity().getString(R.string.pullup_has_nopage));
            } else {
                // E.g. from 1 to 2; success then appends page 2 to the existing list.
                pageNumber++;

                requestProgram();
            }
        }
    };

    /**
     * Clears every button background, highlights the clicked one and stores its genre, then
     * reloads from page 0 behind the loading overlay.
     */
    View.OnClickListener conditionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pageNumber = 0;
            categoryContition_all.setBackgroundResource(android.R.color.transparent);
            categoryContition_1.setBackgroundResource(android.R.color.transparent);
            categoryContition_2.setBackgroundResource(android.R.color.transparent);
            categoryContition_3.setBackgroundResource(android.R.color.transparent);
            categoryContition_4.setBackgroundResource(android.R.color.transparent);
            categoryContition_5.setBackgroundResource(android.R.color.transparent);
            categoryContition_6.setBackgroundResource(android.R.color.transparent);
            categoryContition_7.setBackgroundResource(android.R.color.transparent);
            switch (v.getId()) {
                case R.id.categoryContition_all: {
                    categoryContition_all.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "all";
                    break;
                }
                case R.id.categoryContition_1: {
                    categoryContition_1.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "1";
                    break;
                }
                case R.id.categoryContition_2: {
                    categoryContition_2.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "2";
                    break;
                }
                case R.id.categoryContition_3: {
                    categoryContition_3.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "3";
                    break;
                }
                case R.id.categoryContition_4: {
                    categoryContition_4.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "4";
                    break;
                }
                case R.id.categoryContition_5: {
                    categoryContition_5.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "5";
                    break;
                }
                case R.id.categoryContition_6: {
                    categoryContition_6.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "6";
                    break;
                }

                case R.id.categoryContition_7: {
                    categoryContition_7.setBackgroundResource(R.drawable.btn_pink_shape);
                    genreCondition = "7";
                    break;
                }

            }
            pageNumber = 0;
            setLoadingState(true);
            requestProgram();
        }
    };

    /**
     * The same path serves as the message key and, via APIConstants, as the URL. success and fail
     * compare messageKey with this exact string, so all of them must change together.
     */
    public void requestProgram() {
        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_pgm_list_v2.php");

        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_pgm_list_v2.php"));

        request.addParam("mbrId", memberId);
        request.addParam("genreCondition", genreCondition);
        request.addParam("pageNumber", pageNumber);

        // Sends 0 when no version code has been stored.
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getActivity().getPackageName());
        // The result comes back through success or fail on this fragment.
        request.requestHttp(this);
    }

    /**
     * Only the content and the genre are saved; the page number and the list are not, so a
     * recreated fragment loads page 0 again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putString("categoryCondition", this.genreCondition);
    }


    @Override
    public void success(KidsTimeHttpResponseModel response) {

        // Responses with another message key skip parsing but still reach refreshLayout below.
        if (response.messageKey.equals("/kidstime/get_pgm_list_v2.php")) {
            // With pageNumber 0 the parsed page becomes the whole model. Otherwise its items are
            // appended in order, e.g. 20 held plus 15 new gives 35, and the new page's hasNextPage
            // replaces the old one.
            if (pageNumber == 0) {
                pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class,response.resultMap);
            } else {
                ProgramPageModel nextPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class,response.resultMap);
                for (int i = 0; i < nextPageModel.pgmInfoList.size(); i++) {
                    pgmPageModel.pgmInfoList.add(nextPageModel.pgmInfoList.get(i));
                }
                pgmPageModel.hasNextPage = nextPageModel.hasNextPage;
            }
        }
        refreshLayout();


    }

    @Override
    public void fail(KidsTimeHttpResponseModel response) {
        // A failed load ends the loading state and the pull indicator; a failed next page is asked
        // for again on the next pull-up.
        if (response.messageKey.equals("/kidstime/get_pgm_list_v2.php")) {
            // E.g. a failed request for page 2 sets pageNumber back to 1, so the next pull-up
            // increments it to 2 again; page 0 stays at 0.
            if (pageNumber > 0) pageNumber--;
            CompUtil.showToast(getActivity(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
            // Hides the loading overlay even though no data arrived, so the previous list, or an
            // empty area, shows again.
            setLoadingState(false);
            categoryPgmListView.onRefreshComplete();
        }
    }
}
