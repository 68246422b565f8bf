/*
 * Checks three AbstractReader implementations that hand events to a looper thread of their own.
 * All three run over one transport that never delivers bytes. Twenty times per reader, the reader
 * is started and an event is dispatched at once, and that event's code must reach the listener
 * within three seconds. Then stop, start and stop follow back to back. The quick restarts check
 * that an event sent straight after start is not lost and that a stop straight after start leaves
 * the reader able to start again.
 */
package app.reader;

import static org.junit.Assert.assertEquals;

import app.reader.channel.ThreadedReaderChannel;
import app.reader.core.AbstractReader;
import app.reader.event.EventDispatcher;
import app.reader.listener2.EventListener;
import app.reader.session2.ReaderSession;
import app.reader.setting.ReaderModel;
import device.transport.BaseTransport;
import rfid.reader.service.ThreadUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readers that hand events to their own looper thread, used at once after start. */
@RunWith(RobolectricTestRunner.class)
public class EventThreadsTest {

    /** A link on which nothing arrives. */
    private static final BaseTransport SILENT = new BaseTransport(ReaderModel.RP902, "RP902", "00:11:22:33:44:55") {
        // Waiting 10 ms and returning 0 bytes lets the readers' receive loops run without spinning
        // and without ever producing a frame.
        @Override
        public int read(byte[] buffer, int offset, int length) {
            ThreadUtil.pause(10);
            return 0;
        }

        // Every write is reported as fully sent.
        @Override
        public int writeRange(byte[] buffer, int offset, int length) { return length; }

        @Override
        public boolean connect() { return true; }

        @Override
        public void disconnect() { }
    };

    @Test
    public void anEventRightAfterStartArrivesAndAStopRightAfterStartEndsTheThread() throws Exception {
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        // The queue is filled from the reader's thread and drained by the test thread with a
        // timeout.
        EventListener listener = (type, code, params) -> codes.add(code);
        AbstractReader[] readers = {new ThreadedReaderChannel(SILENT, listener),
                new EventDispatcher(SILENT, listener), new ReaderSession(SILENT, listener)};
        for (AbstractReader reader : readers) {
            for (int i = 0; i < 20; i++) {
                reader.start();
                reader.dispatchEvent(1, i, null);
                // poll returns null after 3 seconds, which fails the assertion with the reader's
                // class name. A stale code from an earlier round would also fail, because i
                // changes every round.
                assertEquals(reader.getClass().getSimpleName(), Integer.valueOf(i), codes.poll(3, TimeUnit.SECONDS));
                reader.stop();
                // The start with no event before the stop is followed by the next round's start,
                // whose event must still arrive.
                reader.start();
                reader.stop();
            }
        }
    }
}
