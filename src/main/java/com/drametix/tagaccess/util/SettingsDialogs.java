/*
 * Reads and writes app settings in the default SharedPreferences under SettingKey names, and
 * builds the AlertDialogs that let the user edit them. Each show method fills its dialog from the
 * stored value or from the TextView that displays it. On OK, a private apply helper copies the
 * input back into that TextView and saves it; cancelling or dismissing saves nothing. The typed
 * getters fall back to the key's default value, cast to the expected type. The timestamp and
 * output-string dialogs offer insert buttons for tokens, remove matching tokens on backspace, and
 * show a live preview formatted against a fixed example time.
 */
package com.drametix.tagaccess.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.bluetooth.OutputFormatter;
import com.drametix.tagaccess.bluetooth.TimestampFormatter;
import com.drametix.tagaccess.binding.DateTimeInputBinding;
import com.drametix.tagaccess.binding.NumberUnitBinding;
import com.drametix.tagaccess.binding.OutputStringBinding;
import com.drametix.tagaccess.binding.StringEditBinding;
import com.drametix.tagaccess.binding.StringExpansionBinding;
import com.drametix.tagaccess.config.StoragePaths;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.ui.setting.editing.DataEditingAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state beyond the activity and its preferences, so a dialog can be shown any number of
 * times; each call inflates fresh views and bindings.
 */
public class SettingsDialogs {

    /**
     * Serves as the context for every dialog and spinner adapter, and supplies the layout
     * inflater.
     */
    private final MainActivity activity;
    /**
     * The app's default SharedPreferences, so values written here are seen by anything else that
     * reads the default preferences.
     */
    private final SharedPreferences preferences;

    public SettingsDialogs(MainActivity activity) {
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public void saveBoolean(SettingKey key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        preferences.edit().putBoolean(key.getKey(), value).apply();
    }

    public boolean getBoolean(SettingKey key) {
        // The key's default must be a non-null Boolean: another type throws ClassCastException,
        // and null throws NullPointerException on unboxing even when a value is stored. A value
        // stored under this name as another type also throws ClassCastException.
        return preferences.getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
    }

    public void saveString(SettingKey key, String value) {
        // Delegates to putString so SettingKey and raw-name writes share one path.
        putString(key.getKey(), value);
    }

    public String getString(SettingKey key) {
        // Unlike the boolean and int getters, a null default is allowed here and comes back as
        // null when nothing is stored.
        return getStringOrDefault(key.getKey(), (String) key.getDefaultValue());
    }

    public void saveInt(SettingKey key, int value) {
        preferences.edit().putInt(key.getKey(), value).apply();
    }

    public int getInt(SettingKey key) {
        // Same typing rule as getBoolean: the default must be a non-null Integer.
        return preferences.getInt(key.getKey(), (Integer) key.getDefaultValue());
    }

    /**
     * Raw-name access for keys that are not SettingKey constants; the default is returned only
     * when the name is absent.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        // After removal, the typed getters return the SettingKey default again.
        preferences.edit().remove(key).apply();
    }

    public void loadText(TextView textView, SettingKey key) {
        textView.setText(preferences.getString(key.getKey(), (String) key.getDefaultValue()));
    }

    public void loadChoice(TextView textView, SettingKey key, String[] options) {
        // The stored int is a position in options, as applyChoice saves it. A value outside 0 to
        // options.length - 1 throws ArrayIndexOutOfBoundsException. Keys saved by
        // applySecondsChoice hold seconds such as 120, not positions.
        int index = preferences.getInt(key.getKey(), (Integer) key.getDefaultValue());
        textView.setText(options[index]);
    }

    /**
     * The annotation only silences a lint warning; the parameter is the platform Switch.
     */
    public void loadSwitch(@SuppressLint("UseSwitchCompatOrMaterialCode") Switch switchView, SettingKey key) {
        switchView.setChecked(preferences.getBoolean(key.getKey(), (Boolean) key.getDefaultValue()));
    }

    public void loadToggle(ToggleButton toggle, SettingKey key) {
        toggle.setChecked(preferences.getBoolean(key.getKey(), (Boolean) key.getDefaultValue()));
    }

    public void showSingleChoiceDialog(SettingKey key, String title, TextView view, String[] options) {
        int selected = preferences.getInt(key.getKey(), (Integer) key.getDefaultValue());
        // A null item listener means tapping only moves the check mark. The choice is read and
        // saved only when OK is pressed; back or an outside tap closes the dialog without saving.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(options, selected, null)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyChoice(view, options, key, d, w))
                .show();
    }

    public void showSecondsChoiceDialog(SettingKey key, String title, TextView view, String[] options) {
        int seconds = preferences.getInt(key.getKey(), (Integer) key.getDefaultValue());
        // The stored value is in seconds and is turned into a list position before it is
        // preselected, e.g. 300 gives 300 / 60 = 5, which is position 5.
        int index = secondsToIndex(seconds);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(options, index, null)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applySecondsChoice(view, options, key, d, w))
                .show();
    }

    public void showEditTextDialog(SettingKey key, String title, String message, TextView view) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        StringEditBinding binding = StringEditBinding.bind(dialogView);

        // Set input type based on the SettingKey
        if (key == SettingKey.INVENTORY_EPC_FILTER_VARIABLE) {
            // Signed decimal keyboard for this key, so input like -1.5 can be typed. The value is
            // still saved as a string, and nothing here checks that it parses as a number.
            binding.editTextString.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            binding.editTextString.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Prefilled from the displayed text rather than from preferences, so the dialog edits
        // whatever the row currently shows.
        binding.editTextString.setText(view.getText());
        // Only OK runs applyEditText; Cancel and back leave the view and preferences untouched.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyEditText(binding, view, key, d, w))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void showExpansionDialog(SettingKey key, String title, String message, TextView view) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edittext_expansion, null);
        StringExpansionBinding binding = StringExpansionBinding.bind(dialogView);

        // On backspace, remove whole placeholders at once
        binding.editTextString.setText(view.getText());
        binding.editTextString.setOnKeyListener(new View.OnKeyListener() {
            // Tokens treated as units on backspace here: timestamp, RSSI, GTIN and serial. EPC and
            // count are not in this set, unlike the output-string dialog.
            final String[] placeholders = {
                    OutputFormatter.Placeholder.TIMESTAMP.getToken(),
                    OutputFormatter.Placeholder.RSSI.getToken(),
                    OutputFormatter.Placeholder.GTIN.getToken(),
                    OutputFormatter.Placeholder.SERIAL.getToken()
            };

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press does not run removeMatchingTags twice on down
                // and up. Returning false still lets the EditText apply its own delete afterwards.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.editTextString.removeMatchingTags(placeholders);
                }
                return false;
            }
        });

        // Created only for what its constructor does with the expansion function panel and the
        // edit field; no reference is kept.
        new DataEditingAction.Expansion(binding.expansionFunctionString.getRoot(), binding.editTextString);

        // OK goes through applyExpansionText, which ignores empty input.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyExpansionText(binding, view, key, d, w))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Builds a pattern editor. Seven spinners each list TimestampFormatter patterns for one field,
     * and the matching button inserts the selected pattern at the cursor. A preview shows the
     * whole pattern applied to a fixed example time.
     */
    public void showTimestampDialog(SettingKey key, TextView view) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_timestamp, null);
        DateTimeInputBinding binding = DateTimeInputBinding.bind(dialogView);

        // Setup spinners with pattern options from TimestampFormatter
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getYearPatterns());
        // Each adapter uses the simple item layout for the closed spinner and the dropdown layout
        // for the open list.
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.yearSpinner.setAdapter(yearAdapter);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getMonthPatterns());
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.monthSpinner.setAdapter(monthAdapter);
        // Month and day start on their third pattern; every other spinner starts on its first.
        binding.monthSpinner.setSelection(2);

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getDayPatterns());
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.daySpinner.setAdapter(dayAdapter);
        binding.daySpinner.setSelection(2);

        ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getHourPatterns());
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.hourSpinner.setAdapter(hourAdapter);

        ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getMinutePatterns());
        minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.minuteSpinner.setAdapter(minuteAdapter);

        ArrayAdapter<String> secondAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getSecondPatterns());
        secondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.secondSpinner.setAdapter(secondAdapter);

        ArrayAdapter<String> otherAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, TimestampFormatter.getZonePatterns());
        otherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.otherSpinner.setAdapter(otherAdapter);

        // Add TextWatcher to update preview
        binding.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {
                // Update preview on text change
                TimestampFormatter formatter = new TimestampFormatter(binding.input.getText().toString());
                // Fixed epoch milliseconds, so the preview changes only when the pattern changes.
                // A new formatter per change means the preview always reflects the full current
                // text.
                String exampleFormatted = formatter.formatTimestamp(1200443812000L);
                binding.outputPreview.setText(exampleFormatted);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // handle backspace
        List<String> allPatterns = new ArrayList<>();
        // Patterns from all seven spinners are pooled, so backspace checks the text against any
        // field's pattern.
        Collections.addAll(allPatterns, TimestampFormatter.getYearPatterns());
        Collections.addAll(allPatterns, TimestampFormatter.getMonthPatterns());
        Collections.addAll(allPatterns, TimestampFormatter.getDayPatterns());
        Collections.addAll(allPatterns, TimestampFormatter.getHourPatterns());
        Collections.addAll(allPatterns, TimestampFormatter.getMinutePatterns());
        Collections.addAll(allPatterns, TimestampFormatter.getSecondPatterns());
        Collections.addAll(allPatterns, TimestampFormatter.getZonePatterns());
        binding.input.setOnKeyListener(new View.OnKeyListener() {
            // Copied once when the listener is created; later additions to allPatterns would not
            // be seen.
            final String[] patterns = allPatterns.toArray(new String[0]);
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.input.removeMatchingTags(patterns);
                    // Return false to allow normal deletion as well
                }
                return false;
            }
        });

        // Add button click listeners to insert tokens
        binding.btnInsertYear.setTag(TimestampFormatter.TimeField.YEAR);
        binding.btnInsertMonth.setTag(TimestampFormatter.TimeField.MONTH);
        binding.btnInsertDay.setTag(TimestampFormatter.TimeField.DAY);
        binding.btnInsertHour.setTag(TimestampFormatter.TimeField.HOUR);
        binding.btnInsertMinute.setTag(TimestampFormatter.TimeField.MINUTE);
        binding.btnInsertSecond.setTag(TimestampFormatter.TimeField.SECOND);
        binding.btnInsertOther.setTag(TimestampFormatter.TimeField.OTHER);
        // Each button's tag picks its spinner. The TimeField's toString must be a label that
        // fromLabel maps back to the same constant.
        View.OnClickListener insertListener = v -> {
            int cursor = binding.input.getSelectionStart();
            String toInsert = "";
            switch (TimestampFormatter.TimeField.fromLabel(v.getTag().toString())) {
                case YEAR -> toInsert = binding.yearSpinner.getSelectedItem().toString();
                case MONTH -> toInsert = binding.monthSpinner.getSelectedItem().toString();
                case DAY -> toInsert = binding.daySpinner.getSelectedItem().toString();
                case HOUR -> toInsert = binding.hourSpinner.getSelectedItem().toString();
                case MINUTE -> toInsert = binding.minuteSpinner.getSelectedItem().toString();
                case SECOND -> toInsert = binding.secondSpinner.getSelectedItem().toString();
                case OTHER -> toInsert = binding.otherSpinner.getSelectedItem().toString();
            }

            // When the field is unfocused and the cursor is at 0, the pattern is appended rather
            // than put in front. For example, with text HH and no focus, pressing the minute
            // button adds the minute pattern after HH. Otherwise it goes in at the cursor,
            // possibly mid-text.
            if (cursor == 0 && !binding.input.hasFocus()) {
                binding.input.append(toInsert);
            } else {
                binding.input.getText().insert(cursor, toInsert);
            }
        };
        binding.btnInsertYear.setOnClickListener(insertListener);
        binding.btnInsertMonth.setOnClickListener(insertListener);
        binding.btnInsertDay.setOnClickListener(insertListener);
        binding.btnInsertHour.setOnClickListener(insertListener);
        binding.btnInsertMinute.setOnClickListener(insertListener);
        binding.btnInsertSecond.setOnClickListener(insertListener);
        binding.btnInsertOther.setOnClickListener(insertListener);

        // Set after the text watcher is attached, so this call triggers onTextChanged and the
        // preview shows the current value as soon as the dialog opens.
        binding.input.setText(view.getText());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_timestamp)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyTimestamp(binding, view, key, d, w))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void showNumberUnitDialog(SettingKey key, String title, String message, TextView view) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_number_unit, null);
        NumberUnitBinding binding = NumberUnitBinding.bind(dialogView);
        // Only the number field is used. The value is saved with saveString, so the key holds a
        // string, not an int.
        binding.unit.setVisibility(View.GONE); // Hide the unit label
        binding.editTextNumber.setText(view.getText());

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyNumberUnit(binding, view, key, d, w))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void showOutputStringDialog(SettingKey key, TextView view) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_output_string, null);
        OutputStringBinding binding = OutputStringBinding.bind(dialogView);

        // Add TextWatcher to update preview
        binding.edtInputOutputString.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {
                // Update preview on text change
                OutputFormatter formatter = new OutputFormatter(binding.edtInputOutputString.getText().toString(),
                        getString(SettingKey.TIMESTAMP_INVENTORY));
                long exampleTimestamp = 1200443812000L; // epoch time of example
                String exampleFormatted = formatter.format(StoragePaths.DEFAULT_TAG, exampleTimestamp);
                binding.edtOutputPreviewOutputString.setText(exampleFormatted);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // handle backspace
        binding.edtInputOutputString.setOnKeyListener(new View.OnKeyListener() {
            // Backspace units here are timestamp, EPC, RSSI and count, the same four tokens the
            // insert buttons add.
            final String[] placeholders = {
                    OutputFormatter.Placeholder.TIMESTAMP.getToken(),
                    OutputFormatter.Placeholder.EPC.getToken(),
                    OutputFormatter.Placeholder.RSSI.getToken(),
                    OutputFormatter.Placeholder.COUNT.getToken()
            };
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.edtInputOutputString.removeMatchingTags(placeholders);
                    // Return false to allow normal deletion as well
                }
                return false;
            }
        });

        // Add button click listeners to insert tokens
        binding.btnInsertEpc.setTag(OutputFormatter.Placeholder.EPC);
        binding.btnInsertRssi.setTag(OutputFormatter.Placeholder.RSSI);
        binding.btnInsertCount.setTag(OutputFormatter.Placeholder.COUNT);
        binding.btnInsertTimestamp.setTag(OutputFormatter.Placeholder.TIMESTAMP);
        View.OnClickListener insertListener = v -> {
            int cursor = binding.edtInputOutputString.getSelectionStart();
            String toInsert = "";
            // Each button's tag is its Placeholder, and its toString must map back through
            // fromLabel. The resulting constant's token is what gets inserted.
            switch (OutputFormatter.Placeholder.fromLabel(v.getTag().toString())) {
                case TIMESTAMP -> toInsert = OutputFormatter.Placeholder.TIMESTAMP.getToken();
                case EPC -> toInsert = OutputFormatter.Placeholder.EPC.getToken();
                case RSSI -> toInsert = OutputFormatter.Placeholder.RSSI.getToken();
                case COUNT -> toInsert = OutputFormatter.Placeholder.COUNT.getToken();
            }
            // Same rule as the timestamp dialog: an unfocused field at position 0 gets the token
            // appended at the end.
            if (cursor == 0 && !binding.edtInputOutputString.hasFocus()) {
                binding.edtInputOutputString.append(toInsert);
            } else {
                binding.edtInputOutputString.getText().insert(cursor, toInsert);
            }
        };
        binding.btnInsertEpc.setOnClickListener(insertListener);
        binding.btnInsertRssi.setOnClickListener(insertListener);
        binding.btnInsertCount.setOnClickListener(insertListener);
        binding.btnInsertTimestamp.setOnClickListener(insertListener);

        // As in the timestamp dialog, setting the text after the watcher fills the preview right
        // away.
        binding.edtInputOutputString.setText(view.getText());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_output_string)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyOutputString(binding, view, key, d, w))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void showPasswordDialog(SettingKey key, String title) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edittext_pwd, null);
        StringEditBinding binding = StringEditBinding.bind(dialogView);
        // Prefilled from preferences, not from a view, because this dialog has no display row. The
        // password layout is bound with StringEditBinding, so it must contain a view with the
        // editTextString id.
        binding.editTextString.setText(preferences.getString(key.getKey(), (String) key.getDefaultValue()));

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> applyPassword(key, binding, d, w))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Maps stored seconds to a list position. Any value from 1 to 59 gives position 1. Otherwise
     * whole minutes decide and the remainder is dropped: 90 gives 1 minute and position 2, 600
     * gives 10 and position 6. Zero, negative values and minute counts with no slot, such as 240
     * (4 minutes), give position 0.
     */
    private int secondsToIndex(int seconds) {
        if (seconds > 0 && seconds < 60) {
            return 1;
        }
        return switch (seconds / 60) {
            case 1 -> 2;
            case 2 -> 3;
            case 3 -> 4;
            case 5 -> 5;
            case 10 -> 6;
            default -> 0;
        };
    }

    /**
     * Inverse for positions 0 to 6: 0 gives 0, 1 gives 30, up to 6 giving 600, and any other
     * position also gives 0. Only these seven values round-trip: a stored 90 opens at position 2
     * and is saved back as 60 if OK is pressed.
     */
    private int indexToSeconds(int index) {
        return switch (index) {
            case 1 -> 30;
            case 2 -> 60;
            case 3 -> 120;
            case 4 -> 180;
            case 5 -> 300;
            case 6 -> 600;
            default -> 0;
        };
    }

    // Action to apply password
    private void applyPassword(SettingKey key, StringEditBinding binding, DialogInterface dialog, int which) {
        // There is no empty check here, unlike the other apply methods, so confirming an empty
        // field stores an empty string. No view is updated.
        saveString(key, binding.editTextString.getText().toString());
    }

    // Action to apply choice
    private void applyChoice(TextView view, String[] options, SettingKey key, DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;
        // The checked position is read from the list because which is the button id, not the item.
        int selected = d.getListView().getCheckedItemPosition();
        // The view shows options[selected] and the key stores selected itself, so loadChoice can
        // rebuild the same text later.
        view.setText(options[selected]);
        saveInt(key, selected);
    }

    private void applySecondsChoice(TextView view, String[] options, SettingKey key, DialogInterface dialog, int which) {
        AlertDialog d = (AlertDialog) dialog;
        int selected = d.getListView().getCheckedItemPosition();
        view.setText(options[selected]);
        // Stores seconds, not the position: position 4 is saved as 180, which secondsToIndex turns
        // back into 4 next time.
        saveInt(key, indexToSeconds(selected));

    }

    private void applyEditText(StringEditBinding binding, TextView view, SettingKey key, DialogInterface dialog, int which) {
        // Empty input leaves both the view and the stored value unchanged, though the dialog still
        // closes. Whitespace-only text is not empty and is saved as typed.
        if (!binding.editTextString.getText().toString().equals(""))
        {
            // The view and the saved value take the same text, so the row matches what getString
            // returns.
            view.setText(binding.editTextString.getText());
            saveString(key, binding.editTextString.getText().toString());
        }
    }

    private void applyExpansionText(StringExpansionBinding binding, TextView view, SettingKey key, DialogInterface dialog, int which) {
        // Same empty-input rule as applyEditText; the text, including any placeholder tokens, is
        // saved as typed.
        if (!binding.editTextString.getText().toString().equals(""))
        {
            view.setText(binding.editTextString.getText());
            saveString(key, binding.editTextString.getText().toString());
        }
    }

    private void applyTimestamp(DateTimeInputBinding binding, TextView view, SettingKey key, DialogInterface dialog, int which) {
        // An emptied pattern is ignored, so the previously saved timestamp pattern stays in
        // effect.
        if (!binding.input.getText().toString().equals(""))
        {
            view.setText(binding.input.getText());
            saveString(key, binding.input.getText().toString());
        }
    }

    private void applyNumberUnit(NumberUnitBinding binding, TextView view, SettingKey key, DialogInterface dialog, int which) {
        // Saved as the typed string, e.g. "007" stays "007", because nothing converts it to a
        // number here.
        if (!binding.editTextNumber.getText().toString().equals(""))
        {
            view.setText(binding.editTextNumber.getText());
            saveString(key, binding.editTextNumber.getText().toString());
        }
    }

    private void applyOutputString(OutputStringBinding binding, TextView view, SettingKey key, DialogInterface dialog, int which) {
        // An empty output string is ignored, so the previous format stays saved and shown.
        if (!binding.edtInputOutputString.getText().toString().equals(""))
        {
            view.setText(binding.edtInputOutputString.getText());
            saveString(key, binding.edtInputOutputString.getText().toString());
        }
    }
}
