/*
 * Holds a set of reader profiles keyed by profile name and converts the set to and from a JSON
 * object whose values are serialized profiles. The map key is kept equal to each profile's own
 * name: addProfile uses getName, and renames go through renameProfile, which replaces the entry
 * rather than editing the profile in place. Lookups return null or false for unknown names, and
 * updates to unknown names are ignored.
 */
package com.drametix.tagaccess.util;

import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.config2.Language;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public class ProfileManager {
    private Map<String, ReaderProfile> profiles;

    public ProfileManager() {
        this.profiles = new HashMap<>();
    }

    public static ProfileManager fromJsonString(String jsonStr) throws Exception {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            return fromJsonObject(jsonObj);
        } catch (JSONException e) {
            Logger.error(e.toString());
            // JSON syntax errors are rethrown as a plain Exception carrying the JSONException
            // text.
            throw new Exception(e.toString());
        }
    }

    public static ProfileManager fromJsonObject(JSONObject jsonObj) throws Exception {
        try {
            ProfileManager manager = new ProfileManager();
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The JSON key only appears in the error message; the map key comes from the
                // profile's own name field, so two entries with the same inner name collapse into
                // one.
                JSONObject profileObj = jsonObj.getJSONObject(key);
                ReaderProfile profile = ReaderProfile.fromJson(profileObj);
                // ReaderProfile.fromJson returns null on a missing or mistyped field, which aborts
                // the whole load instead of skipping that entry.
                if (profile == null) {
                    throw new Exception("Invalid profile: " + key);
                }
                manager.addProfile(profile);
            }
            return manager;
        } catch (JSONException e) {
            Logger.error(e.toString());
            throw new Exception(e.toString());
        }
    }

    public void addProfile(ReaderProfile profile) {
        // A profile whose name is already present replaces the earlier one.
        profiles.put(profile.getName(), profile);
    }

    public ReaderProfile getProfile(String profileName) {
        return profiles.getOrDefault(profileName, null);
    }

    public boolean hasProfile(String profileName) {
        return profiles.containsKey(profileName);
    }

    /**
     * Exact, case-sensitive match against each label from Language.getLabels(); stored profiles
     * are not consulted.
     */
    public boolean isReservedName(String profileName) {
        String[] labels = Language.getLabels();
        for (String label : labels) {
            if (label.equals(profileName)) {
                return true;
            }
        }
        return false;
    }

    public String[] getProfileNames() {
        // Order follows the HashMap and is not guaranteed.
        return profiles.keySet().toArray(new String[0]);
    }

    public void removeProfile(String profileName) {
        if (hasProfile(profileName)) {
            profiles.remove(profileName);
        }
    }

    public void renameProfile(String oldName, String newName) {
        String errorMsg;
        if (profiles.containsKey(oldName)) {
            if (!profiles.containsKey(newName)) {
                if (!NumericStrings.isNullOrEmpty(newName)) {
                    // The JSON round trip builds a separate object, so the instance held under
                    // oldName keeps its name; setName then applies the new one.
                    ReaderProfile newProfile = ReaderProfile.fromJson(getProfile(oldName).toJson());
                    newProfile.setName(newName);

                    removeProfile(oldName);
                    addProfile(newProfile);
                    return;
                } else {
                    errorMsg = "New name is empty";
                }
            } else {
                errorMsg = "Profile: " + newName + " already exist";
            }
        } else {
            errorMsg = "Could not find profile: " + oldName;
        }
        // A rejected rename is only logged; nothing is thrown and the map is unchanged.
        Logger.error(errorMsg);
    }

    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        Iterator<Map.Entry<String, ReaderProfile>> iterator = profiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ReaderProfile> entry = iterator.next();
            try {
                // A profile that fails to serialize is logged and left out of the result.
                jsonObj.put(entry.getKey(), entry.getValue().toJson());
            } catch (JSONException e) {
                Logger.error(e.toString());
            }
        }
        return jsonObj;
    }

    public void setProfileField(String name, String key, Object value){
        if (profiles.containsKey(name)) {
            // Routed through renameProfile so the map key moves with the name; setField("name")
            // alone would leave the profile under its old key.
            if(key.equals("name")){
                Logger.error("Will change the profile name for jsonKey is name");
                renameProfile(name, (String) value);
            } else {
                profiles.get(name).setField(key, value);
            }
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
