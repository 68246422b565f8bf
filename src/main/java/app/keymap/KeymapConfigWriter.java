/*
 * Edits keys_config.txt by reading the whole JSON object, changing the enabled flag or one key
 * entry, and writing it all back. Both edits are synchronized on the single instance, so within
 * this process one edit's read and write are never split by another edit.
 */
package app.keymap;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Edits the key map exported to the app's external cache folder (the folder KeymapCtrl exports to
 * and imports from): keys_config.txt, a JSON object with "enabled" and the "keys" list.
 */
public class KeymapConfigWriter {
    private static KeymapConfigWriter instance;
    private final File configFile;

    private KeymapConfigWriter(Context context) {
        configFile = new File(context.getExternalCacheDir(), "keys_config.txt");
    }

    public static synchronized KeymapConfigWriter getInstance(Context context) {
        if (instance == null) {
            instance = new KeymapConfigWriter(context);
        }
        return instance;
    }

    private JSONObject read() throws Exception {
        if (!configFile.exists()) {
            // A missing file reads as disabled with an empty key list, and Files.write creates it
            // on the first edit.
            return new JSONObject().put("enabled", false).put("keys", new JSONArray());
        }
        return new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
    }

    private void write(JSONObject config) throws Exception {
        // Written with a two-space indent, replacing the whole file.
        Files.write(configFile.toPath(), config.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Unlike updateKey, this method lets failures reach the caller.
     */
    public synchronized void setKeyRemapEnabled(boolean enabled) throws Exception {
        JSONObject config = read();
        config.put("enabled", enabled);
        write(config);
    }

    /** Replaces the key with the same name, or adds it. */
    public synchronized void updateKey(KeymapEntry entry) {
        try {
            JSONObject config = read();
            JSONArray keys = config.optJSONArray("keys");
            if (keys == null) {
                keys = new JSONArray();
                config.put("keys", keys);
            }
            // Starting one past the end makes an unknown name append: with three keys and no
            // match, put(3, ...) adds a fourth. A match at 1 replaces that element, and only the
            // first match is used.
            int index = keys.length();
            for (int i = 0; i < keys.length(); i++) {
                if (entry.getName().equals(keys.getJSONObject(i).optString("name"))) {
                    index = i;
                    break;
                }
            }
            keys.put(index, entry.toJson());
            write(config);
        } catch (Exception e) {
            // Failures are logged rather than thrown, and nothing is written unless the key was
            // placed.
            Log.e("SDK.KeymapCtrl", "updateKey failed: " + e.getMessage());
        }
    }
}
