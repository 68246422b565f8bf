/*
 * Drives vertical drag-to-reorder for a RecyclerView through ItemTouchHelper and forwards every
 * drag event to a contract. Both long-press dragging and swiping are switched off, so a drag must
 * be started explicitly, for example through ItemTouchHelper.startDrag. During a drag,
 * onSelectedChanged reports the picked-up row and each onMove reports a from and to position.
 * clearView reports the row once it is released. Only DataEditingViewHolder rows reach
 * onRowSelected and onRowClear.
 */
package com.drametix.tagaccess.ui.setting.editing;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback
{
    private final ItemMoveCallback.FormattingViewHolderItemTouchHelperContract contract;

    public ItemMoveCallback(ItemMoveCallback.FormattingViewHolderItemTouchHelperContract contract)
    {
        this.contract = contract;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        final int verticalFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Drag directions are up and down only. The swipe flags are 0, which matches
        // isItemViewSwipeEnabled returning false.
        return ItemTouchHelper.Callback.makeMovementFlags(verticalFlags, 0 );
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Both positions come from getAdapterPosition() on the two holders. Returning true reports the move as
        // accepted.
        contract.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The super call resets ItemTouchHelper's own view state before the contract restyles the
        // row.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DataEditingViewHolder)
        {
            DataEditingViewHolder myViewHolder = (DataEditingViewHolder) viewHolder;
            contract.onRowClear(myViewHolder);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) //when dragging
    {
        // A non-zero action state means a drag (or swipe) has just begun on this holder. A null
        // holder arrives when the gesture ends.
        if (viewHolder != null && i != 0) // 0 is the idle state
        {
            if (viewHolder instanceof DataEditingViewHolder)
            {
                DataEditingViewHolder myViewHolder = (DataEditingViewHolder) viewHolder;
                contract.onRowSelected(myViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, i);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

    /**
     * Implemented by the list owner. onRowMoved should reorder the backing data; onRowSelected and
     * onRowClear bracket one drag of a row.
     */
    public interface FormattingViewHolderItemTouchHelperContract
    {
        void onRowMoved(int fromPosition, int toPosition);
        void onRowSelected(DataEditingViewHolder dataEditingViewHolder);
        void onRowClear(DataEditingViewHolder dataEditingViewHolder);
    }
}
