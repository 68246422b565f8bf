/*
 * Keeps the single current RFID reader and connects it to the saved home device, either over
 * Bluetooth or over a UART reader chosen from the device model. For Bluetooth, preConnect builds
 * the reader, then either connectRunnable runs at once on threadPool, or discoveryRunnable scans
 * until deviceFoundReceiver matches the saved address and submits the same connect. For UART,
 * connectHomeUart records the module label and setUartReader builds and connects the reader on
 * MainService.executor. The reader field, profile, oldKeyCode, the futures and the settings-stored
 * home name, address and module are shared by all these paths, and most of them assume the reader
 * is non-null. RFID work is queued through scheduleRfidTask and run latest-first by
 * processRfidSchedule, and the gun trigger key is remapped and later restored through an exported
 * key-mapping file.
 */
package com.drametix.tagaccess.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.keymap.KeymapCtrl;
import app.reader.base.AbstractReader;
import reader.control.UhfReader;
import app.reader.error.ReaderException;
import app.reader.model2.ReaderConfig;
import app.rfid.pogo.PogoRfidReader;
import app.reader.rfid.RfidReader;
import app.reader.setting.InterfaceType;
import app.reader.setting.ReaderModel;
import device.transport.BaseTransport;
import device.transport.BluetoothTransport;
import app.bluetooth.state.ConnectionState;
import app.bluetooth.state.TransportType;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.TagInfo;
import com.drametix.tagaccess.config.StoragePaths;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.ValueListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.tinylog.Logger;

public class ReaderManager {

    /**
     * Substrings that toReaderType looks for in a Bluetooth device name; it checks rp902Code and
     * rg768Code.
     */
    private final String rp902Code = "RP902";
    private final String ht730Code = "HT730";
    private final String rg768Code = "RG768";
    private final String rg760Code = "RG760";
    /**
     * The current reader, or null when none is set up. createBluetoothReader and setUartReader
     * replace it, and clearReader sets it back to null.
     */
    private AbstractReader reader = null;
    /**
     * The profile last applied by setRfidModule. Null forces the next setRfidModule call to
     * configure the module again.
     */
    public ReaderProfile profile = null;
    /**
     * The key mapping captured before setGunKeyCode overwrote it. Non-null means a restore is
     * pending, so ensureGunKeyCode skips and scheduleGunKeyRestore acts.
     */
    private Bundle oldKeyCode = null;
    /**
     * Monitor that serialises building and connecting a UART reader in setUartReader and
     * isDeviceSupported.
     */
    private final Boolean lock = true;
    /**
     * Cleared by onOperatingModeChanged when the reader leaves BT SPP; nothing in this class sets
     * it back to true.
     */
    public boolean active = true;
    /**
     * The latest Bluetooth connect task. preConnect, connectHomeUart, refreshConnection and
     * deactivateHomeDevice cancel it with interruption.
     */
    private Future<?> connectFuture;
    private Future<?> discoveryFuture;
    /**
     * Volatile because it is written from the receiver and UI paths but read by the discovery loop
     * on an executor thread.
     */
    private volatile boolean discoveryStopped;
    /**
     * Scan mode stored with profile, so a profile reapplied with a different scan mode is not
     * treated as unchanged.
     */
    private boolean profileContinuous;
    private final Runnable connectRunnable = () -> connectReader();
    /**
     * The two stacks are kept in step: each push and pop touches both under the scheduleTypes
     * monitor, so index i of one always pairs with index i of the other.
     */
    Stack<ScanMode> scheduleTypes = new Stack<>();
    Stack<Runnable> scheduleRunnables = new Stack<>();
    /**
     * Submitted by the constructor, so it runs once for each ReaderManager.
     */
    private final Runnable startupRunnable = new ReaderStartTask(this);
    @SuppressLint("MissingPermission")
    private Runnable discoveryRunnable = new Runnable() {
        @Override
        public void run() {
            while (!discoveryStopped) {
                if (MainService.getInstance().bluetoothAdapter != null) {
                    if (!MainService.getInstance().bluetoothAdapter.isEnabled()) {
                        Logger.debug("pass discovery");
                    } else {
                        MainService.getInstance().bluetoothAdapter.startDiscovery();
                        MainService.getInstance().bluetoothAdapter.getState();
                    }
                }
                // The pause runs even when the adapter is missing or off, so the loop polls every
                // 5 s rather than spinning.
                ThreadUtil.pause(5000);
            }
        }
    };

    @SuppressLint("MissingPermission")
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                case BluetoothDevice.ACTION_NAME_CHANGED:
                    // The device extra or its name can be missing, for example before the name is
                    // resolved. This is also why ACTION_NAME_CHANGED is handled next to
                    // ACTION_FOUND.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null || device.getName() == null) {
                        return;
                    }
                    // Devices are filtered twice: first by a known model name, then by an exact
                    // match with the saved home address. Any other device is ignored.
                    if (!TagInfo.isKnownModel(device.getName())) {
                        return;
                    }
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    if (!deviceAddress.equals(settings.getString(SettingKey.HOME_DEVICE_ADDRESS))) {
                        return;
                    }
                    // When the advertised name differs from the saved one, the stored home name
                    // and the current reader's name are updated so both follow the device.
                    if (!deviceName.equals(getHomeDeviceName())) {
                        MainService.reader.saveHomeDevice(deviceName, deviceAddress);
                        reader.setDeviceName(deviceName);
                    }
                    // The Bluetooth device class decides the mode. A keyboard class means the
                    // reader is in HID mode and the user is told to switch. Only the uncategorized
                    // classes, treated as SPP, lead to a connect.
                    int deviceClass = device.getBluetoothClass().getDeviceClass();
                    if (deviceClass == BluetoothClass.Device.PERIPHERAL_KEYBOARD) {
                        Logger.debug(String.format(Locale.US, "%s[%s] - HID - PERIPHERAL_KEYBOARD device class: %d",
                                deviceName, deviceAddress, device.getBluetoothClass().getDeviceClass()));
                        MainActivity.showToast("You are HID Mode now,\nPlease switch to SPP mode", Toast.LENGTH_LONG);
                    } else if (deviceClass == BluetoothClass.Device.COMPUTER_UNCATEGORIZED ||
                            deviceClass == BluetoothClass.Device.Major.UNCATEGORIZED) {
                        Logger.debug(String.format(Locale.US, "%s[%s] - SPP - COMPUTER_UNCATEGORIZED device class: %d",
                                deviceName, deviceAddress, device.getBluetoothClass().getDeviceClass()));
                        // Stopping the loop and cancelling the active pass comes before
                        // connecting, as the Android Bluetooth API advises, because discovery
                        // slows a new connection.
                        discoveryStopped = true;
                        if (MainService.getInstance().bluetoothAdapter != null &&
                                MainService.getInstance().bluetoothAdapter.isDiscovering()) {
                            MainService.getInstance().bluetoothAdapter.cancelDiscovery();
                        }
                        try {
                            // connectReader uses the reader that preConnect built in
                            // connectHomeBluetooth; the receiver is only registered after
                            // preConnect succeeded.
                            connectFuture = threadPool.submit(connectRunnable);
                        } catch (Exception ex) {
                            Logger.error("Connection failed: " + ex.toString());
                        }
                        // The receiver unregisters itself after the first SPP match, so a later
                        // broadcast cannot submit a second connect.
                        registerDeviceReceiver(false);
                    } else {
                        Logger.debug(String.format(Locale.US, "%s[%s] - Unknown device class: %d",
                                deviceName, deviceAddress, device.getBluetoothClass().getDeviceClass()));
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Logger.debug("ACTION_DISCOVERY_STARTED");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Logger.debug("ACTION_DISCOVERY_FINISHED");
                    break;
            }
        }
    };
    /**
     * Created while the instance is constructed from MainActivity.getInstance(), so the activity
     * must exist before a ReaderManager is made. Holds the home device name, address, module label
     * and auto-configure flags.
     */
    private final SettingsDialogs settings = new SettingsDialogs(MainActivity.getInstance());
    /**
     * singleExecutor runs scheduled RFID tasks one at a time in hand-over order. threadPool runs
     * Bluetooth connects and key-mapping work.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);

    /**
     * Startup work is handed to MainService.executor, so the constructor returns without waiting
     * for it.
     */
    public ReaderManager() {
        MainService.executor.execute(startupRunnable);
    }

    /**
     * Remaps only when no original mapping is held. A second call before the restore would
     * otherwise capture the already-replaced mapping as the original.
     */
    public void ensureGunKeyCode() {
        if (oldKeyCode == null) {
            threadPool.execute(() -> setGunKeyCode());
        } else {
            Logger.debug("oldKeyCode is not null, don't set Gun Key Code");
        }
    }

    /**
     * The home device is already saved under the UART name, so only a reconnect is needed.
     */
    private void onHomeGunAttached() {
        Logger.debug("gunAttached detect: Home device is RG768");
        connectHomeUart(ReaderModel.RG768);
    }

    /**
     * With no home device saved, one is recorded with an empty address first, because
     * connectHomeUart returns early on an empty home name.
     */
    private void onDetectGunAttached() {
        Logger.debug("gunAttached detect: Detect device is PA768");
        saveHomeDevice("RG768", "");
        connectHomeUart(ReaderModel.RG768);
    }

    /**
     * Runs on threadPool. connect is called only when the reader is not already connected, and a
     * failure is only logged.
     */
    private void connectReader() {
        Logger.debug("Bluetooth connectThread, " + Thread.currentThread().getName());
        if (reader.getConnectionState() != ConnectionState.Connected) {
            boolean isSuccess = reader.connect();
            if (!isSuccess) {
                Logger.error("reader connect failed");
                return;
            }
        } else if (reader.getConnectionState() == ConnectionState.Connected) {
            Logger.info("reader connect successful");
        }
    }

    /**
     * Never returns, because processRfidSchedule loops forever; call it on a thread dedicated to
     * the scheduler.
     */
    public void startRfidScheduler() {
        processRfidSchedule();
    }

    // Runs only the most recently scheduled task and drops the older ones.
    @SuppressWarnings("InfiniteLoopStatement")
    private void processRfidSchedule() {
        Logger.debug("setRFIDModuleRunnable start");
        // Carries the last popped type across iterations; it is only used for logging.
        ScanMode type = ScanMode.None;

        // Each second, only the top of the stack, the newest task, is taken, and the rest is
        // cleared. For example, if tasks A, B and C are pushed within one interval, only C runs
        // and A and B are dropped.
        do {
            synchronized (scheduleTypes) {
                if (!scheduleTypes.empty()) {
                    type = scheduleTypes.pop();
                    Runnable runnable = scheduleRunnables.pop();
                    synchronized (runnable) {
                        try {
                            Logger.debug("setRFIDModule execute  type: " + type);
                            // A task popped while the reader is absent or not connected is not run
                            // and, since the stacks are cleared below, it is lost.
                            if (reader != null && reader.getConnectionState().equals(ConnectionState.Connected)) {
                                // Handing the task to singleExecutor keeps tasks from overlapping,
                                // and the scheduler does not wait for a task to finish.
                                singleExecutor.execute(runnable);
                            }
                        } catch (Exception e) {
                            Logger.error("setRFIDModule error: " + e.getMessage());
                        }

                        // Both stacks are cleared together so they stay paired, even when the task
                        // was skipped.
                        scheduleTypes.clear();
                        scheduleRunnables.clear();
                    }
                }
            }

            try {
                // Sets the polling interval, so a task waits up to about one second. An
                // interruption is only logged and the loop goes on.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger.error(e.getMessage());
            }
        } while (true);
    }

    /**
     * Tasks offered while no reader is connected are ignored without any signal. The runnable and
     * its type are pushed under one monitor, so the scheduler never sees one without the other.
     */
    public void scheduleRfidTask(Runnable runnable, ScanMode type) {
        if (reader != null && reader.getConnectionState().equals(ConnectionState.Connected)) {
            Logger.debug("setRFIDModuleSchedule push type: " + type);
            synchronized (scheduleTypes) {
                scheduleRunnables.push(runnable);
                scheduleTypes.push(type);
            }
        }
    }

    /**
     * Imports the mappings that setGunKeyCode exported to the same storage path.
     */
    private void restoreGunKeyCode() {
        Logger.debug("restoreGunKeyCode start");
        String storagePath = StoragePaths.getStoragePath();
        Bundle result = KeymapCtrl.getInstance(MainActivity.getInstance().getApplicationContext()).importKeyMappings(storagePath);

        Logger.debug(result.getString("errorMsg"));
        // As elsewhere in this class, errorCode 0 is treated as success and anything else as
        // failure.
        if (result.getInt("errorCode") == 0) {
            Logger.debug("restoreGunKeyCode success");
        } else {
            Logger.error("restoreGunKeyCode failed: " + result.getString("errorMsg"));
        }

        // Cleared even when the import failed, so ensureGunKeyCode will remap on its next call.
        oldKeyCode = null;
    }

    /**
     * Only RG768 and HT730 build a reader. Any other model throws into the catch, which clears the
     * home device and resets the module label to RP902.
     */
    private void setUartReader(ReaderModel readerModel, Context context) {
        try {
            synchronized (lock) {
                AbstractReader localRFIDReader;
                switch (readerModel) {
                    case RG768: {
                        localRFIDReader = new PogoRfidReader(context);
                        break;
                    }
                    case HT730: {
                        localRFIDReader = new RfidReader(context);
                        break;
                    }
                    default: {
                        throw new Exception("Unsupported reader");
                    }
                }
                // The new reader only becomes current after connect succeeds. A failed attempt
                // clears the home device, saves status code 10 and shows a toast, leaving the
                // previous reader field unchanged.
                boolean connected = localRFIDReader.connect();
                if (!connected) {
                    Logger.error("UART reader can't connect, device unsupported");
                    localRFIDReader.disconnect();
                    saveHomeDevice("", "");
                    TagUtils.saveStatusCode(MainActivity.getInstance(), 10);
                    MainActivity.showToast(MainActivity.getInstance().getString(R.string.device_unsupported), Toast.LENGTH_LONG);
                } else {
                    Logger.debug("Set UART reader and listener");
                    TagUtils.saveStatusCode(MainActivity.getInstance(), ConnectionState.Disconnected.getCode());
                    // The MainService listener is added to the new reader here; clearReader
                    // removes it again.
                    reader = localRFIDReader;
                    reader.addListener(MainService.getInstance());
                }
            }
        } catch (Exception e) {
            saveHomeDevice("", "");
            settings.saveString(SettingKey.MODULE, com.drametix.tagaccess.config2.ReaderModel.RP902.toString());
            MainActivity.showToast(e.getMessage(), Toast.LENGTH_LONG);
            Logger.error("Set UART reader failed: \n" + e.getMessage());
        }
    }

    /**
     * Matches by substring, RP902 first. For example, "X-RP902-7" gives RP902, a name containing
     * both codes also gives RP902, and null, empty or any other name gives Unknown.
     */
    public ReaderModel toReaderType(String deviceName) {
        if (NumericStrings.isNullOrEmpty(deviceName)) {
            return ReaderModel.Unknown;
        }
        if (deviceName.contains(rp902Code)) {
            return ReaderModel.RP902;
        }

        if (deviceName.contains(rg768Code)) {
            return ReaderModel.RG768;
        }

        return ReaderModel.Unknown;
    }

    /**
     * Interrupts the connect task and pauses 2 s before returning; it does not start a new
     * connect. It does nothing if no connect task was ever submitted.
     */
    public void refreshConnection() {
        if (connectFuture != null) {
            Logger.debug("refreshConnection");
            boolean result = connectFuture.cancel(true);
            Logger.debug("Future.cancel(): " + result);
            ThreadUtil.pause(2000);
        }
    }
    /**
     * The restore runs on threadPool and only when setGunKeyCode captured an original mapping.
     */
    public void scheduleGunKeyRestore() {
        if (oldKeyCode != null) {
            threadPool.execute(() -> restoreGunKeyCode());
        }
    }
    // Maps the device's gun trigger key to the RFID gun broadcasts.
    private void setGunKeyCode() {
        String keyName;
        String keyCode;

        // The device model picks the gun key name and code. On any other model the method returns
        // before touching key mappings, so oldKeyCode stays null and no restore will run.
        switch (Build.DEVICE) {
            case "HT730":
                keyCode = "298";
                keyName = "TRIGGER_GUN";
                break;
            case "PA760":
                keyCode = "293";
                keyName = "Scan Gun";
                break;
            case "PA768":
                keyCode = "294";
                keyName = "SCAN_GUN";
                break;
            default:
                Logger.debug("Skip to set gun key code");
                return;
        }
        TagUtils.setGunKeyMappingEnabled(false);
        Logger.debug("Export keyMappings");
        // The current mappings are exported before any change, so restoreGunKeyCode can import
        // them from the same path later.
        String storagePath = StoragePaths.getStoragePath();
        Bundle result = KeymapCtrl.getInstance(MainActivity.getInstance().getApplicationContext()).exportKeyMappings(storagePath);
        Logger.debug("Export keyMappings, result: " + result.getString("errorMsg"));
        Logger.debug("Enable KeyMapping");
        result = KeymapCtrl.getInstance(MainActivity.getInstance().getApplicationContext()).enableKeyMapping(true);
        Logger.debug("Enable KeyMapping, result: " + result.getString("errorMsg"));

        // The existing mapping for the key is captured; its wakeUp flag and its parameter bundles
        // are carried into the new mapping, so only the key code and the two broadcast actions
        // change.
        oldKeyCode = KeymapCtrl.getInstance(MainActivity.getInstance().getApplicationContext()).getKeyMappings(keyName);

        Logger.debug("Set Gun Key Code: " + keyCode);
        boolean wakeUp = oldKeyCode.getBoolean("wakeUp");
        Bundle[] broadcastDownParams = toParamBundles(oldKeyCode.getBundle("broadcastDownParams"));
        Bundle[] broadcastUpParams = toParamBundles(oldKeyCode.getBundle("broadcastUpParams"));
        Bundle[] activityParams = toParamBundles(oldKeyCode.getBundle("startActivityParams"));
        // The key gets one broadcast action for press and another for release.
        result = KeymapCtrl.getInstance(MainActivity.getInstance().getApplicationContext()).addKeyMappings(keyName,
                keyCode, wakeUp, "com.drametix.RFID_GUN.PRESSED", broadcastDownParams, "com.drametix.RFID_GUN.RELEASED",
                broadcastUpParams, activityParams);
        if (result.getInt("errorCode") == 0) {
            Logger.debug("Set Gun Key Code success");
        } else {
            Logger.error("Set Gun Key Code failed: " + result.getString("errorMsg"));
        }
    }

    /**
     * Flattens a Bundle into one Bundle per key holding "Key" and "Value". For example, {a="1",
     * b="2"} gives [{Key=a, Value=1}, {Key=b, Value=2}] in keySet order. Null gives null, an empty
     * Bundle gives an empty array, and non-string values come out as null because getString
     * returns null for another type.
     */
    private Bundle[] toParamBundles(Bundle param) {

        if (param == null) {
            return null;
        }
        Bundle[] result = new Bundle[param.keySet().size()];
        int index = 0;
        for (String key : param.keySet()) {
            Bundle bundle = new Bundle();
            bundle.putString("Key", key);
            bundle.putString("Value", param.getString(key));
            result[index] = bundle;

            index++;
        }

        return result;
    }

    /**
     * An empty saved name means no home device; saveHomeDevice("", "") is how the other methods
     * clear it.
     */
    private boolean hasHomeDevice() {
        return !settings.getString(SettingKey.HOME_DEVICE_NAME).equals("");
    }

    private String getHomeDeviceName() {
        return hasHomeDevice() ? settings.getString(SettingKey.HOME_DEVICE_NAME) : "";
    }

    /**
     * Both values are written together. The pair ("", "") is used throughout to forget the home
     * device.
     */
    public void saveHomeDevice(String deviceName, String deviceAddress) {
        settings.saveString(SettingKey.HOME_DEVICE_NAME, deviceName);
        settings.saveString(SettingKey.HOME_DEVICE_ADDRESS, deviceAddress);
    }

    /**
     * Only a Bluetooth transport whose protocol is RP902 yields a reader. Any other Bluetooth
     * protocol sets reader to null, and a non-Bluetooth transport leaves the field unchanged.
     */
    public void createBluetoothReader(TransportType transportType, String deviceName, String deviceAddress) {
        BaseTransport baseTransport;
        ReaderModel type = toReaderType(deviceName);
        switch (transportType) {
            case Bluetooth: {
                baseTransport = new BluetoothTransport(type, deviceName, deviceAddress);
                // The protocol is read from the transport, which was built with the type that
                // toReaderType derived from the name.
                switch (baseTransport.getProtocol()) {
                    case RP902: {
                        reader = new UhfReader(baseTransport);
                        break;
                    }
                    default: {
                        reader = null;
                        break;
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops any old reader and builds a new one. It returns true only when a reader exists with
     * the MainService listener attached. On a null reader or an exception, it clears the home
     * device, saves status code 10 and shows the unsupported-device toast.
     */
    private boolean preConnect(String deviceName, String deviceAddress) {
        try {
            if (reader != null) {
                Logger.debug("reader isn't null, do clear Reader");
                clearReader();
                // A connect task still pending or running from before is cancelled with
                // interruption.
                if (connectFuture != null && !connectFuture.isCancelled()) {
                    connectFuture.cancel(true);
                }
            }

            createBluetoothReader(TransportType.Bluetooth, deviceName, deviceAddress);

            if (reader == null) {
                Logger.debug("device unsupported");
                saveHomeDevice("", "");
                TagUtils.saveStatusCode(MainActivity.getInstance(), 10);

                MainActivity.showToast(MainActivity.getInstance().getString(R.string.device_unsupported), Toast.LENGTH_LONG);
                return false;
            } else {
                reader.addListener(MainService.getInstance());
                Logger.debug("pre_connection success");
            }

            return true;
        } catch (Exception e) {
            saveHomeDevice("", "");
            TagUtils.saveStatusCode(MainActivity.getInstance(), 10);

            MainActivity.showToast(MainActivity.getInstance().getString(R.string.device_unsupported), Toast.LENGTH_LONG);
            Logger.error("pre_connection failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds a ReaderConfig from the profile and applies it to the current reader. The fields used
     * depend on the module label saved in settings, and an unchanged profile with the same scan
     * mode is not reapplied.
     */
    public boolean setRfidModule(ReaderProfile profile, boolean continuousScan) {
        Logger.debug(String.format(Locale.US, "setRFIDModule: %s, [%s]", profile.getName(), continuousScan));
        Logger.debug("setRFIDModule profile detail: " + profile.toString());

        if (reader == null) {
            Logger.error("Failed to get reader instance");
            return false;
        }

        synchronized (reader) {
            if (reader == null) {
                Logger.error("Failed to get reader instance");
                return false;
            }
            if (reader.getConfig() == null) {
                Logger.error("Failed to get rfid instance");
                return false;
            }
            Logger.debug("setRFIDModule start with device type: " + reader.getModuleType());

            try {
                // A failure here ends the call before the profile is recorded, so the next call
                // tries again.
                ReaderSettings.clearSelectMask();
            } catch (Exception e) {
                Logger.error("Failed to clear select mask: " + e.toString());
                return false;
            }
            // The select mask above is cleared even when the profile is unchanged. Only the module
            // configuration is skipped for an identical profile and scan mode.
            if(this.profile != null && profile.equals(this.profile) && continuousScan == profileContinuous) {
                Logger.debug("Same profile setting");
                return true;
            }

            // The profile is recorded before applying it; if applyConfig fails, it is set back to
            // null so an identical retry is not skipped as "same profile".
            this.profile = profile;
            profileContinuous = continuousScan;

            // These fields are set for every module; the switch below adds the model-specific
            // ones.
            ReaderConfig config = new ReaderConfig();
            config.continuous = continuousScan;
            config.powerLevel = profile.power;
            config.inventoryTime = profile.inventoryTime;
            config.idleTime = profile.idleTime;
            config.target = profile.target;
            config.session = profile.session;
            config.algorithm = profile.algorithm;
            config.startQ = profile.startQ;
            config.maxQ = profile.maxQ;
            config.minQ = profile.minQ;
            config.toggleTarget = profile.toggleTarget;

            // RP902 takes encoding, tari, blf and fastMode, while the other three labels take the
            // single moduleProfile. Any other label gets only the common fields.
            switch (com.drametix.tagaccess.config2.ReaderModel.fromLabel(settings.getString(SettingKey.MODULE))) {
                case RP902: {
                    Logger.debug("set ==RP902== RFID module");

                    config.encoding = profile.encoding;
                    config.tari = profile.tari;
                    config.blf = profile.blf;
                    config.fastMode = profile.fastMode;
                    break;
                }
                case HT730: {
                    Logger.debug("set ==HT730== RFID module");

                    config.profile = profile.moduleProfile;
                    break;
                }
                case RG768: {
                    Logger.debug("set ==RG768== RFID module");
                    config.profile = profile.moduleProfile;
                    break;
                }
                case RG760: {
                    Logger.debug("set ==RG760== RFID module");
                    config.profile = profile.moduleProfile;
                    break;
                }
            }

            try {
                reader.getConfig().applyConfig(config);
            } catch (ReaderException e) {
                Logger.error("Failed to set config: " + e.getMessage());
                this.profile = null;
                return false;
            }
            Logger.debug("setRFIDModule finished");

            return true;
        }
    }

    /**
     * The discovery loop exits after its current 5 s pause. The device receiver is not
     * unregistered here.
     */
    @SuppressLint("MissingPermission")
    public void stopDiscovery() {
        discoveryStopped = true;
        if (MainService.getInstance().bluetoothAdapter != null && MainService.getInstance().bluetoothAdapter.isDiscovering()) {
            MainService.getInstance().bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Probes the hardware by building a reader for the device model, connecting, and disconnecting
     * at once. The reader field is not touched, and an unknown model throws, which gives false.
     */
    public boolean isDeviceSupported() {
        synchronized (lock) {
            try {
                AbstractReader localRFIDReader;
                String device = Build.DEVICE;
                switch (device) {
                    case "PA768":
                        localRFIDReader = new PogoRfidReader(MainActivity.getInstance().getApplicationContext());
                        break;
                    case "HT730":
                        localRFIDReader = new RfidReader(MainActivity.getInstance().getApplicationContext());
                        break;
                    default:
                        throw new Exception("Unsupported device");
                }
                boolean isConnected = localRFIDReader.connect();
                localRFIDReader.disconnect();
                if (!isConnected) {
                    Logger.info("reader.connect fail: " + device);
                    return false;
                }
                Logger.info("Find support device: " + device);
                return true;
            } catch (Exception e) {
                Logger.info("Not support " + Build.DEVICE);
                Logger.error(e.getMessage());
                return false;
            }
        }
    }

    /**
     * Does something only when AUTO_CONFIGURE is set, and only the RP902 case sends anything to
     * the reader.
     */
    public void autoConfigure(ReaderModel deviceType) {
        if (settings.getBoolean(SettingKey.AUTO_CONFIGURE)) {
            switch (deviceType) {
                case HT730:
                    Logger.info("Auto configure HT730 settings");
                    break;
                case RP902: {
                    Logger.info("Auto configure RP902 settings");
                    // Custom and home settings, and the optional clock sync, are sent before any
                    // change of operating mode, because outside BT SPP the reader drops the
                    // Bluetooth link that carries them.
                    ReaderSettings.applyCustomSettings(MainActivity.getInstance());
                    ReaderSettings.pushHomeSettings(MainActivity.getInstance());
                    if (settings.getBoolean(SettingKey.AUTO_SYNC_TIME)) {
                        ReaderSettings.setDeviceTime(Calendar.getInstance().getTime());
                    }
                    if (ReaderSettings.isVersionSupported()) {
                        // The target mode is stored as an int code and mapped back with fromCode.
                        // Staying in BTSPP needs no command.
                        InterfaceType operatingMode = InterfaceType.fromCode(settings.getInt(SettingKey.AUTO_SWITCH_OPERATING_MODE));
                        if (!operatingMode.equals(InterfaceType.BTSPP)) {
                            Logger.debug("Switch to Operation Mode: " + operatingMode);
                            ReaderSettings.setOperatingMode(operatingMode);
                        }
                    }
                    break;
                }
                case RG768:
                    Logger.info("Auto configure RG768 settings");
                    break;
            }
        }
    }

    /**
     * Called once the reader accepted a new operating mode. Outside BT SPP the reader drops the
     * Bluetooth serial link, so the manager stops reconnecting to it.
     */
    public void onOperatingModeChanged(InterfaceType operatingMode) {
        Logger.info("Operating mode changed: " + operatingMode);
        if (!operatingMode.equals(InterfaceType.BTSPP)) {
            active = false;
        }
    }

    /**
     * Forgets what belonged to the dropped link while keeping the reader for a reconnect: the
     * pending scheduled tasks, and the applied profile (the next connection builds a new module,
     * so setRfidModule must apply the profile again).
     */
    public void clearConnection() {
        // Uses the same monitor as scheduleRfidTask and the scheduler, so a clear cannot
        // interleave with a push and leave the stacks different sizes.
        synchronized (scheduleTypes) {
            scheduleTypes.clear();
            scheduleRunnables.clear();
        }
        profile = null;
    }

    public boolean isConnected() {
        // False when there is no reader, so callers need no separate null check.
        return reader != null && reader.getConnectionState().equals(ConnectionState.Connected);
    }

    /**
     * Readiness here means the reader and its config exist. It says nothing about the connection
     * state.
     */
    public boolean isReaderReady() {
        if (reader == null) {
            Logger.error("checkReaderRunnable: mReader is null");
            return false;
        }
        if (reader.getConfig() == null) {
            Logger.error("checkReaderRunnable: baseUHF is null");
            return false;
        }

        return true;
    }

    /**
     * Requires a non-null reader, since synchronizing on null throws; preConnect and
     * connectHomeUart check this first. It queues the key restore, disconnects if connected and
     * detaches the MainService listener from the reader and its config.
     */
    public void clearReader() {
        synchronized (reader) {
            try {
                scheduleGunKeyRestore();
                Thread.sleep(10);

                if (reader.getConnectionState().equals(ConnectionState.Connected)) {
                    reader.disconnect();
                }
                reader.removeListener(MainService.getInstance());
                reader.getConfig().detach(MainService.getInstance());
                Logger.debug("clearReader success");
            } catch (Exception e) {
                Logger.error("clearReader failed: \n" + e.getMessage());
            }
            // This runs outside the try, so the fragment hears of the disconnect even when the
            // steps above failed. currentFragment must implement ReaderActionFragment or the cast
            // throws.
            if (MainActivity.currentFragment != null) {
                ReaderActionFragment f = (ReaderActionFragment) MainActivity.currentFragment;
                f.onReaderResponse(reader, ConnectionState.Disconnected, null);
            }
            // Set to null last so the fragment above still receives the old reader instance.
            reader = null;
        }
    }

    /**
     * Needs both a saved name and a saved address, and marks the module as RP902 before building
     * the reader.
     */
    public void connectHomeBluetooth(boolean isDiscovery) {
        Logger.info("Connect to home device: Bluetooth, checkable: " + isDiscovery);

        String deviceName = getHomeDeviceName();
        String deviceAddress = settings.getString(SettingKey.HOME_DEVICE_ADDRESS);

        if (deviceName.equals("") || deviceAddress.equals("")) {
            Logger.error("Home device info is empty");
            return;
        }

        settings.saveString(SettingKey.MODULE, com.drametix.tagaccess.config2.ReaderModel.RP902.toString());

        // With discovery, the device class is checked in deviceFoundReceiver before connecting.
        // The receiver is registered and the flag reset before the loop starts, since a previous
        // match or stop left the flag true.
        if (isDiscovery) {
            Logger.debug("Check device class");
            if(preConnect(deviceName, deviceAddress)) {
                Logger.debug("Start discovery thread");
                registerDeviceReceiver(true);
                discoveryStopped = false;
                TagUtils.saveStatusCode(MainActivity.getInstance(), ConnectionState.Disconnected.getCode());
                discoveryFuture = MainService.executor.submit(discoveryRunnable);
            }
        } else {
            if(preConnect(deviceName, deviceAddress)) {
                Logger.debug("Do bluetooth connection");
                // Without discovery, the connect is submitted at once and no device class check is
                // made.
                connectFuture = threadPool.submit(connectRunnable);
            }
        }
    }

    /**
     * Needs only a saved home name, because UART homes are saved with an empty address. Any
     * existing reader is cleared before the new one is built.
     */
    public void connectHomeUart(ReaderModel deviceType) {
        Logger.info("Connect to home device: UART");

        String deviceName = getHomeDeviceName();
        if (deviceName.equals("")) {
            Logger.error("Home device info is empty");
            return;
        }

        if (reader != null) {
            Logger.debug("reader isn't null, do clear Reader");
            clearReader();
            if (connectFuture != null && !connectFuture.isCancelled()) {
                connectFuture.cancel(true);
            }
        }
        // Only RG768 and HT730 record a module label; other types leave it unchanged, and
        // setUartReader then rejects them.
        switch (deviceType) {
            case RG768:
                settings.saveString(SettingKey.MODULE, com.drametix.tagaccess.config2.ReaderModel.RG768.toString());
                break;
            case HT730:
                settings.saveString(SettingKey.MODULE, com.drametix.tagaccess.config2.ReaderModel.HT730.toString());
                break;
        }
        startUartReader(MainActivity.getInstance().getApplicationContext(), deviceType);
    }

    /**
     * Returns before the reader exists. setUartReader sets the field later on
     * MainService.executor.
     */
    private void startUartReader(Context context, ReaderModel readerModel) {
        Logger.debug("setUARTReader start");
        Runnable runnable = () -> setUartReader(readerModel, context);
        MainService.executor.execute(runnable);
    }

    /**
     * Clears the home device, resets the module label, tears down the reader and stops discovery,
     * then saves status code 10 and sends Disconnected. The reader must be non-null, because its
     * module type is read before clearReader sets it to null.
     */
    public void deactivateHomeDevice() {
        Logger.debug("deactivateHomeDevice +++");

        saveHomeDevice("", "");
        settings.saveString(SettingKey.MODULE, com.drametix.tagaccess.config2.ReaderModel.RP902.toString());
        // Only an RP902 reader goes through Bluetooth discovery, so only then is the device
        // receiver unregistered.
        switch (reader.getModuleType()) {
            case RP902:
                registerDeviceReceiver(false);
                break;
            default:
                break;
        }
        clearReader();
        if (connectFuture != null && !connectFuture.isCancelled()) {
            connectFuture.cancel(true);
        }
        discoveryStopped = true;
        TagUtils.saveStatusCode(MainActivity.getInstance(), 10);
        TagUtils.sendStatus(ConnectionState.Disconnected);

        Logger.debug("deactivateHomeDevice ---");
    }

    /**
     * Shown only while a reader exists. OK runs confirmDeactivate; Cancel only closes the dialog.
     */
    public void showDeactivateDialog(ValueListener listener, int category) {
        if (reader != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
            builder.setTitle(R.string.btn_deactivate_home)
                    .setMessage(R.string.dialog_msg_deactivate)
                    .setPositiveButton(R.string.dialog_ok, (dialog, id) -> confirmDeactivate(listener, category, dialog, id))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        }
    }

    private void confirmDeactivate(ValueListener listener, int category, DialogInterface dialog, int id) {
        deactivateHomeDevice();
        // The listener is told after deactivation has finished, with the category given to
        // showDeactivateDialog.
        listener.onValue(category);
    }

    /**
     * Registers the receiver for discovery and name broadcasts. Unregistering a receiver that is
     * not registered throws in Android, for example after the receiver removed itself on a match,
     * so that failure is only logged.
     */
    public void registerDeviceReceiver(boolean isRegister) {
        if (isRegister) {
            IntentFilter btFilter = new IntentFilter();
            btFilter.addAction(BluetoothDevice.ACTION_FOUND);
            btFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            btFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            btFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            MainService.getInstance().registerReceiver(deviceFoundReceiver, btFilter);
        } else {
            try {
                MainService.getInstance().unregisterReceiver(deviceFoundReceiver);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Both executors stop taking new work, but running tasks finish and the scheduler loop keeps
     * polling.
     */
    public void shutdown() {
        Logger.debug("ReaderManager exit");

        singleExecutor.shutdown();
        threadPool.shutdown();
    }

    /**
     * The saved home name decides first: HT730UHF and RG768 go to UART, and any other saved name
     * goes to Bluetooth with discovery. With no home device, the device model decides and a UART
     * home is saved with an empty address. On an unknown model nothing connects.
     */
    public void detectFirstConnection() {
        ReaderModel deviceType;
        if (hasHomeDevice()) {
            switch (getHomeDeviceName()) {
                case "HT730UHF":
                    Logger.debug("firstConnection detect: Home device is HT730UHF");
                    deviceType = ReaderModel.HT730;
                    break;
                case "RG768":
                    Logger.debug("firstConnection detect: Home device is RG768");
                    deviceType = ReaderModel.RG768;
                    break;
                default:
                    Logger.debug("firstConnection detect: Home device is not empty");
                    connectHomeBluetooth(true);
                    return;
            }
        } else {
            Logger.debug("firstConnection detect: No home device");
            switch (Build.DEVICE) {
                case "HT730":
                    Logger.debug("firstConnection detect: Detect device is HT730UHF");
                    saveHomeDevice("HT730UHF", "");
                    deviceType = ReaderModel.HT730;
                    break;
                case "PA768":
                    Logger.debug("firstConnection detect: Detect device is PA768");
                    saveHomeDevice("RG768", "");
                    deviceType = ReaderModel.RG768;
                    break;
                default:
                    return;
            }
        }
        connectHomeUart(deviceType);
    }

    /**
     * May return null when no reader has been set up or after clearReader.
     */
    public AbstractReader getReader() {
        return reader;
    }

    /**
     * Acts only for an RG768 home or, with no home device, on a PA768 device. The reconnect runs 2
     * s later through a Handler made with the no-argument constructor, which binds to the calling
     * thread's Looper, so this must be called on such a thread.
     */
    public void onGunAttached() {
        if (hasHomeDevice()) {
            switch (getHomeDeviceName()) {
                case "RG768":
                    new Handler().postDelayed(() -> onHomeGunAttached(), 2000);
                    break;
                default:
                    break;
            }
        } else {
            Logger.debug("gunAttached: No home device");
            switch (Build.DEVICE) {
                case "PA768":
                    new Handler().postDelayed(() -> onDetectGunAttached(), 2000);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Disconnects only and keeps the reader object, so an RG768 home is assumed to have a non-null
     * reader here.
     */
    public void onGunDetached() {
        if (hasHomeDevice()) {
            switch (getHomeDeviceName()) {
                case "RG768":
                    getReader().disconnect();
                    break;
                default:
                    break;
            }
        }
    }
}
