package com.ellelia.elena.anisearch.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards drag and swipe events to an {@link OnItemMoveListener}.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {


    /**
     * Receives move and swipe events from this callback.
     */
    public interface OnItemMoveListener {

        /**
         * Called each time an item is dragged to a new position.
         *
         * @param fromPosition The start position of the moved item.
         * @param toPosition The resolved position of the moved item.
         *
         * @return True if the item was moved to the new adapter position.
         */
        boolean onItemMove(int fromPosition, int toPosition);

        /**
         * Called when an item has been dismissed by a swipe.
         *
         * @param position The position of the item dismissed.
         */
        void onItemSwiped(int position);

    }

    private final OnItemMoveListener mItemMoveListener;

    public ItemTouchHelperCallback(OnItemMoveListener listener) {
        mItemMoveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Allows dragging vertically and swiping both ways horizontally; whether drag or swipe
        // actually starts also depends on the two enable flags below.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener's return value is ignored and the move is always reported as accepted.
        mItemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mItemMoveListener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    /**
     * Both gestures are off until setLongPressDragEnabled or setSwipeEnabled turns them on, so a
     * drag has to be started some other way.
     */
    private boolean longPressDragEnabled = false;
    @Override
    public boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }
    private boolean swipeEnabled = false;
    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

}
