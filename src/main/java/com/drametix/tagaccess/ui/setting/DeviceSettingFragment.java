/*
 * Shows and edits RFID reader settings in two groups. "Home" values are read from the connected
 * reader into stored settings and written back to it through ReaderSettings; "custom" values are
 * only kept in stored settings through SettingsDialogs. Each home picker opens a DialogHelper
 * choice dialog with a request code, and onText maps the chosen label to an enum or value, sends
 * it to the reader, saves it and reloads the label from storage. A local connection-status
 * broadcast, received only between onResume and onPause, rebuilds the band list and shows the
 * connected module's panel, or hides every home panel. Most stored values are positions or codes
 * that line up with the name arrays; screen-off times are stored in seconds and mapped back to a
 * label by screenOffIndex.
 */
package com.drametix.tagaccess.ui.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.state.ConnectionState;
import app.reader.error.ReaderException;
import app.reader.types.PowerLevel;
import app.reader.types.ToggleState;
import rfid.reader.config.RadioRegion;
import app.reader.setting.DataFormat;
import app.reader.setting.InterfaceType;
import app.reader.setting.LineTerminator;
import app.reader.setting.MemoryBank;
import app.reader.setting.ReadMode;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;

import com.drametix.lib.reader.params.DataRange;
import com.drametix.lib.reader.params.ScreenOffTime;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.DeviceSettingBinding;
import com.drametix.tagaccess.binding.LengthOffsetBinding;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.device.ReaderSettings;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;
import com.drametix.tagaccess.util.callback.TextCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tinylog.Logger;

/**
 * Implements TextCallback so that dialog results arrive in onText, and StatusListener so that
 * onError can commit a pending operating-mode switch.
 */
public class DeviceSettingFragment
        extends Fragment
        implements TextCallback, StatusListener {
    /**
     * Request codes passed with each DialogHelper dialog and matched in onText to route the chosen
     * label. Each value must stay distinct, or one dialog's result would reach another dialog's
     * case.
     */
    private static final int REQ_GLOBAL_BAND = 0;
    private static final int REQ_BEEPER = 1;
    private static final int REQ_AUTO_POWER_OFF = 2;
    private static final int REQ_HT730_BAND = 3;
    private static final int REQ_OPERATING_MODE = 4;
    private static final int REQ_MODE_CONFIRM = 5;
    private static final int REQ_READ_MODE = 6;
    private static final int REQ_FORMAT = 7;
    private static final int REQ_TERMINATOR = 8;
    private static final int REQ_HOME_TAG_INFO = 9;
    private static final int REQ_CUSTOM_TAG_INFO = 10;
    private static final int REQ_AUTO_SWITCH_MODE = 11;
    private static final int REQ_RG768_BAND = 12;
    private static final int REQ_SCREEN_OFF = 14;

    /**
     * Extracts the two decimal numbers from a stored data-range string such as "Offset : 4,
     * Length: 8", giving group 1 = 4 and group 2 = 8. A stored string that lacks this exact text
     * leaves the range dialog's fields empty.
     */
    private static final Pattern rangePattern = Pattern.compile("Offset : (\\d+), Length: (\\d+)");

    private MainActivity activity;
    /**
     * Reads and writes stored setting values and shows the custom-group choice dialogs. It is
     * created in onCreateView, so it is null until the view exists.
     */
    private SettingsDialogs settings;
    private DeviceSettingBinding binding;
    /**
     * 12-hour clock with an AM/PM marker; in an English locale, 14:05 is shown as "02:05 PM". Used
     * for the device-time label.
     */
    private DateFormat timeFormat;

    /**
     * Interface type chosen in the switch-mode dialog but not yet applied. onText sets it for
     * REQ_OPERATING_MODE, and onError consumes and clears it when it receives code 5.
     */
    private InterfaceType pendingOperatingMode;

    /**
     * Labels for the beeper picker. A label's position is also the PowerLevel code that onText
     * sends to the reader.
     */
    private String[] beeperLevels;
    /**
     * Screen-off labels paired by position with the values below, which are in seconds: label i
     * stands for screenOffValues.get(i). screenOffIndex maps a stored number of seconds back to i.
     */
    private String[] screenOffLabels;
    private ArrayList<Integer> screenOffValues;
    /**
     * Auto power-off labels, paired by position with the values the reader reports. The stored
     * setting is the position, not the value.
     */
    private String[] autoPowerOffLabels;
    private ArrayList<Integer> autoPowerOffValues;

    /**
     * Bands offered by the connected reader's config, with their display names in the same order.
     * Both stay null until a reader with a config is present, and each Connected broadcast
     * rebuilds them.
     */
    private RadioRegion[] bands;
    private String[] bandNames;

    /**
     * Operating-mode labels. pickOperatingMode copies positions 1 to 3 to leave out BTSPP, so
     * BTSPP must stay first and the array must keep exactly four entries.
     */
    private final String[] operatingModeNames = {
            InterfaceType.BTSPP.toString(),
            InterfaceType.BTHID.toString(),
            InterfaceType.Buffer.toString(),
            InterfaceType.BLEHID.toString()
    };

    /**
     * Read-mode labels. onText maps a chosen label back through ReadMode.fromLabel, and loadChoice
     * shows the stored code against this array.
     */
    private final String[] readModeNames = {
            ReadMode.SingleRead.toString(),
            ReadMode.MultiRead.toString(),
            ReadMode.CounterRead.toString(),
            ReadMode.RapidRead.toString(),
    };

    /**
     * Format labels, used in the same way as readModeNames by both the home and custom format
     * rows.
     */
    private final String[] formatNames = {
            DataFormat.HEX.toString(),
            DataFormat.ASCII.toString()
    };

    /**
     * Terminator labels, shared by the home and custom terminator pickers. Stored codes are shown
     * against this array.
     */
    private final String[] terminatorNames = {
            LineTerminator.None.toString(),
            LineTerminator.CR_LF.toString(),
            LineTerminator.Tab.toString()
    };

    /**
     * Tag-info labels shared by the home and custom pickers. Only the User entry makes the
     * matching data-range row visible.
     */
    private final String[] tagInfoNames = {
            MemoryBank.EPC.toString(),
            MemoryBank.User.toString(),
            MemoryBank.TID.toString()
    };

    // ===== Lifecycle =====

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The binding is created here and every other method uses it, so none of them may run
        // before onCreateView.
        binding = DeviceSettingBinding.inflate(layoutInflater, viewGroup, false);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        settings = new SettingsDialogs(activity);
        timeFormat = new SimpleDateFormat("hh:mm aa");
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver added in onResume, so a paused fragment gets no broadcasts and
        // each register is matched by one unregister.
        registerConnectionReceiver(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.currentFragment = null;
        TagUtils.sendExpandDeviceInfo(activity, false);
        // Registered on each resume, so connection changes that happen while the fragment is
        // visible update the home panels.
        registerConnectionReceiver(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners and initial values are set only after the view exists, because setupViews
        // reaches every child view through the binding.
        setupViews();
    }

    // ===== View Setup =====

    private void setupViews() {
        // Module spinner without RG760
        List<String> moduleList = new ArrayList<>(Arrays.asList(ReaderModel.getLabels()));
        // onItemSelected passes the spinner position as a ReaderModel code, and
        // refreshModuleSpinner selects by getCode. The list order after this label is removed must
        // therefore line up with the model codes.
        moduleList.remove("RG760");
        ArrayAdapter<String> moduleAdapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, moduleList);
        moduleAdapter.setDropDownViewResource(R.layout.view_spinner_item_center);
        binding.customModel.setAdapter(moduleAdapter);
        binding.customModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a model only changes which custom panel is shown; nothing is saved
                // here.
                updateModuleVisibility(ReaderModel.fromCode(i));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Choice labels and values
        beeperLevels    = getResources().getStringArray(R.array.beeper_level);

        screenOffLabels = getResources().getStringArray(R.array.auto_screenofftime);
        // Anonymous ArrayList subclass filled in its initializer. Entries must keep the order of
        // the auto_screenofftime labels, because onText looks up a value by label position.
        screenOffValues = new ArrayList<Integer>() {{
            add(0); add(30); add(60); add(120); add(180); add(300); add(600);
        }};
        autoPowerOffLabels = getResources().getStringArray(R.array.auto_offtime);
        // Entries must keep the order of the auto_offtime labels, because updateRp902Panel turns a
        // reported value into its position in this list.
        autoPowerOffValues = new ArrayList<Integer>() {{
            add(0); add(1); add(2); add(3); add(5); add(10);
        }};

        // Band names are built only when a reader and its config both exist. Otherwise bands and
        // bandNames keep their previous values until a Connected broadcast rebuilds them.
        if (MainService.reader != null && MainService.reader.getReader() != null && MainService.reader.getReader().getConfig() != null) {
            bands = MainService.reader.getReader().getConfig().getBands();
            bandNames = new String[bands.length];
            for (int i = 0; i < bandNames.length; i++) {
                bandNames[i] = bands[i].toString();
            }
        }

        // Home click listeners
        binding.homeGlobalBandHt730.setOnClickListener(this::pickHt730Band);
        // All three band rows open the same band list but use different request codes, so onText
        // saves each choice under its own key and label.
        binding.homeGlobalBandRg768.setOnClickListener(this::pickRg768Band);
        binding.homeGlobalBand.setOnClickListener(this::pickRp902Band);
        binding.homeBeeper.setOnClickListener(this::pickHomeBeeper);
        binding.homeVibrator.setOnCheckedChangeListener(this::onHomeVibratorToggled);
        binding.homeAutoScreenOff.setOnClickListener(this::pickHomeAutoScreenOff);
        binding.homeAutoPowerOff.setOnClickListener(this::pickHomeAutoPowerOff);
        binding.homeSyncTime.setOnClickListener(this::confirmSyncTime);

        // Custom click listeners
        binding.toggleAutoConfigure.getToggleButton().setOnCheckedChangeListener(this::onAutoConfigureToggled);
        // Custom rows save through SettingsDialogs and never call the reader from these listeners.
        binding.customBeeper.setOnClickListener(this::pickCustomBeeper);
        binding.customVibrator.setOnCheckedChangeListener(this::onCustomVibratorToggled);
        binding.customAutoScreenOff.setOnClickListener(this::pickCustomAutoScreenOff);
        binding.customAutoOfftime.setOnClickListener(this::pickCustomAutoPowerOff);
        binding.autoSyncTime.setOnCheckedChangeListener(this::onAutoSyncToggled);
        // Factory reset asks for confirmation first; the reader is only called from the dialog's
        // positive button.
        binding.customResetToFactory.setOnClickListener(this::confirmResetToFactory);

        // Reset
        binding.resetToCustom.setOnClickListener(this::onHomeLoadClick);
        // resetToCustom runs loadHomeSettings, and homeResetToFactory runs saveCustomSettings,
        // which restores the custom defaults.
        binding.homeResetToFactory.setOnClickListener(this::onCustomSaveClick);

        // Home operating mode and device settings
        binding.actionSwitchOperatingMode.setOnClickListener(this::pickOperatingMode);
        binding.homeReadMode.setOnClickListener(this::pickReadMode);
        binding.homeFormat.setOnClickListener(this::pickFormat);
        binding.homeTerminator.setOnClickListener(this::pickTerminator);
        binding.homeTagInfo.setOnClickListener(this::pickTagInfo);
        // The home and custom range rows share showDataRangeDialog; only the home key also writes
        // the range to the reader.
        binding.homeUserBankRange.setOnClickListener(this::editHomeDataRange);

        // Customize
        binding.autoSwitchOperatingMode.setOnClickListener(this::pickAutoSwitchMode);
        binding.customReadMode.setOnClickListener(this::pickCustomReadMode);
        binding.customFormat.setOnClickListener(this::pickCustomFormat);
        binding.customTerminator.setOnClickListener(this::pickCustomTerminator);
        binding.customTagInfo.setOnClickListener(this::pickCustomTagInfo);
        binding.customUserBankRange.setOnClickListener(this::editCustomDataRange);

        // Fills every label from stored settings and the reader, once all listeners and label
        // arrays are in place.
        refreshAll();
    }

    // ===== Generic state helpers =====

    private void setEnabledDimmed(View view, boolean enabled) {
        // Disables a row and fades it to 30 percent opacity, or enables it at full opacity. Used
        // to lock home rows while their values are read from the reader.
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    // ===== Status listener =====

    @Override
    public void onStatusChanged(int i) {}

    /**
     * Only code 5 commits the pending operating mode, and the field is then cleared so one choice
     * is applied at most once. Every other code is ignored.
     */
    @Override
    public void onError(int errorCode) {
        if (errorCode != 5) return;
        ReaderSettings.setOperatingMode(pendingOperatingMode);
        pendingOperatingMode = null;
    }

    // ===== Broadcast receiver =====

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        // Handles only the connection-status action. Connected rebuilds the band list and
        // refreshes the panel of the reported module type. Connecting, Disconnected and status 10
        // hide all three home panels, and any other status leaves the panels unchanged. The module
        // spinner is refreshed in every case, which locks it while a reader is connected.
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "drametix.service.set_connection_status":
                    int status = intent.getIntExtra("status", -1);
                    if (status == ConnectionState.Connected.getCode()) {
                        if (MainService.reader != null && MainService.reader.getReader() != null) {
                            bands = MainService.reader.getReader().getConfig().getBands();
                            bandNames = new String[bands.length];
                            for (int i = 0; i < bandNames.length; i++) {
                                bandNames[i] = bands[i].toString();
                            }
                            // Module types other than these three leave every home panel as it
                            // was.
                            switch (MainService.reader.getReader().getModuleType()) {
                                case RP902:
                                    updateRp902Panel(true);
                                    break;
                                case HT730:
                                    updateHt730Band(true);
                                    break;
                                case RG768:
                                    updateRg768Band(true);
                                    break;
                            }
                        }
                    } else if (status == ConnectionState.Connecting.getCode()
                            || status == ConnectionState.Disconnected.getCode()
                            || status == 10) {
                        updateHt730Band(false);
                        updateRg768Band(false);
                        updateRp902Panel(false);
                    }
                    refreshModuleSpinner();
                    break;
            }
        }
    };

    /**
     * Passing true adds the receiver for the connection-status action on the app-local broadcast
     * bus; passing false removes it. Calls must alternate, as they do in onResume and onPause.
     */
    private void registerConnectionReceiver(boolean register) {
        if (register) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("drametix.service.set_connection_status");
            LocalBroadcastManager.getInstance(activity).registerReceiver(connectionReceiver, intentFilter);
        } else {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver);
        }
    }

    // ===== Module visibility =====

    private void updateModuleVisibility(ReaderModel model) {
        // RP902 and HT730 each show their own custom panel and hide the other two; RG768 shows
        // only its own panel. Any other model returns at once and leaves all three panels as they
        // were. The RG768 panel is hidden after the chain only for RP902 and HT730, which is why
        // the RG768 branch returns early.
        if (model.equals(ReaderModel.RP902)) {
            binding.layoutCustomRp902.setVisibility(View.VISIBLE);
            binding.layoutCustomHt730.setVisibility(View.GONE);
        } else if (model.equals(ReaderModel.HT730)) {
            binding.layoutCustomRp902.setVisibility(View.GONE);
            binding.layoutCustomHt730.setVisibility(View.VISIBLE);
        } else if (model.equals(ReaderModel.RG768)) {
            binding.layoutCustomRp902.setVisibility(View.GONE);
            binding.layoutCustomHt730.setVisibility(View.GONE);
            binding.layoutCustomRg768.setVisibility(View.VISIBLE);
            return;
        } else {
            return;
        }
        binding.layoutCustomRg768.setVisibility(View.GONE);
    }

    private void refreshModuleSpinner() {
        // The saved module label decides the selection, not the connected reader.
        // ReaderModel.fromLabel turns the label into a model whose code is used as the spinner
        // position.
        ReaderModel saved = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
        binding.customModel.setSelection(saved.getCode());
        // The spinner is editable only when no reader is connected, so the model cannot be
        // switched during a live connection.
        binding.customModel.setEnabled(
                MainService.reader == null || MainService.reader.getReader() == null
                || !MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected));
        updateModuleVisibility(saved);
    }

    /**
     * Hides all three home panels first, so at most one is visible afterwards, then shows the one
     * that matches the connected reader's module type. A present service without a connected
     * reader leaves all panels hidden.
     */
    private void refreshConnectionState() {
        updateRp902Panel(false);
        updateHt730Band(false);
        updateRg768Band(false);

        if (MainService.reader != null) {
            if (MainService.reader.getReader() != null
                    && MainService.reader.getReader().getConnectionState() == ConnectionState.Connected) {
                switch (MainService.reader.getReader().getModuleType()) {
                    case RP902: updateRp902Panel(true);  break;
                    case HT730: updateHt730Band(true);   break;
                    case RG768: updateRg768Band(true);   break;
                }
            }
        } else {
            // Only logged; all home panels stay hidden.
            Logger.error("DeviceSetting readerManager is null");
        }
    }

    // ===== Refresh all from saved settings =====

    private void refreshAll() {
        // The order matters. The spinner decides which custom panel is visible, custom labels come
        // from storage, and the home panels come last because they read the reader and overwrite
        // home keys.
        refreshModuleSpinner();
        loadCustomSettings();
        refreshConnectionState();
    }

    /**
     * Fills the custom rows from stored settings only; nothing is read from or sent to the reader.
     */
    private void loadCustomSettings() {
        settings.loadToggle(binding.toggleAutoConfigure.getToggleButton(), SettingKey.AUTO_CONFIGURE);
        settings.loadChoice(binding.customBeeper.getTextView(), SettingKey.CUSTOM_BEEPER, beeperLevels);
        settings.loadSwitch(binding.customVibrator, SettingKey.CUSTOM_VIBRATOR);
        // Screen-off is stored in seconds rather than as a position, so it goes through
        // screenOffIndex instead of loadChoice. For example, 120 stored seconds select label 3.
        binding.customAutoScreenOff.getTextView().setText(screenOffLabels[screenOffIndex(SettingKey.CUSTOM_AUTO_SCREEN_OFF)]);
        settings.loadChoice(binding.customAutoOfftime.getTextView(), SettingKey.CUSTOM_AUTO_POWER_OFF, autoPowerOffLabels);
        settings.loadSwitch(binding.autoSyncTime, SettingKey.AUTO_SYNC_TIME);

        updateOperatingModeLabel();
        settings.loadChoice(binding.customReadMode.getTextView(), SettingKey.CUSTOM_DEVICE_READ_MODE, readModeNames);
        settings.loadChoice(binding.customFormat.getTextView(), SettingKey.CUSTOM_DEVICE_FORMAT, formatNames);
        settings.loadChoice(binding.customTerminator.getTextView(), SettingKey.CUSTOM_DEVICE_TERMINATOR, terminatorNames);
        settings.loadChoice(binding.customTagInfo.getTextView(), SettingKey.CUSTOM_DEVICE_TAG_INFO, tagInfoNames);
        settings.loadText(binding.customUserBankRange.getTextView(), SettingKey.CUSTOM_DEVICE_DATA_RANGE);
        // The custom range row follows the stored tag-info choice and is visible only for User.
        updateCustomTagInfoVisibility(MemoryBank.fromCode(settings.getInt(SettingKey.CUSTOM_DEVICE_TAG_INFO)));
    }

    /**
     * Precondition: the stored code must map to one of the four types in operatingModeNames.
     * Otherwise indexOf returns -1 and the array lookup throws.
     */
    private void updateOperatingModeLabel() {
        int index = Arrays.asList(operatingModeNames).indexOf(
                InterfaceType.fromCode(settings.getInt(SettingKey.AUTO_SWITCH_OPERATING_MODE)).toString());
        binding.autoSwitchOperatingMode.getTextView().setText(operatingModeNames[index]);
    }

    /**
     * Shows the custom range row only when the chosen bank is User.
     */
    private void updateCustomTagInfoVisibility(MemoryBank info) {
        binding.customUserBankRange.setVisibility(info.equals(MemoryBank.User) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the home range row only when the chosen bank is User.
     */
    private void updateHomeTagInfoVisibility(MemoryBank info) {
        binding.homeUserBankRange.setVisibility(info.equals(MemoryBank.User) ? View.VISIBLE : View.GONE);
    }

    // ===== Auto-configure toggle =====

    private void onAutoConfigureToggled(CompoundButton button, boolean on) {
        // Only stored; no reader call is made here.
        settings.saveBoolean(SettingKey.AUTO_CONFIGURE, on);
    }

    // ===== Home/Custom load & save =====

    private void onHomeLoadClick(View view) { loadHomeSettings(); }

    /**
     * Wired to the homeResetToFactory row; it resets the custom group rather than the reader.
     */
    private void onCustomSaveClick(View view) { saveCustomSettings(); }

    /**
     * Calls ReaderSettings.applyCustomSettings, reloads every home label from whatever is stored
     * at that point, and then calls ReaderSettings.pushHomeSettings.
     */
    private void loadHomeSettings() {
        ReaderSettings.applyCustomSettings(activity);

        settings.loadChoice(binding.homeBeeper.getTextView(), SettingKey.HOME_BEEPER, beeperLevels);
        settings.loadSwitch(binding.homeVibrator, SettingKey.HOME_VIBRATOR);
        binding.homeAutoScreenOff.getTextView().setText(screenOffLabels[screenOffIndex(SettingKey.HOME_AUTO_SCREEN_OFF)]);
        settings.loadChoice(binding.homeAutoPowerOff.getTextView(), SettingKey.HOME_AUTO_POWER_OFF, autoPowerOffLabels);

        settings.loadChoice(binding.homeReadMode.getTextView(), SettingKey.HOME_DEVICE_READ_MODE, readModeNames);
        settings.loadChoice(binding.homeFormat.getTextView(), SettingKey.HOME_DEVICE_FORMAT, formatNames);
        settings.loadChoice(binding.homeTerminator.getTextView(), SettingKey.HOME_DEVICE_TERMINATOR, terminatorNames);
        settings.loadChoice(binding.homeTagInfo.getTextView(), SettingKey.HOME_DEVICE_TAG_INFO, tagInfoNames);
        // Visibility is set before the range text is loaded, so a hidden row still receives its
        // stored text.
        updateHomeTagInfoVisibility(MemoryBank.fromCode(settings.getInt(SettingKey.HOME_DEVICE_TAG_INFO)));
        settings.loadText(binding.homeUserBankRange.getTextView(), SettingKey.HOME_DEVICE_DATA_RANGE);

        ReaderSettings.pushHomeSettings(activity);
    }

    // Restores the customize settings to their default values
    private void saveCustomSettings() {
        // Each cast must match the type of the key's default value. A mismatch throws
        // ClassCastException before the remaining keys are saved.
        settings.saveBoolean(SettingKey.AUTO_CONFIGURE, (Boolean) SettingKey.AUTO_CONFIGURE.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_BEEPER, (Integer) SettingKey.CUSTOM_BEEPER.getDefaultValue());
        settings.saveBoolean(SettingKey.CUSTOM_VIBRATOR, (Boolean) SettingKey.CUSTOM_VIBRATOR.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_AUTO_SCREEN_OFF, (Integer) SettingKey.CUSTOM_AUTO_SCREEN_OFF.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_AUTO_POWER_OFF, (Integer) SettingKey.CUSTOM_AUTO_POWER_OFF.getDefaultValue());
        settings.saveBoolean(SettingKey.AUTO_SYNC_TIME, (Boolean) SettingKey.AUTO_SYNC_TIME.getDefaultValue());
        settings.saveInt(SettingKey.AUTO_SWITCH_OPERATING_MODE, (Integer) SettingKey.AUTO_SWITCH_OPERATING_MODE.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_DEVICE_READ_MODE, (Integer) SettingKey.CUSTOM_DEVICE_READ_MODE.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_DEVICE_FORMAT, (Integer) SettingKey.CUSTOM_DEVICE_FORMAT.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_DEVICE_TERMINATOR, (Integer) SettingKey.CUSTOM_DEVICE_TERMINATOR.getDefaultValue());
        settings.saveInt(SettingKey.CUSTOM_DEVICE_TAG_INFO, (Integer) SettingKey.CUSTOM_DEVICE_TAG_INFO.getDefaultValue());
        settings.saveString(SettingKey.CUSTOM_DEVICE_DATA_RANGE, (String) SettingKey.CUSTOM_DEVICE_DATA_RANGE.getDefaultValue());
        // Reloads the custom rows so they show the defaults just saved.
        loadCustomSettings();
    }

    // ===== RP902 panel logic =====

    private void updateRp902Panel(boolean connected) {
        // A missing service or reader forces the hidden path, so callers may pass true without
        // checking. When connected, every home row is locked and dimmed while values are read from
        // the reader and saved under home keys; only then are the rows unlocked and filled from
        // storage. A ReaderException on any read hides the RP902 panel, unlocks the module spinner
        // and returns with the rows still dimmed.
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            connected = false;
        }
        if (!connected) {
            binding.layoutHomeRp902.setVisibility(View.GONE);
            return;
        }

        binding.layoutHomeRp902.setVisibility(View.VISIBLE);
        setEnabledDimmed(binding.homeBeeper, false);
        setEnabledDimmed(binding.homeVibrator, false);
        setEnabledDimmed(binding.homeGlobalBand, false);
        setEnabledDimmed(binding.homeAutoScreenOff, false);
        setEnabledDimmed(binding.homeAutoPowerOff, false);
        setEnabledDimmed(binding.homeSyncTime, false);

        // Stays true unless the region and band rules below lock the band row. The result is
        // applied when the rows are unlocked further down.
        boolean bandEnabled = true;
        try {
            settings.saveInt(SettingKey.HOME_BEEPER, MainService.reader.getReader().getBeeperLevel().getCode());
            // Any vibrator code other than 0 is saved as on.
            settings.saveBoolean(SettingKey.HOME_VIBRATOR, MainService.reader.getReader().getVibrator().getCode() != 0);

            // For Unknown and JP regions the band choice depends on the current band and firmware version
            Region region = MainService.reader.getReader().getRegion();
            RadioRegion band = MainService.reader.getReader().getConfig().getGlobalBand();
            // The band row's lock depends on the band only for the Unknown and JP regions; every
            // other region leaves it enabled. Europe locks it, while the other listed bands, and
            // any band not listed, leave it unlocked.
            if (region.equals(Region.Unknown) || region.equals(Region.JP)) {
                switch (band) {
                    case Europe:
                        binding.homeGlobalBand.setEnabled(false);
                        bandEnabled = false;
                        break;
                    case USA:
                    case China:
                    case Taiwan:
                    case Australia:
                        binding.homeGlobalBand.setEnabled(true);
                        break;
                    case Japan:
                    case Japan250mW: {
                        int versionNumber = ReaderSettings.getVersionNumber();
                        // For the Japan bands, the row stays unlocked only for firmware numbers
                        // 10011 to 10099, or 10107 and above. For example, 10050 and 10107 unlock
                        // it, while 10105 and 10010 lock it.
                        if ((versionNumber >= 10011 && versionNumber < 10100)
                                || ReaderSettings.getVersionNumber() >= 10107) {
                            binding.homeGlobalBand.setEnabled(true);
                            break;
                        }
                        binding.homeGlobalBand.setEnabled(false);
                        bandEnabled = false;
                        break;
                    }
                    default:
                        break;
                }
            }
            // If the band name is not in bandNames, indexOfValue returns 0 and the first band is
            // saved.
            settings.saveInt(SettingKey.HOME_GLOBAL_BAND, indexOfValue(bandNames, band.toString()));

            ScreenOffTime screenOff = MainService.reader.getReader().getScreenOffTime();
            // Stored in whole seconds. For example, 2 minutes 0 seconds gives 120, which
            // screenOffIndex later shows as label 3.
            int screenOffSeconds = screenOff.getSecond() + screenOff.getMinute() * 60;
            settings.saveInt(SettingKey.HOME_AUTO_SCREEN_OFF, screenOffSeconds);
            // The reported power-off value is saved as its position in autoPowerOffValues, which
            // matches the label positions.
            settings.saveInt(SettingKey.HOME_AUTO_POWER_OFF,
                    autoPowerOffValues.indexOf(MainService.reader.getReader().getAutoPowerOffTime()));
            Date deviceDate = MainService.reader.getReader().getDeviceTime();
            // The sync row is unlocked only after the device time has been read; the unlock steps
            // below do not touch it.
            setEnabledDimmed(binding.homeSyncTime, true);
            binding.homeSyncTime.getTextView().setText(timeFormat.format(deviceDate));
        } catch (ReaderException e) {
            Logger.error(e.getMessage());
            binding.layoutHomeRp902.setVisibility(View.GONE);
            binding.customModel.setEnabled(true);
            return;
        }

        // Each row is unlocked just before its label is reloaded from the values saved above.
        setEnabledDimmed(binding.homeBeeper, true);
        settings.loadChoice(binding.homeBeeper.getTextView(), SettingKey.HOME_BEEPER, beeperLevels);
        setEnabledDimmed(binding.homeVibrator, true);
        settings.loadSwitch(binding.homeVibrator, SettingKey.HOME_VIBRATOR);
        // Uses the lock decided above instead of always unlocking the band row.
        setEnabledDimmed(binding.homeGlobalBand, bandEnabled);
        settings.loadChoice(binding.homeGlobalBand.getTextView(), SettingKey.HOME_GLOBAL_BAND, bandNames);
        setEnabledDimmed(binding.homeAutoScreenOff, true);
        binding.homeAutoScreenOff.getTextView().setText(screenOffLabels[screenOffIndex(SettingKey.HOME_AUTO_SCREEN_OFF)]);
        setEnabledDimmed(binding.homeAutoPowerOff, true);
        binding.homeAutoScreenOff.getTextView().setText(screenOffLabels[screenOffIndex(SettingKey.HOME_AUTO_SCREEN_OFF)]);
        settings.loadChoice(binding.homeAutoPowerOff.getTextView(), SettingKey.HOME_AUTO_POWER_OFF, autoPowerOffLabels);

        // Reached only when every RP902 read has succeeded.
        loadDeviceSettingsFromReader();
    }

    /**
     * Reads the read mode, format, terminator, tag info and data range from the reader into home
     * keys, then unlocks and fills those rows. When ReaderSettings.isVersionSupported returns
     * false, the whole switch-mode layout is hidden and nothing is read. Any other exception is
     * logged by the outer catch and leaves the rows in whatever state they had reached.
     */
    private void loadDeviceSettingsFromReader() {
        try {
            // Set up some UI
            binding.layoutHomeSwitchMode.setVisibility(View.GONE);

            if(ReaderSettings.isVersionSupported()){
                binding.layoutHomeSwitchMode.setVisibility(View.VISIBLE);
            }else{
                return;
            }

            // Rows stay locked until all five values are read, so a failed read never leaves a
            // partly updated row enabled.
            setEnabledDimmed(binding.homeReadMode, false);
            setEnabledDimmed(binding.homeFormat, false);
            setEnabledDimmed(binding.homeTerminator, false);
            setEnabledDimmed(binding.homeTagInfo, false);
            setEnabledDimmed(binding.homeUserBankRange, false);

            // Read settings from reader
            try{
                settings.saveInt(SettingKey.HOME_DEVICE_READ_MODE, MainService.reader.getReader().getReadMode().getCode());
                settings.saveInt(SettingKey.HOME_DEVICE_FORMAT, MainService.reader.getReader().getFormat().getCode());
                settings.saveInt(SettingKey.HOME_DEVICE_TERMINATOR, MainService.reader.getReader().getTerminator().getCode());

                MemoryBank memoryBank = MainService.reader.getReader().getTagInfo();
                settings.saveInt(SettingKey.HOME_DEVICE_TAG_INFO, memoryBank.getCode());
                // The home range row is shown only for the User bank, based on the value just
                // read.
                updateHomeTagInfoVisibility(memoryBank);

                DataRange dataRange = MainService.reader.getReader().getDataRange();
                settings.saveString(SettingKey.HOME_DEVICE_DATA_RANGE, dataRange.toString());
            } catch (ReaderException e) {
                // A failed read hides both the switch-mode layout and the RP902 panel, and lets
                // the user pick another module again.
                Logger.error(e.getMessage());
                binding.layoutHomeSwitchMode.setVisibility(View.GONE);
                binding.layoutHomeRp902.setVisibility(View.GONE);
                binding.customModel.setEnabled(true);
                return;
            }

            // Set UI
            setEnabledDimmed(binding.homeReadMode, true);
            settings.loadChoice(binding.homeReadMode.getTextView(), SettingKey.HOME_DEVICE_READ_MODE, readModeNames);
            setEnabledDimmed(binding.homeFormat, true);
            settings.loadChoice(binding.homeFormat.getTextView(), SettingKey.HOME_DEVICE_FORMAT, formatNames);
            setEnabledDimmed(binding.homeTerminator, true);
            settings.loadChoice(binding.homeTerminator.getTextView(), SettingKey.HOME_DEVICE_TERMINATOR, terminatorNames);
            setEnabledDimmed(binding.homeTagInfo, true);
            settings.loadChoice(binding.homeTagInfo.getTextView(), SettingKey.HOME_DEVICE_TAG_INFO, tagInfoNames);
            setEnabledDimmed(binding.homeUserBankRange, true);
            settings.loadText(binding.homeUserBankRange.getTextView(), SettingKey.HOME_DEVICE_DATA_RANGE);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    // ===== HT730 band panel logic =====

    private void updateHt730Band(boolean connected) {
        // Shows the HT730 home band row for a connected reader and fills it from the reader's
        // current band. An Unknown region disables the row without dimming it. On ReaderException
        // the row is dimmed and the panel hidden, and a missing service or reader takes the hidden
        // path.
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            connected = false;
        }
        if (!connected) {
            binding.layoutHomeHt730.setVisibility(View.GONE);
            return;
        }

        binding.layoutHomeHt730.setVisibility(View.VISIBLE);
        try {
            if (MainService.reader.getReader().getRegion().equals(Region.Unknown)) {
                binding.homeGlobalBandHt730.setEnabled(false);
            }
            RadioRegion band = MainService.reader.getReader().getConfig().getGlobalBand();
            // An unknown band name falls back to position 0 through indexOfValue.
            settings.saveInt(SettingKey.HOME_GLOBAL_BAND_HT730, indexOfValue(bandNames, band.toString()));
            settings.loadChoice(binding.homeGlobalBandHt730.getTextView(), SettingKey.HOME_GLOBAL_BAND_HT730, bandNames);
        } catch (ReaderException e) {
            Logger.error(e.getMessage());
            setEnabledDimmed(binding.homeGlobalBandHt730, false);
            binding.layoutHomeHt730.setVisibility(View.GONE);
        }
    }

    // ===== RG768 band panel logic =====

    private void updateRg768Band(boolean connected) {
        // Follows the same steps as updateHt730Band, but for the RG768 panel, its row and its own
        // stored key.
        if (MainService.reader == null || MainService.reader.getReader() == null) {
            connected = false;
        }
        if (!connected) {
            binding.layoutHomeRg768.setVisibility(View.GONE);
            return;
        }

        binding.layoutHomeRg768.setVisibility(View.VISIBLE);
        try {
            if (MainService.reader.getReader().getRegion().equals(Region.Unknown)) {
                binding.homeGlobalBandRg768.setEnabled(false);
            }
            RadioRegion band = MainService.reader.getReader().getConfig().getGlobalBand();
            settings.saveInt(SettingKey.HOME_GLOBAL_BAND_RG768, indexOfValue(bandNames, band.toString()));
            settings.loadChoice(binding.homeGlobalBandRg768.getTextView(), SettingKey.HOME_GLOBAL_BAND_RG768, bandNames);
        } catch (ReaderException e) {
            Logger.error(e.getMessage());
            setEnabledDimmed(binding.homeGlobalBandRg768, false);
            binding.layoutHomeRg768.setVisibility(View.GONE);
        }
    }

    // ===== Home picking methods =====

    private void pickHomeBeeper(View view) {
        // The current label is passed as the preselected choice. The selection arrives in onText
        // under REQ_BEEPER, which sends it to the reader.
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_beeper), beeperLevels,
                binding.homeBeeper.getTextView().getText().toString(), REQ_BEEPER, this);
    }

    /**
     * Saves the switch state, then sends the stored value back to the reader as 1 for on or 0 for
     * off.
     */
    private void onHomeVibratorToggled(CompoundButton button, boolean on) {
        settings.saveBoolean(SettingKey.HOME_VIBRATOR, on);
        ReaderSettings.setVibrator(ToggleState.fromCode(settings.getBoolean(SettingKey.HOME_VIBRATOR) ? 1 : 0));
    }

    /**
     * The dialog opens only when a reader is present, since bandNames is built from that reader's
     * config. The result reaches onText under REQ_HT730_BAND.
     */
    private void pickHt730Band(View view) {
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_global_band),
                    bandNames, binding.homeGlobalBandHt730.getTextView().getText().toString(), REQ_HT730_BAND, this);
        } else {
            Logger.error("Ht730 set band fail, because readerManager is null");
        }
    }

    /**
     * Same check as the HT730 picker; the result reaches onText under REQ_RG768_BAND.
     */
    private void pickRg768Band(View view) {
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_global_band),
                    bandNames, binding.homeGlobalBandRg768.getTextView().getText().toString(), REQ_RG768_BAND, this);
        } else {
            Logger.error("Ht768 set band fail, because readerManager is null");
        }
    }

    /**
     * Same check as the other band pickers; the result reaches onText under REQ_GLOBAL_BAND.
     */
    private void pickRp902Band(View view) {
        if (MainService.reader != null && MainService.reader.getReader() != null) {
            DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_global_band),
                    bandNames, binding.homeGlobalBand.getTextView().getText().toString(), REQ_GLOBAL_BAND, this);
        } else {
            Logger.error("RP902 set band fail, because readerManager is null");
        }
    }

    /**
     * Offers screenOffLabels; onText maps the chosen label to seconds through screenOffValues.
     */
    private void pickHomeAutoScreenOff(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_auto_screen_off),
                screenOffLabels, binding.homeAutoScreenOff.getTextView().getText().toString(),
                REQ_SCREEN_OFF, this);
    }

    /**
     * The chosen label reaches onText under REQ_AUTO_POWER_OFF, which works with its position.
     */
    private void pickHomeAutoPowerOff(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_auto_power_off),
                autoPowerOffLabels, binding.homeAutoPowerOff.getTextView().getText().toString(),
                REQ_AUTO_POWER_OFF, this);
    }

    /**
     * On confirm, the phone's current time is sent to the reader and shown in 12-hour form. The
     * label uses the phone time and is not re-read from the reader.
     */
    private void confirmSyncTime(View view) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_sync_device_time)
                .setMessage(R.string.dialog_msg_sync_device_time)
                .setPositiveButton(R.string.text_confirm, (dialogInterface, i) -> {
                    Date date = Calendar.getInstance().getTime();
                    ReaderSettings.setDeviceTime(date);
                    binding.homeSyncTime.getTextView().setText(timeFormat.format(date));
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    // ===== Customize picking methods =====

    private void pickCustomBeeper(View view) {
        // Custom values go through SettingsDialogs with their key and target label, so the result
        // is handled there rather than in onText, and nothing is sent to the reader.
        settings.showSingleChoiceDialog(SettingKey.CUSTOM_BEEPER,
                getString(R.string.text_beeper), binding.customBeeper.getTextView(), beeperLevels);
    }

    private void onCustomVibratorToggled(CompoundButton button, boolean on) {
        settings.saveBoolean(SettingKey.CUSTOM_VIBRATOR, on);
    }

    /**
     * Uses the seconds variant because loadCustomSettings reads this key back through
     * screenOffIndex as seconds.
     */
    private void pickCustomAutoScreenOff(View view) {
        settings.showSecondsChoiceDialog(SettingKey.CUSTOM_AUTO_SCREEN_OFF,
                getString(R.string.text_auto_screen_off), binding.customAutoScreenOff.getTextView(), screenOffLabels);
    }

    private void pickCustomAutoPowerOff(View view) {
        settings.showSingleChoiceDialog(SettingKey.CUSTOM_AUTO_POWER_OFF,
                getString(R.string.text_auto_power_off), binding.customAutoOfftime.getTextView(), autoPowerOffLabels);
    }

    /**
     * Only stored; no reader call is made here.
     */
    private void onAutoSyncToggled(CompoundButton button, boolean on) {
        settings.saveBoolean(SettingKey.AUTO_SYNC_TIME, on);
    }

    private void confirmResetToFactory(View view) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_reset_to_factory)
                .setMessage(R.string.dialog_msg_reset_to_factory)
                .setPositiveButton(R.string.text_confirm, (dialogInterface, i) -> resetFactoryNow())
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Does nothing without a reader. If the call itself throws, the error is only logged and no
     * toast is shown.
     */
    private void resetFactoryNow() {
        if (MainService.reader == null || MainService.reader.getReader() == null) return;
        try {
            // The message depends only on factoryReset: NoError shows the success text, and
            // anything else shows the failure text.
            String msg = MainService.reader.getReader().factoryReset() == ResultCode.NoError
                    ? getString(R.string.reset_factory_success)
                    : getString(R.string.reset_factory_failed);
            MainActivity.showToast(msg, Toast.LENGTH_LONG);
        } catch (ReaderException e) {
            Logger.error(e.getMessage());
        }
    }

    // ===== Home device picking =====

    private void pickOperatingMode(View view) {
        // BTSPP is not offered as a switch target
        String[] switchModeNames = new String[3];
        // Takes BTHID, Buffer and BLEHID from positions 1 to 3 of operatingModeNames.
        System.arraycopy(operatingModeNames, 1, switchModeNames, 0, 3);
        // The preselection comes from the stored auto-switch mode. A stored BTSPP, which is not
        // offered, falls back to position 0; a stored Buffer gives index 1 and preselects Buffer.
        int index = !InterfaceType.fromCode(settings.getInt(SettingKey.AUTO_SWITCH_OPERATING_MODE)).equals(InterfaceType.BTSPP)
                ? Arrays.asList(switchModeNames).indexOf(
                        InterfaceType.fromCode(settings.getInt(SettingKey.AUTO_SWITCH_OPERATING_MODE)).toString())
                : 0;
        // The choice goes to onText under REQ_OPERATING_MODE, which only keeps it pending and asks
        // for confirmation.
        DialogHelper.showChoiceDialog(activity,
                activity.getString(R.string.text_switch_operating_mode),
                switchModeNames, switchModeNames[index], REQ_OPERATING_MODE, this);
    }

    private void pickReadMode(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_read_mode),
                readModeNames, binding.homeReadMode.getTextView().getText().toString(), REQ_READ_MODE, this);
    }

    private void pickFormat(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_format),
                formatNames, binding.homeFormat.getTextView().getText().toString(), REQ_FORMAT, this);
    }

    private void pickTerminator(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_terminator),
                terminatorNames, binding.homeTerminator.getTextView().getText().toString(), REQ_TERMINATOR, this);
    }

    private void pickTagInfo(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_tag_info),
                tagInfoNames, binding.homeTagInfo.getTextView().getText().toString(), REQ_HOME_TAG_INFO, this);
    }

    private void editHomeDataRange(View view) {
        showDataRangeDialog(binding.homeUserBankRange.getTextView(), SettingKey.HOME_DEVICE_DATA_RANGE);
    }

    // ===== Customize picking =====

    private void pickAutoSwitchMode(View view) {
        // Preselects the stored auto-switch mode among all four names. onText saves the result and
        // does not send it to the reader.
        int index = Arrays.asList(operatingModeNames).indexOf(
                InterfaceType.fromCode(settings.getInt(SettingKey.AUTO_SWITCH_OPERATING_MODE)).toString());
        DialogHelper.showChoiceDialog(activity,
                activity.getString(R.string.text_auto_switch_operating_mode),
                operatingModeNames, operatingModeNames[index], REQ_AUTO_SWITCH_MODE, this);
    }

    private void pickCustomReadMode(View view) {
        settings.showSingleChoiceDialog(SettingKey.CUSTOM_DEVICE_READ_MODE,
                getString(R.string.text_read_mode), binding.customReadMode.getTextView(), readModeNames);
    }

    private void pickCustomFormat(View view) {
        settings.showSingleChoiceDialog(SettingKey.CUSTOM_DEVICE_FORMAT,
                getString(R.string.text_format), binding.customFormat.getTextView(), formatNames);
    }

    private void pickCustomTerminator(View view) {
        settings.showSingleChoiceDialog(SettingKey.CUSTOM_DEVICE_TERMINATOR,
                getString(R.string.text_terminator), binding.customTerminator.getTextView(), terminatorNames);
    }

    /**
     * Tag info goes through DialogHelper and onText rather than SettingsDialogs, so that onText
     * can also show or hide the custom range row.
     */
    private void pickCustomTagInfo(View view) {
        DialogHelper.showChoiceDialog(activity, activity.getString(R.string.text_tag_info),
                tagInfoNames, binding.customTagInfo.getTextView().getText().toString(), REQ_CUSTOM_TAG_INFO, this);
    }

    private void editCustomDataRange(View view) {
        showDataRangeDialog(binding.customUserBankRange.getTextView(), SettingKey.CUSTOM_DEVICE_DATA_RANGE);
    }

    /**
     * Fills the offset and length fields from the stored range when it matches rangePattern, and
     * otherwise leaves them empty. The OK button is created without a listener and receives one in
     * the show listener, because the default button handler would close the dialog even on invalid
     * input.
     */
    private void showDataRangeDialog(TextView target, SettingKey key) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_data_tag_range, null);
        LengthOffsetBinding rangeBinding = LengthOffsetBinding.bind(dialogView);
        String currentValue = settings.getString(key);
        Matcher matcher = rangePattern.matcher(currentValue);
        // find, not matches, so extra text around the offset and length part is allowed.
        if (matcher.find()) {
            try {
                MatchResult result = matcher.toMatchResult();
                rangeBinding.edtOffset.setText(result.group(1));
                rangeBinding.edtLength.setText(result.group(2));
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.text_user_bank_range)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // Button views exist only once the dialog is shown, so their listeners are attached here.
        dialog.setOnShowListener(i -> bindRangeDialogButtons(rangeBinding, key, target, i));
        dialog.show();
    }

    private void bindRangeDialogButtons(LengthOffsetBinding b, SettingKey key, TextView target, DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        // Replacing the positive button's click listener stops the dialog from closing by itself;
        // onDataRangeConfirm dismisses it only after a valid save.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> onDataRangeConfirm(b, key, target, dialog, view));
        // Cancel must dismiss the dialog itself, since its listener is replaced as well.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> dialog.dismiss());
    }

    private void onDataRangeConfirm(LengthOffsetBinding b, SettingKey key, TextView target, DialogInterface dialog, View view) {
        // Both fields are required. parseInt below accepts only int range, so for example
        // "3000000000" throws NumberFormatException, which keeps the dialog open.
        if (b.edtOffset.getText().toString().equals("") || b.edtLength.getText().toString().equals("")) {
            MainActivity.showToast(getString(R.string.something_empty), Toast.LENGTH_LONG);
            return;
        }
        // Negative input such as "-4" parses without error and is passed on to DataRange.
        int offset;
        int length;
        try {
            offset = Integer.parseInt(b.edtOffset.getText().toString());
            length = Integer.parseInt(b.edtLength.getText().toString());
        } catch (NumberFormatException e) {
            Logger.error(e.getMessage());
            return;
        }
        DataRange dataRange = new DataRange(offset, length);
        // The range is saved as DataRange.toString and shown from storage; showDataRangeDialog
        // later matches this same text against rangePattern.
        settings.saveString(key, dataRange.toString());
        settings.loadText(target, key);
        dialog.dismiss();
        // Apply to reader
        if(key.equals(SettingKey.HOME_DEVICE_DATA_RANGE)){
            // Only the home key is applied to the reader; the custom range is only stored.
            ReaderSettings.setDataRange(dataRange);
        }
    }

    // ===== Helpers and callback =====

    private int screenOffIndex(SettingKey key) {
        // Turns stored seconds into a position in screenOffLabels. Values from 1 to 59 seconds
        // give 1; otherwise whole minutes pick the entry, so 90 s gives 90 / 60 = 1 and position
        // 2, and 300 s gives position 5. Zero, negative values and minute counts not in the list,
        // such as 240 s, give 0.
        int seconds = settings.getInt(key);
        if (seconds > 0 && seconds < 60) return 1;
        switch (seconds / 60) {
            case 10: return 6;
            case 5:  return 5;
            case 3:  return 4;
            case 2:  return 3;
            case 1:  return 2;
            default: return 0;
        }
    }

    /**
     * Linear search that returns the first position whose entry equals target, or 0 when none
     * does, so an unknown or null target falls back to the first label.
     */
    private int indexOfValue(String[] arrays, String target) {
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i].equals(target)) return i;
        }
        return 0;
    }

    /**
     * Routes each dialog result by request code. Home cases send the value to the reader, save it
     * under the home key and then reload the label from storage, so the text shows what was saved.
     * The custom tag-info and auto-switch cases only save. Codes without a case, including
     * REQ_MODE_CONFIRM, have no effect here.
     */
    @Override
    public void onText(int requestCode, String validResult) {
        switch (requestCode) {
            case REQ_GLOBAL_BAND:
                try {
                    // Parsing, the reader call and saving share one broad catch, so any failure is
                    // logged and the steps after it, including the label refresh, are skipped.
                    RadioRegion globalBand = RadioRegion.fromString(validResult);
                    if (MainService.reader != null && MainService.reader.getReader() != null) {
                        // Without a reader, the band is still saved and shown.
                        MainService.reader.getReader().getConfig().setGlobalBand(globalBand);
                    }
                    settings.saveInt(SettingKey.HOME_GLOBAL_BAND, indexOfValue(bandNames, globalBand.toString()));
                    settings.loadChoice(binding.homeGlobalBand.getTextView(), SettingKey.HOME_GLOBAL_BAND, bandNames);
                    Logger.debug("set global band success");
                } catch (Exception e) {
                    Logger.debug("set global band failed");
                    Logger.error(e.getMessage());
                }
                break;
            case REQ_BEEPER:
                // The label's position is used as the PowerLevel code; for example, the third
                // label gives code 2.
                PowerLevel powerLevel = PowerLevel.fromCode(indexOfValue(beeperLevels, validResult));
                ReaderSettings.setBeeper(powerLevel);
                settings.saveInt(SettingKey.HOME_BEEPER, powerLevel.getCode());
                settings.loadChoice(binding.homeBeeper.getTextView(), SettingKey.HOME_BEEPER, beeperLevels);
                break;
            case REQ_AUTO_POWER_OFF:
                // The label's position is both sent to the reader and stored; an unknown label
                // gives 0.
                int offIndex = indexOfValue(autoPowerOffLabels, validResult);
                ReaderSettings.setAutoPowerOffTime(offIndex);
                settings.saveInt(SettingKey.HOME_AUTO_POWER_OFF, offIndex);
                settings.loadChoice(binding.homeAutoPowerOff.getTextView(), SettingKey.HOME_AUTO_POWER_OFF, autoPowerOffLabels);
                break;
            case REQ_HT730_BAND:
                try {
                    RadioRegion ht730Band = RadioRegion.fromString(validResult);
                    if (MainService.reader != null && MainService.reader.getReader() != null) {
                        // Same flow as REQ_GLOBAL_BAND, but saved under the HT730 key and shown in
                        // its row.
                        MainService.reader.getReader().getConfig().setGlobalBand(ht730Band);
                    }
                    settings.saveInt(SettingKey.HOME_GLOBAL_BAND_HT730, indexOfValue(bandNames, ht730Band.toString()));
                    settings.loadChoice(binding.homeGlobalBandHt730.getTextView(), SettingKey.HOME_GLOBAL_BAND_HT730, bandNames);
                    Logger.debug("set HT730 global band success");
                } catch (Exception e) {
                    Logger.debug("set HT730 global band failed");
                    Logger.error(e.getMessage());
                }
                break;
            case REQ_RG768_BAND:
                try {
                    RadioRegion rg768Band = RadioRegion.fromString(validResult);
                    if (MainService.reader != null && MainService.reader.getReader() != null) {
                        // Same flow as REQ_GLOBAL_BAND, but saved under the RG768 key and shown in
                        // its row.
                        MainService.reader.getReader().getConfig().setGlobalBand(rg768Band);
                    }
                    settings.saveInt(SettingKey.HOME_GLOBAL_BAND_RG768, indexOfValue(bandNames, rg768Band.toString()));
                    settings.loadChoice(binding.homeGlobalBandRg768.getTextView(), SettingKey.HOME_GLOBAL_BAND_RG768, bandNames);
                    Logger.debug("set RG768 global band success");
                } catch (Exception e) {
                    Logger.debug("set RG768 global band failed");
                    Logger.error(e.getMessage());
                }
                break;
            case REQ_OPERATING_MODE:
                // Nothing is sent yet; the mode is applied only when onError later receives code
                // 5.
                pendingOperatingMode = InterfaceType.fromLabel(validResult);
                DialogHelper.showConfirmDialog(activity,
                        getString(R.string.dialog_switch_other_mode),
                        getString(R.string.dialog_msg_switch_other_mode),
                        getString(R.string.dialog_ok), getString(R.string.dialog_cancel),
                        REQ_MODE_CONFIRM, this);
                break;
            case REQ_READ_MODE:
                // fromLabel turns the displayed name back into the enum whose code is stored.
                ReadMode readMode = ReadMode.fromLabel(validResult);
                ReaderSettings.setReadMode(readMode);
                settings.saveInt(SettingKey.HOME_DEVICE_READ_MODE, readMode.getCode());
                settings.loadChoice(binding.homeReadMode.getTextView(), SettingKey.HOME_DEVICE_READ_MODE, readModeNames);
                break;
            case REQ_FORMAT:
                DataFormat format = DataFormat.fromLabel(validResult);
                ReaderSettings.setFormat(format);
                settings.saveInt(SettingKey.HOME_DEVICE_FORMAT, format.getCode());
                settings.loadChoice(binding.homeFormat.getTextView(), SettingKey.HOME_DEVICE_FORMAT, formatNames);
                break;
            case REQ_TERMINATOR:
                LineTerminator terminator = LineTerminator.fromLabel(validResult);
                ReaderSettings.setTerminator(terminator);
                settings.saveInt(SettingKey.HOME_DEVICE_TERMINATOR, terminator.getCode());
                settings.loadChoice(binding.homeTerminator.getTextView(), SettingKey.HOME_DEVICE_TERMINATOR, terminatorNames);
                break;
            case REQ_HOME_TAG_INFO:
                MemoryBank tagInfo = MemoryBank.fromLabel(validResult);
                ReaderSettings.setTagInfo(tagInfo);
                settings.saveInt(SettingKey.HOME_DEVICE_TAG_INFO, tagInfo.getCode());
                settings.loadChoice(binding.homeTagInfo.getTextView(), SettingKey.HOME_DEVICE_TAG_INFO, tagInfoNames);
                // Shows or hides the home range row to match the new bank.
                updateHomeTagInfoVisibility(tagInfo);
                break;
            case REQ_CUSTOM_TAG_INFO:
                MemoryBank customTagInfo = MemoryBank.fromLabel(validResult);
                // Stored only; the reader is not told about custom tag info.
                settings.saveInt(SettingKey.CUSTOM_DEVICE_TAG_INFO, customTagInfo.getCode());
                settings.loadChoice(binding.customTagInfo.getTextView(), SettingKey.CUSTOM_DEVICE_TAG_INFO, tagInfoNames);
                updateCustomTagInfoVisibility(customTagInfo);
                break;
            case REQ_AUTO_SWITCH_MODE:
                InterfaceType autoSwitchMode = InterfaceType.fromLabel(validResult);
                // Stored only; updateOperatingModeLabel then reads the code back to refresh the
                // label.
                settings.saveInt(SettingKey.AUTO_SWITCH_OPERATING_MODE, autoSwitchMode.getCode());
                updateOperatingModeLabel();
                break;
            case REQ_SCREEN_OFF:
                // The label position picks the seconds value; for example, position 4 gives 180 s.
                // The label is then recomputed from storage through screenOffIndex, which maps 180
                // back to 4.
                int screenIndex = indexOfValue(screenOffLabels, validResult);
                ReaderSettings.setAutoScreenOffTime(screenOffValues.get(screenIndex));
                settings.saveInt(SettingKey.HOME_AUTO_SCREEN_OFF, screenOffValues.get(screenIndex));
                binding.homeAutoScreenOff.getTextView().setText(screenOffLabels[screenOffIndex(SettingKey.HOME_AUTO_SCREEN_OFF)]);
                break;
        }
    }
}
