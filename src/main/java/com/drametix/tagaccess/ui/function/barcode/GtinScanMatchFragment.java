/*
 * Runs a two-step check that pairs a barcode GTIN with the GTIN read from an RFID tag, and counts
 * matches and mismatches. A barcode comes either from the camera or from the hardware scan engine.
 * The engine's broadcast is repacked into a text bundle that onReaderCreate stores in the shared
 * TagCompareViewModel, which moves scanMode from the barcode step to the tag step. The trigger or
 * action button then calls setTriggerAndRun, whose worker thread starts and stops inventory, and
 * onReaderValue compares the first EPC, colors the panels and logs a row in resultMap. State goes
 * to the activity-scoped view model in releaseReader and comes back in onResume.
 */
package com.drametix.tagaccess.ui.function.barcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationBarView;

import app.reader.setting.OnOff;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.setting.Toggle;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.base.AbstractReader;
import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.NumericStrings;
import app.reader.model2.TagReading;
import rfid.reader.service.ThreadUtil;

import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.GtinScanMatchBinding;
import com.drametix.tagaccess.bluetooth.TagCompareViewModel;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.device.ReaderManager;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.BeepManager;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ProfileManager;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;
import com.drametix.tagaccess.util.callback.TextCallback;

import org.tinylog.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The UI thread and DoActionThread share triggerFlag, guarded by triggerLock, and paused. Status
 * and text changes are sent through TagUtils as bundles typed Icon, Text, Enable or Dialog, with
 * ids that match the cases onReaderCreate handles, and that method applies them to the views.
 */
public class GtinScanMatchFragment extends ReaderActionFragment implements NavigationBarView.OnItemSelectedListener, View.OnClickListener, TextCallback, StatusListener {

    private GtinScanMatchBinding binding;
    private MainActivity mainActivity;
    private SettingsDialogs settings;
    /**
     * Only resetPlaying is called on this singleton, after each reader stop in the worker and
     * again in onDestroy.
     */
    private BeepManager readerManager;
    /**
     * These constants are compared against scanMode, resultState and saved result codes. scanMode
     * uses 0 for the barcode step and 1 for the tag step. resultState and ResultItem.result use 0
     * for no result, 1 for a mismatch and 2 for a match.
     */
    private final int CODE_ZERO = 0;
    private final int CODE_ONE = 1;
    private final int CODE_ZERO_ALT = 0;
    private final int CODE_ONE_ALT = 1;
    private final int CODE_TWO = 2;
    private final int CODE_ONE_B = 1;
    private final int CODE_TWO_B = 2;
    private final int CODE_THREE = 3;
    private final int CODE_FOUR = 4;
    private final int CODE_FIVE = 5;
    private final int CODE_SIX = 6;
    private final int CODE_SEVEN = 7;
    /**
     * Single-thread executor kept across view recreation and shut down in onDestroy.
     * setTriggerAndRun submits only when the tracked future is null or done, so at most one
     * DoActionThread loops at a time.
     */
    ExecutorService executor;
    Future<?> doActionFuture;
    /**
     * The reader action the worker should reach: true means start or keep inventory running, false
     * means stop it. It stays null from construction until onResume assigns it.
     */
    Boolean triggerFlag;
    private final Object triggerLock = new Object();
    /**
     * Set true by stopReader and by an Icon bundle with number 0. DoActionThread leaves its loop
     * once it reads true here.
     */
    boolean paused;
    /**
     * Cleared in onCreateView when the manufacturer string does not match. The capture switch is
     * then hidden and camera mode stays forced.
     */
    private boolean manufacturerSupported;
    /**
     * True selects camera scanning and false the hardware scan engine. It mirrors the switch's
     * checked state, whose "on" text is the camera label, and it is saved to the view model.
     */
    private boolean softScanMode;
    /**
     * True from an engine scan start, by key press or action button, until the key is released or
     * a barcode broadcast arrives. While true, further key presses do not start another capture.
     */
    private boolean scanPending;
    /**
     * Current step: CODE_ZERO waits for a barcode and CODE_ONE waits for a tag read.
     * onReaderCreate advances it and onReaderValue returns it to CODE_ZERO.
     */
    private int scanMode;
    private int passCount;
    private int failCount;
    private String gtinText;
    private String tagText;
    private String lastScanText;
    /**
     * Outcome of the last comparison. restoreUiState uses it to pick the panel color and to decide
     * whether the rescan buttons show.
     */
    private int resultState;
    /**
     * Export rows keyed by the view model's total count. restoreUiState replaces this map with the
     * view model's map and saveUiState hands it back, so both refer to the same results.
     */
    private ConcurrentHashMap<Integer, TagCompareViewModel.ResultItem> resultMap;
    /**
     * Capture panel height in pixels, measured once after the first layout. The value -1 means not
     * yet measured.
     */
    private int panelHeight;
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private BroadcastReceiver scanReceiver;

    public GtinScanMatchFragment() {
        doActionFuture = null;
        paused = false;
        manufacturerSupported = true;
        softScanMode = true;
        scanPending = false;
        scanMode = -1;
        passCount = 0;
        failCount = 0;
        gtinText = "";
        tagText = "";
        lastScanText = "";
        resultState = -1;
        resultMap = new ConcurrentHashMap<>();
        panelHeight = -1;

        // The launcher is registered in the constructor because activity result launchers must be
        // registered before the fragment is created. On grant the barcode scanner opens. On denial
        // a non-cancelable dialog reports that the camera cannot be used.
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        if (isGranted) {
                            mainActivity.openBarcodeScanner();
                        } else {
                            new AlertDialog.Builder(mainActivity)
                                    .setTitle(R.string.dialog_unable_camera_access)
                                    .setMessage(R.string.dialog_msg_unable_camera_access)
                                    .setPositiveButton(R.string.dialog_ok, null)
                                    .setCancelable(false)
                                    .create().show();
                        }
                    }
                });
        // Acts only while a reader exists, is connected and engine mode is selected. Scan-service
        // data is repacked as a Text bundle with id 1, which onReaderCreate treats as the captured
        // barcode.
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MainService.reader.getReader() == null) return;

                if (MainService.reader.getReader().getConnectionState() != ConnectionState.Connected) {
                    return;
                }
                if (softScanMode) {
                    return;
                }

                if (intent != null) {
                    if (intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    switch (action) {
                        case "drametix.scanservice.data":
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                String gtin = bundle.getString("text");
                                Logger.debug(String.format("Recv scan str: %s", gtin));
                                Bundle acceptBundle = new Bundle();
                                acceptBundle.putInt("type", BundleEventType.Text.getValue());
                                acceptBundle.putString("text", gtin);
                                acceptBundle.putInt("id", 1);
                                MainActivity.sendMessage(ScanMode.GtinScanMatch, acceptBundle);

                                // Turns the engine off and sets the action icon back to enabled
                                // after one barcode, so the next capture needs a new key press or
                                // button tap.
                                setScanEnabled(false);
                                scanPending = false;
                                resultState = CODE_ZERO;
                            }
                            break;
                    }
                }
            }
        };
    }

    private boolean hasCamera() {
        return mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Clears the whole session: view model reset, counters and labels back to zero, white panels
     * and the barcode step. The action icon is set to enabled or disabled from the inherited
     * isRunning state, but only when a reader instance exists.
     */
    private void resetScan() {
        scanMode = CODE_ZERO;
        readerController.reset();

        binding.gtinScanMatchBarcode.setText(R.string.text_gtin_scan_capture_barcode);
        binding.gtinScanMatchTag.setText("");
        binding.gtinScanMatchOk.setText("0");
        binding.gtinScanMatchError.setText("0");
        binding.gtinScanMatchHistory.setText("0");
        setPanelColor(Color.WHITE);
        setScanButtonsVisible(false);

        if (MainService.reader != null && MainService.reader.getReader() != null) {
            if (isRunning()) {
                TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, 1);
            } else {
                TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, 0);
            }
        }

        resultMap.clear();
        gtinText = "";
        tagText = "";
        lastScanText = "";
        passCount = 0;
        failCount = 0;
        resultState = CODE_ZERO;
        scanMode = CODE_ZERO;
    }

    /**
     * Builds the rounded rectangle used for the switch thumb and track. The 5 dp corner is scaled
     * by density, e.g. 15 px at density 3, and the stroke has zero width.
     */
    private GradientDrawable createSwitchDrawable(int width, int height, int color) {
        float scale = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setSize(width, height);
        drawable.setCornerRadius(5 * scale);
        drawable.setColor(color);
        drawable.setStroke((int) (0 * scale), color);
        return drawable;
    }

    /**
     * Opens the scanner at once when camera permission is already held. Otherwise it asks through
     * the launcher, whose callback opens the scanner on grant.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            mainActivity.openBarcodeScanner();
        }
    }

    /**
     * Shows the profile name for the configured module in the profile label. Any exception is
     * logged and leaves the label as it was.
     */
    private void updateModuleProfile() {
        try {
            ReaderModel module = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));

            String profileName;
            profileName = TagUtils.getProfileName(settings, module, ProfileType.ScanMatchGtin);
            binding.txtGtinScanMatchProfile.setText(profileName);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Rebuilds the screen from the activity-scoped view model, which outlives this view. With no
     * result, the texts depend on the step: the barcode prompt, or the captured GTIN plus a tag
     * prompt. With a result, both GTINs show, the rescan buttons appear and the panels turn green
     * for a match or red for a mismatch.
     */
    private void restoreUiState() {
        scanMode = readerController.getReadCount();
        resultState = readerController.getLastResult();
        gtinText = readerController.getExpectedGtin();
        tagText = readerController.getScannedGtin();
        passCount = readerController.getMatchCount();
        failCount = readerController.getMismatchCount();
        resultMap = readerController.getResults();

        setScanButtonsVisible(false);

        if (resultState == CODE_ZERO) {
            setPanelColor(Color.WHITE);
            if (scanMode == CODE_ZERO) {
                binding.gtinScanMatchBarcode.setText(R.string.text_gtin_scan_capture_barcode);
            } else {
                binding.gtinScanMatchBarcode.setText(gtinText);
                binding.gtinScanMatchTag.setText(R.string.text_gtin_scan_capture_tag);
            }
        } else {
            setScanButtonsVisible(true);
            binding.gtinScanMatchBarcode.setText(gtinText);
            binding.gtinScanMatchTag.setText(tagText);
            if (resultState == CODE_TWO) {
                setPanelColor(Color.GREEN);
            } else if (resultState == CODE_ONE) {
                setPanelColor(Color.RED);
            }
        }

        binding.gtinScanMatchOk.setText(String.valueOf(passCount));
        binding.gtinScanMatchError.setText(String.valueOf(failCount));
        binding.gtinScanMatchHistory.setText(String.valueOf(readerController.getTotalCount()));
    }

    /**
     * Flips the switch on finger down and writes the new mode to the view model at once, so a
     * later resume restores it. Consuming every event keeps the switch's own toggle from running
     * as well.
     */
    private boolean onSwitchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean state = !binding.dualTextSwitch.isChecked();
            binding.dualTextSwitch.setChecked(state);
            softScanMode = state;
            readerController.setEnabled(softScanMode);
        }
        return true; // return true to consume the event
    }

    /**
     * Posted to the capture layout so that it runs after layout, when getHeight gives the measured
     * size. Sizes follow the screen width: at 1080 px the thumb is 1080/2/2-13 = 257 px wide, and
     * the track and minimum switch width are 1080/2-13 = 527 px. Both are panelHeight-20 tall. It
     * runs again on configuration change but keeps the first measured height.
     */
    private void updateSwitchLayout() {
        binding.layoutCapture.post(new Runnable() {
            @Override
            public void run() {
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                if (panelHeight == -1) {
                    panelHeight = binding.layoutCapture.getHeight();
                }

                // On state thumb drawable
                GradientDrawable onThumb = createSwitchDrawable(
                        (widthPixels / 2) / 2 - 13,
                        panelHeight - 20,
                        Color.GREEN
                );
                binding.dualTextSwitch.setThumbDrawable(onThumb);

                // Off state track drawable
                GradientDrawable offTrack = createSwitchDrawable(
                        widthPixels / 2 - 13,
                        panelHeight - 20,
                        0xFFD9D9D9
                );
                binding.dualTextSwitch.setTrackDrawable(offTrack);

                // Switch width
                binding.dualTextSwitch.setSwitchMinWidth(widthPixels / 2 - 13);

                // Set text
                binding.dualTextSwitch.setTextOn(getString(R.string.text_camera));
                binding.dualTextSwitch.setTextOff(getString(R.string.text_engine));
                binding.dualTextSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        });
    }

    // Show profile dialog
    private void showProfileList() {
        // Show profile dialog
        String profileName = "";
        // The current name is looked up before the list so the dialog can preselect it.
        ReaderModel module = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
        profileName = TagUtils.getProfileName(settings, module, ProfileType.ScanMatchGtin);
        try {
            String json;
            // Each module type reads its profile list from its own settings key, and other modules
            // use the general list.
            switch (module) {
                case RG760:
                    json = settings.getString(SettingKey.PROFILE_LIST_RG760);
                    break;
                case RG768:
                    json = settings.getString(SettingKey.PROFILE_LIST_RG768);
                    break;
                case HT730:
                    json = settings.getString(SettingKey.PROFILE_LIST_HT730);
                    break;
                default:
                    json = settings.getString(SettingKey.PROFILE_LIST);
                    break;
            }

            ProfileManager profileMgr = ProfileManager.fromJsonString(json);
            String[] profiles = profileMgr.getProfileNames();
            // Puts the action icon in its disabled state while the choice is open. The dialog uses
            // id 0 with this fragment as callback, so the choice arrives in onText with which 0.
            updateUiAction(0);
            DialogHelper.showChoiceDialog(mainActivity, mainActivity.getString(R.string.text_profile), profiles, profileName, 0, this);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Handles scan key presses relayed as Text bundles with id 6. It acts only at the barcode
     * step, in engine mode and with no capture pending. It clears both labels through text ids 3
     * and 4, shows the running icon, hides the rescan buttons and marks a capture as pending. The
     * right scan key is ignored on one device model.
     */
    private void handleKeyDown(String keyCode) {
        if (MainService.reader.getReader() == null) return;

        if (MainService.reader.getReader().getConnectionState() != ConnectionState.Connected) {
            return;
        }

        switch (keyCode) {
            case "KEYCODE_SCAN":
            case "KEYCODE_SCAN_LEFT":
            case "KEYCODE_OEM_BARCODE_SCAN_1":
            case "KEYCODE_OEM_BARCODE_SCAN_2":
                if (scanMode == CODE_ZERO && !softScanMode && !scanPending) {
                    setPanelColor(Color.WHITE);
                    setTagInfoText(3, mainActivity.getResources().getString(R.string.text_gtin_scan_capture_barcode));
                    setTagInfoText(4, "");
                    TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, 2);
                    setScanButtonsVisible(false);

                    scanPending = true;
                    resultState = CODE_ZERO;
                    gtinText = "";
                }
                break;
            case "KEYCODE_SCAN_RIGHT":
                if (!Build.DEVICE.equals("EA630_Plus")) {
                    if (scanMode == CODE_ZERO && !softScanMode && !scanPending) {
                        setPanelColor(Color.WHITE);
                        setTagInfoText(3, mainActivity.getResources().getString(R.string.text_gtin_scan_capture_barcode));
                        setTagInfoText(4, "");
                        TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, 2);
                        setScanButtonsVisible(false);

                        scanPending = true;
                        resultState = CODE_ZERO;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing a scan key ends the pending capture and sets the action icon back to enabled. For
     * the general and left keys, releases at the tag step or in camera mode are ignored.
     */
    private void handleKeyUp(String keyCode) {
        if (MainService.reader.getReader() == null) return;

        if (MainService.reader.getReader().getConnectionState() != ConnectionState.Connected) {
            return;
        }

        switch (keyCode) {
            case "KEYCODE_SCAN":
            case "KEYCODE_SCAN_LEFT":
            case "KEYCODE_OEM_BARCODE_SCAN_1":
            case "KEYCODE_OEM_BARCODE_SCAN_2":
                if (scanMode != CODE_ZERO || softScanMode) {
                    return;
                }
                scanPending = false;
                TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, 1);
                break;
            case "KEYCODE_SCAN_RIGHT":
                if (Build.DEVICE.equals("EA630_Plus") || softScanMode) {
                    return;
                }
                scanPending = false;
                TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Enabling sends icon 2 (running) and disabling sends icon 1 (enabled). The rescan buttons
     * hide in both cases before the soft scan is switched.
     */
    private void setScanEnabled(boolean enable) {
        TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, enable ? 2 : 1);
        setScanButtonsVisible(false);
        TagUtils.triggerSoftScan(enable);
    }

    /**
     * Copies the working state into the view model so that restoreUiState can rebuild the screen
     * after the view is recreated.
     */
    private void saveUiState() {
        readerController.setReadCount(scanMode);
        readerController.setLastResult(resultState);
        readerController.setExpectedTag(gtinText);
        readerController.setScannedGtin(tagText);
        readerController.setLastInput(lastScanText);
        readerController.setEnabled(softScanMode);
        readerController.setMatchCount(passCount);
        readerController.setMismatchCount(failCount);
        readerController.setResults(resultMap);
    }

    /**
     * The receiver is registered in onCreateView and unregistered in onDestroy. unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, and that exception is
     * swallowed here, so an extra unregister ends quietly.
     */
    private void registerScanReceiver(boolean isRegist) {
        try {
            if (isRegist) {
                Logger.info("regist scanServiceReceiver");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("drametix.scanservice.data");
                mainActivity.registerReceiver(scanReceiver, intentFilter);
            } else {
                Logger.info("unregist scanServiceReceiver");
                mainActivity.unregisterReceiver(scanReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    private void setPanelColor(int color) {
        binding.layoutGtinScanMatchBarcode.setBackgroundColor(color);
        binding.layoutGtinScanMatchTag.setBackgroundColor(color);
    }

    /**
     * Broadcasts the scan2key setting to the scan service. It is false while this fragment exists
     * and true again from onDestroy.
     */
    private void setScan2KeyEnabled(boolean enable) {
        Intent intent = new Intent();
        intent.setAction("drametix.scanservice.scan2key_setting");
        intent.putExtra("scan2key", enable);
        mainActivity.sendBroadcast(intent);
    }

    /**
     * Writes the target under the lock first, then makes sure a worker will act on it. A worker
     * that is still looping picks up the new value on its next poll, about 10 ms later, so no
     * second thread is submitted.
     */
    private void setTriggerAndRun(boolean enable) {
        synchronized (triggerLock) {
            triggerFlag = enable;
        }

        if (doActionFuture == null || doActionFuture.isDone()) {
            DoActionThread doActionThread = new DoActionThread(this);
            doActionFuture = executor.submit(doActionThread);
        }
    }

    /**
     * In onReaderCreate, Text id 3 sets the barcode label, id 4 the tag label and id 7 the profile
     * label.
     */
    private void setTagInfoText(int id, String text) {
        TagUtils.sendText(ScanMode.GtinScanMatch, id, text);
    }

    // Update UI(progress drawable and start/stop btn) status message
    private void updateUiAction(int action) {
        // Codes follow the Icon id 2 handling in onReaderCreate: 0 is disabled and sets paused, 1
        // is enabled and clears paused, and 2 is running.
        Logger.debug("updateUIAction: " + action);
        TagUtils.sendMessage(ScanMode.GtinScanMatch, 2, BundleEventType.Icon, action);
    }

    private void updateUiProfile(boolean enable) {
        Logger.debug("updateUIProfile: " + enable);
        // Enable id 7 is the only Enable id handled, and it toggles the profile label.
        TagUtils.sendMessage(ScanMode.GtinScanMatch, 7, BundleEventType.Enable, enable);
    }

    /**
     * One module type has its own rescan button layout. Hiding clears both layouts, so a module
     * change cannot leave the other one showing.
     */
    private void setScanButtonsVisible(boolean visible) {
        ReaderModel module = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
        if (visible) {
            if (module == ReaderModel.HT730) {
                binding.layoutGtinScanMatchAgainHt730.setVisibility(View.VISIBLE);
            } else {
                binding.layoutGtinScanMatchAgain.setVisibility(View.VISIBLE);
            }
        } else {
            binding.layoutGtinScanMatchAgainHt730.setVisibility(View.GONE);
            binding.layoutGtinScanMatchAgain.setVisibility(View.GONE);
        }
    }

    /**
     * DoActionThread calls this on every poll, under the same lock that setTriggerAndRun writes
     * with.
     */
    public boolean isTriggerFlag() {
        synchronized (triggerLock) {
            return triggerFlag;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = GtinScanMatchBinding.inflate(inflater, container, false);
        mainActivity = (MainActivity) requireActivity();
        settings = new SettingsDialogs(mainActivity);
        // Scoped to the activity, so counts, results and the chosen mode survive this fragment's
        // view being destroyed and recreated.
        readerController = new ViewModelProvider(requireActivity()).get(TagCompareViewModel.class);
        readerManager = BeepManager.getInstance();
        updateModuleProfile();

        if (executor == null) executor = Executors.newSingleThreadExecutor();
        binding.bottomNavGtinScanMatch.setOnItemSelectedListener(this);
        binding.gtinScanMatchAction.setOnClickListener(this);
        binding.txtGtinScanMatchProfile.setOnClickListener(this);

        // On devices from another manufacturer the capture switch is hidden, the profile row's top
        // margin becomes 7 px and camera mode is forced. With manufacturerSupported false,
        // onResume does not replace that mode with the saved one.
        if (!Build.MANUFACTURER.equals("Drametix_Electronics")) {
            Logger.info("Device's manufacturer is not Drametix_Electronics");
            manufacturerSupported = false;
            binding.layoutCapture.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) binding.layoutProfile.getLayoutParams();
            mp.topMargin = 7;
            binding.layoutProfile.setLayoutParams(mp);
            softScanMode = true;
        }
        // Init scan state
        scanMode = CODE_ZERO;
        resultState = CODE_ZERO;

        // Sizes the switch after layout, and onConfigurationChanged repeats this on rotation.
        updateSwitchLayout();

        // scan2key is turned off and the data receiver is registered for as long as this fragment
        // exists. onDestroy reverses both.
        setScan2KeyEnabled(false);
        registerScanReceiver(true);

        return binding.getRoot();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown lets a running worker finish but accepts no new task. Tag display is then set
        // back, with EPC display following the READ_ONCE setting.
        executor.shutdown();
        readerManager.resetPlaying();
        setScan2KeyEnabled(true);
        registerScanReceiver(false);

        if (MainService.reader != null && MainService.reader.getReader() != null) {
            DisplayTags displayTags;
            Toggle epcDisp = settings.getBoolean(SettingKey.READ_ONCE) ?
                    Toggle.On :
                    Toggle.Off;
            OnOff tagTypeDisp = OnOff.On;
            displayTags = new DisplayTags(epcDisp, tagTypeDisp);
            MainService.reader.getReader().setDisplayTags(displayTags);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUiAction(0);
        MainActivity.currentFragment = this;

        // triggerFlag must be set before anything calls isTriggerFlag, because it stays null from
        // the constructor until here.
        synchronized (triggerLock) { triggerFlag = false; }
        // Resets the worker handshake: trigger off, not paused and no tracked future, so the next
        // setTriggerAndRun submits a fresh DoActionThread.
        paused = false;
        doActionFuture = null;

        TagUtils.sendExpandDeviceInfo(mainActivity, false);

        // Schedules the inherited actionRunnable for this mode and turns EPC and tag-type display
        // on when a reader exists.
        if (MainService.reader != null) {
            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinScanMatch);
            if (MainService.reader.getReader() != null) {
                DisplayTags displayTags;
                Toggle epcDisp = Toggle.On;
                OnOff tagTypeDisp = OnOff.On;
                displayTags = new DisplayTags(epcDisp, tagTypeDisp);
                MainService.reader.getReader().setDisplayTags(displayTags);
            }
        }

        // Only supported devices take the saved mode from the view model; the others keep the
        // camera mode set in onCreateView.
        if (manufacturerSupported) {
            softScanMode = readerController.isEnabled();
        }
        binding.dualTextSwitch.setChecked(softScanMode);
        binding.dualTextSwitch.setOnTouchListener((v, event) -> onSwitchTouch(v, event));

        // Set scanned results
        restoreUiState();
    }

    @Override
    public void onStatusChanged(int status) {
        Logger.debug("GTIN Scan Match cancel: " + status);
        // Status 0 after the inherited setup step has finished sets the action icon back to
        // enabled.
        if (status == 0 && isActionDone()) {
            updateUiAction(1);
        }
    }

    @Override
    protected void stopReader() {
        // Asks the worker to stop, then checks the reader state every 50 ms until it reports Stop
        // or the connection is no longer Connected. Setting paused afterwards makes the worker
        // leave its loop. A worker that is still running is then cancelled with interruption.
        if (MainService.reader != null && MainService.reader.getReader() != null && MainService.reader.getReader().getState() != TagOperation.Stop) {
            if (MainService.reader.getReader().getConfig() != null) {
                setTriggerAndRun(false);

                while (MainService.reader.getReader().getState() != TagOperation.Stop) {
                    if (MainService.reader.getReader().getConnectionState() != ConnectionState.Connected) {
                        break;
                    }
                    ThreadUtil.pause(50);
                }
            }
        }
        paused = true;
        if (doActionFuture != null && !doActionFuture.isDone()) {
            doActionFuture.cancel(true);
            Logger.error("Cancel DoAction thread terminate");
        }
    }

    @Override
    public void onError(int which) {
        Logger.debug("GTIN Scan Match confirm: " + which);
        // Id 1 is the profile failure dialog opened from onReaderCreate. For it, the icon goes to
        // disabled and the setup task is scheduled again, but only if the previous one is done.
        if (which == 1) {
            // Set UI back
            updateUiAction(0);
            if (isActionDone()) {
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinScanMatch);
                }
            }
        }
    }

    @Override
    public void onText(int which, String text) {
        Logger.debug(String.format(Locale.US, "GTIN Scan Match confirm: %d, %s", which, text));

        // Which 0 is the profile choice dialog. For display, the two default profile keys become
        // localized names, but the raw name is what gets saved, under a settings key chosen by
        // module. Scheduling the setup task afterwards applies the new profile once the previous
        // task is done.
        if (which == 0) {

            String profileName = text;
            if (text.equals(ProfileAction.defaultProfile)) {
                profileName = mainActivity.getString(R.string.profile_default);
            } else if (text.equals(ProfileAction.defaultTagOperationProfile)) {
                profileName = mainActivity.getString(R.string.profile_default_tag_operation);
            }

            setTagInfoText(7, profileName);
            ReaderModel module = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
            switch (module) {
                case RG760:
                    settings.saveString(SettingKey.INVENTORY_PROFILE_RG760, text);
                    break;
                case RG768:
                    settings.saveString(SettingKey.SCAN_MATCH_PROFILE_GTIN_RG768, text);
                    break;
                case HT730:
                    settings.saveString(SettingKey.SCAN_MATCH_PROFILE_GTIN_HT730, text);
                    break;
                default:
                    settings.saveString(SettingKey.SCAN_MATCH_PROFILE_GTIN, text);
                    break;
            }

            updateUiAction(0);
            if (isActionDone()) {
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinScanMatch);
                }
            }
        }
    }

    @Override
    protected void onReaderResult(boolean basicResult) {
        // Update UI status
        if (basicResult) {
            updateUiAction(1);
            updateUiProfile(true);
        } else {
            updateUiAction(0);
            TagUtils.showDialog(ScanMode.GtinScanMatch, 1);
        }
    }

    @Override
    public void onReaderData(ResultCode resultCode, TagOperation tagOperation, String epc, String serial, Object params) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tab_save: {
                // Saving does nothing until at least one comparison has been counted. Each field
                // is written as ="value" so spreadsheet programs keep GTINs and numbers as text.
                // Result code 2 is written as True and 1 as False.
                if (passCount + failCount == 0) return false;
                String header = "No.,GTIN,Tag,Result,Time";
                StringBuilder content = new StringBuilder(header + "\n");
                // ResultItem fields: expectedGtin holds the barcode GTIN, scannedGtin the
                // tag's GTIN, result the result code and timestamp the time. ConcurrentHashMap
                // gives no fixed key order, so rows need not come out in numeric order.
                for (Integer key : resultMap.keySet()) {
                    content.append("=\"").append(key).append("\",");
                    content.append("=\"").append(resultMap.get(key).expectedGtin).append("\",");
                    content.append("=\"").append(resultMap.get(key).scannedGtin).append("\",");
                    if (resultMap.get(key).result == CODE_TWO_B) {
                        content.append("=\"True\",");
                    } else if (resultMap.get(key).result == CODE_ONE_B) {
                        content.append("=\"False\",");
                    }
                    content.append("=\"").append(resultMap.get(key).timestamp).append("\"\n");
                }

                // The file name is TagAccess followed by a 14-digit local timestamp and .csv. The
                // CSV text is stored in settings under saveData before TagUtils.saveFile is called
                // with that name.
                Calendar c = Calendar.getInstance();
                Date date = c.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = sdf.format(date);
                String fileName = "TagAccess" + strDate + ".csv";

                settings.putString("saveData", content.toString());
                TagUtils.saveFile(mainActivity, fileName);
            }
            break;
            case R.id.tab_clear:
                resetScan();
                break;
            default:
                break;
        }
        // Returning false means the tapped item is not shown as selected, so the bar acts as a set
        // of buttons.
        return false;
    }

    // Reader action changed callback
    @Override
    public void onReaderCommand(ResultCode resultCode, TagOperation tagOperation, Object reserve) {
        // Inventory start shows the running icon, locks the profile label and disables the bottom
        // bar group. An error is logged, and a non-null reserve is also shown as a toast. Stop
        // enables the icon, profile and group again, but keeps menu item 1 disabled. Menu changes
        // run on the UI thread.
        Logger.info("onReaderActionChanged: " + resultCode.toString() + ", " + tagOperation.toString());
        if (tagOperation == TagOperation.Inventory6c) {
            if (resultCode.equals(ResultCode.NoError)) {
                updateUiAction(2);
                updateUiProfile(false);
                mainActivity.runOnUiThread(() -> binding.bottomNavGtinScanMatch.getMenu().setGroupEnabled(0, false));
            } else {
                String errMsg = "onReaderActionChanged Inventory6c error: ";
                if (reserve != null) {
                    MainActivity.showToast(reserve.toString(), Toast.LENGTH_LONG);
                    errMsg += "Params-" + reserve.toString();
                } else {
                    errMsg += "ResultCode-" + resultCode.toString();
                }
                Logger.error(errMsg);
            }
        } else if (tagOperation == TagOperation.Stop) {
            updateUiAction(1);
            updateUiProfile(true);
            mainActivity.runOnUiThread(() -> {
                binding.bottomNavGtinScanMatch.getMenu().setGroupEnabled(0, true);
                binding.bottomNavGtinScanMatch.getMenu().getItem(1).setEnabled(false);
            });

        }
    }

    // Reader key changed callback
    @Override
    public void onReaderEvent(KeyType keyType, KeyState keyState, Object reserve) {
        Logger.info("onReaderKeyChanged: " + keyType + ", " + keyState);
        // At the barcode step, the key state drives the soft scan directly: down starts it and up
        // stops it. One reader module type is excluded.
        if (scanMode == CODE_ZERO) {
            if (MainService.reader.getReader().getModuleType() != app.reader.setting.ReaderModel.RP902) {
                Logger.debug("onReaderKeyChanged: trigger SoftScan ");
                TagUtils.triggerSoftScan(keyState == KeyState.KeyDown);
            } else {
                Logger.error("onReaderKeyChanged: Scan_Step_Barcode return");
            }
            return;
        }
        // Wait after setup RFID module finished
        if (isActionDone()) {
            if (!isPaused()) {
                // Run the inventory
                if (isRunning()) {
                    Logger.debug("onReaderKeyChanged ready to do action: " + keyType.toString() + ", " + keyState.toString());
                    if (keyType.equals(KeyType.Trigger)) {
                        setTriggerAndRun(keyState.equals(KeyState.KeyDown));
                    }
                } else {
                    if (keyType.equals(KeyType.Trigger) && keyState.equals(KeyState.KeyDown)) {
                        Logger.debug("RFID module does not ready for profile setting, going to setup!");
                        if (MainService.reader != null) {
                            MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinScanMatch);
                        }
                    }
                }
            }
        } else {
            Logger.debug("Wait setup RFID module finished");
        }
    }

    // Scanned tag value callback
    @Override
    public void onReaderValue(String epc, Object readTag) {
        // The first non-empty EPC stops a running inventory, so one trigger press gives one
        // comparison.
        if (NumericStrings.isNullOrEmpty(epc)) return;

        if (MainService.reader != null && MainService.reader.getReader() != null) {
            if (MainService.reader.getReader().getState().equals(TagOperation.Inventory6c)) {
                setTriggerAndRun(false);
            }
        }

        if (readTag != null) {
            ((TagReading) readTag).getRssi();
        }

        // The step goes back to barcode before the comparison, so further EPCs from the same
        // inventory burst fail this check and are dropped.
        if (scanMode == CODE_ONE) {
            scanMode = CODE_ZERO;

            // Set scanning result
            if (readerController.compareTag(epc)) {
                setPanelColor(Color.GREEN);
                resultState = CODE_TWO;
                passCount += 1;
            } else {
                setPanelColor(Color.RED);
                resultState = CODE_ONE;
                failCount += 1;
            }

            setScanButtonsVisible(true);
            binding.gtinScanMatchOk.setText(String.valueOf(passCount));
            binding.gtinScanMatchError.setText(String.valueOf(failCount));
            binding.gtinScanMatchHistory.setText(String.valueOf(readerController.getTotalCount()));

            lastScanText = epc;
            tagText = readerController.getScannedGtin();
            binding.gtinScanMatchTag.setText(tagText);

            // Each row records the barcode GTIN, the raw EPC, the tag GTIN, the result code and a
            // local time formatted as year/month/day hours:minutes:seconds.
            TagCompareViewModel.ResultItem result = readerController.createResult();
            result.expectedGtin = gtinText;
            result.input = lastScanText;
            result.scannedGtin = tagText;
            result.result = resultState;
            Calendar c = Calendar.getInstance();
            Date date = c.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            result.timestamp = sdf.format(date);
            // The key is read after compareTag and createResult have run, so it reflects any
            // change they make to the total count.
            resultMap.put(readerController.getTotalCount(), result);
        }
    }

    // Reader connection state callback
    @Override
    public void onReaderResponse(AbstractReader abstractReader, ConnectionState connectionState, Object reserve) {
        Logger.info("onReaderStateChanged: " + connectionState);
        // On connect, the setup task is scheduled again and tag display switched on. On
        // disconnect, the inherited running flag is cleared and the action icon disabled, so the
        // next trigger schedules setup again.
        switch (connectionState) {
            case Connected:
                // Check reader instance and register listener callback
                if (MainService.reader != null) {
                    MainService.reader.scheduleRfidTask(actionRunnable, ScanMode.GtinScanMatch);
                    if (MainService.reader.getReader() != null) {
                        DisplayTags displayTags;
                        Toggle epcDisp = Toggle.On;
                        OnOff tagTypeDisp = OnOff.On;
                        displayTags = new DisplayTags(epcDisp, tagTypeDisp);
                        MainService.reader.getReader().setDisplayTags(displayTags);
                    }
                }
                updateModuleProfile();
                break;
            case Disconnected:
                readerRunning = false;
                updateModuleProfile();
                updateUiAction(0);
                updateUiProfile(true);
                break;
        }
    }

    @Override
    public void onReaderCreate(Bundle bundle) {
        // Handles every bundle sent to this scan mode, first by type and then by id.
        BundleEventType type = BundleEventType.fromValue(bundle.getInt("type"));

        switch (type) {
            case Text:
                String text = bundle.getString("text");
                int id = bundle.getInt("id");

                // Id 1 is accepted as a barcode only in engine mode at the barcode step. Empty
                // text is logged and dropped. Otherwise the view model stores it as the expected
                // tag and returns the GTIN to show, and scanMode advances to the tag step.
                if (id == 1) {
                    if (!softScanMode && scanMode == CODE_ZERO) {
                        if (text.length() == 0) {
                            Logger.error("Scan Tag Data is null");
                            return;
                        }

                        readerController.setExpectedTag(text);
                        gtinText = readerController.getExpectedGtin();
                        binding.gtinScanMatchBarcode.setText(gtinText);
                        binding.gtinScanMatchTag.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_capture_tag));
                        setPanelColor(Color.WHITE);
                        scanMode = CODE_ONE;
                    }
                } else if (id == 3) {
                    binding.gtinScanMatchBarcode.setText(text);
                } else if (id == 4) {
                    binding.gtinScanMatchTag.setText(text);
                } else if (id == 6) {
                    String key = bundle.getString("message");
                    if (key.equals("keyDown")) {
                        handleKeyDown(text);
                    } else if (key.equals("keyUp")) {
                        handleKeyUp(text);
                    }
                } else if (id == 7) {
                    binding.txtGtinScanMatchProfile.setText(text);
                }
                break;
            case Icon:
                id = bundle.getInt("id");
                // Icon id 2 numbers: 0 disables the button and sets paused, 1 enables it and
                // clears paused, and 2 shows it as running. The drawable and caption follow the
                // current step. Other numbers are ignored.
                if (id == 2) {
                    int icon = bundle.getInt("number");
                    if (icon == 0) {
                        paused = true;
                        binding.gtinScanMatchAction.setEnabled(false);
                        if (scanMode == CODE_ZERO) {
                            binding.gtinScanMatchAction.setImageResource(R.drawable.barcode_scan_disable_s);
                            binding.gtinScanMatchActionText.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_mode_capture_barcode));
                        } else if (scanMode == CODE_ONE){
                            binding.gtinScanMatchAction.setImageResource(R.drawable.rfid_read_disable_s);
                            binding.gtinScanMatchActionText.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_mode_scan_tag));
                        }
                    } else if (icon == 1) {
                        paused = false;
                        binding.gtinScanMatchAction.setEnabled(true);
                        if (scanMode == CODE_ZERO) {
                            binding.gtinScanMatchAction.setImageResource(R.drawable.barcode_scan_enable_s);
                            binding.gtinScanMatchActionText.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_mode_capture_barcode));
                        } else if (scanMode == CODE_ONE) {
                            binding.gtinScanMatchAction.setImageResource(R.drawable.rfid_read_enable_s);
                            binding.gtinScanMatchActionText.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_mode_scan_tag));
                        }
                    } else if (icon == 2) {
                        binding.gtinScanMatchAction.setEnabled(true);
                        if (scanMode == CODE_ZERO) {
                            binding.gtinScanMatchAction.setImageResource(R.drawable.barcode_scan_running_s);
                            binding.gtinScanMatchActionText.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_mode_capture_barcode));
                        } else if (scanMode == CODE_ONE) {
                            binding.gtinScanMatchAction.setImageResource(R.drawable.rfid_read_running_s);
                            binding.gtinScanMatchActionText.setText(mainActivity.getResources().getString(R.string.text_gtin_scan_mode_scan_tag));
                        }
                        // The menu is left as it is while running
                        break;
                    } else {
                        break;
                    }

                    // Reached only for numbers 0 and 1. The bottom bar group is enabled while menu
                    // item 1 stays disabled, as after a reader stop.
                    binding.bottomNavGtinScanMatch.getMenu().setGroupEnabled(0, true);
                    binding.bottomNavGtinScanMatch.getMenu().getItem(1).setEnabled(false);
                }
                break;
            case Reset:
                id = bundle.getInt("id");
                break;
            case Dialog:
                id = bundle.getInt("id");
                // Dialog id 1 offers retry or cancel for a profile setup failure and names the
                // profile from the label. The answer comes to onError with id 1.
                if (id == 1) {
                    // Show setup profile error dialog
                    String title = mainActivity.getString(R.string.text_dlg_profile_fail);
                    String message = mainActivity.getString(R.string.text_set_profile_fail) + binding.txtGtinScanMatchProfile.getText().toString();
                    String positiveText = mainActivity.getString(R.string.dialog_retry);
                    String negativeText = mainActivity.getString(R.string.dialog_cancel);
                    DialogHelper.showConfirmDialog(mainActivity, title, message, positiveText, negativeText, 1, this);
                }
                break;
            case Enable:
                boolean visible;
                id = bundle.getInt("id");
                visible = bundle.getBoolean("enable");
                if (id == 7) {
                    // Only support profile enable
                    binding.txtGtinScanMatchProfile.setEnabled(visible);
                }
                break;
        }
    }

    @Override
    protected void releaseReader() {
        // Saves the working state to the view model whenever the inherited code releases the
        // reader.
        saveUiState();
    }

    @Override
    protected boolean tryStartAction() {
        // Applies the profile for this mode to the RFID module. It returns false when no reader
        // manager exists, and otherwise returns whatever setRfidModule reports.
        ReaderProfile profile = TagUtils.getProfile(settings, ProfileType.ScanMatchGtin);
        ReaderManager readerMgr = MainService.reader;
        if (readerMgr != null) {
            return readerMgr.setRfidModule(profile, true);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_gtin_scan_match_profile:
                showProfileList();
                break;

            case R.id.gtin_scan_match_action:
                // The action button at the barcode step clears the labels first. In camera mode it
                // needs a camera and permission. In engine mode each tap toggles the capture on or
                // off.
                if (scanMode == CODE_ZERO) {
                    setPanelColor(Color.WHITE);
                    setScanButtonsVisible(false);
                    setTagInfoText(3, mainActivity.getResources().getString(R.string.text_gtin_scan_capture_barcode));
                    setTagInfoText(4, "");

                    if (softScanMode) {
                        if (!hasCamera()) {
                            Toast.makeText(mainActivity, "Not Support Camera", Toast.LENGTH_LONG).show();
                            return;
                        }
                        requestCameraPermission();
                    } else {
                        setScanEnabled(!scanPending);
                        scanPending = !scanPending;

                        gtinText = "";
                    }
                    resultState = CODE_ZERO;

                } else if (scanMode == CODE_ONE ) {
                    // At the tag step, the button starts inventory when the reader is stopped and
                    // otherwise stops it.
                    setTriggerAndRun(MainService.reader.getReader().getState() == TagOperation.Stop);
                }
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen width, so the switch drawables are resized. panelHeight
        // keeps its first measurement.
        updateSwitchLayout();
    }

    /**
     * Worker that moves the reader toward triggerFlag. About every 10 ms it starts inventory when
     * asked and the reader is stopped, or stops it when not asked and the reader is not stopped.
     * It exits when the reader or its config is missing, after repeated failures, or once the
     * fragment is paused.
     */
    public class DoActionThread implements Runnable {

        GtinScanMatchFragment fragment;


        public DoActionThread(GtinScanMatchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Counts consecutive failed start or stop calls. Any success resets it to 0.
            int tries = 0;

            do {
                // Sleep to free CPU for the UI thread
                ThreadUtil.pause(10);

                boolean startInv = fragment.isTriggerFlag();

                if (MainService.reader != null && MainService.reader.getReader() != null) {
                    if (MainService.reader.getReader().getConfig() != null) {

                        if (startInv) {
                            // Checking the reader action, it will do action if the reader state is stop operation.
                            if (MainService.reader.getReader().getState() == TagOperation.Stop) {
                                ResultCode result = MainService.reader.getReader().getConfig().startInventory();
                                Logger.debug("DoActionThread inventory: " + result.toString());
                                if (result != ResultCode.NoError) {
                                    tries++;
                                } else {
                                    tries = 0;
                                }
                                // Sleep for start inventory and stopping
                                ThreadUtil.pause(100);
                            }
                        } else {
                            // Stop the reader if it's not in STOP state
                            if (MainService.reader.getReader().getState() != TagOperation.Stop) {
                                ResultCode result = MainService.reader.getReader().getConfig().stop();
                                Logger.debug("DoActionThread stop: " + result.toString());
                                readerManager.resetPlaying();
                                if (result != ResultCode.NoError) {
                                    tries++;
                                } else {
                                    tries = 0;
                                }
                                ThreadUtil.pause(100);
                            }
                        }

                        // More than three failures in a row, i.e. the fourth, shows a toast,
                        // disconnects the reader and ends the loop.
                        if (tries > 3) {
                            Logger.error("Reader abnormal, disconnect and try to reconnect...");
                            MainActivity.showToast(mainActivity.getString(R.string.device_abnormal), Toast.LENGTH_LONG);
                            MainService.reader.getReader().disconnect();
                            break;
                        }
                    } else {
                        Logger.error("UHF is not ready");
                        break;
                    }
                } else {
                    Logger.error("Reader is not ready");
                    break;
                }

                // The pause check runs after each action, so a stop requested by stopReader is
                // sent before the loop exits.
                if (fragment.isPaused()) {
                    break;
                }
            } while (true);
            Logger.debug("DoActionThread finished");
        }
    }
}
