/*
 * Shows the settings menu and, when a settings password is stored, asks for it each time the
 * fragment resumes before the menu can be used. Menu taps go to onClick, which either navigates
 * through MainActivity to a sub-screen or opens a small dialog for importing, exporting or
 * resetting settings. Those three actions are not done here: each sends a local broadcast whose
 * action names the job, with this app's package name and, for import and export, a fixed config
 * file path. Import and export first check all-files storage access on Android 11 and later.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.DataActionsBinding;
import com.drametix.tagaccess.binding.SettingBinding;
import com.drametix.tagaccess.binding.StringEditBinding;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;

import org.tinylog.Logger;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private SettingsDialogs settingHelper;
    private MainActivity mainActivity;
    private SettingBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = SettingBinding.inflate(inflater, container, false);
        // Later handlers call MainActivity methods such as navigateTo, showDialog and
        // showAllFilesAccessDialog, so the host activity must be a MainActivity or this cast
        // throws.
        mainActivity = (MainActivity) requireActivity();
        settingHelper = new SettingsDialogs(mainActivity);

        //set listener
        binding.settingDataWedge.setOnClickListener(this);
        binding.settingProfile.setOnClickListener(this);
        binding.settingInventory.setOnClickListener(this);
        binding.settingDevice.setOnClickListener(this);
        binding.settingTagOperation.setOnClickListener(this);
        binding.settingTagFinder.setOnClickListener(this);
        binding.settingOptions.setOnClickListener(this);
        binding.settingFunction.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume of the menu.
        MainActivity.currentFragment = null;

        TagUtils.sendExpandDeviceInfo(mainActivity, false);
        //Check Password Exist or not
        String password = settingHelper.getString(SettingKey.SETTING_PWD);
        // An empty stored password turns the prompt off. Any other value opens a dialog that
        // cannot be dismissed by tapping outside it.
        if (!password.equals("")) {
            View editTextLayout = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
            StringEditBinding stringEditBinding = StringEditBinding.bind(editTextLayout);
            new AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.dialog_enter_password)
                    .setView(editTextLayout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, (dialog1, which) -> {
                        // A match just closes the dialog and leaves the menu open. A mismatch
                        // shows an error and leaves the screen, and so does Cancel. For example,
                        // stored "1234" and typed "123" goes back.
                        if (!stringEditBinding.editTextString.getText().toString().equals(password)) {
                            mainActivity.showDialog(null, getString(R.string.msg_wrong_password));
                            mainActivity.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialog1, which) -> mainActivity.onBackPressed())
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.setting_profile) {
            mainActivity.navigateTo(R.id.mainProfile);
        } else if (id == R.id.setting_data_wedge) {
            mainActivity.navigateTo(R.id.dataWedgeSettingFragment);
        } else if (id == R.id.setting_inventory) {
            mainActivity.navigateTo(R.id.inventorySettingFragment);
        }  else if (id == R.id.setting_device) {
            mainActivity.navigateTo(R.id.deviceSettingFragment);
        } else if (id == R.id.setting_tag_operation) {
            mainActivity.navigateTo(R.id.tagOperationsSettingFragment);
        } else if (id == R.id.setting_tag_finder) {
            mainActivity.navigateTo(R.id.tagFinderSettingFragment);
        } else if (id == R.id.setting_options) {
            mainActivity.navigateTo(R.id.tagAccessOptionsFragment);
        } else if (id == R.id.setting_function) {
            // The dialog's buttons are wired after show(), and each handler gets this dialog so it
            // can dismiss it once its action has run.
            View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_setting_function, null);
            DataActionsBinding dataActionsBinding = DataActionsBinding.bind(view);

            AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                    .setView(view)
                    .show();

            dataActionsBinding.importText.setOnClickListener(v1 -> {
                onImportConfirmed(dialog, v1);
            });
            dataActionsBinding.exportText.setOnClickListener(v1 -> {
                onExportConfirmed(dialog, v1);
            });
            dataActionsBinding.resetText.setOnClickListener(v1 -> {
                onResetConfirmed(dialog, v1);
            });
        }
    }

    /**
     * Resets without a further confirmation step.
     */
    private void onResetConfirmed(AlertDialog dialog, View v) {
        resetSetting();
        dialog.dismiss();
    }

    private void resetSetting() {
        // Sends the current password as "passcode" so the receiver can check it against the stored
        // one. An empty string is sent when no password is set.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("drametix.service.reset_setting")
                .putExtra("passcode", settingHelper.getString(SettingKey.SETTING_PWD))
                .putExtra("packageName", mainActivity.getPackageName()));
    }

    private void onExportConfirmed(AlertDialog dialog, View v) {
        // On API 30 and later without all-files access, the file is not written. Instead the
        // access request is shown, and the user must choose export again after granting it. The
        // dialog is dismissed in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            try {
                Logger.info("Ask permission MANAGE_EXTERNAL_STORAGE in android 11");
                mainActivity.showAllFilesAccessDialog();
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
        } else exportSetting();

        dialog.dismiss();
    }

    private void onImportConfirmed(AlertDialog dialog, View v) {
        // Same access gate as export. Without the permission, nothing is imported on this tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            try {
                Logger.info("Ask permission MANAGE_EXTERNAL_STORAGE in android 11");
                mainActivity.showAllFilesAccessDialog();
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
        } else importSetting();

        dialog.dismiss();
    }

    private void importSetting() {
        // Reads from the same fixed path that exportSetting writes to, so an exported file can be
        // imported back without the user picking a file.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("drametix.service.import_setting")
                .putExtra("passcode", settingHelper.getString(SettingKey.SETTING_PWD))
                .putExtra("packageName", mainActivity.getPackageName())
                .putExtra("filepath", "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf"));
    }

    private void exportSetting() {
        // Unlike import and reset, no passcode extra is attached here.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("drametix.service.export_setting")
                .putExtra("packageName", mainActivity.getPackageName())
                .putExtra("filepath", "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf"));
    }
}
