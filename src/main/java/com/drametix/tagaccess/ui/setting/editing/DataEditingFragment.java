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
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.adapter.DataEditingAdapter;
import com.drametix.tagaccess.binding.DataEditingRulesBinding;
import com.drametix.tagaccess.bluetooth.FilterConfig;
import com.drametix.tagaccess.bluetooth.FormatConfig;
import com.drametix.tagaccess.bluetooth.FormatGroup;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import org.tinylog.Logger;

/**
 * The list of data-editing rules of the DataWedge output. Rows are reordered by their drag icon,
 * switched on or off, deleted by swiping, and opened in DataEditingActionFragment. The list is
 * stored as the "formatting" JSON of FormatConfig whenever the screen is left.
 */
public class DataEditingFragment extends Fragment implements ListItemDragCallback {
    /** The FormatGroup type that holds the DataWedge rules. */
    public static final int GROUP_TYPE = ScanMode.DataWedge.getValue();

    private MainActivity activity;
    private DataEditingRulesBinding binding;
    private SettingsDialogs settingsStore;
    private DataEditingAdapter adapter;
    private ItemTouchHelper touchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataEditingRulesBinding.inflate(inflater, container, false);
        activity = (MainActivity) requireActivity();
        settingsStore = new SettingsDialogs(activity);

        adapter = new DataEditingAdapter(loadRules(settingsStore), this);
        binding.ruleRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        binding.ruleRecyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
        touchHelper.attachToRecyclerView(binding.ruleRecyclerView);

        // A new rule opens the action screen without an existIndex.
        binding.btnAddRule.setOnClickListener(v -> activity.navigateTo(R.id.dataEditingActionFragment));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Order, switches and deletions are kept when leaving, also towards the action screen,
        // which then edits the stored list.
        saveRules(settingsStore, adapter.ruleList);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /** The stored DataWedge rules; an empty list when none are stored or the JSON is unreadable. */
    static ArrayList<FilterConfig> loadRules(SettingsDialogs settings) {
        ArrayList<FilterConfig> rules = null;
        try {
            String json = settings.getString(SettingKey.DATA_EDITING_RULES);
            if (json != null && !json.isEmpty()) {
                rules = new ObjectMapper().readValue(json, FormatConfig.class).findRules(GROUP_TYPE);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return rules == null ? new ArrayList<>() : rules;
    }

    /** Stores the rules as the DataWedge group, keeping the other groups of the stored config. */
    static void saveRules(SettingsDialogs settings, ArrayList<FilterConfig> rules) {
        try {
            FormatConfig config = new FormatConfig();
            String json = settings.getString(SettingKey.DATA_EDITING_RULES);
            if (json != null && !json.isEmpty()) {
                config = new ObjectMapper().readValue(json, FormatConfig.class);
            }
            ArrayList<FormatGroup> groups = config.getGroups() == null ? new ArrayList<>() : config.getGroups();
            FormatGroup group = null;
            for (FormatGroup g : groups) {
                if (g.getType() == GROUP_TYPE) {
                    group = g;
                    break;
                }
            }
            if (group == null) {
                group = new FormatGroup();
                group.setType(GROUP_TYPE);
                groups.add(group);
            }
            group.setRules(rules);
            config.setGroups(groups);
            settings.saveString(SettingKey.DATA_EDITING_RULES, new ObjectMapper().writeValueAsString(config));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
