package app.rfid.pogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.reader.setting.ResultCode;
import dmservice.DmService;
import dmservice.DmServiceInstaller;

/** The RG768 gun's reader on the stand-ins, as ReaderManager.setUartReader builds it. */
@RunWith(RobolectricTestRunner.class)
public class PogoRfidReaderTest {

    /** Runs off the main thread (service binding must), idling the main looper meanwhile. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        Future<T> future = Executors.newSingleThreadExecutor().submit(call);
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return future.get();
    }

    @Test
    public void withTheGunUnpluggedConnectFailsAndLeavesThePogoPowerOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DmServiceInstaller.install(app);
        DmService.attachGun(app, false);

        PogoRfidReader reader = offMain(() -> new PogoRfidReader(app));
        assertFalse(offMain(reader::connect2));
        assertEquals(ResultCode.ConnectFail, reader.getResult());
        assertFalse(DmService.isPowered());
    }
}
