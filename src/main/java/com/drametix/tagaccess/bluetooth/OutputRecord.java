package com.drametix.tagaccess.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One DataWedge read on its way out: the stored find/replace, or with the data-editing type on the
 * data-editing rules, edit its data, then the prefix, suffix and terminator are put around it. The
 * <Timestamp>, <RSSI>, <GTIN> and <Serial> tokens of the prefix, suffix, replacement and rule
 * contents are filled from this read by TagFormatter.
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
        if (preferences.getBoolean(SettingKey.DATA_EDITING_TYPE.getKey(), false)) {
            data = applyRules(formatter, data);
        } else if (!find.isEmpty()) {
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

    /**
     * The enabled rules of the DataWedge group, in their stored order. A rule that applies only to
     * data matching its regex skips other data. Indexes count from 1 (INPUT from 0, before the
     * first character) and are cut at the end of the data. A rule whose regex or replacement does
     * not compile is passed over like one whose regex does not match.
     */
    private String applyRules(TagFormatter formatter, String data) {
        ArrayList<FilterConfig> rules = null;
        try {
            rules = new ObjectMapper().readValue(getString(SettingKey.DATA_EDITING_RULES), FormatConfig.class)
                    .findRules(ScanMode.DataWedge.getValue());
        } catch (Exception e) {
            org.tinylog.Logger.error(e.getMessage());
        }
        nextRule:
        for (int i = 0; rules != null && i < rules.size(); i++) {
            FilterConfig rule = rules.get(i);
            ArrayList<Rule> actions = rule.getActions();
            String before = data;
            if (!rule.isEnabled() || actions == null
                    || (rule.isFilterOnly() && !matches(rule.getRegex(), data))) {
                continue;
            }
            for (Rule action : actions) {
                if (!action.isEnabled()) {
                    continue;
                }
                int start = Math.min(Math.max(action.getIndex() - 1, 0), data.length());
                int end = Math.min(start + Math.max(action.getLength(), 0), data.length());
                switch (action.getAction().toUpperCase(Locale.ROOT)) {
                    case "INPUT":
                        start = Math.min(action.getIndex(), data.length());
                        data = data.substring(0, start) + expand(formatter, action.getContent()) + data.substring(start);
                        break;
                    case "REPLACE":
                        data = data.substring(0, start) + expand(formatter, action.getContent()) + data.substring(end);
                        break;
                    case "SWITCH":
                        String part = data.substring(start, end);
                        data = data.substring(0, start) + (action.getSymbolCase() == 1
                                ? part.toLowerCase(Locale.US) : part.toUpperCase(Locale.US)) + data.substring(end);
                        break;
                    case "REGEX":
                        try {
                            if (!rule.getRegex().isEmpty()) {
                                data = data.replaceAll(rule.getRegex(), action.getRegexReplace());
                            }
                        } catch (RuntimeException e) {
                            data = before;
                            continue nextRule;
                        }
                        break;
                }
            }
        }
        return data;
    }

    private static boolean matches(String regex, String data) {
        try {
            return Pattern.compile(regex).matcher(data).find();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String expand(TagFormatter formatter, String text) {
        return formatter.format(text, timestamp, rssi, gtin, serial);
    }

    private String getString(SettingKey key) {
        return preferences.getString(key.getKey(), (String) key.getDefaultValue());
    }
}
