/*
 * Lets a RecyclerView's rows be swiped. Each row's holder must be an AWA.MyViewHolder, and only
 * its rely layout is moved, drawn and reset through ItemTouchHelper's default UI helper, so that
 * layer slides while the rest of the row stays put. When a swipe completes, the holder, direction
 * and adapter position go to the listener given to the constructor, which decides what happens to
 * the item.
 */
package com.pridalin;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

import com.pridalin.AV.AWA;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private boolean swipeBack = false;
    private RecyclerItemTouchHelperListener listener;
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Every drag is accepted, but nothing here changes the adapter, so any reordering has to
        // happen elsewhere.
        return true;
    }
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when an interaction ends, so there is nothing to
        // mark as selected.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((AWA.MyViewHolder) viewHolder).rely;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast throws ClassCastException for any holder that is not an AWA.MyViewHolder.
        final RelativeLayout foregroundView = ((AWA.MyViewHolder) viewHolder).rely;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((AWA.MyViewHolder) viewHolder).rely;
        getDefaultUIUtil().clearView(foregroundView);
    }
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((AWA.MyViewHolder) viewHolder).rely;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes and can be RecyclerView.NO_POSITION (-1)
        // if the holder is no longer bound.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
