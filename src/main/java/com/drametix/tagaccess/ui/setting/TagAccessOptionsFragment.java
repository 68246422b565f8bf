/*
 * Edits app-wide options: starting automatically, an app to launch, the temperature unit and the
 * settings password. Each change is saved through SettingsDialogs under its SettingKey. On every
 * resume, setupListeners rebuilds two parallel lists of launcher apps, one of labels and one of
 * package names, with "None" and an empty package at index 0. It then attaches listeners and calls
 * refreshOptions to show the stored values. Turning auto-start on, or resuming with it already on,
 * checks the overlay permission and may ask the user to grant it. Changing the temperature unit is
 * also announced by a local broadcast.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.TagAccessOptionsBinding;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

public class TagAccessOptionsFragment extends Fragment {

    private TagAccessOptionsBinding binding;
    private MainActivity mainActivity;
    private SettingsDialogs settingHelper;
    /**
     * Same order as launchAppPackages: the label at index i belongs to the package at index i.
     */
    private List<String> launchAppLabels;
    private List<String> launchAppPackages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TagAccessOptionsBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) requireActivity();
        settingHelper = new SettingsDialogs(mainActivity);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        TagUtils.sendExpandDeviceInfo(mainActivity, false);
        // Done on each resume, so apps installed or removed while away appear in the launch list.
        setupListeners();
    }

    private void setupListeners() {
        binding.autoStart.setOnCheckedChangeListener(this::onAutoStartChanged);
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Asks for every activity that shows in the launcher. An app with several launcher
        // activities adds its package more than once, and indexOf then finds the first of them.
        List<ResolveInfo> availableActivities = MainActivity.getInstance().getPackageManager().queryIntentActivities(launchIntent, 0);
        //create list to hold application data
        launchAppLabels = new ArrayList<>();
        launchAppPackages = new ArrayList<>();
        //add none to the launch application item
        launchAppLabels.add("None");
        launchAppPackages.add("");
        for (ResolveInfo ri : availableActivities) {
            launchAppPackages.add(ri.activityInfo.packageName);
            launchAppLabels.add(ri.loadLabel(MainActivity.getInstance().getPackageManager()).toString());
        }
        binding.autoLaunch.setOnClickListener(this::showLaunchAppDialog);
        binding.toggleTemperatureUnit.getToggleButton().setOnCheckedChangeListener(this::onTemperatureUnitChanged);
        binding.settingPassword.setOnClickListener(this::onSetPasswordClick);
        refreshOptions();
    }

    private void checkOverlayPermission() {
        // Only asks when overlays are not allowed and the API level is 29 or higher. Otherwise it
        // just logs.
        if (!Settings.canDrawOverlays(MainActivity.getInstance()) && Build.VERSION.SDK_INT >= 29) {
            Logger.debug("Ask 'Display Over Other Apps' permission.");

            new androidx.appcompat.app.AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.dialog_auto_start_title)
                    .setCancelable(false)
                    .setMessage(R.string.msg_auto_start)
                    .setPositiveButton(R.string.btn_open_it, this::openOverlaySettings)
                    .setNegativeButton(R.string.btn_later, this::disableAutoStart)
                    .create()
                    .show();
        } else Logger.debug("'Display Over Other Apps' permission enabled.");
    }

    private void openOverlaySettings(DialogInterface dialog, int which) {
        // Opens the system overlay-permission screen for this package only. The result is not read
        // here; refreshOptions checks again on the next resume.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mainActivity.getPackageName()));
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * "Later" turns auto-start off and reloads the switch so it shows the stored false.
     */
    private void disableAutoStart(DialogInterface dialog, int which) {
        settingHelper.saveBoolean(SettingKey.AUTO_START, false);
        settingHelper.loadSwitch(binding.autoStart, SettingKey.AUTO_START);
    }

    private void onAutoStartChanged(CompoundButton buttonView, boolean isChecked) {
        settingHelper.saveBoolean(SettingKey.AUTO_START, isChecked);
        if (isChecked) checkOverlayPermission();
    }

    private void onLaunchAppSelected(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        ListView lw = alert.getListView();
        // Reads the chosen row from the list, because the single-choice listener passed to the
        // builder is null. Picking index 0 saves "" and shows "None".
        int checkedItem = lw.getCheckedItemPosition();
        settingHelper.saveString(SettingKey.AUTO_LAUNCH, launchAppPackages.get(checkedItem));
        binding.autoLaunch.getTextView().setText(launchAppLabels.get(checkedItem));
    }

    private void showLaunchAppDialog(View v) {
        // A saved package that is no longer installed gives -1, which falls back to index 0
        // ("None").
        int savedAutoLaunch = launchAppPackages.indexOf(settingHelper.getString(SettingKey.AUTO_LAUNCH));
        new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.text_auto_launch)
                .setSingleChoiceItems(launchAppLabels.toArray(new String[launchAppLabels.size()]), savedAutoLaunch == -1 ? 0 : savedAutoLaunch, null)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> onLaunchAppSelected(dialog, which))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void onTemperatureUnitChanged(CompoundButton buttonView, boolean isChecked) {
        settingHelper.saveBoolean(SettingKey.TEMPERATURE_UNIT, isChecked);
        Intent intent = new Intent();
        intent.setAction("drametix.service.temperature");
        // Carries a reading of 0 along with the action. The unit itself was saved just above.
        intent.putExtra("temperature", 0d);
        LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
    }

    private void onSetPasswordClick(View v) {
        // Writes the same SETTING_PWD key that SettingFragment checks when the settings menu
        // resumes.
        settingHelper.showPasswordDialog(SettingKey.SETTING_PWD, getString(R.string.text_password));
    }

    private void refreshOptions() {
        // Runs the permission check before the switch is loaded, so a stored true with no overlay
        // permission prompts again on each resume.
        if (settingHelper.getBoolean(SettingKey.AUTO_START)) checkOverlayPermission();
        settingHelper.loadSwitch(binding.autoStart, SettingKey.AUTO_START);

        // loadText shows the stored value, which is a package name. The next lines replace it with
        // the matching label, or "None" if it is not found.
        settingHelper.loadText(binding.autoLaunch.getTextView(), SettingKey.AUTO_LAUNCH);
        int savedAutoLaunch = launchAppPackages.indexOf(settingHelper.getString(SettingKey.AUTO_LAUNCH));
        // Example: a saved package found at index 2 shows launchAppLabels.get(2). A missing
        // package shows "None".
        binding.autoLaunch.getTextView().setText(launchAppLabels.toArray(new String[launchAppLabels.size()])[savedAutoLaunch == -1 ? 0 : savedAutoLaunch]);

        settingHelper.loadToggle(binding.toggleTemperatureUnit.getToggleButton(), SettingKey.TEMPERATURE_UNIT);
    }
}
