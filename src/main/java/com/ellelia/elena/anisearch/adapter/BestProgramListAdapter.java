/*
 * Renders program cells for a list view from entries the caller supplies through setData. getView
 * reuses or inflates a row, and makeProgramView fills it and handles taps. Two shared-preference
 * flags steer the output: the image flag decides whether thumbnails appear, and the app-mode flag
 * sets the title suffix and whether a tap opens a web search or TimelineActivity. Each cell frame
 * carries its list position as a tag, which onClick uses to look the entry back up. If the list
 * changes without a redraw, a tap resolves to whatever entry now sits at that position.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.TimelineActivity;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.ProgramPageModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BestProgramListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context baseContext = null;
    public List<ProgramPageModel.PgmInfoClass> favoritePgmList;
    public LayoutInflater mInflater;
    private SharedPreferences prefs;

    public BestProgramListAdapter(Context baseContext){
        this.baseContext = baseContext;
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every adapter in this package opens the same preferences file name. The keys used later
        // are read on every bind or click, so a changed setting applies without rebuilding the
        // adapter.
        prefs = this.baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // A null list, as before setData has run, counts as empty rather than failing; an index
        // past the end still throws from the list.
        if(favoritePgmList == null) return 0;
        return favoritePgmList.size();
    }

    @Override
    public Object getItem(int position) {
        if(favoritePgmList == null) return null;
        return favoritePgmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list object itself, so addData and removeAll act on that same list. Both
     * dereference the field, so setData must have run first.
     */
    public void setData(List<ProgramPageModel.PgmInfoClass> favoritePgmList){
        this.favoritePgmList = favoritePgmList;
    }

    public void addData(ProgramPageModel.PgmInfoClass pgmInfo){
        favoritePgmList.add(pgmInfo);
    }

    public void removeAll(){
        favoritePgmList.clear();
    }


    @Override
    public int getViewTypeCount() {
        // Defers to BaseAdapter, which reports a single view type, matching the one cell layout
        // inflated in getView.
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reused rows skip inflation; makeProgramView then rebinds the title, image, badge and
        // placeholder for the new entry.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.component_main_best_cell, parent, false);
        }

        makeProgramView(position, convertView);
        return convertView;
    }


    private void makeProgramView(int position, View convertView) {

        ProgramPageModel.PgmInfoClass pgmInfo = favoritePgmList.get(position);
        // A missing key defaults to "N", which means images are off.
        String imageActive = prefs.getString("kidstime_image_active", "N");

        if(imageActive.equalsIgnoreCase("N")) {
            // The blank URL is written into the model entry itself, so it stays blank after this
            // bind and is what onClick later passes as the image extra.
            pgmInfo.apndImgUrl = "";    // 이미지 비활성화 시 빈값
        }


        FrameLayout favoritePgmCellLayout = (FrameLayout) convertView.findViewById(R.id.bestPgmCellLayout);
        // The position tag lets this single listener find which entry was tapped.
        favoritePgmCellLayout.setOnClickListener(this);
        favoritePgmCellLayout.setTag(position);

        FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);

        NetworkImageView networkImageView = (NetworkImageView) convertView.findViewById(R.id.pgmImageView);

        networkImageView.setImageUrl(pgmInfo.apndImgUrl, KidsTimeVolley.getImageLoader());

        TextView pgmTitleText = (TextView) convertView.findViewById(R.id.pgmTitleText);
        pgmTitleText.setText(pgmInfo.pgmNm);
        String appMode = prefs.getString("kidstime_app_mode", "N");
        // App mode "N" replaces the plain title with the title plus a fixed suffix.
        if(appMode.equalsIgnoreCase("N")) {
            pgmTitleText.setText(pgmInfo.pgmNm + " 링크");
        }

        TextView alramText = (TextView) convertView.findViewById(R.id.alramText);
        if(pgmInfo.recentUploadDate != null && pgmInfo.serverCurrentDate != null) {
            // Both timestamps are 14-digit strings of year, month, day, hour, minute and second
            // with no separators. Example: a server time of 12:00 gives a cutoff of 12:00 the day
            // before, so an upload at 13:00 on that earlier day shows the badge and one at 11:00
            // does not.
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date();
            Date recentUploadDate = new Date();
            try{
                curDate = transFormat.parse(pgmInfo.serverCurrentDate);
                recentUploadDate = transFormat.parse(pgmInfo.recentUploadDate);
            }catch(ParseException err){
                recentUploadDate = new Date(0);
            }
            // If parsing fails, the upload date counts as long ago, so the badge is hidden.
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
        // With no usable URL the placeholder text stands in for the picture. In app mode "N" it
        // shows the entry's source when there is one, otherwise the suffixed title.
        if(pgmInfo.apndImgUrl == null || pgmInfo.apndImgUrl.isEmpty()){
            noImageText.setVisibility(View.VISIBLE);
            noImageText.setText(pgmInfo.pgmNm);
            if(appMode.equalsIgnoreCase("N")) {
                noImageText.setText(pgmInfo.pgmNm + " 링크");
                if (pgmInfo.source != null) {
                    noImageText.setText(pgmInfo.source);
                }
            }

        }else{
            noImageText.setVisibility(View.GONE);
            if(imageActive.equalsIgnoreCase("N")){
                noImageText.setVisibility(View.VISIBLE);
                noImageText.setText(pgmInfo.pgmNm);
                if(pgmInfo.source != null){
                    noImageText.setText(pgmInfo.source);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // App mode "N" sends the tap out of the app to a browser search; any other mode opens the
        // in-app timeline for the entry.
        if(viewId == R.id.bestPgmCellLayout) {
            String appMode = prefs.getString("kidstime_app_mode", "N");
            if(appMode.equalsIgnoreCase("N")) {
                int position = (int) v.getTag();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String word = favoritePgmList.get(position).pgmNm;
                // Example: the name "Foo Bar" becomes "Foo Bar 애니" and then "Foo+Bar+애니", which
                // fills both query parameters. Only spaces are replaced; other characters go into
                // the URI unchanged.
                word = word + " 애니";
                word = word.replaceAll(" ", "+");
                intent.setData(Uri.parse("https://www.google.co.kr/search?newwindow=1&site=&source=hp&q=" + word + "&oq=" + word));
                baseContext.startActivity(intent);
            }else{
                int position = (int) v.getTag();

                Intent intent = new Intent(baseContext, TimelineActivity.class);
                // Uses the same four extra keys as the other adapters that open TimelineActivity.
                intent.putExtra("pgmMenuId", favoritePgmList.get(position).pgmMenuId);
                intent.putExtra("PGM_NAME", favoritePgmList.get(position).pgmNm);
                intent.putExtra("pgmImageUrl", favoritePgmList.get(position).apndImgUrl);
                intent.putExtra("pgmRecentUploadDate", favoritePgmList.get(position).recentUploadDate);
                baseContext.startActivity(intent);

            }
        }

    }
}
