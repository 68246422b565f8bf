/*
 * Drives the settings screen with a connected reader. One test checks the password prompt that
 * guards the screen. The other exports the settings to a fixed file, resets them, imports them
 * back and then feeds in a damaged file. Each helper clicks through a dialog and then lets queued
 * work run with AppStarter.idle, so the next assertion sees the state after the click was handled.
 * The tests share the default SharedPreferences and the configuration file, which the export test
 * deletes both before it starts and after it finishes.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class SettingFragmentTest {
    /**
     * Export writes this file and import reads it; the test checks that its length is above zero
     * after export and later overwrites it directly.
     */
    private static final File CONF = new File("/storage/emulated/0/Drametix/TagAccess/TagAccess.conf");

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * idle(0) lets the prompt appear before its field is filled; idle(200) after OK gives
     * navigation time to react to the answer.
     */
    private static void enterPassword(String text) {
        AppStarter.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_string)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(200);
    }

    @Test
    public void aWrongPasswordLeavesSettingsAndTheRightOneOpensThem() throws Exception {
        // The password is stored before the activity starts, so the prompt compares against it;
        // the check is case-sensitive, because "dock7" is refused below.
        prefs().edit().putString(SettingKey.SETTING_PWD.getKey(), "Dock7").commit();
        MainActivity activity = AppStarter.startWithRp902();

        activity.navigateTo(R.id.settingFragment);
        enterPassword("dock7");
        // A wrong password leaves no settings fragment in place.
        assertNull(activity.findFragmentById(R.id.settingFragment));

        activity.navigateTo(R.id.settingFragment);
        enterPassword("Dock7");
        assertNotNull(activity.findFragmentById(R.id.settingFragment));
        // After the right password, the prompt is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs one action of the Settings function dialog (export, import or reset). */
    private static void function(MainActivity activity, int actionId) {
        // Opens the function dialog, waits for it to show, then clicks the action inside that
        // dialog.
        activity.findViewById(R.id.setting_function).performClick();
        AppStarter.idle(0);
        ShadowDialog.getLatestDialog().findViewById(actionId).performClick();
        AppStarter.idle(200);
    }

    @Test
    public void exportResetAndImportBringTheExportedValuesBackAndADamagedFileIsRefused() throws Exception {
        // Marks external storage as mounted so the export and import see the shared storage path
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // all-files access granted (Robolectric has no external volume until one is added)
        ShadowEnvironment.addExternalDir("emulated-0");
        Application app = RuntimeEnvironment.getApplication();
        // Sets the all-files-access app-op for this app's uid and package to allowed.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Starts without a file left from an earlier run.
        CONF.delete();
        MainActivity activity = AppStarter.startWithRp902();
        // These values differ from what reset leaves, so reset must change them and import must
        // bring them back.
        prefs().edit().putBoolean(SettingKey.AUTO_START.getKey(), true).putInt(SettingKey.CUSTOM_BEEPER.getKey(), 1)
                .putString(SettingKey.TIMESTAMP_INVENTORY.getKey(), "<HH>:<mm>").commit();
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);

        function(activity, R.id.action_export);
        AppStarter.await(() -> ShadowToast.showedToast(activity.getString(R.string.msg_export_success)));
        assertTrue(CONF.length() > 0);

        function(activity, R.id.action_reset);
        // Reset runs asynchronously; the wait ends only once auto-start is stored as false,
        // because a missing key falls back to true and keeps the wait going.
        AppStarter.await(() -> !prefs().getBoolean(SettingKey.AUTO_START.getKey(), true));
        // Reset leaves 3 for the beeper, which is distinct from the exported 1.
        assertEquals(3, prefs().getInt(SettingKey.CUSTOM_BEEPER.getKey(), -1));
        assertEquals(SettingKey.TIMESTAMP_INVENTORY.getDefaultValue(), prefs().getString(SettingKey.TIMESTAMP_INVENTORY.getKey(), null));

        function(activity, R.id.action_import);
        AppStarter.await(() -> ShadowToast.showedToast(activity.getString(R.string.msg_import_success)));
        assertTrue(prefs().getBoolean(SettingKey.AUTO_START.getKey(), false));
        assertEquals(1, prefs().getInt(SettingKey.CUSTOM_BEEPER.getKey(), -1));
        assertEquals("<HH>:<mm>", prefs().getString(SettingKey.TIMESTAMP_INVENTORY.getKey(), null));

        // a damaged file: the settings stay as they are
        Files.write(CONF.toPath(), "not a TagAccess configuration".getBytes(StandardCharsets.UTF_8));
        // Setting the beeper to 2 makes a refused import visible, because a successful import of
        // the earlier export would change this value.
        prefs().edit().putInt(SettingKey.CUSTOM_BEEPER.getKey(), 2).commit();
        function(activity, R.id.action_import);
        AppStarter.await(() -> ShadowToast.showedToast(activity.getString(R.string.msg_file_not_match)));
        assertEquals(2, prefs().getInt(SettingKey.CUSTOM_BEEPER.getKey(), -1));
        // Removes the file so later tests start without it.
        CONF.delete();
    }
}
