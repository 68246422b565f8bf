/*
 * Handles OK in the profile name dialog. It rejects a name already in the current model's list or
 * an empty one; otherwise it writes the name to the target view. When renaming an existing
 * profile, it also renames it in the list and points every feature preference that held the old
 * name to the new one. It then saves the list and shows the profile again. Dialog state comes from
 * ProfileNameDialogShowListener, and profile data from the fragment's package-visible fields.
 */
package com.drametix.tagaccess.ui.setting;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.SettingKey;

import org.tinylog.Logger;

/**
 * Installed on the positive button by ProfileNameDialogShowListener.onShow, so the dialog stays
 * open after a rejected name.
 */
class ProfileNameConfirmClickListener implements View.OnClickListener {
    final ProfileNameDialogShowListener dialogListener;
    final DialogInterface dialog;

    ProfileNameConfirmClickListener(ProfileNameDialogShowListener listener, DialogInterface dialog)
    {
        this.dialogListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        String value = dialogListener.binding.editTextString.getText().toString();

        // Entering the unchanged name is rejected as a duplicate, because a profile with that name
        // is already in the list.
        if (dialogListener.fragment.profileList.hasProfile(value))
            MainActivity.showToast(dialogListener.fragment.getString(R.string.duplicate_profile_name), Toast.LENGTH_LONG);
        else if (NumericStrings.isNullOrEmpty(value))
            MainActivity.showToast(dialogListener.fragment.getString(R.string.empty_profile_name), Toast.LENGTH_LONG);
        else {
            // While a new profile is being added, renaming is false, so only this text changes and
            // saveNewProfile reads it later.
            dialogListener.valueView.setText(value);
            if (dialogListener.renaming) {
                Logger.debug("Change profile name from " + dialogListener.originalName + " to " + value);
                // The list is renamed first; the preference values below are still matched against
                // the old name.
                dialogListener.fragment.profileList.renameProfile(dialogListener.originalName , value);
                String[] linkedProfiles;
                SettingKey[] linkProfileKeys;
                // Same key sets as ProfileFragment.confirmRemoveProfile: four for RG760, six for
                // the other models. Keys and names are parallel arrays, so index i pairs a key
                // with its stored profile name.
                switch (ReaderModel.fromCode(dialogListener.fragment.binding.module.getSelectedItemPosition())) {
                    case HT730:
                        linkProfileKeys = new SettingKey[]{
                                SettingKey.INVENTORY_PROFILE_HT730,
                                SettingKey.DATA_WEDGE_PROFILE_HT730,
                                SettingKey.TAG_OPERATION_PROFILE_HT730,
                                SettingKey.TAG_FINDER_PROFILE_HT730,
                                SettingKey.INVENTORY_PROFILE_GTIN_HT730,
                                SettingKey.SCAN_MATCH_PROFILE_GTIN_HT730
                        };
                        linkedProfiles = new String[]{
                                dialogListener.fragment.preferences.getString(linkProfileKeys[0]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[1]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[2]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[3]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[4]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[5])
                        };
                        break;
                    case RG768:
                        linkProfileKeys = new SettingKey[]{
                                SettingKey.INVENTORY_PROFILE_RG768,
                                SettingKey.DATA_WEDGE_PROFILE_RG768,
                                SettingKey.TAG_OPERATION_PROFILE_RG768,
                                SettingKey.TAG_FINDER_PROFILE_RG768,
                                SettingKey.INVENTORY_PROFILE_GTIN_RG768,
                                SettingKey.SCAN_MATCH_PROFILE_GTIN_RG768
                        };
                        linkedProfiles = new String[]{
                                dialogListener.fragment.preferences.getString(linkProfileKeys[0]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[1]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[2]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[3]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[4]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[5])
                        };
                        break;
                    case RG760:
                        linkProfileKeys = new SettingKey[]{
                                SettingKey.INVENTORY_PROFILE_RG760,
                                SettingKey.DATA_WEDGE_PROFILE_RG760,
                                SettingKey.TAG_OPERATION_PROFILE_RG760,
                                SettingKey.TAG_FINDER_PROFILE_RG760
                        };
                        linkedProfiles = new String[]{
                                dialogListener.fragment.preferences.getString(linkProfileKeys[0]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[1]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[2]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[3])
                        };
                        break;
                    default:
                        linkProfileKeys = new SettingKey[]{
                                SettingKey.INVENTORY_PROFILE,
                                SettingKey.DATA_WEDGE_PROFILE,
                                SettingKey.TAG_OPERATION_PROFILE,
                                SettingKey.TAG_FINDER_PROFILE,
                                SettingKey.INVENTORY_PROFILE_GTIN,
                                SettingKey.SCAN_MATCH_PROFILE_GTIN
                        };
                        linkedProfiles = new String[]{
                                dialogListener.fragment.preferences.getString(linkProfileKeys[0]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[1]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[2]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[3]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[4]),
                                dialogListener.fragment.preferences.getString(linkProfileKeys[5])
                        };
                }
                // Each feature whose stored name was the old one is switched to the new name. If
                // inventory and data wedge both used the renamed profile, both keys are rewritten.
                for (int i = 0; i < linkedProfiles.length; i++) {
                    if (linkedProfiles[i].equals(dialogListener.originalName))
                        dialogListener.fragment.preferences.saveString(linkProfileKeys[i], value);
                }
                // Persists the list, reselects and shows the profile under its new name, then
                // re-enables the editor.
                dialogListener.fragment.saveProfileList(ReaderModel.fromCode(dialogListener.fragment.binding.module.getSelectedItemPosition()));
                dialogListener.fragment.refreshProfile(dialogListener.fragment.viewModel.getReaderLabel(), value);
                dialogListener.fragment.showProfile(dialogListener.fragment.profileList.getProfile(value));
                dialogListener.fragment.setEditorEnabled(true);
            }
            // The dialog closes only after a successful confirm; rejected input keeps it open.
            dialog.dismiss();
        }
    }
}
