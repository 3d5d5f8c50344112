/*
 * Binds program search results into RecyclerView rows and opens the program's timeline when a row
 * is tapped. onCreateViewHolder inflates one cell layout, looks up its views once into a
 * ViewHolder and takes a snapshot of the image-display preference. onBindViewHolder passes the
 * holder to makeProgramView, which sets the image, the title, a recent-upload badge and the
 * image-area layout. Each row frame carries its position as a tag; onClick reads it back to pick
 * the entry whose menu id, name, image URL and upload date go to TimelineActivity.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class SearchProgramListAdapter extends RecyclerView.Adapter<SearchProgramListAdapter.ViewHolder> implements View.OnClickListener {
    public Context baseContext;
    public LayoutInflater mInflater;

    public List<ProgramPageModel.PgmInfoClass> favoritePgmList;

    private SharedPreferences prefs;

    /**
     * Caches the row's views so binding needs no repeated findViewById lookups. imageActive is a
     * copy of the preference taken when the holder was created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout favoritePgmCellLayout;
        FrameLayout imageMovieLayout;
        NetworkImageView pgmImageView;
        TextView pgmTitleText;
        TextView alramText;
        TextView noImageText;
        String imageActive;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public SearchProgramListAdapter(Context context) {
        this.baseContext = context;
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
    }

    public void setData(List<ProgramPageModel.PgmInfoClass> adapterVO) {
        this.favoritePgmList = adapterVO;
    }

    public void addData(ProgramPageModel.PgmInfoClass newAdapterVO) {
        this.favoritePgmList.add(newAdapterVO);
    }

    public void removeAll() {
        this.favoritePgmList.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.component_search_result_cell, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.favoritePgmCellLayout = (FrameLayout) view.findViewById(R.id.favoritePgmCellLayout);
        viewHolder.imageMovieLayout = (FrameLayout) view.findViewById(R.id.imageMovieLayout);
        viewHolder.pgmImageView = (NetworkImageView) view.findViewById(R.id.pgmImageView);
        viewHolder.pgmTitleText = (TextView) view.findViewById(R.id.pgmTitleText);
        // Read once per holder, so a preference changed later affects only holders created after
        // the change.
        viewHolder.imageActive = prefs.getString("kidstime_image_active", "N");
        viewHolder.alramText = (TextView) view.findViewById(R.id.alramText);
        viewHolder.noImageText = (TextView) view.findViewById(R.id.noImageText);

        view.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        makeProgramView(position, holder);
    }

    private void makeProgramView(int position, ViewHolder holder) {
        final ProgramPageModel.PgmInfoClass data = favoritePgmList.get(position);

        holder.favoritePgmCellLayout.setOnClickListener(this);
        holder.favoritePgmCellLayout.setTag(position);

        // The shared Volley image loader fetches data.apndImgUrl into the NetworkImageView.
        holder.pgmImageView.setImageUrl(data.apndImgUrl, KidsTimeVolley.getImageLoader());

        holder.pgmTitleText.setText(data.pgmNm);

        // Without both timestamps the badge cannot be judged, so it stays hidden.
        if (data.recentUploadDate == null || data.serverCurrentDate == null) {
            holder.alramText.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            Date recentDate = new Date();
            Date updateDate = new Date();

            // serverCurrentDate is parsed first and the catch is empty. If it fails, both values
            // stay at the device's current time; if only recentUploadDate fails, that value stays
            // at the device's current time.
            try {
                recentDate = sdf.parse(data.serverCurrentDate);
                updateDate = sdf.parse(data.recentUploadDate);
            } catch (ParseException e) {
            }

            // The cutoff is the server's time minus one day, not the device clock. With the server
            // at instant T, an upload 20 hours before T falls on or after the cutoff and shows the
            // badge, while one 30 hours before T hides it.
            Calendar newDate = Calendar.getInstance();
            newDate.setTime(recentDate);
            newDate.add(Calendar.DATE, -1);
            recentDate = newDate.getTime();

            if (updateDate.getTime() >= recentDate.getTime()) {
                holder.alramText.setVisibility(View.VISIBLE);
            } else {
                holder.alramText.setVisibility(View.GONE);
            }
        }

        // With no URL, the title fills the no-image label, the image area is removed and the title
        // gets a 20-pixel left inset.
        if (data.apndImgUrl == null || data.apndImgUrl.isEmpty()) { // 이미지 주소가 없을 때
            holder.noImageText.setVisibility(View.VISIBLE);
            holder.noImageText.setText(data.pgmNm);

            holder.imageMovieLayout.setVisibility(View.GONE);
            holder.pgmTitleText.setPadding(20, 0, 0, 0);
        } else {
            holder.noImageText.setVisibility(View.GONE);
            holder.imageMovieLayout.setVisibility(View.VISIBLE);

            // Uses the holder's snapshot of the preference; "N", ignoring case, hides the image
            // area even when a URL exists.
            if (holder.imageActive.equalsIgnoreCase("N")) {
                holder.imageMovieLayout.setVisibility(View.GONE);
                holder.pgmTitleText.setPadding(20, 0, 0, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setData has supplied a list.
        if (favoritePgmList == null) {
            return 0;
        }
        return favoritePgmList.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favoritePgmCellLayout:
                // The position comes from the tag set in makeProgramView. It selects the entry
                // whose menu id, name, image URL and recent upload date become extras for
                // TimelineActivity.
                int position = (int) view.getTag();

                Intent pgmIntent = new Intent(baseContext, TimelineActivity.class);
                pgmIntent.putExtra("pgmMenuId", favoritePgmList.get(position).pgmMenuId);
                pgmIntent.putExtra("PGM_NAME", favoritePgmList.get(position).pgmNm);
                pgmIntent.putExtra("pgmImageUrl", favoritePgmList.get(position).apndImgUrl);
                pgmIntent.putExtra("pgmRecentUploadDate", favoritePgmList.get(position).recentUploadDate);
                baseContext.startActivity(pgmIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
