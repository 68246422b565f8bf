/*
 * Robolectric tests of the device settings screen, which sends beeper, auto power-off, data
 * format, clock and factory reset to the connected RP902 and shows the values back. Before each
 * test the app is started, Settings and then its device page are opened, and the format row is
 * awaited until enabled. Results are checked inside the Rp902Device object by reflection, reading
 * its settings map and clock offset under the device's monitor. The screen's shown text is checked
 * as well. The last test restarts with another static firmware string to check that unsupported
 * rows are hidden and their values are not sent.
 */
package com.drametix.tagaccess.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    /**
     * Replaced when the last test restarts the app.
     */
    private MainActivity activity;
    /**
     * The reader object for the fixed test address; it is fetched again after a restart so
     * reflection reads the current one.
     */
    private Rp902Device rp902;

    @Before
    public void openDeviceSettings() throws Exception {
        // the stand-in's firmware has the device (HID output) settings, 1.0.9 up to 1.0.99
        activity = AppStarter.startWithRp902();
        rp902 = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        openScreen();
    }

    /**
     * The fixed idles let each navigation settle before the wait polls for home_format to exist
     * and be enabled.
     */
    private void openScreen() {
        activity.navigateTo(R.id.settingFragment);
        AppStarter.idle(200);
        activity.findViewById(R.id.setting_device).performClick();
        AppStarter.idle(300);
        AppStarter.await(() -> activity.findViewById(R.id.home_format) != null
                && activity.findViewById(R.id.home_format).isEnabled());
    }

    /** Gives the next reader this firmware and returns the one it had. */
    private static String firmware(String version) throws Exception {
        // firmware is static, so the value applies to the reader the next start creates; callers
        // restore the returned value so later tests keep the default.
        Field f = Rp902Device.class.getDeclaredField("firmware");
        f.setAccessible(true);
        String old = (String) f.get(null);
        f.set(null, version);
        return old;
    }

    /**
     * Reads a private instance field of the current rp902.
     */
    private Object state(String name) throws Exception {
        Field f = Rp902Device.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(rp902);
    }

    @SuppressWarnings("unchecked")
    private int setting(int param) {
        try {
            // Reads under the device's monitor and returns the first byte of the parameter's
            // stored value, sign-extended to int. A reflection failure, or the
            // NullPointerException from a missing key, becomes an AssertionError.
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
        // idle(0) runs pending main-thread work so the dialog exists before getLatestDialog; the
        // 100 ms idle after OK lets the choice go out.
        activity.findViewById(rowId).performClick();
        AppStarter.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
    }

    /**
     * Like choose, for dialogs that only need OK, such as time sync and factory reset.
     */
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
        assertEquals("Single Read", shown(R.id.home_read_mode));
        assertTrue(activity.findViewById(R.id.action_switch_operating_mode).isShown());

        // The wait below pairs these positions with reader values: beeper position 0 gives 0,
        // auto-off position 4 gives 5, and format position 1 gives 1. The reopened screen shows
        // them as Off, 5 minutes and ASCII.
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
        // The row already exists after reopening, so only its enabled state is awaited.
        AppStarter.await(() -> activity.findViewById(R.id.home_format).isEnabled());
        assertEquals("Off", shown(R.id.home_beeper));
        assertEquals("5 minutes", shown(R.id.home_auto_power_off));
        assertEquals("ASCII", shown(R.id.home_format));
    }

    @Test
    public void timeSyncSetsTheReadersClock() throws Exception {
        // clockOffset is set to minus three hours under the device's monitor; sync passes once the
        // offset is within 2000 ms of zero.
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
        // Beeper 3 and format 1 differ from the values the reset must restore, beeper 2 and format
        // 0, so the wait below proves the reset changed them.
        choose(R.id.home_beeper, 3);
        choose(R.id.home_format, 1);
        AppStarter.await(() -> setting(BR_Link.PARAM_BEEPER) == 3 && setting(BR_Link.PARAM_DATA_FORMAT) == 1);

        confirm(R.id.custom_reset_to_factory);
        AppStarter.await(() -> setting(BR_Link.PARAM_BEEPER) == 2 && setting(BR_Link.PARAM_DATA_FORMAT) == 0);
        // showedToast matches any toast shown so far, not only the latest.
        AppStarter.await(() -> ShadowToast.showedToast(activity.getString(R.string.reset_factory_success)));
    }

    @Test
    public void aFirmwareWithoutDeviceSettingsHidesThemAndGetsNoneOfThem() throws Exception {
        // The restore runs in finally right after the restart, so a failing start cannot leave
        // 1.2.0 for later tests.
        String supported = firmware("1.2.0");
        try {
            activity = AppStarter.startWithRp902();
        } finally {
            firmware(supported);
        }
        // The restart made a new reader, so rp902 is fetched again.
        rp902 = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);
        openScreen();
        assertEquals("Medium", shown(R.id.home_beeper));
        // Each of these rows must be hidden with this firmware, while the beeper row above still
        // shows.
        for (int row : new int[]{R.id.home_read_mode, R.id.home_format, R.id.home_terminator, R.id.home_tagInfo,
                R.id.home_userBank_range, R.id.auto_switch_operating_mode, R.id.action_switch_operating_mode}) {
            assertFalse(activity.findViewById(row).isShown());
        }

        // loading the custom settings sends the beeper, but not the format
        choose(R.id.custom_beeper, 0);
        choose(R.id.custom_format, 1);
        activity.findViewById(R.id.reset_to_custom).performClick();
        AppStarter.await(() -> setting(BR_Link.PARAM_BEEPER) == 0);
        // Checked after the beeper wait: the format must still be 0 even though ASCII was chosen.
        assertEquals(0, setting(BR_Link.PARAM_DATA_FORMAT));
    }
}
