/*
 * Runs as a foreground service that owns the shared reader manager and a ten-thread executor,
 * receives reader callbacks and forwards most of them to the activity's current fragment.
 * Connection changes update the stored status, the connected-device record and a state broadcast
 * to each package in the stored request list, and a disconnect reconnects to the home device while
 * the manager is active. Screen on and off events set flags under stateLock and start one monitor
 * task that disconnects the reader at screen-off and reconnects it at screen-on. Local and public
 * broadcast receivers drive keyboard output, notification updates and settings import, export and
 * reset, each answered with a reply broadcast. onCreate sets up the executor, manager,
 * notification and receivers before instance, and onDestroy unregisters the receivers and stops
 * the monitor loop.
 */
package com.drametix.tagaccess.service;

import static com.drametix.tagaccess.config2.SettingKey.*;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.bluetooth.state.ConnectionState;
import app.reader.base.AbstractReader;
import app.reader.events.ReaderListener;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.ReaderAlertType;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.listener3.ReaderStateListener;

import com.drametix.lib.reader.params.DutyCycle;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.config2.OutputMode;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.device.ReaderManager;
import com.drametix.tagaccess.receiver.MainReceiver;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.AesCrypto;
import com.drametix.tagaccess.util.DataWedgeHandler;
import com.drametix.tagaccess.util.FileUtils;
import com.drametix.tagaccess.util.ProfileManager;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public class MainService extends Service implements ReaderListener, ReaderStateListener {

    /**
     * Set near the end of onCreate, after the receivers are registered, so getInstance returns
     * null until then and stays null if setup threw before that point.
     */
    private static MainService instance;
    /**
     * Taken from MainActivity.getInstance in onCreate and used as the Context for settings,
     * preferences, toasts, vibration, beeps and the notification's pending intent; calls such as
     * vibrate on it need it to be non-null.
     */
    private MainActivity activity;
    private SettingsDialogs settings;
    public DataWedgeHandler dataWedge;
    /**
     * Static so the monitor runnable, the receivers and other classes reach the same manager; the
     * monitor also synchronizes on this object while it disconnects or reconnects.
     */
    public static ReaderManager reader;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Fixed pool of ten threads shared by the screen monitor, keyboard output, notification
     * rebuilds, data output and HT730/RG768 reconnects; after onDestroy shuts it down, further
     * submissions are rejected with RejectedExecutionException.
     */
    public static ExecutorService executor;

    /**
     * A new MainReceiver is created each time toggleApiReceiver(true) runs; the off path
     * unregisters whichever one was created last.
     */
    private MainReceiver apiReceiver = null;
    /**
     * Keeps repeated Disconnected callbacks from vibrating and toasting more than once; it is
     * cleared on each Connected callback so the next disconnect notifies again.
     */
    private boolean disconnectNotified = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Any exception during setup is logged and stops the service, so it does not run half
        // initialized.
        try {
            // The activity must already exist when the service is created, since it becomes the
            // Context for most of the setup below.
            activity = MainActivity.getInstance();
            executor = Executors.newFixedThreadPool(10);
            settings = new SettingsDialogs(activity);
            reader = new ReaderManager();
            // getDefaultAdapter returns null on a device without Bluetooth; the field is only
            // stored here.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // The first notification shows whether a reader is already connected; with no reader
            // yet it stays at Disconnected.
            ConnectionState currentState = ConnectionState.Disconnected;
            if (reader.getReader() != null) {
                if (reader.getReader().getConnectionState().equals(ConnectionState.Connected))
                    currentState = ConnectionState.Connected;
            }
            // Initial state
            Notification notification = buildNotification(currentState.getCode());
            // Notification id 1 is reused by showStatusNotification, so later calls replace this
            // notification instead of adding a second one.
            startForeground(1, notification);

            // All three receivers are registered here; onDestroy unregisters them in the same
            // order.
            togglePublicReceiver(true);
            toggleLocalReceiver(true);
            toggleApiReceiver(true);

            instance = this;

            // Runs last so that instance, the executor and the receivers are already in place when
            // the first connection is looked for.
            reader.detectFirstConnection();
        } catch (Exception e) {
            Logger.error("MainService onCreate failed, stop service - " + e.getMessage());
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("MainService onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and builds a new executor and manager.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("MainService onDestroy begin");
        togglePublicReceiver(false);
        toggleLocalReceiver(false);
        toggleApiReceiver(false);
        // Setting stopped makes the monitor loop return at its next check; shutdown then lets
        // running tasks finish while accepting no new ones.
        stopped = true;
        executor.shutdown();
        Logger.info("MainService onDestroy finished");
    }

    /**
     * Each fragment-bound callback casts MainActivity.currentFragment to ReaderActionFragment; if
     * it is null the call throws, if it is another type the cast throws, and either way the event
     * is only logged and dropped.
     */
    @Override
    public void onReaderReadTag(app.reader.AbstractReader device, String epc, Object value) {
        try {
            Logger.info("onRfidUhfReadTag: " + epc);
            ((ReaderActionFragment) MainActivity.currentFragment).onReaderValue(epc, value);
        } catch (Exception ex) {
            Logger.error("Not support fragment");
        }
    }

    @Override
    public void onReaderAction(AbstractReader device, ResultCode completion, TagOperation operation, Object value) {
        Logger.info("onReaderActionChanged: " + operation.toString());

        try {
            ((ReaderActionFragment) MainActivity.currentFragment).onReaderCommand(completion, operation, value);
        } catch (Exception ex) {
            Logger.error("Not support fragment");
        }
    }

    @Override
    public void onReaderStateChange(app.reader.AbstractReader device, ResultCode completion, TagOperation operation, String epc, String tid, Object value) {
        Logger.info("onRfidUhfAccessResult, " + completion + ", " + epc + ", " + operation);
        try {
            ((ReaderActionFragment) MainActivity.currentFragment).onReaderData(completion, operation, epc, tid, value);
        } catch (Exception ex) {
            Logger.error("Not support fragment");
        }
    }

    @Override
    public void onKeyChanged(AbstractReader device, KeyType keyType, KeyState keyState, Object value) {
        Logger.info("onReaderKeyChanged: " + keyType.toString() + ", " + keyState.toString());
        try {
            ((ReaderActionFragment) MainActivity.currentFragment).onReaderEvent(keyType, keyState, value);
        } catch (Exception ex) {
            Logger.error("Not support fragment");
        }
    }

    @Override
    public void onTemperatureState(AbstractReader device, double temperature, Object value) {
        Logger.info("onReaderTemperatureState: " + temperature);
        Intent intent = new Intent();
        intent.setAction("drametix.service.temperature");
        intent.putExtra("temperature", temperature);

        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    public void onBatteryState(AbstractReader device, int percent, Object value) {
        Logger.info("onReaderBatteryState: " + percent);
        Intent intent = new Intent();
        intent.setAction("drametix.service.battery_state");
        intent.putExtra("battery", percent);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    /**
     * Handles connection changes in three stages: per-state work in the switch, then a state
     * broadcast to every registered package on Connected or Disconnected only, then forwarding to
     * the current fragment.
     */
    @Override
    public void onReaderStateChange(AbstractReader device, ConnectionState connectionState, Object value) {
        Logger.info("onReaderStateChanged: " + connectionState);

        // Status is saved and published for every state, Connecting included, before the
        // state-specific steps run.
        TagUtils.saveStatusCode(activity, connectionState.getCode());
        TagUtils.sendStatus(connectionState);

        switch (connectionState) {
            case Connecting:
                Logger.debug("Reader connecting");
                break;
            case Connected:
                TagUtils.saveStatusCode(activity, connectionState.getCode());
                activity.vibrate();
                MainActivity.showToast(getString(R.string.device_connected), Toast.LENGTH_LONG);
                disconnectNotified = false;

                // The config observer is attached only when the reader exposes a config; the
                // screen-off branch of the monitor detaches it again.
                if (reader.getReader().getConfig() != null) {
                    reader.getReader().getConfig().attach(this);
                }

                app.reader.setting.ReaderModel moduleType = reader.getReader().getModuleType();
                // The gun key code is set up before the model-specific steps and autoConfigure.
                reader.ensureGunKeyCode();

                // Each known model adds a connected-device entry and stores its model name under
                // MODULE; RP902 is keyed by its address while HT730 and RG768 use a fixed name, so
                // reconnecting the same HT730 updates one entry rather than adding another.
                switch (moduleType) {
                    case RP902:
                        recordConnectedDevice(reader.getReader().getAddress());
                        settings.saveString(MODULE, ReaderModel.RP902.toString());
                        break;
                    case HT730:
                        recordConnectedDevice("HT730UHF");
                        settings.saveString(MODULE, ReaderModel.HT730.toString());
                        break;
                    case RG768:
                        recordConnectedDevice("RG768");
                        settings.saveString(MODULE, ReaderModel.RG768.toString());
                        break;
                    default:
                        break;
                }

                // Runs after MODULE is saved and for every model, including those the switch above
                // skips.
                reader.autoConfigure(moduleType);

                // Opens the configured companion app after each successful connection.
                launchAutoStartApp();
                Logger.debug("Reader connected");
                break;
            case Disconnected:
                TagUtils.saveStatusCode(activity, connectionState.getCode());
                Logger.debug("Reader disconnected");
                // The toast, the vibration and clearing the manager's profile happen once per run
                // of disconnects.
                if (!disconnectNotified) {
                    activity.vibrate();
                    MainActivity.showToast(getString(R.string.device_disconnected), Toast.LENGTH_LONG);
                    disconnectNotified = true;
                    reader.profile = null;
                }

                // Connection cleanup runs on every Disconnected callback, not only the first of a
                // run.
                reader.refreshConnection();
                reader.clearConnection();

                // A reconnect is attempted only while reader.active is true, which the reboot and
                // shutdown handlers clear beforehand; HT730 and RG768 reconnect over the home
                // UART, RP902 over Bluetooth, and other models are not reconnected here.
                switch (reader.getReader().getModuleType()) {
                    case HT730:
                        if (reader.active) {
                            reader.connectHomeUart(app.reader.setting.ReaderModel.HT730);
                        }
                        break;
                    case RG768:
                        if (reader.active) {
                            reader.connectHomeUart(app.reader.setting.ReaderModel.RG768);
                        }
                        break;
                    case RP902:
                        if (reader.active) {
                            reader.connectHomeBluetooth(true);
                        }
                        break;
                }

                break;
            default:
                break;
        }

        // Connecting and other intermediate states are not announced to external packages.
        if (connectionState.equals(ConnectionState.Connected) || connectionState.equals(ConnectionState.Disconnected)) {
            String list = settings.getString(REQUEST_LIST);
            List<String> apiPackageList;
            // REQUEST_LIST is stored as a list's string form such as "[pkg.one, pkg.two]"; while
            // it still equals its default value no package is notified.
            if (list.equals(REQUEST_LIST.getDefaultValue())) {
                apiPackageList = new ArrayList<>();
            } else {
                // Spaces and brackets are removed and the rest split on commas, so "[pkg.one,
                // pkg.two]" becomes the two names pkg.one and pkg.two.
                list = list.replaceAll(" ", "").replace("[", "").replace("]", "");
                apiPackageList = new ArrayList<String>(Arrays.asList(list.split(",")));
            }

            for (String pkgName : apiPackageList) {
                Logger.debug("Send apiReaderStateChange to " + pkgName);
                String name = "";
                String address = "";
                String serialNo = "";
                // Without a reader each field keeps its empty or zero value; otherwise status is 1
                // only when the reader reports Connected at the moment of sending, and the reader
                // is queried again for each package.
                int status = 0;
                if (reader.getReader() != null) {
                    name = reader.getReader().getDeviceName();
                    address = reader.getReader().getAddress();
                    serialNo = reader.getReader().getSerialNumber();
                    status = reader.getReader().getConnectionState().equals(ConnectionState.Connected) ? 1 : 0;
                }

                // setPackage makes each broadcast explicit, so only the named package receives it.
                sendBroadcast(new Intent("com.drametix.tagAccess.reader_state_change")
                        .putExtra("name", name)
                        .putExtra("address", address)
                        .putExtra("serialNo", serialNo)
                        .putExtra("status", status)
                        .setPackage(pkgName));
            }
        }

        // The fragment is told last, after the broadcasts, and receives the raw connection state.
        try {
            ((ReaderActionFragment) MainActivity.currentFragment).onReaderResponse(device, connectionState, value);
        } catch (Exception ex) {
            Logger.error("Not support fragment");
        }
    }

    @Override
    public void onNotificationState(ReaderAlertType alertType, Object value) {

        Logger.info(alertType.equals(ReaderAlertType.ChangeDutyCycle) ?
                String.format(Locale.US, "onNotificationState: %s, %s", alertType.toString(), ((DutyCycle) value).toString()) :
                String.format(Locale.US, "onNotificationState: %s, %s", alertType.toString(), (String) value));
    }

    public static MainService getInstance() {
        return instance;
    }

    /**
     * Starts the app stored under AUTO_LAUNCH; an empty or null setting, or a package with no
     * launch intent, does nothing. The activity starts it, so the intent needs no new-task flag.
     */
    private void launchAutoStartApp() {
        String pkgName = settings.getString(AUTO_LAUNCH);
        if (pkgName != null && !pkgName.equals("")) {
            Intent intent = MainActivity.getInstance().getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                Logger.debug("lunchSelectedAPP: " + pkgName);
                MainActivity.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * Gives read feedback as configured, then passes the text to keyboard input by one of two
     * routes when ENABLE_DATA_WEDGE is on. Any exception, such as a missing package info or a
     * non-numeric DURATION, is logged and the text is dropped.
     */
    private void sendData(String data) {
        Logger.debug("putData:" + data);

        // Beep and vibration happen even when DataWedge output is off.
        if (settings.getBoolean(BEEP_ON_READ)) {
            activity.beep(0);
        }

        if (settings.getBoolean(VIBRATE_ON_READ)) {
            activity.vibrate();
        }

        // Uses this app's own package both for the sharedUserId check and as the target of the
        // explicit broadcast below.
        String pkgName = getPackageName();
        try {
            if (settings.getBoolean(ENABLE_DATA_WEDGE)) {
                Logger.debug("ime={}", Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
                int outputMethod = settings.getInt(OUTPUT_METHOD);
                boolean readOnce = settings.getBoolean(READ_ONCE);

                // When READ_ONCE is off the method is forced to code 1, whatever OUTPUT_METHOD
                // holds.
                if (!readOnce) outputMethod = 1;
                String duration = settings.getString(DURATION);
                // An empty DURATION is repaired in storage with its default, so later reads,
                // including outputText's, see the default value.
                if (duration == null || duration.equals("")) {
                    settings.saveString(DURATION, (String) DURATION.getDefaultValue());
                    duration = (String) DURATION.getDefaultValue();
                }

                Bundle arguments = new Bundle();
                String ime = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
                // With a sharedUserId and a default input method that is not this app's keyboard,
                // the text goes through LocalBroadcastManager with only "data", which
                // localReceiver handles; otherwise a system broadcast to this package also carries
                // the output mode name and DURATION as "number".
                if (packageInfo.sharedUserId != null && !ime.contains("com.drametix.tagaccess")) {
                    arguments.putString("data", data);

                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent("drametix.service.keyboard.input")
                                    .putExtras(arguments));
                } else {
                    arguments.putString("data", data);
                    arguments.putString("outputMethod", OutputMode.fromCode(outputMethod).toString());
                    arguments.putInt("number", Integer.parseInt(duration));

                    sendBroadcast(new Intent("drametix.service.keyboard.input")
                            .putExtras(arguments).setPackage(pkgName));
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Replies go explicitly to the requesting package; every call site passes 0 for success and 1
     * for failure, with the localized outcome as message.
     */
    private void sendResultBroadcast(String action, int result, String packageName, String message) {
        sendBroadcast(new Intent(action)
                .putExtra("result", result)
                .putExtra("packageName", packageName)
                .putExtra("message", message)
                .setPackage(packageName));
    }

    /**
     * Writes each setting's default back according to the default's type, except the String keys
     * for home device name, home device address and MODULE, so the paired reader and its model are
     * kept; keys with a null default or another type are left alone. Then default profiles are
     * rebuilt and ScanState reloaded.
     */
    private int resetSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (SettingKey key : SettingKey.values()) {
            if (key.getDefaultValue() != null) {
                if (key.getDefaultValue().getClass().equals(Integer.class)) {
                    editor.putInt(key.getKey(), (Integer) key.getDefaultValue());
                } else if (key.getDefaultValue().getClass().equals(Boolean.class)) {
                    editor.putBoolean(key.getKey(), (Boolean) key.getDefaultValue());
                } else if (key.getDefaultValue().getClass().equals(String.class)) {
                    if (!key.getKey().equals(HOME_DEVICE_NAME.getKey()) && !key.getKey().equals(SettingKey.HOME_DEVICE_ADDRESS.getKey()) && !key.getKey().equals(SettingKey.MODULE.getKey()))
                        editor.putString(key.getKey(), (String) key.getDefaultValue());
                }
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        ProfileAction.initDefaultProfiles();
        // Reloads the ScanState shared with the activity's screens so they show the reset values.
        new ViewModelProvider(activity).get(ScanState.class).reload();

        return R.string.msg_reset_success;
    }

    /**
     * Returns a string resource id for the outcome, checking in order: storage readable, file
     * exists, content non-empty, content valid either after Base64 AES decryption or as plain
     * text, then JSON parsing. Files written by exportSettings and plain JSON both import.
     */
    private int importSettings(String filepath) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return R.string.msg_unreadable;
        }

        if (!FileUtils.fileExists(filepath)) {
            return R.string.msg_file_not_exist;
        }

        // A null or empty read result is reported as an empty file.
        String content = FileUtils.readFile(filepath);
        if (content == null || content.equals("")) {
            return R.string.msg_file_empty;
        }

        // Decryption is tried first; if it yields null or an invalid config, the raw text itself
        // must be a valid config.
        String decryptedContent = AesCrypto.decryptBase64(content);
        if (decryptedContent != null && FileUtils.isValidConfig(decryptedContent)) {
            content = decryptedContent;
        } else {
            if (!FileUtils.isValidConfig(content)) {
                return R.string.msg_file_not_match;
            }
        }

        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // Nothing is written until apply below, so a parse error here leaves the settings
            // untouched.
            JSONObject json = new JSONObject(content);

            // configVersion must be present; a missing one throws JSONException and the import
            // reports a mismatch without changing any setting.
            json.getString("configVersion");
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                // Only known keys are copied, each by the JSON value's own type; configVersion and
                // the home device and module strings are never imported, and values of other
                // types, such as Long, Double or nested objects, are skipped.
                if (SettingKey.isKnownKey(key)) {
                    Object value = json.get(key);
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (int) value);
                    } else if (value instanceof String) {
                        if (!key.equals("configVersion") && !key.equals(HOME_DEVICE_NAME.getKey())
                                && !key.equals(HOME_DEVICE_ADDRESS.getKey())
                                && !key.equals(MODULE.getKey()))
                            editor.putString(key, (String) value);
                    }
                }
            }

            editor.apply();

            // Each model's stored profile list is parsed and the five standard profiles are added
            // to it; failures there are only logged and do not change the reported result.
            initProfile(PROFILE_LIST, ReaderModel.RP902);
            initProfile(PROFILE_LIST_HT730, ReaderModel.HT730);
            initProfile(PROFILE_LIST_RG768, ReaderModel.RG768);
            initProfile(PROFILE_LIST_RG760, ReaderModel.RG760);

            return R.string.msg_import_success;
        } catch (JSONException ex) {
            Logger.error(ex.getMessage());
        }

        return R.string.msg_file_not_match;
    }

    /**
     * Serializes every setting that has a non-null default, using that default as fallback for the
     * stored value, adds configVersion, encrypts the JSON to Base64 and writes it to the target
     * path.
     */
    private int exportSettings(String filepath) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);

        JSONObject json = new JSONObject();
        try {
            // Keys whose default is null are not exported at all.
            for (SettingKey key : SettingKey.values()) {
                if (key.getDefaultValue() != null) {
                    String name = key.getKey();
                    Object value = null;
                    if (key.getDefaultValue() instanceof Integer) {
                        value = preference.getInt(key.getKey(), (Integer) key.getDefaultValue());
                    } else if (key.getDefaultValue() instanceof Boolean) {
                        value = preference.getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
                    } else if (key.getDefaultValue() instanceof String) {
                        // For the home device name, home device address and MODULE the value stays
                        // null, and JSONObject.put with null removes the key, so these three never
                        // appear in the file.
                        if (!name.equals(HOME_DEVICE_NAME.getKey())
                                && !name.equals(HOME_DEVICE_ADDRESS.getKey())
                                && !name.equals(MODULE.getKey()))
                            value = preference.getString(key.getKey(), (String) key.getDefaultValue());
                    }

                    json.put(name, value);
                }
            }

            // V1.3 is the tag written into every export; importSettings only checks that the field
            // is present.
            String configVersion = "V1.3";
            json.put("configVersion", configVersion);
        } catch (JSONException ex) {
            Logger.error(ex.getMessage());
        }

        Logger.debug(json.toString());
        // Encryption covers the whole JSON text; a null result aborts before any file access.
        String encryptBase64 = AesCrypto.encryptToBase64(json.toString());
        if (encryptBase64 == null)
            return R.string.msg_encryption_failed;

        // Writing needs storage mounted read-write; read-only storage gives msg_unwritable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            boolean result;
            try {
                // Both a thrown exception and a false result from saveFile map to
                // msg_export_failed.
                result = saveFile(filepath, encryptBase64);
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
                return R.string.msg_export_failed;
            }

            if (!result) {
                return R.string.msg_export_failed;
            }
        } else {
            return R.string.msg_unwritable;
        }

        return R.string.msg_export_success;
    }

    /**
     * true creates a new handler on every call; false calls onDestroy on the current handler and
     * clears it, and does nothing when none exists.
     */
    public void enableDataWedge(boolean enable) {
        Logger.debug("enableDataWedge: " + enable);
        if (enable) {
            this.dataWedge = new DataWedgeHandler(activity);
        } else {
            if (this.dataWedge == null)
                return;

            this.dataWedge.onDestroy();
            this.dataWedge = null;
        }
    }

    /**
     * A null path throws to the caller, an unwritable file returns false without writing, and a
     * write failure is logged and rethrown as a generic Exception.
     */
    private boolean saveFile(String filepath, String content) throws Exception {
        if (filepath == null) {
            Logger.error("filepath is null");
            throw new Exception("The filepath is null.");
        }

        File file = new File(filepath);

        try {
            if (FileUtils.isWritable(file)) {
                return FileUtils.writeFile(filepath, content, false);
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
            throw new Exception("Save file not success");
        }
    }

    /**
     * screenLock marks a screen change waiting for the monitor; onScreenStateChanged sets it and
     * the monitor clears it after handling a screen-on. screenOn holds the latest screen state.
     * Both are accessed under stateLock.
     */
    Boolean screenLock = false;
    Boolean screenOn = false;
    private final Object stateLock = new Object();
    /**
     * volatile so the monitor thread sees the write from onDestroy without taking a lock.
     */
    volatile boolean stopped = false;
    /**
     * The single monitor submission; another is submitted only when none exists or the last has
     * finished.
     */
    Future<?> task = null;
    /**
     * Polls every 100 ms; con records that a screen-off pass has run and a reconnect is owed at
     * the next screen-on. Screen off, con false: disconnect and set con. Screen on, con true:
     * reconnect, clear con and screenLock. The loop returns only when stopped is set, so one
     * executor thread stays busy.
     */
    private Runnable monitor = new Runnable() {
        public void run() {
            boolean con = false;

            while (true) {
                if (stopped) {
                    return;
                }

                // stateLock is held for the whole pass, including reader calls and the inner
                // sleep, so onScreenStateChanged waits until the pass ends.
                synchronized (stateLock) {
                    if (screenLock) {
                        if (isScreenOn()) {
                            if (con) {
                                synchronized (reader) {
                                    if (reader != null && reader.getReader() != null) {
                                        // Re-adds this service as listener, undoing removeListener
                                        // from the screen-off pass.
                                        reader.getReader().addListener(MainService.getInstance());
                                        if (reader.getReader().getConnectionState().equals(ConnectionState.Disconnected)) {
                                            try {
                                                // HT730 and RG768 connect on another executor thread
                                                // so this pass does not wait; RP902 refreshes the
                                                // connection and connects inline while both locks
                                                // are held.
                                                switch (reader.getReader().getModuleType()) {
                                                    case HT730:
                                                    case RG768:
                                                        executor.submit(() -> {
                                                            reader.getReader().connect();
                                                        });
                                                        break;
                                                    case RP902:
                                                        reader.refreshConnection();
                                                        reader.getReader().connect();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                Logger.error("Action screen on: connect");
                                            } catch (Exception ex) {
                                                Logger.error(ex.getMessage());
                                            }
                                        }

                                        // DataWedge is re-enabled only when a current fragment
                                        // exists and is not visible.
                                        Fragment fragment = MainActivity.currentFragment;
                                        if (fragment != null && !fragment.isVisible()) {
                                            enableDataWedge(true);
                                        }
                                    }
                                    con = false;
                                }
                            }

                            // Clearing screenLock ends the pending change, so later passes only
                            // sleep until the next screen event.
                            screenLock = false;
                        } else if (!con) {
                            synchronized (reader) {
                                if (reader != null) {
                                    // Discovery is stopped and the listener and config observer
                                    // detached even when the reader is not connected; DataWedge is
                                    // disabled and the reader disconnected only when it was
                                    // Connected.
                                    reader.stopDiscovery();

                                    if (reader.getReader() != null) {
                                        reader.getReader().removeListener(MainService.getInstance());

                                        if (reader.getReader().getConfig() != null) {
                                            reader.getReader().getConfig().detach(MainService.getInstance());
                                        }

                                        if (reader.getReader().getConnectionState().equals(ConnectionState.Connected)) {
                                            enableDataWedge(false);
                                            reader.getReader().disconnect();
                                            reader.clearConnection();
                                            Logger.error("Action screen off: disconnect");
                                        }
                                    }
                                }
                                // con is set even when nothing was connected, so the next
                                // screen-on still re-adds the listener and connects a disconnected
                                // reader.
                                con = true;
                            }
                        }

                        // Inner sleep while a change is pending; it keeps stateLock held.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Paces the loop when no change is pending; an interrupt is printed and the loop
                // continues.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean isScreenOn() {
        // Also called from inside the monitor's stateLock block; Java monitors are reentrant, so
        // this does not deadlock.
        synchronized (stateLock) {
            return screenOn;
        }
    }

    /**
     * Runs on the main thread from publicReceiver and waits while the monitor holds stateLock
     * during a pass.
     */
    private void onScreenStateChanged(boolean screenOn) {

        synchronized (stateLock) {
            screenLock = true;
        }
        synchronized (stateLock) {
            this.screenOn = screenOn;
        }
        // Since the monitor runs until stopped, this normally submits once per service lifetime.
        if (task == null || task.isDone()) {
            task = executor.submit(monitor);
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only code in this process reaches it; import,
     * export and reset run inline on the main thread, while keyboard output and notification
     * rebuilds go to the executor.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            String message;
            String packageName = "";
            // Path used when the request carries no extras or no "filepath" extra.
            String address = "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf";
            int result;

            switch (action) {
                case "drametix.service.keyboard.input":
                    // A keyboard.input broadcast without extras is ignored.
                    if (bundle == null) return;

                    String data = bundle.getString("data", "");
                    Logger.debug("KEYBOARD_INPUT data = " + data);
                    executor.execute(() -> {
                        outputText(data);
                    });

                    break;
                case "drametix.service.status":
                    Logger.info("Service status change");

                    executor.execute(() -> {
                        showStatusNotification(bundle);
                    });
                    break;
                case "drametix.service.import_setting":
                    if (bundle != null) {
                        packageName = bundle.getString("packageName", "");
                        address = bundle.getString("filepath", "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf");
                    }
                    // The toast shows the plain result; the reply may carry an extra hint.
                    result = importSettings(address);
                    message = getString(result);
                    MainActivity.showToast(message, Toast.LENGTH_LONG);
                    Logger.info("Import setting: " + message);

                    // On Android 11 and later without all-files access, a failed import's reply
                    // adds a hint about that permission.
                    if (result != R.string.msg_import_success) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                            message += "\n" + getString(R.string.msg_all_files_access_detail);
                        }
                        sendResultBroadcast("com.drametix.tagAccess.import_reply", 1, packageName, message);
                    } else {
                        sendResultBroadcast("com.drametix.tagAccess.import_reply", 0, packageName, getString(result));
                    }
                    break;
                case "drametix.service.export_setting":
                    if (bundle != null) {
                        packageName = bundle.getString("packageName", "");
                        address = bundle.getString("filepath", "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf");
                    }

                    result = exportSettings(address);
                    message = getString(result);
                    MainActivity.showToast(message, Toast.LENGTH_LONG);
                    Logger.info("Export setting: " + message);

                    if (result != R.string.msg_export_success) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                            message += "\n" + getString(R.string.msg_all_files_access_detail);
                        }
                        sendResultBroadcast("com.drametix.tagAccess.export_reply", 1, packageName, message);
                    } else {
                        sendResultBroadcast("com.drametix.tagAccess.export_reply", 0, packageName, getString(result));
                    }
                    break;
                case "drametix.service.reset_setting":
                    if (bundle != null) {
                        packageName = bundle.getString("packageName", "");
                    }

                    // The reply uses an empty package name when the request had no extras.
                    result = resetSettings();
                    message = getString(result);
                    MainActivity.showToast(message, Toast.LENGTH_LONG);
                    Logger.info(message);
                    if (result != R.string.msg_reset_success) {
                        sendResultBroadcast("com.drametix.tagAccess.reset_reply", 1, packageName, message);
                    } else {
                        sendResultBroadcast("com.drametix.tagAccess.reset_reply", 0, packageName, getString(result));
                    }
                    break;
            }
        }

        // Rebuilds the notification from the "number" extra, defaulting to the Disconnected code,
        // and reposts it under id 1, replacing the current one.
        private void showStatusNotification(Bundle bundle) {
            Notification notification = buildNotification(bundle.getInt("number", ConnectionState.Disconnected.getCode()));
            startForeground(1, notification);
        }

        // OUTPUT_METHOD 0 types the text by key injection and any other value pastes it; with
        // DURATION non-empty and not "0", characters are typed one by one with that many
        // milliseconds after each, so "ABC" at 50 types A, waits, B, waits, C, waits, about 150 ms
        // in all.
        private void outputText(String data) {
            if (settings.getInt(OUTPUT_METHOD) == 0) {
                Logger.debug("Output method - Key Emulation");

                String duration = settings.getString(DURATION);

                if (duration.equals("") || duration.equals("0")) {
                    typeText(data);
                } else {
                    int dur = Integer.parseInt(duration);
                    for (int i = 0; i < data.length(); i++) {
                        typeText("" + data.charAt(i));
                        try {
                            Thread.sleep(dur);
                        } catch (InterruptedException e) {
                            Logger.error(e.getMessage());
                        }
                    }
                }
            } else {
                Logger.debug("Output method - Copy/Paste");

                pasteText(data);
            }
        }
    };

    /**
     * sendStringSync injects key events for each character and blocks until they are delivered; it
     * cannot be called from the main thread, which is why its callers run on the executor.
     */
    private void typeText(final String msg) {
        new Instrumentation().sendStringSync(msg);
    }

    /**
     * Replaces the primary clipboard with the text, then injects one paste key press into the
     * focused view.
     */
    private void pasteText(String data) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        Instrumentation inst = new android.app.Instrumentation();
        ClipData clip = ClipData.newPlainText("text", data);
        cm.setPrimaryClip(clip);
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_PASTE);
    }

    /**
     * Receives system and cross-app broadcasts on the main thread; data output moves to the
     * executor while gun, screen, reboot and DataWedge actions run inline.
     */
    private final BroadcastReceiver publicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.drametix.EXTENDED_PORT": {
                    // Only 1 calls onGunAttached; any other value, including -1 when the extra is
                    // missing, calls onGunDetached.
                    int state = intent.getIntExtra("EXTRA_EXTENDED_STATE", -1);
                    Logger.debug("Gun detect: " + state);
                    if (reader == null) return;
                    if (state == 1) {
                        reader.onGunAttached();
                    } else {
                        reader.onGunDetached();
                    }
                    break;
                }
                case Intent.ACTION_SCREEN_OFF:
                    Logger.info("Action screen off");
                    onScreenStateChanged(false);
                    break;
                case Intent.ACTION_SCREEN_ON:
                    Logger.info("Action screen on");
                    onScreenStateChanged(true);
                    break;
                // Reboot and shutdown clear reader.active before disconnecting so the Disconnected
                // callback skips the home reconnect.
                case Intent.ACTION_REBOOT: {
                    Logger.info("Action reboot, shutdown");

                    if (reader != null && reader.getReader() != null && reader.getReader().getConnectionState().equals(ConnectionState.Connected)) {
                        reader.active = false;
                        reader.getReader().disconnect();
                    }

                    break;
                }
                case Intent.ACTION_SHUTDOWN: {
                    Logger.info("Action reboot, shutdown");

                    if (reader != null && reader.getReader() != null && reader.getReader().getConnectionState().equals(ConnectionState.Connected)) {
                        reader.active = false;
                        reader.getReader().disconnect();
                    }
                    break;
                }
                case "drametix.service.data":
                    // Requests without a "text" extra are ignored.
                    final String text = intent.getStringExtra("text");
                    if (text != null) {
                        Logger.debug("Get apiData and start to put: " + text);
                        executor.execute(() -> {
                            sendData(text);
                        });
                    }
                    break;
                // A start trigger needs a ready DataWedge handler and a reader; without a reader
                // the request is dropped without a log line.
                case "drametix.service.start_data_wedge": {
                    if (dataWedge == null) {
                        Logger.error("DataWedge is not ready");
                        return;
                    }

                    try {
                        Logger.debug("Trigger DataWedge true");
                        if (reader != null && reader.getReader() != null) {
                            dataWedge.triggerAction(true);
                        }
                    } catch (Exception ex) {
                        Logger.error(ex.getMessage());
                    }
                    break;
                }
                case "drametix.service.stop_data_wedge": {
                    if (dataWedge == null) {
                        Logger.error("DataWedge is not ready");
                        return;
                    }

                    if (reader == null || reader.getReader() == null) return;

                    // A stop trigger is skipped when the reader already reports the Stop
                    // operation.
                    if (reader.getReader().getState().equals(TagOperation.Stop)) return;

                    try {
                        Logger.debug("Trigger DataWedge false");

                        dataWedge.triggerAction(false);
                    } catch (Exception ex) {
                        Logger.error(ex.getMessage());
                    }
                    break;
                }
            }
        }
    };

    private void toggleApiReceiver(boolean on) {
        if (on) {
            // Registered as exported, so other apps can deliver these actions to MainReceiver.
            apiReceiver = new MainReceiver(activity);
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.drametix.tagAccess.get_device_name");
            mIntentFilter.addAction("com.drametix.tagAccess.get_connection_state");
            mIntentFilter.addAction("com.drametix.tagAccess.import");
            mIntentFilter.addAction("com.drametix.tagAccess.export");
            mIntentFilter.addAction("com.drametix.tagAccess.reset");
            mIntentFilter.addAction("com.drametix.tagAccess.triggerKey_down");
            mIntentFilter.addAction("com.drametix.tagAccess.triggerKey_up");
            mIntentFilter.addAction("com.drametix.RFID_GUN.PRESSED");
            mIntentFilter.addAction("com.drametix.RFID_GUN.RELEASED");
            mIntentFilter.addAction("com.drametix.tagAccess.add_to_request_list");
            mIntentFilter.addAction("com.drametix.tagAccess.remove_from_request_list");
            registerReceiver(apiReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            try {
                unregisterReceiver(apiReceiver);
            } catch (Exception e) {
                Logger.error("Unregister ApiReceiver failed");
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Local registration keeps these actions within this process, unlike the two system-wide
     * receivers.
     */
    private void toggleLocalReceiver(boolean on) {
        if (on) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("drametix.service.keyboard.input");
            filter.addAction("drametix.service.status");
            filter.addAction("drametix.service.import_setting");
            filter.addAction("drametix.service.export_setting");
            filter.addAction("drametix.service.reset_setting");
            LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        } else {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            } catch (Exception e) {
                Logger.error("Unregister LocalReceiver failed");
                Logger.error(e.getMessage());
            }
        }
    }

    private void togglePublicReceiver(boolean on) {
        if (on) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("drametix.service.start_data_wedge");
            filter.addAction("drametix.service.stop_data_wedge");
            filter.addAction("com.drametix.EXTENDED_PORT");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_REBOOT);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            // The exported registration covers the system screen, reboot and shutdown actions and
            // the cross-app DataWedge and extended-port actions.
            registerReceiver(publicReceiver, filter, Context.RECEIVER_EXPORTED);
            // The wedge text is typed into the foreground app, so only this app may send it.
            registerReceiver(publicReceiver, new IntentFilter("drametix.service.data"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            try {
                // One unregisterReceiver call removes both registrations, since they share a
                // single receiver object.
                unregisterReceiver(publicReceiver);
            } catch (Exception e) {
                Logger.error("Unregister PublicReceiver failed");
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Creates or updates a low-importance channel with no lights, vibration or sound, then builds
     * a notification whose text and icon depend only on whether the code equals Connected's; any
     * other code shows the disabled versions. Re-creating an existing channel id keeps the user's
     * channel settings.
     */
    private Notification buildNotification(int connectionState) {
        String channelName = getString(R.string.service_channelName);
        String title = getString(R.string.app_name);
        String text = getString(connectionState == ConnectionState.Connected.getCode() ? R.string.service_enable : R.string.service_disable);

        int icon = connectionState == ConnectionState.Connected.getCode() ? R.drawable.ic_service_icon_enable : R.drawable.ic_service_icon_disable;
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(activity, MainActivity.class);
        // Tapping the notification opens MainActivity in a fresh task, clearing any existing one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), channelName, NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        Notification.Builder builder = new android.app.Notification.Builder(getApplicationContext(), getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setWhen(when);

        // The time set above is stored but not shown.
        builder.setShowWhen(false);

        return builder.build();
    }

    /**
     * Parses the profile list stored under profileKey and adds the five standard profiles for the
     * given model; any error, such as unparsable stored JSON, is only logged.
     */
    private void initProfile(SettingKey profileKey, ReaderModel module) {
        try {
            String allConfigString = settings.getString(profileKey);
            ProfileManager manager = ProfileManager.fromJsonString(allConfigString);

            manager.addProfile(ProfileAction.createProfile(ProfileType.Inventory, module));
            manager.addProfile(ProfileAction.createProfile(ProfileType.TagOperation, module));
            manager.addProfile(ProfileAction.createRapidReadProfile(module));
            manager.addProfile(ProfileAction.createCycleCountProfile(module));
            manager.addProfile(ProfileAction.createLongRangeProfile(module));
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * LIST_CONNECTED is a JSON object mapping device name to last connection time in local
     * "yyyy-MM-dd HH:mm:ss"; an existing name is overwritten, so RG768 connecting twice keeps one
     * entry with the later time. Unparsable stored JSON is replaced by an empty object, discarding
     * earlier entries.
     */
    private void recordConnectedDevice(String deviceName) {
        Date connectedTime = Calendar.getInstance().getTime();

        String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(connectedTime);

        JSONObject connectedDeviceNameTime = null;
        try {
            connectedDeviceNameTime = new JSONObject(settings.getString(LIST_CONNECTED));
        } catch (JSONException e) {
            Logger.error("Have come problem, create new JSONObject");
            Logger.error(e.getMessage());
            connectedDeviceNameTime = new JSONObject();
        }
        try {
            connectedDeviceNameTime.put(deviceName, timeString);
            settings.saveString(LIST_CONNECTED, connectedDeviceNameTime.toString());
            Logger.error(connectedDeviceNameTime.toString());
        } catch (JSONException ex) {
            Logger.error(ex.getMessage());
        }
    }
}
