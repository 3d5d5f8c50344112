/*
 * Shows program entries in list rows built from one cell layout, each row with a Glide-loaded
 * image and a title. Data enters through setData and is read by getCount, getItem and getView.
 * getView inflates a row only when no recycled one is given, then makeProgramView rebinds it.
 * Whether the image area shows depends on the entry's image URL and on a stored image-display
 * preference that defaults to "N".
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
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
import com.ellelia.elena.anisearch.model.ProgramPageModel;

import java.util.List;

public class RecommendSearchProgramListAdapter extends BaseAdapter implements View.OnClickListener {
    public Context baseContext;
    public LayoutInflater mInflater;

    /**
     * Held by reference, so addData and removeAll change the caller's list. It is null until
     * setData, which getCount and getItem allow for.
     */
    public List<ProgramPageModel.PgmInfoClass> favoritePgmList;

    private SharedPreferences prefs;

    public RecommendSearchProgramListAdapter(Context context) {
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
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.component_main_favorite_cell, parent, false);
        }

        makeProgramView(position, view);

        return view;
    }

    private void makeProgramView(int position, View view) {
        final ProgramPageModel.PgmInfoClass data = favoritePgmList.get(position);

        FrameLayout cellLayout = (FrameLayout) view.findViewById(R.id.favoritePgmCellLayout);
        cellLayout.setTag(position);

        FrameLayout imageMovieLayout = (FrameLayout) view.findViewById(R.id.imageMovieLayout);
        ImageView programImageView = (ImageView) view.findViewById(R.id.pgmImageView);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(programImageView);
        // Glide loads the image into a target wrapping the row's ImageView, with IMMEDIATE
        // priority so it goes ahead of lower-priority requests; the checks below only decide
        // visibility.
        Glide.with(baseContext).load(data.apndImgUrl).priority(Priority.IMMEDIATE).into(imageViewTarget);

        TextView titleText = (TextView) view.findViewById(R.id.pgmTitleText);
        titleText.setText(data.pgmNm);

        // Read on every bind, so a changed preference takes effect as rows are rebound. Any value
        // other than "N", ignoring case, keeps images visible.
        String imageActive = prefs.getString("kidstime_image_active", "N");
        TextView noImageText = (TextView) view.findViewById(R.id.noImageText);

        // With no URL, the title is repeated in the no-image label, the image area is removed and
        // the title gets a 20-pixel left inset where the image area was.
        if (data.apndImgUrl == null || data.apndImgUrl.isEmpty()) { // 이미지 주소가 없을 때
            noImageText.setVisibility(View.VISIBLE);
            noImageText.setText(data.pgmNm);

            imageMovieLayout.setVisibility(View.GONE);
            titleText.setPadding(20, 0, 0, 0);
        } else {
            noImageText.setVisibility(View.GONE);
            imageMovieLayout.setVisibility(View.VISIBLE);

            // Even with a URL, a preference value of "N" hides the image area and applies the same
            // padding.
            if (imageActive.equalsIgnoreCase("N")) {
                imageMovieLayout.setVisibility(View.GONE);
                titleText.setPadding(20, 0, 0, 0);
            }
        }
    }

    @Override
    public int getCount() {
        if (favoritePgmList == null) {
            return 0;
        }
        return favoritePgmList.size();
    }

    @Override
    public Object getItem(int position) {
        if (favoritePgmList == null)
            return null;
        return favoritePgmList.get(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favoritePgmCellLayout:
                int position = (int) view.getTag();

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
