/*
 * Static helpers for the tag-access screens: AlertDialogs that edit a TextView or stored settings,
 * hex/ASCII conversion and format checks, grouping text into space-separated 4-character blocks,
 * profile lookup from stored settings, reader device setters, and UI or broadcast dispatch. The
 * EPC and password dialogs read their start value through getTextViewString and write back through
 * setTextViewString, so the TextView shows grouped text such as "ABCD 1234" while validation sees
 * "ABCD1234". Stored profile settings hold internal default names, but the UI shows localized
 * labels; getActiveProfileName, getActiveProfile, optionDialog and the six-argument
 * singleChoiceDialog each translate between the two and must stay in step. Reader setters do
 * nothing when ReaderManager has no reader, and UI updates travel as a Bundle to
 * MainActivity.triggerHandler.
 */
package com.drametix.tagaccess.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drametix.lib.diagnositics.ReaderException;
import com.drametix.lib.reader.types.BeeperState;
import com.drametix.lib.reader.types.VibratorState;
import com.drametix.lib.transport.types.ConnectState;
import com.drametix.lib.uhf.types.AlgorithmType;
import com.drametix.lib.uhf.types.BLFType;
import com.drametix.lib.uhf.types.Encoding;
import com.drametix.lib.uhf.types.Session;
import com.drametix.lib.uhf.types.TARIType;
import com.drametix.lib.uhf.types.Target;
import com.drametix.lib.util.diagnotics.StringUtil;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.databinding.DialogEdittextBinding;
import com.drametix.tagaccess.databinding.DialogNumberUnitBinding;
import com.drametix.tagaccess.databinding.DialogReadWriteOptionBinding;
import com.drametix.tagaccess.device.ReaderManager;
import com.drametix.tagaccess.enums.EncodingFormat;
import com.drametix.tagaccess.enums.FragmentType;
import com.drametix.tagaccess.enums.SettingKey;
import com.drametix.tagaccess.enums.UpdateUIType;
import com.drametix.tagaccess.ui.editing.ISingleDataDlgConfirmCallback;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.tinylog.Logger;

public class Utilities {

    public static final int COMPUTER_UNCATEGORIZED = 0x0100;
    public static final int PERIPHERAL_KEYBOARD = 0x0540;

    /** Return about message
     * @param activity Activity interface used to get resource
     * @return About message
     */
    public static String getAboutMsg(MainActivity activity)
    {
        // getVersionName returns an empty string when the package lookup fails, so the first line
        // then holds only the label and a space.
        return activity.getString(R.string.version) + " " + getVersionName(activity) + "\n\n" +
                activity.getString(R.string.copyright);
    }

    /** Show password edit dialog
     * @param activity Activity interface used to set dialog UI
     * @param title Dialog title
     * @param msg Dialog message
     * @param password Initial password text
     */
    public static void passwordDialog(MainActivity activity, String title, String msg, String password)
    {
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);

        DialogEdittextBinding binding = DialogEdittextBinding.bind(inflate);
        // The password variation masks the typed characters.
        binding.edittextString.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.edittextString.setText(password);

        // Not cancelable, so back and outside taps do not close it; only the two buttons do.
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
            .setView(inflate)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok, (DialogInterface.OnClickListener) (dialog, which) -> {})
            .setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) (dialog, which) -> {})
            .show();
    }

    /** Show EPC edit dialog; accepts hex input whose length is a multiple of 4
     * @param activity Activity interface used to set dialog UI
     * @param tv TextView want to get and set data
     */
    public static void dialogEditEpc(MainActivity activity, TextView tv)
    {
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);

        String title = activity.getString(R.string.text_dlg_enter_epc);
        DialogEdittextBinding dlgBinding = DialogEdittextBinding.bind(inflate);
        // The field is prefilled with the ungrouped uppercase EPC, or an empty string when tv is
        // null.
        dlgBinding.edittextString.setText(getTextViewString(tv, ""));

        // The OK button gets a null listener here and a real one in onShow, because AlertDialog's
        // own button handling would dismiss on every click, even when validation fails.
        AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(null)
                .setView(inflate)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) (dialog, which) -> {})
                .create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is shown, which is why this
                // lookup sits in the OnShowListener.
                Button btnOK = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uppercasing here means the stored EPC is always uppercase hex, whatever
                        // case was typed.
                        String tempData = dlgBinding.edittextString.getText().toString().toUpperCase();

                        if (StringUtil.isNullOrEmpty(tempData))
                        {
                            MainActivity.showToast(activity.getString(R.string.input_data_empty));
                            return;
                        }

                        // Four hex digits make 16 bits, so "ABCD12" (length 6) is rejected and
                        // "ABCD1234" passes; typed spaces also count toward the length, so "ABCD
                        // 1234" (length 9) fails here.
                        if (tempData.length() % 4 != 0)
                        {
                            MainActivity.showToast(activity.getString(R.string.input_data_length_incorrect));
                            return;
                        }

                        // The even-length rule inside checkStringFormat is already implied by the
                        // multiple-of-4 test; this call mainly rejects characters that are not hex
                        // digits.
                        if (!Utilities.checkStringFormat(tempData, EncodingFormat.Hex, true, false))
                        {
                            MainActivity.showToast(activity.getString(R.string.input_data_be_hex));
                            return;
                        }

                        // The value is written back grouped, e.g. "ABCD1234" becomes "ABCD 1234".
                        Utilities.setTextViewString(tv, tempData);
                        // The dialog passed to onShow is mAlertDialog itself; the dialog closes
                        // only on this success path.
                        dialog.dismiss();
                    }
                });
            }
        });

        mAlertDialog.show();
    }

    /** Show password edit dialog; accepts 8 hex characters, empty input resets to zeros
     * @param activity Activity interface used to set dialog UI
     * @param title Dialog title
     * @param tv TextView want to get and set data
     */
    public static void dialogEditPassword(MainActivity activity, String title, TextView tv)
    {
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);

        DialogEdittextBinding dlgBinding = DialogEdittextBinding.bind(inflate);
        // When tv is null, the field starts as eight zeros.
        dlgBinding.edittextString.setText(getTextViewString(tv, "00000000"));

        AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(null)
                .setView(inflate)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) (dialog, which) -> {})
                .create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnOK = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tempData = dlgBinding.edittextString.getText().toString().toUpperCase();

                        // Empty input is not an error: the TextView is reset to "00000000" and the
                        // dialog closes.
                        if (StringUtil.isNullOrEmpty(tempData))
                        {
                            Utilities.setTextViewString(tv, "00000000");
                            dialog.dismiss();
                            return;
                        }

                        // Exactly eight hex digits, i.e. 32 bits; "1234567" or "123456789" stay
                        // open with a toast.
                        if (tempData.length() != 8)
                        {
                            MainActivity.showToast(activity.getString(R.string.input_data_length_8));
                            return;
                        }

                        // Length is already known to be 8 (even), so this only checks that every
                        // character is a hex digit.
                        if (!Utilities.checkStringFormat(tempData, EncodingFormat.Hex, true, false))
                        {
                            MainActivity.showToast(activity.getString(R.string.input_data_be_hex));
                            return;
                        }

                        Utilities.setTextViewString(tv, tempData);
                        dialog.dismiss();
                    }
                });
            }
        });

        mAlertDialog.show();
    }

    /** Show number unit edit dialog
     * @param activity Activity interface used to set dialog UI
     * @param title Dialog title
     * @param msg Dialog message
     * @param unit Dialog unit message
     * @param tv TextView want to set data
     */
    public static void numberUnitDialog(MainActivity activity, String title, String msg,
                                        String unit, TextView tv)
    {
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_number_unit, null);

        DialogNumberUnitBinding binding = DialogNumberUnitBinding.bind(inflate);
        // A null unit hides the unit label entirely instead of showing an empty one.
        if (unit == null)
            binding.unit.setVisibility(View.GONE);
        else
            binding.unit.setText(unit);
        // The TextView's text is copied as is, without the ungrouping that the hex dialogs apply.
        binding.editTextNumber.setText(tv.getText());

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setView(inflate)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (DialogInterface.OnClickListener) (dialog, which) -> {
                    // Only emptiness is checked here: clearing the field and pressing OK leaves
                    // the TextView unchanged.
                    if (!binding.editTextNumber.getText().toString().equals(""))
                        tv.setText(binding.editTextNumber.getText());
                })
                .setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) (dialog, which) -> {})
                .show();
    }

    /** Show single select dialog
     * @param activity Activity interface used to set dialog UI
     * @param title Dialog title
     * @param items select items
     * @param tv TextView want to get and set data
     */
    public static void singleChoiceDialog(MainActivity activity, String title, final String[] items,
                                          TextView tv)
    {
        // indexOf returns -1 when the current text is not one of the items, and -1 tells the
        // dialog to preselect no row.
        int index = Arrays.asList(items).indexOf(tv.getText().toString());

        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(items, index, null)
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_ok, (DialogInterface.OnClickListener) (dialog, which) -> {
                // The position is -1 if the user pressed OK without checking any row, in which
                // case the TextView keeps its text.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (position < 0)
                    return;
                tv.setText(items[position]);
            })
            .setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) (dialog, which) -> {})
            .show();
    }

    /**
     * Builds the read/write options dialog from stored settings, lets the user toggle HEX/ASCII
     * labels and optionally pick the tag-operation profile, and on a valid OK saves every field
     * back and reports the chosen profile's internal name to the callback with dialog ID 1.
     */
    public static void optionDialog(MainActivity activity,
                                    ISingleDataDlgConfirmCallback callback, boolean hideProfile)
    {
        View inflate = activity.getLayoutInflater().inflate(R.layout.dialog_read_write_option, null);
        DialogReadWriteOptionBinding dlgBinding = DialogReadWriteOptionBinding.bind(inflate);

        // One SettingAction serves both the initial reads and the writes performed on OK.
        SettingAction settingAction = new SettingAction(activity);
        final String str_hex = activity.getString(R.string.text_hex);
        final String str_ascii = activity.getString(R.string.text_ascii);
        // A one-element array gives the lambda below a fixed reference to the HEX label; its
        // single entry is never changed.
        final String[] confirmText = {str_hex};

        // Toggles the encoding label between HEX and ASCII
        View.OnClickListener clickListener = view -> {
            TextView tv = (TextView) view;
            if (tv.getText().toString().equals(confirmText[0]))
                tv.setText(str_ascii);
            else
                tv.setText(str_hex);
        };

        dlgBinding.enableEpc.setChecked(settingAction.getBoolean(SettingKey.CHECKED_EPC));
        dlgBinding.enableTid.setChecked(settingAction.getBoolean(SettingKey.CHECKED_TID));
        dlgBinding.enableUser.setChecked(settingAction.getBoolean(SettingKey.CHECKED_USER));
        dlgBinding.enableAccess.setChecked(settingAction.getBoolean(SettingKey.CHECKED_ACCESS));
        dlgBinding.enableKill.setChecked(settingAction.getBoolean(SettingKey.CHECKED_KILL));
        // A stored true for an encoding key means ASCII; false means HEX.
        dlgBinding.setEpcEc.setText(settingAction.getBoolean(SettingKey.ENCODING_EPC) ? str_ascii : str_hex);
        // TID is always shown as HEX and gets no click listener, and OK always stores ENCODING_TID
        // as false.
        dlgBinding.setTidEc.setText(str_hex);
        dlgBinding.setUserEc.setText(settingAction.getBoolean(SettingKey.ENCODING_USER) ? str_ascii : str_hex);
        dlgBinding.setAccessEc.setText(settingAction.getBoolean(SettingKey.ENCODING_ACCESS) ? str_ascii : str_hex);
        dlgBinding.setKillEc.setText(settingAction.getBoolean(SettingKey.ENCODING_KILL) ? str_ascii : str_hex);
        // Offsets and lengths are shown as decimal text and parsed back with Integer.parseInt on
        // OK.
        dlgBinding.setEpcOffset.setText(String.valueOf(settingAction.getInt(SettingKey.OFFSET_EPC)));
        dlgBinding.setEpcLength.setText(String.valueOf(settingAction.getInt(SettingKey.LENGTH_EPC)));
        dlgBinding.setTidOffset.setText(String.valueOf(settingAction.getInt(SettingKey.OFFSET_TID)));
        dlgBinding.setTidLength.setText(String.valueOf(settingAction.getInt(SettingKey.LENGTH_TID)));
        dlgBinding.setUserOffset.setText(String.valueOf(settingAction.getInt(SettingKey.OFFSET_USER)));
        dlgBinding.setUserLength.setText(String.valueOf(settingAction.getInt(SettingKey.LENGTH_USER)));
        dlgBinding.setEpcEc.setOnClickListener(clickListener);
        dlgBinding.setUserEc.setOnClickListener(clickListener);
        dlgBinding.setAccessEc.setOnClickListener(clickListener);
        dlgBinding.setKillEc.setOnClickListener(clickListener);

        // When hideProfile is true, the profile row is hidden and the click handler below is never
        // attached.
        if (hideProfile) {
            dlgBinding.linearProfile.setVisibility(View.GONE);
        } else {
            dlgBinding.linearProfile.setVisibility(View.VISIBLE);
            // The label shows the localized name for the two default profiles and the stored name
            // for any other.
            dlgBinding.txtReadWriteProfile.setText(getActiveProfileName(settingAction, ProfileType.TagOperation));
            dlgBinding.txtReadWriteProfile.setOnClickListener(view -> {
                try {
                    String profileName = getActiveProfileName(settingAction, ProfileType.TagOperation);

                    // If parsing fails, or the list lacks either default profile name, the
                    // exception is caught below and printed, and no chooser opens.
                    ProfileCollection list = ProfileCollection.parseProfileCollection(settingAction.getString(SettingKey.PROFILE_LIST));
                    String[] names = list.profileNames();

                    // profileName is already the display form, and the called dialog localizes the
                    // default names inside names, so the current profile is found and preselected.
                    singleChoiceDialog(activity, activity.getString(R.string.text_profile),
                            names, profileName, 0, new ISingleDataDlgConfirmCallback() {
                        @Override
                        public void onConfirm(int dlgID, String data) {
                            String broadCastValue = "";
                            String itemShowValue = "";

                            itemShowValue = data;
                            broadCastValue = data;

                            // data arrives as an internal name; the label shows the localized form
                            // while the setting keeps the internal one.
                            if (data.equals(MainActivity.DEFAULT_PROFILE_NAME)) {
                                itemShowValue = activity.getString(R.string.profile_default);
                            } else if (data.equals(MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION)) {
                                itemShowValue = activity.getString(R.string.profile_default_tag_operation);
                            }

                            dlgBinding.txtReadWriteProfile.setText(itemShowValue);
                            // The profile setting is saved as soon as it is chosen here, before
                            // the options dialog's own OK, so cancelling the options dialog does
                            // not undo it.
                            settingAction.putString(SettingKey.TAG_OPERATION_PROFILE, broadCastValue);
                        }
                        @Override
                        public void onCancel(int dlgID) {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        // Both buttons get null listeners; Cancel then simply dismisses, while OK is replaced in
        // onShow so invalid input keeps the dialog open.
        AlertDialog optionDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.text_read_write_options))
                .setView(inflate)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();

        optionDialog.setOnShowListener(dialogInterface -> {
            Button btnOK = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            btnOK.setOnClickListener(view -> {
                // Nothing is saved unless all offset and length fields pass inputFoolproof; on
                // failure a toast has already been shown and the dialog stays open.
                if (inputFoolproof(activity, dlgBinding))
                {
                    settingAction.putBoolean(SettingKey.CHECKED_EPC, dlgBinding.enableEpc.isChecked());
                    settingAction.putBoolean(SettingKey.CHECKED_TID, dlgBinding.enableTid.isChecked());
                    settingAction.putBoolean(SettingKey.CHECKED_USER, dlgBinding.enableUser.isChecked());
                    settingAction.putBoolean(SettingKey.CHECKED_ACCESS, dlgBinding.enableAccess.isChecked());
                    settingAction.putBoolean(SettingKey.CHECKED_KILL, dlgBinding.enableKill.isChecked());
                    // The stored boolean is true only when the label reads exactly the ASCII
                    // string.
                    settingAction.putBoolean(SettingKey.ENCODING_EPC, dlgBinding.setEpcEc.getText().toString().equals(str_ascii));
                    settingAction.putBoolean(SettingKey.ENCODING_TID, false);
                    settingAction.putBoolean(SettingKey.ENCODING_USER, dlgBinding.setUserEc.getText().toString().equals(str_ascii));
                    settingAction.putBoolean(SettingKey.ENCODING_KILL, dlgBinding.setKillEc.getText().toString().equals(str_ascii));
                    settingAction.putBoolean(SettingKey.ENCODING_ACCESS, dlgBinding.setAccessEc.getText().toString().equals(str_ascii));
                    // parseInt cannot fail here because inputFoolproof has just parsed these same
                    // strings successfully.
                    settingAction.putInt(SettingKey.OFFSET_EPC, Integer.parseInt(dlgBinding.setEpcOffset.getText().toString()));
                    settingAction.putInt(SettingKey.LENGTH_EPC, Integer.parseInt(dlgBinding.setEpcLength.getText().toString()));
                    settingAction.putInt(SettingKey.OFFSET_TID, Integer.parseInt(dlgBinding.setTidOffset.getText().toString()));
                    settingAction.putInt(SettingKey.LENGTH_TID, Integer.parseInt(dlgBinding.setTidLength.getText().toString()));
                    settingAction.putInt(SettingKey.OFFSET_USER, Integer.parseInt(dlgBinding.setUserOffset.getText().toString()));
                    settingAction.putInt(SettingKey.LENGTH_USER, Integer.parseInt(dlgBinding.setUserLength.getText().toString()));

                    // Settings are saved even without a callback; the callback only adds the
                    // profile notification.
                    if (callback != null) {
                        String broadCastValue = "";
                        String itemShowValue = "";

                        itemShowValue = dlgBinding.txtReadWriteProfile.getText().toString();
                        broadCastValue = dlgBinding.txtReadWriteProfile.getText().toString();

                        // The label is mapped back to an internal name, e.g. the localized default
                        // label becomes DEFAULT_PROFILE_NAME; any other label passes through
                        // unchanged.
                        if (itemShowValue.equals(activity.getString(R.string.profile_default))) {
                            broadCastValue = MainActivity.DEFAULT_PROFILE_NAME;
                        } else if (itemShowValue.equals(activity.getString(R.string.profile_default_tag_operation))) {
                            broadCastValue = MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION;
                        }

                        callback.onConfirm(1, broadCastValue);
                    }

                    // Dismissing only after a successful save keeps the dialog open for correction
                    // when validation fails.
                    dialogInterface.dismiss();
                }
            });
        });

        optionDialog.show();
    }

    /**
     * Returns true only when all six fields are non-empty integers, none equals -1, and each
     * length is at least 1; each failed rule shows its own toast. Offsets may be 0. A value that
     * does not parse, such as "abc" or one beyond int range, is caught below and yields false
     * without a toast.
     */
    private static boolean inputFoolproof(MainActivity activity, DialogReadWriteOptionBinding dlgBinding)
    {
        String epcOffset = dlgBinding.setEpcOffset.getText().toString();
        String epcLength = dlgBinding.setEpcLength.getText().toString();
        String userOffset = dlgBinding.setUserOffset.getText().toString();
        String userLength = dlgBinding.setUserLength.getText().toString();
        String tidOffset = dlgBinding.setTidOffset.getText().toString();
        String tidLength = dlgBinding.setTidLength.getText().toString();

        try {
            if (epcOffset.equals("") || epcLength.equals("") || userOffset.equals("")
                    || userLength.equals("") || tidOffset.equals("") || tidLength.equals("")) {
                MainActivity.showToast(activity.getString(R.string.offset_is_empty));
                return false;
            }

            int epcOffsetInt = Integer.parseInt(epcOffset);
            int epcLengthInt = Integer.parseInt(epcLength);
            int userOffsetInt = Integer.parseInt(userOffset);
            int userLengthInt = Integer.parseInt(userLength);
            int tidOffsetInt = Integer.parseInt(tidOffset);
            int tidLengthInt = Integer.parseInt(tidLength);

            if (epcOffsetInt == -1 || epcLengthInt == -1
                    || userOffsetInt == -1 || userLengthInt == -1
                    || tidOffsetInt == -1 || tidLengthInt == -1) {
                MainActivity.showToast(activity.getString(R.string.offset_be_number));
                return false;
            }

            // Zero and negative lengths are rejected, e.g. an EPC length of 0 shows the
            // must-be-greater-than-0 toast.
            if (epcLengthInt <= 0 || userLengthInt <= 0 || tidLengthInt <= 0) {
                MainActivity.showToast(activity.getString(R.string.length_be_better_0));
                return false;
            }

            return true;
        } catch (Exception e) {}

        return false;
    }

    /** Return application version name
     * @param context Activity interface used to get package information
     * @return Application version name
     */
    public static String getVersionName(Context context)
    {
        // Returned as an empty string when the package cannot be found.
        String versionName = "";
        PackageManager pm = context.getPackageManager();

        try {
            // Flags 0 requests only the basic package information, which already includes
            // versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /** Let the user pick where to save a text file
     * @param activity Main Activity
     * @param filename file name
     */
    public static void saveFile(MainActivity activity, String filename)
    {
        // Opens the system document picker so the user chooses where a new text file is created,
        // with filename as the suggested name.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        // The picked location comes back to the activity's result handler under request code 9010,
        // so the handler must check for that same code.
        ActivityCompat.startActivityForResult(activity, intent, 9010, null);
    }

    /**
     * Odd length is tested before characters, so "ABC" reports the length toast even though its
     * characters are valid hex; the toasts use fixed English text rather than string resources.
     */
    public static boolean hexFormatCheck(String input) {
        if ((input.length() % 2) == 1) {
            MainActivity.showToast("Data length should be even!!");
            return false;
        }

        if (!checkStringFormat(input, EncodingFormat.Hex)) {
            MainActivity.showToast("HEX data character should be A~F or a~f or 0-9, please check");
            return false;
        }

        return true;
    }

    /**
     * Converts each pair of hex digits to one character, e.g. "4142" gives "AB"; returns null
     * after a toast when the input fails hexFormatCheck.
     */
    public static String hex2Ascii(String data) {
        if (!hexFormatCheck(data)) {
            return null;
        }

        try {
            StringBuilder output = new StringBuilder("");
            for (int i = 0; i < data.length(); i += 2) {
                String str = data.substring(i, i + 2);
                // Each pair yields a value from 0x00 to 0xFF, so the result holds only characters
                // U+0000 to U+00FF.
                output.append((char) Integer.parseInt(str, 16));
            }

            return output.toString();
        } catch (Exception e) {
            MainActivity.showToast("Input format error, please check");
        }

        return null;
    }

    /**
     * Converts each character to its hex code, e.g. "AB" gives "4142"; a null input throws inside
     * the try, which leads to a toast and a null return.
     */
    public static String ascii2Hex(String data) {
        try {
            char[] asciis = data.toCharArray();
            StringBuilder hex = new StringBuilder();
            for (char ascii : asciis)
            {
                // "%02x" pads to at least two digits but does not truncate, so a character above
                // U+00FF, such as U+20AC, produces four digits ("20AC"), and hex2Ascii would read
                // it back as two characters.
                hex.append(String.format("%02x", (int) ascii));
            }

            // Uppercased so the result matches the uppercase hex used elsewhere in the dialogs.
            return hex.toString().toUpperCase();
        } catch (Exception e) {
            MainActivity.showToast("Input format error, please check");
        }

        return null;
    }

    /** Check string format is what we expect
     * @param str input string
     * @param format expect format
     * @param dataLengthCheck check that data length fits the format
     * @param allowEmpty result for null or empty input
     * @return true expect format or false
     */
    public static boolean checkStringFormat(String str, EncodingFormat format, boolean dataLengthCheck, boolean allowEmpty)
    {
        // Null or empty input returns allowEmpty before any format or length rule is applied.
        if (StringUtil.isNullOrEmpty(str))
            return allowEmpty;

        switch (format)
        {
            case Normal:
                // Normal accepts any non-empty text.
                return true;
            case Number:
                return checkStringFormat(str, EncodingFormat.Number);
            case Binary:
                // With dataLengthCheck, binary input must be whole bytes (a multiple of 8 bits),
                // e.g. "1010" fails and "10101010" passes.
                if (dataLengthCheck && str.length() % 8 != 0)
                    return false;

                return checkStringFormat(str, EncodingFormat.Binary);
            case Hex:
                // With dataLengthCheck, hex input must be whole bytes (two digits each), e.g.
                // "ABC" fails.
                if (dataLengthCheck && str.length() % 2 != 0)
                    return false;

                return checkStringFormat(str, EncodingFormat.Hex);
            default:
                return false;
        }
    }

    /** Check string format is what we expect
     * @param str input string
     * @param format expect format
     * @return true expect format or false
     */
    public static boolean checkStringFormat(String str, EncodingFormat format)
    {
        // Unlike the four-argument overload, this one does not accept null: a null string throws
        // for Number, Binary and Hex, while an empty string returns true.
        boolean bRet = true;

        switch (format)
        {
            case Normal:
                break;
            case Number:
            case Binary:
            case Hex:
                for (int i = 0; i < str.length(); i++)
                {
                    char ch = str.charAt(i);
                    // format.value() is used as the radix for Character.digit, which returns -1
                    // for any character that is not a digit in that radix, so one bad character
                    // rejects the whole string.
                    int radix = Character.digit(ch, format.value());

                    if (radix == -1) {
                        return false;
                    }
                }
                break;
            default:
                return false;
        }

        return bRet;
    }

    /** Separate string to split by key and how many character per group
     * @param str input string
     * @param step how many character per group
     * @param key key what we want to split
     * @return new string has split group
     */
    public static String separateString(String str, int step, String key)
    {
        // Empty or null input yields an empty string rather than throwing.
        if (StringUtil.isNullOrEmpty(str))
            return "";

        // Capacity is the number of groups rounded up; step must be positive, since zero makes
        // this division throw ArithmeticException.
        List<String> list = new ArrayList<>((str.length() + step - 1) / step);

        // The last group may be shorter, e.g. "ABCDEFGHIJ" with step 4 gives "ABCD", "EFGH", "IJ".
        for (int i = 0; i < str.length(); i += step)
            list.add(str.substring(i, Math.min(str.length(), i + step)));

        StringBuilder sb = new StringBuilder();

        // A null key is treated as empty, so the groups are then simply rejoined.
        if (StringUtil.isNullOrEmpty(key))
            key = "";

        for (String string : list) {
            sb.append(string).append(key);
        }

        // Removes the key appended after the last group, so "ABCD EFGH IJ " becomes "ABCD EFGH
        // IJ".
        return sb.toString().substring(0, sb.length() - key.length());
    }

    /** Remove split key from string
     * @param str input string
     * @param step how many character per group
     * @param key key what we want to split
     * @return new string without split key
     */
    public static String removeSeparate(String str, int step, String key)
    {
        // Input must already be laid out as separateString produces, because keys are dropped by
        // position rather than by matching their text.
        StringBuilder sb = new StringBuilder();

        // Each stride covers one group plus one key, e.g. "ABCD EFGH IJ" with step 4 and key " "
        // reads "ABCD ", "EFGH ", "IJ" and keeps the first four characters of each, giving
        // "ABCDEFGHIJ".
        for (int i = 0; i < str.length(); i += key.length() + step)
        {
            String s = str.substring(i, Math.min(str.length(), i + step + key.length()));
            sb.append(s.substring(0, Math.min(s.length(), step)));
        }

        return sb.toString();
    }

    public static String getTextViewString(TextView tv, String def)
    {
        // def is used only for a null TextView; an existing but empty TextView yields an empty
        // string.
        if (tv == null)
        {
            return def;
        }

        String tempData = tv.getText().toString().toUpperCase();
        // The step and key must match those used in setTextViewString, or the ungrouping would
        // drop the wrong characters.
        return Utilities.removeSeparate(tempData, 4, " ");
    }

    public static void setTextViewString(TextView destTV, String srcString)
    {
        if (destTV == null)
        {
            return;
        }

        // Null or empty input clears the TextView instead of grouping.
        if (StringUtil.isNullOrEmpty(srcString))
        {
            destTV.setText("");
        }
        else
        {
            // Uppercased and grouped by four, e.g. "abcd12" is shown as "ABCD 12".
            destTV.setText(Utilities.separateString(srcString.toUpperCase(), 4, " "));
        }
    }

    public static String[] getNames(Class<? extends Enum<?>> enumData)
    {
        // Returns the constant names in declaration order, e.g. for filling a list of choices.
        return Arrays.stream(enumData.getEnumConstants()).map(Enum::name).toArray(String[]::new);
    }

    public static int getSpinnerIndex(Spinner spinner, String text)
    {
        // The spinner's adapter must be an ArrayAdapter, otherwise this cast throws
        // ClassCastException.
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        // Returns -1 when text is not among the adapter's items.
        return adapter.getPosition(text);
    }

    public static ProfileItem getDefaultProfile(ProfileType profileType)
    {
        // Stays null for any profile type not listed below.
        ProfileItem defaultProfile = null;

        switch (profileType)
        {
            // Inventory, DataWedge and TagFinder share one default under DEFAULT_PROFILE_NAME.
            case Inventory:
            case DataWedge:
            case TagFinder:
                defaultProfile = new ProfileItem(MainActivity.DEFAULT_PROFILE_NAME);
                defaultProfile.target = Target.A;
                defaultProfile.session = Session.S0;
                defaultProfile.encoding = Encoding.M8;
                defaultProfile.tariType = TARIType.T_25_00;
                defaultProfile.blfType = BLFType.BLF_256;
                defaultProfile.algorithm = AlgorithmType.DynamicQ;
                defaultProfile.fastMode = false;
                defaultProfile.toggleTarget = false;
                defaultProfile.power = 22;
                defaultProfile.inventoryTime = 40;
                defaultProfile.idleTime = 0;
                defaultProfile.startQ = 4;
                defaultProfile.maxQ = 15;
                defaultProfile.minQ = 0;

                break;

            // The tag-operation default matches the shared one except for its own name and an
            // inventoryTime of 150 instead of 40.
            case TagOperation:
                defaultProfile = new ProfileItem(MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION);
                defaultProfile.target = Target.A;
                defaultProfile.session = Session.S0;
                defaultProfile.encoding = Encoding.M8;
                defaultProfile.tariType = TARIType.T_25_00;
                defaultProfile.blfType = BLFType.BLF_256;
                defaultProfile.algorithm = AlgorithmType.DynamicQ;
                defaultProfile.fastMode = false;
                defaultProfile.toggleTarget = false;
                defaultProfile.power = 22;
                defaultProfile.inventoryTime = 150;
                defaultProfile.idleTime = 0;
                defaultProfile.startQ = 4;
                defaultProfile.maxQ = 15;
                defaultProfile.minQ = 0;

                break;

            default:
                break;
        }

        return defaultProfile;
    }

    /**
     * Obtain the activation profile name according to key
     * @param settingAction settings action
     * @param pType profile type
     * @return profile name, maybe default name for use
     */
    public static String getActiveProfileName(SettingAction settingAction, ProfileType pType)
    {
        SettingKey key;

        // Each profile type has its own settings key; Inventory and any type not listed use
        // INVENTORY_PROFILE.
        switch (pType)
        {
            case DataWedge:
                key = SettingKey.DATA_WEDGE_PROFILE;
                break;
            case TagFinder:
                key = SettingKey.TAG_FINDER_PROFILE;
                break;
            case TagOperation:
                key = SettingKey.TAG_OPERATION_PROFILE;
                break;
            case Inventory:
            default:
                key = SettingKey.INVENTORY_PROFILE;
                break;
        }

        // The two internal default names are replaced with localized labels for display; any other
        // stored name is returned unchanged. This needs a live MainActivity instance to load the
        // strings.
        String result = settingAction.getString(key);
        if (result.equals(MainActivity.DEFAULT_PROFILE_NAME)) {
            result = MainActivity.getInstance().getString(R.string.profile_default);
        } else if (result.equals(MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION)) {
            result = MainActivity.getInstance().getString(R.string.profile_default_tag_operation);
        }

        return result;
    }

    /**
     * Obtain the active profile according to profile type
     * @param settingAction settings action
     * @param pType profile type
     * @return active profile, null if it cannot be obtained from the profile list
     */
    public static ProfileItem getActiveProfile(SettingAction settingAction, ProfileType pType)
    {
        String str = settingAction.getString(SettingKey.PROFILE_LIST);
        String profileName = getActiveProfileName(settingAction, pType);

        // Undoes the localization done by getActiveProfileName, because the collection is looked
        // up with internal names.
        if (profileName.equals(MainActivity.getInstance().getString(R.string.profile_default)))
        {
            profileName = MainActivity.DEFAULT_PROFILE_NAME;
        }
        else if (profileName.equals(MainActivity.getInstance().getString(R.string.profile_default_tag_operation)))
        {
            profileName = MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION;
        }

        // A parse or lookup failure is logged and the method returns null, so callers must handle
        // a missing profile.
        try {
            ProfileCollection profileCollection = ProfileCollection.parseProfileCollection(str);
            return profileCollection.get(profileName);
        } catch (Exception e) {
            Logger.error(e.toString());
        }

        return null;
    }

    public static void setBeeper(BeeperState state)
    {
        // With no reader the call silently does nothing; a ReaderException is printed, not
        // rethrown.
        if (ReaderManager.getReader() == null)
            return;

        try {
            ReaderManager.getReader().setBeeper(state);
            Logger.debug("set beeper success");
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    public static void setVibrator(VibratorState state)
    {
        if (ReaderManager.getReader() == null)
            return;

        // This catches every Exception, unlike the other setters, which catch only
        // ReaderException.
        try {
            ReaderManager.getReader().setVibrator(state);
            Logger.debug("set vibrator success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoPowerOff(int index)
    {
        if (ReaderManager.getReader() == null)
            return;

        try {
            // index selects an entry from the reader's own list of supported off times, e.g. index
            // 2 picks the third entry; an out-of-range index throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            int[] list = ReaderManager.getReader().getAutoOffTimeList();
            ReaderManager.getReader().setAutoOffTime(list[index]);
            Logger.debug("set auto off time success");
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    public static void setDeviceTime(Date date)
    {
        if (ReaderManager.getReader() == null)
            return;

        try {
            // A ReaderException is printed and not rethrown, so the caller gets no failure signal.
            ReaderManager.getReader().setTime(date);
            Logger.debug("set time success");
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    public static void expandDeviceInfo(MainActivity activity, boolean bExpand)
    {
        // Sent as an app-wide broadcast through the Context, unlike updateNotification, which uses
        // LocalBroadcastManager; receivers must read the "type" extra as a boolean.
        Intent intent = new Intent();
        intent.setAction("expand_device_info");
        intent.putExtra("type", bExpand);
        activity.sendBroadcast(intent);
    }

    /**
     * Shows a single-choice list and reports the choice to the callback under dlgID. For profile
     * lists (titles containing the profile label), the two default names appear localized and are
     * translated back to internal names before being reported. The caller's items array is
     * modified in place, and selectedText must be the display form to be preselected.
     */
    public static void singleChoiceDialog(MainActivity mainActivity, String title,
                                          final String[] items, String selectedText,
                                          int dlgID, ISingleDataDlgConfirmCallback callback)
    {
        if (title.contains(mainActivity.getString(R.string.text_profile))){
            // Both default names must be in items; a missing one makes indexOf return -1, and
            // writing to items[-1] throws ArrayIndexOutOfBoundsException.
            items[Arrays.asList(items).indexOf(MainActivity.DEFAULT_PROFILE_NAME)] = mainActivity.getString(R.string.profile_default);
            items[Arrays.asList(items).indexOf(MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION)] = mainActivity.getString(R.string.profile_default_tag_operation);
        }

        // index is -1 when selectedText is not among the items, and then no row is preselected.
        int index = Arrays.asList(items).indexOf(selectedText);

        new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setSingleChoiceItems(items, index, null)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_ok, (DialogInterface.OnClickListener) (dialog, which) -> {
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // Pressing OK with no row checked reports nothing, not even onCancel.
                    if (position < 0)
                        return;
                    if (callback != null) {
                        String broadCastValue = "";
                        String itemShowValue = "";

                        itemShowValue = items[position];
                        broadCastValue = items[position];

                        // Only profile dialogs map labels back; for other titles the item text is
                        // reported as it is shown.
                        if (title.contains(mainActivity.getString(R.string.text_profile))){
                            if (itemShowValue.equals(mainActivity.getString(R.string.profile_default))) {
                                broadCastValue = MainActivity.DEFAULT_PROFILE_NAME;
                            } else if (itemShowValue.equals(mainActivity.getString(R.string.profile_default_tag_operation))) {
                                broadCastValue = MainActivity.DEFAULT_PROFILE_NAME_TAG_OPERATION;
                            }
                        }

                        callback.onConfirm(dlgID, broadCastValue);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) (dialog, which) -> {
                    // The Cancel button only dismisses and does not fire the cancel listener
                    // below, so each path reports onCancel exactly once.
                    if (callback != null)
                        callback.onCancel(dlgID);
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Covers back-press and outside-touch cancellation, which bypass the Cancel
                    // button.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null)
                            callback.onCancel(dlgID);
                    }
                })
                .show();
    }

    public static void updateUI(FragmentType fragment_type, int id, UpdateUIType updateUIType, Object data)
    {
        Bundle mBundle = new Bundle();

        // Every message carries the update type and the target view ID.
        mBundle.putInt("type", updateUIType.value());
        mBundle.putInt("id", id);

        // The payload key follows the runtime type: String goes under "text", Boolean under
        // "enable", Integer under "number"; null or any other type adds no payload, as in
        // showDialog.
        if (data instanceof String)
        {
            mBundle.putString("text", (String) data);
        }
        else if(data instanceof Boolean)
        {
            mBundle.putBoolean("enable", (Boolean) data);
        }
        else if(data instanceof Integer)
        {
            mBundle.putInt("number", (Integer) data);
        }

        // Delivery and handling belong to MainActivity.triggerHandler, which receives the fragment
        // type with the bundle.
        MainActivity.triggerHandler(fragment_type, mBundle);
    }

    public static void updateUIText(FragmentType fragment_type, int objectId, String data)
    {
        Utilities.updateUI(fragment_type, objectId, UpdateUIType.Text, data);
    }

    public static void updateUIEnable(FragmentType fragment_type, int objectId, boolean bEnable)
    {
        Utilities.updateUI(fragment_type, objectId, UpdateUIType.Enable, bEnable);
    }

    public static void showDialog(FragmentType fragment_type, int objectId)
    {
        // Dialog requests carry no payload, only the type and ID.
        Utilities.updateUI(fragment_type, objectId, UpdateUIType.Dialog, null);
    }

    public static void updateNotification(ConnectState state)
    {
        // Sends the connection state's numeric code under "number" as a local, in-process
        // broadcast; it needs a live MainActivity instance for the LocalBroadcastManager.
        Intent intent = new Intent();
        intent.setAction("drametix.service.status");
        intent.putExtra("number", state.getCode());
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(intent);
    }
}
