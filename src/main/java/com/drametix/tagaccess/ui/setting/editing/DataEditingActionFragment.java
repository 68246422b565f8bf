/*
 * Edits one stored data-editing rule and writes it back into the rule list that
 * DataEditingFragment keeps. onCreateView reads the arguments, takes the rule's actions from a
 * freshly loaded copy of the stored list, and hands them to a RuleListAdapter, which reports drags
 * and button state back to this fragment. The add buttons open the DataEditingAction dialog with
 * ADD_ACTION, and each new action comes back through onCall. Confirm builds a FilterConfig from
 * the fields and the adapter, reloads the stored list, replaces or appends the rule, saves and
 * goes back.
 */
package com.drametix.tagaccess.ui.setting.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.adapter.RuleListAdapter;
import com.drametix.tagaccess.binding.DataEditingActionBinding;
import com.drametix.tagaccess.bluetooth.FilterConfig;
import com.drametix.tagaccess.bluetooth.Rule;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.callback.ArgsCallback;

import java.util.ArrayList;

/**
 * One data-editing rule: its name, the filter regex and its actions (input, replace, switch case,
 * regex replace), each added and edited through DataEditingAction. Opened from DataEditingFragment
 * with the rule's "name", "enable", "regex", "filterOnly" and "existIndex", or without arguments for
 * a new rule. Confirm stores the rule in place or appends it.
 */
public class DataEditingActionFragment extends Fragment implements ArgsCallback, ListItemDragCallback, ActionButtonEnableCallback {
    /** ArgsCallback code of a new action from the dialog (0 is RuleListAdapter's replace). */
    private static final int ADD_ACTION = 1;

    private MainActivity activity;
    private DataEditingActionBinding binding;
    private SettingsDialogs settingsStore;
    private RuleListAdapter adapter;
    private ItemTouchHelper touchHelper;
    /**
     * Position of the edited rule in the stored list. -1 marks a new rule, and on confirm any
     * out-of-range value is treated the same way.
     */
    private int existIndex = -1;
    /**
     * No control on this screen changes it, so a rule's on/off state passes unchanged from the
     * arguments to the saved rule; new rules start enabled.
     */
    private boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataEditingActionBinding.inflate(inflater, container, false);
        activity = (MainActivity) requireActivity();
        settingsStore = new SettingsDialogs(activity);

        // Stays empty for a new rule or for a stored rule without actions, so the adapter never
        // gets null.
        ArrayList<Rule> actions = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            existIndex = args.getInt("existIndex", -1);
            enabled = args.getBoolean("enable", true);
            binding.editRuleName.setText(args.getString("name", ""));
            binding.editRegex.setText(args.getString("regex", ""));
            binding.checkboxFilter.setChecked(args.getBoolean("filterOnly", true));
            ArrayList<FilterConfig> rules = DataEditingFragment.loadRules(settingsStore);
            // The bounds check covers a stale index: with 3 stored rules, an existIndex of 3
            // leaves the action list empty instead of throwing.
            if (existIndex >= 0 && existIndex < rules.size() && rules.get(existIndex).getActions() != null) {
                actions = rules.get(existIndex).getActions();
            }
        }
        // Set once here because the listener below fires only on later changes.
        binding.layoutFilterOn.setVisibility(binding.checkboxFilter.isChecked() ? View.VISIBLE : View.GONE);
        binding.checkboxFilter.setOnCheckedChangeListener((v, checked) ->
                binding.layoutFilterOn.setVisibility(checked ? View.VISIBLE : View.GONE));

        // This fragment is passed twice, once as the drag callback and once as the button-enable
        // callback.
        adapter = new RuleListAdapter(activity, actions, this, this);
        binding.recyclerViewAction.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerViewAction.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
        touchHelper.attachToRecyclerView(binding.recyclerViewAction);

        boolean hasRegex = false;
        for (Rule rule : actions) {
            // Compared case-insensitively, so an action stored as "regex" also counts.
            hasRegex |= "REGEX".equalsIgnoreCase(rule.getAction());
        }
        // Sets the starting button state from the loaded actions. An empty list enables all four
        // add buttons. [INPUT, REPLACE] gives count 2 with no regex, so only the regex button is
        // off. A single REGEX action turns all four off.
        onButtonEnabledChanged(actions.size(), hasRegex);

        binding.btnAddInput.setOnClickListener(v -> addAction("INPUT"));
        binding.btnAddReplace.setOnClickListener(v -> addAction("REPLACE"));
        binding.btnAddSwitch.setOnClickListener(v -> addAction("SWITCH"));
        binding.btnAddReg.setOnClickListener(v -> addAction("REGEX"));
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);
        binding.btnCancel.setOnClickListener(v -> activity.onBackPressed());
        return binding.getRoot();
    }

    private void addAction(String action) {
        // Opens the dialog for a new action of the given kind; the result returns through onCall
        // with the ADD_ACTION code.
        DataEditingAction.showEditDialog(activity, true, action, -1, -1, -1, null, null, -1, this, ADD_ACTION);
    }

    private void onConfirmClick(View v) {
        FilterConfig rule = new FilterConfig();
        rule.setName(binding.editRuleName.getText().toString());
        rule.setEnabled(enabled);
        rule.setFilterOnly(binding.checkboxFilter.isChecked());
        rule.setRegex(binding.editRegex.getText().toString());
        rule.setActions(adapter.getRules());

        // The list is reloaded at confirm time, so it includes what DataEditingFragment saved in
        // onPause before this screen opened. existIndex is matched against that stored order.
        ArrayList<FilterConfig> rules = DataEditingFragment.loadRules(settingsStore);
        if (existIndex >= 0 && existIndex < rules.size()) {
            rules.set(existIndex, rule);
        } else {
            // A new rule, or one whose index no longer exists, goes to the end of the list.
            rules.add(rule);
        }
        DataEditingFragment.saveRules(settingsStore, rules);
        activity.onBackPressed();
    }

    @Override
    public void onCall(int code, Object... args) {
        // Any other code, such as RuleListAdapter's replace code 0, is ignored here. args[0] must
        // be a Rule, or the cast throws.
        if (code == ADD_ACTION) {
            adapter.addRule((Rule) args[0]);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * A regex action replaces the whole data, so it does not mix with the others: it can only be
     * added to an empty list, and once present no other action can be added.
     */
    @Override
    public void onButtonEnabledChanged(int count, boolean hasRegex) {
        binding.btnAddInput.setEnabled(!hasRegex);
        binding.btnAddReplace.setEnabled(!hasRegex);
        binding.btnAddSwitch.setEnabled(!hasRegex);
        binding.btnAddReg.setEnabled(count == 0);
    }
}
