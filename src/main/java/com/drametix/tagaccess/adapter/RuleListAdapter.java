/*
 * Shows an editable, reorderable list of data-editing rules in a RecyclerView, each row a swipe
 * layout with a drag handle, an enable switch, a delete button and a summary line built from the
 * rule's action type. The adapter changes the caller's rule list in place. The switch sets a
 * rule's enabled flag, while delete and drag change the list's size or order. The edit dialog
 * opened by showRule reports back through onCall, which replaces the rule at the given position.
 * After each add or delete, the rule count and whether any rule is a regex rule are pushed to the
 * ActionButtonEnableCallback.
 */
package com.drametix.tagaccess.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.Rule;
import com.drametix.tagaccess.ui.setting.editing.ActionButtonEnableCallback;
import com.drametix.tagaccess.ui.setting.editing.DataEditingAction;
import com.drametix.tagaccess.ui.setting.editing.DataEditingViewHolder;
import com.drametix.tagaccess.ui.setting.editing.ItemMoveCallback;
import com.drametix.tagaccess.ui.setting.editing.ListItemDragCallback;
import com.drametix.tagaccess.ui.setting.editing.ViewBinderHelper;
import com.drametix.tagaccess.util.callback.ArgsCallback;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.tinylog.Logger;

public class RuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback.FormattingViewHolderItemTouchHelperContract, ArgsCallback {
    private final int selectedIndex = 0;
    /**
     * Held by reference, not copied, so every add, remove, swap or replace here is also seen by
     * the caller and by getRules.
     */
    private final List<Rule> rules;
    /**
     * Binds each row's swipe layout under a key made from its adapter position.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Receives the row's view holder when the user presses the drag icon, so the drag is started
     * from outside the adapter.
     */
    private final ListItemDragCallback dragCallback;
    /**
     * Notified with the current rule count and a regex flag whenever the list grows or shrinks.
     */
    private final ActionButtonEnableCallback enableCallback;
    private Context context;

    public RuleListAdapter(final Context context, List<Rule> rules, final ListItemDragCallback dragCallback, final ActionButtonEnableCallback callback) {
        this.context = context;
        this.rules = rules;
        this.dragCallback = dragCallback;
        enableCallback = callback;
    }

    /**
     * Scans every rule and reports the count plus whether any action equals "regex" ignoring case;
     * for actions Input and REGEX it reports (2, true).
     */
    private void updateEnableState() {
        if (rules == null)
            return;

        // An empty list reports (0, false) here, and the call after the loop reports the same
        // values again.
        if (rules.size() == 0)
            enableCallback.onButtonEnabledChanged(0, false);

        boolean hasRegex = false;
        for (Rule rule : rules) {
            // Both sides are lowercased, so "Regex", "REGEX" and "regex" all match.
            if (rule.getAction().toLowerCase().equals("REGEX".toLowerCase())) {
                hasRegex = true;
            }
        }

        enableCallback.onButtonEnabledChanged(rules.size(), hasRegex);
    }

    /**
     * Touch handler for the drag icon; only ACTION_DOWN starts a drag, and returning false leaves
     * the event unconsumed for other handlers.
     */
    private boolean onTouchDown(final RecyclerView.ViewHolder holder, final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragCallback.onStartDrag(holder);
        }
        return false;
    }

    /**
     * Writes the new switch state straight into the rule at the captured position; the list is
     * changed but no rebind is requested.
     */
    private void onRuleSwitched(final boolean originEnable, final int position, final CompoundButton buttonView, final boolean isChecked) {
        updateRuleImage(position, isChecked);
    }

    /**
     * Tapping the title closes the row's swipe layout before opening the edit dialog for that
     * rule.
     */
    private void onIndexClicked(final DataEditingViewHolder holder, final int position, final View v) {
        holder.swipeLayout.close(true);
        showRule(position);
    }

    /**
     * Tapping the subtitle closes the swipe layout and opens the edit dialog, just as a title tap
     * does.
     */
    private void onContentClicked(final DataEditingViewHolder holder, final int position, final View v) {
        holder.swipeLayout.close(true);
        showRule(position);
    }

    /**
     * Removes the rule at the position captured when the row was bound, then refreshes the button
     * state before notifying the view.
     */
    private void onDeleteClicked(final DataEditingViewHolder holder, final int position, final View v) {
        holder.swipeLayout.close(true);
        rules.remove(position);
        updateEnableState();
        notifyItemRemoved(position);
        // Rebinding from the removed position onward refreshes the positions captured by the click
        // and switch listeners of the rows that moved up.
        notifyItemRangeChanged(position, rules.size());
    }

    /**
     * Called during a drag; the two entries are exchanged, not shifted, so each call moves one
     * rule by one slot.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        Collections.swap(rules, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Both rows are rebound so their listeners capture their new positions after the swap.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    /**
     * Bounds check on the list size; an out-of-range position only logs an error and changes
     * nothing.
     */
    private void updateRuleImage(final int position, final boolean isChecked) {
        if (rules.size() > position) {
            rules.get(position).setEnabled(isChecked);
        } else {
            Logger.error("updateImage list.size() = " + rules.size() + " , position = " + position);
        }
    }

    /**
     * Appends at the end, updates the button state, then redraws the whole list.
     */
    public void addRule(final Rule item) {
        rules.add(item);
        updateEnableState();
        notifyDataSetChanged();
    }

    public List<Rule> getRules() {
        return rules;
    }

    /**
     * Swaps in the edited rule and rebinds only that row; it is reached through onCall with code
     * 0.
     */
    public void replaceRule(final Rule item, final int position) {
        rules.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Copies every field of the rule into the edit dialog and passes this adapter as the callback
     * together with the position, so the edited rule can later be written back by onCall.
     */
    public void showRule(final int position) {
        if (rules.size() > position) {
            Rule rule = rules.get(position);
            boolean enable = rule.isEnabled();
            final String inputType = rule.getAction();
            final int index = rule.getIndex();
            final int length = rule.getLength();
            final int symbolCase = rule.getSymbolCase();
            final String content = rule.getContent();
            String regexStr = rule.getRegexReplace();
            DataEditingAction.showEditDialog(context, enable, inputType, index, length, symbolCase, content, regexStr, position, this, 0);
            // The list is redrawn as soon as the dialog is requested, before any edit is returned.
            notifyDataSetChanged();
        } else {
            Logger.error("showRule list.size() = " + rules.size() + " , position = " + position);
        }
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    /**
     * Every row uses the same layout, so there is a single view type, 0.
     */
    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    /**
     * Dialog result handler; code 0 expects args[0] as the edited Rule and args[1] as its Integer
     * position, and other codes are ignored.
     */
    @Override
    public void onCall(final int code, final Object... args) {
        switch (code) {
            case 0:
                replaceRule((Rule) args[0], (int) args[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a row from the rule at this position and installs listeners that capture this
     * position and holder.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Only rows created by onCreateViewHolder are filled in; any other holder type is left as
        // is.
        if (viewHolder instanceof DataEditingViewHolder) {
            final DataEditingViewHolder holder = (DataEditingViewHolder) viewHolder;
            ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();
            // The content layout is set to the full screen width, read through the MainActivity
            // instance.
            params.width = MainActivity.getInstance().getResources().getDisplayMetrics().widthPixels;
            holder.contentLayout.setLayoutParams(params);

            viewBinderHelper.setMutuallyExclusive(true);
            // The key is the row's position as text, for example "3" for the fourth row.
            viewBinderHelper.bind(holder.swipeLayout, String.valueOf(position));
            Rule rule = rules.get(position);
            // Locale.ROOT keeps the lowercasing independent of the device language before matching
            // the four action names.
            final String inputType = rule.getAction().toLowerCase(Locale.ROOT);
            final boolean originEnable = rule.isEnabled();

            // An unknown action leaves both the title and the summary empty.
            String title = "";
            String content = "";
            String indexText = context.getString(R.string.text_index_);
            String lengthText = context.getString(R.string.text_length_);
            String contentText = context.getString(R.string.text_content_);
            String switchText = context.getString(R.string.text_switch_case);
            String regexText = context.getString(R.string.text_regex);
            // The switch summary shows the second word_case entry when symbolCase is 1 and the
            // first entry for any other value.
            String cases1 = context.getResources().getStringArray(R.array.word_case)[0];
            String cases2 = context.getResources().getStringArray(R.array.word_case)[1];

            switch (inputType) {
                case "input":
                    title = context.getString(R.string.text_lower_input);
                    // Input summary: index label and index, then content label and content, for
                    // example "<index> 2, <content> AB".
                    content += String.format(
                            Locale.US, "%s %d, %s %s",
                            indexText, rule.getIndex(),
                            contentText, rule.getContent()
                    );
                    break;
                case "replace":
                    title = context.getString(R.string.text_lower_replace);
                    // Replace summary adds the length, for example "<index> 0, <length> 4,
                    // <content> FFFF".
                    content += String.format(
                            Locale.US, "%s %d, %s %d, %s %s",
                            indexText, rule.getIndex(),
                            lengthText, rule.getLength(),
                            contentText, rule.getContent()
                    );
                    break;
                case "switch":
                    title = context.getString(R.string.text_lower_switch);

                    content += String.format(
                            Locale.US, "%s %d, %s %d, %s %s",
                            indexText, rule.getIndex(),
                            lengthText, rule.getLength(),
                            switchText, rule.getSymbolCase() == 1 ? cases2 : cases1
                    );
                    break;
                case "regex":
                    title = context.getString(R.string.text_lower_regex);

                    // Regex rows show only the replacement expression after the regex label, with
                    // no index or length.
                    content = regexText + " = " + rule.getRegexReplace();
                    break;

                default:
                    break;
            }

            holder.iconView.setImageDrawable(MainActivity.getInstance().getDrawable(R.drawable.data_editing_drag));
            // The touch listener is passed the holder from onBindViewHolder so the drag callback
            // gets the RecyclerView holder.
            holder.iconView.setOnTouchListener((view, event) ->
                    onTouchDown(viewHolder, view, event)
            );
            holder.titleText.setText(title);
            holder.subtitleText.setText(content);

            // Clearing the listener first stops setChecked on a recycled row from firing the
            // previous binding's listener and writing to the wrong rule.
            holder.toggleSwitch.setOnCheckedChangeListener(null);
            holder.toggleSwitch.setChecked(originEnable);
            // Installed only after the initial state is set, so it fires for user toggles and not
            // for the bind itself.
            holder.toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onRuleSwitched(originEnable, position, buttonView, isChecked)
            );

            holder.titleText.setOnClickListener((v) ->
                    onIndexClicked(holder, position, v)
            );

            holder.subtitleText.setOnClickListener((v) ->
                    onContentClicked(holder, position, v)
            );

            holder.deleteButton.setOnClickListener((v) ->
                    onDeleteClicked(holder, position, v)
            );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the parent for layout parameters but without attaching, as RecyclerView
        // attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_swipe_reveal, parent, false);
        return new DataEditingViewHolder(view);
    }

    /**
     * Selecting and clearing a dragged row need no visual change here, so both hooks are empty.
     */
    @Override
    public void onRowSelected(DataEditingViewHolder view) {

    }

    @Override
    public void onRowClear(DataEditingViewHolder view) {

    }
}
