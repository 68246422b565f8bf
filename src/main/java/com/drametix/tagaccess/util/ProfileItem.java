/*
 * Holds one reader profile: a required non-empty name plus UHF inventory settings as public fields
 * with defaults. get and update address each setting by a string key, and toJSON and
 * parseProfileItem use that same key set, so a profile written by toJSON reads back unchanged.
 * Enum settings appear as their constant names in both the JSON and the get results.
 * parseProfileItem requires every key and returns null when one is missing or has the wrong JSON
 * type.
 */
package com.drametix.tagaccess.util;

import com.drametix.lib.uhf.types.AlgorithmType;
import com.drametix.lib.uhf.types.BLFType;
import com.drametix.lib.uhf.types.Encoding;
import com.drametix.lib.uhf.types.Session;
import com.drametix.lib.uhf.types.TARIType;
import com.drametix.lib.uhf.types.Target;
import com.drametix.lib.util.diagnotics.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public class ProfileItem {
    /**
     * Assigned only through setName, so after construction it is never null or empty.
     */
    private String _name;
    public Target target = Target.A;
    public Session session = Session.S0;
    public Encoding encoding = Encoding.FM0;
    public TARIType tariType = TARIType.T_6_25;
    public BLFType blfType = BLFType.BLF_640;
    public AlgorithmType algorithm = AlgorithmType.DynamicQ;
    public boolean fastMode = false;
    public boolean toggleTarget = true;
    public int power = 17;
    public int inventoryTime = 200;
    public int idleTime = 0;
    public int startQ = 4;
    public int maxQ = 15;
    public int minQ = 0;

    /**
     * setName runs first, so a null or empty name throws before any setting is touched.
     */
    public ProfileItem(String name) {
        setName(name);
        init();
    }

    /**
     * Repeats the field initializer values; a default changed in one place must also be changed in
     * the other.
     */
    private void init() {
        target = Target.A;
        session = Session.S0;
        encoding = Encoding.FM0;
        tariType = TARIType.T_6_25;
        blfType = BLFType.BLF_640;
        algorithm = AlgorithmType.DynamicQ;
        fastMode = false;
        toggleTarget = true;
        power = 17;
        inventoryTime = 200;
        idleTime = 0;
        startQ = 4;
        maxQ = 15;
        minQ = 0;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        // Rejects null and empty names with IllegalArgumentException, leaving the current name as
        // it was.
        if (StringUtil.isNullOrEmpty(name)) {
            throw new IllegalArgumentException();
        } else {
            _name = name;
        }
    }

    /**
     * Keys "tari" and "blf" map to tariType and blfType. Enums come back as their name strings,
     * booleans and ints boxed, and an unknown key gives null.
     */
    public Object get(String jsonKey) {
        if (jsonKey.equals("name")) {
            return getName();
        } else if (jsonKey.equals("target")) {
            return target.name();
        } else if (jsonKey.equals("session")) {
            return session.name();
        } else if (jsonKey.equals("encoding")) {
            return encoding.name();
        } else if (jsonKey.equals("tari")) {
            return tariType.name();
        } else if (jsonKey.equals("blf")) {
            return blfType.name();
        } else if (jsonKey.equals("algorithm")) {
            return algorithm.name();
        } else if (jsonKey.equals("fastMode")) {
            return fastMode;
        } else if (jsonKey.equals("toggleTarget")) {
            return toggleTarget;
        } else if (jsonKey.equals("power")) {
            return power;
        } else if (jsonKey.equals("inventoryTime")) {
            return inventoryTime;
        } else if (jsonKey.equals("idleTime")) {
            return idleTime;
        } else if (jsonKey.equals("startQ")) {
            return startQ;
        } else if (jsonKey.equals("maxQ")) {
            return maxQ;
        } else if (jsonKey.equals("minQ")) {
            return minQ;
        } else {
            return null;
        }
    }

    /**
     * The value must match the setting's type: a String for name and the enum keys, a Boolean for
     * the two flags, and an Integer for the numbers. For example, update("power", 20L) throws
     * ClassCastException because a Long cannot be unboxed to int. An unknown enum name throws
     * IllegalArgumentException, and an unknown key is silently ignored.
     */
    public void update(String jsonKey, Object value) {
        if (jsonKey.equals("name")) {
            setName((String) value);
        } else if (jsonKey.equals("target")) {
            this.target = Target.valueOf(Target.class, (String) value);
        } else if (jsonKey.equals("session")) {
            this.session = Session.valueOf(Session.class, (String) value);
        } else if (jsonKey.equals("encoding")) {
            this.encoding = Encoding.valueOf(Encoding.class, (String) value);
        } else if (jsonKey.equals("tari")) {
            this.tariType = TARIType.valueOf(TARIType.class, (String) value);
        } else if (jsonKey.equals("blf")) {
            this.blfType = BLFType.valueOf(BLFType.class, (String) value);
        } else if (jsonKey.equals("algorithm")) {
            this.algorithm = AlgorithmType.valueOf(AlgorithmType.class, (String) value);
        } else if (jsonKey.equals("fastMode")) {
            this.fastMode = (boolean) value;
        } else if (jsonKey.equals("toggleTarget")) {
            this.toggleTarget = (boolean) value;
        } else if (jsonKey.equals("power")) {
            this.power = (int) value;
        } else if (jsonKey.equals("inventoryTime")) {
            this.inventoryTime = (int) value;
        } else if (jsonKey.equals("idleTime")) {
            this.idleTime = (int) value;
        } else if (jsonKey.equals("startQ")) {
            this.startQ = (int) value;
        } else if (jsonKey.equals("maxQ")) {
            this.maxQ = (int) value;
        } else if (jsonKey.equals("minQ")) {
            this.minQ = (int) value;
        }
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("name", _name);
            result.put("target", target.name());
            result.put("session", session.name());
            result.put("encoding", encoding.name());
            result.put("tari", tariType.name());
            result.put("blf", blfType.name());
            result.put("algorithm", algorithm.name());
            result.put("fastMode", fastMode);
            result.put("toggleTarget", toggleTarget);
            result.put("power", power);
            result.put("inventoryTime", inventoryTime);
            result.put("idleTime", idleTime);
            result.put("startQ", startQ);
            result.put("maxQ", maxQ);
            result.put("minQ", minQ);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return result;
    }

    public static ProfileItem parseProfileItem(JSONObject jsonProfile) {
        try {
            // A missing key or a value of the wrong JSON type raises JSONException, which is
            // caught and yields null. An empty name instead throws IllegalArgumentException from
            // the constructor, and that is not caught here.
            ProfileItem result = new ProfileItem(jsonProfile.getString("name"));
            // Enum strings must match a constant name exactly; otherwise Enum.valueOf throws
            // IllegalArgumentException, which propagates to the caller.
            result.target = Target.valueOf(Target.class, jsonProfile.getString("target"));
            result.session = Session.valueOf(Session.class, jsonProfile.getString("session"));
            result.encoding = Encoding.valueOf(Encoding.class, jsonProfile.getString("encoding"));
            result.tariType = TARIType.valueOf(TARIType.class, jsonProfile.getString("tari"));
            result.blfType = BLFType.valueOf(BLFType.class, jsonProfile.getString("blf"));
            result.algorithm = AlgorithmType.valueOf(AlgorithmType.class, jsonProfile.getString("algorithm"));
            result.fastMode = jsonProfile.getBoolean("fastMode");
            result.toggleTarget = jsonProfile.getBoolean("toggleTarget");
            result.power = jsonProfile.getInt("power");
            result.inventoryTime = jsonProfile.getInt("inventoryTime");
            result.idleTime = jsonProfile.getInt("idleTime");
            result.startQ = jsonProfile.getInt("startQ");
            result.maxQ = jsonProfile.getInt("maxQ");
            result.minQ = jsonProfile.getInt("minQ");
            return result;
        } catch (JSONException e) {
            Logger.error(e.toString());
            return null;
        }
    }

    public static ProfileItem parseProfileItem(String jsonProfile) {
        try {
            // Text that is not valid JSON is logged and yields null, the same result as a missing
            // key.
            return parseProfileItem(new JSONObject(jsonProfile));
        } catch (JSONException e) {
            Logger.error(e.toString());
            return null;
        }
    }
}
