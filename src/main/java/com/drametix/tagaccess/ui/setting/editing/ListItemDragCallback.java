/*
 * Requests that a drag begin for the given list row holder.
 */
package com.drametix.tagaccess.ui.setting.editing;

import androidx.recyclerview.widget.RecyclerView;

public interface ListItemDragCallback
{
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
