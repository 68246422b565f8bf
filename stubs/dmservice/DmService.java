// Stand-in for the device-manager service (package com.drametix.dmservice) of the HT730 and PA768:
// pogo power, UART clock and UART path (action com.drametix.dmservice.action.pogo) and the key remap
// (action com.drametix.dmservice.action.keymap), plus the hardware events it stands for: the RG768
// gun being attached or detached (com.drametix.EXTENDED_PORT) and a key press going through the
// key map. The RfidApi stand-in asks it whether the radio on a UART is powered.
package dmservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import dmservice.aidl.KeyremapCtrlAidl;
import dmservice.aidl.PogoCtrlAidl;

public class DmService extends Service {
    public static final String PACKAGE = "com.drametix.dmservice";
    public static final String ACTION_POGO = "com.drametix.dmservice.action.pogo";
    public static final String ACTION_KEYMAP = "com.drametix.dmservice.action.keymap";
    public static final int VERSION_CODE = 10208;

    private static final String UART_DEVICE = "/dev/ttyS1";

    private static boolean power = false;
    private static boolean clock = false;
    private static boolean radioPresent = true;

    // Key map: key name -> entry as in keys_config.txt
    private static boolean keyRemapEnabled = false;
    private static final Map<String, JSONObject> keys = new LinkedHashMap<>();

    static {
        reset();
    }

    /** Back to the state after a boot: power and clock off, gun attached, the device's own key map. */
    public static synchronized void reset() {
        power = false;
        clock = false;
        radioPresent = true;
        keyRemapEnabled = false;
        keys.clear();
        keys.put("SCAN_GUN", entry("SCAN_GUN", "294"));
    }

    private static JSONObject entry(String name, String code) {
        try {
            return new JSONObject().put("name", name).put("code", code).put("wakeup", 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle result(int code, String msg) {
        Bundle b = new Bundle();
        b.putInt("errorCode", code);
        b.putString("errorMsg", msg);
        return b;
    }

    /** True when the radio on this UART is there, powered and clocked. */
    public static synchronized boolean isUartReachable(String port) {
        return power && clock && radioPresent && UART_DEVICE.equals(port);
    }

    public static synchronized boolean isPowered() {
        return power;
    }

    /** Plugs or unplugs the RG768 gun and sends the extended port broadcast. */
    public static void attachGun(Context context, boolean attached) {
        synchronized (DmService.class) {
            radioPresent = attached;
        }
        Intent intent = new Intent("com.drametix.EXTENDED_PORT");
        intent.putExtra("EXTRA_EXTENDED_STATE", attached ? 1 : 0);
        context.sendBroadcast(intent);
    }

    /** The broadcast a key with this code sends through the key map, or null when it is not remapped. */
    public static synchronized String mappedAction(String keyCode, boolean down) {
        if (!keyRemapEnabled) {
            return null;
        }
        for (JSONObject key : keys.values()) {
            if (keyCode.equals(key.optString("code"))) {
                JSONObject action = key.optJSONObject(down ? "keyDown" : "keyUp");
                return action == null ? null : action.optString("action", null);
            }
        }
        return null;
    }

    /** Presses or releases a key: a remapped key sends its broadcast with its parameters. */
    public static boolean pressKey(Context context, String keyCode, boolean down) {
        Intent intent;
        synchronized (DmService.class) {
            String action = mappedAction(keyCode, down);
            if (action == null) {
                return false;
            }
            intent = new Intent(action);
            for (JSONObject key : keys.values()) {
                JSONObject params = keyCode.equals(key.optString("code")) ? key.optJSONObject(down ? "keyDown" : "keyUp").optJSONObject("params") : null;
                for (Iterator<String> it = params == null ? null : params.keys(); it != null && it.hasNext(); ) {
                    String name = it.next();
                    intent.putExtra(name, params.optString(name));
                }
            }
        }
        context.sendBroadcast(intent);
        return true;
    }

    private static synchronized Bundle exportKeys(String folderPath) {
        try {
            File folder = new File(folderPath);
            folder.mkdirs();
            JSONArray list = new JSONArray();
            StringBuilder defaults = new StringBuilder();
            for (JSONObject key : keys.values()) {
                list.put(key);
                defaults.append(key.getString("name")).append('=').append(key.getString("code")).append('\n');
            }
            JSONObject config = new JSONObject().put("enabled", keyRemapEnabled).put("keys", list);
            Files.write(new File(folder, "keys_config.txt").toPath(), config.toString(2).getBytes(StandardCharsets.UTF_8));
            Files.write(new File(folder, "default_keycodes.txt").toPath(), defaults.toString().getBytes(StandardCharsets.UTF_8));
            return result(0, "Success");
        } catch (Exception e) {
            return result(1, "Export failed: " + e.getMessage());
        }
    }

    private static synchronized Bundle importKeys(String folderPath) {
        try {
            String text = new String(Files.readAllBytes(new File(folderPath, "keys_config.txt").toPath()), StandardCharsets.UTF_8);
            JSONObject config = new JSONObject(text);
            JSONArray list = config.getJSONArray("keys");
            Map<String, JSONObject> imported = new LinkedHashMap<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject key = list.getJSONObject(i);
                imported.put(key.getString("name"), key);
            }
            keys.clear();
            keys.putAll(imported);
            keyRemapEnabled = config.optBoolean("enabled", false);
            return result(0, "Success");
        } catch (Exception e) {
            return result(1, "Import failed: " + e.getMessage());
        }
    }

    private final PogoCtrlAidl.PogoCtrlStub pogo = new PogoCtrlAidl.PogoCtrlStub() {
        @Override
        public Bundle getInfo() {
            synchronized (DmService.class) {
                if (!power) {
                    return result(1, "Pogo power is off");
                }
                clock = true;
            }
            return result(0, "");
        }

        @Override
        public Bundle getConfig() {
            synchronized (DmService.class) {
                clock = false;
            }
            return result(0, "");
        }

        @Override
        public Bundle getStatus() {
            synchronized (DmService.class) {
                power = true;
            }
            return result(0, "");
        }

        @Override
        public Bundle getState() {
            synchronized (DmService.class) {
                power = false;
                clock = false;
            }
            return result(0, "");
        }

        @Override
        public Bundle getSettings() {
            Bundle b = result(0, "");
            b.putString("UART", "ute://" + UART_DEVICE);
            return b;
        }
    };

    private final KeyremapCtrlAidl.KeyremapCtrlStub keyremap = new KeyremapCtrlAidl.KeyremapCtrlStub() {
        @Override
        public Bundle unmapKey(String folderPath) {
            return exportKeys(folderPath);
        }

        @Override
        public Bundle remapKey(String folderPath) {
            return importKeys(folderPath);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (ACTION_POGO.equals(intent.getAction())) {
            return pogo;
        }
        if (ACTION_KEYMAP.equals(intent.getAction())) {
            return keyremap;
        }
        return null;
    }
}
