/*
 * Holds the views of one swipe-item row in a RecyclerView. The constructor binds the row layout
 * once and copies the title, summary, icon, container, toggle switch, delete button and
 * SwipeRevealLayout into public fields. An adapter can then fill them and attach listeners without
 * looking views up again. ItemMoveCallback forwards drag events only for holders of this type.
 */
package com.drametix.tagaccess.ui.setting.editing;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.binding.SwipeItemBinding;

public class DataEditingViewHolder extends RecyclerView.ViewHolder
{
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch toggleSwitch;
    public Button deleteButton;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconView;
    public LinearLayout contentLayout;
    /**
     * The row's swipe container; deleteButton is taken from the same binding.
     */
    public SwipeRevealLayout swipeLayout;

    public DataEditingViewHolder(View itemView) {
        super(itemView);
        SwipeItemBinding binding = SwipeItemBinding.bind(itemView);
        titleText = binding.itemTitle;
        iconView = binding.itemIcon;
        contentLayout = binding.itemContainer;
        subtitleText = binding.itemSummary;
        swipeLayout = binding.swipeLayout;
        deleteButton = binding.deleteButton;
        toggleSwitch = binding.itemSwitch;
    }
}
