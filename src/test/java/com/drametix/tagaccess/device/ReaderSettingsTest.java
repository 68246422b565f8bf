/*
 * Checks that saved home-device settings are pushed to the reader when the app connects with
 * auto-configure on, and that a later ReaderSettings call changes the reader as well. Each test
 * runs in a new process, so MainService.reader is the one this start made.
 */
package com.drametix.tagaccess.device;

import static org.junit.Assert.assertEquals;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import app.reader.base.AbstractReader;
import app.reader.types.PowerLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class ReaderSettingsTest {

    /** A new process: no reader left over from an earlier test in this JVM. */
    @Before
    public void freshProcess() {
        AppStarter.newProcess();
    }

    @Test
    public void savedHomeSettingsArePushedOnConnectAndReadBackFromTheReader() throws Exception {
        // auto-configure: a low beeper and the fifth auto-off time (5 minutes)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingKey.AUTO_CONFIGURE.getKey(), true)
                .putInt(SettingKey.CUSTOM_BEEPER.getKey(), PowerLevel.Low.getCode())
                .putInt(SettingKey.CUSTOM_AUTO_POWER_OFF.getKey(), 4).commit();
        AppStarter.startWithRp902();
        AbstractReader reader = MainService.reader.getReader();
        // The getters may throw while the reader is still being set up, so an exception counts as
        // not yet; stored auto-off index 4 must read back as 5 minutes.
        AppStarter.await(() -> {
            try {
                return reader.getBeeperLevel() == PowerLevel.Low && reader.getAutoPowerOffTime() == 5;
            } catch (Exception e) {
                return false;
            }
        });

        // a later change made through ReaderSettings reaches the reader too
        ReaderSettings.setBeeper(PowerLevel.High);
        // Read right after setBeeper with no wait, so the change must reach the reader before
        // setBeeper returns.
        assertEquals(PowerLevel.High, reader.getBeeperLevel());
    }
}
