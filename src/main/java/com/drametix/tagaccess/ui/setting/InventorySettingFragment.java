/*
 * Builds the inventory settings screen: two switches save their state under SettingKey booleans as
 * soon as they change, and three rows open SettingsDialogs editors for the timestamp, the output
 * string and the EPC filter variable. updateSettingsView loads the stored values into the views
 * once the listeners are set. A ProfileAction for the Inventory profile is created with each view
 * and its connection receiver is released in onPause.
 */
package com.drametix.tagaccess.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.InventorySettingBinding;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;

public class InventorySettingFragment extends Fragment {
    private MainActivity activity;
    private InventorySettingBinding binding;
    private SettingsDialogs settingsStore;

    private ProfileAction profileAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InventorySettingBinding.inflate(inflater, container, false);

        activity = (MainActivity) requireActivity();
        settingsStore = new SettingsDialogs(activity);

        // The switch listeners are attached here, before setUpListeners calls updateSettingsView,
        // so they are already in place when the stored state is loaded.
        binding.inventoryBeeper.setOnCheckedChangeListener((compoundButton, b) -> onBeeperChanged(compoundButton, b));
        binding.inventoryEpcFilter.setOnCheckedChangeListener((compoundButton, b) -> onEpcFilterChanged(compoundButton, b));

        // The receiver held by profileAction is released in onPause.
        profileAction = new ProfileAction(this, binding.baseInventory.getRoot(), ProfileType.Inventory);

        setUpListeners();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the receiver held by the ProfileAction that onCreateView created for this view.
        profileAction.unregisterConnectionReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        TagUtils.sendExpandDeviceInfo(activity, false);
    }

    private void setUpListeners() {
        binding.timestamp.setOnClickListener(this::onTimestampClick);
        binding.outputString.setOnClickListener(this::onOutputStringClick);
        binding.epcFilterVariable.setOnClickListener(this::onEpcFilterVariableClick);

        updateSettingsView();
    }

    private void onTimestampClick(View v) {
        settingsStore.showTimestampDialog(SettingKey.TIMESTAMP_INVENTORY, binding.timestamp.getTextView());
    }

    private void onOutputStringClick(View v) {
        settingsStore.showOutputStringDialog(SettingKey.OUTPUT_STRING, binding.outputString.getTextView());
    }

    private void onEpcFilterVariableClick(View v) {
        // This is the only dialog on this screen that passes a message argument, using the
        // filter-variable hint string.
        settingsStore.showEditTextDialog(SettingKey.INVENTORY_EPC_FILTER_VARIABLE, getString(R.string.text_epc_filter),
                getString(R.string.dialog_msg_epc_filter_vaiable), binding.epcFilterVariable.getTextView());
    }

    private void onBeeperChanged(CompoundButton button, boolean isChecked) {
        settingsStore.saveBoolean(SettingKey.INVENTORY_BEEPER, isChecked);
    }

    private void onEpcFilterChanged(CompoundButton button, boolean isChecked) {
        settingsStore.saveBoolean(SettingKey.INVENTORY_EPC_FILTER, isChecked);
    }

    /**
     * Each view is paired with one key; the filter variable text is loaded whether or not the EPC
     * filter switch is on.
     */
    private void updateSettingsView() {
        settingsStore.loadSwitch(binding.inventoryBeeper, SettingKey.INVENTORY_BEEPER);
        settingsStore.loadText(binding.timestamp.getTextView(), SettingKey.TIMESTAMP_INVENTORY);
        settingsStore.loadText(binding.outputString.getTextView(), SettingKey.OUTPUT_STRING);
        settingsStore.loadSwitch(binding.inventoryEpcFilter, SettingKey.INVENTORY_EPC_FILTER);
        settingsStore.loadText(binding.epcFilterVariable.getTextView(), SettingKey.INVENTORY_EPC_FILTER_VARIABLE);
    }
}
