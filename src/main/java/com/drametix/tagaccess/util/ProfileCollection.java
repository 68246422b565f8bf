/*
 * Keeps ProfileItem objects in a map keyed by profile name and converts the whole set to and from
 * one JSON object, whose keys are profile names and whose values are per-profile JSON. Parsing
 * builds a fresh collection through add, and the JSON and String constructors copy its entries in
 * with clone. A rename goes through a JSON round trip to build a new item under the new key, which
 * keeps each map key equal to its item's name. Lookups of unknown names return null or do nothing
 * rather than throw.
 */
package com.drametix.tagaccess.util;

import com.drametix.lib.util.diagnotics.StringUtil;
import com.drametix.tagaccess.enums.DefaultReservedWord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public class ProfileCollection {
    private Map<String, ProfileItem> profileList;

    public ProfileCollection() {
        profileList = new HashMap<>();
    }

    public ProfileCollection(JSONObject profileCollection) throws Exception {
        profileList = new HashMap<>();
        // The parsed collection is only a temporary; clone takes its item references.
        clone(parseProfileCollection(profileCollection));
    }

    public ProfileCollection(String profileCollection) throws Exception {
        profileList = new HashMap<>();
        clone(parseProfileCollection(profileCollection));
    }

    /**
     * Clears first, then puts each of the other collection's items under the same key; the
     * ProfileItem instances are shared between both collections, not copied.
     */
    public void clone(ProfileCollection profileCollection) {
        profileList.clear();
        for (String profileName : profileCollection.profileNames()) {
            profileList.put(
                    profileName,
                    profileCollection.get(profileName)
            );
        }
    }

    public boolean hasProfile(String name) {
        return profileList.containsKey(name);
    }

    /**
     * Checks the name only against the reserved word list with exact, case-sensitive matching; it
     * does not look at which profiles exist.
     */
    public boolean isReservedWord(String name) {
        String[] words = DefaultReservedWord.getWords();
        for (String word : words) {
            if (word.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static ProfileCollection parseProfileCollection(JSONObject profileCollection) throws Exception {
        try {
            ProfileCollection result = new ProfileCollection();
            Iterator<String> profiles = profileCollection.keys();
            while (profiles.hasNext()) {
                String key = profiles.next();
                // Each value must itself be a JSON object, otherwise the JSONException is rethrown
                // below as a plain Exception. The outer key is not used: items are stored under
                // their own "name" field, so two entries with the same name leave only the later
                // one iterated.
                JSONObject jsonObject = profileCollection.getJSONObject(key);
                ProfileItem profileItem = ProfileItem.parseProfileItem(jsonObject);
                result.add(profileItem);
            }
            return result;
        } catch (JSONException e) {
            Logger.error(e.toString());
            // Callers see a generic Exception carrying the JSON error text.
            throw new Exception(e.toString());
        }
    }

    public static ProfileCollection parseProfileCollection(String profileCollection) throws Exception {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(profileCollection);
            return parseProfileCollection(jsonObject);
        } catch (JSONException e) {
            Logger.error(e.toString());
            throw new Exception(e.toString());
        }
    }

    public void add(ProfileItem profileItem) {
        // An item whose name is already present replaces the existing one.
        profileList.put(profileItem.getName(), profileItem);
    }

    public void remove(String name) {
        if (hasProfile(name)) {
            profileList.remove(name);
        }
    }

    public ProfileItem get(String name) {
        if (profileList.containsKey(name)) {
            return profileList.get(name);
        } else {
            return null;
        }
    }

    public Object get(String profileName, String jsonKey) {
        if (profileList.containsKey(profileName)) {
            return profileList.get(profileName).get(jsonKey);
        } else {
            return null;
        }
    }

    public void update(String profileName, String jsonKey, Object value) {
        if (profileList.containsKey(profileName)) {
            // The "name" key is routed to profileRename so the map key follows the new name; value
            // must be a String. Every other key updates the stored item in place through
            // ProfileItem.update.
            if (jsonKey.equals("name")) {
                Logger.error("Will change the profile name for jsonKey is name");
                profileRename(profileName, (String) value);
            } else {
                profileList.get(profileName).update(jsonKey, value);
            }
        }
    }

    public void profileRename(String oldName, String newName) {
        if (profileList.containsKey(oldName)) {
            // Collision is checked before emptiness, so renaming a profile to its own current name
            // logs "already exist" and changes nothing.
            if (!profileList.containsKey(newName)) {
                if (StringUtil.isNullOrEmpty(newName)) {
                    Logger.error("New name is empty");
                } else {
                    // The copy is built from the old item's JSON, so the old instance is left
                    // untouched and the new one is then stored under newName.
                    ProfileItem tmp = ProfileItem.parseProfileItem(get(oldName).toJSON());
                    tmp.setName(newName);
                    remove(oldName);
                    add(tmp);
                }
            } else {
                Logger.error("Profile: " + newName + " already exist");
            }
        } else {
            Logger.error("Could not find profile: " + oldName);
        }
    }

    public String[] profileNames() {
        // Order follows HashMap iteration, not insertion order.
        return profileList.keySet().toArray(new String[0]);
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, ProfileItem> entry : profileList.entrySet()) {
            ProfileItem profileItem = entry.getValue();
            try {
                // Keyed by the item's name, which matches its map key, so parseProfileCollection
                // can read this output back.
                result.put(profileItem.getName(), profileItem.toJSON());
            } catch (JSONException e) {
                Logger.error(e.toString());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
