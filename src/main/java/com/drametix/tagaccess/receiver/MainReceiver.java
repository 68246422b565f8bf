/*
 * Handles the app's public broadcast API from other apps and routes each action to the reader, to
 * stored settings, or to in-process listeners. Trigger down and up broadcasts are forwarded to
 * MainService as trigger key events only while a reader exists and is connected. The request-list
 * actions edit a name list stored as one string in settings and reply to the caller's package, and
 * a successful add also sends that package the current reader state. Reset, export and import are
 * turned into local broadcasts for other parts of the app. The device-name and connection-state
 * queries reply right away with values read from the reader.
 */
package com.drametix.tagaccess.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.state.ConnectionState;
import app.reader.types.KeyState;
import app.reader.types.KeyType;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.SettingsDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tinylog.Logger;

public class MainReceiver extends BroadcastReceiver {
    /**
     * Used both to read and save settings and to send the reply broadcasts.
     */
    private final MainActivity mainActivity;

    public MainReceiver(final MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Intents with no action are ignored before the switch, which cannot take a null string.
        if (action == null) return;
        final Bundle extras = intent.getExtras();
        // Each handled action returns or ends the switch; unknown actions fall through without
        // effect.
        switch (action) {
            // Two action names share each trigger handler, so either name gives the same key
            // event.
            case "com.drametix.RFID_GUN.PRESSED":
            case "com.drametix.tagAccess.triggerKey_down": {
                Logger.debug("Get api call key down");
                // Missing service state or reader objects drop the event without any reply.
                if (MainService.reader == null || MainService.reader.getReader() == null)
                    return;
                if (!MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected))
                    return;
                Logger.info("Action trigger keyDown");
                // The key event goes through the same handler as a hardware trigger, with null for
                // the other two arguments.
                MainService.getInstance().onKeyChanged(null, KeyType.Trigger, KeyState.KeyDown, null);
                return;
            }
            case "com.drametix.RFID_GUN.RELEASED":
            case "com.drametix.tagAccess.triggerKey_up": {
                Logger.debug("Get api call key up");
                if (MainService.reader == null || MainService.reader.getReader() == null)
                    return;
                if (!MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected))
                    return;
                Logger.info("Action trigger keyUp");
                MainService.getInstance().onKeyChanged(null, KeyType.Trigger, KeyState.KeyUp, null);
                return;
            }
            // Adds the extra "name" to the stored request list once and replies with result 0 on
            // success or 1 on any exception.
            case "com.drametix.tagAccess.add_to_request_list": {
                String packageName = "";
                try {
                    if (extras != null && intent.hasExtra("packageName")) {
                        packageName = extras.getString("packageName", "");
                    }
                    SettingsDialogs settingsDialogs = new SettingsDialogs(mainActivity);
                    SettingKey key = SettingKey.REQUEST_LIST;
                    String requestArray = settingsDialogs.getString(key);
                    List<String> requestList;
                    // A stored value equal to the setting's default means no entries yet, so the
                    // list starts empty instead of being parsed.
                    if (requestArray.equals((String) key.getDefaultValue())) {
                        requestList = new ArrayList<>();
                    } else {
                        // Parses the Arrays.toString form: "[a, b]" loses its spaces to "[a,b]",
                        // then its brackets to "a,b", and splits into a and b.
                        requestList = new ArrayList<>(Arrays.asList(requestArray.replaceAll(" ", "").replace("[", "").replace("]", "").split(",")));
                    }
                    // If the intent carries no extras, this lookup throws and the catch sends the
                    // failure reply.
                    String name = extras.getString("name");
                    // A name already in the list is not added again, and settings are only
                    // rewritten when the list changes.
                    if (!requestList.contains(name)) {
                        requestList.add(name);
                        // Saved back in the Arrays.toString form, for example "[a, b, c]", which
                        // the parse step above reads again.
                        settingsDialogs.saveString(key, Arrays.toString(requestList.toArray()));
                    }
                    // The reply is limited to the caller's package, taken from the packageName
                    // extra.
                    mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.add_to_request_list_reply").putExtra("result", 0).putExtra("packageName", packageName).setPackage(packageName));

                    String deviceName = "";
                    String bluetoothAddress = "";
                    String serialNumber = "";
                    int status = 0;
                    if (MainService.reader != null && MainService.reader.getReader() != null) {
                        deviceName = MainService.reader.getReader().getDeviceName();
                        bluetoothAddress = MainService.reader.getReader().getAddress();
                        serialNumber = MainService.reader.getReader().getSerialNumber();

                        // Status is 1 only when a reader exists and is connected; otherwise empty
                        // strings and 0 are sent.
                        status = MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected) ? 1 : 0;
                    }

                    mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.reader_state_change")
                            .putExtra("name", deviceName)
                            .putExtra("address", bluetoothAddress)
                            .putExtra("serialNo", serialNumber)
                            .putExtra("status", status).setPackage(packageName));
                    return;
                } catch (Exception ex) {
                    Logger.error(ex.getMessage());
                    // The failure reply has result 1 and an empty message, and it still goes to
                    // the caller's package.
                    mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.add_to_request_list_reply").putExtra("result", 1).putExtra("message", "").putExtra("packageName", packageName).setPackage(packageName));
                    return;
                }
            }
            // Mirror of the add handler: the name is removed if present and settings are saved
            // only when something was removed.
            case "com.drametix.tagAccess.remove_from_request_list": {
                String packageName = "";
                try {
                    if (extras != null && intent.hasExtra("packageName")) {
                        packageName = extras.getString("packageName", "");
                    }
                    SettingsDialogs settingsDialogs = new SettingsDialogs(mainActivity);
                    SettingKey key = SettingKey.REQUEST_LIST;
                    String requestArray = settingsDialogs.getString(key);
                    List<String> requestList;
                    if (requestArray.equals((String) key.getDefaultValue())) {
                        requestList = new ArrayList<>();
                    } else {
                        requestList = new ArrayList<>(Arrays.asList(requestArray.replaceAll(" ", "").replace("[", "").replace("]", "").split(",")));
                    }
                    String name = extras.getString("name");
                    if (requestList.contains(name)) {
                        requestList.remove(name);
                        settingsDialogs.saveString(key, Arrays.toString(requestList.toArray()));
                    }
                    // The reply is result 0 even when the name was not in the list.
                    mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.remove_from_request_list_reply").putExtra("result", 0).putExtra("packageName", packageName).setPackage(packageName));
                } catch (Exception ex) {
                    Logger.error(ex.getMessage());
                    mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.remove_from_request_list_reply").putExtra("result", 1).putExtra("message", "").putExtra("packageName", packageName).setPackage(packageName));
                    return;
                }
                return;
            }
            // Passcode and package name are forwarded unchecked to the reset listener, which
            // receives empty strings when the extras are absent.
            case "com.drametix.tagAccess.reset": {
                String password = "";
                String packageName = "";
                if (extras != null) {
                    if (intent.hasExtra("passcode")) {
                        password = extras.getString("passcode", null);
                    }
                    if (intent.hasExtra("packageName")) {
                        packageName = extras.getString("packageName", null);
                    }
                }
                Logger.debug("apiReset packageName = " + packageName);
                // LocalBroadcastManager keeps the forwarded intent inside this process, unlike the
                // reply broadcasts.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("drametix.service.reset_setting")
                        .putExtra("passcode", password)
                        .putExtra("packageName", packageName));
                return;
            }
            case "com.drametix.tagAccess.export": {
                String packageName = "";
                // Default configuration file path, used when the caller gives no filepath extra.
                String path = "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf";
                if (extras != null) {
                    if (intent.hasExtra("packageName")) {
                        packageName = extras.getString("packageName", null);
                    }
                    if (intent.hasExtra("filepath")) {
                        path = extras.getString("filepath", "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf");
                    }
                }
                Logger.debug("apiExport filepath = " + path + " ,packageName = " + packageName);
                // Only the package name and path are forwarded; export takes no passcode.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("drametix.service.export_setting")
                        .putExtra("packageName", packageName)
                        .putExtra("filepath", path));
                return;
            }
            // Import forwards the passcode, package name and path, each falling back to the
            // defaults above when absent.
            case "com.drametix.tagAccess.import": {
                String password = "";
                String packageName = "";
                String path = "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf";
                if (extras != null) {
                    if (intent.hasExtra("passcode")) {
                        password = extras.getString("passcode", "");
                    }
                    if (intent.hasExtra("packageName")) {
                        packageName = extras.getString("packageName", "");
                    }
                    if (intent.hasExtra("filepath")) {
                        path = extras.getString("filepath", "/storage/emulated/0/Drametix/TagAccess/TagAccess.conf");
                    }
                }
                Logger.debug("apiImport filepath = " + path + " ,packageName = " + packageName);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("drametix.service.import_setting")
                        .putExtra("passcode", password)
                        .putExtra("packageName", packageName)
                        .putExtra("filepath", path));
                return;
            }
            case "com.drametix.tagAccess.get_device_name": {
                String packageName = "";
                if (extras != null && intent.hasExtra("packageName")) {
                    packageName = extras.getString("packageName", "");
                }
                Logger.debug("apiGetDeviceName packageName = " + packageName);

                String name = "";
                // With no reader the reply carries an empty name, not an error.
                if (MainService.reader == null || MainService.reader.getReader() == null) {
                    name = "";
                } else {
                    name = MainService.reader.getReader().getDeviceName();
                }

                mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.get_device_name_reply").putExtra("name", name).setPackage(packageName));
                return;
            }
            case "com.drametix.tagAccess.get_connection_state": {
                String packageName = "";
                if (extras != null && intent.hasExtra("packageName")) {
                    packageName = extras.getString("packageName", "");
                }
                Logger.debug("apiGetConnectionState packageName = " + packageName);
                // Short-circuit evaluation means the connection state is read only when both the
                // reader holder and the reader exist.
                boolean status = MainService.reader != null && MainService.reader.getReader() != null && MainService.reader.getReader().getConnectionState().equals(ConnectionState.Connected);

                // The state goes back as the int extra "data", with 1 for connected and 0 for
                // everything else.
                mainActivity.sendBroadcast(new Intent("com.drametix.tagAccess.get_connection_state_reply").putExtra("data", status ? 1 : 0).setPackage(packageName));
            }
        }
    }
}
