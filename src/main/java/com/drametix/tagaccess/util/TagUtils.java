/*
 * Static helpers for checking and converting user-entered tag data, showing tag data in groups of
 * four characters and reading it back, finding the reader profile chosen in settings, and sending
 * intents to services and to the main screen. Several checks report failures as toasts through
 * MainActivity.getInstance(), so the main activity must exist before they run. setDisplayText and
 * getDisplayText are a pair: one inserts a space after every four characters and the other drops
 * those spaces. getProfileName turns stored default profile names into localized labels, and
 * getProfile turns those labels back before the lookup.
 */
package com.drametix.tagaccess.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.NumericStrings;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.DataFormat;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

public class TagUtils {
    /**
     * Writes each char's code as hex with at least two digits and upper-cases the result, so "AB"
     * becomes "4142"; a char above 0xFF gives more than two digits.
     */
    public static String toHex(String arg) {
        try {
            char[] ch = arg.toCharArray();
            StringBuilder sb = new StringBuilder();

            for (char item : ch) {
                sb.append(String.format("%02x", (int) item));
            }

            return sb.toString().toUpperCase();
        } catch (Exception ex) {
            // Reached when, for example, arg is null and toCharArray throws; the caller gets null
            // after the toast.
            MainActivity.showToast("Input format error, please check", Toast.LENGTH_LONG);
            return null;
        }
    }

    /**
     * Accepts Normal text as is; for Binary, Number and Hex the format's value is the radix, and
     * each char must be a digit in that radix. An empty string passes, and any other format fails.
     */
    public static boolean isValidDigits(String value, DataFormat format) {
        switch (format) {
            case Normal:
                break;
            case Binary:
            case Number:
            case Hex: {
                for (int index = 0; index < value.length(); index += 1) {
                    char digit = value.charAt(index);

                    // Character.digit returns -1 when the char is not a digit in the radix, so one
                    // bad char rejects the whole string.
                    if (Character.digit(digit, format.getValue()) == -1) {
                        return false;
                    }
                }
                break;
            }
            default:
                return false;
        }

        return true;
    }

    /**
     * With spacing set, Binary input must have a length that is a multiple of 8, and Hex input an
     * even length. For example, "ABC" as Hex fails with spacing and passes without it.
     */
    public static boolean isValidInput(String value, DataFormat format, boolean spacing, boolean defaultValue) {
        // Null or empty input skips the format check, and the caller's defaultValue decides.
        if (NumericStrings.isNullOrEmpty(value)) {
            return defaultValue;
        }

        switch (format) {
            case Normal:
                return true;
            case Binary: {
                if (spacing && value.length() % 8 != 0) {
                    return false;
                }

                return isValidDigits(value, DataFormat.Binary);
            }
            case Number:
                return isValidDigits(value, DataFormat.Number);
            case Hex: {
                if (spacing && value.length() % 2 != 0) {
                    return false;
                }

                return isValidDigits(value, DataFormat.Hex);
            }
            default:
                return false;
        }
    }

    public static void sendExpandDeviceInfo(MainActivity activity, boolean atType) {
        Intent intent = new Intent();
        intent.setAction("drametix.service.expand_device_info");
        intent.putExtra("type", atType);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        manager.sendBroadcast(intent);
    }

    public static String getAppVersionText(MainActivity activity) {
        return String.format("%s %s\n\n%s",
                activity.getString(R.string.version),
                getVersionName(activity),
                activity.getString(R.string.copyright)
        );
    }

    /**
     * Returns the profile chosen for this reader model and profile type, parsed from the JSON
     * profile list saved in settings. Returns null if parsing or the lookup throws.
     */
    public static ReaderProfile getProfile(SettingsDialogs settings, ProfileType type) {
        // The reader model comes from the label stored under MODULE, and it selects both the
        // profile-list key here and the name key in getProfileName.
        ReaderModel readerModel = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
        SettingKey key;

        switch (readerModel) {
            case RG760:
                key = SettingKey.PROFILE_LIST_RG760;
                break;
            case RG768:
                key = SettingKey.PROFILE_LIST_RG768;
                break;
            case HT730:
                key = SettingKey.PROFILE_LIST_HT730;
                break;
            default:
                key = SettingKey.PROFILE_LIST;
                break;
        }

        String profileList = settings.getString(key),
                profileName = getProfileName(settings, readerModel, type);

        // getProfileName returns localized labels for the two default profiles, so they are mapped
        // back to the internal names that the stored list uses.
        if (profileName.equals(MainActivity.getInstance().getString(R.string.profile_default))) {
            profileName = ProfileAction.defaultProfile;
        } else if (profileName.equals(MainActivity.getInstance().getString(R.string.profile_default_tag_operation))) {
            profileName = ProfileAction.defaultTagOperationProfile;
        }

        try {
            ProfileManager manager = ProfileManager.fromJsonString(profileList);
            return manager.getProfile(profileName);
        } catch (Exception ex) {
            // Any failure, such as malformed JSON, is only logged, and the caller gets null.
            Logger.error(ex.toString());
            return null;
        }
    }

    /**
     * Selects the settings key for the model and profile type, reads the stored name, and replaces
     * the two built-in default names with their localized labels for display.
     */
    public static String getProfileName(SettingsDialogs settings, ReaderModel module, ProfileType type) {
        SettingKey key = null;

        switch (module) {
            // RG760 has no GTIN keys, so InventoryGtin and ScanMatchGtin fall to its default
            // inventory key.
            case RG760:
                switch (type) {
                    case DataWedge:
                        key = SettingKey.DATA_WEDGE_PROFILE_RG760;
                        break;
                    case TagOperation:
                        key = SettingKey.TAG_OPERATION_PROFILE_RG760;
                        break;
                    case TagFinder:
                        key = SettingKey.TAG_FINDER_PROFILE_RG760;
                        break;
                    default:
                        key = SettingKey.INVENTORY_PROFILE_RG760;
                        break;
                }
                break;
            case RG768:
                switch (type) {
                    case DataWedge:
                        key = SettingKey.DATA_WEDGE_PROFILE_RG768;
                        break;
                    case TagOperation:
                        key = SettingKey.TAG_OPERATION_PROFILE_RG768;
                        break;
                    case TagFinder:
                        key = SettingKey.TAG_FINDER_PROFILE_RG768;
                        break;
                    case InventoryGtin:
                        key = SettingKey.INVENTORY_PROFILE_GTIN_RG768;
                        break;
                    case ScanMatchGtin:
                        key = SettingKey.SCAN_MATCH_PROFILE_GTIN_RG768;
                        break;
                    default:
                        key = SettingKey.INVENTORY_PROFILE_RG768;
                        break;
                }
                break;
            case HT730:
                switch (type) {
                    case DataWedge:
                        key = SettingKey.DATA_WEDGE_PROFILE_HT730;
                        break;
                    case TagOperation:
                        key = SettingKey.TAG_OPERATION_PROFILE_HT730;
                        break;
                    case TagFinder:
                        key = SettingKey.TAG_FINDER_PROFILE_HT730;
                        break;
                    case InventoryGtin:
                        key = SettingKey.INVENTORY_PROFILE_GTIN_HT730;
                        break;
                    case ScanMatchGtin:
                        key = SettingKey.SCAN_MATCH_PROFILE_GTIN_HT730;
                        break;
                    default:
                        key = SettingKey.INVENTORY_PROFILE_HT730;
                        break;
                }
                break;
            default:
                switch (type) {
                    case DataWedge:
                        key = SettingKey.DATA_WEDGE_PROFILE;
                        break;
                    case TagOperation:
                        key = SettingKey.TAG_OPERATION_PROFILE;
                        break;
                    case TagFinder:
                        key = SettingKey.TAG_FINDER_PROFILE;
                        break;
                    case InventoryGtin:
                        key = SettingKey.INVENTORY_PROFILE_GTIN;
                        break;
                    case ScanMatchGtin:
                        key = SettingKey.SCAN_MATCH_PROFILE_GTIN;
                        break;
                    default:
                        key = SettingKey.INVENTORY_PROFILE;
                        break;
                }
                break;
        }

        String profile = settings.getString(key);

        // This is the reverse of the mapping in getProfile, and the two must use the same pairs of
        // names and labels.
        if (profile.equals(ProfileAction.defaultProfile)) {
            return MainActivity.getInstance().getString(R.string.profile_default);
        } else if (profile.equals(ProfileAction.defaultTagOperationProfile)) {
            return MainActivity.getInstance().getString(R.string.profile_default_tag_operation);
        }

        return profile;
    }

    public static int findSpinnerPosition(Spinner spinner, String value) {
        // Assumes the spinner was filled with an ArrayAdapter of strings; getPosition returns -1
        // when the value is not in the list.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();

        return adapter.getPosition(value);
    }

    /**
     * With a null view, the displayText argument is returned unchanged. Otherwise the argument is
     * ignored, and the view's own text is upper-cased and the group separators are removed.
     */
    public static String getDisplayText(TextView display, String displayText) {
        if (display == null) {
            return displayText;
        }

        String text = display.getText().toString().toUpperCase();
        // Undoes formatChunks with size 4 and a single-space separator, as setDisplayText uses.
        // "ABCD EFGH" becomes "ABCDEFGH".
        return takeChunks(text, 4,  " ");
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(ex.getMessage());
        }

        return version;
    }

    /**
     * Reads each two-char hex pair as one char code, so "4142" becomes "AB". Returns null when
     * checkHexString rejects the text (it has already shown a toast) or when parsing throws.
     */
    public static String hexToString(String hex) {
        if (!checkHexString(hex)) {
            return null;
        }

        try {
            StringBuilder output = new StringBuilder("");

            // The stride of 2 relies on checkHexString having required an even length, so
            // substring never runs past the end.
            for (int i = 0; i < hex.length(); i += 2) {
                String str = hex.substring(i, i + 2);
                int ascii = Integer.parseInt(str, 16);
                output.append((char) ascii);
            }
            return output.toString();
        } catch (Exception ex) {
            MainActivity.showToast("Input format error, please check", Toast.LENGTH_LONG);
            return null;
        }
    }

    /**
     * Shows a toast and returns false for odd length or a non-hex char. The length is checked
     * first, so only one message appears.
     */
    public static boolean checkHexString(String text) {
        String message;

        if (text.length() % 2 == 1) {
            message = MainActivity.getInstance().getString(R.string.length_be_even);

            MainActivity.showToast(message, Toast.LENGTH_LONG);
        } else if (!isValidDigits(text, DataFormat.Hex)) {
            message = MainActivity.getInstance().getString(R.string.hex_data_character_error);

            MainActivity.showToast(message, Toast.LENGTH_LONG);
        } else {
            return true;
        }

        return false;
    }

    /**
     * value must be nonzero, because it divides the length. For example, "ABCDE" with 4 leaves 1,
     * so the toast shows the message with 4 filled in and the method returns false.
     */
    public static boolean checkLengthMultiple(String text, int value) {
        if (text.length() % value != 0) {
            String message = MainActivity.getInstance().getString(R.string.length_be_multiple_of);
            String error = String.format(message, value);

            MainActivity.showToast(error, Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * Takes the first size chars of each window of size plus the spacing length and drops the rest
     * by position, without checking what those chars are. With 4 and " ", "ABCD EFGH" gives "ABCD"
     * then "EFGH".
     */
    public static String takeChunks(String str, int size, String spacing) {
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < str.length(); i += (size + spacing.length())) {
            // Clamping end lets a last window shorter than the full step be kept as well.
            int end = Math.min(str.length(), i + size + spacing.length());
            String chunk = str.substring(i, end);
            output.append(chunk.substring(0, Math.min(chunk.length(), size)));
        }

        return output.toString();
    }

    /**
     * Opens the system create-document picker for a text file, with data as the suggested file
     * name.
     */
    public static void saveFile(MainActivity activity, String data) {
        int code = 9010;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TITLE, data);

        // The request code identifies this picker's result when it comes back to the activity.
        ActivityCompat.startActivityForResult(activity, intent, code, null);
    }

    /**
     * Local broadcasts stay inside this app's process, so only receivers registered with
     * LocalBroadcastManager get the status.
     */
    public static void saveStatusCode(MainActivity activity, int status) {
        Intent intent = new Intent();
        intent.setAction("drametix.service.set_connection_status");
        intent.putExtra("status", status);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        manager.sendBroadcast(intent);
    }

    /**
     * Unlike the local broadcasts in this class, this is a system broadcast sent through the
     * activity, so the scan service can receive it.
     */
    public static void triggerSoftScan(boolean scanning) {
        Intent intent =new Intent();
        intent.setAction("drametix.scanservice.software_scankey");
        intent.putExtra("scan", scanning);
        MainActivity.getInstance().sendBroadcast(intent);
    }

    /**
     * Turns the scan service's scan-to-key output on or off, so the gun trigger is not also taken
     * as a barcode scan key while the RFID key mapping is in use.
     */
    public static void setGunKeyMappingEnabled(boolean enable) {
        Intent intent = new Intent();
        intent.setAction("drametix.scanservice.scan2key_setting");
        intent.putExtra("scan2key", enable);
        MainActivity.getInstance().sendBroadcast(intent);
    }

    /**
     * Splits text into pieces of size chars and joins them with separator; null or empty text
     * gives "".
     */
    public static String formatChunks(String text, int size, String separator) {
        if (NumericStrings.isNullOrEmpty(text)) {
            return "";
        }

        // Ceiling division gives the number of pieces. For 10 chars with size 4 it is 3: "ABCD",
        // "EFGH", "IJ".
        int length = (text.length() + size - 1) / size;
        List<String> chunks = new ArrayList<>(length);

        for (int i = 0; i < text.length(); i += size) {
            chunks.add(text.substring(i, Math.min(text.length(), i + size)));
        }

        // A null separator becomes "", so the final trim removes nothing and the pieces are simply
        // joined.
        if (NumericStrings.isNullOrEmpty(separator)) {
            separator = "";
        }

        StringBuilder builder = new StringBuilder();
        for (String chunk : chunks) {
            builder.append(chunk);
            builder.append(separator);
        }

        // A separator follows every piece, so the last one is cut off: "ABCD EFGH IJ " becomes
        // "ABCD EFGH IJ".
        return builder.toString().substring(0, builder.length() - separator.length());
    }

    public static void setDisplayText(TextView display, String displayText) {
        if (display == null) {
            return;
        }

        // Upper-cases the text and groups it in fours, so getDisplayText can later remove the
        // spaces again.
        String text = NumericStrings.isNullOrEmpty(displayText) ? "" : formatChunks(displayText.toUpperCase(), 4, " ");
        display.setText(text);
    }

    /**
     * A null value adds no payload, so the bundle holds only the event type and the id.
     */
    public static void showDialog(ScanMode scanMode, int number) {
        sendMessage(scanMode, number, BundleEventType.Dialog, null);
    }

    /**
     * Only the numeric code of the state is broadcast, under "number".
     */
    public static void sendStatus(ConnectionState status) {
        Intent intent = new Intent();
        intent.setAction("drametix.service.status");
        int status_number = status.getCode();
        intent.putExtra("number", status_number);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MainActivity.getInstance());
        manager.sendBroadcast(intent);
    }

    /**
     * The runtime type of value picks the bundle key: String goes under "text", Boolean under
     * "enable" and Integer under "number". Any other type, or null, adds nothing.
     */
    public static void sendMessage(ScanMode scanMode, int id, BundleEventType type, Object value) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type.getValue());
        bundle.putInt("id", id);

        if (value instanceof String) {
            bundle.putString("text", (String) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean("enable", (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt("number", (Integer) value);
        }

        MainActivity.sendMessage(scanMode, bundle);
    }

    /**
     * The primitive state is boxed to Boolean, so sendMessage stores it under "enable".
     */
    public static void sendEnable(ScanMode scanMode, int id, boolean state) {
        sendMessage(scanMode, id, BundleEventType.Enable, state);
    }

    public static void sendText(ScanMode scanMode, int id, String text) {
        sendMessage(scanMode, id, BundleEventType.Text, text);
    }
}
