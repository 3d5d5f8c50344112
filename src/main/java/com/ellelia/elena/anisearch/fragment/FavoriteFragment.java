/*
 * Shows the user's favorite programs in a paged list, loaded either from the server or from the
 * local database depending on the "kidstime_setting_favorite_function" preference. The view setup,
 * refresh, scroll and sort handlers all reset or advance pageNumber and then call
 * requestFavoriteProgram (server) or requestFavoriteProgramFromDB (local). The server path answers
 * through success or fail, while the database path builds its page at once. Both paths leave their
 * data in pgmPageModel and end in refreshLayout, which copies hasNextPage back and hands the list
 * to the adapter. pageNumber, hasNextPage and pgmPageModel are shared by all these paths, so a new
 * first page must set pageNumber to 0 before it is requested.
 */
package com.ellelia.elena.anisearch.fragment;

import android.content.Context;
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

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.adapter.FavoriteProgramListAdapter;
import com.ellelia.elena.anisearch.adapter.ItemTouchHelperCallback;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.db.DatabaseHelper;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.FavoriteProgramRow;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Receives HTTP results through success and fail, and gives the adapter a way to start drags and
 * swipes on the shared ItemTouchHelper.
 */
public final class FavoriteFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener, FavoriteProgramListAdapter.OnStartDragListener, FavoriteProgramListAdapter.OnStartSwipeListener {

  /**
   * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
   */
  private static final String KEY_CONTENT = "TestFragment:Content";
  /**
   * Set in onCreate, so every method that reads preferences needs onCreate to have run first.
   */
  SharedPreferences prefs;
  /** 프로그램 페이지 모델 */
  private ProgramPageModel pgmPageModel;
  /** 좋아요 설정상태 */
  boolean settingFavoriteFunction = false;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView favoritePgmListView;
  /** 정렬조건 칸 */
  private LinearLayout conditionLayout;
  /** 스크롤바뷰 선언 */
  private NestedScrollView nestedScrollView;
  /** 프로그램이 없는 칸 */
  private LinearLayout emptyLayout;
  /** 메인 레이아웃 */
  private FrameLayout mainFavoriteLayout;
  /**
   * setLoadingState casts this image's drawable to AnimationDrawable, so the layout must give it
   * an animation-list drawable.
   */
  ImageView loadingImage;
  LinearLayout loadingLayout;
  /** 즐겨찾기 노출용 리스트 */
  private List<FavoriteProgramRow> favoriteList;
  /** 멤버아이디 선언 */
  private int memberId;
  /** 새로고침 버튼 */
  private ImageView refreshImage;
  /** 페이지번호 기본값은 0을 설정 */
  private int pageNumber = 0;
  /** 다음페이지가 있는가의 여부 */
  private String hasNextPage = "N";
  /** 선택된 칸 선언 */
  private int prevSelectedPosition = -1;
  /** 베너 표시 옵션 */
  private String bannerOpt = "1";
  /** 정렬순*/
  private String sortCondition = "best";

  /** 제목 content */
  private String mContent = "???";
  /** 정렬조건 TexnView */
  private TextView sortCondition_best;
  private TextView sortCondition_title;
  private TextView sortCondition_category_srl;
  /** 초기화 구분 */
  private boolean initLoad = true;
  private DatabaseHelper databaseHelper;
  /** 아이템 드래그/스와이프 처리 */
  private ItemTouchHelper mItemTouchHelper;
  private CompWebBannerView webBannerView;
  private FavoriteProgramListAdapter favoriteProgramListAdapter;

  /**
   * Builds mContent by repeating content 20 times with single spaces between the copies. For
   * example, "A" becomes "A A … A" with 20 copies and 19 spaces.
   */
  public static FavoriteFragment newInstance(String content) {
    FavoriteFragment fragment = new FavoriteFragment();

    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < 20; i++) {
      builder.append(content).append(" ");
    }
    // Removes the space added after the last copy, so no trailing space remains.
    builder.deleteCharAt(builder.length() - 1);
    fragment.mContent = builder.toString();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The member id defaults to -1 when none is stored, and that value is then sent as mbrId on
    // every server request.
    prefs = getActivity().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    memberId = prefs.getInt("kidstime_member_id", -1);
    bannerOpt = prefs.getString("kidstime_banner_opt", "1");
    initLoad = prefs.getBoolean("init_load", true);
    settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
    databaseHelper = new DatabaseHelper(getContext());
    favoriteList = new ArrayList<>();
    // A saved mContent replaces the value that newInstance built.
    if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
      mContent = savedInstanceState.getString(KEY_CONTENT);
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    // Re-reads the mode flag so that a change made while the fragment was paused picks the
    // matching source on the next refresh or scroll.
    settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
  }


  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);

    // Inflated without a parent, so layout params on the root come from the layout file and are
    // not matched to the container.
    View rootView = inflater.inflate(R.layout.mainpage_favorite, null);

    mainFavoriteLayout = (FrameLayout) rootView.findViewById(R.id.mainFavoriteLayout);
    emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
    refreshImage = (ImageView) rootView.findViewById(R.id.refreshImage);
    // Reloads the current pageNumber without resetting it, from whichever source the cached flag
    // selects.
    refreshImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setLoadingState(true);
        if(settingFavoriteFunction==false)
          requestFavoriteProgram();
        else
          requestFavoriteProgramFromDB();
      }
    });
    loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
    loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);

    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
              @Override
              public void onRefresh() {
                // A pull-to-refresh always starts again from the first page, so refreshLayout
                // reattaches the adapter with fresh data.
                pageNumber = 0;
                setLoadingState(true);
                if(settingFavoriteFunction==false)
                  requestFavoriteProgram();
                else
                  requestFavoriteProgramFromDB();              }
            }
    );

    favoritePgmListView = (RecyclerView) rootView.findViewById(R.id.favoritePgmListView);
    // use a linear layout manager
    favoritePgmListView.setLayoutManager(new LinearLayoutManager(getContext()));
    //스크롤뷰
    nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

    // The fragment is passed three times, as the listener arguments the adapter needs, including
    // the drag and swipe callbacks declared below.
    favoriteProgramListAdapter = new FavoriteProgramListAdapter(getActivity(), this, this,this);
    ItemTouchHelperCallback callback = new ItemTouchHelperCallback(favoriteProgramListAdapter);
    // With long-press drag and free swiping off, items move only when the adapter calls
    // onStartDrag or onStartSwipe.
    callback.setLongPressDragEnabled(false);
    callback.setSwipeEnabled(false);

    mItemTouchHelper = new ItemTouchHelper(callback);
    mItemTouchHelper.attachToRecyclerView(favoritePgmListView);

    // 중첩 스크롤 비활성화
    favoritePgmListView.setNestedScrollingEnabled(false);

    // 맨 아래까지 스크롤하면 다음 페이지를 요청
    nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldscrollX, int oldscrollY) {

        // 스크롤이 가능하고 -> ↑
        if (nestedScrollView.canScrollVertically(-1)) {

          // 가장 뒷부분만 스크롤이 안되면 true, 아니면 false
          // 스크롤이 가능하지 않으야함. -> ↓
          if (!nestedScrollView.canScrollVertically(1)) {

            // hasNextPage is compared as a "Y"/"N" string. It is "N" until a response sets it,
            // which prevents paging before the first page arrives; no page is asked for while one
            // is loading.
            if(hasNextPage.equalsIgnoreCase("Y") && loadingLayout.getVisibility() != View.VISIBLE) {
              // Advances to the next page. The server path appends its result in success, and the
              // database path appends because pageNumber is not 0.
              ++pageNumber;
              setLoadingState(true);
              if(settingFavoriteFunction==false)
                requestFavoriteProgram();
              else
                requestFavoriteProgramFromDB();
            }

          }

        }

      }
    });



    webBannerView = new CompWebBannerView(getActivity());
    conditionLayout = (LinearLayout) rootView.findViewById(R.id.conditionLayout);
    // The sort buttons are hidden in database mode, because only the server request sends
    // sortCondition.
    if(settingFavoriteFunction==true){
      conditionLayout.setVisibility(View.GONE);
    }else{
      conditionLayout.setVisibility(View.VISIBLE);
    }

    //정렬조건 TexnView 설정
    sortCondition_best = (TextView)rootView.findViewById(R.id.sortContition_best);
    sortCondition_title = (TextView)rootView.findViewById(R.id.sortContition_title);
    sortCondition_category_srl = (TextView)rootView.findViewById(R.id.sortContition_category_srl);
    sortCondition_best.setOnClickListener(conditionClickListener);
    sortCondition_title.setOnClickListener(conditionClickListener);
    sortCondition_category_srl.setOnClickListener(conditionClickListener);


    /**액티비티가 다시 시작되면 이전의 값을 사용한다.*/
    if(savedInstanceState!=null) {
      sortCondition = savedInstanceState.getString("sortCondition");
    }
    // A missing saved value falls back to "best", which highlights the best button below.
    if(sortCondition == ""||sortCondition == null){
      sortCondition = "best";
    }
    if(sortCondition.equalsIgnoreCase("title")){
      sortCondition_title.setBackgroundResource(R.drawable.btn_pink_shape);
    }
    else if(sortCondition.equalsIgnoreCase("category_srl")){
      sortCondition_category_srl.setBackgroundResource(R.drawable.btn_pink_shape);
    }else{
      sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
    }


    // Each new view begins at page 0 with hasNextPage "N", so scroll paging stays blocked until
    // the first page reports that more exist.
    if (settingFavoriteFunction == false) {
      pageNumber = 0;
      hasNextPage = "N";
      setLoadingState(true);
      requestFavoriteProgram();
    } else {
      pageNumber = 0;
      hasNextPage = "N";
      setLoadingState(true);
      requestFavoriteProgramFromDB();
    }
    return rootView;

  }
  /**
   * Called from the adapter; forwards the holder to the ItemTouchHelper attached in onCreateView.
   */
  public void onStartDrag(FavoriteProgramListAdapter.ViewHolder viewHolder) {
    mItemTouchHelper.startDrag(viewHolder);
  }

  /**
   * Swipe가 시작될 때.
   *
   * @param viewHolder ViewHodler
   */
  public void onStartSwipe(FavoriteProgramListAdapter.ViewHolder viewHolder) {
    // Called from the adapter, in the same way as onStartDrag, to start a manual swipe.
    mItemTouchHelper.startSwipe(viewHolder);
  }

  /**
   * true shows the animated loading overlay; false hides it and also ends the SwipeRefreshLayout
   * spinner. The scroll listener reads the overlay's visibility to avoid asking for two pages at
   * once.
   */
  private void setLoadingState(boolean isLoad) {
    if (isLoad) {
      loadingLayout.setVisibility(View.VISIBLE);
      loadingImage.setVisibility(View.VISIBLE);
      ((AnimationDrawable) loadingImage.getDrawable()).start();
    } else {
      // Stops the pull-to-refresh indicator, which would otherwise keep spinning after the load
      // finishes.
      swipeRefreshLayout.setRefreshing(false);
      mainFavoriteLayout.setVisibility(View.VISIBLE);
      loadingLayout.setVisibility(View.GONE);
      loadingImage.setVisibility(View.GONE);
    }
  }

  /**
   * Needs pgmPageModel and its pgmInfoList to be non-null. It copies the model's hasNextPage into
   * the field that gates scroll paging.
   */
  private void refreshLayout() {
    hasNextPage = pgmPageModel.hasNextPage;

    setLoadingState(false);

    if (pgmPageModel.pgmInfoList.size() > 0) {
      emptyLayout.setVisibility(View.GONE);
      favoritePgmListView.setEnabled(true);
      favoriteProgramListAdapter.setData(pgmPageModel.pgmInfoList);
      // The adapter is attached again only for a first page; later pages already sit in the same
      // list, so a notify is enough.
      if(pageNumber==0) {
        favoritePgmListView.setAdapter(favoriteProgramListAdapter);
      }
      favoriteProgramListAdapter.notifyDataSetChanged();

    } else {
      // An empty result shows the empty layout, disables the list and reattaches the adapter with
      // the empty list, so no rows from an earlier page remain.
      emptyLayout.setVisibility(View.VISIBLE);
      // 리스트를 다시 초기화하여 사용한다.
      favoritePgmListView.setEnabled(false);
      favoriteProgramListAdapter.setData(pgmPageModel.pgmInfoList);
      favoritePgmListView.setAdapter(favoriteProgramListAdapter);
      favoriteProgramListAdapter.notifyDataSetChanged();
    }
  }

  /** 세팅이 변하면 리스트를 다시 가져온다. */
  public void notifyDatasetChange() {
    // Reloads page 0 after the mode setting may have changed, reading the flag fresh instead of
    // using the cached one.
    settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);

    setLoadingState(true);

    if (settingFavoriteFunction == false) {
      pageNumber = 0;
      requestFavoriteProgram();
    } else {
      pageNumber = 0;
      requestFavoriteProgramFromDB();
    }
  }
  /** 리스트를 초기화 후 다시 가져온다. */
  public void notifyDatasetChangeInit() {
    settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);

    setLoadingState(true);

    // Swaps in an empty model before reloading. This keeps pgmPageModel non-null even if a later
    // step runs before the new data arrives.
    pgmPageModel = new ProgramPageModel();
    pgmPageModel.pgmInfoList = new ArrayList<>();

    favoriteProgramListAdapter.notifyDataSetChanged();

    if (settingFavoriteFunction == false) {
      pageNumber = 0;
      requestFavoriteProgram();
    } else {
      pageNumber = 0;
      requestFavoriteProgramFromDB();
    }
  }

  /**즐겨찾기 목록 요청 meteod */
  public void requestFavoriteProgram() {

    try{
      // Re-reads the flag on each request and keeps the sort bar's visibility in step with it. Any
      // exception here, for example before the view exists, is ignored, so the request still goes
      // out.
      settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
      if(settingFavoriteFunction==true){
        conditionLayout.setVisibility(View.GONE);
      }else{
        conditionLayout.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {}

    // The path given to the constructor becomes the response's messageKey, and success and fail
    // branch on it.
    KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/get_favorite_pgm_list_v2.php");
    httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_favorite_pgm_list_v2.php"));
    httpRequest.addParam("mbrId",memberId);
    httpRequest.addParam("sortCondition",sortCondition);
    httpRequest.addParam("pageNumber",pageNumber);
    httpRequest.addParam("appVersionCode",prefs.getInt("kidstime_app_version_code",0));
    httpRequest.addParam("appPackageName",getActivity().getPackageName());
    httpRequest.requestHttp(this);
  }


  /**DB에서 즐겨찾기 목록 요청 meteod */
  public void requestFavoriteProgramFromDB() {

    try{
      settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
      if(settingFavoriteFunction==true){
        conditionLayout.setVisibility(View.GONE);
      }else{
        conditionLayout.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {}

    // A first page starts a fresh model, while later pages append to the existing one. A non-zero
    // pageNumber therefore needs an earlier page 0 call to have created pgmPageModel.
    if(pageNumber==0){
      pgmPageModel = new ProgramPageModel();
      pgmPageModel.pgmInfoList = new ArrayList<>();
    }

    List<FavoriteProgramRow> all = databaseHelper.getAll();
    int size = all.size();
    // 한 페이지에 50개씩
    int start = pageNumber*50;
    // Pages hold 50 rows. With 120 rows, page 0 covers 0 to 50 with "Y", page 2 covers 100 to 120
    // with "N", and with exactly 100 rows page 1 ends at 100 and already reports "N".
    int end = start + 50;
    if(end >= all.size()) {
      end = all.size();
      hasNextPage = "N";
    }else{
      hasNextPage = "Y";
    }
    pgmPageModel.hasNextPage = hasNextPage;
    // Each database row becomes a PgmInfoClass item. The program id fills both pgmId and
    // pgmMenuId, because the row has no separate menu id.
    for(int i=start;i<end;i++){
      ProgramPageModel ppm = new ProgramPageModel();
      //DB 행을 프로그램 정보로 변환
      ProgramPageModel.PgmInfoClass pgmItem = ppm.new PgmInfoClass();
      pgmItem.pgmId = String.valueOf(all.get(i).getPgm_id());
      pgmItem.pgmMenuId = String.valueOf(all.get(i).getPgm_id());
      pgmItem.pgmNm = all.get(i).getPgm_title();
      pgmItem.apndImgUrl = all.get(i).getPgm_image_url();
      pgmItem.recentUploadDate = all.get(i).getPgm_recent_upload_date();
      // The device's current time, formatted as yyyyMMddHHmmss in the Asia/Seoul zone, stands in
      // for the server time that a server response would carry.
      Date date = new Date();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
      pgmItem.serverCurrentDate = sdf.format(date);
      pgmPageModel.pgmInfoList.add(pgmItem);
    }
    refreshLayout();
  }


  /** 목록 초기화 */
  public void requestInitFavorite() {
    // Empties the local database first, then asks the server to reset its list. success clears the
    // shown list when the server confirms.
    databaseHelper.clear();

    KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/init_favorite_pgm_list.php");
    httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/init_favorite_pgm_list.php"));
    httpRequest.addParam("mbrId",memberId);
    httpRequest.addParam("appVersionCode",prefs.getInt("kidstime_app_version_code",0));
    httpRequest.addParam("appPackageName",getActivity().getPackageName());
    httpRequest.requestHttp(this);
  }

  /** 즐겨찾기 값 제외 */
  public void requestExceptFavorite(String pgmId) {
    // Sends mbrId and the program's menu id. The response has no branch of its own in success, so
    // it only redraws the current model.
    KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/except_favorite_v2.php");
    httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/except_favorite_v2.php"));
    httpRequest.addParam("mbrId",memberId);
    httpRequest.addParam("pgmMenuId",pgmId);
    httpRequest.addParam("appVersionCode",prefs.getInt("kidstime_app_version_code", 0));
    httpRequest.requestHttp(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // sortCondition is saved so that onCreateView can restore the highlighted button and the
    // server sort order.
    outState.putString(KEY_CONTENT, mContent);
    outState.putString("sortCondition", sortCondition);
  }
  /**
   * 문서 정렬조건 버튼 클릭리스너
   */
  View.OnClickListener conditionClickListener  = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Each click clears all three highlights, then marks the clicked button and restarts at page
      // 0.
      pageNumber = 0;
      sortCondition_best.setBackgroundResource(android.R.color.transparent);
      sortCondition_category_srl.setBackgroundResource(android.R.color.transparent);
      sortCondition_title.setBackgroundResource(android.R.color.transparent);
      switch (v.getId()) {
        case R.id.sortContition_best:
          sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
          // The best button sends "all" to the server, not the "best" used as the default.
          sortCondition = "all";
          break;
        case R.id.sortContition_title:
          sortCondition_title.setBackgroundResource(R.drawable.btn_pink_shape);
          sortCondition = "title";
          break;
        case R.id.sortContition_category_srl:
          sortCondition_category_srl.setBackgroundResource(R.drawable.btn_pink_shape);
          sortCondition = "category_srl";
          break;
      }
      pageNumber = 0;
      setLoadingState(true);
      // Sort changes always go to the server, whatever the mode flag says.
      requestFavoriteProgram();
    }
  };
  /**
   * The response for page 0 replaces the whole model. Later pages are parsed into a temporary
   * model, their items are appended, and their hasNextPage is copied over.
   */
  public void success(KidsTimeHttpResponseModel model) {

    if (model.messageKey.equals("/kidstime/get_favorite_pgm_list_v2.php")) {
      if(pageNumber == 0) { //첫 페이지
        pgmPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, model.resultMap);
      } else { //그 외에 페이지
        // Parsing into a separate model keeps the earlier pages' items, which are then extended
        // one by one.
        ProgramPageModel tempPgmPageModel =(ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, model.resultMap);
        //리스트에 합치기
        for(int i=0;i<tempPgmPageModel.pgmInfoList.size();i++){
          pgmPageModel.pgmInfoList.add(tempPgmPageModel.pgmInfoList.get(i));
        }
        //페이지 넘어가기 여부 지정
        pgmPageModel.hasNextPage=tempPgmPageModel.hasNextPage;
      }

    } else if (model.messageKey.equals("/kidstime/init_favorite_pgm_list.php")) {
      // A confirmed reset clears the shown items but keeps the model object.
      CompUtil.showToast(getActivity(), "즐겨찾기가 초기화되었습니다.");
      // Before any list has arrived there is no model yet; the reset leaves an empty one.
      if (pgmPageModel == null) {
        pgmPageModel = new ProgramPageModel();
        pgmPageModel.pgmInfoList = new ArrayList<>();
        pgmPageModel.hasNextPage = "N";
      }
      try {
        pgmPageModel.pgmInfoList.clear();
      } catch (Exception e) {}

    }
    // Every successful response, including an except request, ends here, so pgmPageModel must be
    // non-null by this point.
    refreshLayout();
  }

  @Override
  public void fail(KidsTimeHttpResponseModel model) {
    // A failed list request ends the loading state; a failed next page is asked for again by the
    // next scroll to the bottom.
    if (model.messageKey.equals("/kidstime/get_favorite_pgm_list_v2.php")) {
      if (pageNumber > 0) pageNumber--;
      CompUtil.showToast(getActivity(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
      setLoadingState(false);
    } else if (model.messageKey.equals("/kidstime/init_favorite_pgm_list.php")) {
      CompUtil.showToast(getActivity(), "즐겨찾기 초기화에 실패했습니다.");
    }
  }
  /** pullListener*/
  PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      // Resets to the first page and asks the server without showing the loading overlay.
      pageNumber = 0;
      requestFavoriteProgram();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      // Requests the next server page unless the last response said "N". Any other value, such as
      // "Y", allows it.
      if(!(hasNextPage.equals("N")))
      {
        ++pageNumber;
        requestFavoriteProgram();
      }
    }
  };
}
