/*
 * Checks that the service follows the screen. A screen-off broadcast must leave the reader
 * disconnected, both in MainService.reader and in the Rp902Device's attached state, and it must
 * stay that way. Screen-on must restore both. Each test begins as a new process, so no reader
 * carries over from an earlier test.
 */
package com.drametix.tagaccess.service;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class MainServiceTest {

    /** A new process: no reader left over from an earlier test in this JVM. */
    @Before
    public void freshProcess() {
        AppStarter.newProcess();
    }

    @Test
    public void screenOffDisconnectsTheReaderAndScreenOnReconnectsIt() throws Exception {
        AppStarter.startWithRp902();
        Rp902Device device = Rp902Device.forAddress(AppStarter.RP902_ADDRESS);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppStarter.await(() -> !MainService.reader.isConnected());
        AppStarter.await(() -> !device.isAttached());
        // The extra 300 ms idle and the second check catch any reconnect that would happen on its
        // own after screen-off.
        AppStarter.idle(300);
        assertFalse(MainService.reader.isConnected());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppStarter.await(() -> MainService.reader.isConnected() && device.isAttached());
    }
}
