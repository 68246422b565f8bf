/*
 * Runs RfidReader for the HT730's built-in reader, with the device-manager service installed in
 * the Robolectric application. The listener collects EPCs from inventories into seen and keeps the
 * latest access result per operation in results. The helpers offMain, waitFor, inventory, select
 * and access turn the reader's asynchronous callbacks into plain assertions. The first test builds
 * and connects the reader itself, while the other two start the whole app through
 * ReaderManagerTest and take the reader from MainService. Each test then runs inventories,
 * selected writes, reads, locks and kills, and the @After method shuts everything down.
 */
package app.reader.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import app.reader.AbstractReader;
import app.reader.listener3.ReaderStateListener;
import app.reader.model2.SelectParams;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import com.drametix.rfid.RfidApi;
import dmservice.DmServiceInstaller;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.service.MainService;
import app.reader.model2.LockConfig;
import rfid.reader.config.LockAction;
import com.drametix.tagaccess.device.ReaderManagerTest;
import rfid.reader.config.MatchAction;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.SelectState;

/**
 * The HT730's built-in reader on the stand-ins: RfidReader as ReaderManager.setUartReader builds it,
 * powered through the device-manager service, driving the RM100 library's tag field.
 */
@RunWith(RobolectricTestRunner.class)
public class RfidReaderTest {
    /**
     * The tag field must contain all four EPCs. TAG1 and TAG2 differ only in their last digit, so
     * the 96-bit select mask has to match the whole EPC.
     */
    private static final String TAG1 = "3074257BF7194E4000001A85";
    private static final String TAG2 = "3074257BF7194E4000001A86";
    private static final String TAG3 = "3074257BF71A4E4000000C41";
    private static final String TAG4 = "E20034120000000000001234";

    /**
     * Assigned by each test and read by access to wait for the reader to return to Stop.
     */
    private RfidReader reader;
    /**
     * One worker thread runs every offMain call, so reader calls happen in the order the test
     * makes them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Filled from reader callback threads while the test thread reads it, which is why it is a
     * copy-on-write list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    // operation -> "result epc data" of the last access result
    private final Map<TagOperation, String> results = new ConcurrentHashMap<>();

    private final ReaderStateListener listener = new ReaderStateListener() {
        @Override
        public void onReaderReadTag(AbstractReader reader, String epc, Object data) {
            seen.add(epc);
        }

        @Override
        public void onReaderStateChange(AbstractReader reader, ResultCode code, TagOperation op, String epc, String data, Object extra) {
            // Stored as "code epc data", for example "NoError " + TAG1 + " 2233CAFE0001". A newer
            // result for the same operation replaces the older one.
            results.put(op, code.name() + " " + epc + " " + data);
        }
    };

    /** Runs off the main thread (service binding must), idling the main looper meanwhile. */
    private <T> T offMain(Callable<T> call) throws Exception {
        Future<T> future = worker.submit(call);
        // The main looper keeps being idled while the worker runs, so main-thread posts the call
        // is waiting on, such as a service connection, still get delivered.
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Any exception thrown on the worker is rethrown here inside an ExecutionException.
        return future.get();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Ten-second limit: the condition is polled every 10 ms, with main-thread posts run
        // between polls, until the "timed out" assertion trips.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<String> inventory(AbstractReader uhf) throws Exception {
        // The list returned is seen itself, so the next inventory call empties the result of this
        // one.
        seen.clear();
        assertEquals(ResultCode.NoError, offMain(uhf::startInventory));
        Thread.sleep(1000);
        assertEquals(ResultCode.NoError, offMain(uhf::stop));
        // The pause and the final idle let tag reports that are still on their way or posted to
        // the main thread arrive before the list is read.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        return seen;
    }

    private void select(AbstractReader uhf, String epc) throws Exception {
        offMain(() -> {
            // Mask slot 0 matches the EPC bank from bit 0 for 96 bits, which are the 24 hex digits
            // of the EPC (24 × 4), so only that tag answers the next operation.
            uhf.setMask(0, new SelectParams(true, SelectState.SL, MatchAction.AB, MemoryBank.EPC, 0, epc, 96));
            return null;
        });
    }

    private String access(TagOperation op, Callable<ResultCode> call) throws Exception {
        // Removing the old result first means the wait only ends on this operation's own result.
        results.remove(op);
        assertEquals(ResultCode.NoError, offMain(call));
        // Waiting for Stop as well keeps the next operation from starting while this one is still
        // running.
        waitFor(() -> results.containsKey(op) && reader.getState() == TagOperation.Stop);
        return results.get(op);
    }

    @Test
    public void inventoryReadWriteAndKillOnTheBuiltInReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DmServiceInstaller.install(app);

        // The constructor runs on the worker, which connect needs when it binds the service.
        reader = offMain(() -> new RfidReader(app));
        assertTrue(offMain(reader::connect));
        // initReader reads the module's firmware version once the UHF module is up
        waitFor(() -> "2.4.10.0".equals(reader.getFirmwareVersion()));
        // the channel's event thread makes its handler once it runs; give it that moment, as the service's start does
        Thread.sleep(500);
        AbstractReader uhf = reader.getConfig();
        uhf.attach(listener);
        // an EU module: OEM word 9 holds 2
        Field radio = RfidApi.class.getDeclaredField("radioHandle");
        radio.setAccessible(true);
        // The value is written through the static radio handle, which is read by reflection
        // because the field is private.
        RfidApi.RFIDMacWriteOemData((int) radio.get(null), 9, new int[]{2});
        assertEquals(Region.EU, offMain(reader::getRegion));

        assertTrue(inventory(uhf).containsAll(Arrays.asList(TAG1, TAG2, TAG3, TAG4)));

        select(uhf, TAG1);
        // A write reports empty data, so the expected string ends in a space.
        assertEquals("NoError " + TAG1 + " ",
                access(TagOperation.WriteMemory6c, () -> uhf.writeMemory(MemoryBank.User, 2, "CAFE0001", "00000000")));
        // The read covers word 1 through word 3. Words 2 and 3 are the CAFE0001 written just
        // before, so the first four digits, 2233, come from word 1.
        assertEquals("NoError " + TAG1 + " 2233CAFE0001",
                access(TagOperation.ReadMemory6c, () -> uhf.readMemory(MemoryBank.User, 1, 3, "00000000")));

        // TAG2's user memory is locked: writable only with its access password
        select(uhf, TAG2);
        // With the all-zero access password, the write is refused as MemoryLocked.
        assertTrue(access(TagOperation.WriteMemory6c, () -> uhf.writeMemory(MemoryBank.User, 0, "1234", "00000000"))
                .startsWith("MemoryLocked " + TAG2));
        assertTrue(access(TagOperation.Kill, () -> uhf.killWithPassword("87654321")).startsWith("NoError " + TAG2));

        // Turning off mask slot 0 lets the next inventory see every tag again.
        offMain(() -> {
            uhf.setMaskEnabled(0, false);
            return null;
        });
        List<String> after = inventory(uhf);
        assertTrue(after.containsAll(Arrays.asList(TAG1, TAG3, TAG4)));
        // A tag killed earlier in the test must no longer appear in an inventory.
        assertFalse(after.contains(TAG2));

        offMain(() -> {
            reader.disconnect();
            return null;
        });
    }

    @After
    public void shutDown() throws Exception {
        // Shutdown is shared with ReaderManagerTest, so both test classes leave the app in the
        // same state.
        new ReaderManagerTest().shutDown();
    }

    /** Starts the app on an HT730 and returns the UHF part of the reader the service connected. */
    private AbstractReader startHt730() throws Exception {
        ReaderManagerTest.startOn("HT730");
        // The test waits until the service's reader is connected, is an RfidReader and has its UHF
        // part, then allows 1.5 s more before the listener is attached.
        AppStarter.await(() -> MainService.reader.isConnected() && MainService.reader.getReader() instanceof RfidReader
                && MainService.reader.getReader().getConfig() != null);
        AppStarter.idle(1500);
        reader = (RfidReader) MainService.reader.getReader();
        AbstractReader uhf = reader.getConfig();
        uhf.attach(listener);
        return uhf;
    }

    @Test
    public void fromTheStartTheServicesReaderWritesAndReadsATag() throws Exception {
        AbstractReader uhf = startHt730();
        select(uhf, TAG3);
        assertEquals("NoError " + TAG3 + " ",
                access(TagOperation.WriteMemory6c, () -> uhf.writeMemory(MemoryBank.User, 0, "0102", "00000000")));
        // Reading words 0 and 1 returns the 0102 just written to word 0, followed by 4741 from
        // word 1, which the write did not touch.
        assertEquals("NoError " + TAG3 + " 01024741",
                access(TagOperation.ReadMemory6c, () -> uhf.readMemory(MemoryBank.User, 0, 2, "00000000")));
    }

    @Test
    public void fromTheStartTheServicesReaderUnlocksAndKillsATag() throws Exception {
        AbstractReader uhf = startHt730();
        // TAG2's user memory is locked; its access password unlocks it for writes without one
        select(uhf, TAG2);
        // Only slot 4 is set, to Unlock, and it is sent with TAG2's password "12345678". The write
        // that follows then succeeds with the all-zero password.
        LockConfig unlockUser = new LockConfig();
        unlockUser.setSlot4(LockAction.Unlock);
        assertTrue(access(TagOperation.Lock, () -> uhf.lock(unlockUser, "12345678")).startsWith("NoError " + TAG2));
        assertTrue(access(TagOperation.WriteMemory6c, () -> uhf.writeMemory(MemoryBank.User, 0, "1234", "00000000"))
                .startsWith("NoError " + TAG2));

        select(uhf, TAG4);
        assertTrue(access(TagOperation.Kill, () -> uhf.killWithPassword("11111111")).startsWith("NoError " + TAG4));
        offMain(() -> {
            uhf.setMaskEnabled(0, false);
            return null;
        });
        // With the mask off, the killed TAG4 must not show up in the inventory.
        assertFalse(inventory(uhf).contains(TAG4));
    }
}
