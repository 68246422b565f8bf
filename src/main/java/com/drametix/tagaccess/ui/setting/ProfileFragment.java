/*
 * Shows and edits the stored reader profiles for the selected reader model. Every change to an
 * existing profile is written straight back into that model's JSON profile list in preferences.
 * onCreateView loads the four per-model lists, picks the one for the stored model label, shows the
 * current profile in spinners, switches and number fields, and applies it to a connected reader
 * through MainService. Adding a profile enters an editing mode in which field changes stay on
 * screen only, until saveNewProfile adds the profile or cancelEdit restores the previous one. The
 * cached power and time fields feed validateTimes, which the power spinner and the number dialog
 * listeners call before accepting a change. The name and number dialogs hand their OK handling to
 * the listener classes in this package, which read and write this fragment's package-visible
 * fields.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.reader.error.ReaderException;
import rfid.reader.config.BacklinkFrequency;
import rfid.reader.config.HopMode;
import rfid.reader.config.InventoryFlag;
import rfid.reader.config.PowerScaleTable;
import rfid.reader.config.SessionId;
import rfid.reader.config.TagEncoding;
import rfid.reader.config.TariValue;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.bluetooth.Choices;
import com.drametix.tagaccess.binding.MainProfileBinding;
import com.drametix.tagaccess.binding.NumberUnitBinding;
import com.drametix.tagaccess.binding.StringEditBinding;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ProfileManager;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.TextCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tinylog.Logger;

/**
 * Implements TextCallback so the fragment itself can be passed to DialogHelper.showChoiceDialog;
 * the chosen profile name comes back through onText.
 */
public class ProfileFragment extends Fragment
        implements TextCallback {
    /**
     * Profiles of the currently selected reader model. It is replaced when the module spinner
     * changes, and saveProfileList serializes it with toString into that model's preference key.
     */
    ProfileManager profileList;
    /**
     * Preference store for the per-model profile lists, the stored module label and the keys that
     * link features such as inventory or tag finding to a profile name.
     */
    SettingsDialogs preferences;
    /**
     * Activity-scoped state shared with other screens: getReaderLabel holds the selected model
     * label and getValue the name of the active profile.
     */
    protected ScanState viewModel;

    /**
     * Passed to the profile choice dialog together with the currently shown name.
     */
    private final int defaultIndex = 0;
    /**
     * The power spinner position is power minus this value, so a power of 30 selects position 19,
     * and position 19 maps back to 30.
     */
    private final int powerOffset = 11;
    /**
     * True from a successful add-profile dialog until save or cancel. While it is set,
     * setProfileValue ignores widget changes, so nothing is written into the stored list for a
     * profile that is not in it yet.
     */
    private boolean editing = false;
    /**
     * Power, inventory time and idle time of the profile on screen. validateTimes compares new
     * values against these to tell which one the user changed, so callers update them only after a
     * change is accepted.
     */
    int power = 0;
    int inventoryTime = 0;
    int idleTime = 0;
    MainProfileBinding binding;
    private MainActivity activity;

    /**
     * Tapping the selected profile name opens the choice dialog; refreshProfile and setupSpinners
     * both register this handler.
     */
    private void bindProfileNameClick() {
        binding.actionSelectedProfile.setOnClickListener(this::showProfileSelector);
    }

    /**
     * True for the five built-in profile names; showProfile then disables removal, renaming and
     * every parameter widget.
     */
    private boolean isLockedProfile(String name, ReaderModel model) {
        return name.equals(ProfileAction.defaultProfile) ||
                name.equals(ProfileAction.defaultTagOperationProfile) ||
                name.equals(ProfileAction.rapidReadProfile) ||
                name.equals(ProfileAction.cycleCountProfile) ||
                name.equals(ProfileAction.longRangeProfile);
    }

    /**
     * While adding a profile, renaming is false, so the dialog only changes the displayed name
     * that saveNewProfile reads later; otherwise confirming renames the stored profile and its
     * preference links.
     */
    private void onProfileNameClick(View view) {
        showTextDialog(activity.getString(R.string.text_profile_name), binding.profileName, !editing);
    }

    /**
     * Inventory time is accepted from 40 to 500; the confirm listener also runs validateTimes
     * against the cached power and idle time.
     */
    private void onInventoryTimeClick(View view) {
        showNumberDialog(activity.getString(R.string.text_inventory_time), binding.inventoryTime, "inventoryTime", 40, 500);
    }

    /**
     * The save and cancel buttons are only visible while a new profile is being added.
     */
    private void onSaveClick(View view) {
        saveNewProfile();
    }

    private void onCancelClick(View view) {
        cancelEdit();
    }

    /**
     * Idle time is accepted from 0 to 500, also subject to validateTimes in the confirm listener.
     */
    private void onIdleTimeClick(View view) {
        showNumberDialog(activity.getString(R.string.text_idle_time), binding.idleTime, "idleTime", 0, 500);
    }

    /**
     * Start Q must lie between the current min Q and max Q fields, so min 2 and max 8 allow 2
     * through 8. Parsing the field text relies on showProfile having written numbers into it.
     */
    private void onStartQClick(View view) {
        int maxQ = Integer.parseInt(binding.maxQ.getText().toString());
        int minQ = Integer.parseInt(binding.minQ.getText().toString());
        showNumberDialog(activity.getString(R.string.text_start_q), binding.startQ, "startQ", minQ, maxQ);
    }

    /**
     * Max Q ranges from the current start Q up to 15, so it cannot be set below start Q.
     */
    private void onMaxQClick(View view) {
        int startQ = Integer.parseInt(binding.startQ.getText().toString());
        showNumberDialog(activity.getString(R.string.text_max_q), binding.maxQ, "maxQ", startQ, 15);
    }

    /**
     * Min Q ranges from 0 up to the current start Q; with the two handlers above this keeps min ≤
     * start ≤ max.
     */
    private void onMinQClick(View view) {
        int startQ = Integer.parseInt(binding.startQ.getText().toString());
        showNumberDialog(activity.getString(R.string.text_min_q), binding.minQ, "minQ", 0, startQ);
    }

    /**
     * Switch states are stored as a Boolean under the field name; setProfileValue drops them while
     * a new profile is being added.
     */
    private void onFastModeClick(View view) {
        String field = "fastMode";
        Object value = binding.swFastMode.isChecked();
        setProfileValue(field, value);
    }

    private void onToggleTargetClick(View view) {
        String field = "toggleTarget";
        Object value = binding.swToggleTarget.isChecked();
        setProfileValue(field, value);
    }

    private void onAddClick(View view) {
        showAddProfileDialog();
    }

    private void onRemoveClick(View view) {
        confirmRemoveProfile();
    }

    /**
     * Offers every profile name of the current model, with the shown name preselected. Any
     * exception is caught and only its message is logged.
     */
    private void showProfileSelector(View view) {
        try {
            String selectedProfile = binding.actionSelectedProfile.getText().toString();
            String[] items = profileList.getProfileNames();
            DialogHelper.showChoiceDialog(
                    activity,
                    activity.getString(R.string.text_profile),
                    items,
                    selectedProfile,
                    defaultIndex,
                    this
            );
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Used when a feature still links to the removed profile. After the profile is deleted and the
     * list saved, the screen falls back to the default profile, and
     * ProfileAction.initDefaultProfiles runs as well.
     */
    private void removeProfileAndRefresh(String profile, DialogInterface dialog, int which) {
        Logger.debug("Remove Profile: " + profile);
        profileList.removeProfile(profile);
        // The model for the preference key is taken from the module spinner position, treated here
        // as the ReaderModel code.
        saveProfileList(ReaderModel.fromCode(binding.module.getSelectedItemPosition()));
        refreshProfile(viewModel.getReaderLabel(), ProfileAction.defaultProfile);
        showProfile(profileList.getProfile(ProfileAction.defaultProfile));
        ProfileAction.initDefaultProfiles();
    }

    /**
     * Same steps as removeProfileAndRefresh without reinitializing the default profiles; used when
     * no feature links to the profile.
     */
    private void removeProfileOnly(String profile, DialogInterface dialog, int which) {
        Logger.debug("Remove Profile: " + profile);
        profileList.removeProfile(profile);
        saveProfileList(ReaderModel.fromCode(binding.module.getSelectedItemPosition()));
        refreshProfile(viewModel.getReaderLabel(), ProfileAction.defaultProfile);
        showProfile(profileList.getProfile(ProfileAction.defaultProfile));
    }

    /**
     * Reads which features name this profile in their preference keys and lists them in the
     * confirmation before removal.
     */
    private void confirmRemoveProfile() {
        String profile = binding.actionSelectedProfile.getText().toString();
        String[] linkedProfiles;
        // RG760 has four linked keys and the other models have six; the default branch covers
        // RP902 and any other model.
        switch (ReaderModel.fromCode(binding.module.getSelectedItemPosition())) {
            case HT730:
                linkedProfiles = new String[]{
                        preferences.getString(SettingKey.INVENTORY_PROFILE_HT730),
                        preferences.getString(SettingKey.DATA_WEDGE_PROFILE_HT730),
                        preferences.getString(SettingKey.TAG_OPERATION_PROFILE_HT730),
                        preferences.getString(SettingKey.TAG_FINDER_PROFILE_HT730),
                        preferences.getString(SettingKey.INVENTORY_PROFILE_GTIN_HT730),
                        preferences.getString(SettingKey.SCAN_MATCH_PROFILE_GTIN_HT730)
                };
                break;
            case RG768:
                linkedProfiles = new String[]{
                        preferences.getString(SettingKey.INVENTORY_PROFILE_RG768),
                        preferences.getString(SettingKey.DATA_WEDGE_PROFILE_RG768),
                        preferences.getString(SettingKey.TAG_OPERATION_PROFILE_RG768),
                        preferences.getString(SettingKey.TAG_FINDER_PROFILE_RG768),
                        preferences.getString(SettingKey.INVENTORY_PROFILE_GTIN_RG768),
                        preferences.getString(SettingKey.SCAN_MATCH_PROFILE_GTIN_RG768)
                };
                break;
            case RG760:
                linkedProfiles = new String[]{
                        preferences.getString(SettingKey.INVENTORY_PROFILE_RG760),
                        preferences.getString(SettingKey.DATA_WEDGE_PROFILE_RG760),
                        preferences.getString(SettingKey.TAG_OPERATION_PROFILE_RG760),
                        preferences.getString(SettingKey.TAG_FINDER_PROFILE_RG760)
                };
                break;
            default:
                linkedProfiles = new String[]{
                        preferences.getString(SettingKey.INVENTORY_PROFILE),
                        preferences.getString(SettingKey.DATA_WEDGE_PROFILE),
                        preferences.getString(SettingKey.TAG_OPERATION_PROFILE),
                        preferences.getString(SettingKey.TAG_FINDER_PROFILE),
                        preferences.getString(SettingKey.INVENTORY_PROFILE_GTIN),
                        preferences.getString(SettingKey.SCAN_MATCH_PROFILE_GTIN)
                };
        }
        // Labels parallel to linkedProfiles by index. The loop runs over linkedProfiles.length, so
        // for RG760 only the first four labels are used.
        String[] linkedProfileUsage = {
                getString(R.string.menu_inventory),
                getString(R.string.menu_data_wedge),
                getString(R.string.menu_tag_operation),
                getString(R.string.menu_tag_find),
                getString(R.string.menu_gtin_inventroy),
                getString(R.string.menu_gtin_scan_match)
        };
        ArrayList<String> list = new ArrayList<>();
        // Collects the label of each feature whose stored profile name equals the one being
        // removed. A profile used for inventory and tag finding yields two labels.
        for (int i = 0; i < linkedProfiles.length; i++) {
            if (linkedProfiles[i].equals(profile))
                list.add(linkedProfileUsage[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_remove_profile)
                .setNegativeButton(R.string.dialog_cancel, null);
        // With links, OK calls removeProfileAndRefresh; without, it calls removeProfileOnly. Both
        // only run after the user confirms.
        if (list.size() > 0)
            builder.setMessage(
                            getString(R.string.dialog_msg_profile_used_in) + "\n" +
                                    String.join(", \n", list) + "\n\n" +
                                    getString(R.string.dialog_msg_remove_profile) + "\n" + profile
                    )
                    .setPositiveButton(
                            R.string.dialog_ok,
                            (dialog, which) -> removeProfileAndRefresh(profile, dialog, which)
                    );
        else
            builder.setMessage(
                            getString(R.string.dialog_msg_remove_profile) + "\n" + profile
                    )
                    .setPositiveButton(
                            R.string.dialog_ok,
                            (dialog, which) -> removeProfileOnly(profile, dialog, which)
                    );
        builder.show();
    }

    /**
     * Writes the whole list, as given by profileList.toString, into the key for the given model; a
     * model outside these four cases is not saved.
     */
    void saveProfileList(ReaderModel module) {
        switch (module) {
            case RP902:
                preferences.saveString(SettingKey.PROFILE_LIST, profileList.toString());
                break;
            case HT730:
                preferences.saveString(SettingKey.PROFILE_LIST_HT730, profileList.toString());
                break;
            case RG768:
                preferences.saveString(SettingKey.PROFILE_LIST_RG768, profileList.toString());
                break;
            case RG760:
                preferences.saveString(SettingKey.PROFILE_LIST_RG760, profileList.toString());
                break;
        }
    }

    /**
     * Single write path for edits of an existing profile. The field is set on the profile named in
     * actionSelectedProfile and the whole list is saved at once, so each spinner change or dialog
     * confirm is persisted immediately.
     */
    void setProfileValue(String field, Object value) {
        if (editing)
            return;
        String profileName = binding.actionSelectedProfile.getText().toString();
        profileList.setProfileField(profileName, field, value);
        saveProfileList(ReaderModel.fromCode(binding.module.getSelectedItemPosition()));
    }

    /**
     * Sets the module spinner by model code and shows the profile name, then stores both in the
     * shared view model so other screens see the same selection.
     */
    private void applyProfileSelection(String module, String profileName) {
        binding.module.setSelection(ReaderModel.fromLabel(module).getCode());
        binding.actionSelectedProfile.setText(profileName);
        viewModel.setReaderLabel(module);
        viewModel.setValue(profileName);
    }

    /**
     * Builds the two spinners whose contents depend on the model. The module spinner listener
     * calls it again so the power range matches a newly selected model.
     */
    private void setupModuleSpinners(ReaderModel model) {
        // module
        String[] items = Choices.digits();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.moduleProfile.setAdapter(adapter);
        String[] moduleItems = items;
        binding.moduleProfile.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    android.widget.AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Stored as the integer parsed from the chosen item's text.
                setProfileValue("ModuleProfile", Integer.valueOf(moduleItems[position]));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // power
        items = Choices.rangeFor(model);
        adapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.power.setAdapter(adapter);
        String[] finalItems = items;
        binding.power.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    android.widget.AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // The new power is checked against the cached times. If it is rejected, the
                // spinner is moved back to the cached power's position and nothing is written to
                // the reader or the profile.
                if (!validateTimes(
                        Integer.valueOf(finalItems[position]),
                        inventoryTime,
                        idleTime)) {
                    binding.power.setSelection(power - powerOffset);
                    return;
                }

                // With no reader connected, only the profile write below happens.
                if (MainService.reader == null || MainService.reader.getReader() == null)
                    ;
                else {
                    try {
                        // The reader is reconfigured only when the power differs from the cached
                        // one. A ReaderException is logged, and the profile is still updated
                        // below.
                        if (power != Integer.valueOf(finalItems[position])) {
                            MainService.reader.getReader().getConfig()
                                    .setPower(Integer.valueOf(finalItems[position]));
                        }
                    } catch (ReaderException e) {
                        Logger.error(e.getMessage());
                    }
                }
                // The cache is updated after validation, so the next validateTimes call treats
                // this power as the current one.
                power = Integer.valueOf(finalItems[position]);
                setProfileValue("power", Integer.valueOf(finalItems[position]));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
    }

    /**
     * Switches every parameter widget together; showProfile handles the name field and remove
     * button separately.
     */
    void setEditorEnabled(boolean enabled) {
        binding.target.setEnabled(enabled);
        binding.session.setEnabled(enabled);
        binding.encoding.setEnabled(enabled);
        binding.algorithm.setEnabled(enabled);
        binding.startQ.setEnabled(enabled);
        binding.maxQ.setEnabled(enabled);
        binding.minQ.setEnabled(enabled);
        binding.tari.setEnabled(enabled);
        binding.blf.setEnabled(enabled);
        binding.moduleProfile.setEnabled(enabled);
        binding.power.setEnabled(enabled);
        binding.swFastMode.setEnabled(enabled);
        binding.idleTime.setEnabled(enabled);
        binding.swToggleTarget.setEnabled(enabled);
        binding.inventoryTime.setEnabled(enabled);
    }

    /**
     * Rebinds the name click handler, then applies the module and profile to the spinner, the
     * label and the view model.
     */
    void refreshProfile(String module, String profile) {
        bindProfileNameClick();
        applyProfileSelection(module, profile);
    }

    /**
     * Loads every widget from the profile and syncs the cached power and times that validateTimes
     * compares against. actionSelectedProfile gets the display label, which for the two default profiles is
     * a localized string rather than the stored name.
     */
    void showProfile(ReaderProfile profile) {
        // The two built-in default profiles keep constant stored names but are displayed through
        // localized string resources.
        String showbox = profile.getName();
        if (profile.getName().equals(ProfileAction.defaultProfile)) {
            showbox = activity.getString(R.string.profile_default);
        } else if (profile.getName().equals(ProfileAction.defaultTagOperationProfile)) {
            showbox = activity.getString(R.string.profile_default_tag_operation);
        }
        binding.actionSelectedProfile.setText(showbox);
        binding.profileName.setText(showbox);
        binding.target.setSelection(TagUtils.findSpinnerPosition(binding.target, profile.target.toString()));
        binding.session.setSelection(TagUtils.findSpinnerPosition(binding.session, profile.session.toString()));
        binding.encoding.setSelection(TagUtils.findSpinnerPosition(binding.encoding, profile.encoding.toString()));
        binding.tari.setSelection(TagUtils.findSpinnerPosition(binding.tari, profile.tari.toString()));
        binding.blf.setSelection(TagUtils.findSpinnerPosition(binding.blf, profile.blf.toString()));
        binding.algorithm.setSelection(TagUtils.findSpinnerPosition(binding.algorithm, profile.algorithm.toString()));
        binding.swFastMode.setChecked(profile.fastMode);
        binding.swToggleTarget.setChecked(profile.toggleTarget);
        // The module profile value is used directly as the spinner position.
        binding.moduleProfile.setSelection(profile.moduleProfile);
        // Same mapping as powerOffset: power 30 selects position 19.
        binding.power.setSelection(profile.power - 11); // offset
        // The caches are refreshed together with the widgets, so later validateTimes calls compare
        // against this profile.
        power = profile.power;
        binding.inventoryTime.setText(String.valueOf(profile.inventoryTime));
        inventoryTime = profile.inventoryTime;
        binding.idleTime.setText(String.valueOf(profile.idleTime));
        idleTime = profile.idleTime;
        binding.startQ.setText(String.valueOf(profile.startQ));
        binding.maxQ.setText(String.valueOf(profile.maxQ));
        binding.minQ.setText(String.valueOf(profile.minQ));

        // Layout depends on the view model's label, not on the module spinner.
        ReaderModel model = ReaderModel.fromLabel(viewModel.getReaderLabel());
        // HT730, RG768 and RG760 show the module profile spinner and hide BLF, fast mode, Tari and
        // encoding; every other model gets the opposite.
        switch (model) {
            default:
                binding.layoutModuleProfile.setVisibility(View.GONE);
                binding.layoutBlf.setVisibility(View.VISIBLE);
                binding.layoutFastMode.setVisibility(View.VISIBLE);
                binding.layoutTari.setVisibility(View.VISIBLE);
                binding.layoutEncoding.setVisibility(View.VISIBLE);
                break;
            case HT730:
            case RG768:
            case RG760:
                binding.layoutModuleProfile.setVisibility(View.VISIBLE);
                binding.layoutBlf.setVisibility(View.GONE);
                binding.layoutFastMode.setVisibility(View.GONE);
                binding.layoutTari.setVisibility(View.GONE);
                binding.layoutEncoding.setVisibility(View.GONE);
                break;
        }

        // disable delete, rename and the settings for the default profiles
        if (isLockedProfile(profile.getName(), model)) {
            binding.btnRemove.setEnabled(false);
            binding.profileName.setEnabled(false);
            setEditorEnabled(false);
        } else {
            binding.btnRemove.setEnabled(true);
            binding.profileName.setEnabled(true);
            setEditorEnabled(true);
        }
    }

    /**
     * The OK button gets a null listener here and a real one in onShow, so a rejected name leaves
     * the dialog open instead of closing it on every press.
     */
    private void showAddProfileDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        StringEditBinding dialogBinding = StringEditBinding.bind(view);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_add_profile)
                .setMessage(R.string.dialog_msg_add_profile)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String profileName = dialogBinding.editTextString.getText().toString();

                        // Checks run in the order reserved name, duplicate, empty, and only the
                        // first failing check is reported.
                        if (profileList.isReservedName(profileName))
                            MainActivity.showToast(getString(R.string.reserved_word), Toast.LENGTH_LONG);
                        else if (profileList.hasProfile(profileName))
                            MainActivity.showToast(getString(R.string.duplicate_profile_name), Toast.LENGTH_LONG);
                        else if (NumericStrings.isNullOrEmpty(profileName))
                            MainActivity.showToast(getString(R.string.empty_profile_name), Toast.LENGTH_LONG);
                        else {
                            Logger.info("Add profile start");
                            // Enters editing mode: module and profile switching are blocked, and
                            // save/cancel replace the edit bar until saveNewProfile or cancelEdit.
                            editing = true;
                            binding.module.setEnabled(false);
                            binding.actionSelectedProfile.setEnabled(false);
                            binding.layoutConfirm.setVisibility(View.VISIBLE);
                            binding.layoutEdit.setVisibility(View.GONE);
                            // The new profile starts from the Inventory template for the current
                            // model. It is only shown here and is not added to profileList;
                            // saveNewProfile adds it.
                            ReaderProfile profile = ProfileAction.createProfile(
                                    ProfileType.Inventory,
                                    ReaderModel.fromLabel(viewModel.getReaderLabel()));
                            profile.setName(profileName);
                            showProfile(profile);
                            // showProfile may have locked the editor, so it is unlocked
                            // unconditionally while adding.
                            setEditorEnabled(true);
                            // With a connected reader, the unsaved template is applied to it right
                            // away.
                            if (!(MainService.reader == null || MainService.reader.getReader() == null))
                                MainService.reader.setRfidModule(profile, true);
                            dialogInterface.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Leaves editing mode and shows again the profile named in the view model, which adding did
     * not change; it is also reapplied to a connected reader, replacing the template sent on add.
     */
    private void cancelEdit() {
        binding.layoutEdit.setVisibility(View.VISIBLE);
        binding.layoutConfirm.setVisibility(View.GONE);
        binding.module.setEnabled(true);
        binding.actionSelectedProfile.setEnabled(true);
        editing = false;
        String profileName = viewModel.getValue();
        showProfile(profileList.getProfile((profileName)));
        if (!(MainService.reader == null || MainService.reader.getReader() == null))
            MainService.reader.setRfidModule(profileList.getProfile(profileName), true);
    }

    /**
     * inventoryInterval should be at least inventoryTime/powerScale
     *
     * @return true if times inputs are ok
     */
    boolean validateTimes(int power, int inventoryTime, int idleTime) {
        // 0.5 applies when no reader is connected; with one, the value PowerScaleTable returns for
        // power 32 is used.
        double scale = 0.5;
        if (MainService.reader == null || MainService.reader.getReader() == null)
            ; // default
        else {
            MainService.reader.getReader().getModuleType();
            scale = PowerScaleTable.getScale(32); // min
        }

        // Share of each cycle spent on inventory: 200 ms inventory and 100 ms idle give 0.667. If
        // both are 0 the result is NaN, which compares false below, so the times pass.
        double ratio = (double) inventoryTime / (inventoryTime + idleTime);

        // Below power 32 any times are accepted.
        if (power >= 32) {
            String msg, log;
            msg = log = "";

            // The power hint is added only when the power itself is what changed.
            if (power != this.power)
                msg = getString(R.string.power_limit_messsage);
            if (ratio > scale) {
                if (inventoryTime != this.inventoryTime || idleTime != this.idleTime) {
                    // When only idle time changed, the hint gives the idle time that makes the
                    // ratio exactly 0.5: an inventory time of 200 gives 200 / 0.5 - 200 = 200.
                    if (inventoryTime == this.inventoryTime) // change idleTime
                    {
                        log = getString(R.string.ideltime_limit_message) +
                                ((int) ((double) inventoryTime / 0.5) - inventoryTime);
                    } else if (idleTime == this.idleTime) {
                        // When only inventory time changed, the hint is the current idle time, the
                        // largest inventory time that keeps the ratio at 0.5.
                        log = getString(R.string.inventorytime_limit_message) +
                                idleTime;
                    }
                }
                // When both a power hint and a time hint exist, they are joined with "or".
                if (log.length() > 0) {
                    if (msg.length() > 0)
                        msg = msg + " or " + log;
                    else
                        msg = log;
                }

                // The rejection is reported here, so callers only need to abort.
                MainActivity.showToast(msg, Toast.LENGTH_LONG);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new profile from every widget rather than from the shown template, so edits made
     * while adding are kept even though setProfileValue ignored them.
     */
    private void saveNewProfile() {
        // The five number fields are parsed with parseInt below and an empty one would throw, so
        // the save stops here first.
        if (hasEmptyField()) {
            MainActivity.showToast(getString(R.string.something_empty), Toast.LENGTH_LONG);
            Logger.debug("Add profile: Something empty");
            return;
        }

        // The name comes from the name field, which the name dialog sets directly while adding.
        String profile = binding.profileName.getText().toString();
        ReaderProfile readerProfile = new ReaderProfile(profile);
        readerProfile.target =
                InventoryFlag.fromString(binding.target.getSelectedItem().toString());
        readerProfile.session =
                SessionId.fromString(binding.session.getSelectedItem().toString());
        readerProfile.encoding =
                TagEncoding.fromString(binding.encoding.getSelectedItem().toString());
        readerProfile.tari =
                TariValue.fromString(binding.tari.getSelectedItem().toString());
        readerProfile.blf =
                BacklinkFrequency.fromString(binding.blf.getSelectedItem().toString());
        readerProfile.algorithm =
                HopMode.fromString(binding.algorithm.getSelectedItem().toString());
        readerProfile.fastMode = binding.swFastMode.isChecked();
        readerProfile.toggleTarget = binding.swToggleTarget.isChecked();
        readerProfile.moduleProfile =
                Integer.parseInt(binding.moduleProfile.getSelectedItem().toString());
        readerProfile.power =
                Integer.parseInt(binding.power.getSelectedItem().toString());
        readerProfile.inventoryTime = Integer.parseInt(binding.inventoryTime.getText().toString());
        readerProfile.idleTime = Integer.parseInt(binding.idleTime.getText().toString());
        readerProfile.startQ = Integer.parseInt(binding.startQ.getText().toString());
        readerProfile.maxQ = Integer.parseInt(binding.maxQ.getText().toString());
        readerProfile.minQ = Integer.parseInt(binding.minQ.getText().toString());

        // The profile is added and persisted before editing mode is left.
        profileList.addProfile(readerProfile);
        Logger.debug("Profile set value finished: " + readerProfile.toString());
        // The module spinner was disabled while adding, so this is the model the profile was
        // created for.
        saveProfileList(ReaderModel.fromCode(binding.module.getSelectedItemPosition()));
        binding.layoutConfirm.setVisibility(View.GONE);
        binding.layoutEdit.setVisibility(View.VISIBLE);
        binding.module.setEnabled(true);
        binding.actionSelectedProfile.setEnabled(true);
        editing = false;
        // Selects the new profile and shows it with its editor unlocked.
        refreshProfile(viewModel.getReaderLabel(), profile);
        showProfile(profileList.getProfile(profile));
    }

    /**
     * The input is prefilled with the field's current text. ProfileNumberDialogShowListener
     * rewires OK on show so out-of-range input keeps the dialog open, and key tells the confirm
     * listener which profile field to set.
     */
    private void showNumberDialog(
            String title,
            TextView valueView,
            String key,
            int min,
            int max) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_number_unit, null);
        NumberUnitBinding dialogBinding = NumberUnitBinding.bind(view);
        dialogBinding.editTextNumber.setText(valueView.getText().toString());

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(null)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, (dialogInterface, i) -> {
                })
                .create();
        dialog.setOnShowListener(
                new ProfileNumberDialogShowListener(
                        this,
                        dialog,
                        dialogBinding,
                        min,
                        max,
                        key,
                        valueView));
        dialog.show();
    }

    /**
     * renaming decides whether confirming only changes the text or also renames the stored profile
     * and its preference links; originalStr is kept as the old name to look up.
     */
    private void showTextDialog(String title, TextView valueView, boolean renaming) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        StringEditBinding dialogBinding = StringEditBinding.bind(view);
        String originalStr = valueView.getText().toString();
        dialogBinding.editTextString.setText(originalStr);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.setOnShowListener(
                new ProfileNameDialogShowListener(
                        this,
                        dialog,
                        dialogBinding,
                        valueView,
                        renaming,
                        originalStr));
        dialog.show();
    }

    /**
     * Only an exactly empty string counts as empty; these are the five fields saveNewProfile
     * parses as integers.
     */
    private boolean hasEmptyField() {
        TextView[] views = {
                binding.startQ,
                binding.maxQ,
                binding.minQ,
                binding.idleTime,
                binding.inventoryTime,
        };
        for (TextView view : views)
            if (view.getText().toString().equals("")) return true;
        return false;
    }

    /**
     * Loads the lists first, so the module listener and later showProfile calls have a
     * profileList, then wires every spinner and click handler.
     */
    private void setupSpinners() {
        loadProfileLists();
        bindProfileNameClick();
        // module
        List<String> listDataModule = new ArrayList<>(Arrays.asList(ReaderModel.getLabels()));
        // RG760 is left out of the module choices. Elsewhere the spinner position is taken as the
        // ReaderModel code, through fromCode and applyProfileSelection.
        listDataModule.remove("RG760");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, listDataModule);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.module.setAdapter(adapter);
        binding.module.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Switching models reloads that model's list from preferences, rebuilds the
                // model-dependent spinners and shows the view model's current profile from it. A
                // parse failure is only logged, and profileList keeps the previous list.
                String module = binding.module.getSelectedItem().toString();
                viewModel.setReaderLabel(module);
                ReaderModel model = ReaderModel.fromLabel(module);
                try {
                    switch (model) {
                        case RP902:
                            profileList = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST));
                            Logger.info("Get RP902 profile list");
                            break;
                        case HT730:
                            profileList = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST_HT730));
                            Logger.info("Get HT730 profile list");
                            break;
                        case RG768:
                            profileList = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST_RG768));
                            Logger.info("Get RG768 profile list");
                            break;
                        case RG760:
                            profileList = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST_RG760));
                            Logger.info("Get RG760 profile list");
                            break;
                    }
                } catch (Exception ex) {
                    Logger.error(ex.getMessage());
                }

                setupModuleSpinners(model);
                refreshProfile(model.toString(), viewModel.getValue());
                showProfile(profileList.getProfile(viewModel.getValue()));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        binding.profileName.setOnClickListener(this::onProfileNameClick);
        // Built from the view model's label, which onCreateView set from preferences before
        // calling this.
        setupModuleSpinners(ReaderModel.fromLabel(viewModel.getReaderLabel()));
        binding.inventoryTime.setOnClickListener(this::onInventoryTimeClick);
        binding.idleTime.setOnClickListener(this::onIdleTimeClick);
        binding.startQ.setOnClickListener(this::onStartQClick);
        binding.maxQ.setOnClickListener(this::onMaxQClick);
        binding.minQ.setOnClickListener(this::onMinQClick);
        binding.swFastMode.setOnClickListener(this::onFastModeClick);
        binding.swToggleTarget.setOnClickListener(this::onToggleTargetClick);
        // target
        String[] items = InventoryFlag.names();
        ArrayAdapter<String> adapter_target = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter_target.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.target.setAdapter(adapter_target);
        binding.target.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String choice = binding.target.getSelectedItem().toString();
                // Stores the enum constant name parsed from the spinner text; session, encoding,
                // algorithm, Tari and BLF below follow the same pattern.
                setProfileValue("target", InventoryFlag.fromString(choice).name());
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // session
        items = SessionId.names();
        ArrayAdapter<String> adapter_session = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter_session.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.session.setAdapter(adapter_session);
        binding.session.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String choice = binding.session.getSelectedItem().toString();
                setProfileValue("session", SessionId.fromString(choice).name());
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // encoding
        items = TagEncoding.names();
        ArrayAdapter<String> adapter_encoding = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter_encoding.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.encoding.setAdapter(adapter_encoding);
        binding.encoding.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String choice = binding.encoding.getSelectedItem().toString();
                setProfileValue("encoding", TagEncoding.fromString(choice).name());
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // algorithm
        items = HopMode.names();
        ArrayAdapter<String> adapter_algorithm = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter_algorithm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.algorithm.setAdapter(adapter_algorithm);
        binding.algorithm.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String choice = binding.algorithm.getSelectedItem().toString();
                setProfileValue("algorithm", HopMode.fromString(choice).name());
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // tari
        items = TariValue.names();
        ArrayAdapter<String> adapter_tari = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter_tari.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.tari.setAdapter(adapter_tari);
        binding.tari.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String choice = binding.tari.getSelectedItem().toString();
                setProfileValue("tari", TariValue.fromString(choice).name());
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // blf
        items = BacklinkFrequency.names();
        ArrayAdapter<String> adapter_blf = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, items);
        adapter_blf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.blf.setAdapter(adapter_blf);
        binding.blf.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String choice = binding.blf.getSelectedItem().toString();
                setProfileValue("blf", BacklinkFrequency.fromString(choice).name());
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // Starts outside editing mode: save and cancel are hidden and the edit bar is shown.
        binding.layoutConfirm.setVisibility(View.GONE);
        binding.btnAdd.setOnClickListener(this::onAddClick);
        binding.btnRemove.setOnClickListener(this::onRemoveClick);
        binding.btnConfirm.setOnClickListener(this::onSaveClick);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
    }

    /**
     * Parses all four model lists. Any failure, such as a missing stored list, replaces that list
     * with one default Inventory profile and saves it, so the next load finds a valid list.
     */
    private void loadProfileLists() {
        ProfileManager list_rp902, list_ht730, list_rg768, list_rg760;
        try {
            list_rp902 = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST));
        } catch (Exception ex) {
            Logger.error("Get exception, going to load default profile: " + ex.toString());
            list_rp902 = new ProfileManager();
            list_rp902.addProfile(ProfileAction.createProfile(ProfileType.Inventory, ReaderModel.RP902));
            preferences.saveString(SettingKey.PROFILE_LIST, list_rp902.toString());
        }
        try {
            list_ht730 = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST_HT730));
        } catch (Exception ex) {
            Logger.error("Get exception, going to load default profile: " + ex.toString());
            list_ht730 = new ProfileManager();
            list_ht730.addProfile(ProfileAction.createProfile(ProfileType.Inventory, ReaderModel.HT730));
            preferences.saveString(SettingKey.PROFILE_LIST_HT730, list_ht730.toString());
        }
        try {
            list_rg768 = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST_RG768));
        } catch (Exception ex) {
            Logger.error("Get exception, going to load default profile: " + ex.toString());
            list_rg768 = new ProfileManager();
            list_rg768.addProfile(ProfileAction.createProfile(ProfileType.Inventory, ReaderModel.RG768));
            preferences.saveString(SettingKey.PROFILE_LIST_RG768, list_rg768.toString());
        }
        try {
            list_rg760 = ProfileManager.fromJsonString(preferences.getString(SettingKey.PROFILE_LIST_RG760));
        } catch (Exception ex) {
            Logger.error("Get exception, going to load default profile: " + ex.toString());
            list_rg760 = new ProfileManager();
            list_rg760.addProfile(ProfileAction.createProfile(ProfileType.Inventory, ReaderModel.RG760));
            preferences.saveString(SettingKey.PROFILE_LIST_RG760, list_rg760.toString());
        }

        // Keeps only the list for the current label; a label matching none of the four cases
        // leaves profileList as it was.
        switch (ReaderModel.fromLabel(viewModel.getReaderLabel())) {
            case RP902:
                profileList = list_rp902;
                break;
            case HT730:
                profileList = list_ht730;
                break;
            case RG768:
                profileList = list_rg768;
                break;
            case RG760:
                profileList = list_rg760;
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding, activity, view model and preferences must all exist before setupSpinners, which
        // uses each of them.
        binding = MainProfileBinding.inflate(inflater, container, false);
        activity = (MainActivity) requireActivity();
        viewModel = new ViewModelProvider(requireActivity()).get(ScanState.class);
        preferences = new SettingsDialogs(activity);

        // The stored module is applied before setupSpinners loads the lists.
        viewModel.setReaderLabel(preferences.getString(SettingKey.MODULE));
        setupSpinners();
        String module = viewModel.getReaderLabel();
        String profile = viewModel.getValue();

        // A stored name not found in the list falls back to the default profile, so getProfile
        // below returns a profile to show.
        if (!profileList.hasProfile(profile)) {
            Logger.debug("Does not find [" + profile + "] in profile list");
            profile = ProfileAction.defaultProfile;
        }

        applyProfileSelection(module, profile);
        showProfile(profileList.getProfile(profile));

        Logger.error("onCreateView");
        if (!(MainService.reader == null || MainService.reader.getReader() == null)) {
            Logger.error("onCreateView " + MainService.reader.getReader().getState().toString());
            // applyProfileSelection stored the chosen name in the view model, so this applies that
            // same profile to the connected reader.
            MainService.reader.setRfidModule(profileList.getProfile(viewModel.getValue()), true);
        }

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        TagUtils.sendExpandDeviceInfo(activity, false);
    }

    // Interface callbacks
    @Override
    public void onStatusChanged(int status) {

    }

    /**
     * Receives the result of the profile choice dialog. Only status 0 changes the active profile,
     * which is then shown and applied to a connected reader.
     */
    @Override
    public void onText(int status, String value) {
        if (status == 0) {
            viewModel.setValue(value);
            showProfile(profileList.getProfile(value));
            if (!(MainService.reader == null || MainService.reader.getReader() == null))
                MainService.reader.setRfidModule(profileList.getProfile(viewModel.getValue()), true);
        }
    }
}
