/*
 * Backs a ranked list of programs. getView inflates or reuses a cell, makeProgramView fills it
 * from categoryPgmList using two preference flags, and onClick handles taps on that cell. The list
 * comes in through setData and is then edited in place by addData and removeAll, so setData must
 * run first or those two throw on a null list. getCount and getItem instead treat a null list as
 * empty. The row position stored as the cell's tag links binding to clicks, and the app-mode flag
 * decides whether a tap opens a web search or TimelineActivity.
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

public class HomeProgramListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context baseContext;
    public LayoutInflater mInflater;

    public List<ProgramPageModel.PgmInfoClass> categoryPgmList;
    /**
     * Read afresh on every bind and click, so a change to the stored flags shows on the next
     * redraw.
     */
    private SharedPreferences prefs;

    public HomeProgramListAdapter(Context baseContext) {
        this.baseContext = baseContext;
        mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the caller's list reference rather than a copy, and does not notify the view, so
     * callers must call notifyDataSetChanged themselves.
     */
    public void setData(List<ProgramPageModel.PgmInfoClass> categoryPgmList) {
        this.categoryPgmList = categoryPgmList;
    }

    /**
     * Appends to whatever list setData supplied; it throws if none has been set.
     */
    public void addData(ProgramPageModel.PgmInfoClass pic) {
        categoryPgmList.add(pic);
    }

    public void removeAll() {
        categoryPgmList.clear();
    }

    @Override
    public int getCount() {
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
        // The position doubles as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        // Inflates only when there is no recycled view. A recycled cell is fully rebound by
        // makeProgramView, which sets every visibility and padding it touches.
        if (v == null) {
            int res = R.layout.component_main_home_cell;
            v = mInflater.inflate(res, parent, false);
        }
        makeProgramView(position, v);
        return v;
    }

    /**
     * Binds one row. Each visibility and padding is set on every path because the view may be
     * recycled from a row in a different state.
     */
    private void makeProgramView(int position, View v) {
        final ProgramPageModel.PgmInfoClass pic = categoryPgmList.get(position);

        FrameLayout cellLayout = v.findViewById(R.id.favoritePgmCellLayout);
        cellLayout.setOnClickListener(this);
        // The tag carries the row position to onClick; resetting it on every bind makes a recycled
        // cell point to its new row.
        cellLayout.setTag(position);

        FrameLayout imageLayout = v.findViewById(R.id.imageMovieLayout);
        NetworkImageView pgmImageView = v.findViewById(R.id.pgmImageView);
        pgmImageView.setImageUrl(pic.apndImgUrl, KidsTimeVolley.getImageLoader());

        TextView pgmTitleText = v.findViewById(R.id.pgmTitleText);
        TextView rankText = v.findViewById(R.id.rankText);
        pgmTitleText.setText(pic.pgmNm);
        // An unset mode defaults to "N", so the suffixed title and the search-on-tap behaviour are
        // the defaults.
        String appMode = prefs.getString("kidstime_app_mode", "N");
        if(appMode.equalsIgnoreCase("N")) {
            pgmTitleText.setText(pic.pgmNm+" 링크");
        }
        // The image flag also defaults to "N", which hides the image area below even when an image
        // URL exists.
        String imageActive = prefs.getString("kidstime_image_active", "N");
        TextView alramText = v.findViewById(R.id.alramText);
        // Both strings use the yyyyMMddHHmmss pattern. For example, a server time of 12:00 gives a
        // cutoff of 12:00 the previous day, so an upload at 13:00 that day shows the badge and one
        // at 11:00 hides it.
        if(pic.recentUploadDate != null && pic.serverCurrentDate != null) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
            // If parsing fails, the upload date counts as long ago, so the badge is hidden.
            Date serverDate = new Date();
            Date uploadDate = new Date();
            try {
                serverDate = sdf.parse(pic.serverCurrentDate);
                uploadDate = sdf.parse(pic.recentUploadDate);
            } catch (ParseException e) {
                uploadDate = new Date(0);
            }

            // Show the alert badge when the last upload is within one day of the server time
            Calendar cal = Calendar.getInstance();
            cal.setTime(serverDate);
            // Calendar.DATE subtraction rolls back across month and year boundaries.
            cal.add(Calendar.DATE, -1);
            Date alramDate = cal.getTime();

            // The >= comparison keeps an upload exactly 24 hours old inside the badge window.
            if(uploadDate.getTime() >= alramDate.getTime()) {
                alramText.setVisibility(View.VISIBLE);
            } else {
                alramText.setVisibility(View.GONE);
            }
        } else {
            alramText.setVisibility(View.GONE);
        }

        TextView noImageText = v.findViewById(R.id.noImageText);
        // A missing or empty image URL swaps the image area for a text placeholder, and left
        // padding on the title makes up for the hidden image.
        if(pic.apndImgUrl == null || pic.apndImgUrl.isEmpty()) {
            noImageText.setVisibility(View.VISIBLE);
            noImageText.setText(pic.pgmNm);
            if(appMode.equalsIgnoreCase("N")) {
                noImageText.setText("외부 연결");
            }
            imageLayout.setVisibility(View.GONE);

            pgmTitleText.setPadding(20,0,0,0);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            noImageText.setVisibility(View.GONE);
            pgmTitleText.setPadding(0,0,0,0);
            // Even with a URL, the image area stays hidden while the flag is "N"; the network
            // image above is still requested.
            if(imageActive.equalsIgnoreCase("N")) {
                imageLayout.setVisibility(View.GONE);
                pgmTitleText.setPadding(20,0,0,0);
            }
        }
        // The rank is 1-based from the list position, so reordering the list renumbers the rows.
        rankText.setText((position+1)+"");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.favoritePgmCellLayout) {
            String appMode = prefs.getString("kidstime_app_mode", "N");
            if(appMode.equalsIgnoreCase("N")) {
                // Unboxes the Integer position stored by makeProgramView.
                int position = (int) v.getTag();
                Intent searchIntent = new Intent(Intent.ACTION_VIEW);
                String searchUrl = categoryPgmList.get(position).pgmNm + " 애니";
                // Turns spaces into '+' for the query string; no other characters are encoded.
                searchUrl = searchUrl.replaceAll(" ", "+");
                searchIntent.setData(Uri.parse("https://www.google.co.kr/search?newwindow=1&site=&source=hp&q=" + searchUrl + "&oq=" + searchUrl));
                baseContext.startActivity(searchIntent);
            } else {
                int position = (int) v.getTag();
                // The program id, name, image URL and recent upload date are passed as extras
                // under the keys TimelineActivity reads.
                Intent intent = new Intent(baseContext, TimelineActivity.class);
                intent.putExtra("pgmMenuId", categoryPgmList.get(position).pgmMenuId);
                intent.putExtra("PGM_NAME", categoryPgmList.get(position).pgmNm);
                intent.putExtra("pgmImageUrl", categoryPgmList.get(position).apndImgUrl);
                intent.putExtra("pgmRecentUploadDate", categoryPgmList.get(position).recentUploadDate);
                baseContext.startActivity(intent);
            }
        }
    }
}
