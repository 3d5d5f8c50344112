/*
 * Binds program entries supplied through setData into favorite-style cells for a list view,
 * loading thumbnails with Glide and opening TimelineActivity for the tapped entry. getView reuses
 * or inflates a row and makeProgramView fills it, tagging the cell frame with its position so
 * onClick can fetch the same entry. A shared-preference image flag decides whether the image frame
 * is shown. A new-upload badge is driven by the server-supplied timestamps on each entry.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.TimelineActivity;
import com.ellelia.elena.anisearch.model.ProgramPageModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CategoryProgramListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context baseContext = null;
    public List<ProgramPageModel.PgmInfoClass> categoryPgmList;
    public LayoutInflater mInflater;
    private SharedPreferences prefs;

    public CategoryProgramListAdapter(Context baseContext){
        this.baseContext = baseContext;
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same preferences file as the other list adapters; only the image flag is read
        // here, once per bind.
        prefs = this.baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before data arrives.
        if(categoryPgmList == null) return 0;
        return categoryPgmList.size();
    }

    @Override
    public Object getItem(int position) {
        if(categoryPgmList == null) return null;
        return categoryPgmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list itself; addData and removeAll then change that same list and need
     * this to have run first.
     */
    public void setData(List<ProgramPageModel.PgmInfoClass> categoryPgmList){
        this.categoryPgmList = categoryPgmList;
    }

    public void addData(ProgramPageModel.PgmInfoClass pgmInfo){
        categoryPgmList.add(pgmInfo);
    }

    public void removeAll(){
        categoryPgmList.clear();
    }


    @Override
    public int getViewTypeCount() {
        // BaseAdapter's default of one view type matches the single layout inflated below.
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are rebound in full by makeProgramView, including visibility and padding,
        // so leftover state from the earlier entry is overwritten.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.component_main_favorite_cell, parent, false);
        }

        makeProgramView(position, convertView);
        return convertView;
    }


    private void makeProgramView(int position, View convertView) {

        ProgramPageModel.PgmInfoClass pgmInfo = categoryPgmList.get(position);

        FrameLayout favoritePgmCellLayout = (FrameLayout) convertView.findViewById(R.id.favoritePgmCellLayout);
        favoritePgmCellLayout.setOnClickListener(this);
        // The position tag is how onClick maps the tapped frame back to an entry in
        // categoryPgmList.
        favoritePgmCellLayout.setTag(position);

        FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);

        ImageView pgmImageView = (ImageView) convertView.findViewById(R.id.pgmImageView);
        GlideDrawableImageViewTarget glideInput = new GlideDrawableImageViewTarget(pgmImageView);
        // Priority.IMMEDIATE asks Glide to serve this thumbnail ahead of normal-priority requests.
        Glide.with(baseContext).load(pgmInfo.apndImgUrl).priority(Priority.IMMEDIATE).into(glideInput);

        TextView pgmTitleText = (TextView) convertView.findViewById(R.id.pgmTitleText);
        pgmTitleText.setText(pgmInfo.pgmNm);


        // Unlike the best list, the image flag here does not blank the entry's URL; it only
        // collapses the image frame further down.
        String imageActive = prefs.getString("kidstime_image_active", "N");

        TextView alramText = (TextView) convertView.findViewById(R.id.alramText);
        // Same 24-hour rule against server time as the best list; a date that fails to parse
        // shows no badge.
        if(pgmInfo.recentUploadDate != null && pgmInfo.serverCurrentDate != null) {
            // Example: a server time of 09:30 sets the cutoff to 09:30 one day earlier, so an
            // upload at 10:00 on that earlier day shows the badge.
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date();
            Date recentUploadDate = new Date();
            try{
                curDate = transFormat.parse(pgmInfo.serverCurrentDate);
                recentUploadDate = transFormat.parse(pgmInfo.recentUploadDate);
            }catch(ParseException err){
                recentUploadDate = new Date(0);
            }
            // 업데이트 된 시간이 어제 이후면 알람 활성화
            Calendar cal = Calendar.getInstance();
            cal.setTime(curDate);
            cal.add(Calendar.DATE, -1);
            Date todayMinus1DateTime = cal.getTime();
            // Uses >= so an upload exactly at the cutoff still counts as recent.
            if(recentUploadDate.getTime() >= todayMinus1DateTime.getTime()){
                alramText.setVisibility(View.VISIBLE);
            }else{
                alramText.setVisibility(View.GONE);
            }
        }else{
            alramText.setVisibility(View.GONE); // date 값이 들어오지 않으면. 알람 활성화 안함
        }

        TextView noImageText = (TextView) convertView.findViewById(R.id.noImageText);
        // Without an image, the image frame collapses and the title gets a 20px left pad so it
        // does not sit flush at the edge. A row that shows its image takes the pad off again.
        if(pgmInfo.apndImgUrl == null || pgmInfo.apndImgUrl.isEmpty()){
            noImageText.setVisibility(View.VISIBLE);
            noImageText.setText(pgmInfo.pgmNm);
            imageMovieLayout.setVisibility(View.GONE);
            pgmTitleText.setPadding(20, 0, 0, 0);
        }else{
            noImageText.setVisibility(View.GONE);
            imageMovieLayout.setVisibility(View.VISIBLE);
            pgmTitleText.setPadding(0, 0, 0, 0);
            // Image flag "N" collapses the frame even when a URL exists, giving the same padded
            // title as a row with no image.
            if(imageActive.equalsIgnoreCase("N")){
                imageMovieLayout.setVisibility(View.GONE);
                pgmTitleText.setPadding(20, 0, 0, 0);
            }
        }


    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Unlike the best list, every tap here opens the timeline, whatever the app mode.
        if(viewId == R.id.favoritePgmCellLayout) {
            int position = (int) v.getTag();

            Intent intent = new Intent(baseContext, TimelineActivity.class);
            intent.putExtra("pgmMenuId", categoryPgmList.get(position).pgmMenuId);
            intent.putExtra("PGM_NAME", categoryPgmList.get(position).pgmNm);
            intent.putExtra("pgmImageUrl", categoryPgmList.get(position).apndImgUrl);
            intent.putExtra("pgmRecentUploadDate", categoryPgmList.get(position).recentUploadDate);
            baseContext.startActivity(intent);
        }

    }
}
