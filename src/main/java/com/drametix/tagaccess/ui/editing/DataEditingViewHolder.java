/*
 * Holds the views of one editable list row, looked up once through the generated view binding so
 * an adapter can reuse them on each rebind.
 */
package com.drametix.tagaccess.ui.editing;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.databinding.DataEditingBinding;

public class DataEditingViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView iconView;
    public LinearLayout contentLayout;
    public TextView subtitleView;
    public SwipeRevealLayout swipeLayout;
    public Button deleteButton;
    /**
     * The lint suppression permits the platform Switch instead of SwitchCompat or the Material
     * switch.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch enableSwitch;

    public DataEditingViewHolder(View itemView) {
        super(itemView);

        // Binds to the already inflated itemView rather than inflating again; each field below is
        // copied out once and the binding itself is not kept.
        DataEditingBinding binding = DataEditingBinding.bind(itemView);
        titleView = binding.title;
        iconView = binding.icon;
        contentLayout = binding.content;
        subtitleView = binding.subtitle;
        swipeLayout = binding.swipe;
        deleteButton = binding.delete;
        enableSwitch = binding.enable;
    }
}
