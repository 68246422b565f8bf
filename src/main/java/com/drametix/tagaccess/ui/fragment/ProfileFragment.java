/*
 * Shows one stored reader profile at a time and lets the user pick, add, rename, edit and remove
 * profiles. All profiles live in one in-memory ProfileCollection, loaded from the PROFILE_LIST
 * setting. After every change the whole collection is serialized with toString and written back
 * under that key. The last selected name is kept in the activity-scoped MainViewModel, so the
 * choice survives this view being recreated. Adding a profile enters a separate mode in which
 * widget edits are not saved. The new values are read from the widgets only when the user
 * confirms, and cancelling reloads the previous profile.
 */
package com.drametix.tagaccess.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.drametix.lib.uhf.types.AlgorithmType;
import com.drametix.lib.uhf.types.BLFType;
import com.drametix.lib.uhf.types.Encoding;
import com.drametix.lib.uhf.types.Session;
import com.drametix.lib.uhf.types.TARIType;
import com.drametix.lib.uhf.types.Target;
import com.drametix.lib.util.diagnotics.StringUtil;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.MainViewModel;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.databinding.DialogEdittextBinding;
import com.drametix.tagaccess.databinding.DialogNumberUnitBinding;
import com.drametix.tagaccess.databinding.FragmentMainProfileBinding;
import com.drametix.tagaccess.enums.SettingKey;
import com.drametix.tagaccess.ui.editing.ISingleDataDlgConfirmCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.ProfileCollection;
import com.drametix.tagaccess.util.ProfileItem;
import com.drametix.tagaccess.util.SettingAction;
import com.drametix.tagaccess.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

/**
 * Also receives the result of the profile-selection dialog through onConfirm, keyed by
 * ID_SelectProfile.
 */
public class ProfileFragment extends Fragment implements ISingleDataDlgConfirmCallback {
    private FragmentMainProfileBinding binding;
    private MainActivity mainActivity;
    protected MainViewModel viewModel;
    private SettingAction settingAction;
    /**
     * Created in initProfileCollection during init, so it is only usable after onCreateView has
     * called init; every method below that reads it relies on that order.
     */
    ProfileCollection profileCollection;
    /**
     * Dialog id passed to Utilities.singleChoiceDialog and checked in onConfirm, so only that
     * dialog's result changes the selected profile.
     */
    private final int ID_SelectProfile = 0;
    /**
     * Upper end of the power list; with minPower 11 the spinner holds 27 - 11 + 1 = 17 entries,
     * "11" to "27".
     */
    private int maxPower = 27;
    /**
     * Lowest power offered; setupUI subtracts it from a profile's power to get the spinner index.
     */
    private int minPower = 11;
    /**
     * True while a new profile is being built; saveSetting returns early in this mode, and
     * profile-name edits only change the text instead of renaming a stored profile.
     */
    private boolean editNewProfile = false;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMainProfileBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) requireActivity();
        // Scoped to the activity, not the fragment, so the last selected profile name is shared
        // with the activity and kept across fragment recreation.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        settingAction = new SettingAction(mainActivity);
        getArguments();

        // Must run before the lines below, because it creates profileCollection and registers all
        // widget listeners.
        init();
        String selectedProfileName = viewModel.getLastProfileName();
        // A stale name, for example one whose profile was removed or one not found in a collection
        // rebuilt after a parse failure, falls back to the default profile rather than passing a
        // missing entry to setupUI.
        if(!profileCollection.hasProfile(selectedProfileName)) {
            Logger.debug("Does not find [" + selectedProfileName + "] in profile list");
            selectedProfileName = MainActivity.DEFAULT_PROFILE_NAME;
        }

        setSelectProfile(selectedProfileName);
        setupUI(profileCollection.get(selectedProfileName));

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only on first creation, so the device-info state is set again
        // whenever this screen comes back into view.
        Utilities.expandDeviceInfo(mainActivity,false);
    }

    private void init(){
        // The collection is loaded before the list listener is set, since that listener reads
        // profile names from it.
        initProfileCollection();
        initProfileList();

        binding.profileName.setOnClickListener(view -> {
            // Passing !editNewProfile means a rename made while adding a profile only changes the
            // text; the stored collection is renamed only in normal mode.
            dialogEditProfileName(mainActivity.getString(R.string.text_profile_name), "", binding.profileName,!editNewProfile );
        });

        // Builds the power strings from the two bounds; position i holds minPower + i, so position
        // 9 is "20".
        int count = maxPower - minPower + 1;
        String[] power = new String[count];
        for(int i = 0 ; i < count ; i++){
            power[i] = String.valueOf(minPower + i);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item,power);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.power.setAdapter(arrayAdapter);
        binding.power.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the number parsed back from the shown string, not the spinner position.
                saveSetting("power", Integer.valueOf(power[i]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.inventoryTime.setOnClickListener( view -> {
            dialogEditData(mainActivity.getString(R.string.text_inventory_time) ,binding.inventoryTime, "inventoryTime", 40,500);
        });

        binding.idleTime.setOnClickListener(view -> {
            dialogEditData(mainActivity.getString(R.string.text_idle_time),binding.idleTime, "idleTime", 0,500);
        });

        binding.startQ.setOnClickListener( view -> {
                String profileName = binding.actionSelectedProfile.getText().toString();
                // The startQ limits come from the stored minQ and maxQ of the profile named in the
                // selector, so startQ can never be set outside the current Q window.
                int max = (int) profileCollection.get(profileName, "maxQ");
                int min = (int) profileCollection.get(profileName, "minQ");

                dialogEditData(mainActivity.getString(R.string.text_start_q),binding.startQ, "startQ", min,max);
        });

        binding.maxQ.setOnClickListener( view -> {
                String profileName = binding.actionSelectedProfile.getText().toString();
                int start = (int) profileCollection.get(profileName, "startQ");

                // The accepted range runs from the stored startQ up to 15, both inclusive.
                dialogEditData(mainActivity.getString(R.string.text_max_q),binding.maxQ, "maxQ", start,15);
        });

        binding.minQ.setOnClickListener( view -> {
                String profileName = binding.actionSelectedProfile.getText().toString();
                int start = (int) profileCollection.get(profileName, "startQ");
                // The accepted range runs from 0 up to the stored startQ, both inclusive.
                dialogEditData(mainActivity.getString(R.string.text_min_q),binding.minQ, "minQ", 0,start);
        });

        binding.swFastMode.setOnClickListener( view -> {
                saveSetting("fastMode", binding.swFastMode.isChecked());
        });

        binding.swToggleTarget.setOnClickListener( view -> {
                saveSetting("toggleTarget", binding.swToggleTarget.isChecked());
        });

        // The same pattern repeats for each enum spinner: the adapter shows the enum's names(),
        // and on selection the text is mapped back with valueOfName and saved as the constant's
        // name().
        String[] sourceName = Target.names();
        ArrayAdapter adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, sourceName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.target.setAdapter(adapter);
        binding.target.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = binding.target.getSelectedItem().toString();
                Target type = Target.valueOfName(text);
                saveSetting("target", type.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sourceName = Session.names();
        adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, sourceName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.session.setAdapter(adapter);
        binding.session.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = binding.session.getSelectedItem().toString();
                Session type = Session.valueOfName(text);
                saveSetting("session", type.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sourceName = Encoding.names();
        adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, sourceName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.encoding.setAdapter(adapter);
        binding.encoding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = binding.encoding.getSelectedItem().toString();
                Encoding type = Encoding.valueOfName(text);
                saveSetting("encoding", type.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sourceName = AlgorithmType.names();
        adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, sourceName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.algorithm.setAdapter(adapter);
        binding.algorithm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = binding.algorithm.getSelectedItem().toString();
                AlgorithmType type = AlgorithmType.valueOfName(text);
                saveSetting("algorithm", type.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sourceName = TARIType.names();
        adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, sourceName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.tari.setAdapter(adapter);
        binding.tari.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = binding.tari.getSelectedItem().toString();
                TARIType type = TARIType.valueOfName(text);
                saveSetting("tari", type.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sourceName = BLFType.names();
        adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, sourceName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.blf.setAdapter(adapter);
        binding.blf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = binding.blf.getSelectedItem().toString();
                BLFType type = BLFType.valueOfName(text);
                saveSetting("blf", type.name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The confirm/cancel bar starts hidden and is only shown while a new profile is being
        // added.
        binding.layoutConfirm.setVisibility(View.GONE);
        binding.btnAdd.setOnClickListener( view -> {
            addProfile();
        });

        binding.btnRemove.setOnClickListener( view -> {
            removeProfile();
        });

        binding.btnConfirm.setOnClickListener( view -> {
            confirm();
        });

        binding.btnCancel.setOnClickListener( view -> {
            cancel();
        });
    }

    private void initProfileList(){
        // The profile list is read when the dialog opens, not when the listener is set, so
        // profiles added or removed later show up without setting the listener again.
        binding.actionSelectedProfile.setOnClickListener(v -> {
            try {
                String selectedProfileName = binding.actionSelectedProfile.getText().toString();
                String[] profileList = profileCollection.profileNames();
                // The chosen name comes back through onConfirm with ID_SelectProfile; the current
                // name is passed so the dialog can preselect it.
                Utilities.singleChoiceDialog(mainActivity,mainActivity.getString(R.string.text_profile),profileList,selectedProfileName,ID_SelectProfile, this);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        });
    }

    /**
     * Sets the selector listener again, then shows the name and stores it as the last selected
     * profile in the ViewModel.
     */
    private void setupSelectProfile(String profileName){
        initProfileList();
        setSelectProfile(profileName);
    }

    private void setSelectProfile(String profileName){
        binding.actionSelectedProfile.setText(profileName);
        // Stored in the ViewModel so cancel and a later onCreateView can restore this profile.
        viewModel.setLastProfileName(profileName);
    }

    /**
     * Copies every field of the given profile into the widgets and sets whether it may be edited.
     * It does not persist anything itself, though the spinner selection listeners may then save
     * the chosen values through saveSetting.
     */
    private void setupUI(ProfileItem profileItem){

        String profileName = profileItem.getName();

        // The two built-in names are shown as their localized labels, so the selector and name
        // field show display text rather than the stored key for these profiles.
        if(profileItem.getName().equals(MainActivity.DEFAULT_PROFILE_NAME))
            profileName = mainActivity.getString(R.string.profile_default);
        else if(profileItem.getName().equals(MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION))
            profileName = mainActivity.getString(R.string.profile_default_tag_operation);

        binding.actionSelectedProfile.setText(profileName);
        binding.profileName.setText(profileName);


        // Each enum spinner is positioned by finding the entry whose text matches the profile
        // value's toString.
        binding.target.setSelection(Utilities.getSpinnerIndex(binding.target, profileItem.target.toString()));
        binding.session.setSelection(Utilities.getSpinnerIndex(binding.session, profileItem.session.toString()));
        binding.encoding.setSelection(Utilities.getSpinnerIndex(binding.encoding, profileItem.encoding.toString()));
        binding.tari.setSelection(Utilities.getSpinnerIndex(binding.tari, profileItem.tariType.toString()));
        binding.blf.setSelection(Utilities.getSpinnerIndex(binding.blf, profileItem.blfType.toString()));
        binding.algorithm.setSelection(Utilities.getSpinnerIndex(binding.algorithm, profileItem.algorithm.toString()));

        binding.swFastMode.setChecked(profileItem.fastMode);
        binding.swToggleTarget.setChecked(profileItem.toggleTarget);
        // Converts the stored power back to a spinner position, for example power 20 minus 11
        // gives position 9. The power must lie between minPower and maxPower for the position to
        // exist.
        binding.power.setSelection(profileItem.power - minPower);

        binding.inventoryTime.setText(String.valueOf(profileItem.inventoryTime));
        binding.idleTime.setText(String.valueOf(profileItem.idleTime));
        binding.startQ.setText(String.valueOf(profileItem.startQ));
        binding.maxQ.setText(String.valueOf(profileItem.maxQ));
        binding.minQ.setText(String.valueOf(profileItem.minQ));

        // Both built-in profiles are locked: they cannot be removed or renamed and all their
        // setting widgets are disabled. Any other name unlocks all three.
        if(profileItem.getName().equals(MainActivity.DEFAULT_PROFILE_NAME) || profileItem.getName().equals(MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION)) {
            binding.btnRemove.setEnabled(false);
            binding.profileName.setEnabled(false);
            setWidgets(false);
        }
        else {
            binding.btnRemove.setEnabled(true);
            binding.profileName.setEnabled(true);
            setWidgets(true);
        }
    }

    /**
     * Asks for a new name and, if it is accepted, switches the screen into new-profile mode
     * showing default inventory settings under that name. Nothing is stored until confirm.
     */
    private void addProfile(){
        View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        DialogEdittextBinding dlgBinding = DialogEdittextBinding.bind(view);

        AlertDialog mAlertDialog = new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.dialog_add_profile)
                .setMessage(R.string.dialog_msg_add_profile)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        mAlertDialog.setOnShowListener (new DialogInterface.OnShowListener(){
            @Override
            public void onShow (DialogInterface dialog){
                // The OK handler is replaced after the dialog is shown so that a rejected name
                // keeps the dialog open. The builder's own positive listener would dismiss it on
                // every click.
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick (View view){
                        String profileName = dlgBinding.edittextString.getText().toString();

                        // Checks run in order: a reserved word first, then an existing name, then
                        // an empty name. Only a name passing all three starts new-profile mode.
                        if(profileCollection.isReservedWord(profileName)) {
                             MainActivity.showToast(getString(R.string.reserved_word));
                        }
                        else if(profileCollection.hasProfile(profileName))
                            MainActivity.showToast(getString(R.string.duplicate_profile_name));
                        else if(StringUtil.isNullOrEmpty(profileName))
                            MainActivity.showToast(getString(R.string.empty_profile_name));
                        else {
                            // Set before setupUI so that any saveSetting calls triggered while the
                            // widgets are filled do not write into the profile still named in the
                            // selector.
                            editNewProfile = true;
                            // Disabling the selector and hiding the edit bar keeps the user from
                            // switching profiles or removing one until confirm or cancel ends the
                            // mode.
                            binding.actionSelectedProfile.setEnabled(false);
                            binding.layoutConfirm.setVisibility(View.VISIBLE);
                            binding.layoutEdit.setVisibility(View.GONE);
                            ProfileItem profileItem = Utilities.getDefaultProfile(ProfileType.Inventory);
                            profileItem.setName(profileName);
                            setupUI(profileItem);
                            // Editing is switched on explicitly after setupUI, so the new
                            // profile's widgets are enabled whatever setupUI decided from the
                            // name.
                            setWidgets(true);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Removes the profile named in the selector after a confirmation dialog, and warns first if
     * any of the four action settings points to that profile.
     */
    private void removeProfile(){
        String selectedProfileName = binding.actionSelectedProfile.getText().toString();

        // The four entries line up with allActionName by position: inventory, data wedge, tag
        // operation and tag finder.
        String[] allActionProfileName = new String[4];
        allActionProfileName[0] = settingAction.getString(SettingKey.INVENTORY_PROFILE);
        allActionProfileName[1] = settingAction.getString(SettingKey.DATA_WEDGE_PROFILE);
        allActionProfileName[2] = settingAction.getString(SettingKey.TAG_OPERATION_PROFILE);
        allActionProfileName[3] = settingAction.getString(SettingKey.TAG_FINDER_PROFILE);

        String[] allActionName = new String[]{getString(R.string.menu_inventory), getString(R.string.menu_data_wedge), getString(R.string.menu_tag_operation), getString(R.string.menu_tag_find)};
        List<String> usedInActionList = new ArrayList<>();

        // Each action whose stored profile name equals the selected one adds its label; for
        // example, if inventory and tag finder both use it, the message lists those two labels.
        for(int i = 0 ; i < allActionProfileName.length ; i++){
            if(allActionProfileName[i].equals(selectedProfileName))
                usedInActionList.add(allActionName[i]);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.dialog_remove_profile)
                .setNegativeButton(R.string.dialog_cancel, null);

        // The two branches remove and persist the same way, but only the branch for a profile in
        // use also calls mainActivity.initProfile after the removal.
        if(usedInActionList.size() > 0) {
            alertDialogBuilder.setMessage(getString(R.string.dialog_msg_profile_used_in) + "\n"
                            + String.join(", \n", usedInActionList) + "\n\n"
                            + getString(R.string.dialog_msg_remove_profile) + "\n"
                            + selectedProfileName)
                    .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                Logger.debug("Remove Profile: " + selectedProfileName);
                profileCollection.remove(selectedProfileName);
                settingAction.putString(SettingKey.PROFILE_LIST, profileCollection.toString());
                // After removal the default profile becomes the selected one, both in the selector
                // and in the ViewModel.
                setupSelectProfile(MainActivity.DEFAULT_PROFILE_NAME);
                setupUI(profileCollection.get(MainActivity.DEFAULT_PROFILE_NAME));
                mainActivity.initProfile();
            });
        }
        else {
            alertDialogBuilder.setMessage(getString(R.string.dialog_msg_remove_profile) + "\n"
                             + selectedProfileName)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                Logger.debug("Remove Profile: " + selectedProfileName);
                profileCollection.remove(selectedProfileName);
                settingAction.putString(SettingKey.PROFILE_LIST, profileCollection.toString());
                setupSelectProfile(MainActivity.DEFAULT_PROFILE_NAME);
                setupUI(profileCollection.get(MainActivity.DEFAULT_PROFILE_NAME));
            });
        }
        alertDialogBuilder.show();
    }

    /**
     * Builds a fresh ProfileItem from the current widget values, adds it to the collection,
     * persists it, and leaves new-profile mode.
     */
    private void confirm(){

        // Checked first because the Integer.parseInt calls below would throw on an empty field.
        if(empty())
        {
            MainActivity.showToast(getString(R.string.something_empty));
            return;
        }

        String profileName = binding.profileName.getText().toString();
        // The name comes from the editable name field, which may have been changed in new-profile
        // mode without touching the collection.
        ProfileItem profileItem = new ProfileItem(profileName);
        profileItem.target = Target.valueOfName(binding.target.getSelectedItem().toString());
        profileItem.session = Session.valueOfName(binding.session.getSelectedItem().toString());
        profileItem.encoding = Encoding.valueOfName(binding.encoding.getSelectedItem().toString());
        profileItem.tariType = TARIType.valueOfName(binding.tari.getSelectedItem().toString());
        profileItem.blfType = BLFType.valueOfName(binding.blf.getSelectedItem().toString());
        profileItem.algorithm = AlgorithmType.valueOfName(binding.algorithm.getSelectedItem().toString());
        profileItem.fastMode = binding.swFastMode.isChecked();
        profileItem.toggleTarget = binding.swToggleTarget.isChecked();
        // Power is read back from the spinner's text, so it is the shown number rather than a
        // position.
        profileItem.power = Integer.parseInt(binding.power.getSelectedItem().toString());
        profileItem.inventoryTime = Integer.parseInt(binding.inventoryTime.getText().toString());
        profileItem.idleTime = Integer.parseInt(binding.idleTime.getText().toString());
        profileItem.startQ = Integer.parseInt(binding.startQ.getText().toString());
        profileItem.maxQ = Integer.parseInt(binding.maxQ.getText().toString());
        profileItem.minQ = Integer.parseInt(binding.minQ.getText().toString());

        // The new item goes into the collection before it is serialized, so the saved PROFILE_LIST
        // already contains it.
        profileCollection.add(profileItem);

        Logger.debug("Confirm " + profileItem.toString());
        settingAction.putString(SettingKey.PROFILE_LIST, profileCollection.toString());

        binding.layoutConfirm.setVisibility(View.GONE);
        binding.layoutEdit.setVisibility(View.VISIBLE);
        binding.actionSelectedProfile.setEnabled(true);
        // Cleared before selecting and reloading the profile, so later widget changes save into
        // the profile just confirmed.
        editNewProfile = false;

        setupSelectProfile(profileName);
        setupUI(profileCollection.get(profileName));
    }

    /**
     * Leaves new-profile mode and reloads the widgets from the collection under the last selected
     * profile name. Unconfirmed edits are discarded.
     */
    private void cancel(){
        binding.layoutEdit.setVisibility(View.VISIBLE);
        binding.layoutConfirm.setVisibility(View.GONE);
        binding.actionSelectedProfile.setEnabled(true);
        editNewProfile = false;

        // While adding, only the selector text changed, not the ViewModel, so this still holds the
        // profile that was selected before Add was pressed.
        String profileName = viewModel.getLastProfileName();
        setupUI(profileCollection.get(profileName));
    }

    /**
     * Reports true if any of the five numeric fields is an exact empty string; the spinners and
     * switches always hold a value and are not checked.
     */
    private boolean empty(){
        TextView[] editTexts = new TextView[] { binding.startQ, binding.maxQ, binding.minQ, binding.idleTime, binding.inventoryTime};
        for (TextView txt: editTexts) {
            if(txt.getText().toString().equals(""))
                return true;
        }

        return false;
    }

    /**
     * Turns the fourteen setting widgets on or off together. The name field and remove button are
     * not included; setupUI sets those separately.
     */
    private void setWidgets(boolean enabled) {
        binding.target.setEnabled(enabled);
        binding.session.setEnabled(enabled);
        binding.encoding.setEnabled(enabled);
        binding.algorithm.setEnabled(enabled);
        binding.startQ.setEnabled(enabled);
        binding.maxQ.setEnabled(enabled);
        binding.minQ.setEnabled(enabled);
        binding.tari.setEnabled(enabled);
        binding.blf.setEnabled(enabled);
        binding.power.setEnabled(enabled);
        binding.swFastMode.setEnabled(enabled);
        binding.idleTime.setEnabled(enabled);
        binding.swToggleTarget.setEnabled(enabled);
        binding.inventoryTime.setEnabled(enabled);
    }

    /**
     * Shows a text dialog prefilled with the current name. When doNotify is true an accepted name
     * also renames the stored profile, persists the collection and reloads the screen under the
     * new name; otherwise only the text view changes.
     */
    private void dialogEditProfileName(String title, String subTitle, TextView textViewObj, boolean doNotify){
        View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        DialogEdittextBinding dlgBinding = DialogEdittextBinding.bind(view);

        // Captured before the dialog opens, so it is the key used for profileRename even after the
        // user has typed a new name.
        String oldProfileName = textViewObj.getText().toString();
        dlgBinding.edittextString.setText(oldProfileName);

        AlertDialog mAlertDialog = new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setMessage(subTitle)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String profileName = dlgBinding.edittextString.getText().toString();

                        // The duplicate check also matches the current name, so pressing OK
                        // without changing it shows the duplicate message and keeps the dialog
                        // open.
                        if(profileCollection.hasProfile(profileName))
                            MainActivity.showToast(getString(R.string.duplicate_profile_name));
                         else if(StringUtil.isNullOrEmpty(profileName))
                            MainActivity.showToast(getString(R.string.empty_profile_name));
                        else{
                            textViewObj.setText(profileName);
                            if(doNotify) {
                                Logger.debug("Change profile name from " + oldProfileName + " to " + profileName);
                                profileCollection.profileRename(oldProfileName, profileName);
                                settingAction.putString(SettingKey.PROFILE_LIST, profileCollection.toString());
                                setupSelectProfile(profileName);
                                setupUI(profileCollection.get(profileName));
                                // Called after setupUI, so renamed profiles end up editable.
                                setWidgets(true);
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Asks for a whole number within min and max, both inclusive. An accepted value is saved under
     * setPropName and written to the text view; any other value shows the range and keeps the
     * dialog open.
     */
    private void dialogEditData(String title, TextView textView, String setPropName, int min, int max){

        View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_number_unit, null);
        DialogNumberUnitBinding dlgBinding = DialogNumberUnitBinding.bind(view);
        // Prefilled from the widget, so the dialog opens on the value currently shown.
        dlgBinding.editTextNumber.setText(textView.getText().toString());

        AlertDialog mAlertDialog = new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setMessage(null)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel,  (dialog, which) -> {

                })
                .create();
        mAlertDialog.setOnShowListener (new DialogInterface.OnShowListener(){
            @Override
            public void onShow (DialogInterface dialog){
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick (View view){
                        int number;
                        try {
                            number = Integer.parseInt(dlgBinding.editTextNumber.getText().toString());
                        } catch (NumberFormatException e) {
                            // Empty or non-numeric input is treated as out of range
                            MainActivity.showToast(getString(R.string.value_between) + min + getString(R.string.and) + max);
                            return;
                        }
                        // For inventoryTime with limits 40 and 500, entering 30 fails this check
                        // and only shows the message, while 40 is accepted.
                        if (number >= min && number <= max) {
                            // In new-profile mode this save returns at once, but the text view is
                            // still updated, so confirm later reads the value from the widget.
                            saveSetting(setPropName, number);
                            textView.setText(String.valueOf(number));
                            dialog.dismiss();
                        } else {
                            MainActivity.showToast(getString(R.string.value_between) + min + getString(R.string.and) + max);
                        }
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Writes one property into the profile named in the selector and persists the whole
     * collection. It does nothing while a new profile is being built.
     */
    private void saveSetting(String setPropName, Object value) {
        if(editNewProfile)
            return;

        // The target profile is read from the selector text at call time, not from a stored field.
        String profileName = binding.actionSelectedProfile.getText().toString();
        profileCollection.update(profileName, setPropName, value);
        settingAction.putString(SettingKey.PROFILE_LIST, profileCollection.toString());
    }

    private void initProfileCollection(){
        try {
            // A missing or unreadable PROFILE_LIST ends in the catch block below instead of
            // leaving profileCollection unset.
            profileCollection = ProfileCollection.parseProfileCollection(settingAction.getString(SettingKey.PROFILE_LIST));
        } catch (Exception e) {
            Logger.error("Get exception, going to load default profile: " + e.toString());
            profileCollection = new ProfileCollection();
            ProfileItem profile = Utilities.getDefaultProfile(ProfileType.Inventory);
            profileCollection.add(profile);
            // The rebuilt collection, holding only the default inventory profile, is saved at once
            // so the next load reads it instead of the data that failed.
            settingAction.putString(SettingKey.PROFILE_LIST, profileCollection.toString());
        }
    }

    @Override
    public void onConfirm(int dlgID, String data) {
        // Only the profile-selection dialog is handled. setupUI also writes the chosen name into
        // the selector, so the selector, the ViewModel and the widgets all show the same profile.
        if(dlgID == ID_SelectProfile){
            viewModel.setLastProfileName(data);
            setupUI(profileCollection.get(data));
        }
    }

    @Override
    public void onCancel(int dlgID) {

    }
}
