/*
 * Binds a list of board comments to rows and routes row actions to the hosting
 * AniinfoDetailActivity. Each row shows writer, relative time, HTML content, like count and a best
 * tag; top-level and best comments sit flush on white, while replies are indented on gray. The
 * adapter is itself the click listener for the like text, delete icon, more icon and cell, telling
 * them apart by view id and finding the comment through the position stored in each view's tag.
 * Like, delete, declare and reply requests are forwarded by casting the constructor context to
 * AniinfoDetailActivity, so the adapter must be created with that activity.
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

import com.ellelia.elena.anisearch.AniinfoDetailActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompAlertDialogEditTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AniinfoDetailCommentListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context baseContext;

    public List<BoardPageModel.CommentClass> commentList;

    private SharedPreferences prefs;
    public LayoutInflater mInflater;

    /**
     * Member id read once in the constructor, -1 when none is stored; a row shows its delete icon
     * only when its userSrl parses to this value.
     */
    private int memberId;

    public AniinfoDetailCommentListAdapter(Context context) {

        baseContext = context;
        // The stored member id is read here only, so a change to it after creation is not seen by
        // this adapter.
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
    }

    /**
     * Keeps the caller's list object itself, so later changes to it, and those made by addData or
     * removeAll, show up after notifyDataSetChanged.
     */
    public void setData(List<BoardPageModel.CommentClass> list) {

        this.commentList = list;

    }

    /**
     * commentList must already be set through setData with a mutable list before this or removeAll
     * is called; neither method notifies the list view.
     */
    public void addData(BoardPageModel.CommentClass cmtInfo) {
        commentList.add(cmtInfo);
    }

    public void removeAll() {
        commentList.clear();
    }

    @Override
    public int getViewTypeCount() {

        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {

        // Zero rows until setData is called with a list.
        if (commentList == null) {
            return 0;
        }
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {

        if (commentList == null) {
            return null;
        }

        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is the position, so ids shift when comments are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused, and a recycled view keeps the visibility, colors, margins, tags and
        // listeners of its previous comment, so makeProgramView sets each of them again for every
        // position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.component_board_detail_comment_cell, parent, false);
        }

        makeProgramView(position, convertView);

        return convertView;
    }

    /**
     * 프로그램 View
     */
    private void makeProgramView(final int position, View v) {

        // getView asks only for positions below getCount, so the index is within commentList.
        final BoardPageModel.CommentClass docInfo = commentList.get(position);

        FrameLayout commentCellLayout = (FrameLayout) v.findViewById(R.id.commentCellLayout);
        commentCellLayout.setOnClickListener(this);
        // Position tags let the shared onClick find the comment; they are set on each bind because
        // a reused view may now show another row.
        commentCellLayout.setTag(position);

        if(docInfo.commentSrl==null)
        {
            // A row without commentSrl is hidden; rows with one are set visible again below,
            // since the view may be recycled from a hidden row.
            commentCellLayout.setVisibility(View.GONE);
            return;
        }
        commentCellLayout.setVisibility(View.VISIBLE);

        LinearLayout commentLinearLayout = (LinearLayout) v.findViewById(R.id.commentLinearLayout);

        // && binds tighter than ||, so the test is (parentSrl set and below 1) or best. For
        // example parentSrl "0" gives a white, unindented row, "17" gives a gray row with a
        // 40-pixel left margin, and a null parentSrl on a non-best comment is styled as a reply. A
        // non-numeric parentSrl throws NumberFormatException.
        if(docInfo.parentSrl != null && Integer.valueOf(docInfo.parentSrl) < 1 || docInfo.isBest) {
            commentLinearLayout.setBackgroundColor(baseContext.getResources().getColor(R.color.white));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0,0);
            commentLinearLayout.setLayoutParams(lp);
        }
        else {
            commentLinearLayout.setBackgroundColor(baseContext.getResources().getColor(R.color.color_eaeaea));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(40, 0, 0,0);
            commentLinearLayout.setLayoutParams(lp);
        }

        TextView writerText = (TextView) v.findViewById(R.id.writerText);
        TextView uploadDayText = (TextView) v.findViewById(R.id.uploadDayText);
        TextView contentText = (TextView) v.findViewById(R.id.contentText);
        TextView commentLikeText = (TextView) v.findViewById(R.id.commentLikeText);
        TextView bestTagText = (TextView) v.findViewById(R.id.bestTagText);
        ImageView commentDeleteImageView = (ImageView) v.findViewById(R.id.commentDeleteImageView);
        ImageView commentMoreImageView = (ImageView) v.findViewById(R.id.commentMoreImageView);

        commentDeleteImageView.setOnClickListener(this);
        commentDeleteImageView.setTag(position);

        commentMoreImageView.setOnClickListener(this);
        commentMoreImageView.setTag(position);

        if(docInfo.isBest)
            bestTagText.setVisibility(View.VISIBLE);
        else
            bestTagText.setVisibility(View.GONE);


        commentMoreImageView.setTag(R.string.reply_comment_linearlayout_key, v.findViewById(R.id.replyCommentLinearLayout));

        commentLikeText.setTag(position);
        commentLikeText.setOnClickListener(this);

        writerText.setText(docInfo.userNick);
        // content is parsed as HTML, so markup in it is rendered rather than shown as text.
        contentText.setText(Html.fromHtml(docInfo.content));
        commentLikeText.setText(baseContext.getResources().getString(R.string.text_like) + " " + docInfo.votedCount);
        // The like text takes the main color when the user has liked the comment, otherwise the
        // gray.
        if(docInfo.amILiked) {
            commentLikeText.setTextColor(baseContext.getResources().getColor(R.color.color_main));
        }
        else {
            commentLikeText.setTextColor(baseContext.getResources().getColor(R.color.color_a4a4a4));
        }

        // userSrl must hold a number or parseInt throws; with memberId at -1 no comment matches
        // unless its userSrl is also -1.
        if(Integer.parseInt(docInfo.userSrl)==memberId) {
            commentDeleteImageView.setVisibility(View.VISIBLE);
        }
        else {
            commentDeleteImageView.setVisibility(View.GONE);
        }

        final EditText replyCommentEditText = (EditText)v.findViewById(R.id.replyCommentEditText);
        final Button replyCommentSubmitButton = (Button)v.findViewById(R.id.replyCommentSubmitButton);

        // Sends the trimmed inline reply with this row's commentSrl; the id check lets the editor
        // action below reuse it by passing the submit button as the view. Unlike the dialog path,
        // no minimum length is checked here.
        final View.OnClickListener submitReplyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.replyCommentSubmitButton) {
                    final String replyString = replyCommentEditText.getText().toString().trim();
                    ((AniinfoDetailActivity)baseContext).processForRegistReplyComment(replyString, docInfo.commentSrl);
                }
            }
        };

        replyCommentSubmitButton.setOnClickListener(submitReplyClickListener);

        replyCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action is consumed; other editor actions return false and get the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitReplyClickListener.onClick(replyCommentSubmitButton);
                    return true;
                }
                return false;
            }
        });

        // regdate is parsed as fourteen digits, year through second; if parsing fails, the current
        // time from the Date created below is what gets passed to calculateTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date setDate = new Date();

        try {
            setDate = simpleDateFormat.parse(docInfo.regdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String date = CompUtil.calculateTime(setDate);

        uploadDayText.setText(date);
    }

    @Override
    public void onClick(View v) {

        // The cell layout also routes clicks here but has no case, so a tap on the cell itself
        // does nothing in this method.
        switch (v.getId()) {
            case R.id.commentLikeText:
                // The tag holds the Integer set during binding; the cast unboxes it.
                int position = (int)v.getTag();
                BoardPageModel.CommentClass cmtInfo = commentList.get(position);

                ((AniinfoDetailActivity)baseContext).processForLikeComment(cmtInfo.commentSrl, position);
                break;
            case R.id.commentDeleteImageView:
                position = (int)v.getTag();
                cmtInfo = commentList.get(position);

                ((AniinfoDetailActivity)baseContext).processForDeleteComment(cmtInfo.commentSrl);
                break;
            case R.id.commentMoreImageView: {
                showOptionDialog(v);
                break;
            }
        }
    }

    private void showOptionDialog(View v) {

        int position = (int)v.getTag();
        final BoardPageModel.CommentClass moreCmtInfo = commentList.get(position);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(baseContext);

        // Same test as the row styling plus !isBest: top-level comments that are not best get two
        // options, declare and reply, while replies and best comments get only declare. Item
        // indexes follow the array order, so the cases must match it.
        if(moreCmtInfo.parentSrl != null && Integer.valueOf(moreCmtInfo.parentSrl) < 1 && !moreCmtInfo.isBest) {

            final String[] items = {
                    baseContext.getResources().getString(R.string.option_menu_comment_string1),
                    baseContext.getResources().getString(R.string.option_menu_comment_string2)
            };
            builder.setAdapter(new ArrayAdapter<>(baseContext, R.layout.component_option_dialog_list_item, R.id.option_item_list_text, items),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            switch (item) {
                                case 0:
                                    ((AniinfoDetailActivity) baseContext).processForDeclareComment(moreCmtInfo.commentSrl);
                                    break;
                                case 1:
                                    showReplyCommentDialog(moreCmtInfo.userNick, moreCmtInfo.content, moreCmtInfo.commentSrl);
                                    break;
                            }
                        }
                    });
        }
        else {
            final String[] items = {
                    baseContext.getResources().getString(R.string.option_menu_comment_string1)
            };
            builder.setAdapter(new ArrayAdapter<>(baseContext, R.layout.component_option_dialog_list_item, R.id.option_item_list_text, items),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            switch (item) {
                                case 0:
                                    ((AniinfoDetailActivity) baseContext).processForDeclareComment(moreCmtInfo.commentSrl);
                                    break;
                            }
                        }
                    });
        }

        final AlertDialog alert = builder.create();
        // This has to run before show(), because the dialog's content is installed when it is
        // first shown.
        alert.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // The attributes object is changed in place before show(), making the dialog centered and
        // as wide as its content.
        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER; //위치 설정
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.show();
    }

    /**
     * commentSrl is the comment the reply attaches to; the title shows the writer's nickname.
     */
    private void showReplyCommentDialog(String userName, String content, final String commentSrl) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(baseContext, R.style.AlertDialogBackgroundTransparent);
        final CompAlertDialogEditTextView compEditTextView = new CompAlertDialogEditTextView(baseContext);
        builder.setView(compEditTextView);

        InputFilter[] filters = new InputFilter[1];
        // The filter also applies to setText, so a nickname longer than eight characters is cut to
        // its first eight; for example a ten-character nickname loses its last two.
        filters[0] = new InputFilter.LengthFilter(8);
        compEditTextView.textTitle.setFilters(filters);
        compEditTextView.textTitle.setText(userName);
        compEditTextView.alertDialogEditText.setHint("답글을 남겨주세요!");

        builder.setPositiveButton("답글등록", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 확인버튼 클릭시 설정
                String inputString = compEditTextView.alertDialogEditText.getText().toString().trim();
                // At least two characters are required after trimming: "a" is rejected with a
                // toast, while "ok" is sent. The dialog closes either way, so rejected text is
                // lost.
                if(inputString.length() > 1) {
                    ((AniinfoDetailActivity)baseContext).processForRegistReplyComment(inputString, commentSrl);

                }
                else {
                    CompUtil.showToast(baseContext, "두 글자 이상 입력하세요.");
                }
            }
        });

        // The empty listener still closes the dialog, since AlertDialog dismisses itself when any
        // of its buttons is pressed.
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = builder.create();

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER; //위치 설정
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
    }
}
