/*
 * Shows a reorderable, swipe-to-delete list of FilterConfig rules in a RecyclerView and edits that
 * list in place. Each bound row gets a drag handle that reports presses to the
 * ListItemDragCallback, a switch that writes the enabled flag back into its rule, and title and
 * summary clicks that open the rule's actions through MainActivity with the rule's fields packed
 * into a Bundle. Row moves swap rules in the shared list, so the order the user drags is the order
 * the list holds.
 */
package com.drametix.tagaccess.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.FilterConfig;
import com.drametix.tagaccess.ui.setting.editing.DataEditingViewHolder;
import com.drametix.tagaccess.ui.setting.editing.ItemMoveCallback;
import com.drametix.tagaccess.ui.setting.editing.ListItemDragCallback;
import com.drametix.tagaccess.ui.setting.editing.ViewBinderHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.tinylog.Logger;

public class DataEditingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback.FormattingViewHolderItemTouchHelperContract {
    /**
     * This is the caller's own list, not a copy, so toggles, moves and deletions here change that
     * same object.
     */
    public ArrayList<FilterConfig> ruleList;
    private final ListItemDragCallback mStartDragListener;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    public DataEditingAdapter(ArrayList<FilterConfig> dataList, ListItemDragCallback dragListener) {
        ruleList = dataList;
        mStartDragListener = dragListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_swipe_reveal, parent, false);
        return new DataEditingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DataEditingViewHolder) {
            final DataEditingViewHolder dataEditingViewHolder = (DataEditingViewHolder) holder;
            viewBinderHelper.setMutuallyExclusive(true);
            // The swipe state is keyed by the row's position as a string, for example "3" for the
            // fourth row, so the key follows the slot and not the rule.
            viewBinderHelper.bind(dataEditingViewHolder.swipeLayout, String.valueOf(position));

            FilterConfig rule = ruleList.get(position);
            String showName = rule.getName();
            boolean ruleEnable = rule.isEnabled();
            // A null actions list counts as zero, giving "Action Count = 0".
            String showSumme ="Action Count = "+(rule.getActions() == null? 0 : rule.getActions().size());

            // Icons
            dataEditingViewHolder.iconView.setImageDrawable(MainActivity.getInstance().getDrawable(R.drawable.data_editing_drag));
            // Only a press asks for a drag; returning false leaves the event unconsumed for the
            // view.
            dataEditingViewHolder.iconView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.onStartDrag(holder);
                }
                return false;
            });
            dataEditingViewHolder.titleText.setText(showName);  // set title
            dataEditingViewHolder.subtitleText.setText(showSumme);    // set summary

            // The listener is set before setChecked so a recycled row drops its old rule's
            // listener first; the comparison then makes the setChecked call below a no-op write,
            // since isChecked already equals the rule's flag.
            dataEditingViewHolder.toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (rule.isEnabled() != isChecked) {
                    setEnable(position, isChecked);
                }
            });
            dataEditingViewHolder.toggleSwitch.setChecked(ruleEnable);

            // open the actions of the selected rule
            dataEditingViewHolder.titleText.setOnClickListener(view -> {
                dataEditingViewHolder.swipeLayout.close(true);
                showAction(position);
            });
            dataEditingViewHolder.subtitleText.setOnClickListener(view -> {
                dataEditingViewHolder.swipeLayout.close(true);
                showAction(position);
            });
            dataEditingViewHolder.deleteButton.setOnClickListener(view -> {
                dataEditingViewHolder.swipeLayout.close(true);
                // After removing, the rows from this position on are rebound so their captured
                // positions and swipe keys match the shifted indices.
                ruleList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, ruleList.size());
            });
        }
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row uses the same swipe layout.
        return 0;
    }

    /**
     * An index past the end is logged instead of throwing.
     */
    private void setEnable(int position, boolean isEnable) {
        if (ruleList.size() > position) {
            ruleList.get(position).setEnabled(isEnable);
        } else {
            Logger.error("updateImage list.size() = "+ruleList.size()+" , position = "+position);
        }
    }

    /**
     * existIndex carries the rule's list index so the actions screen can refer back to this entry;
     * notifyDataSetChanged then rebinds every row. An out-of-range position only logs.
     */
    public void showAction(int position) {
        if (ruleList.size() > position) {
            FilterConfig rule = ruleList.get(position);
            Bundle extras = new Bundle();
            extras.putString("name", rule.getName());
            extras.putBoolean("enable", rule.isEnabled());
            extras.putString("regex", rule.getRegex());
            extras.putBoolean("filterOnly", rule.isFilterOnly());
            extras.putInt("existIndex", position);
            MainActivity.getInstance().changeFragment(R.id.dataEditingActionFragment, extras);
            notifyDataSetChanged();
        } else {
            Logger.error("showRule list.size() = "+ruleList.size()+" , position = "+position);
        }
    }
    /** ItemTouchHelper */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Collections.swap exchanges the two entries, which equals a move only when the positions
        // are adjacent; both rows are then rebound so their captured positions and swipe keys
        // follow the new order.
        notifyItemMoved(fromPosition, toPosition);

        Collections.swap(ruleList, fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    @Override
    public void onRowSelected(DataEditingViewHolder myDataEditingViewHolder) {
    }

    @Override
    public void onRowClear(DataEditingViewHolder myDataEditingViewHolder) {
    }
}
