/*
 * Maps each stored setting to its preference key string and its default, and lets callers check
 * whether a raw key string belongs to one of them. The private constructor builds each constant
 * once, its two fields never change, and getKey and getDefaultValue hand them out. isKnownKey
 * scans every constant by its key text. The Java type of each default comes from its literal: true
 * and false box to Boolean, bare numbers to Integer and quoted text to String.
 */
package com.drametix.tagaccess.config2;

/**
 * Every stored setting: its SharedPreferences key and its default value. The default's type
 * (Boolean, Integer or String) is the type the key is saved and read with, and the one that
 * export, import and reset go by.
 */
public enum SettingKey {
    /**
     * The first argument is the text stored on disk. Renaming a key string, unlike renaming the
     * constant, leaves values saved earlier under the old text, where isKnownKey no longer finds
     * them.
     */
    MODULE("module", "RP902"),
    HOME_DEVICE_NAME("homeDeviceName", ""),
    HOME_DEVICE_ADDRESS("homeDeviceAddress", ""),
    /**
     * Defaults such as "{}" and "[]" are JSON text held as a String, so these keys hold a String
     * and not a structured value.
     */
    LIST_CONNECTED("listConnected", "{}"),
    AUTO_START("autoStart", false),
    AUTO_LAUNCH("autoLaunch", ""),
    TEMPERATURE_UNIT("temperatureUnit", true),
    SETTING_PWD("settingPWD", ""),
    REQUEST_LIST("requestList", "[]"),
    PROFILE_LIST("profileList", "{}"),
    PROFILE_LIST_HT730("profileListHt730", "{}"),
    PROFILE_LIST_RG768("profileListRg768", "{}"),
    PROFILE_LIST_RG760("profileListRg760", "{}"),
    INVENTORY_PROFILE("inventoryProfile", "Default"),
    INVENTORY_PROFILE_HT730("inventoryProfileHt730", "Default"),
    INVENTORY_PROFILE_RG768("inventoryProfileRg768", "Default"),
    INVENTORY_PROFILE_RG760("inventoryProfileRg760", "Default"),
    INVENTORY_PROFILE_GTIN("inventoryProfileGTIN", "Default"),
    INVENTORY_PROFILE_GTIN_HT730("inventoryProfileGTINHt730", "Default"),
    INVENTORY_PROFILE_GTIN_RG768("inventoryProfileGTINRg768", "Default"),
    SCAN_MATCH_PROFILE_GTIN("scanMatchProfileGTIN", "Default"),
    SCAN_MATCH_PROFILE_GTIN_HT730("scanMatchProfileGTINHt730", "Default"),
    SCAN_MATCH_PROFILE_GTIN_RG768("scanMatchProfileGTINRg768", "Default"),
    DATA_WEDGE_PROFILE("dataWedgeProfile", "Default"),
    DATA_WEDGE_PROFILE_HT730("dataWedgeProfileHt730", "Default"),
    DATA_WEDGE_PROFILE_RG768("dataWedgeProfileRg768", "Default"),
    DATA_WEDGE_PROFILE_RG760("dataWedgeProfileRg760", "Default"),
    TAG_OPERATION_PROFILE("tagOperationProfile", "Default-Tag Operation"),
    TAG_OPERATION_PROFILE_HT730("tagOperationProfileHt730", "Default-Tag Operation"),
    TAG_OPERATION_PROFILE_RG768("tagOperationProfileRg768", "Default-Tag Operation"),
    TAG_OPERATION_PROFILE_RG760("tagOperationProfileRg760", "Default-Tag Operation"),
    TAG_FINDER_PROFILE("tagFinderProfile", "Default"),
    TAG_FINDER_PROFILE_HT730("tagFinderProfileHt730", "Default"),
    TAG_FINDER_PROFILE_RG768("tagFinderProfileRg768", "Default"),
    TAG_FINDER_PROFILE_RG760("tagFinderProfileRg760", "Default"),
    INVENTORY_BEEPER("inventoryBeeper", true),
    INVENTORY_EPC_FILTER("inventoryEPCFilter", false),
    /**
     * The quotes matter: "-50" here and "0" for DURATION make these keys String-typed although
     * they hold numbers, while the bare 2 of OFFSET_EPC makes that key Integer. Switching a
     * default from one form to the other changes the type the key is read and written with.
     */
    INVENTORY_EPC_FILTER_VARIABLE("inventoryEPCFilterVariable", "-50"),
    TIMESTAMP_INVENTORY("timestampInventory", "<yyyy>-<MM>-<dd> <HH>:<mm>:<ss>"),
    OUTPUT_STRING("outputString", "<EPC>"),
    CHECKED_EPC("checkedEPC", true),
    CHECKED_TID("checkedTID", true),
    CHECKED_USER("checkedUser", true),
    CHECKED_ACCESS("checkedAccess", false),
    CHECKED_KILL("checkedKill", false),
    ENCODING_EPC("encodingEPC", false),
    ENCODING_USER("encodingUser", false),
    ENCODING_ACCESS("encodingAccess", false),
    ENCODING_KILL("encodingKill", false),
    /**
     * The EPC defaults, offset 2 and length 6, match the numbers written in the
     * HOME_DEVICE_DATA_RANGE and CUSTOM_DEVICE_DATA_RANGE defaults. Those two are plain Strings
     * and are not derived from these keys.
     */
    OFFSET_EPC("offsetEPC", 2),
    LENGTH_EPC("lengthEPC", 6),
    OFFSET_TID("offsetTID", 0),
    LENGTH_TID("lengthTID", 6),
    OFFSET_USER("offsetUser", 0),
    LENGTH_USER("lengthUser", 4),
    ENABLE_DATA_WEDGE("enableDataWedge", true),
    BEEP_ON_READ("beepOnRead", true),
    VIBRATE_ON_READ("vibrateOnRead", false),
    READ_ONCE("readOnce", false),
    /**
     * Among the Integer defaults from here down, HOME_BEEPER and CUSTOM_BEEPER start at 3 and
     * AUTO_SWITCH_OPERATING_MODE starts at 1; the rest start at 0.
     */
    OUTPUT_METHOD("outputMethod", 0),
    DURATION("duration", "0"),
    OUTPUT_ENCODING("outputEncoding", false),
    OUTPUT_SGTIN_ENCODING("outputSgtinEncoding", false),
    SGTIN_DATA_WEDGE("sgtinDataWedge", "<GTIN>,<Serial>"),
    TIMESTAMP_DATA_WEDGE("timestampDataWedge", "<yyyy>-<MM>-<dd> <HH>:<mm>:<ss>"),
    DATA_EDITING_TYPE("dataEditingType", false),
    DATA_EDITING_RULES("dataEditingRules", ""),
    PREFIX("prefix", ""),
    SUFFIX("suffix", ""),
    TERMINATOR("terminator", 0),
    FIND("find", ""),
    REPLACE_BY("replaceBy", ""),
    INTENT_ACTION("intentAction", ""),
    INTENT_KEY("intentKey", "data"),
    INTENT_TYPE("intentType", "type"),
    INTENT_LENGTH("intentLength", "length"),
    INTENT_BYTE_ARRAY("intentByteArray", "byteArray"),
    INTENT_TIMESTAMP("intentTimestamp", "timestamp"),
    INTENT_RSSI("intentRSSI", "rssi"),
    ENABLE_INTENT_TYPE("enableIntentType", false),
    ENABLE_INTENT_LENGTH("enableIntentLength", false),
    ENABLE_INTENT_BYTE_ARRAY("enableIntentByteArray", false),
    ENABLE_INTENT_TIMESTAMP("enableIntentTimestamp", false),
    ENABLE_INTENT_RSSI("enableIntentRSSI", false),
    HOME_BEEPER("homeBeeper", 3),
    HOME_VIBRATOR("homeVibrator", true),
    HOME_AUTO_POWER_OFF("homeAutoPowerOff", 0),
    HOME_AUTO_SCREEN_OFF("homeAutoScreenOff", 0),
    HOME_DEVICE_READ_MODE("homeDeviceReadMode", 0),
    HOME_DEVICE_FORMAT("homeDeviceFormat", 0),
    HOME_DEVICE_TERMINATOR("homeDeviceTerminator", 0),
    HOME_DEVICE_TAG_INFO("homeDeviceTagInfo", 0),
    HOME_DEVICE_DATA_RANGE("homeDeviceDataRange", "Offset : 2, Length: 6"),
    HOME_GLOBAL_BAND("homeGlobalBand", 0),
    HOME_GLOBAL_BAND_HT730("homeGlobalBandHt730", 0),
    HOME_GLOBAL_BAND_RG768("homeGlobalBandRg768", 0),
    AUTO_CONFIGURE("autoConfigure", false),
    CUSTOM_BEEPER("customBeeper", 3),
    CUSTOM_VIBRATOR("customVibrator", true),
    CUSTOM_AUTO_POWER_OFF("customAutoPowerOff", 0),
    CUSTOM_AUTO_SCREEN_OFF("customAutoScreenOff", 0),
    CUSTOM_DEVICE_READ_MODE("customDeviceReadMode", 0),
    CUSTOM_DEVICE_FORMAT("customDeviceFormat", 0),
    CUSTOM_DEVICE_TERMINATOR("customDeviceTerminator", 0),
    CUSTOM_DEVICE_TAG_INFO("customDeviceTagInfo", 0),
    CUSTOM_DEVICE_DATA_RANGE("customDeviceDataRange", "Offset : 2, Length: 6"),
    AUTO_SYNC_TIME("autoSyncTime", true),
    AUTO_SWITCH_OPERATING_MODE("autoSwitchOperatingMode", 1),
    ;

    /**
     * isKnownKey compares against this text case-sensitively, so "module" is a known key and
     * "Module" is not.
     */
    private final String key;
    /**
     * Held as Object so that one enum covers Boolean, Integer and String defaults; a caller has to
     * check or cast the type before using the value.
     */
    private final Object defaultValue;

    SettingKey(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * True when some constant is stored under this key; import takes only such keys.
     */
    public static boolean isKnownKey(String key) {
        // A linear scan over all constants on each call. It calls equals on the constant's key, so
        // a null argument simply never matches.
        for (SettingKey setting : SettingKey.values()) {
            if (setting.getKey().equals(key)) {
                return true;
            }
        }
        // Reached when no constant matches, which includes null and any text that differs from a
        // key only in case.
        return false;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
