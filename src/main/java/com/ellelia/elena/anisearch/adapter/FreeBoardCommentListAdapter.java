/*
 * Binds board comments into list rows and hands every row action to the hosting detail screen.
 * getView reuses or inflates a comment cell, and makeProgramView fills it from the comment at that
 * position. It stores the position as a tag on the clickable views so that onClick and
 * showOptionDialog can find the comment again in commentList. Like, delete, report and reply
 * requests are passed on through a cast of baseContext, so the constructor must receive a
 * FreeBoardDetailActivity. setData must run before addData or removeAll, which use the list
 * directly.
 */
package com.ellelia.elena.anisearch.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelia.elena.anisearch.FreeBoardDetailActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompAlertDialogEditTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FreeBoardCommentListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference as passed to setData, so addData and removeAll also change the caller's
	 * list. It is null until setData runs, which getCount reports as zero rows.
	 */
	public List<BoardPageModel.CommentClass> commentList;
	public Context baseContext;
	public LayoutInflater mInflater;

	private SharedPreferences prefs;
	/**
	 * Member id read once at construction, -1 when the preference is absent. It is compared with
	 * each comment's userSrl to decide whether the delete icon shows.
	 */
	private int memberId;

	public FreeBoardCommentListAdapter(Context context) {
		super();
		baseContext = context;
		mInflater = (LayoutInflater) baseContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		prefs = baseContext.getSharedPreferences("kidstime_pref_name",
				Context.MODE_PRIVATE);
		memberId = prefs.getInt("kidstime_member_id", -1);
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the list view refreshes only when
	 * the caller triggers it.
	 */
	public void setData(List<BoardPageModel.CommentClass> data) {
		this.commentList = data;
	}

	public void addData(BoardPageModel.CommentClass data) {
		this.commentList.add(data);
	}

	public void removeAll() {
		commentList.clear();
	}

	/**
	 * The position doubles as the id, so ids shift when comments are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates only when no recycled row is offered. A recycled row keeps its old listeners,
		// tags and visibility until makeProgramView overwrites them.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.component_board_detail_comment_cell, parent, false);
		}

		makeProgramView(position, convertView);
		return convertView;
	}

	private void makeProgramView(int position, View convertView)
	{

		final BoardPageModel.CommentClass docInfo = commentList.get(position);

		FrameLayout commentCellLayout = (FrameLayout) convertView.findViewById(R.id.commentCellLayout);
		commentCellLayout.setOnClickListener(this);
		// The position tag is how onClick finds the comment. It must be rewritten on every bind
		// because a recycled row moves between positions.
		commentCellLayout.setTag(position);

		// A comment without commentSrl hides the whole cell and returns early. The listener and
		// tag set just above remain in place.
		if(docInfo.commentSrl == null)
		{
			commentCellLayout.setVisibility(View.GONE);
			return;
		}
		// recycled cells may have been hidden by an earlier entry
		commentCellLayout.setVisibility(View.VISIBLE);

		LinearLayout commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.commentLinearLayout);
		// Top-level comments (parentSrl parsing below 1, e.g. "0") and best comments sit flush on
		// white. Every other comment, including one with a null parentSrl, is drawn as a reply:
		// grey background and a 40-pixel left indent.
		if((docInfo.parentSrl != null && Integer.valueOf(docInfo.parentSrl) < 1) || docInfo.isBest)
		{
			commentLinearLayout.setBackgroundColor(baseContext.getResources().getColor(R.color.white));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			commentLinearLayout.setLayoutParams(params);
		}
		else
		{
			commentLinearLayout.setBackgroundColor(baseContext.getResources().getColor(R.color.color_eaeaea));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(40, 0, 0, 0);
			commentLinearLayout.setLayoutParams(params);
		}

		TextView writerText = (TextView) convertView.findViewById(R.id.writerText);
		TextView uploadDayText = (TextView) convertView.findViewById(R.id.uploadDayText);
		TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
		TextView commentLikeText = (TextView) convertView.findViewById(R.id.commentLikeText);

		TextView bestTagText = (TextView) convertView.findViewById(R.id.bestTagText);
		ImageView commentDeleteImageView = (ImageView) convertView.findViewById(R.id.commentDeleteImageView);
		ImageView commentMoreImageView = (ImageView) convertView.findViewById(R.id.commentMoreImageView);
		commentDeleteImageView.setOnClickListener(this);
		commentDeleteImageView.setTag(position);
		commentMoreImageView.setOnClickListener(this);
		commentMoreImageView.setTag(position);
		if(docInfo.isBest)
		{
			bestTagText.setVisibility(View.VISIBLE);
		}
		else
		{
			bestTagText.setVisibility(View.GONE);
		}
		// The more icon carries the row's reply layout under a second tag key, alongside its
		// position tag.
		commentMoreImageView.setTag(R.string.reply_comment_linearlayout_key, convertView.findViewById(R.id.replyCommentLinearLayout));
		commentLikeText.setTag(position);
		commentLikeText.setOnClickListener(this);

		writerText.setText(docInfo.userNick);
		// Content is parsed as HTML, so markup is rendered and entities are decoded instead of
		// shown literally.
		contentText.setText(Html.fromHtml(docInfo.content));
		// The label is the text_like string, a space and votedCount, e.g. a count of 3 gives the
		// label followed by " 3".
		commentLikeText.setText(baseContext.getResources().getString(R.string.text_like) + " " + docInfo.votedCount);
		// Liked state changes only the colour; the count text is the same either way.
		if(docInfo.amILiked)
		{
			commentLikeText.setTextColor(baseContext.getResources().getColor(R.color.color_main));
		}
		else
		{
			commentLikeText.setTextColor(baseContext.getResources().getColor(R.color.color_a4a4a4));
		}
		
		// The delete icon appears only when userSrl parses to the stored member id. With no stored
		// id (-1), it stays hidden unless userSrl is "-1".
		if(Integer.parseInt(docInfo.userSrl) == memberId)
		{
			commentDeleteImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			commentDeleteImageView.setVisibility(View.GONE);
		}

		final EditText replyCommentEditText = (EditText) convertView.findViewById(R.id.replyCommentEditText);
		final Button replyCommentSubmitButton = (Button) convertView.findViewById(R.id.replyCommentSubmitButton);
		// Created on every bind and capturing this row's EditText and docInfo, so a reply always
		// targets the comment the row currently shows.
		final View.OnClickListener submitReplyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.replyCommentSubmitButton) {
					String replyComment = replyCommentEditText.getText().toString().trim();
					((FreeBoardDetailActivity)baseContext).processForRegistReplyComment(replyComment, docInfo.commentSrl);
				}
			}
		};
		replyCommentSubmitButton.setOnClickListener(submitReplyClickListener);
		replyCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					// The keyboard send action reuses the button path by passing the button
					// itself, which satisfies the id check inside onClick.
					submitReplyClickListener.onClick(replyCommentSubmitButton);
					return true;
				}
				return false;
			}
		});

		// regdate is read as fourteen digits, yyyyMMddHHmmss. If parsing fails, the current time
		// stays in currentDate, so the age label is computed as if the comment were just posted.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentDate = new Date();
		try {
			currentDate = dateFormat.parse(docInfo.regdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		uploadDayText.setText(CompUtil.calculateTime(currentDate));
	}

	public int getCount() {
		if(commentList == null)
			return 0;
		else
			return commentList.size();
	}

	public Object getItem(int position) {
		if(commentList == null)
			return null;
		else
			return commentList.get(position);
	}

	@Override
	public void onClick(View v) {

		// Every branch except the more icon reads the position tag set in makeProgramView and
		// indexes commentList with it.
		switch (v.getId())
		{
		case R.id.commentCellLayout:
		{
			int index = (Integer) v.getTag();
			final BoardPageModel.CommentClass cmtInfo = commentList.get(index);

		}
		break;
		// Liking passes both the comment id and the row index to the activity.
		case R.id.commentLikeText:
		{
			int index = (Integer) v.getTag();
			final BoardPageModel.CommentClass cmtInfo = commentList.get(index);
			((FreeBoardDetailActivity) baseContext).processForLikeComment(cmtInfo.commentSrl, index);
		}
		break;
		case R.id.commentDeleteImageView:
		{
			int index = (Integer) v.getTag();
			final BoardPageModel.CommentClass cmtInfo = commentList.get(index);
			((FreeBoardDetailActivity) baseContext).processForDeleteComment(cmtInfo.commentSrl);
		}
		break;
		case R.id.commentMoreImageView:
			showOptionDialog(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a list dialog. Item 0 always reports the comment through processForDeclareComment.
	 * Item 1, reply, exists only for top-level, non-best comments.
	 */
	private void showOptionDialog(final View view)
	{
		int index = (Integer) view.getTag();
		final BoardPageModel.CommentClass moreCmtInfo = commentList.get(index);

		AlertDialog.Builder alertDiaBuilder = new AlertDialog.Builder(baseContext);
		// As in binding, a null parentSrl is not top level. Only non-best top-level comments offer
		// the second option, reply.
		if(moreCmtInfo.parentSrl != null && Integer.valueOf(moreCmtInfo.parentSrl) < 1 && !moreCmtInfo.isBest)
		{
			String[] menuListArray = {
					baseContext.getResources().getString(R.string.option_menu_comment_string1),
					baseContext.getResources().getString(R.string.option_menu_comment_string2)};
			ArrayAdapter optionListAdapter = new ArrayAdapter<String>(
					baseContext,
                    R.layout.component_option_dialog_list_item, R.id.option_item_list_text, menuListArray);
			DialogInterface.OnClickListener myDialogItemClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Do jobs on which item was clicked.

					switch (which){
						case 0 : {
							((FreeBoardDetailActivity) baseContext).processForDeclareComment(moreCmtInfo.commentSrl);
						}
							break;

						// Reply opens a second dialog titled with the author's nickname that posts
						// under this comment's commentSrl.
						case 1 : showReplyCommentDialog(moreCmtInfo.userNick, moreCmtInfo.content, moreCmtInfo.commentSrl);
							break;

						default :
							break;
					}

				}
			};

			alertDiaBuilder.setAdapter(
					optionListAdapter, myDialogItemClickListener);
		}
		else
		{
			String[] menuListArray = {
					baseContext.getResources().getString(R.string.option_menu_comment_string1)};
			ArrayAdapter optionListAdapter = new ArrayAdapter<String>(
					baseContext,
					R.layout.component_option_dialog_list_item, R.id.option_item_list_text, menuListArray);
			DialogInterface.OnClickListener myDialogItemClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Do jobs on which item was clicked.

					switch (which){
						case 0 : {
							((FreeBoardDetailActivity) baseContext).processForDeclareComment(moreCmtInfo.commentSrl);
						}
							break;

						default :
							break;
					}

				}
			};

			alertDiaBuilder.setAdapter(
					optionListAdapter, myDialogItemClickListener);
		}

		final AlertDialog alertDialog = alertDiaBuilder.create();
		// The no-title feature is requested before show(), because window features cannot be
		// requested once the dialog's content has been created.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The attributes object is changed in place before show(), which centres the dialog and
		// wraps its width.
		WindowManager.LayoutParams alertWindowParams = alertDialog.getWindow().getAttributes();
		alertWindowParams.gravity = Gravity.CENTER;
		alertWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		alertDialog.show();
	}

	/**
	 * Prompts for a reply under parentSrl. The title view has an 8-character length filter, which
	 * also applies to setText, so a 10-character nickname is shown as its first 8 characters.
	 */
	private void showReplyCommentDialog(String title, String content, final String parentSrl)
	{
		AlertDialog.Builder editAlertBuilder = new AlertDialog.Builder(baseContext, R.style.AlertDialogBackgroundTransparent);
		final CompAlertDialogEditTextView compEditTextView = new CompAlertDialogEditTextView(baseContext);
		editAlertBuilder.setView(compEditTextView);

		compEditTextView.textTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		compEditTextView.textTitle.setText(title);
		compEditTextView.alertDialogEditText.setHint("답글을 남겨주세요!");

		editAlertBuilder.setPositiveButton("답글등록", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String content = compEditTextView.alertDialogEditText.getText().toString().trim();

				// A reply needs at least two characters after trimming: "a " trims to length 1 and
				// only shows a toast. The dialog closes either way.
				if (content.length() > 1) {

					((FreeBoardDetailActivity) baseContext).processForRegistReplyComment(content, parentSrl);
				} else {

					CompUtil.showToast(baseContext, "두 글자 이상 입력하세요.");
				}
			}
		});

		// Cancelling needs no action, because the button dismisses the dialog on its own.
		editAlertBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Canceled.
			}
		});

		// create alert dialog
		AlertDialog dialog = editAlertBuilder.create();

		WindowManager.LayoutParams alertWindowParams = dialog.getWindow().getAttributes();
		alertWindowParams.gravity = Gravity.CENTER;
		alertWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// show it
		dialog.show();
	}

}
