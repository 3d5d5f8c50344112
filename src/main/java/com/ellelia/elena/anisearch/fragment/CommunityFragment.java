/*
 * Shows one of two community boards, recommend or free, as a paged pull-to-refresh list whose
 * headers are a write-post cell and a web banner. boardCondition picks the board and pageNumber
 * the page; every load goes out through requestRecommendBoard or requestFreeBoard, and this
 * fragment, as listener, gets the reply in success or fail. success replaces boardPageModel for
 * page 0 or appends the new page to it, then refreshLayout shows the list or the empty view.
 * setLoadingState swaps the content for a loading animation and blocks the write cell while a
 * request runs. onCreate must read the preferences before onCreateView, since each request reads
 * memberId and prefs.
 */
package com.ellelia.elena.anisearch.fragment;

import android.content.Intent;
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

import com.ellelia.elena.anisearch.FreeBoardRegistActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.RecommendBoardRegistActivity;
import com.ellelia.elena.anisearch.adapter.FreeBoardListAdapter;
import com.ellelia.elena.anisearch.adapter.RecommendBoardListAdapter;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompWebBannerView;
import com.ellelia.elena.anisearch.view.CompWriteBoardView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Description : 메인 커뮤니티
 * 
 */

public final class CommunityFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {
	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "CommunityFragment:Content";

	private FrameLayout mainCommunityLayout;
	LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ImageView refreshImage;
	ImageView loadingImage;

	private PullToRefreshListView communityListView;
	private RecommendBoardListAdapter communityRecommendListAdapter;
	private FreeBoardListAdapter communityFreeListAdapter;
	private CompWriteBoardView writeBoardView;
	private CompWebBannerView webBannerView;
	private CompWriteBoardView empty_writeBoardView;

	/**
	 * Member id from preferences, -1 when none is stored; sent as mbrId on every board request.
	 */
	private int memberId;

	SharedPreferences prefs;

	private BoardPageModel boardPageModel;

	private TextView boardContition_recommend, boardContition_free;

	/**
	 * Zero-based page of the current board: 0 makes success replace the list, a higher value makes
	 * it append.
	 */
	private int pageNumber = 0;
	/**
	 * "N" stops a pull-up from requesting more; refreshLayout copies it from each reply.
	 */
	private String hasNextPage = "N";
	private int prevSelectedPosition = -1;
	private String bannerOpt = "1";
	/**
	 * Either "recommend" or "free", compared ignoring case; it picks the request, the adapter and
	 * the write screen to open.
	 */
	private String boardCondition = "recommend";

	private LinearLayout writeBoardCellLayout;
	private TextView writeBoardText;
	
	/**
	 * Builds mContent as content repeated 20 times with single spaces between: for "ab" the
	 * builder holds "ab " twenty times, and deleting the trailing space leaves 59 characters.
	 */
	public static CommunityFragment newInstance(String content) {
		CommunityFragment fragment = new CommunityFragment();
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}

		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();

		return fragment;
	}

	/**
	 * Kept when the fragment is not made by newInstance; this class only saves and restores it.
	 */
	private String mContent = "???";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getActivity().getSharedPreferences("kidstime_pref_name", getActivity().MODE_PRIVATE);

		// -1 and "1" are the defaults when these keys were never stored.
		memberId = prefs.getInt("kidstime_member_id", -1);
		bannerOpt = prefs.getString("kidstime_banner_opt", "1");

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View vw = inflater.inflate(R.layout.mainpage_community, null);

		mainCommunityLayout = (FrameLayout) vw.findViewById(R.id.mainCommunityLayout);
		emptyLayout = (LinearLayout) vw.findViewById(R.id.emptyLayout);
		refreshImage = (ImageView) vw.findViewById(R.id.refreshImage);
		empty_writeBoardView = (CompWriteBoardView) vw.findViewById(R.id.empty_writeBoardView);
		// Reloads the current board at the current pageNumber when the refresh icon in the empty
		// view is tapped.
		refreshImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoadingState(true);
				if (boardCondition.equalsIgnoreCase("recommend")) {
					requestRecommendBoard();
				} else if (boardCondition.equalsIgnoreCase("free")) {
					requestFreeBoard();
				}
			}
		});

		empty_writeBoardView.setOnClickListener(this);

		loadingLayout = (LinearLayout) vw.findViewById(R.id.loadingLayout);
		loadingImage = (ImageView) vw.findViewById(R.id.loadingImage);
		communityListView = (PullToRefreshListView) vw.findViewById(R.id.communityListView);
		communityRecommendListAdapter = new RecommendBoardListAdapter(getActivity());
		communityFreeListAdapter = new FreeBoardListAdapter(getActivity());
		communityListView.setOnRefreshListener(pullListener);

		writeBoardView = new CompWriteBoardView(getActivity());
		// Both headers are added before any adapter is set, which older ListView versions require;
		// they scroll with the list.
		communityListView.getRefreshableView().addHeaderView(writeBoardView);
		writeBoardCellLayout = (LinearLayout) writeBoardView.findViewById(R.id.writeBoardCellLayout);
		writeBoardText = (TextView) writeBoardView.findViewById(R.id.writeBoardText);
		writeBoardCellLayout.setOnClickListener(this);
		// Stays disabled until the first load ends in setLoadingState(false).
		writeBoardCellLayout.setEnabled(false);

		webBannerView = new CompWebBannerView(getActivity());
		communityListView.getRefreshableView().addHeaderView(webBannerView);

		boardContition_recommend = (TextView) vw.findViewById(R.id.boardContition_recommend);
		boardContition_free = (TextView) vw.findViewById(R.id.boardContition_free);
		boardContition_recommend.setOnClickListener(conditionClickListener);
		boardContition_free.setOnClickListener(conditionClickListener);

		if (savedInstanceState != null) {
			// getString gives null when the key is missing, which the check below turns into
			// "recommend".
			boardCondition = savedInstanceState.getString("boardCondition");
		}
		if (boardCondition == "" || boardCondition == null) {
			boardCondition = "recommend";
		}

		if (boardCondition.equalsIgnoreCase("free")) {
			boardContition_free.setBackgroundResource(R.drawable.btn_pink_shape);
		} else {
			boardContition_recommend.setBackgroundResource(R.drawable.btn_pink_shape);
		}

		// First load of the chosen board; pageNumber is still 0 for a new fragment.
		setLoadingState(true);

		if (boardCondition.equalsIgnoreCase("recommend")) {
			requestRecommendBoard();
		} else if (boardCondition.equalsIgnoreCase("free")) {
			requestFreeBoard();
		}

		return vw;
	}

	/**
	 * The loading image's drawable must be an AnimationDrawable, or the cast below throws.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			mainCommunityLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			((AnimationDrawable) loadingImage.getDrawable()).start();
			writeBoardCellLayout.setEnabled(false);
		} else {
			mainCommunityLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			writeBoardCellLayout.setEnabled(true);
		}
	}

	/**
	 * Needs boardPageModel from success. For page 0 the adapter is set anew, which puts the list
	 * back at the top; for later pages only notifyDataSetChanged runs, so the scroll position
	 * stays. An empty list shows emptyLayout and disables the list, which turns off pulling. Every
	 * branch calls onRefreshComplete to close the pull indicator.
	 */
	private void refreshLayout() {
		hasNextPage = boardPageModel.hasNextPage;
		setLoadingState(false);

		if (boardCondition.equalsIgnoreCase("recommend")) {
			if (boardPageModel.documentList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				communityListView.setEnabled(true);
				// The adapter gets the same documentList object that success appends later pages
				// to.
				communityRecommendListAdapter.setData(boardPageModel.documentList);
				if (pageNumber == 0) {
					communityListView.setAdapter(communityRecommendListAdapter);
				} else {
					communityRecommendListAdapter.notifyDataSetChanged();
				}
				communityListView.onRefreshComplete();
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				communityListView.setEnabled(false);
				communityRecommendListAdapter.setData(boardPageModel.documentList);
				communityListView.setAdapter(communityRecommendListAdapter);
				communityListView.onRefreshComplete();
			}
		} else if (boardCondition.equalsIgnoreCase("free")) {

			if (boardPageModel.documentList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				communityListView.setEnabled(true);
				communityFreeListAdapter.setData(boardPageModel.documentList);

				if (pageNumber == 0) {
					communityListView.setAdapter(communityFreeListAdapter);
				} else {
					communityFreeListAdapter.notifyDataSetChanged();
				}

				communityListView.onRefreshComplete();
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				communityListView.setEnabled(false);
				communityFreeListAdapter.setData(boardPageModel.documentList);
				communityListView.setAdapter(communityFreeListAdapter);
				communityListView.onRefreshComplete();
			}

		}
	}

	/**
	 * 추천글 가져오기.
	 */
	public void requestRecommendBoard() {
		// The path given to the constructor comes back as messageKey, which success and fail
		// compare against, so it must match the strings checked there.
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_recommend_board_document_list.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_recommend_board_document_list.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pageNumber", pageNumber);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", getActivity().getPackageName());

		request.requestHttp(this);
	}

	public void requestFreeBoard() {
		// Same parameters as the recommend request; only the path differs.
		KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_free_board_document_list.php");
		request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_free_board_document_list.php"));
		request.addParam("mbrId", memberId);
		request.addParam("pageNumber", pageNumber);
		request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
		request.addParam("appPackageName", getActivity().getPackageName());
		request.requestHttp(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// boardCondition is saved so a recreated view reopens the same tab; pageNumber is not
		// saved, so a new fragment starts at page 0.
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putString("boardCondition", boardCondition);
	}

	@Override
	public void success(KidsTimeHttpResponseModel model) {
		// Only the board shown now takes its reply; a late reply for the other board, after
		// switching boards, is dropped.
		if (boardCondition.equalsIgnoreCase("recommend") && model.messageKey.equals("/kidstime/get_recommend_board_document_list.php")) {
			// Page 0 replaces the whole model, so documents from an earlier board or refresh are
			// dropped.
			if (pageNumber == 0) {
				boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
			} else {
				// For a later page only hasNextPage, pageNumber and the documents are taken from
				// the reply; for example 10 stored and 7 new documents leave 17 in the same list.
				BoardPageModel pagingData = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
				this.boardPageModel.hasNextPage = pagingData.hasNextPage;
				this.boardPageModel.pageNumber = pagingData.pageNumber;

				for (int i = 0; i < pagingData.documentList.size(); i++) {
					this.boardPageModel.documentList.add(pagingData.documentList.get(i));
				}
			}

		} else if (boardCondition.equalsIgnoreCase("free") && model.messageKey.equals("/kidstime/get_free_board_document_list.php")) {
			if (pageNumber == 0) {
				boardPageModel = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
			} else {
				BoardPageModel pagingData = (BoardPageModel) KidsTimeGson.convertJson2Model(BoardPageModel.class, model.resultMap);
				this.boardPageModel.hasNextPage = pagingData.hasNextPage;
				this.boardPageModel.pageNumber = pagingData.pageNumber;

				for (int i = 0; i < pagingData.documentList.size(); i++) {
					this.boardPageModel.documentList.add(pagingData.documentList.get(i));
				}
			}

		} else {
			return;
		}

		// Runs only for a reply that matched the current board.
		refreshLayout();
	}

	@Override
	public void fail(KidsTimeHttpResponseModel model) {
		// Either board's failure hides the loading state and shows a toast.
		if (model.messageKey.equals("/kidstime/get_recommend_board_document_list.php") || model.messageKey.equals("/kidstime/get_free_board_document_list.php")) {
			CompUtil.showToast(getActivity(), "로딩에 실패했습니다.잠시 후 다시 시도해주세요.");
			setLoadingState(false);
			// A failed next page is asked for again by the next pull-up.
			if (pageNumber > 0) {
				pageNumber--;
			}
			// Ends a pull indicator left open by the failed request.
			communityListView.onRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of both boards' write screens (5000, 5100) reach MainActivity through their
		// next_process extra, and MainActivity reloads this list once through the entries below.
	}

	/**
	 * Public entry for callers outside this fragment to reload after a write; the list is
	 * reloaded from page 0.
	 */
	public void activityResultRequestRecommendBoard() {
		pageNumber = 0;
		setLoadingState(true);
		requestRecommendBoard();
	}

	/**
	 * Same reload for the free board.
	 */
	public void activityResultRequestFreeBoard() {
		pageNumber = 0;
		setLoadingState(true);
		requestFreeBoard();
	}

	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down goes back to page 0 without the loading layout, since the pull header
			// shows progress instead.
			pageNumber = 0;
			if (boardCondition.equalsIgnoreCase("recommend")) {
				requestRecommendBoard();
			} else if (boardCondition.equalsIgnoreCase("free")) {
				requestFreeBoard();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (hasNextPage.equals("N")) {
				// With no next page, the indicator is closed after 500 ms and nothing is
				// requested.
				communityListView.postDelayed(new Runnable() {
					public void run() {
						communityListView.onRefreshComplete();
					}
				}, 500);
			} else {
				// Incremented before the request so that it carries the next page; fail steps it
				// back on error.
				pageNumber++;

				if (boardCondition.equalsIgnoreCase("recommend")) {
					requestRecommendBoard();
				} else if (boardCondition.equalsIgnoreCase("free")) {
					requestFreeBoard();
				}
			}
		}
	};

	View.OnClickListener conditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both tabs lose their highlight and the chosen one gets it; tapping the tab already
			// selected also reloads it from page 0.
			pageNumber = 0;
			boardContition_recommend.setBackgroundResource(android.R.color.transparent);
			boardContition_free.setBackgroundResource(android.R.color.transparent);

			switch (v.getId()) {
			case R.id.boardContition_recommend:
				boardContition_recommend.setBackgroundResource(R.drawable.btn_pink_shape);
				boardCondition = "recommend";
				pageNumber = 0;
				setLoadingState(true);
				requestRecommendBoard();
				break;
			case R.id.boardContition_free:
				boardContition_free.setBackgroundResource(R.drawable.btn_pink_shape);
				boardCondition = "free";
				pageNumber = 0;
				setLoadingState(true);
				requestFreeBoard();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Request code 5000 marks the recommend write screen and 5100 the free one; the header
		// cell only fires once a load has finished, because setLoadingState enables it only then.
		switch (v.getId()) {
		case R.id.empty_writeBoardView:
			// Same launch as the header write cell.
			if (boardCondition.equalsIgnoreCase("recommend")) {
				startActivityForResult(new Intent(getActivity(), RecommendBoardRegistActivity.class),
						5000);
			} else if (boardCondition.equalsIgnoreCase("free")) {
				startActivityForResult(new Intent(getActivity(), FreeBoardRegistActivity.class),
						5100);
			}
			break;

		case R.id.writeBoardCellLayout:
			if (boardCondition.equalsIgnoreCase("recommend")) {
				startActivityForResult(new Intent(getActivity(), RecommendBoardRegistActivity.class),
						5000);
			} else if (boardCondition.equalsIgnoreCase("free")) {
				startActivityForResult(new Intent(getActivity(), FreeBoardRegistActivity.class),
						5100);
			}
			break;
		default:
			break;
		}

	}
}
