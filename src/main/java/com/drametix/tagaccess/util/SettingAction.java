/*
 * Reads and writes app settings in the default shared preferences, where each SettingKey supplies
 * both the storage key and a typed default that the getters cast to int, String or boolean. The
 * set methods copy a stored value into a widget, while the get, put and remove methods work on the
 * preferences directly. The dialog methods show an AlertDialog whose OK button writes the edited
 * value into the preferences and, except for the password dialog, into the shown text view. Every
 * write goes through apply.
 */
package com.drametix.tagaccess.util;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.databinding.DialogEdittextBinding;
import com.drametix.tagaccess.databinding.DialogNumberUnitBinding;
import com.drametix.tagaccess.enums.SettingKey;

public class SettingAction {

    /**
     * Serves as the context for the preferences and as the source of the layout inflater and
     * dialog builder.
     */
    private final MainActivity mainActivity;
    private final SharedPreferences preferences;

    public SettingAction(@NonNull MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
    }

    public void setString(@NonNull TextView textView, @NonNull SettingKey item, @NonNull String[] arrayItem) {
        //Sets the array entry at the stored index from the shared preferences to the text view
        String key = item.key();
        // The stored int is an index into arrayItem, so the item's default must be an int for this
        // cast, and an index outside the array throws ArrayIndexOutOfBoundsException.
        int index = preferences.getInt(key, (int) item.value());
        String value = arrayItem[index];
        textView.setText(value);
    }

    public void setString(@NonNull TextView textView, @NonNull SettingKey item) {
        //Sets the data from the shared preferences to the text view
        String key = item.key();
        // The default from item.value() must be a String or null, or the cast throws
        // ClassCastException.
        String defaultValue = (String) item.value();
        String value = preferences.getString(key, defaultValue);
        textView.setText(value);
    }
    public void setSwitch(@NonNull Switch switchBtn, @NonNull SettingKey item) {
        //sets the data from the shared preferences to the switch
        String key = item.key();
        // A Boolean default is required; a null default would throw NullPointerException when
        // unboxed to boolean.
        boolean defaultValue = (boolean) item.value();
        switchBtn.setChecked(
                preferences.getBoolean(key, defaultValue)
        );
    }
    public void setToggle(@NonNull ToggleButton btn, @NonNull SettingKey item) {
        //sets the data from the shared preferences to the toggle button
        String key = item.key();
        boolean defaultValue = (boolean) item.value();
        btn.setChecked(
                preferences.getBoolean(key, defaultValue)
        );
    }


    /**
     * Returns the stored int, or the key's default when nothing is stored, for keys such as those
     * written by singleChoiceDialog.
     */
    public int getInt(@NonNull SettingKey key) {
        return preferences.getInt(key.key(), (int) key.value());
    }
    public void putInt(@NonNull SettingKey item, int value) {
        preferences.edit().putInt(item.key(), value).apply();
    }

    public String getString(@NonNull SettingKey item) {
        // Delegates to the String-key overload, so both overloads read through the same lookup.
        return getString(item.key(),(String) item.value());
    }
    public String getString(@NonNull String key, String defValue) {
        return preferences.getString( key, defValue);
    }
    public void putString(@NonNull SettingKey item, String value) {
        putString(item.key(), value);
    }
    public void putString(@NonNull String key, String data) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a later get here already sees the new value.
        preferences.edit().putString(key, data).apply();
    }

    public boolean getBoolean(@NonNull SettingKey item) {
        return preferences.getBoolean(item.key(), (boolean) item.value());
    }
    public void putBoolean(@NonNull SettingKey item, boolean value) {
        preferences.edit().putBoolean(item.key(), value).apply();
    }
    /**
     * After removal, the getters fall back to the SettingKey default.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
    public void remove(@NonNull SettingKey item) {
        remove(item.key());
    }



    public void stringDialog(@NonNull SettingKey item, String title, String message, @NonNull TextView textView) {
        //created a dialog box for text input
        final View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        DialogEdittextBinding binding = DialogEdittextBinding.bind(view);
        // Editing starts from the text view's current text, not from the stored preference, so
        // both must already agree.
        binding.edittextString.setText(textView.getText());   //sets the data from the text view to the dialog box

        new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // An empty entry leaves both the text view and the stored value unchanged, but
                    // whitespace-only text still passes this check.
                    if (!binding.edittextString.getText().toString().equals("")) {
                        textView.setText(binding.edittextString.getText());   //sets the input from the dialog box to the text view
                        putString(item, binding.edittextString.getText().toString());  //puts the data into the shared preferences
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void numberDialog(@NonNull SettingKey item, String title, String message, @NonNull TextView textView) {
        //created a dialog box for number input
        final View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_number_unit, null);
        DialogNumberUnitBinding binding = DialogNumberUnitBinding.bind(view);
        // The unit label in this shared layout is hidden because this dialog shows only a bare
        // number.
        binding.unit.setVisibility(View.GONE);  //hides the setting unit in the dialog box
        binding.editTextNumber.setText(textView.getText());   //sets the data from the text view to the dialog box

        new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    if (!binding.editTextNumber.getText().toString().equals("")) {
                        textView.setText(binding.editTextNumber.getText()); //sets the input from the dialog box to the text view
                        // The number is saved as text through putString, so this key holds a
                        // String value and is read back with getString.
                        putString(item, binding.editTextNumber.getText().toString());  //puts the data into the shared preferences
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    public void singleChoiceDialog(@NonNull SettingKey item, String title, @NonNull TextView name, @NonNull String[] itemsName) {
        // Preselects the stored choice. For example, with a stored value of 2 the third entry of
        // itemsName starts checked.
        final int currentIndex = preferences.getInt(item.key(), (int) item.value());

        new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setSingleChoiceItems(itemsName, currentIndex, null)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // No listener is set on the choice items, so tapping one only moves the check
                    // mark, and the final selection is read from the dialog's list view when OK is
                    // pressed.
                    ListView lw = ((AlertDialog) dialog).getListView();
                    int checkedItemPosition = lw.getCheckedItemPosition();
                    name.setText(itemsName[checkedItemPosition]);
                    // Only the position is stored, so the same itemsName order must be passed to
                    // setString when the label is restored.
                    putInt(item, checkedItemPosition);
                })
                .show();
    }
    /**
     * Prefills the field from the stored value rather than from a text view. On OK, the field's
     * text is saved even when it is empty, and no widget is updated.
     */
    public void passwordDialog(@NonNull SettingKey item, String title) {
        final View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_edittext_pwd, null);
        DialogEdittextBinding binding = DialogEdittextBinding.bind(view);
        binding.edittextString.setText(preferences.getString(item.key(), (String) item.value()));

        new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) ->
                        putString(item, binding.edittextString.getText().toString())
                )
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
