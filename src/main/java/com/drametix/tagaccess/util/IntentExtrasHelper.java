/*
 * Manages which optional extras go with the tag-data broadcast, and sends that broadcast. Five
 * boolean settings select the extras. A multi-choice dialog edits them, a summary string lists the
 * abbreviations of those switched on, and sendIntent reads the same settings on every call to
 * build the Bundle. The settings, the two resource string arrays and enabledTypes are matched by
 * index, so their order must agree.
 */
package com.drametix.tagaccess.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

public class IntentExtrasHelper {
    private final MainActivity activity;
    private final SettingsDialogs settings;
    private final String[] extraNames;
    private final String[] extraAbbreviations;
    /**
     * The order must match getEnabledFlags and both resource arrays, because onExtrasConfirmed
     * saves checkbox i to enabledTypes[i].
     */
    private final SettingKey[] enabledTypes = new SettingKey[]{
            SettingKey.ENABLE_INTENT_TYPE,
            SettingKey.ENABLE_INTENT_LENGTH,
            SettingKey.ENABLE_INTENT_BYTE_ARRAY,
            SettingKey.ENABLE_INTENT_TIMESTAMP,
            SettingKey.ENABLE_INTENT_RSSI,
    };

    public IntentExtrasHelper(MainActivity activity) {
        this.activity = activity;

        this.settings = new SettingsDialogs(activity);
        this.extraNames = activity.getResources().getStringArray(R.array.intent_extras);
        this.extraAbbreviations = activity.getResources().getStringArray(R.array.intent_extras_abb);
    }

    private boolean[] getEnabledFlags() {
        return new boolean[]{
                settings.getBoolean(SettingKey.ENABLE_INTENT_TYPE),
                settings.getBoolean(SettingKey.ENABLE_INTENT_LENGTH),
                settings.getBoolean(SettingKey.ENABLE_INTENT_BYTE_ARRAY),
                settings.getBoolean(SettingKey.ENABLE_INTENT_TIMESTAMP),
                settings.getBoolean(SettingKey.ENABLE_INTENT_RSSI),
        };
    }

    private void onExtrasConfirmed(boolean[] enabled, TextView target,
                                   DialogInterface dialog, int which) {
        // get returns false for positions missing from the array, so each setting is saved as its
        // box's final state.
        SparseBooleanArray selected = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
        for (int i = 0; i < enabled.length; i++) {
            settings.saveBoolean(enabledTypes[i], selected.get(i));
        }
        // Refreshes the label from the settings just saved.
        target.setText(buildExtrasSummary());
    }

    public void showExtrasDialog(TextView target) {
        boolean[] enabled = getEnabledFlags();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_intent_extras)
                .setMultiChoiceItems(extraNames, enabled, null)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> onExtrasConfirmed(enabled, target, dialog, which))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public String buildExtrasSummary() {
        boolean[] enabled = getEnabledFlags();
        List<String> abbreviations = new ArrayList<>();
        for (int i = 0; i < enabled.length; i++) {
            if (enabled[i]) {
                abbreviations.add(extraAbbreviations[i]);
            }
        }
        // List.toString gives the bracketed form: two enabled extras with abbreviations A and B
        // give "[A, B]", and none enabled gives "[]".
        return abbreviations.toString();
    }

    public void sendIntent(String data, long timestamp, float rssi) {
        final String intentAction = settings.getString(SettingKey.INTENT_ACTION);
        final String intentKey = settings.getString(SettingKey.INTENT_KEY);
        Bundle bundle = new Bundle();
        // The data key and each extra's key come from settings, so receivers must use the same
        // configured names.
        bundle.putString(intentKey, data);

        if (settings.getBoolean(SettingKey.ENABLE_INTENT_TYPE)) {
            // The type extra is always 0 here.
            bundle.putInt(settings.getString(SettingKey.INTENT_TYPE), 0);
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_LENGTH)) {
            // The length counts UTF-16 chars of the formatted text, not bytes.
            bundle.putInt(settings.getString(SettingKey.INTENT_LENGTH), data.length());
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_BYTE_ARRAY)) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            bundle.putByteArray(settings.getString(SettingKey.INTENT_BYTE_ARRAY), data.getBytes());
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_TIMESTAMP)) {
            bundle.putLong(settings.getString(SettingKey.INTENT_TIMESTAMP), timestamp);
        }
        if (settings.getBoolean(SettingKey.ENABLE_INTENT_RSSI)) {
            bundle.putFloat(settings.getString(SettingKey.INTENT_RSSI), rssi);
        }

        // An empty action turns the broadcast off, although the extras above are still built.
        if (!intentAction.equals("")) {
            Intent intent = new Intent(intentAction)
                    .putExtras(bundle)
                    .putExtra("packageName", activity.getPackageName());
            activity.sendBroadcast(intent);
            Logger.info("Send data output intent");
        } else {
            Logger.info("intentAction is empty");
        }
    }
}
