package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.stuhflBridge.BR_Link;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.ui.component.TitleTextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class DeviceSettingFragmentTest {
    private MainActivity activity;
    private Rp902Device rp902;

    @Before
    public void openDeviceSettings() throws Exception {
        // a reader whose firmware has the device (HID output) settings, 1.0.9 up to 1.0.99
        firmware("1.0.17");
        activity = AppStarter.startWithRp902();
        rp902 = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        openScreen();
    }

    @After
    public void restoreFirmware() throws Exception {
        firmware("1.2.0");
    }

    private void openScreen() {
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);
        activity.findViewById(R.id.setting_device).performClick();
        AppStarter.idle(300);
        AppStarter.await(() -> activity.findViewById(R.id.home_format) != null
                && activity.findViewById(R.id.home_format).isEnabled());
    }

    private static void firmware(String version) throws Exception {
        Field f = Rp902Device.class.getDeclaredField("firmware");
        f.setAccessible(true);
        f.set(null, version);
    }

    private Object state(String name) throws Exception {
        Field f = Rp902Device.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(rp902);
    }

    @SuppressWarnings("unchecked")
    private int setting(int param) {
        try {
            synchronized (rp902) {
                return ((Map<Integer, byte[]>) state("settings")).get(param)[0];
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String shown(int rowId) {
        return ((TitleTextView) activity.findViewById(rowId)).getTextView().getText().toString();
    }

    /** Opens the row's choice dialog, checks the item at position and presses OK. */
    private void choose(int rowId, int position) {
        activity.findViewById(rowId).performClick();
        AppStarter.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
    }

    private void confirm(int rowId) {
        activity.findViewById(rowId).performClick();
        AppStarter.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
    }

    @Test
    public void beeperAutoPowerOffAndFormatGoToTheReaderAndAreReadBack() {
        // the reader's factory values: beeper Medium, off after 10 minutes, HEX
        assertEquals("Medium", shown(R.id.home_beeper));
        assertEquals("10 minutes", shown(R.id.home_auto_power_off));
        assertEquals("HEX", shown(R.id.home_format));

        choose(R.id.home_beeper, 0);
        choose(R.id.home_auto_power_off, 4);
        choose(R.id.home_format, 1);
        AppStarter.await(() -> setting(BR_Link.PARAM_BEEPER) == 0 && setting(BR_Link.PARAM_AUTO_OFF_TIME) == 5
                && setting(BR_Link.PARAM_DATA_FORMAT) == 1);

        // forget what the screen stored, so that the reopened screen can only show the reader's values
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove(SettingKey.HOME_BEEPER.getKey()).remove(SettingKey.HOME_AUTO_POWER_OFF.getKey())
                .remove(SettingKey.HOME_DEVICE_FORMAT.getKey()).commit();
        activity.onBackPressed();
        AppStarter.idle(200);
        activity.findViewById(R.id.setting_device).performClick();
        AppStarter.idle(300);
        AppStarter.await(() -> activity.findViewById(R.id.home_format).isEnabled());
        assertEquals("Off", shown(R.id.home_beeper));
        assertEquals("5 minutes", shown(R.id.home_auto_power_off));
        assertEquals("ASCII", shown(R.id.home_format));
    }

    @Test
    public void timeSyncSetsTheReadersClock() throws Exception {
        Field offset = Rp902Device.class.getDeclaredField("clockOffset");
        offset.setAccessible(true);
        synchronized (rp902) {
            offset.set(rp902, -3 * 3600_000L);
        }
        confirm(R.id.home_sync_time);
        AppStarter.await(() -> {
            try {
                return Math.abs((Long) state("clockOffset")) < 2000;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void factoryResetRestoresTheReadersDefaults() {
        choose(R.id.home_beeper, 3);
        choose(R.id.home_format, 1);
        AppStarter.await(() -> setting(BR_Link.PARAM_BEEPER) == 3 && setting(BR_Link.PARAM_DATA_FORMAT) == 1);

        confirm(R.id.custom_reset_to_factory);
        AppStarter.await(() -> setting(BR_Link.PARAM_BEEPER) == 2 && setting(BR_Link.PARAM_DATA_FORMAT) == 0);
        AppStarter.await(() -> ShadowToast.showedToast(activity.getString(R.string.reset_factory_success)));
    }
}
