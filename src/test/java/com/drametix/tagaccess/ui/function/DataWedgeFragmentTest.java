/*
 * Checks that a hardware-trigger read on the data wedge screen lists the tag wrapped in the
 * configured prefix and suffix, and makes the phone vibrate. The settings are written before the
 * app starts. The test presses the reader's trigger, waits for a row, releases the trigger and
 * waits for the reader to stop before it reads the last row.
 */
package com.drametix.tagaccess.ui.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import app.reader.setting.TagOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class DataWedgeFragmentTest {

    @Test
    public void triggerReadShowsTheFormattedTagAndVibrates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These values are written before startWithRp902, so the app starts with them already set.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SettingKey.PREFIX.getKey(), "[")
                .putString(SettingKey.SUFFIX.getKey(), "]")
                .putBoolean(SettingKey.VIBRATE_ON_READ.getKey(), true).commit();
        MainActivity activity = AppStarter.startWithRp902();
        activity.navigateTo(R.id.dataWedgeFragment);
        AppStarter.idle(100);
        // The trigger is pressed only once the scan button is enabled.
        AppStarter.await(() -> activity.findViewById(R.id.btn_scan).isEnabled());

        Rp902Device reader = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        reader.pressTrigger();
        LinearLayout list = activity.findViewById(R.id.layout_data);
        AppStarter.await(() -> list.getChildCount() > 0);
        reader.releaseTrigger();
        AppStarter.await(() -> MainService.reader.getReader().getState() == TagOperation.Stop);

        String shown = ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
        // The last row must hold "#1: ", then anything, then "Data: [", 24 uppercase hex digits,
        // "]" and a line break; (?s) lets . match across lines.
        assertTrue(shown, shown.matches("(?s)#1: .*Data: \\[[0-9A-F]{24}\\]\n.*"));
        // The vibrator must still report vibrating after the read has stopped.
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }
}
