package com.drametix.tagaccess.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.config2.SettingKey;

/**
 * One DataWedge read on its way out: the stored find/replace, prefix, suffix and terminator are
 * put around its data. The <Timestamp>, <RSSI>, <GTIN> and <Serial> tokens of the prefix, suffix
 * and replacement are filled from this read by TagFormatter.
 */
public class OutputRecord {

    /**
     * Text of each terminator choice, in the order of the terminator array: None, CR, LF, CR/LF,
     * Tab.
     */
    private static final String[] TERMINATORS = {"", "\r", "\n", "\r\n", "\t"};

    private final SharedPreferences preferences;
    private final long timestamp;
    private final float rssi;
    private final String gtin;
    private final String serial;

    public OutputRecord(Context context, long timestamp, float rssi, String gtin, String serial) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.timestamp = timestamp;
        this.rssi = rssi;
        this.gtin = gtin;
        this.serial = serial;
    }

    /**
     * Text longer than maxLength is cut before the terminator is added.
     */
    public String format(String data, int maxLength) {
        TagFormatter formatter = new TagFormatter(getString(SettingKey.TIMESTAMP_DATA_WEDGE));

        String find = getString(SettingKey.FIND);
        if (!find.isEmpty()) {
            data = data.replace(find, expand(formatter, getString(SettingKey.REPLACE_BY)));
        }

        String output = expand(formatter, getString(SettingKey.PREFIX)) + data
                + expand(formatter, getString(SettingKey.SUFFIX));
        if (output.length() > maxLength) {
            output = output.substring(0, maxLength);
        }

        int terminator = preferences.getInt(SettingKey.TERMINATOR.getKey(), (Integer) SettingKey.TERMINATOR.getDefaultValue());
        return output + (terminator > 0 && terminator < TERMINATORS.length ? TERMINATORS[terminator] : "");
    }

    private String expand(TagFormatter formatter, String text) {
        return formatter.format(text, timestamp, rssi, gtin, serial);
    }

    private String getString(SettingKey key) {
        return preferences.getString(key.getKey(), (String) key.getDefaultValue());
    }
}
