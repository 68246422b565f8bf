/*
 * Drives a ReaderSession through a transport whose read returns byte chunks queued by the test,
 * then checks the events the session hands to its listener. Each test queues raw frames built by
 * frame. The session's thread, started before each test and stopped after it, parses those frames
 * and dispatches (type, code, params) triples into the events queue, which nextEvent drains. One
 * test sends an inventory frame split across two reads; the other sends two trigger frames in
 * order.
 */
package app.reader.session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.reader.model.CommandType;
import app.reader.model.EventType;
import app.reader.model2.TagReading;
import app.reader.setting.ReaderModel;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import device.transport.BaseTransport;

import com.drametix.lib.reader.params.KeyEventItem;
import com.drametix.tagaccess.AppStarter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderSessionTest {

    /** Hands queued chunks to the session the way BluetoothTransport.read hands socket reads. */
    private static class FakeTransport extends BaseTransport {
        /**
         * Each chunk comes back from exactly one read call, in the order the test queued it.
         */
        final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();

        FakeTransport() {
            super(ReaderModel.RP902, "RP902", "00:11:22:33:44:55");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            try {
                // Waits at most 10 ms. When nothing is queued, the read reports 0 bytes rather
                // than a negative count.
                byte[] chunk = chunks.poll(10, TimeUnit.MILLISECONDS);
                if (chunk == null) return 0;
                // The whole chunk is copied, so each queued chunk must fit in the length the
                // session asks for.
                System.arraycopy(chunk, 0, buffer, offset, chunk.length);
                return chunk.length;
            } catch (InterruptedException e) {
                // An interrupted wait returns -2, a negative count distinct from the 0 of an empty
                // poll.
                return -2;
            }
        }

        @Override
        public int writeRange(byte[] buffer, int offset, int length) { return length; }

        @Override
        public boolean connect() { return true; }

        @Override
        public void disconnect() { }
    }

    /**
     * Filled by the session's listener and drained by nextEvent; a blocking queue lets nextEvent
     * wait for an event.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private FakeTransport transport;
    private ReaderSession session;

    @Before
    public void start() {
        // Clears statics left by earlier tests in this JVM, among them the RSSI offset, which is
        // set to 0.0; the RSSI assertion below relies on that.
        AppStarter.newProcess();
        transport = new FakeTransport();
        session = new ReaderSession(transport, (type, code, params) -> events.add(new Object[]{type, code, params}));
        session.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static byte[] frame(int group, int code, byte[] payload) {
        // A 10-byte header followed by the payload. Byte 6 holds the group, byte 7 the code, and
        // bytes 8 and 9 the payload length, high byte first; the 54-byte inventory payload gives
        // 0x00, 0x36. The other header bytes stay zero.
        byte[] f = new byte[10 + payload.length];
        f[6] = (byte) group;
        f[7] = (byte) code;
        f[8] = (byte) (payload.length >> 8);
        f[9] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 10, payload.length);
        return f;
    }

    private Object[] nextEvent() throws InterruptedException {
        // Returns null after three seconds without an event, which the assertion turns into a
        // failure with a message.
        Object[] e = events.poll(3, TimeUnit.SECONDS);
        assertNotNull("no event dispatched", e);
        return e;
    }

    @Test
    public void inventoryFrameEmitsTagWithEpcAndRssi() throws Exception {
        byte[] stats = new byte[16];
        stats[11] = 1;                                   // antenna
        stats[12] = (byte) 0x80;                         // time 0x00989680 us, low byte first
        stats[13] = (byte) 0x96;
        stats[14] = (byte) 0x98;
        byte[] info = new byte[12];
        info[6] = 40;                                    // RSSI I
        info[7] = 42;                                    // RSSI Q
        info[10] = 0x30;                                 // PC
        byte[] epc = {0x30, 0x74, 0x25, 0x7B, (byte) 0xF7, 0x19, 0x4E, 0x40, 0x00, 0x00, 0x1A, (byte) 0x85};
        byte[] tid = {(byte) 0xE2, (byte) 0x80, 0x11, 0x60};
        // Type, length and value records: 16 bytes of stats, 12 of info, a 12-byte EPC and a
        // 4-byte TID, then a terminator. That makes 2+16+2+12+2+12+2+4+2 = 54 bytes.
        byte[] payload = new byte[2 + 16 + 2 + 12 + 2 + 12 + 2 + 4 + 2];
        int i = 0;
        payload[i++] = 0x02; payload[i++] = 16; System.arraycopy(stats, 0, payload, i, 16); i += 16;
        payload[i++] = 0x03; payload[i++] = 12; System.arraycopy(info, 0, payload, i, 12); i += 12;
        payload[i++] = 0x04; payload[i++] = 12; System.arraycopy(epc, 0, payload, i, 12); i += 12;
        payload[i++] = 0x05; payload[i++] = 4; System.arraycopy(tid, 0, payload, i, 4); i += 4;
        // The closing record is type 0xFF with length 0 and no value.
        payload[i++] = (byte) 0xFF; payload[i] = 0;
        byte[] f = frame(0x03, 0x02, payload);

        // The frame arrives in two socket reads, split inside the header.
        byte[] first = new byte[7];
        // The first read stops after byte 6, the group, so the code and length bytes arrive in the
        // second read. The session must join the two reads before it can parse the frame.
        byte[] rest = new byte[f.length - 7];
        System.arraycopy(f, 0, first, 0, 7);
        System.arraycopy(f, 7, rest, 0, rest.length);
        transport.chunks.add(first);
        transport.chunks.add(rest);

        Object[] e = nextEvent();
        assertEquals(CommandType.UHF.getCode(), e[0]);
        assertEquals(EventType.ReadTag.getCode(), e[1]);
        TagReading reading = (TagReading) e[2];
        assertEquals("3074257BF7194E4000001A85", reading.getEpcHex().toUpperCase());
        // (I + Q) / 2 * 2.1 dBm, no offset read yet
        assertEquals(86.1f, reading.getRssi(), 0.05f);
        // 0x00989680 is 10,000,000 microseconds, and the reading's text is expected to end with
        // that time written as 10.000.
        assertTrue(reading.toString(), reading.toString().endsWith(", 10.000"));
    }

    @Test
    public void triggerFramesGiveKeyDownThenKeyUp() throws Exception {
        // The two frames differ only in the last payload byte. A 1 is expected to give KeyDown and
        // a 0 KeyUp, dispatched in arrival order.
        transport.chunks.add(frame(0x10, 0x21, new byte[]{0x21, 0x01, 0x01}));
        transport.chunks.add(frame(0x10, 0x21, new byte[]{0x21, 0x01, 0x00}));

        Object[] down = nextEvent();
        assertEquals(CommandType.EventCmd.getCode(), down[0]);
        assertEquals(EventType.KeyEvent.getCode(), down[1]);
        assertEquals(KeyType.Trigger.getCode(), ((KeyEventItem) down[2]).getKeyType());
        assertEquals(KeyState.KeyDown.getCode(), ((KeyEventItem) down[2]).getKeyState());

        Object[] up = nextEvent();
        assertEquals(KeyState.KeyUp.getCode(), ((KeyEventItem) up[2]).getKeyState());
    }
}
