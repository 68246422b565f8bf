/*
 * Builds and shows the AlertDialogs that the screens share, and each one reports its outcome
 * through a callback together with the id it was opened with. The read/write options dialog loads
 * bank switches, codings, offsets and lengths from SettingsDialogs into its view. It checks them
 * with isValidRange before saving, and it can open a profile choice that reuses showChoiceDialog.
 * The EPC and password entries share showHexDialog, and each passes a refusal function that
 * returns 0 or a string resource id. The two default profiles are shown under their labels but
 * stored under their ProfileAction names, and profileLabel and storedProfileName convert between
 * the two forms.
 */
package com.drametix.tagaccess.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.binding.AccessSettingsBinding;
import com.drametix.tagaccess.binding.StringEditBinding;
import com.drametix.tagaccess.config2.DataFormat;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.callback.StatusListener;
import com.drametix.tagaccess.util.callback.TextCallback;

import java.util.Arrays;
import java.util.function.Function;

import org.tinylog.Logger;

/**
 * AlertDialogs shared by the screens. Each one reports back with the id it was opened with: a
 * confirm dialog through StatusListener (positive onError, negative onStatusChanged), a choice
 * through TextCallback (onText with the chosen item, onStatusChanged on cancel).
 */
public class DialogHelper {

    public static void showConfirmDialog(MainActivity activity, String title, String message, String positive,
                                         String negative, int id, StatusListener listener) {
        // Not cancelable, so back or an outside touch cannot close it, and the dialog ends only
        // through one of the two buttons. The listener is therefore called once, either onError or
        // onStatusChanged.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> listener.onError(id))
                .setNegativeButton(negative, (dialog, which) -> listener.onStatusChanged(id))
                .show();
    }

    /**
     * The two default profiles are listed under their shown labels, while the callback gets the
     * stored item. selected may be either form.
     */
    public static void showChoiceDialog(MainActivity activity, String title, String[] items, String selected,
                                        int id, TextCallback callback) {
        // labels runs parallel to items, so a checked position indexes both arrays. Only the two
        // default names differ between them.
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = profileLabel(activity, items[i]);
        }
        // The label form is matched first and the stored form second. With items {"A",
        // defaultProfile}, selected given as the default's label finds index 1 in labels, while
        // selected given as defaultProfile misses there and finds 1 in items. If neither matches,
        // index is -1 and no row is checked.
        int index = Arrays.asList(labels).indexOf(selected);
        if (index < 0) {
            index = Arrays.asList(items).indexOf(selected);
        }

        // A null item listener only moves the check mark, and the choice is read when OK is
        // pressed.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels, index, null)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // Position is -1 when nothing was checked, which happens when the dialog
                    // opened with index -1 and the user pressed OK without tapping a row.
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (position >= 0) {
                        // The callback gets items[position], the stored name, not the label shown
                        // in the row.
                        callback.onText(id, items[position]);
                    } else {
                        // OK with no row checked is reported the same way as Cancel, back or an
                        // outside touch.
                        callback.onStatusChanged(id);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> callback.onStatusChanged(id))
                .setOnCancelListener(dialog -> callback.onStatusChanged(id))
                .show();
    }

    /**
     * Read/write options: which banks are read and written, their coding, offsets and lengths.
     * OK saves them and, unless hideProfile, reports the chosen tag operation profile as id 1.
     */
    public static void showActionOptionDialog(MainActivity activity, TextCallback callback, boolean hideProfile) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_read_write_option, null);
        AccessSettingsBinding binding = AccessSettingsBinding.bind(view);
        SettingsDialogs settings = new SettingsDialogs(activity);
        final String hex = activity.getString(R.string.text_hex);
        final String ascii = activity.getString(R.string.text_ascii);

        // Each coding label flips between HEX and ASCII; TID stays HEX.
        View.OnClickListener codingClick = v -> ((TextView) v).setText(((TextView) v).getText().toString().equals(hex) ? ascii : hex);

        // The CHECKED_* flags decide which banks are included, and the ENCODING_* flags hold true
        // for ASCII and false for HEX.
        binding.epcSwitch.setChecked(settings.getBoolean(SettingKey.CHECKED_EPC));
        binding.tidSwitch.setChecked(settings.getBoolean(SettingKey.CHECKED_TID));
        binding.userSwitch.setChecked(settings.getBoolean(SettingKey.CHECKED_USER));
        binding.accessSwitch.setChecked(settings.getBoolean(SettingKey.CHECKED_ACCESS));
        binding.killSwitch.setChecked(settings.getBoolean(SettingKey.CHECKED_KILL));
        binding.epcEcText.setText(settings.getBoolean(SettingKey.ENCODING_EPC) ? ascii : hex);
        // TID has no stored encoding and no click listener, so it is always shown and treated as
        // HEX.
        binding.tidEcText.setText(hex);
        binding.userEcText.setText(settings.getBoolean(SettingKey.ENCODING_USER) ? ascii : hex);
        binding.accessEcText.setText(settings.getBoolean(SettingKey.ENCODING_ACCESS) ? ascii : hex);
        binding.killEcText.setText(settings.getBoolean(SettingKey.ENCODING_KILL) ? ascii : hex);
        // Offsets and lengths are shown as decimal text and parsed back with Integer.parseInt when
        // OK is pressed.
        binding.epcOffsetText.setText(String.valueOf(settings.getInt(SettingKey.OFFSET_EPC)));
        binding.epcLengthText.setText(String.valueOf(settings.getInt(SettingKey.LENGTH_EPC)));
        binding.tidOffsetText.setText(String.valueOf(settings.getInt(SettingKey.OFFSET_TID)));
        binding.tidLengthText.setText(String.valueOf(settings.getInt(SettingKey.LENGTH_TID)));
        binding.userOffsetText.setText(String.valueOf(settings.getInt(SettingKey.OFFSET_USER)));
        binding.userLengthText.setText(String.valueOf(settings.getInt(SettingKey.LENGTH_USER)));
        binding.epcEcText.setOnClickListener(codingClick);
        binding.userEcText.setOnClickListener(codingClick);
        binding.accessEcText.setOnClickListener(codingClick);
        binding.killEcText.setOnClickListener(codingClick);

        // The label of the profile picked here, as the view shows it.
        final String[] profile = {TagUtils.getProfileName(settings, ReaderModel.fromLabel(settings.getString(SettingKey.MODULE)), ProfileType.TagOperation)};
        // When the profile row is hidden, profile[0] is never shown or sent.
        if (hideProfile) {
            binding.profileLayout.setVisibility(View.GONE);
        } else {
            binding.profileLayout.setVisibility(View.VISIBLE);
            binding.readWriteProfileText.setText(profile[0]);
            // The one-element array lets showProfileChoice replace the label, which the OK handler
            // reads later. A plain local variable captured by these lambdas could not be
            // reassigned.
            binding.readWriteProfileText.setOnClickListener(v -> showProfileChoice(activity, settings, binding, profile));
        }

        // Passing null listeners still creates both buttons, and OK is given its real handler once
        // the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.text_read_write_options))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();

        // OK is handled after show, so a wrong offset or length keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Validation comes before any save, so a refused entry leaves every setting as it was.
            // Because the same texts were already parsed there, the parseInt calls below do not
            // throw.
            if (!isValidRange(activity, binding)) {
                return;
            }
            settings.saveBoolean(SettingKey.CHECKED_EPC, binding.epcSwitch.isChecked());
            settings.saveBoolean(SettingKey.CHECKED_TID, binding.tidSwitch.isChecked());
            settings.saveBoolean(SettingKey.CHECKED_USER, binding.userSwitch.isChecked());
            settings.saveBoolean(SettingKey.CHECKED_ACCESS, binding.accessSwitch.isChecked());
            settings.saveBoolean(SettingKey.CHECKED_KILL, binding.killSwitch.isChecked());
            // A label that reads ASCII is saved as true, and anything else is saved as false
            // (HEX).
            settings.saveBoolean(SettingKey.ENCODING_EPC, binding.epcEcText.getText().toString().equals(ascii));
            settings.saveBoolean(SettingKey.ENCODING_USER, binding.userEcText.getText().toString().equals(ascii));
            settings.saveBoolean(SettingKey.ENCODING_ACCESS, binding.accessEcText.getText().toString().equals(ascii));
            settings.saveBoolean(SettingKey.ENCODING_KILL, binding.killEcText.getText().toString().equals(ascii));
            settings.saveInt(SettingKey.OFFSET_EPC, Integer.parseInt(binding.epcOffsetText.getText().toString()));
            settings.saveInt(SettingKey.LENGTH_EPC, Integer.parseInt(binding.epcLengthText.getText().toString()));
            settings.saveInt(SettingKey.OFFSET_TID, Integer.parseInt(binding.tidOffsetText.getText().toString()));
            settings.saveInt(SettingKey.LENGTH_TID, Integer.parseInt(binding.tidLengthText.getText().toString()));
            settings.saveInt(SettingKey.OFFSET_USER, Integer.parseInt(binding.userOffsetText.getText().toString()));
            settings.saveInt(SettingKey.LENGTH_USER, Integer.parseInt(binding.userLengthText.getText().toString()));

            // Id 1 marks the profile result, and the shown label is converted back to the stored
            // name before it is reported.
            if (callback != null && !hideProfile) {
                callback.onText(1, storedProfileName(activity, profile[0]));
            }
            // The replaced OK listener no longer closes the dialog by itself, so it must be
            // dismissed here after a successful save.
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * EPC entry: hex whose length is a multiple of 4, shown grouped in the view.
     */
    public static void showEpcDialog(MainActivity activity, TextView view) {
        // Checks run in order: empty, then length, then digits. For example, "ABC" fails the
        // length rule (3 % 4 = 1), "ABCG" passes length but fails the hex rule, and "ABCD" returns
        // 0 and is accepted.
        showHexDialog(activity, activity.getString(R.string.text_dlg_enter_epc), view, "", data ->
                data.isEmpty() ? R.string.input_data_empty
                        : data.length() % 4 != 0 ? R.string.input_data_length_incorrect
                        : !TagUtils.isValidDigits(data, DataFormat.Hex) ? R.string.input_data_be_hex : 0);
    }

    /**
     * Password entry: 8 hex digits; an empty entry sets "00000000".
     */
    public static void showPasswordDialog(MainActivity activity, String title, TextView view) {
        // An empty entry returns 0, so it is accepted and showHexDialog writes the "00000000"
        // initial. "1234" is refused with the 8-digit message, while "1234ABCD" is accepted.
        showHexDialog(activity, title, view, "00000000", data ->
                data.isEmpty() ? 0
                        : data.length() != 8 ? R.string.input_data_length_8
                        : !TagUtils.isValidDigits(data, DataFormat.Hex) ? R.string.input_data_be_hex : 0);
    }

    /**
     * Hex entry for view, which starts with its text or initial. OK sets the upper-cased entry
     * (initial when empty) unless refusal gives the message that keeps the dialog open.
     */
    private static void showHexDialog(MainActivity activity, String title, TextView view, String initial,
                                      Function<String, Integer> refusal) {
        StringEditBinding binding = StringEditBinding.bind(activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null));
        // The starting text is whatever TagUtils.getDisplayText gives for the view and initial.
        binding.editTextString.setText(TagUtils.getDisplayText(view, initial));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(binding.getRoot())
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();

        // The default OK dismissal is replaced so that a refused entry keeps the dialog and its
        // text open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Upper-casing comes before the refusal check, so lowercase hex such as "abcd" passes
            // and is stored as "ABCD".
            String data = binding.editTextString.getText().toString().toUpperCase();
            // A nonzero result is a string resource id for the toast.
            int message = refusal.apply(data);
            if (message != 0) {
                MainActivity.showToast(activity.getString(message), Toast.LENGTH_SHORT);
            } else {
                // An empty entry writes initial, so for the EPC entry, which is refused when
                // empty, this branch always has data.
                TagUtils.setDisplayText(view, data.isEmpty() ? initial : data);
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * The list is read from the settings key of the current reader model, and the choice only
     * updates the shown label and profile[0]. Nothing is saved until OK in the options dialog.
     */
    private static void showProfileChoice(MainActivity activity, SettingsDialogs settings, AccessSettingsBinding binding, String[] profile) {
        try {
            String[] names = ProfileManager.fromJsonString(settings.getString(profileListKey(settings))).getProfileNames();
            // profile[0] is a label, which showChoiceDialog matches against its label array. Id 0
            // is ignored by this callback.
            showChoiceDialog(activity, activity.getString(R.string.text_profile), names, profile[0], 0, new TextCallback() {
                @Override
                public void onText(int subType, String value) {
                    // The stored name from the choice is turned back into a label, so the view and
                    // storedProfileName stay consistent.
                    profile[0] = profileLabel(activity, value);
                    binding.readWriteProfileText.setText(profile[0]);
                }

                // Cancel, or OK with nothing checked, keeps the previous profile.
                @Override
                public void onStatusChanged(int number) {
                }
            });
        } catch (Exception ex) {
            // If reading or parsing the profile list fails, only the message is logged and no
            // choice dialog opens.
            Logger.error(ex.getMessage());
        }
    }

    /**
     * HT730, RG768 and RG760 each have their own profile list, and every other model uses
     * PROFILE_LIST.
     */
    private static SettingKey profileListKey(SettingsDialogs settings) {
        switch (ReaderModel.fromLabel(settings.getString(SettingKey.MODULE))) {
            case HT730:
                return SettingKey.PROFILE_LIST_HT730;
            case RG768:
                return SettingKey.PROFILE_LIST_RG768;
            case RG760:
                return SettingKey.PROFILE_LIST_RG760;
            default:
                return SettingKey.PROFILE_LIST;
        }
    }

    /**
     * This is the inverse of storedProfileName for the two default names. Any other name passes
     * through unchanged.
     */
    private static String profileLabel(MainActivity activity, String name) {
        if (name.equals(ProfileAction.defaultProfile)) {
            return activity.getString(R.string.profile_default);
        } else if (name.equals(ProfileAction.defaultTagOperationProfile)) {
            return activity.getString(R.string.profile_default_tag_operation);
        }
        return name;
    }

    /**
     * Only the two default labels are mapped back, and other labels are returned unchanged as
     * profile names.
     */
    private static String storedProfileName(MainActivity activity, String label) {
        if (label.equals(activity.getString(R.string.profile_default))) {
            return ProfileAction.defaultProfile;
        } else if (label.equals(activity.getString(R.string.profile_default_tag_operation))) {
            return ProfileAction.defaultTagOperationProfile;
        }
        return label;
    }

    /**
     * Empty fields and an offset of -1 are refused with a message, as are lengths below 1; text
     * that is not a number is refused without one.
     */
    private static boolean isValidRange(MainActivity activity, AccessSettingsBinding binding) {
        // The arrays are parallel, so index i pairs the EPC, TID and USER offset with its length.
        TextView[] offsets = {binding.epcOffsetText, binding.tidOffsetText, binding.userOffsetText};
        TextView[] lengths = {binding.epcLengthText, binding.tidLengthText, binding.userLengthText};
        try {
            // All six fields are checked for emptiness before any is parsed, so an empty field
            // always gets the empty message rather than a silent parse failure.
            for (int i = 0; i < offsets.length; i++) {
                if (offsets[i].getText().toString().isEmpty() || lengths[i].getText().toString().isEmpty()) {
                    MainActivity.showToast(activity.getString(R.string.offset_is_empty), Toast.LENGTH_SHORT);
                    return false;
                }
            }
            for (int i = 0; i < offsets.length; i++) {
                int offset = Integer.parseInt(offsets[i].getText().toString());
                int length = Integer.parseInt(lengths[i].getText().toString());
                // An offset or length of -1 gets its own message. For example, offset "-1" is
                // refused here, while a length of "0" falls through to the next check.
                if (offset == -1 || length == -1) {
                    MainActivity.showToast(activity.getString(R.string.offset_be_number), Toast.LENGTH_SHORT);
                    return false;
                }
                // This check only runs after the -1 check, so a length of "0" or "-3" gets the
                // length message.
                if (length <= 0) {
                    MainActivity.showToast(activity.getString(R.string.length_be_better_0), Toast.LENGTH_SHORT);
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
