/*
 * Shows the comments of a board post in a list and routes user actions on them to the hosting
 * activity. Each bind reads the comment at its position and hides placeholder rows. Replies get an
 * indent and a grey background, and the delete icon appears only when the comment's user serial
 * matches the member id from shared preferences. Each row's reply box sends its text with that
 * comment's serial as parent. Clicks on the cell, like text, delete icon and more icon all reach
 * this adapter's onClick, which reads the position from the view tag. The more icon opens an
 * option dialog, and its reply item opens a second dialog.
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

import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.AniinfoDetailActivity;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompAlertDialogEditTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List of comments on a board post, with like, delete, report and reply actions sent to
 * AniinfoDetailActivity; the context must be that activity or the casts fail.
 */
public class RecommendBoardCommentListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference. addData and removeAll change it in place, require setData to have been
     * called first, and do not notify the list view.
     */
    public List<BoardPageModel.CommentClass> commentList;
    public Context baseContext;
    public LayoutInflater mInflater;

    private SharedPreferences prefs;
    /**
     * Read once at construction. It is -1 when nothing is stored, so then a delete icon shows only
     * for a user serial of -1.
     */
    private int memberId;

    public RecommendBoardCommentListAdapter(Context c) {
        baseContext = c;
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
    }

    public void setData(List<BoardPageModel.CommentClass> list) {
        commentList = list;
    }

    public void addData(BoardPageModel.CommentClass comment) {
        commentList.add(comment);
    }

    public void removeAll() {
        commentList.clear();
    }

    @Override
    public int getViewTypeCount() {
        // Returns the base value, one view type. Replies and top-level comments therefore share
        // recycled views, and each bind must reset every style it sets.
        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // The view is inflated against the parent to get layout params but not attached, since
            // the list view adds it itself.
            itemView = this.mInflater.inflate(R.layout.component_board_detail_comment_cell, parent, false);
        }

        makeProgramView(position, itemView);

        return itemView;
    }

    private void makeProgramView(final int position, final View convertView) {
        BoardPageModel.CommentClass docInfo = commentList.get(position);

        FrameLayout commentCellLayout = (FrameLayout) convertView.findViewById(R.id.commentCellLayout);
        // The listener and tag are set before the early return below, so hidden rows still carry
        // their current position.
        commentCellLayout.setOnClickListener(this);
        commentCellLayout.setTag(position);

        // Placeholder rows with no comment serial are hidden; rows with one are set visible again,
        // since the view may be recycled from a hidden row.
        if(docInfo.commentSrl == null) {
            commentCellLayout.setVisibility(View.GONE);
            return;
        }
        commentCellLayout.setVisibility(View.VISIBLE);

        LinearLayout commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.commentLinearLayout);
        // A comment with a null parent serial, or a parent serial of 1 or more, gets a grey
        // background and a 40 px left margin unless it is a best comment. Otherwise it gets white
        // and no margin. For example, parentSrl "0" is drawn flush and parentSrl "12" indented.
        // Both branches set fresh params, because a recycled view may still carry the other style.
        if((docInfo.parentSrl == null || Integer.valueOf(docInfo.parentSrl) >= 1) && !docInfo.isBest) {
            commentLinearLayout.setBackgroundColor(baseContext.getResources().getColor(R.color.color_eaeaea));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(40, 0, 0, 0);
            commentLinearLayout.setLayoutParams(params);
        } else {
            commentLinearLayout.setBackgroundColor(baseContext.getResources().getColor(R.color.white));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            commentLinearLayout.setLayoutParams(params);
        }

        final TextView writerText = (TextView) convertView.findViewById(R.id.writerText);
        TextView uploadDayText = (TextView) convertView.findViewById(R.id.uploadDayText);
        final TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
        TextView commentLikeText = (TextView) convertView.findViewById(R.id.commentLikeText);
        TextView bestTagText = (TextView) convertView.findViewById(R.id.bestTagText);
        ImageView commentDeleteImageView = (ImageView) convertView.findViewById(R.id.commentDeleteImageView);
        ImageView commentMoreImageView = (ImageView) convertView.findViewById(R.id.commentMoreImageView);

        commentDeleteImageView.setOnClickListener(this);
        commentDeleteImageView.setTag(position);

        commentMoreImageView.setOnClickListener(this);
        commentMoreImageView.setTag(position);

        if(docInfo.isBest) {
            bestTagText.setVisibility(View.VISIBLE);
        } else {
            bestTagText.setVisibility(View.GONE);
        }

        final LinearLayout replyCommentLinearLayout = (LinearLayout) convertView.findViewById(R.id.replyCommentLinearLayout);
        // Besides its position tag, the more icon carries this row's reply layout under a separate
        // resource key, so both can be read from the clicked view.
        commentMoreImageView.setTag(R.string.reply_comment_linearlayout_key, replyCommentLinearLayout);
        commentLikeText.setTag(position);
        commentLikeText.setOnClickListener(this);
        writerText.setText(docInfo.userNick);
        // Content is parsed as HTML, so markup in a comment is shown as formatting rather than as
        // text.
        contentText.setText(Html.fromHtml(docInfo.content));
        // The like text is the localized label, a space and the vote count, so a count of 3 shows
        // the label followed by " 3".
        commentLikeText.setText(baseContext.getResources().getString(R.string.text_like) + " " + docInfo.votedCount);

        if(docInfo.amILiked) {
            commentLikeText.setTextColor(baseContext.getResources().getColor(R.color.color_main));
        } else {
            commentLikeText.setTextColor(baseContext.getResources().getColor(R.color.color_a4a4a4));
        }

        // userSrl must be a numeric string, since parseInt throws on anything else. The delete
        // icon is shown only when it equals the stored member id.
        if(Integer.parseInt(docInfo.userSrl) == memberId) {
            commentDeleteImageView.setVisibility(View.VISIBLE);
        } else {
            commentDeleteImageView.setVisibility(View.GONE);
        }

        // reply comment logic
        final EditText replyCommentEditText = (EditText) convertView.findViewById(R.id.replyCommentEditText);
        final Button replyCommentSubmitButton = (Button) convertView.findViewById(R.id.replyCommentSubmitButton);
        // A new listener is made on every bind and captures this row's EditText and current
        // comment. A recycled view therefore sends replies for the comment it shows now.
        View.OnClickListener submitReplyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.replyCommentSubmitButton) {
                    // Request registration of the reply comment
                    String comment = replyCommentEditText.getText().toString().trim();
                    ((AniinfoDetailActivity)baseContext).processForRegistReplyComment(comment, docInfo.commentSrl);
                }
            }
        };
        replyCommentSubmitButton.setOnClickListener(submitReplyClickListener);
        // The keyboard's send action reuses the submit listener. Returning true consumes that
        // action, and other actions return false so default handling continues.
        replyCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    submitReplyClickListener.onClick(replyCommentSubmitButton);
                    return true;
                }
                return false;
            }
        });

        // regdate is parsed as yyyyMMddHHmmss. If parsing fails, startDate keeps the current time,
        // and that time is passed to CompUtil.calculateTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date startDate = new Date();
        try {
            startDate = sdf.parse(docInfo.regdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        uploadDayText.setText(CompUtil.calculateTime(startDate));

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        if (commentList == null) {
            return 0;
        } else {
            return commentList.size();
        }
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    @Override
    public Object getItem(int position) {
        if (commentList == null) {
            return null;
        } else {
            return commentList.get(position);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commentCellLayout:
                int position = (Integer) view.getTag();
                BoardPageModel.CommentClass docInfo = commentList.get(position);

                break;
            case R.id.commentMoreImageView:
                showOptionDialog(view);

                break;
            case R.id.commentLikeText:
                // Like and delete pass the comment serial to the activity. Like also passes the
                // row position.
                int commentLikePosition = (Integer) view.getTag();
                BoardPageModel.CommentClass docInfoForLike = commentList.get(commentLikePosition);
                ((AniinfoDetailActivity)baseContext).processForLikeComment(docInfoForLike.commentSrl, commentLikePosition);

                break;
            case R.id.commentDeleteImageView:
                int commentDeletePosition = (Integer) view.getTag();
                BoardPageModel.CommentClass docInfoForDelete = commentList.get(commentDeletePosition);
                ((AniinfoDetailActivity)baseContext).processForDeleteComment(docInfoForDelete.commentSrl);

                break;
        }
    }

    private void showOptionDialog(View view) {
        // The position comes from the tag set on the more icon during binding.
        int menuItemPosition = (Integer) view.getTag();
        final BoardPageModel.CommentClass moreCmtInfo = commentList.get(menuItemPosition);

        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);

        // Replies (a null parent counts as one, as in binding) and best comments only offer
        // reporting; top-level comments also offer a reply.
        if(moreCmtInfo.parentSrl == null || Integer.valueOf(moreCmtInfo.parentSrl) >= 1 || moreCmtInfo.isBest) {
            // A single option, index 0, reports the comment.
            String[] items = new String[] {
                    baseContext.getResources().getString(R.string.option_menu_comment_string1)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    baseContext, R.layout.component_option_dialog_list_item, R.id.option_item_list_text, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch(item) {
                        case 0:
                            ((AniinfoDetailActivity)baseContext).processForDeclareComment(moreCmtInfo.commentSrl);
                            break;
                    }
                }
            });

        } else {
            // Two options: index 0 reports the comment, and index 1 opens the reply dialog with
            // the comment's nickname, content and serial as parent.
            String[] items = new String[]{
                    baseContext.getResources().getString(R.string.option_menu_comment_string1),
                    baseContext.getResources().getString(R.string.option_menu_comment_string2)
            };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    baseContext, R.layout.component_option_dialog_list_item, R.id.option_item_list_text, items);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            ((AniinfoDetailActivity)baseContext).processForDeclareComment(moreCmtInfo.commentSrl);
                            break;
                        case 1:
                            showReplyCommentDialog(moreCmtInfo.userNick, moreCmtInfo.content, moreCmtInfo.commentSrl);
                            break;
                    }
                }
            });
        }

        AlertDialog dialogOptionFilter = builder.create();

        // The title bar is dropped after create but before show, because window features cannot be
        // requested once the dialog's content is installed.
        dialogOptionFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = dialogOptionFilter.getWindow().getAttributes();
        // Centering and content width are set on the window's attributes before show, so the first
        // display already uses them.
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogOptionFilter.show();
    }

    ///////////////// POST REPLY COMMENT DIALOG
    private void showReplyCommentDialog(String userNm, String postTitle, final String parentSrl) {

        // Built with a style that gives the dialog a transparent background, and it shows the
        // custom edit view as its content.
        final AlertDialog.Builder mReplyEditTextAlertDialog = new AlertDialog.Builder(baseContext, R.style.AlertDialogBackgroundTransparent);

        // Set an EditText view to get user input
        final CompAlertDialogEditTextView compEditTextView = new CompAlertDialogEditTextView(baseContext);
        mReplyEditTextAlertDialog.setView(compEditTextView);
        // The filter is set before setText, so a nickname longer than 8 characters is cut to 8
        // when shown.
        compEditTextView.textTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8)});
        compEditTextView.textTitle.setText(userNm);

        compEditTextView.alertDialogEditText.setHint("답글을 남겨주세요!");

        // The dialog closes after this handler runs, whether or not the reply was sent.
        mReplyEditTextAlertDialog.setPositiveButton("답글등록", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String replyText = compEditTextView.alertDialogEditText.getText().toString().trim();
                // The trimmed reply must be at least 2 characters. For example, " a " trims to "a"
                // of length 1 and shows the toast instead of being sent.
                if(replyText.length() > 1) {
                    ((AniinfoDetailActivity)baseContext).processForRegistReplyComment(replyText, parentSrl);
                } else {
                    CompUtil.showToast(baseContext, "두 글자 이상 입력하세요.");
                }


            }
        });

        // Cancel does nothing beyond the dismissal the button already causes.
        mReplyEditTextAlertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });


        // Create the AlertDialog object
        AlertDialog mReplyAlertDialog = mReplyEditTextAlertDialog.create();
        WindowManager.LayoutParams wmlp = mReplyAlertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mReplyAlertDialog.show();
    }


}
