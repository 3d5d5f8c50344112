/*
 * Binds board posts into list rows and opens the detail screen for a tapped post. getView reuses
 * or inflates a post cell, and makeProgramView fills it from the post at that position: title,
 * HTML content, author, likes, comment count and relative age. It styles the row either as a
 * notice or as a normal post, which can have a NEW badge and an optional linked-title header. The
 * position tag lets onClick find the post again and start FreeBoardDetailActivity for a result, so
 * the constructor needs an Activity as its context.
 */
package com.ellelia.elena.anisearch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.FreeBoardDetailActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FreeBoardListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference from setData and null until then. getCount treats null as empty, while
	 * addData and removeAll need the list to be set.
	 */
	public List<BoardPageModel.DocumentClass> documentList;
	public Context baseContext;
	public LayoutInflater mInflater;
	
	private SharedPreferences prefs;

	public FreeBoardListAdapter(Context context) {
		super();
		baseContext = context;
		mInflater = (LayoutInflater) baseContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
	}

	public void setData(List<BoardPageModel.DocumentClass> data) {
		this.documentList = data;
	}

	public void addData(BoardPageModel.DocumentClass data) {
		this.documentList.add(data);
	}
	
	public void removeAll() {
		documentList.clear();
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates only when no recycled row is offered. Every visibility below is set explicitly
		// on each bind so that a recycled row shows no stale state.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.component_recommend_board_cell, parent, false);
		}

		makeProgramView(position, convertView);
		return convertView;
	}

	private void makeProgramView(int position, View convertView) 
	{

		final BoardPageModel.DocumentClass docInfo = documentList.get(position);
		
		FrameLayout cellLayout = (FrameLayout) convertView.findViewById(R.id.documentCellLayout);
		cellLayout.setOnClickListener(this);
		// onClick reads this tag back. It is rewritten on every bind because recycled rows change
		// position.
		cellLayout.setTag(position);
		
		LinearLayout docLayout = (LinearLayout) convertView.findViewById(R.id.recommendBoardDocumentLayout);
		docLayout.setTag(position);
		
		LinearLayout toonHeaderLayout = (LinearLayout) convertView.findViewById(R.id.recommendBoardToonHeaderLayout);

		TextView docTitleText = (TextView) convertView.findViewById(R.id.docTitleText);
		TextView docContentText = (TextView) convertView.findViewById(R.id.docContentText);
		TextView writerText = (TextView) convertView.findViewById(R.id.writerText);
		TextView likeText = (TextView) convertView.findViewById(R.id.likeText);
		TextView commentCountText = (TextView) convertView.findViewById(R.id.commentCountText);
		TextView uploadDayText = (TextView) convertView.findViewById(R.id.uploadDayText);
		TextView newAlarmText = (TextView) convertView.findViewById(R.id.newAlarmText);
		TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
		NetworkImageView toonImageView = (NetworkImageView) convertView.findViewById(R.id.toonImageView);
		TextView toonNoImageText = (TextView) convertView.findViewById(R.id.toonNoImageText);
		TextView toonTitleText = (TextView) convertView.findViewById(R.id.toonTitleText);
		
		docTitleText.setText(docInfo.title);
		docContentText.setText(Html.fromHtml(docInfo.content));
		writerText.setText(docInfo.userNick);
		likeText.setText("좋아요 " + String.valueOf(docInfo.votedCount));

		// regdate is parsed as yyyyMMddHHmmss. On a parse failure the current time remains, so the
		// age label reads as if the post were just made.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentDate = new Date();
		try {
			currentDate = dateFormat.parse(docInfo.regdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		uploadDayText.setText(CompUtil.calculateTime(currentDate));

		// Characters 2 to 7 of regdate (two-digit year, month and day) are joined into yyMMdd so
		// they can be compared with today's date in the same format.
		String maxDateSt = docInfo.regdate.substring(2, 4) + docInfo.regdate.substring(4, 6) + docInfo.regdate.substring(6, 8);
		String dateFormatString = "yyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		Date yesterdayDate = cal.getTime();

		// Only the exact string "Y" marks a notice. A notice gets a main-coloured title, a 12sp
		// badge with fixed text and no linked header. Any other value, including "y", gets the
		// normal style.
		if(docInfo.isNotice.equals("Y")) {
			docTitleText.setTextColor(baseContext.getResources().getColor(R.color.color_main));
			newAlarmText.setVisibility(View.VISIBLE);
			newAlarmText.setTextSize(12f);
			newAlarmText.setText("공지");
			commentCountText.setVisibility(View.VISIBLE);
			commentCountText.setText("댓글 " + String.valueOf(docInfo.commentCount));
			toonHeaderLayout.setVisibility(View.GONE);
		}
		else {
			docTitleText.setTextColor(baseContext.getResources().getColor(R.color.color_434141));
			// NEW shows only when the post's yyMMdd equals today's date in the device's time zone.
			// A post from late yesterday therefore loses the badge at midnight.
			if (maxDateSt.replace(".", "").equals(sdf.format(new Date(System.currentTimeMillis())))) {
				newAlarmText.setTextSize(11f);
				newAlarmText.setText("NEW");
				newAlarmText.setVisibility(View.VISIBLE);
			} else {
				newAlarmText.setVisibility(View.GONE);
			}
			commentCountText.setVisibility(View.VISIBLE);
			commentCountText.setText("댓글 " + String.valueOf(docInfo.commentCount));

			// The header shows only for a non-empty aniTitle. Inside it, a non-empty
			// aniThumbnailUrl loads through the shared Volley ImageLoader; otherwise a no-image
			// text takes the thumbnail's place.
			if (docInfo.aniTitle != null && docInfo.aniTitle.length() > 0) {
				toonHeaderLayout.setVisibility(View.VISIBLE);
				toonTitleText.setText(docInfo.aniTitle);

				if (docInfo.aniThumbnailUrl != null && docInfo.aniThumbnailUrl.length() > 0) {
					toonImageView.setVisibility(View.VISIBLE);
					toonNoImageText.setVisibility(View.GONE);
					toonImageView.setImageUrl(docInfo.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
				} else {
					toonImageView.setVisibility(View.GONE);
					toonNoImageText.setVisibility(View.VISIBLE);
				}
			} else {
				toonHeaderLayout.setVisibility(View.GONE);
			}
		}
	}

	public int getCount() 
	{
		if(documentList == null)
			return 0;
		else
			return documentList.size();
	}

	public Object getItem(int position) 
	{
		if(documentList == null)
			return null;
		else
			return documentList.get(position);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
		case R.id.documentCellLayout:
			{
				int index = (Integer) v.getTag();
				final BoardPageModel.DocumentClass docInfo = documentList.get(index);

				// The extras carry title, aniCategorySrl under the key pgmMenuId, and docSrl.
				// Request code 5100 lets the launching activity recognise this result in
				// onActivityResult.
				Intent intent = new Intent(baseContext, FreeBoardDetailActivity.class);
				intent.putExtra("title", docInfo.title);
				intent.putExtra("pgmMenuId", docInfo.aniCategorySrl);
				intent.putExtra("docSrl", docInfo.docSrl);

				((Activity) baseContext).startActivityForResult(intent, 5100);
			}
			break;
		default:
			break;
		}
	}

}
