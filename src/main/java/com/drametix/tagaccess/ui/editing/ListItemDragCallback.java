/*
 * Asks the implementer to start dragging the given RecyclerView row.
 */
package com.drametix.tagaccess.ui.editing;

import androidx.recyclerview.widget.RecyclerView;

public interface ListItemDragCallback {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
