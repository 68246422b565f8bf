/*
 * Robolectric test of the DataWedge settings screen. It enters prefix, suffix, intent action and
 * key through text dialogs and ticks the timestamp extra, then checks the stored preferences. It
 * also checks the broadcast the app sends when a tag is read while the app is in the background. A
 * receiver registered before the app starts collects every broadcast with the configured action.
 * Stopping the activity, waiting for the "finished" toast and pressing the reader's trigger drives
 * that output path. The trigger is released and the reader allowed to reach Stop before the
 * intent's extras are checked.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.util.SettingsDialogs;

import java.util.ArrayList;
import java.util.List;

import app.reader.setting.TagOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class DataWedgeSettingFragmentTest {

    @Test
    public void outputSettingsAreStoredAndShapeTheWedgeIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Done before startWithRp902, so the app sees the package's SoftKeyboard as the default
        // input method from its start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.keyboard.SoftKeyboard");
        List<Intent> received = new ArrayList<>();
        // Exported and registered for the action typed below; it records intents in arrival order,
        // and only the first is checked.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.example.wms.SCAN"), Context.RECEIVER_EXPORTED);
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.dataWedgeSettingFragment);
        shadowOf(Looper.getMainLooper()).idle();

        enter(activity, R.id.prefix, "ID:");
        enter(activity, R.id.suffix, ";");
        enter(activity, R.id.intent_action, "com.example.wms.SCAN");
        enter(activity, R.id.intent_key, "tag");
        activity.findViewById(R.id.intent_extras).performClick();
        AlertDialog extras = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 of the extras list is the timestamp item; ticking it and pressing OK stores
        // ENABLE_INTENT_TIMESTAMP.
        extras.getListView().setItemChecked(3, true); // timestamp
        extras.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new SettingsDialogs over the activity reads back what the dialogs saved.
        SettingsDialogs settings = new SettingsDialogs(activity);
        assertEquals("ID:", settings.getString(SettingKey.PREFIX));
        assertEquals("com.example.wms.SCAN", settings.getString(SettingKey.INTENT_ACTION));
        assertTrue(settings.getBoolean(SettingKey.ENABLE_INTENT_TIMESTAMP));

        // the user leaves the app and reads a tag into the other app
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // The trigger is pressed only after a toast ending in the "finished" string has appeared.
        AppStarter.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(activity.getString(R.string.finished)));
        Rp902Device reader = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        // The trigger is released only after the first broadcast arrives. Waiting for Stop then
        // leaves the reader idle.
        reader.pressTrigger();
        AppStarter.await(() -> !received.isEmpty());
        reader.releaseTrigger();
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);

        Intent scan = received.get(0);
        // The tag extra must be the prefix, exactly 24 upper-case hex digits and the suffix, such
        // as "ID:" then an EPC then ";".
        assertTrue(scan.getStringExtra("tag"), scan.getStringExtra("tag").matches("ID:[0-9A-F]{24};"));
        assertTrue(scan.getLongExtra("timestamp", 0) > 0);
    }

    /** Opens the row's text dialog, types the value and confirms. */
    private static void enter(MainActivity activity, int row, String value) {
        // Each row opens a text dialog with edittext_string. Idling the main looper after OK lets
        // the save run before the next row is clicked.
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_string)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
