/*
 * Binds a list of program records to grid cells. Each cell shows the program name with HTML tags
 * stripped and fetches its image through Volley's ImageLoader, fading the image in when it
 * arrives. A tap opens TimelineActivity with that program's fields as extras. The list is held by
 * reference from the constructor or setData, and getCount, getItem and onClick read it directly.
 * The adapter is its own click listener and finds the tapped item by the position stored in the
 * cell's tag.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.TimelineActivity;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.DeviceUtil;
import com.ellelia.elena.anisearch.util.StringUtil;

import java.util.List;

public class ProgramGridAdapter extends KidsTimeBaseAdapter<ProgramPageModel.PgmInfoClass> implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared by binding and onClick. With the one-argument constructor it stays null until setData
     * is called, and getCount calls size on it, so a list must be set before the grid asks for
     * items.
     */
    private List<ProgramPageModel.PgmInfoClass> mProgramList;
    private PostGridViewHolder mViewHolder;

    int deviceWidth;
    int deviceHeight;

    DisplayMetrics displayMetrics;

    public ProgramGridAdapter(Context c) {
        super(c);
        mContext = c;
        mInflater = LayoutInflater.from(c);
    }

    public ProgramGridAdapter(Context c, List<ProgramPageModel.PgmInfoClass> pgmList) {
        super(c);
        mContext = c;
        mInflater = LayoutInflater.from(c);
        mProgramList = pgmList;
    }


    @Override
    public void setData(List<ProgramPageModel.PgmInfoClass> pgmList) {
        // Only the reference is swapped. Nothing here notifies the grid of the change.
        mProgramList = pgmList;
    }

    @Override
    public int getCount() {
        return mProgramList.size();
    }

    @Override
    public  ProgramPageModel.PgmInfoClass getItem(int position) {
        return mProgramList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cell is inflated only when no recycled view is passed in. Otherwise the recycled
            // cell's children are looked up below and rebound to the new position.
            convertView = this.mInflater.inflate(R.layout.program_grid_cell, null);
        }

        final TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
        FrameLayout imageMovieLayout = (FrameLayout) convertView.findViewById(R.id.imageMovieLayout);
        final ImageView postImageView = (ImageView) convertView.findViewById(R.id.postImageView);
        FrameLayout playButtonLayout = (FrameLayout) convertView.findViewById(R.id.playButtonLayout);
        ImageView playButtonImageView = (ImageView) convertView.findViewById(R.id.playButtonImageView);
        LinearLayout pgmGridCellLayout = (LinearLayout) convertView.findViewById(R.id.pgmGridCellLayout);
        final LinearLayout imageShadowLayout = (LinearLayout) convertView.findViewById(R.id.imageShadowLayout);
        final TextView vodTextview = (TextView) convertView.findViewById(R.id.vodTextview);

        displayMetrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;

        String pgmName = StringUtil.delHtmlTag(getItem(position).pgmNm);
        // Names are padded with a trailing newline when the view reports fewer than two lines, so
        // one-line names take two lines. The count comes from the text view's last layout, not
        // from pgmName.
        contentTextView.setText( contentTextView.getLineCount() < 2 ? pgmName + "\n" : pgmName );

        // Storing the position in the tag lets onClick find the item without a reference to it
        // being kept per cell.
        pgmGridCellLayout.setTag(position);
        pgmGridCellLayout.setOnClickListener(this);

        // Recycled cells are reset first, so an old image or error text does not show for the new
        // item; the image request made for the cell's earlier item is cancelled.
        if (postImageView.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) postImageView.getTag()).cancelRequest();
        }
        imageShadowLayout.setVisibility(View.GONE);
        postImageView.setImageDrawable(null);
        vodTextview.setVisibility(View.GONE);

        // A null or empty image URL skips the request and shows the failure text at once.
        if(getItem(position).apndImgUrl != null && getItem(position).apndImgUrl.length() != 0) {
            imageMovieLayout.setVisibility(View.VISIBLE);

            // The request is kept on the image view, so a rebind of the cell can cancel it.
            postImageView.setTag(KidsTimeVolley.getImageLoader().get(getItem(position).apndImgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    vodTextview.setVisibility(View.VISIBLE);
                    vodTextview.setText("image load failed");
                }

                @Override
                public void onResponse(final ImageLoader.ImageContainer imgContainer, boolean isImmediate) {
                    // ImageLoader can call back with a null bitmap, for example immediately when
                    // the image is not cached yet. In that case the cell stays blank until a later
                    // onResponse brings the bitmap.
                    if (imgContainer.getBitmap() != null) {
                        vodTextview.setVisibility(View.GONE);
                        Bitmap bitmap = imgContainer.getBitmap();
                        // The fetched bitmap is scaled by DeviceUtil, with 360 and 240 passed as
                        // size arguments, before it is shown.
                        Bitmap resizedBitmap = DeviceUtil.getDeviceOptimalResizedBitmap(mContext, bitmap,360, 240);
                        // A two-layer TransitionDrawable cross-fades from transparent to the image
                        // over 700 ms.
                        final Drawable anim[] = {new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(baseContext.getResources(), resizedBitmap)};
                        final TransitionDrawable transitionDrawable = new TransitionDrawable(anim);
                        postImageView.setImageDrawable(transitionDrawable);
                        transitionDrawable.startTransition(700);
                    }
                }
            }));
        } else {
            vodTextview.setVisibility(View.VISIBLE);
            vodTextview.setText("image load failed");
        }

        return convertView;
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the context, inflater and list references when the adapter is finalized.
        free();
        super.finalize();
    }

    private void free() {
        mInflater = null;
        mProgramList = null;
        mContext = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pgmGridCellLayout:
                // The tag set during binding gives the position. The item is then read from
                // whatever list is current at click time.
                int position = (Integer) view.getTag();
                Intent intent = new Intent(mContext, TimelineActivity.class);
                // Extras sent to TimelineActivity are the menu id, the raw name with its HTML tags
                // unstripped, the image URL and the recent upload date.
                intent.putExtra("pgmMenuId", mProgramList.get(position).pgmMenuId);
                intent.putExtra("PGM_NAME", mProgramList.get(position).pgmNm);

                intent.putExtra("pgmImageUrl", mProgramList.get(position).apndImgUrl);
                intent.putExtra("pgmRecentUploadDate", mProgramList.get(position).recentUploadDate);

                mContext.startActivity(intent);
                break;
        }
    }

    class PostGridViewHolder {
        public TextView contentTextView = null;
        public ImageView postImageView = null;

        public FrameLayout imageMovieLayout = null;
        public FrameLayout playButtonLayout = null;
        public ImageView playButtonImageView = null;

        public LinearLayout pgmGridCellLayout = null;
        public LinearLayout imageShadowLayout = null;
        public TextView vodTextview = null;
    }
}
