/*
 * Shows one icon tab per category in a RecyclerView and highlights the selected tab. The item
 * count comes from the tabCount argument, not from the icon list, and any position beyond the
 * icons falls back to a base icon. Tapping a tab sends its adapter position to the listener, which
 * must be set first. The highlight only moves through setSelectedPosition, which rebinds every
 * item.
 */
package com.drametix.tagaccess.keyboard.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.R;

import java.util.List;

/**
 * Adapter for the bottom tab.
 */
public class EmojiTabAdapter
    extends RecyclerView.Adapter<EmojiTabAdapter.EmojiTabViewHolder> {

    private final LayoutInflater inflater;
    private final int tabCount;
    /**
     * Tab 0 is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    private final List<Drawable> tabIcons;
    private OnTabSelectedListener listener;
    private final Drawable baseIcon;

    public EmojiTabAdapter(Context context, List<Drawable> stringList, int tabCount) {
        this.tabIcons = stringList;
        this.tabCount = tabCount;
        this.inflater = LayoutInflater.from(context);
        this.baseIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.emoji_base, context.getTheme());
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // notifyDataSetChanged rebinds all tabs, so the old highlight is cleared and the new one
        // drawn.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EmojiTabViewHolder viewHolder, int position) {
        // The selected tab gets a light grey background and every other tab gets white.
        viewHolder.background.setBackgroundColor(Color.parseColor(
        selectedPosition == position ? "#f0f0f0" : "#ffffff"));

        int size = tabIcons.size();
        // With 5 icons and 6 tabs, position 5 shows baseIcon.
        viewHolder.icon.setImageDrawable((size > position) ? tabIcons.get(position) : baseIcon);
    }


    @Override
    public EmojiTabViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        return new EmojiTabViewHolder(inflater.inflate(
            R.layout.keyboard_emoji_adapter,
            viewGroup,
            false));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tabCount;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }


    public class EmojiTabViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        RelativeLayout background;

        EmojiTabViewHolder(View v) {
            super(v);

            icon = v.findViewById(R.id.imagview_bottom_icon);
            background = v.findViewById(R.id.relative_bottom_bg);


            v.setOnClickListener(view -> onItemClick(view));
        }


        private void onItemClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION, which is -1, while the item is
            // being removed or laid out, and it is passed on unchanged.
            listener.onTabSelected(getAdapterPosition());  // 取りたい Recycler の Index
        }
    }
}
