/*
 * Drives a RecyclerView of favorite programs with tap-to-open, drag reordering and swipe removal,
 * keeping a local database in step with the list. Holders are built once in onCreateViewHolder and
 * filled in makeProgramView. The reorder handle and long-press hook are wired only while the
 * favorite-order preference is on, and they pass the holder to the drag and swipe listeners the
 * owner supplied. A reported move makes onItemMove swap the two entries' program ids between their
 * database rows and then swap the list. A swipe deletes the database row, informs the parent
 * fragment and removes the list entry.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.TimelineActivity;
import com.ellelia.elena.anisearch.db.DatabaseHelper;
import com.ellelia.elena.anisearch.fragment.FavoriteFragment;
import com.ellelia.elena.anisearch.model.FavoriteProgramRow;
import com.ellelia.elena.anisearch.model.ProgramPageModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FavoriteProgramListAdapter extends RecyclerView.Adapter<FavoriteProgramListAdapter.ViewHolder> implements View.OnClickListener , ItemTouchHelperCallback.OnItemMoveListener {

    public Context baseContext = null;
    public List<ProgramPageModel.PgmInfoClass> favoritePgmList;
    public LayoutInflater mInflater;
    private SharedPreferences prefs;
    private DatabaseHelper databaseHelper;
    /**
     * Read in the constructor and again on every bind, so toggling the preference takes effect
     * once rows are rebound.
     */
    boolean settingFavoriteFunction = false;
    private final OnStartDragListener mStartDragListener;
    private final OnStartSwipeListener mStartSwipeListener;
    private FavoriteFragment parentFragment;

    /**
     * The drag and swipe listeners receive holders from the touch hooks set in makeProgramView;
     * parentFragment is called back when a swipe removes an entry.
     */
    public FavoriteProgramListAdapter(Context baseContext, OnStartDragListener mStartDragListener, OnStartSwipeListener mStartSwipeListener, FavoriteFragment parentFragment){
        this.baseContext = baseContext;
        this.parentFragment = parentFragment;
        mInflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = this.baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
        // Used by onItemMove and onItemSwiped so that stored favorites follow changes to the list.
        databaseHelper = new DatabaseHelper(baseContext);
        this.mStartDragListener = mStartDragListener;
        this.mStartSwipeListener = mStartSwipeListener;
    }

    /**
     * Keeps the caller's list object itself; addData, removeAll, onItemMove and onItemSwiped all
     * change that same list.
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.component_main_favorite_cell, parent, false);
        ViewHolder holder = new ViewHolder(v);

        holder.favoritePgmCellLayout = v.findViewById(R.id.favoritePgmCellLayout);
        holder.imageMovieLayout = v.findViewById(R.id.imageMovieLayout);
        holder.pgmImageView = v.findViewById(R.id.pgmImageView);
        holder.pgmTitleText = v.findViewById(R.id.pgmTitleText);
        // The image flag is read once per holder at creation, so a holder keeps that value each
        // time it is rebound.
        holder.imageActive = prefs.getString("kidstime_image_active", "N");
        holder.alramText = v.findViewById(R.id.alramText);
        holder.noImageText = v.findViewById(R.id.noImageText);
        holder.reorderImageView = v.findViewById(R.id.reorderImageView);

        // Stores the holder on the item view itself.
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        makeProgramView(position, holder);
    }

    private void makeProgramView(int position, ViewHolder viewHolder) {

        ProgramPageModel.PgmInfoClass pgmInfo = favoritePgmList.get(position);


        viewHolder.favoritePgmCellLayout.setOnClickListener(this);
        // The tag is the entry object rather than its position, so after drags or removals shift
        // positions, a tap still opens the entry last bound to that row.
        viewHolder.favoritePgmCellLayout.setTag(pgmInfo);


        // A Glide load is started only for a non-empty URL.
        if(pgmInfo.apndImgUrl != null && pgmInfo.apndImgUrl.length() > 0) {
            GlideDrawableImageViewTarget glideInput = new GlideDrawableImageViewTarget(viewHolder.pgmImageView);
            Glide.with(baseContext).load(pgmInfo.apndImgUrl).priority(Priority.IMMEDIATE).into(glideInput);
        }

        viewHolder.pgmTitleText.setText(pgmInfo.pgmNm);

        // The badge shows when the upload is no more than one day before the server's current
        // time. Example: a server time of 18:00 sets the cutoff to 18:00 the previous day, so an
        // upload at 20:00 that previous day qualifies.
        if(pgmInfo.recentUploadDate != null && pgmInfo.serverCurrentDate != null) {
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date();
            Date recentUploadDate = new Date();
            try{
                curDate = transFormat.parse(pgmInfo.serverCurrentDate);
                recentUploadDate = transFormat.parse(pgmInfo.recentUploadDate);
            }catch(ParseException err){

            }
            // 업데이트 된 시간이 어제 이후면 알람 활성화
            Calendar cal = Calendar.getInstance();
            cal.setTime(curDate);
            cal.add(Calendar.DATE, -1);
            Date todayMinus1DateTime = cal.getTime();
            if(recentUploadDate.getTime() >= todayMinus1DateTime.getTime()){
                viewHolder.alramText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.alramText.setVisibility(View.GONE);
            }
        }else{
            viewHolder.alramText.setVisibility(View.GONE); // date 값이 들어오지 않으면. 알람 활성화 안함
        }

        // With no URL the image frame collapses, the placeholder shows the name and the title gets
        // a 20px left pad.
        if(pgmInfo.apndImgUrl == null || pgmInfo.apndImgUrl.isEmpty()){
            viewHolder.noImageText.setVisibility(View.VISIBLE);
            viewHolder.noImageText.setText(pgmInfo.pgmNm);
            viewHolder.imageMovieLayout.setVisibility(View.GONE);
            viewHolder.pgmTitleText.setPadding(20, 0, 0, 0);
        }else{
            viewHolder.noImageText.setVisibility(View.GONE);
            viewHolder.imageMovieLayout.setVisibility(View.VISIBLE);
            if(viewHolder.imageActive.equalsIgnoreCase("N")){
                viewHolder.imageMovieLayout.setVisibility(View.GONE);
                viewHolder.pgmTitleText.setPadding(20, 0, 0, 0);
            }
        }


        // 즐겨찾기 순서 지정 기능 옵션의 활성화/비활성화에 따른 layout 처리 + drag 관련/swipe 관련
        settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);
        // With the option off, only the handle is hidden; the drag and swipe hooks below are
        // attached only while it is on.
        if(settingFavoriteFunction){
            viewHolder.reorderImageView.setVisibility(View.VISIBLE);    // 순서 변경 drag 이미지

            // ACTION_DOWN on the handle starts a drag at once, with no long press. Returning false
            // leaves the touch unconsumed.
            viewHolder.reorderImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mStartDragListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });
            // A long press on the cell starts a swipe for this holder, which leads to onItemSwiped
            // removing the favorite.
            viewHolder.favoritePgmCellLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mStartSwipeListener.onStartSwipe(viewHolder);
                    return false;
                }
            });

        }else{
            viewHolder.reorderImageView.setVisibility(View.GONE);    // 순서 변경 drag 이미지
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty before setData has run.
        if(favoritePgmList == null) return 0;
        return favoritePgmList.size();
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if(viewId == R.id.favoritePgmCellLayout) {
            // The tag set in makeProgramView is the entry itself, so no list lookup is needed
            // here.
            ProgramPageModel.PgmInfoClass pgmInfo = (ProgramPageModel.PgmInfoClass) v.getTag();

            Intent intent = new Intent(baseContext, TimelineActivity.class);
            intent.putExtra("pgmMenuId", pgmInfo.pgmMenuId);
            intent.putExtra("PGM_NAME", pgmInfo.pgmNm);
            intent.putExtra("pgmImageUrl", pgmInfo.apndImgUrl);
            intent.putExtra("pgmRecentUploadDate", pgmInfo.recentUploadDate);
            baseContext.startActivity(intent);
        }

    }

    /**
     * Holds the views found once in onCreateViewHolder, plus the image flag captured at that time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout favoritePgmCellLayout;
        FrameLayout imageMovieLayout;
        ImageView pgmImageView;
        TextView pgmTitleText;
        String imageActive;
        TextView alramText;
        TextView noImageText;
        ImageView reorderImageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    // 순서 변경 관련
    public interface OnStartDragListener {
        /**
         * Receives the holder whose reorder handle got ACTION_DOWN.
         */
        void onStartDrag(FavoriteProgramListAdapter.ViewHolder viewHolder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // 두 행의 rowid에 연결된 pgm_id를 서로 교환한다.
        // pgm_id는 unique 값이므로 먼저 음수로 바꿔 충돌을 피한다.

        String fromPgmId = favoritePgmList.get(fromPosition).pgmId;
        String toPgmId = favoritePgmList.get(toPosition).pgmId;

        // Both ids go through Integer.valueOf, so pgmId must be a decimal integer string or this
        // throws NumberFormatException.
        FavoriteProgramRow fromFavoriteProgramRow = databaseHelper.get(Integer.valueOf(fromPgmId));
        FavoriteProgramRow toFavoriteProgramRow = databaseHelper.get(Integer.valueOf(toPgmId));

        int fromRowid = fromFavoriteProgramRow.getRowid();
        int toRowid = toFavoriteProgramRow.getRowid();

        // Example: the from entry has id 10 in rowid 3 and the to entry has id 20 in rowid 5.
        // Rowid 3 first gets -10 and rowid 5 gets -20, so no real id appears twice. The from
        // object, given rowid 5, then writes 10 there, and the to object, given rowid 3, writes
        // 20. Rowids stay put while the ids trade places.
        FavoriteProgramRow tempFavoriteProgramRow = new FavoriteProgramRow();
        tempFavoriteProgramRow.setRowid(fromRowid);
        tempFavoriteProgramRow.setPgm_id(Integer.valueOf(fromPgmId) * -1);
        databaseHelper.updateForRowid(tempFavoriteProgramRow);

        tempFavoriteProgramRow.setRowid(toRowid);
        tempFavoriteProgramRow.setPgm_id(Integer.valueOf(toPgmId) * -1);
        databaseHelper.updateForRowid(tempFavoriteProgramRow);

        fromFavoriteProgramRow.setRowid(toRowid);
        toFavoriteProgramRow.setRowid(fromRowid);

        databaseHelper.updateForRowid(fromFavoriteProgramRow);
        databaseHelper.updateForRowid(toFavoriteProgramRow);


        // The list is swapped only after the database writes, so both sides agree on the order.
        // notifyItemMoved then moves the row in place.
        Collections.swap(favoritePgmList, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);

        return false;
    }

    // 롱 클릭으로 즐겨찾기 해지 관련
    public interface OnStartSwipeListener {
        /**
         * Receives the holder of a long-pressed cell while the ordering option is on.
         */
        void onStartSwipe(FavoriteProgramListAdapter.ViewHolder viewHolder);
    }

    @Override
    public void onItemSwiped(int position) {
        // The id is read before the entry leaves the list; removing first would make position
        // refer to the next entry.
        String currentPgmId = favoritePgmList.get(position).pgmId;
        databaseHelper.delete(Integer.valueOf(currentPgmId));
        // except favorite 담고 있는 변수에서도 pgmId 제외
        parentFragment.requestExceptFavorite(favoritePgmList.get(position).pgmId);

        favoritePgmList.remove(position);
        // Notifying only the removed position lets the rows below slide up without a full reload.
        notifyItemRemoved(position);

        // 즐겨찾기 목록 0 개면 다시 로딩
        if(favoritePgmList.size() < 1){
            parentFragment.notifyDatasetChange();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
