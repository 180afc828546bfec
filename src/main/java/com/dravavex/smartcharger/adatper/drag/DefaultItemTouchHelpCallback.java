/*
 * Configures an ItemTouchHelper: the two flags, off until set, turn long-press drag and swipe on,
 * getMovementFlags picks directions from the RecyclerView's layout manager, and onMove and
 * onSwiped pass adapter positions to the listener. The callback changes no data itself; the
 * listener must update its list and notify the adapter.
 */
package com.dravavex.smartcharger.adatper.drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper的回调：长按拖动和侧滑删除默认都关闭，由setDragEnable/setSwipeEnable打开，
 * 拖动和侧滑交给OnItemTouchCallbackListener处理。
 */
public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {

    private final OnItemTouchCallbackListener onItemTouchCallbackListener;
    /**
     * false means no drag and no swipe until the owner turns them on.
     */
    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;

    public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    public void setDragEnable(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Read on each gesture, so a later layout change is honoured.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 网格可以向四个方向拖动，不能侧滑；列表沿方向拖动，垂直于方向侧滑
        if (layoutManager instanceof GridLayoutManager) {
            // Example: a grid item can go up, down, left or right; the swipe flag 0 means no
            // swipe.
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlag, 0);
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // Horizontal lists drag along the row and swipe off up or down.
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        }
        // Vertical lists, and any other or missing layout manager, drag up and down and swipe left
        // or right.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (onItemTouchCallbackListener != null) {
            // true tells ItemTouchHelper the move happened; the listener must move the item and
            // notify, or the view and data differ.
            onItemTouchCallbackListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        // With no listener the move is refused and the item stays put.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (onItemTouchCallbackListener != null) {
            // The helper has already animated the view away; the listener must remove the item and
            // notify.
            onItemTouchCallbackListener.onSwipe(viewHolder.getAdapterPosition());
        }
    }

    /**
     * 移动和滑动的回调，方法见OnItemCallbackListener。
     */
    public interface OnItemTouchCallbackListener extends OnItemCallbackListener {
    }
}
