/*
 * Drives UhfReader over a BluetoothTransport to the simulated RP902. It connects, waits for the
 * firmware version, runs an inventory until two known EPCs are seen, then writes and reads user
 * memory and tries a write with a wrong access password. A listener attached to the reader's
 * config collects EPCs and the hex data of successful accesses. Each access waits for the reader
 * to return to Stop before it starts. The After method disconnects, so a test that fails midway
 * still closes the connection.
 */
package reader.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drametix.stuhfl.sim.Rp902Bluetooth;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bluetooth.state.ConnectionState;
import app.reader.AbstractReader;
import app.reader.listener3.ReaderStateListener;
import rfid.reader.config.MemoryBank;
import app.reader.setting.ReaderModel;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import device.transport.BluetoothTransport;

/**
 * The RP902 path from the reader class down to the Bluetooth socket, on the RP902 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class UhfReaderRp902Test {

    private static final String NAME = "RP902-0001";
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Guarded by its own monitor, because the listener adds to it while the test thread reads it.
     */
    private final List<String> epcs = new ArrayList<>();
    private UhfReader reader;
    /**
     * volatile because the listener writes it while await polls it from the test thread.
     */
    private volatile String readData;

    @After
    public void disconnect() {
        if (reader != null) {
            reader.disconnect();
        }
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, about 10 s in
     * all; the final assert makes a timeout fail the test.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void inventoryAndUserMemoryOverBluetooth() throws Exception {
        Rp902Bluetooth.pair(NAME, ADDRESS, "RP902A0001");
        // as ReaderManager.createBluetoothReader builds it
        reader = new UhfReader(new BluetoothTransport(ReaderModel.RP902, NAME, ADDRESS));
        assertTrue(reader.connect());
        // Both a Connected state and the firmware version 1.0.17 are needed, as the version is
        // only known once initReader has read it.
        await(() -> reader.getConnectionState() == ConnectionState.Connected && "1.0.17".equals(reader.getFirmwareVersion()));
        // the firmware version is read first in initReader, which holds the reader's monitor to its end
        synchronized (reader) {
            assertTrue(reader.getConfig().isConnected());
        }

        AbstractReader uhf = reader.getConfig();
        uhf.attach(new ReaderStateListener() {
            @Override
            public void onReaderReadTag(AbstractReader r, String tag, Object data) {
                synchronized (epcs) {
                    epcs.add(tag);
                }
            }

            @Override
            public void onReaderStateChange(AbstractReader r, ResultCode code, TagOperation op, String epc, String data, Object info) {
                // a tag access result: the read data comes as hex
                if (code == ResultCode.NoError && data != null && !data.isEmpty()) {
                    readData = data;
                }
            }
        });
        // The inventory must report both EPCs of the tag set before stop() is called.
        assertEquals(ResultCode.NoError, uhf.startInventory());
        await(() -> {
            synchronized (epcs) {
                return epcs.contains("3074257BF7194E4000001A85") && epcs.contains("E20034120000000000001234");
            }
        });
        assertEquals(ResultCode.NoError, uhf.stop());

        // the strongest tag answers (3074257BF7194E4000001A85, access password 0); each access
        // ends with a Stop event, after which the next one is taken
        await(() -> reader.getState() == TagOperation.Stop);
        // Writes BEEF into user word 1 with access password 00000000.
        assertEquals(ResultCode.NoError, uhf.writeMemory(MemoryBank.User, 1, "BEEF", "00000000"));
        await(() -> reader.getState() == TagOperation.Stop);
        // Reads user words 0 and 1; the expected 0011BEEF is word 0 as the tag holds it, followed
        // by the BEEF just written.
        assertEquals(ResultCode.NoError, uhf.readMemory(MemoryBank.User, 0, 2, "00000000"));
        await(() -> "0011BEEF".equals(readData));
        await(() -> reader.getState() == TagOperation.Stop);
        // A wrong non-zero access password: the write call itself returns UnknownError.
        assertEquals(ResultCode.UnknownError, uhf.writeMemory(MemoryBank.User, 1, "0000", "11111111"));
    }
}
