/*
 * Shows a paged, pull-to-refresh grid of programs from the get_pgm_list_v2 endpoint, filtered by a
 * sort choice and a day choice. onCreateView and every filter tap reset pageNumber to 0, show the
 * loading overlay and call requestProgram. Pull-down reloads page 0 without the overlay, and
 * pull-up asks for the next page unless hasNextPage is "N". The fragment is its own HTTP listener:
 * success either replaces pgmPageModel on page 0 or appends the new items to it, then
 * refreshLayout hands the list to the adapter. sortCondition and dayCondition survive recreation
 * through the instance-state bundle.
 */
package com.ellelia.elena.anisearch.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.adapter.BestProgramListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public final class MainBestFragment extends Fragment implements
		KidsTimeHttpRequest.IKidstimeHttpListener {

	private FrameLayout mainBestLayout;
	LinearLayout loadingLayout;
	ImageView loadingImage;

	private PullToRefreshGridView bestPgmGridView;
	private BestProgramListAdapter bestProgramListAdapter;
	/**
	 * Read from preferences in onCreate, -1 when nothing was stored; it is sent as mbrId with
	 * every request.
	 */
	private int memberId;
	private SharedPreferences prefs;
	/**
	 * Accumulated result across pages: replaced on a page-0 success and extended on later pages,
	 * so it stays null until the first success.
	 */
	private ProgramPageModel pgmPageModel;
	/**
	 * Page index sent to the server; 0 means a fresh load that replaces the grid, and higher
	 * values append to it.
	 */
	private int pageNumber = 0;
	/**
	 * Copied from the latest response in refreshLayout; "N" blocks pull-up loading, and any other
	 * value allows it.
	 */
	private String hasNextPage = "N";
	/**
	 * Adapter count taken just before a next-page request, which is the index of the first
	 * appended item the grid scrolls to.
	 */
	private int prevSelectedPosition = -1;
	private int pageNumberPostGrid = 0;
	/**
	 * Sort key sent to the server and saved across recreation; the best button sets it to "all",
	 * while this initial value is "best".
	 */
	private String sortCondition = "best";
	private String dayCondition = "all"; // default
	private TextView sortCondition_best,sortCondition_title,sortCondition_category_srl;
	private TextView day_all,day_1,day_2,day_3,day_4,day_5,day_6,day_0,day_end;

	private static final String KEY_CONTENT = "TestFragment:Content";

	private String mContent = "???";

	/**
	 * Repeats content 20 times joined by single spaces, dropping the trailing space, so "A"
	 * becomes nineteen "A " pairs followed by a final "A", 39 characters in all.
	 */
	public static MainBestFragment newInstance(String content) {
		MainBestFragment fragment = new MainBestFragment();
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

		// Needs the fragment attached, since getActivity() supplies the preferences; memberId is
		// read once here and reused for every request.
		prefs = getActivity().getSharedPreferences("kidstime_pref_name", Activity.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);

		// Restores the repeated text built by newInstance, since a recreated fragment is built
		// without calling it again.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.mainpage_best, null);

		this.mainBestLayout = (FrameLayout) layout.findViewById(R.id.mainBestLayout);
		this.loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
		this.loadingImage = (ImageView) layout.findViewById(R.id.loadingImage);
		this.bestPgmGridView =  (PullToRefreshGridView) layout.findViewById(R.id.bestPgmGridView);

		this.bestProgramListAdapter = new BestProgramListAdapter(getActivity());

		// listener
		bestPgmGridView.setOnRefreshListener(pullListener);

		this.sortCondition_best = (TextView) layout.findViewById(R.id.sortContition_best);
		this.sortCondition_title = (TextView) layout.findViewById(R.id.sortContition_title);
		this.sortCondition_category_srl = (TextView) layout.findViewById(R.id.sortContition_category_srl);

		this.sortCondition_best.setOnClickListener(this.conditionClickListener);
		this.sortCondition_title.setOnClickListener(this.conditionClickListener);
		this.sortCondition_category_srl.setOnClickListener(this.conditionClickListener);


		//default
		if(savedInstanceState != null){
			// getString returns null when the key is absent, which the check below turns into
			// "best"; dayCondition gets its default directly from the two-argument getString.
			this.sortCondition = savedInstanceState.getString("sortCondition");
			this.dayCondition = savedInstanceState.getString("dayCondition", "all");
		}

		if(this.sortCondition == "" || this.sortCondition==null) this.sortCondition = "best";

		// Only the matching button is highlighted; any value other than title or category_srl,
		// including "all", highlights the best button.
		if(this.sortCondition.equalsIgnoreCase("title")){
			this.sortCondition_title.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.sortCondition.equalsIgnoreCase("category_srl")){
			this.sortCondition_category_srl.setBackgroundResource(R.drawable.btn_pink_shape);
		}else{
			this.sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
		}

		this.day_all = (TextView) layout.findViewById(R.id.day_all);
		this.day_1 = (TextView) layout.findViewById(R.id.day_1);
		this.day_2 = (TextView) layout.findViewById(R.id.day_2);
		this.day_3 = (TextView) layout.findViewById(R.id.day_3);
		this.day_4 = (TextView) layout.findViewById(R.id.day_4);
		this.day_5 = (TextView) layout.findViewById(R.id.day_5);
		this.day_6 = (TextView) layout.findViewById(R.id.day_6);
		this.day_0 = (TextView) layout.findViewById(R.id.day_0);
		this.day_end = (TextView) layout.findViewById(R.id.day_end);

		this.day_all.setOnClickListener(this.dayConditionClickListener);
		this.day_1.setOnClickListener(this.dayConditionClickListener);
		this.day_2.setOnClickListener(this.dayConditionClickListener);
		this.day_3.setOnClickListener(this.dayConditionClickListener);
		this.day_4.setOnClickListener(this.dayConditionClickListener);
		this.day_5.setOnClickListener(this.dayConditionClickListener);
		this.day_6.setOnClickListener(this.dayConditionClickListener);
		this.day_0.setOnClickListener(this.dayConditionClickListener);
		this.day_end.setOnClickListener(this.dayConditionClickListener);

		// dayCondition comes back from the bundle after a recreate, else it is the field default
		// "all".
		if(this.dayCondition.equalsIgnoreCase("all")){
			this.day_all.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("1")){
			this.day_1.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("2")){
			this.day_2.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("3")){
			this.day_3.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("4")){
			this.day_4.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("5")){
			this.day_5.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("6")){
			this.day_6.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("0")){
			this.day_0.setBackgroundResource(R.drawable.btn_pink_shape);
		}else if(this.dayCondition.equalsIgnoreCase("end")){
			this.day_end.setBackgroundResource(R.drawable.btn_pink_shape);
		}else{
			this.day_all.setBackgroundResource(R.drawable.btn_pink_shape);
		}

		// Forces a fresh first page so that success replaces the model instead of appending to it.
		pageNumber = 0;
		this.setLoadingState(true);
		requestProgram();
		return layout;
	}

	/**
	 * On true the loading image's drawable must be an AnimationDrawable or the cast throws; on
	 * false the overlay is only hidden and the content frame shown.
	 */
	private void setLoadingState(boolean _isLoading){
		if(_isLoading){
			//loading image
			this.mainBestLayout.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.loadingImage.setVisibility(View.VISIBLE);

			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
			animationDrawable.start();
		}else{
			this.mainBestLayout.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.GONE);
			this.loadingImage.setVisibility(View.GONE);
		}
	}


	/**
	 * Needs pgmPageModel set by success, so it must only run after a response has been parsed.
	 */
	private void refreshLayout() {
		this.hasNextPage = pgmPageModel.hasNextPage;
		this.setLoadingState(false);

		this.bestProgramListAdapter.setData(pgmPageModel.pgmInfoList);

		// A page-0 load sets the adapter again, which redraws the grid from the top; later pages
		// only notify the adapter and scroll to the first new item.
		if (pageNumber == 0) { // 첫번째 로딩 일 때만,
			this.bestPgmGridView.setAdapter(this.bestProgramListAdapter);
		}else{
			this.bestProgramListAdapter.notifyDataSetChanged();
			this.bestPgmGridView.getRefreshableView().smoothScrollToPosition(prevSelectedPosition);
		}

		// Ends the pull indicator for pull-down, pull-up and plain reloads alike; calling it when
		// no pull is active comes after a filter tap or the first load.
		bestPgmGridView.onRefreshComplete();
	}

	PullToRefreshBase.OnRefreshListener2<GridView> pullListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// A pull-down keeps the grid visible (no overlay) and lets success replace the whole
			// model.
			pageNumber = 0;
			requestProgram();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			if(hasNextPage.equals("N")){
				// With no further page, no request is made, so the indicator has to be closed
				// here; it is closed half a second later.
				bestPgmGridView.postDelayed(new Runnable() {

					@Override
					public void run() {
						bestPgmGridView.onRefreshComplete();
					}
				}, 500);

				CompUtil.showToast(getActivity(), getActivity().getString(R.string.pullup_has_nopage));

			}else{
				// With 20 items shown, prevSelectedPosition becomes 20 and pageNumber goes from 0
				// to 1; once the second page arrives, the grid scrolls to index 20, the first new
				// item.
				prevSelectedPosition  = bestProgramListAdapter.getCount();

				pageNumber++;
				requestProgram();
			}
		}
	};

	View.OnClickListener dayConditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pageNumber = 0;
			day_all.setBackgroundResource(android.R.color.transparent);
			day_1.setBackgroundResource(android.R.color.transparent);
			day_2.setBackgroundResource(android.R.color.transparent);
			day_3.setBackgroundResource(android.R.color.transparent);
			day_4.setBackgroundResource(android.R.color.transparent);
			day_5.setBackgroundResource(android.R.color.transparent);
			day_6.setBackgroundResource(android.R.color.transparent);
			day_0.setBackgroundResource(android.R.color.transparent);
			day_end.setBackgroundResource(android.R.color.transparent);
			// After all nine day buttons are cleared, only the tapped one is highlighted, and its
			// id decides the value sent as dayCondition; an unknown id leaves the previous value
			// in place with no highlight.
			switch (v.getId()) {
			case R.id.day_all:
				day_all.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "all";
				break;
			case R.id.day_1:
				day_1.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "1";
				break;
			case R.id.day_2:
				day_2.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "2";
				break;
			case R.id.day_3:
				day_3.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "3";
				break;
			case R.id.day_4:
				day_4.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "4";
				break;
			case R.id.day_5:
				day_5.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "5";
				break;
			case R.id.day_6:
				day_6.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "6";
				break;
			case R.id.day_0:
				day_0.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "0";
				break;
			case R.id.day_end:
				day_end.setBackgroundResource(R.drawable.btn_pink_shape);
				dayCondition = "end";
				break;
			default:
				break;
			}

			pageNumber = 0;
			// Unlike a pull, a filter change shows the overlay while page 0 is reloaded with the
			// new filter.
			setLoadingState(true);
			requestProgram();
		}
	};
	View.OnClickListener conditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			pageNumber = 0;

			sortCondition_best.setBackgroundResource(android.R.color.transparent);
			sortCondition_title.setBackgroundResource(android.R.color.transparent);
			sortCondition_category_srl.setBackgroundResource(android.R.color.transparent);

			// Same pattern as the day buttons: clear all three, highlight the tapped one, store
			// its server value.
			switch (v.getId()) {
			case R.id.sortContition_best:
				sortCondition_best.setBackgroundResource(R.drawable.btn_pink_shape);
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
			default:
				break;
			}

			pageNumber = 0;
			setLoadingState(true);
			requestProgram();
		}
	};

	/**
	 * Sends the current page, filters, member id and app identity; the result comes back through
	 * success or fail on this fragment, matched by the message key.
	 */
	public void requestProgram() {
		String messageKey = "/kidstime/get_pgm_list_v2.php";
		KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest(messageKey);
		httpRequest.setUrl(APIConstants.getRequestApiUrl(messageKey));
		httpRequest.addParam("mbrId",this.memberId);
		httpRequest.addParam("pageNumber", pageNumber);
		httpRequest.addParam("sortCondition",sortCondition);
		httpRequest.addParam("dayCondition",dayCondition);
		// Version code stored in preferences, 0 when it was never written.
		httpRequest.addParam("appVersionCode", this.prefs.getInt("kidstime_app_version_code",0));
		httpRequest.addParam("appPackageName",getActivity().getPackageName());
		httpRequest.requestHttp(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the filters next to mContent so onCreateView can re-highlight the buttons and
		// request the same list after recreation.
		outState.putString(KEY_CONTENT, mContent);
		outState.putString("sortCondition", sortCondition);
		outState.putString("dayCondition", dayCondition);
	}

	@Override
	public void success(KidsTimeHttpResponseModel httpResponseModel) {

		if(httpResponseModel.messageKey.equals("/kidstime/get_pgm_list_v2.php")){
			// Page 0 replaces the whole model, hasNextPage included.
			if(pageNumber == 0){
				pgmPageModel =  (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class,
					httpResponseModel.resultMap);
			}else{
				ProgramPageModel analysisModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, httpResponseModel.resultMap);

				// Later pages are appended item by item to the list already held by the adapter,
				// so refreshLayout's notify shows them without a new adapter.
				for (int i = 0; i < analysisModel.pgmInfoList.size(); i++) {
					pgmPageModel.pgmInfoList.add(analysisModel.pgmInfoList.get(i));
				}

				// Only the newest page's flag matters, so it overwrites the earlier one.
				pgmPageModel.hasNextPage = analysisModel.hasNextPage;
			}
		}

		// Updates hasNextPage, hides the overlay and refreshes the grid for every successful
		// response.
		this.refreshLayout();
	}

	/**
	 * A failed request ends the loading overlay and the refresh indicator; a failed next page is
	 * asked for again on the next pull-up.
	 */
	@Override
	public void fail(KidsTimeHttpResponseModel httpResponseModel) {
		if(httpResponseModel.messageKey.equals("/kidstime/get_pgm_list_v2.php")){
			// A failed page 2 leaves pageNumber at 1, so the next pull-up raises it to 2 again; a
			// failed page 0 stays at 0.
			if(pageNumber > 0) pageNumber--;
			// Shows a fixed error toast to the user.
			CompUtil.showToast(getActivity(), "네트워크에 문제가 있습니다.잠시 후 다시 시도해주세요.");
			this.setLoadingState(false);
			bestPgmGridView.onRefreshComplete();
		}
	}
}
