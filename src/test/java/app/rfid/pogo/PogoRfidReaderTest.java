/*
 * Checks that a PogoRfidReader, built on an application with DmService installed and the gun
 * detached, fails to connect, reports ConnectFail and leaves the pogo power off.
 */
package app.rfid.pogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.drametix.tagaccess.AppStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.reader.setting.ResultCode;
import dmservice.DmService;
import dmservice.DmServiceInstaller;

/** The RG768 gun's reader on the stand-ins, as ReaderManager.setUartReader builds it. */
@RunWith(RobolectricTestRunner.class)
public class PogoRfidReaderTest {


    @Test
    public void withTheGunUnpluggedConnectFailsAndLeavesThePogoPowerOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DmServiceInstaller.install(app);
        DmService.attachGun(app, false);

        // Construction and connect both run through offMain, which runs the call on another thread
        // while this one keeps the main looper turning, as service binding needs.
        PogoRfidReader reader = AppStarter.offMain(() -> new PogoRfidReader(app));
        assertFalse(AppStarter.offMain(reader::connect));
        assertEquals(ResultCode.ConnectFail, reader.getResult());
        // isPowered is read after connect has returned, so it shows the power state the failed
        // attempt leaves behind.
        assertFalse(DmService.isPowered());
    }
}
