/*
 * Builds the settings panel that picks a reader model and the active profile name for one
 * ProfileType, and also creates and stores the built-in profiles for every model. The constructor
 * binds the views, fills the model spinner and registers a local broadcast receiver; connection
 * broadcasts then re-run refreshDeviceSelection. Clicking the profile row opens a choice dialog
 * built from the stored JSON profile list for the selected model, and the dialog answers through
 * onText, which saves the chosen name under the key for that model and type. The static
 * initDefaultProfiles path can run without any instance and shares the static settings field.
 */
package com.drametix.tagaccess.ui.setting.profile;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.DataWedgeBaseBinding;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ProfileManager;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.TextCallback;

import rfid.reader.config.BacklinkFrequency;
import rfid.reader.config.HopMode;
import rfid.reader.config.InventoryFlag;
import rfid.reader.config.SessionId;
import rfid.reader.config.TagEncoding;
import rfid.reader.config.TariValue;

import org.tinylog.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the click listener for the profile row and as the TextCallback that receives the name
 * picked in the choice dialog.
 */
public class ProfileAction implements View.OnClickListener, TextCallback {
    /**
     * These strings are the stored profile names, not display text; onText swaps the first two for
     * localized labels on screen but still saves the raw string.
     */
    public static String defaultProfile = "Default";
    public static String defaultTagOperationProfile = "Default-Tag Operation";
    public static String rapidReadProfile = "Rapid Read";
    public static String cycleCountProfile = "Cycle Count";
    public static String longRangeProfile = "Long Range";
    /**
     * Static and shared by every instance and by the static default-profile methods; each
     * constructor replaces it with one bound to its own activity.
     */
    private static SettingsDialogs settings;
    private final DataWedgeBaseBinding binding;
    private final MainActivity activity;
    private final ProfileType profileType;
    private final int selectedIndex = 0;

    public ProfileAction(Fragment fragment, View view, ProfileType type) {
        profileType = type;
        // The cast requires the hosting activity to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) fragment.requireActivity();

        binding = DataWedgeBaseBinding.bind(view);

        binding.assistantView.setOnClickListener(this);
        binding.activeProfileView.setOnClickListener(this);

        // Copied into a mutable list because the Arrays.asList view cannot have elements removed.
        ArrayList<String> modules = new ArrayList<>(Arrays.asList(ReaderModel.getLabels()));
        modules.remove("RG760");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, modules);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.activeModuleSpinner.setAdapter(adapter);
        binding.activeModuleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is passed to fromCode as the model code, and
                // refreshDeviceSelection sets the selection from getCode, so both sides rely on
                // positions and codes lining up.
                ReaderModel model = ReaderModel.fromCode(position);
                showProfileName(model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Load settings
        settings = new SettingsDialogs(activity);
        // Must come after settings is assigned, since it reads the stored MODULE label to choose
        // the spinner entry and profile name.
        refreshDeviceSelection();

        // The receiver stays registered until unregisterConnectionReceiver is called, so the owner
        // has to call it when the view goes away.
        registerConnectionReceiver(true);
    }

    private void refreshDeviceSelection() {
        ReaderModel model = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
        binding.activeModuleSpinner.setSelection(model.getCode());
        // The model spinner is disabled only while a reader exists and reports Connected; a null
        // service reader or null inner reader leaves it enabled.
        binding.activeModuleSpinner.setEnabled(!(MainService.reader != null && MainService.reader.getReader() != null && MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected)));

        showProfileName(model);
    }

    private void showProfileName(ReaderModel model) {
        try {
            // Any failure in the lookup is logged and the label keeps its previous text.
            String name = TagUtils.getProfileName(settings, model, profileType);
            binding.activeProfileView.getTextView().setText(name);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Can run before any ProfileAction exists, so it creates settings from the MainActivity
     * instance only when none is set yet; all six profile types are initialised.
     */
    public static void initDefaultProfiles() {
        if (settings == null) {
            settings = new SettingsDialogs(MainActivity.getInstance());
        }

        initProfileDefaults(ProfileType.Inventory);
        initProfileDefaults(ProfileType.DataWedge);
        initProfileDefaults(ProfileType.TagOperation);
        initProfileDefaults(ProfileType.TagFinder);
        initProfileDefaults(ProfileType.InventoryGtin);
        initProfileDefaults(ProfileType.ScanMatchGtin);
    }

    /**
     * Chooses the four per-model "current profile" keys for the type, then seeds each model's
     * profile list; the default branch covers Inventory.
     */
    private static void initProfileDefaults(ProfileType type) {
        // init profile base on profile type
        SettingKey currentProfileKey;
        SettingKey currentProfileKeyHT730;
        SettingKey currentProfileKeyRG768;
        SettingKey currentProfileKeyRG760;

        switch (type) {
            case DataWedge:
                currentProfileKey = SettingKey.DATA_WEDGE_PROFILE;
                currentProfileKeyHT730 = SettingKey.DATA_WEDGE_PROFILE_HT730;
                currentProfileKeyRG768 = SettingKey.DATA_WEDGE_PROFILE_RG768;
                currentProfileKeyRG760 = SettingKey.DATA_WEDGE_PROFILE_RG760;
                break;

            case TagOperation:
                currentProfileKey = SettingKey.TAG_OPERATION_PROFILE;
                currentProfileKeyHT730 = SettingKey.TAG_OPERATION_PROFILE_HT730;
                currentProfileKeyRG768 = SettingKey.TAG_OPERATION_PROFILE_RG768;
                currentProfileKeyRG760 = SettingKey.TAG_OPERATION_PROFILE_RG760;
                break;

            case TagFinder:
                currentProfileKey = SettingKey.TAG_FINDER_PROFILE;
                currentProfileKeyHT730 = SettingKey.TAG_FINDER_PROFILE_HT730;
                currentProfileKeyRG768 = SettingKey.TAG_FINDER_PROFILE_RG768;
                currentProfileKeyRG760 = SettingKey.TAG_FINDER_PROFILE_RG760;
                break;

            case InventoryGtin:
                currentProfileKey = SettingKey.INVENTORY_PROFILE_GTIN;
                currentProfileKeyHT730 = SettingKey.INVENTORY_PROFILE_GTIN_HT730;
                currentProfileKeyRG768 = SettingKey.INVENTORY_PROFILE_GTIN_RG768;
                // For RG760 both GTIN types use INVENTORY_PROFILE_RG760, the same key as Inventory
                // on that model.
                currentProfileKeyRG760 = SettingKey.INVENTORY_PROFILE_RG760;
                break;

            case ScanMatchGtin:
                currentProfileKey = SettingKey.SCAN_MATCH_PROFILE_GTIN;
                currentProfileKeyHT730 = SettingKey.SCAN_MATCH_PROFILE_GTIN_HT730;
                currentProfileKeyRG768 = SettingKey.SCAN_MATCH_PROFILE_GTIN_RG768;
                currentProfileKeyRG760 = SettingKey.INVENTORY_PROFILE_RG760;
                break;

            default:
                currentProfileKey = SettingKey.INVENTORY_PROFILE;
                currentProfileKeyHT730 = SettingKey.INVENTORY_PROFILE_HT730;
                currentProfileKeyRG768 = SettingKey.INVENTORY_PROFILE_RG768;
                currentProfileKeyRG760 = SettingKey.INVENTORY_PROFILE_RG760;
                break;
        }

        // One call per model, each pairing that model's current-profile key with its own
        // profile-list key.
        saveDefaultProfile(type, currentProfileKey, SettingKey.PROFILE_LIST, ReaderModel.RP902);
        saveDefaultProfile(type, currentProfileKeyHT730, SettingKey.PROFILE_LIST_HT730, ReaderModel.HT730);
        saveDefaultProfile(type, currentProfileKeyRG768, SettingKey.PROFILE_LIST_RG768, ReaderModel.RG768);
        saveDefaultProfile(type, currentProfileKeyRG760, SettingKey.PROFILE_LIST_RG760, ReaderModel.RG760);
    }

    /**
     * Loads the model's profile list, adds the five built-in profiles, then makes sure the current
     * name for the type is set and present in the list. For example, a TagOperation key holding a
     * name missing from the list is reset to "Default-Tag Operation".
     */
    private static void saveDefaultProfile(ProfileType type, SettingKey currentProfileKey, SettingKey profileListKey, ReaderModel module) {
        try {
            String currentProfileName = settings.getString(currentProfileKey);
            ProfileManager manager = ProfileManager.fromJsonString(settings.getString(profileListKey));

            // add default profiles
            manager.addProfile(createProfile(ProfileType.Inventory, module));
            // The list is written back after each addition, so the profiles added before a later
            // failure are already stored.
            settings.saveString(profileListKey, manager.toString());

            manager.addProfile(createProfile(ProfileType.TagOperation, module));
            settings.saveString(profileListKey, manager.toString());

            manager.addProfile(createRapidReadProfile(module));
            settings.saveString(profileListKey, manager.toString());

            manager.addProfile(createCycleCountProfile(module));
            settings.saveString(profileListKey, manager.toString());

            manager.addProfile(createLongRangeProfile(module));
            settings.saveString(profileListKey, manager.toString());

            // An empty or null current name is replaced by the default for the type and saved.
            if (NumericStrings.isNullOrEmpty(currentProfileName)) {
                Logger.debug("The profile name is empty, try to use Default profile");
                currentProfileName = type.equals(ProfileType.TagOperation) ? defaultTagOperationProfile : defaultProfile;
                settings.saveString(currentProfileKey, currentProfileName);
            } else {
                // Load default profile if current profile doesn't existing
                if (!manager.hasProfile(currentProfileName)) {
                    // A name absent from the list falls back the same way as an empty one.
                    Logger.error("Could not find profile " + currentProfileName + ", try to use Default profile");
                    currentProfileName = type.equals(ProfileType.TagOperation) ? defaultTagOperationProfile : defaultProfile;
                    settings.saveString(currentProfileKey, currentProfileName);
                }
            }
        } catch (Exception e) {
            // On any exception the stored list is overwritten with a new list holding only
            // createProfile for this type and model, and the current name is reset to that
            // profile's name.
            Logger.error("Get exception, going to load default profile: " + e.toString());

            ProfileManager manager = new ProfileManager();
            manager.addProfile(createProfile(type, module));
            settings.saveString(profileListKey, manager.toString());

            String currentProfileName = type.equals(ProfileType.TagOperation) ? defaultTagOperationProfile : defaultProfile;
            settings.saveString(currentProfileKey, currentProfileName);
        }
    }

    /**
     * Inventory, DataWedge, TagFinder and the GTIN types share one profile named "Default". TagOperation differs
     * only in its name and an inventoryTime of 150 instead of 40. The module switch below then
     * adjusts the result; for example, Inventory on HT730 ends with power 30, inventoryTime 100
     * and idleTime 10, while TagOperation on HT730 keeps 150 and 0.
     */
    public static ReaderProfile createProfile(ProfileType type, ReaderModel module) {
        // Every ProfileType value is covered by the first switch, so profile is non-null before
        // the module switch dereferences it.
        ReaderProfile profile = null;

        switch (type) {
            case Inventory:
            case DataWedge:
            case TagFinder:
            case InventoryGtin:
            case ScanMatchGtin:
                profile = new ReaderProfile(defaultProfile);
                profile.target = InventoryFlag.A;
                profile.session = SessionId.S0;
                profile.encoding = TagEncoding.M8;
                profile.tari = TariValue.T_25_00;
                profile.blf = BacklinkFrequency.BLF_256;
                profile.algorithm = HopMode.DynamicQ;
                profile.fastMode = false;
                profile.toggleTarget = false;
                profile.moduleProfile = 0;
                profile.inventoryTime = 40;
                profile.idleTime = 0;
                profile.startQ = 4;
                profile.maxQ = 15;
                profile.minQ = 0;
                break;

            case TagOperation:
                profile = new ReaderProfile(defaultTagOperationProfile);
                profile.target = InventoryFlag.A;
                profile.session = SessionId.S0;
                profile.encoding = TagEncoding.M8;
                profile.tari = TariValue.T_25_00;
                profile.blf = BacklinkFrequency.BLF_256;
                profile.algorithm = HopMode.DynamicQ;
                profile.fastMode = false;
                profile.toggleTarget = false;
                profile.moduleProfile = 0;
                profile.inventoryTime = 150;
                profile.idleTime = 0;
                profile.startQ = 4;
                profile.maxQ = 15;
                profile.minQ = 0;
                break;
        }

        // HT730, RG760 and RG768 get power 30 and toggleTarget on; RP902 gets power 22. Only
        // TagOperation keeps its inventoryTime and idleTime on the first three models.
        switch (module) {
            case HT730:
            case RG760:
            case RG768:
                profile.power = 30;
                profile.toggleTarget = true;

                if (!type.equals(ProfileType.TagOperation)) {
                    profile.inventoryTime = 100;
                    profile.idleTime = 10;
                }
                break;

            case RP902:
                profile.power = 22;
                break;
        }

        return profile;
    }

    /**
     * Starts from the base values for HT730-class readers, then overrides per model. RG760 matches
     * no case below and keeps power 27, encoding M8, startQ 2, moduleProfile 3 and toggleTarget
     * false.
     */
    public static ReaderProfile createRapidReadProfile(ReaderModel module) {
        ReaderProfile profile = new ReaderProfile(ProfileAction.rapidReadProfile);
        profile.power = 27;
        profile.target = InventoryFlag.A;
        profile.session = SessionId.S0;
        profile.encoding = TagEncoding.M8;
        profile.tari = TariValue.T_25_00;
        profile.blf = BacklinkFrequency.BLF_256;
        profile.algorithm = HopMode.DynamicQ;
        profile.fastMode = false;
        profile.toggleTarget = false;
        profile.moduleProfile = 3;
        profile.inventoryTime = 500;
        profile.idleTime = 0;
        profile.startQ = 2;
        profile.maxQ = 15;
        profile.minQ = 0;

        // RP902 moves to FM0 with tari 6.25 and BLF 640 at power 22 and inventoryTime 40; HT730
        // and RG768 only switch to FM0, power 26 and startQ 4.
        switch (module) {
            case RP902:
                profile.power = 22;
                profile.moduleProfile = 0;
                profile.inventoryTime = 40;
                profile.idleTime = 0;

                profile.encoding = TagEncoding.FM0;
                profile.startQ = 4;
                profile.tari = TariValue.T_6_25;
                profile.blf = BacklinkFrequency.BLF_640;
                break;
            case HT730:
            case RG768:
                profile.power = 26;

                profile.encoding = TagEncoding.FM0;
                profile.startQ = 4;
                break;
        }

        // Applied after the switch so toggleTarget ends true for HT730, RG768 and RP902, but not
        // for RG760.
        if (module == ReaderModel.HT730
                || module == ReaderModel.RG768
                || module == ReaderModel.RP902) {
            profile.toggleTarget = true;
        }

        return profile;
    }

    /**
     * Only RP902 is adjusted; every other model keeps session S1, power 30, inventoryTime 100 and
     * idleTime 100. RP902 ends with S0, power 22, inventoryTime 40, idleTime 0 and toggleTarget
     * on.
     */
    public static ReaderProfile createCycleCountProfile(ReaderModel module) {
        ReaderProfile profile = new ReaderProfile(ProfileAction.cycleCountProfile);
        profile.power = 30;
        profile.target = InventoryFlag.A;
        profile.session = SessionId.S1;
        profile.encoding = TagEncoding.M8;
        profile.tari = TariValue.T_25_00;
        profile.blf = BacklinkFrequency.BLF_256;
        profile.algorithm = HopMode.DynamicQ;
        profile.fastMode = false;
        profile.toggleTarget = false;
        profile.moduleProfile = 0;
        profile.inventoryTime = 100;
        profile.idleTime = 100;
        profile.startQ = 4;
        profile.maxQ = 15;
        profile.minQ = 0;

        switch (module) {
            case RP902:
                profile.power = 22;
                profile.session = SessionId.S0;
                profile.inventoryTime = 40;
                profile.idleTime = 0;
                profile.toggleTarget = true;
                break;
        }

        return profile;
    }

    /**
     * Non-RP902 models keep FixedQ with startQ 0, power 33 and moduleProfile 1. RP902 ends with
     * DynamicQ, M2 encoding, BLF 40, power 27, inventoryTime 400 and idleTime 0.
     */
    public static ReaderProfile createLongRangeProfile(ReaderModel module) {
        ReaderProfile profile = new ReaderProfile(ProfileAction.longRangeProfile);
        profile.power = 33;
        profile.target = InventoryFlag.A;
        profile.session = SessionId.S0;
        profile.encoding = TagEncoding.M8;
        profile.tari = TariValue.T_25_00;
        profile.blf = BacklinkFrequency.BLF_256;
        profile.algorithm = HopMode.FixedQ;
        profile.fastMode = false;
        profile.toggleTarget = false;
        profile.moduleProfile = 1;
        profile.inventoryTime = 100;
        profile.idleTime = 100;
        profile.startQ = 0;
        profile.maxQ = 15;
        profile.minQ = 0;

        switch (module) {
            case RP902:
                profile.power = 27;
                profile.encoding = TagEncoding.M2;
                profile.blf = BacklinkFrequency.BLF_40;
                profile.algorithm = HopMode.DynamicQ;
                profile.moduleProfile = 0;
                profile.inventoryTime = 400;
                profile.idleTime = 0;
                profile.startQ = 4;
                break;
        }

        return profile;
    }

    /**
     * Registers or unregisters the same receiver instance with the activity's
     * LocalBroadcastManager, so the two calls pair up.
     */
    private void registerConnectionReceiver(final boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("drametix.service.set_connection_status");
            LocalBroadcastManager.getInstance(activity).registerReceiver(connectionReceiver, filter);
        } else {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver);
        }
    }

    /**
     * Public counterpart of the registration made in the constructor.
     */
    public void unregisterConnectionReceiver() {
        registerConnectionReceiver(false);
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onText(int requestCode, String text) {
        // Only requestCode 0 is handled, which is the code showProfilePicker passes to the choice
        // dialog.
        if (requestCode != 0) return;

        // Defaults
        String displayName = text;
        // The label shows localized text for the two default names, while the raw name is what
        // gets saved below.
        if (text.equals(ProfileAction.defaultProfile)) {
            displayName = activity.getString(R.string.profile_default);
        } else if (text.equals(ProfileAction.defaultTagOperationProfile)) {
            displayName = activity.getString(R.string.profile_default_tag_operation);
        }
        binding.activeProfileView.getTextView().setText(displayName);

        // The key is chosen from the spinner's current position, not from the stored MODULE
        // setting.
        ReaderModel model = ReaderModel.fromCode(binding.activeModuleSpinner.getSelectedItemPosition());

        // Each model and type pair maps to its own current-profile key; these are the same keys
        // initProfileDefaults seeds.
        switch (model) {
            case HT730:
                switch (profileType) {
                    case Inventory:
                        settings.saveString(SettingKey.INVENTORY_PROFILE_HT730, text);
                        break;

                    case DataWedge:
                        settings.saveString(SettingKey.DATA_WEDGE_PROFILE_HT730, text);
                        break;

                    case TagOperation:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE_HT730, text);
                        break;

                    case TagFinder:
                        settings.saveString(SettingKey.TAG_FINDER_PROFILE_HT730, text);
                        break;

                    case InventoryGtin:
                        settings.saveString(SettingKey.INVENTORY_PROFILE_GTIN_HT730, text);
                        break;

                    case ScanMatchGtin:
                        settings.saveString(SettingKey.SCAN_MATCH_PROFILE_GTIN_HT730, text);
                        break;
                }
                break;

            case RG768:
                switch (profileType) {
                    case Inventory:
                        settings.saveString(SettingKey.INVENTORY_PROFILE_RG768, text);
                        break;

                    case DataWedge:
                        settings.saveString(SettingKey.DATA_WEDGE_PROFILE_RG768, text);
                        break;

                    case TagOperation:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE_RG768, text);
                        break;

                    case TagFinder:
                        settings.saveString(SettingKey.TAG_FINDER_PROFILE_RG768, text);
                        break;

                    case InventoryGtin:
                        settings.saveString(SettingKey.INVENTORY_PROFILE_GTIN_RG768, text);
                        break;

                    case ScanMatchGtin:
                        settings.saveString(SettingKey.SCAN_MATCH_PROFILE_GTIN_RG768, text);
                        break;
                }
                break;

            // InventoryGtin and ScanMatchGtin have no case here, so picking a profile for them on
            // RG760 saves nothing.
            case RG760:
                switch (profileType) {
                    case Inventory:
                        settings.saveString(SettingKey.INVENTORY_PROFILE_RG760, text);
                        break;

                    case DataWedge:
                        settings.saveString(SettingKey.DATA_WEDGE_PROFILE_RG760, text);
                        break;

                    case TagOperation:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE_RG760, text);
                        break;

                    case TagFinder:
                        settings.saveString(SettingKey.TAG_FINDER_PROFILE_RG760, text);
                        break;
                }
                break;

            // Covers RP902 and any other model, which use the keys without a model suffix.
            default:
                switch (profileType) {
                    case Inventory:
                        settings.saveString(SettingKey.INVENTORY_PROFILE, text);
                        break;

                    case DataWedge:
                        settings.saveString(SettingKey.DATA_WEDGE_PROFILE, text);
                        break;

                    case TagOperation:
                        settings.saveString(SettingKey.TAG_OPERATION_PROFILE, text);
                        break;

                    case TagFinder:
                        settings.saveString(SettingKey.TAG_FINDER_PROFILE, text);
                        break;

                    case InventoryGtin:
                        settings.saveString(SettingKey.INVENTORY_PROFILE_GTIN, text);
                        break;

                    case ScanMatchGtin:
                        settings.saveString(SettingKey.SCAN_MATCH_PROFILE_GTIN, text);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the view with id active_profile opens the picker; other clicks do nothing.
        if (view.getId() == R.id.active_profile) {
            showProfilePicker();
        }
    }

    private void showProfilePicker() {
        // Reads the model from the spinner position, matching how onText later picks the key to
        // save under.
        ReaderModel model = ReaderModel.fromCode(binding.activeModuleSpinner.getSelectedItemPosition());
        // Looked up inside the try, so a failure here is logged.
        try {
            String name = TagUtils.getProfileName(settings, model, profileType);
            String list;

            // RP902 and any unlisted model read PROFILE_LIST, the same list saveDefaultProfile
            // fills for RP902.
            switch (model) {
                case HT730:
                    list = settings.getString(SettingKey.PROFILE_LIST_HT730);
                    break;

                case RG768:
                    list = settings.getString(SettingKey.PROFILE_LIST_RG768);
                    break;

                case RG760:
                    list = settings.getString(SettingKey.PROFILE_LIST_RG760);
                    break;

                case RP902:
                default:
                    list = settings.getString(SettingKey.PROFILE_LIST);
                    break;
            }

            ProfileManager manager = ProfileManager.fromJsonString(list);
            String[] profiles = manager.getProfileNames();

            // The current name is passed as the preselected choice, and this object receives the
            // pick through onText with requestCode 0.
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_profile), profiles, name, 0,
                    this);
        } catch (Exception e) {
            // A failure to parse the list or build the dialog is only logged, so no dialog
            // appears.
            Logger.error(e.getMessage());
        }
    }

    // Connection receiver
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        // Fires on the connection-status action registered in registerConnectionReceiver and
        // re-reads both the module and the reader's connection state.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "drametix.service.set_connection_status":
                    refreshDeviceSelection();
                    break;
            }
        }
    };
}
