/*
 * Checks that a trigger read taken while the app is in the background goes both to another app's
 * text field through the TagAccess keyboard and, once, as a broadcast intent. It runs under
 * Robolectric with the simulated RP902 reader. The settings, the keyboard field and the broadcast
 * receiver are all in place before AppStarter starts the app with the RP902. Stopping the activity
 * moves the trigger to the wedge, and the trigger is only pressed once the service's wedge exists
 * and reports it is running.
 */
package com.drametix.tagaccess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.keyboard.SoftKeyboardTest;
import com.drametix.tagaccess.service.MainService;

import java.util.ArrayList;
import java.util.List;

import app.reader.setting.TagOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class DataWedgeHandlerTest {

    @Test
    public void backgroundTriggerReadReachesAnotherAppsFieldAndTheIntentOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the settings synchronously, so they are stored before the app is started
        // below; the prefix and suffix bracket the typed EPC, and the length extra is asked for
        // under the key len.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingKey.PREFIX.getKey(), "<")
                .putString(SettingKey.SUFFIX.getKey(), ">")
                .putBoolean(SettingKey.READ_ONCE.getKey(), true)
                .putString(SettingKey.INTENT_ACTION.getKey(), "com.example.wms.SCAN")
                .putString(SettingKey.INTENT_KEY.getKey(), "barcode")
                .putBoolean(SettingKey.ENABLE_INTENT_LENGTH.getKey(), true)
                .putString(SettingKey.INTENT_LENGTH.getKey(), "len").commit();
        // the TagAccess keyboard is the device's input method and a field of another app has focus
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.keyboard.SoftKeyboard");
        SoftKeyboardTest.Field field = new SoftKeyboardTest.Field();
        SoftKeyboardTest.keyboardOn(field);
        List<Intent> received = new ArrayList<>();
        // Collects every broadcast of the configured action; the export flag is named because
        // newer Android versions require one for receivers registered at run time.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.example.wms.SCAN"), Context.RECEIVER_EXPORTED);

        MainActivity activity = AppStarter.startWithRp902();
        // the user leaves the app: the wedge takes the trigger in the background
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        AppStarter.await(() -> MainService.getInstance().dataWedge != null && MainService.getInstance().dataWedge.isRunning());

        Rp902Device reader = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        reader.pressTrigger();
        // The suffix arrives last, so waiting for it means the whole read has been typed; at least
        // one broadcast must also have arrived.
        AppStarter.await(() -> field.text.toString().endsWith(">") && !received.isEmpty());
        reader.releaseTrigger();
        // After the release, waits for the reader to stop and then idles 500 ms more, so that a
        // second typed read or a second broadcast would show up before the counts are checked.
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);
        AppStarter.idle(500);

        String typed = field.text.toString();
        // 24 upper-case hex digits, a 96-bit EPC, between the prefix and the suffix.
        assertTrue(typed, typed.matches("<[0-9A-F]{24}>"));
        assertEquals(1, received.size());
        assertEquals(typed, received.get(0).getStringExtra("barcode"));
        // 26 is the length of the typed string: 24 EPC digits plus the one-character prefix and
        // suffix, so the length extra counts them too.
        assertEquals(26, received.get(0).getIntExtra("len", -1));
    }
}
