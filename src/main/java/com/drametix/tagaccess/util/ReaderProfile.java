/*
 * Holds one named set of reader inventory settings and converts it to and from a flat JSON object
 * with one key per field. fromJson starts from a freshly constructed profile with default values
 * and overwrites every field, except ModuleProfile, which keeps its default when absent. setField
 * applies one key and value, toJson writes all fields, and setName validates the name wherever it
 * is set.
 */
package com.drametix.tagaccess.util;

import app.bluetooth.support.NumericStrings;

import rfid.reader.config.BacklinkFrequency;
import rfid.reader.config.HopMode;
import rfid.reader.config.InventoryFlag;
import rfid.reader.config.SessionId;
import rfid.reader.config.TagEncoding;
import rfid.reader.config.TariValue;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public class ReaderProfile {
    private String name;
    public InventoryFlag target;
    public SessionId session;
    public TagEncoding encoding;
    public TariValue tari;
    public BacklinkFrequency blf;
    public HopMode algorithm;
    public boolean fastMode;
    public boolean toggleTarget;
    public int moduleProfile;
    public int power;
    public int inventoryTime;
    public int idleTime;
    public int startQ;
    public int maxQ;
    public int minQ;

    /**
     * Each field gets the same default here and again in resetDefaults; a null or empty
     * profileName makes setName throw.
     */
    public ReaderProfile(String profileName) {
        target = InventoryFlag.A;
        session = SessionId.S0;
        encoding = TagEncoding.FM0;
        tari = TariValue.T_6_25;
        blf = BacklinkFrequency.BLF_640;
        algorithm = HopMode.DynamicQ;
        fastMode = false;
        toggleTarget = true;
        moduleProfile = 0;
        power = 17;
        inventoryTime = 200;
        idleTime = 0;
        startQ = 4;
        maxQ = 15;
        minQ = 0;

        setName(profileName);
        resetDefaults();
    }

    /**
     * Returns null when a required key is missing or has the wrong JSON type. An enum string
     * naming no constant makes Enum.valueOf throw IllegalArgumentException, as does an empty name
     * in setName; neither is caught here, so both reach the caller.
     */
    public static ReaderProfile fromJson(JSONObject profileObj) {
        try {
            String name = profileObj.getString("name");
            ReaderProfile config = new ReaderProfile(name);
            // Enums are stored by constant name, e.g. "S0" for SessionId.S0, matching what toJson
            // writes.
            config.target = Enum.valueOf(InventoryFlag.class, profileObj.getString("target"));
            config.session = Enum.valueOf(SessionId.class, profileObj.getString("session"));
            config.encoding = Enum.valueOf(TagEncoding.class, profileObj.getString("encoding"));
            config.tari = Enum.valueOf(TariValue.class, profileObj.getString("tari"));
            config.blf = Enum.valueOf(BacklinkFrequency.class, profileObj.getString("blf"));
            config.algorithm = Enum.valueOf(HopMode.class, profileObj.getString("algorithm"));
            config.fastMode = profileObj.getBoolean("fastMode");
            config.toggleTarget = profileObj.getBoolean("toggleTarget");
            config.power = profileObj.getInt("power");
            config.inventoryTime = profileObj.getInt("inventoryTime");
            config.idleTime = profileObj.getInt("idleTime");
            config.startQ = profileObj.getInt("startQ");
            config.maxQ = profileObj.getInt("maxQ");
            config.minQ = profileObj.getInt("minQ");

            // isNull is true for a missing key as well as a JSON null, so objects without
            // ModuleProfile load with moduleProfile 0.
            if(!profileObj.isNull("ModuleProfile")){
                config.moduleProfile = profileObj.getInt("ModuleProfile");
            }

            return config;
        } catch (JSONException e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * These defaults are what fromJson keeps for any field it does not overwrite, which is only
     * moduleProfile.
     */
    private void resetDefaults(){
        target = InventoryFlag.A;
        session = SessionId.S0;
        encoding = TagEncoding.FM0;
        tari = TariValue.T_6_25;
        blf = BacklinkFrequency.BLF_640;
        algorithm = HopMode.DynamicQ;
        fastMode = false;
        toggleTarget = true;
        moduleProfile = 0;
        power = 17;
        inventoryTime = 200;
        idleTime = 0;
        startQ = 4;
        maxQ = 15;
        minQ = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        // Every profile therefore has a non-empty name to serve as its ProfileManager map key.
        if (NumericStrings.isNullOrEmpty(newName)) {
            throw new IllegalArgumentException();
        }
        name = newName;
    }

    public JSONObject toJson() {
        JSONObject profileObj = new JSONObject();
        try {
            profileObj.put("name", name);
            profileObj.put("target", target.name());
            profileObj.put("session", session.name());
            profileObj.put("encoding", encoding.name());
            profileObj.put("tari", tari.name());
            profileObj.put("blf", blf.name());
            profileObj.put("algorithm", algorithm.name());
            profileObj.put("fastMode", fastMode);
            profileObj.put("toggleTarget", toggleTarget);
            // Written under the capitalized key ModuleProfile, the same spelling fromJson and
            // setField read.
            profileObj.put("ModuleProfile", moduleProfile);
            profileObj.put("power", power);
            profileObj.put("inventoryTime", inventoryTime);
            profileObj.put("idleTime", idleTime);
            profileObj.put("startQ", startQ);
            profileObj.put("maxQ", maxQ);
            profileObj.put("minQ", minQ);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return profileObj;
    }

    /**
     * Keys match the toJson names. Integer fields need a boxed Integer and booleans a Boolean, or
     * the cast throws ClassCastException; enum fields take the constant name as a String, e.g.
     * setField("tari", "T_6_25"). An unknown key is logged at debug level and ignored.
     */
    public void setField(String key, Object value) {
        switch (key) {
            case "target": target = Enum.valueOf(InventoryFlag.class, (String) value); break;
            case "session": session = Enum.valueOf(SessionId.class, (String) value); break;
            case "encoding": encoding = Enum.valueOf(TagEncoding.class, (String) value); break;
            case "power": power = (Integer) value; break;
            case "ModuleProfile":   moduleProfile = (Integer) value; break;
            case "algorithm": algorithm = Enum.valueOf(HopMode.class, (String) value); break;
            case "tari": tari = Enum.valueOf(TariValue.class, (String) value); break;
            case "blf": blf = Enum.valueOf(BacklinkFrequency.class, (String) value); break;
            case "inventoryTime": inventoryTime = (Integer) value; break;
            case "idleTime": idleTime = (Integer) value; break;
            case "fastMode": fastMode = (Boolean) value; break;
            case "toggleTarget": toggleTarget = (Boolean) value; break;
            case "startQ": startQ = (Integer) value; break;
            case "maxQ": maxQ = (Integer) value; break;
            case "minQ": minQ = (Integer) value; break;
            // Goes through setName's validation, but changes only this object; a ProfileManager
            // holding it keeps the old map key.
            case "name": setName((String) value); break;
            default: Logger.debug("Unknown key: " + key);
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
