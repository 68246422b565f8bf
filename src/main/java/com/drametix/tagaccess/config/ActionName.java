/*
 * Defines string constants used as action names, in two naming families: drametix.service.* names
 * for data, status, keyboard and settings operations, and com.drametix.tagAccess.* names for
 * import, export, reset and trigger-key requests.
 */
package com.drametix.tagaccess.config;

public class ActionName
{
    public static final String apiData = "drametix.service.data";
    public static final String apiServiceStatus = "drametix.service.status";
    public static final String apiStartDataWedge = "drametix.service.start_data_wedge";
    public static final String apiStopDataWedge = "drametix.service.stop_data_wedge";
    /**
     * These three have no "drametix.service." prefix, unlike their neighbours.
     */
    public static final String apiSetConnectionStatus = "set_connection_status";
    public static final String apiExpandDeviceInfo = "expand_device_info";
    public static final String apiBatteryState = "battery_state";
    /**
     * The keyboard-related names share an extra "keyboard." segment after the service prefix.
     */
    public static final String serviceKeyboardInput = "drametix.service.keyboard.input";
    public static final String serviceImeStatus = "drametix.service.keyboard.status";
    public static final String serviceImeRespond = "drametix.service.keyboard.respond";
    public static final String serviceImportSetting = "drametix.service.import_setting";
    public static final String serviceExportSetting = "drametix.service.export_setting";
    /**
     * Each com.drametix.tagAccess request name is paired with a reply name formed by appending
     * ".reply", e.g. apiImport and apiImportReply, so rename both members of a pair together.
     */
    public static final String apiImport = "com.drametix.tagAccess.import";
    public static final String apiImportReply = "com.drametix.tagAccess.import.reply";
    public static final String apiExport = "com.drametix.tagAccess.export";
    public static final String apiExportReply = "com.drametix.tagAccess.export.reply";
    public static final String apiReset = "com.drametix.tagAccess.reset";
    public static final String apiResetReply = "com.drametix.tagAccess.reset.reply";
    public static final String apiTriggerKeyStart = "com.drametix.tagAccess.triggerKey_start";
    public static final String apiTriggerKeyStartReply = "com.drametix.tagAccess.triggerKey_start.reply";
    public static final String apiTriggerKeyEnd = "com.drametix.tagAccess.triggerKey_end";
    public static final String apiTriggerKeyEndReply = "com.drametix.tagAccess.triggerKey_end.reply";
    /**
     * Uses the drametix.service prefix even though it sits after the com.drametix.tagAccess pairs.
     */
    public static final String serviceResetSetting = "drametix.service.reset_setting";

}
