/*
 * Runs a reader session over a transport with two worker threads: a parse thread splits incoming
 * bytes into frames, and an event thread delivers events to the listener. Each frame has a 10-byte
 * header whose bytes 8 and 9 give the parameter length. Trigger key frames and inventory records
 * become events; other frames, and stop responses when skipping is off, are queued in readBuffer
 * for readData. start must run before events flow, since dispatchEvent drops them while the event
 * thread is null, and stop ends and joins both threads. The parse thread and readData share
 * readBuffer's monitor, which also guards frameBuffer.
 */
package app.reader.session2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.support.HexDump;
import app.bluetooth.support.Logger;
import app.buffer.ByteQueue;
import app.reader.core.AbstractReader;
import app.reader.listener2.EventListener;
import app.reader.model.CommandType;
import app.reader.model.EventType;
import app.reader.model2.TagReading;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import device.transport.BaseTransport;
import reader.uhf.st25ru3993.St25ru3993UhfReader;

import com.drametix.lib.reader.params.KeyEventItem;

public class ReaderSession extends AbstractReader {

    /**
     * Guards start and stop so that creating and tearing down the two threads never interleave.
     */
    private final Object lock = new Object();

    /**
     * Null whenever the session is not started; start and stop test it to decide whether to act.
     */
    private EventThread eventThread;
    private EventListener listener;

    private volatile ParseThread parseThread;
    /**
     * Holds whole frames the parse thread did not consume itself, waiting for readData. Its
     * monitor also guards frameBuffer.
     */
    private volatile ByteQueue readBuffer = new ByteQueue();
    /**
     * Collects raw transport bytes until a complete frame (header plus parameter length) can be
     * sliced off.
     */
    private volatile ByteQueue frameBuffer = new ByteQueue();
    /**
     * When true, the parameterless stop response frame is dropped instead of being queued for
     * readData.
     */
    private boolean skipStopResponse = true;

    /**
     * Reads the transport in a loop and routes each complete frame. It runs until running is
     * cleared, the thread is interrupted or a read fails.
     */
    private class ParseThread extends Thread {
        private volatile boolean running = false;

        @Override
        public void run() {
            int ret;
            byte[] recvdata = new byte[4096];
            byte[] checkData;
            int nLength = 0;
            int nLen = 0;
            int nParamLen = 0;
            short nAntennaNo = 0;
            short sRssi;
            long lEpc = 0;
            byte[] reserved = null;
            byte[] user = null;
            byte[] tid = null;
            byte[] crcValue = null;
            byte byHeaderChar;
            int mReceiveIndex = 0;
            short nRssi2 = 0;
            double dRssi = 0;
            // With skipping off, only the first stop response is queued. This flag is reset only
            // on a loop pass that finds skipping on.
            boolean isStopRspReceived = false;

            running = true;
            Logger.log(tag, 7, "+++ INFO. $ParseThread.run()");
            while (running && !Thread.currentThread().isInterrupted()) {
                if (skipStopResponse == true) {
                    isStopRspReceived = false;
                }
                // readAll fills recvdata and returns the byte count. A count of 0 means nothing
                // arrived, so the loop re-checks running and reads again.
                ret = device.readAll(recvdata);
                if (ret == 0)
                    continue;

                // A negative count ends this thread for good. Only stop followed by start
                // creates a new one.
                if (ret < 0) {
                    Logger.error(tag, "ERROR. $ParseThread.run() - Failed to read the transport");
                    break;
                }

                Logger.logFormat(tag, 8, ">>> RECV.[%s,<%s>] [%4d], [%s]",
                        device.getProtocol(), device.getAddress(), ret, HexDump.dumpUpTo(recvdata, ret));

                try {
                    // Process received data
                    synchronized (readBuffer) {
                        frameBuffer.enqueueRange(recvdata, 0, ret);
                        // A full 10-byte header must be present before the length field can be
                        // read.
                        nLength = 10;
                        while (frameBuffer.size() >= nLength) {
                            // Bytes 8 and 9 of the header hold the big-endian parameter length
                            nParamLen = frameBuffer.getHead() + 8;
                            nLength = (frameBuffer.byteAt(nParamLen) & 0xFF) * 256;
                            nLength = nLength + (frameBuffer.byteAt(nParamLen + 1) & 0xFF);
                            // Example: if bytes 8 and 9 are 0x00 0x03, the length is 0*256+3 = 3,
                            // so nLength becomes 13, the size of a trigger key frame.
                            nLength += 10;
                            // The frame is incomplete. The continue re-tests the while condition,
                            // which now fails, so the partial frame stays in frameBuffer until
                            // more bytes arrive.
                            if (frameBuffer.size() < nLength) {
                                Thread.sleep(1);
                                if (readBuffer.size() > 0) {
                                    readBuffer.notify();
                                }
                                continue;
                            }
                            checkData = new byte[nLength];
                            int nRead = frameBuffer.dequeue(checkData, 0, nLength);
                            // Thirteen bytes means three parameter bytes. Only frames with bytes
                            // 6-7 of 0x10 0x21 and parameter bytes 0x21 0x01 are key events; any
                            // other such frame goes to readBuffer.
                            if (nLength == 13) {
                                // Trigger key event packet
                                if ((checkData[10] == (byte) 0x21) && (checkData[11] == (byte) 0x01)
                                        && (checkData[6] == (byte) 0x10) && (checkData[7] == (byte) 0x21)) {
                                    // Parameter byte 12 of 0x01 is a press; any other value is a
                                    // release.
                                    KeyState keyState = (checkData[12] == (byte) 0x01) ? KeyState.KeyDown : KeyState.KeyUp;
                                    KeyEventItem keyEvent = new KeyEventItem(KeyType.Trigger.getCode(), keyState.getCode());
                                    dispatchEvent(CommandType.EventCmd.getCode(), EventType.KeyEvent.getCode(), keyEvent);
                                } else {
                                    readBuffer.enqueue(checkData);
                                }
                            } else if (nLength != 10) {
                                // Frames with parameters are parsed here only when bytes 6 and 7
                                // are 0x03 0x02. All others go to readBuffer unchanged.
                                if (checkData[6] == (byte) 0x03) {
                                    if (checkData[7] == 0x02) {
                                        Logger.log(tag, 8, "Get inventory data packet");
                                        // The payload after the header is a sequence of records.
                                        // Each record is a type byte, a length byte and that many
                                        // value bytes.
                                        int nData = nRead - 10;
                                        byte[] PacketData = new byte[nData];
                                        System.arraycopy(checkData, 10, PacketData, 0, nData);
                                        mReceiveIndex = 0;

                                        // Two bytes must remain for a record's type and length, or
                                        // parsing of this frame ends.
                                        while (mReceiveIndex + 2 <= nData) {
                                            byHeaderChar = PacketData[mReceiveIndex++];
                                            nLen = PacketData[mReceiveIndex++] & 0xFF;
                                            // A record whose length would run past the payload
                                            // ends parsing of this frame. Values from earlier
                                            // records stay set.
                                            if (mReceiveIndex + nLen > nData) {
                                                Logger.errorFormat(tag, "Invalid tag length: %d", nLen);
                                                break;
                                            }
                                            // Records set locals that live for the whole run. A
                                            // 0xFF record therefore reports whatever the latest
                                            // records left, even records from earlier frames.
                                            switch (byHeaderChar) {
                                                case (byte) 0x2:  // statistics (antenna, time)
                                                    // This break leaves only the switch, so a short
                                                    // record is skipped and parsing moves on by its
                                                    // length.
                                                    if (mReceiveIndex + 16 > nData) {
                                                        Logger.errorFormat(tag, "Invalid epc length: %d", nLen);
                                                        break;
                                                    }
                                                    nAntennaNo = (short) PacketData[mReceiveIndex + 0 + 11];
                                                    lEpc = 0;
                                                    // The four bytes at offsets 12 to 15 are read low
                                                    // byte first. For example, 01 00 00 00 gives lEpc =
                                                    // 1.
                                                    for (int i = 3; i >= 0; i--) {
                                                        lEpc = (lEpc << 8) + (PacketData[mReceiveIndex + 0 + 12 + i] & 0xFF);
                                                    }
                                                    break;
                                                case (byte) 0x3: // rssi
                                                    if (mReceiveIndex + 12 > nData) {
                                                        Logger.errorFormat(tag, "Invalid rssi length: %d", nLen);
                                                        break;
                                                    }
                                                    nRssi2 = (short) PacketData[mReceiveIndex + 4];
                                                    sRssi = PacketData[mReceiveIndex + 6];
                                                    crcValue = new byte[2];
                                                    // The two bytes at offsets 10 and 11 of this record
                                                    // are kept as crcValue.
                                                    System.arraycopy(PacketData, mReceiveIndex + 10, crcValue, 0, 2);
                                                    // The bytes at offsets 6 and 7 feed toRssiDbm. The
                                                    // result times ten is later cast to int for
                                                    // TagReading, so -45.5 becomes -455.
                                                    dRssi = St25ru3993UhfReader.toRssiDbm(sRssi, PacketData[mReceiveIndex + 7]) * 10.0;
                                                    break;
                                                case (byte) 0x4: // epc data
                                                    if (nLen > 0) {
                                                        user = new byte[nLen];
                                                        System.arraycopy(PacketData, mReceiveIndex, user, 0, nLen);
                                                    } else {
                                                        user = null;
                                                    }
                                                    break;
                                                case (byte) 0x5: // tid data
                                                    if (nLen > 0) {
                                                        tid = new byte[nLen];
                                                        System.arraycopy(PacketData, mReceiveIndex, tid, 0, nLen);
                                                    } else {
                                                        tid = null;
                                                    }
                                                    break;
                                                case (byte) 0x6: // reserved data
                                                    // A zero length leaves the previous reserved value
                                                    // in place.
                                                    if (nLen > 0) {
                                                        reserved = new byte[nLen];
                                                        System.arraycopy(PacketData, mReceiveIndex, reserved, 0, nLen);
                                                    }
                                                    break;
                                                case (byte) 0xFF: // read tag
                                                    Logger.log(tag, 8, "+++ Trigger read tag event");
                                                    // Emits one tag built from the values gathered so
                                                    // far; this record's own value bytes are not read.
                                                    TagReading tagReading = new TagReading(user, tid, crcValue, nRssi2, lEpc, (int) dRssi, nAntennaNo);
                                                    dispatchEvent(CommandType.UHF.getCode(), EventType.ReadTag.getCode(), tagReading);
                                                    Logger.log(tag, 8, "--- Trigger read tag event");
                                                    Thread.sleep(1);
                                                    break;
                                                default:
                                                    Logger.errorFormat(tag, "Unknow tag: %d", byHeaderChar);
                                                    Thread.sleep(1);
                                                    break;
                                            }
                                            // Steps past the value bytes to the next record's type
                                            // byte. This also runs after a break that left only
                                            // the switch.
                                            mReceiveIndex = mReceiveIndex + nLen;
                                        }
                                    } else {
                                        Logger.warn(tag, "Not Inventory Data, send it back to STUHFL");
                                        readBuffer.enqueue(checkData);
                                    }
                                } else {
                                    readBuffer.enqueue(checkData);
                                }
                            } else if (checkData[8] != 0x0 || checkData[9] != 0x0
                                    || checkData[6] != 0x03 || checkData[7] != 0x01) {
                                readBuffer.enqueue(checkData);
                            } else {
                                Logger.error(tag, "Get stop response");
                                if (skipStopResponse == true) {
                                    Logger.error(tag, "Skip stop response");
                                } else {
                                    if (isStopRspReceived == false) {
                                        readBuffer.enqueue(checkData);
                                        isStopRspReceived = true;
                                    }
                                }
                            }
                            // Reset to the header length for the next frame
                            nLength = 10;
                            Thread.sleep(1);
                            // Wakes a readData call that is waiting on readBuffer once whole
                            // frames are queued.
                            if (readBuffer.size() > 0)
                                readBuffer.notify();

                        }  // end of while
                    } // end of synchronized

                    // Pauses before the next transport read. The readBuffer monitor is released at
                    // this point, so readData can run.
                    Thread.sleep(10);
                } catch (Exception e) {
                    // Any exception, including one from a sleep interrupted by stop, is logged.
                    // The loop then goes on to re-test running.
                    Logger.exception(tag, e, "ERROR. $ParseThread.run() - Failed to enqueue receive data");
                }
            }
            Logger.log(tag, 7, "--- INFO. $ParseThread.run()");
        }

        /**
         * Clears running and waits for run to return. It does nothing if the thread has already
         * ended, for example after a failed read.
         */
        private void cancel() {
            if (isAlive()) {
                running = false;

                try {
                    join();
                } catch (InterruptedException e) {
                    Logger.exception(tag, e, "ERROR. cancel() - Failed to wait terminate parse thread");
                }
            }
        }
    }

    /**
     * Delivers listener callbacks on its own looper thread, in the order they were posted, so the
     * listener runs off the parse thread.
     */
    private class EventThread extends HandlerThread implements Handler.Callback {
        private Handler handler = null;

        public EventThread() {
            super("EventThread");
        }

        /**
         * handler is set only inside run, so post and quitLooper wait for it through readyHandler.
         */
        public void run() {
            // Prepares the looper itself, because this run replaces the one in HandlerThread. The
            // handler is created under the monitor so readyHandler sees it.
            Looper.prepare();
            /* Create a new handler to process messages in this thread */
            synchronized (this) {
                handler = new Handler(this);
                notifyAll();
            }
            Looper.loop();
        }

        public void quitLooper() {
            // Ending the loop lets run return, which stop needs before it joins this thread.
            readyHandler().getLooper().quit();
        }

        public void post(int event, int id, Object obj) {
            Handler handler = readyHandler();
            // Messages use what 1000, with the event code in arg1 and the id in arg2.
            // handleMessage unpacks the same fields.
            handler.sendMessage(handler.obtainMessage(1000, event, id, obj));
        }

        /** Waits, as HandlerThread.getLooper does, until run has made the handler. */
        private synchronized Handler readyHandler() {
            boolean interrupted = false;
            // If the thread ends before creating the handler, the wait stops and null is returned.
            while (handler == null && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt does not abort the wait. It is remembered and restored on the
                    // calling thread afterwards.
                    interrupted = true;
                }
            }
            if (interrupted)
                Thread.currentThread().interrupt();
            return handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Messages with other codes return false and are left unhandled.
            if (msg.what == 1000) {
                if (listener != null)
                    listener.dispatchEvent(msg.arg1, msg.arg2, msg.obj);
                return true;
            }
            return false;
        }
    }

    public ReaderSession(BaseTransport transport, EventListener listener) {
        // No threads are created here; start creates them.
        super(transport);
        tag = ReaderSession.class.getSimpleName();
        parseThread = null;
        this.listener = listener;
        this.eventThread = null;
    }

    @Override
    public void dispatchEvent(int event, int id, Object obj) {
        if ((listener != null) && (eventThread != null))
            eventThread.post(event, id, obj);
    }

    @Override
    public boolean start() {
        // A non-null eventThread marks a started session, so a second start does nothing.
        if (eventThread != null) {
            Logger.log(tag, 7, "INFO, start() - Already Thread starting.");
        } else {
            synchronized (lock) {
                readBuffer.clear();
                frameBuffer.clear();
                parseThread = new ParseThread();
                parseThread.start();

                eventThread = new EventThread();
                eventThread.start();
                // Every start and stop turns stop-response skipping back on. Call
                // setSkipStopResponse(false) after start to receive the stop response.
                skipStopResponse = true;
            }
            Logger.log(tag, 7, "INFO, start()");
        }
        return true;
    }

    @Override
    public void stop() {
        if (eventThread != null) {
            synchronized (lock) {
                // interrupt breaks the parse thread out of a sleep. cancel then clears running
                // and joins, so the thread has ended before the field is nulled.
                parseThread.interrupt();
                parseThread.cancel();
                parseThread = null;

                if (eventThread.isAlive()) {
                    // Quitting the looper and joining means no listener callback runs after stop
                    // returns.
                    eventThread.quitLooper();
                    try {
                        eventThread.join();
                    } catch (InterruptedException e) {
                        Logger.exception(tag, e, "ERROR. stop() - Failed to wait terminate event thread");
                    }
                }
                eventThread = null;
                skipStopResponse = true;
            }
            Logger.log(tag, 7, "INFO, stop()");
        }
    }

    @Override
    public int read(byte[] data, int size) {
        return readData(data, 0, size);
    }

    @Override
    public int write(byte[] data, int size) {
        return device.write(data, size);
    }

    /**
     * Returns the count dequeued from readBuffer, 0 if nothing arrived within a 1 ms wait, -2 if
     * interrupted while waiting, and -1 if dequeuing throws. Every path returns, so the loop body
     * runs once.
     */
    public int readData(byte[] buffer, int offset, int size) {
        synchronized (readBuffer) {
            while (true) {
                if (readBuffer.size() == 0) {
                    try {
                        // wait releases the readBuffer monitor, letting the parse thread queue
                        // frames and notify.
                        readBuffer.wait(1);
                    } catch (InterruptedException e) {
                        Logger.exception(tag, e, "ERROR. read(%d) - Failed to read data , Interrupted Exception", size);
                        return -2;
                    }
                    if (readBuffer.size() == 0)
                        return 0;
                }

                try {
                    int nRead = 0;
                    if (readBuffer.size() > 0) {
                        nRead = readBuffer.dequeue(buffer, offset, size);
                    }

                    Logger.logFormat(tag, 8, "Return. [%4d], [%s]", nRead, HexDump.dumpUpTo(buffer, nRead));
                    if (readBuffer.size() > 0) {
                        Logger.debugFormat(tag, "_recvData has data: [%d]", readBuffer.size());
                    }
                    return nRead;
                } catch (Exception e) {
                    Logger.exception(tag, e, "ERROR. read(%d) - Failed to read data , Exception", size);
                    return -1;
                }
            }
        }
    }

    /**
     * Takes effect from the parse thread's next frame. start and stop set it back to true.
     */
    public void setSkipStopResponse(boolean skip) {
        Logger.debug(tag, "Set Skip Stop Response: " + skip);
        skipStopResponse = skip;
    }
}
