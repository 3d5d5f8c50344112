/*
 * Fills a list of board posts into reusable cells and opens a detail screen when a cell is tapped.
 * Callers hand it a list with setData and may then append to it or clear it in place. The list
 * view asks getCount and getView for each row; getView inflates a cell only when none is recycled,
 * then rebinds every field through makeProgramView. Each cell frame carries its row position as a
 * tag, and onClick reads that tag to find the post and start AniinfoDetailActivity for a result.
 * Notice posts and ordinary posts get different title colors, badges and header visibility.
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
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.AniinfoDetailActivity;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.BoardPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecommendBoardListAdapter extends BaseAdapter implements View.OnClickListener {
    public Context baseContext;
    public LayoutInflater mInflater;

    /**
     * Held by reference, not copied, so addData and removeAll change the caller's own list. It
     * stays null until setData is called: getCount then reports zero and getItem returns null, but
     * addData and removeAll need it set.
     */
    public List<BoardPageModel.DocumentClass> documentList;

    private SharedPreferences prefs;

    public RecommendBoardListAdapter(Context context) {
        this.baseContext = context;
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    }

    public void setData(List<BoardPageModel.DocumentClass> adapterVO) {
        this.documentList = adapterVO;
    }

    public void addData(BoardPageModel.DocumentClass newAdapterVO) {
        this.documentList.add(newAdapterVO);
    }

    public void removeAll() {
        this.documentList.clear();
    }

    /**
     * Returns the BaseAdapter default of one view type, so every row shares one cell layout and
     * any recycled view can be rebound for any position.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled cell is reused as it stands, so makeProgramView must set or reset each
        // visibility it controls; both the notice and non-notice branches set the badge, the
        // comment count and the header.
        if (view == null) {
            view = mInflater.inflate(R.layout.component_recommend_board_cell, parent, false);
        }

        makeProgramView(position, view);

        return view;
    }

    private void makeProgramView(int position, View view) {
        final BoardPageModel.DocumentClass data = documentList.get(position);

        FrameLayout cellLayout = (FrameLayout) view.findViewById(R.id.documentCellLayout);
        cellLayout.setOnClickListener(this);
        // The tag carries the row position to onClick, which casts it back to an int.
        cellLayout.setTag(position);

        LinearLayout docLayout = (LinearLayout) view.findViewById(R.id.recommendBoardDocumentLayout);
        docLayout.setTag(position);

        LinearLayout toonHeaderLayout = (LinearLayout) view.findViewById(R.id.recommendBoardToonHeaderLayout);

        TextView docTitleText = (TextView) view.findViewById(R.id.docTitleText);
        TextView docContentText = (TextView) view.findViewById(R.id.docContentText);
        TextView writerText = (TextView) view.findViewById(R.id.writerText);
        TextView likeText = (TextView) view.findViewById(R.id.likeText);
        TextView commentCountText = (TextView) view.findViewById(R.id.commentCountText);
        TextView uploadDayText = (TextView) view.findViewById(R.id.uploadDayText);
        TextView newAlarmText = (TextView) view.findViewById(R.id.newAlarmText);
        TextView noImageText = (TextView) view.findViewById(R.id.noImageText);

        NetworkImageView toonImageView = (NetworkImageView) view.findViewById(R.id.toonImageView);
        TextView toonNoImageText = (TextView) view.findViewById(R.id.toonNoImageText);
        TextView toonTitleText = (TextView) view.findViewById(R.id.toonTitleText);

        docTitleText.setText(data.title);
        // The content is parsed as HTML, so its markup renders as styled text rather than literal
        // tags.
        docContentText.setText(Html.fromHtml(data.content));
        writerText.setText(data.userNick);
        likeText.setText("좋아요 " + String.valueOf(data.votedCount));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // Starts at the current time, so if regdate does not parse, the relative-time label is
        // computed from now instead of failing.
        Date writeDate = new Date();
        try {
            writeDate = sdf.parse(data.regdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String uploadDay = CompUtil.calculateTime(writeDate);
        uploadDayText.setText(uploadDay);

        // Takes characters 2 to 7 of regdate, which in the yyyyMMddHHmmss layout are the two-digit
        // year, month and day, to form a yyMMdd string. Regdate must have at least eight
        // characters or substring throws.
        String editDate = data.regdate.substring(2, 4) + data.regdate.substring(4, 6) + data.regdate.substring(6, 8);
        SimpleDateFormat updateSDF = new SimpleDateFormat("yyMMdd");
        Calendar newDate = Calendar.getInstance();
        newDate.add(Calendar.DATE, -1);
        Date recentDate = new Date(newDate.getTimeInMillis());

        // isNotice must be non-null. Exactly "Y" marks a notice, which gets the main color, a
        // size-12 notice badge and no toon header.
        if (data.isNotice.equals("Y")) {
            docTitleText.setTextColor(baseContext.getResources().getColor(R.color.color_main));

            newAlarmText.setVisibility(View.VISIBLE);
            newAlarmText.setTextSize(12);
            newAlarmText.setText("공지");

            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText("댓글 " + String.valueOf(data.commentCount));

            toonHeaderLayout.setVisibility(View.GONE);
        } else {
            docTitleText.setTextColor(baseContext.getResources().getColor(R.color.color_434141));

            // The NEW badge appears only when the post's yyMMdd equals today's date on this device
            // in the same format, so a post from late the previous evening shows none.
            if (editDate.replace(".", "").equals(updateSDF.format(new Date(System.currentTimeMillis())))) {
                newAlarmText.setTextSize(11);
                newAlarmText.setText("NEW");
                newAlarmText.setVisibility(View.VISIBLE);
            } else {
                newAlarmText.setVisibility(View.GONE);
            }

            commentCountText.setVisibility(View.VISIBLE);
            commentCountText.setText("댓글 " + String.valueOf(data.commentCount));

            // The toon header appears only for posts with a non-empty aniTitle. Inside it, the
            // thumbnail loads through the shared Volley image loader when its URL is non-empty;
            // otherwise a no-image label takes its place.
            if (data.aniTitle != null && data.aniTitle.length() > 0) {
                // 글에 애니 정보가 들어있을 때 처리
                toonHeaderLayout.setVisibility(View.VISIBLE);
                toonTitleText.setText(data.aniTitle);

                if (data.aniThumbnailUrl == null || data.aniThumbnailUrl.length() <= 0) {
                    toonImageView.setVisibility(View.GONE);
                    toonNoImageText.setVisibility(View.VISIBLE);
                } else {
                    toonImageView.setVisibility(View.VISIBLE);
                    toonNoImageText.setVisibility(View.GONE);

                    toonImageView.setImageUrl(data.aniThumbnailUrl, KidsTimeVolley.getImageLoader());
                }
            } else {
                toonHeaderLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getCount() {
        if (documentList == null) {
            return 0;
        }
        return documentList.size();
    }

    /**
     * Returns null rather than throwing when no list has been set. With a list, an out-of-range
     * position throws from List.get.
     */
    @Override
    public Object getItem(int position) {
        if (documentList == null)
            return null;
        return documentList.get(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.documentCellLayout:
                // Only the cell frame is handled. Its tag is the position set during the latest
                // bind, so the post looked up is the one that cell was showing when it was tapped.
                int position = (int) view.getTag();
                BoardPageModel.DocumentClass data = documentList.get(position);

                // The title, category serial and document serial travel as extras. baseContext
                // must be an Activity, because the launch casts it to one to start the screen for
                // a result.
                Intent pgmIntent = new Intent(baseContext, AniinfoDetailActivity.class);
                pgmIntent.putExtra("title", data.title);
                pgmIntent.putExtra("pgmMenuId", data.aniCategorySrl);
                pgmIntent.putExtra("docSrl", data.docSrl);
                ((Activity) baseContext).startActivityForResult(pgmIntent, 5000);
                break;
            default:
                break;
        }
    }

    /**
     * Positions double as ids, so an item's id changes when entries before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
