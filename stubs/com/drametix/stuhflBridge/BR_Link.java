// Stand-in for the protocol layer of the native STUHFL library with the RP902 extensions: every
// bridge call is framed (10-byte header of STUHFL's protocol layer, then the payload), written
// through the ISerialStream given to STUHFL.connect, and answered by the reply frame read back
// through the same stream. Group and code bytes of the RP902 extensions are this stand-in's own,
// shared with the RP902 device stand-in (com.drametix.stuhfl.sim.Rp902Device).
package com.drametix.stuhflBridge;

import java.util.ArrayList;
import java.util.Arrays;

public final class BR_Link {

    // Command groups (header byte 6) and codes (header byte 7)
    /** device and chip settings: payload = parameter id + value */
    public static final int GROUP_DL = 0x01;
    public static final int CODE_GET = 0x00;
    public static final int CODE_SET = 0x01;
    public static final int CODE_TUNE = 0x02;
    /** RP902 extensions: payload = parameter id + value */
    public static final int GROUP_RP902 = 0x11;
    public static final int CODE_EXEC = 0x02;
    /** Gen2 / GB29768 tag commands: payload = record of the command's Fields */
    public static final int GROUP_SL = 0x02;
    public static final int CODE_GEN2_SELECT = 0x04;
    public static final int CODE_GEN2_READ = 0x05;
    public static final int CODE_GEN2_WRITE = 0x06;
    public static final int CODE_GEN2_LOCK = 0x07;
    public static final int CODE_GEN2_KILL = 0x08;
    public static final int CODE_GEN2_GENERIC = 0x09;
    public static final int CODE_GEN2_BLOCKWRITE = 0x0B;
    public static final int CODE_GB29768_SORT = 0x10;
    public static final int CODE_GB29768_READ = 0x11;
    public static final int CODE_GB29768_WRITE = 0x12;
    /** inventory runner; the device streams CODE_INVENTORY_DATA frames and ends a run with a
     *  CODE_INVENTORY_STOP frame that carries the statistics record */
    public static final int GROUP_AL = 0x03;
    public static final int CODE_INVENTORY_START = 0x00;
    public static final int CODE_INVENTORY_STOP = 0x01;
    public static final int CODE_INVENTORY_DATA = 0x02;
    /** device events: trigger key, payload 21 01 ss (ss 01 = down) */
    public static final int GROUP_EVENT = 0x10;
    public static final int CODE_KEY = 0x21;

    // Parameter ids of GROUP_DL
    public static final int PARAM_BOARD_INFO = 0x01;
    public static final int PARAM_BOARD_VERSION = 0x02;
    public static final int PARAM_REGISTER = 0x10;
    public static final int PARAM_REGISTER_MULTIPLE = 0x11;
    public static final int PARAM_RWD_CFG = 0x12;
    public static final int PARAM_ANTENNA_POWER = 0x13;
    public static final int PARAM_CHANNEL_LIST = 0x14;
    public static final int PARAM_FREQ_HOP = 0x15;
    public static final int PARAM_FREQ_LBT = 0x16;
    public static final int PARAM_FREQ_PROFILE = 0x17;
    public static final int PARAM_GEN2_TIMINGS = 0x18;
    public static final int PARAM_PA_CFG = 0x19;
    public static final int PARAM_TUNING_CAPS = 0x1A;
    public static final int PARAM_TXRX_CFG = 0x1B;
    public static final int PARAM_FREQ_RSSI = 0x1C;
    public static final int PARAM_FREQ_REFLECTED_POWER = 0x1D;
    public static final int PARAM_GEN2_INVENTORY_CFG = 0x20;
    public static final int PARAM_GEN2_PROTOCOL_CFG = 0x21;
    public static final int PARAM_GEN2_RX_FILTER = 0x22;
    public static final int PARAM_GEN2_FILTER_CALIBRATION = 0x23;
    public static final int PARAM_GB29768_INVENTORY_CFG = 0x28;
    public static final int PARAM_GB29768_PROTOCOL_CFG = 0x29;
    public static final int PARAM_GB29768_RX_FILTER = 0x2A;
    public static final int PARAM_GB29768_FILTER_CALIBRATION = 0x2B;

    // Parameter ids of GROUP_RP902
    public static final int PARAM_AUTO_OFF_TIME = 0x01;
    public static final int PARAM_BEEPER = 0x02;
    public static final int PARAM_VIBRATOR = 0x03;
    public static final int PARAM_DATA_FORMAT = 0x04;
    public static final int PARAM_DATA_INFO = 0x05;
    public static final int PARAM_DATA_RANGE = 0x06;
    public static final int PARAM_DATA_TERMINATOR = 0x07;
    public static final int PARAM_OPERATING_MODE = 0x08;
    public static final int PARAM_READ_MODE = 0x09;
    public static final int PARAM_SCREEN_OFF_TIME = 0x0A;
    public static final int PARAM_TIME = 0x0B;
    public static final int PARAM_FIND_DEVICE = 0x0C;
    public static final int PARAM_FACTORY_RESET = 0x0D;
    public static final int PARAM_BATTERY_INFO = 0x0E;
    public static final int PARAM_TEMPERATURE = 0x0F;
    public static final int PARAM_SKU = 0x10;
    public static final int PARAM_SERIAL_NUMBER = 0x11;
    public static final int PARAM_MODEL_INFO = 0x12;
    public static final int PARAM_DISPLAY_OUTPUT = 0x13;
    public static final int PARAM_MULTI_CMD_FLAG = 0x14;

    // STUHFL_E.RET_CODE values used here
    public static final int RET_NONE = 0;
    public static final int RET_IO = -3;
    public static final int RET_TIMEOUT = -4;

    public static final int HEADER_SIZE = 10;
    private static final long REPLY_TIMEOUT_MS = 3000;

    private static final Object io = new Object();
    private static volatile ISerialStream stream = null;
    private static byte[] rx = new byte[8192];
    private static int rxLen = 0;
    private static int lastId = 0;
    private static volatile IRunnerListener runner = null;
    private static Thread runnerPoll = null;

    private BR_Link() {
    }

    /** One frame as it travels: header fields and payload. */
    public static final class Frame {
        public final int id;
        public final int status;
        public final int group;
        public final int code;
        public final byte[] payload;

        public Frame(int id, int status, int group, int code, byte[] payload) {
            this.id = id;
            this.status = status;
            this.group = group;
            this.code = code;
            this.payload = payload;
        }

        /** preamble mode (2) = 0, preamble id (2) = id, status (2), group, code, length (2), payload */
        public byte[] toBytes() {
            byte[] b = new byte[HEADER_SIZE + payload.length];
            b[2] = (byte) (id >> 8);
            b[3] = (byte) id;
            b[4] = (byte) (status >> 8);
            b[5] = (byte) status;
            b[6] = (byte) group;
            b[7] = (byte) code;
            b[8] = (byte) (payload.length >> 8);
            b[9] = (byte) payload.length;
            System.arraycopy(payload, 0, b, HEADER_SIZE, payload.length);
            return b;
        }

        /** Frame at the head of buf, or null while fewer than its bytes are there. */
        public static Frame parse(byte[] buf, int len) {
            if (len < HEADER_SIZE) {
                return null;
            }
            int size = ((buf[8] & 0xFF) << 8) | (buf[9] & 0xFF);
            if (len < HEADER_SIZE + size) {
                return null;
            }
            return new Frame(((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF), (short) (((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF)),
                    buf[6] & 0xFF, buf[7] & 0xFF, Arrays.copyOfRange(buf, HEADER_SIZE, HEADER_SIZE + size));
        }

        public int size() {
            return HEADER_SIZE + payload.length;
        }
    }

    public static void open(ISerialStream s) {
        synchronized (io) {
            rxLen = 0;
            stream = s;
        }
    }

    public static void close() {
        stream = null;
        runner = null;
    }

    public static boolean isOpen() {
        return stream != null;
    }

    /** Sends one command and waits for its reply; reply gets the reply frame when not null. */
    static int transact(int group, int code, byte[] payload, Frame[] reply) {
        ArrayList<Frame> events = new ArrayList<>();
        int ret;
        synchronized (io) {
            ret = send(group, code, payload);
            if (ret > 0) {
                int id = ret;
                ret = RET_TIMEOUT;
                long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
                Frame f;
                while ((f = readFrame(deadline)) != null) {
                    if (f.id == id && f.group == group && f.code == code) {
                        if (reply != null) {
                            reply[0] = f;
                        }
                        ret = f.status;
                        break;
                    }
                    events.add(f);
                }
            }
        }
        for (Frame e : events) {
            onEvent(e);
        }
        return ret;
    }

    /** Sends one command that the reader does not answer. */
    static int post(int group, int code, byte[] payload) {
        synchronized (io) {
            int ret = send(group, code, payload);
            return ret > 0 ? RET_NONE : ret;
        }
    }

    // Returns the frame id used, or a negative RET_CODE
    private static int send(int group, int code, byte[] payload) {
        ISerialStream s = stream;
        if (s == null) {
            return RET_IO;
        }
        lastId = (lastId % 0xFFFF) + 1;
        byte[] b = new Frame(lastId, 0, group, code, payload).toBytes();
        return s.write(b, b.length) == b.length ? lastId : RET_IO;
    }

    // Next whole frame from the stream, or null at the deadline or on a stream failure
    private static Frame readFrame(long deadline) {
        byte[] buf = new byte[1024];
        while (true) {
            Frame f = Frame.parse(rx, rxLen);
            if (f != null) {
                System.arraycopy(rx, f.size(), rx, 0, rxLen - f.size());
                rxLen -= f.size();
                return f;
            }
            ISerialStream s = stream;
            if (s == null || System.currentTimeMillis() > deadline) {
                return null;
            }
            int n = s.read(buf, buf.length);
            if (n < 0) {
                return null;
            }
            if (rxLen + n > rx.length) {
                rx = Arrays.copyOf(rx, Math.max(rx.length * 2, rxLen + n));
            }
            System.arraycopy(buf, 0, rx, rxLen, n);
            rxLen += n;
            if (n == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    // Frames nobody waited for: the end of an inventory run
    private static void onEvent(Frame f) {
        if (f.group == GROUP_AL && f.code == CODE_INVENTORY_STOP && f.payload.length > 0) {
            IRunnerListener l = runner;
            runner = null;
            if (l != null) {
                IRunnerListener.STUHFL_T_InventoryStatistics statistics = new IRunnerListener.STUHFL_T_InventoryStatistics();
                BR_Record.decode(f.payload, 0, statistics);
                l.Finished(statistics, new ArrayList<>());
            }
        }
    }

    /** Starts the runner on the reader; its end is reported to listener.Finished. */
    static int runnerStart(byte[] payload, IRunnerListener listener) {
        int ret = transact(GROUP_AL, CODE_INVENTORY_START, payload, null);
        if (ret != RET_NONE) {
            return ret;
        }
        runner = listener;
        synchronized (BR_Link.class) {
            if (runnerPoll == null || !runnerPoll.isAlive()) {
                runnerPoll = new Thread(BR_Link::pollRunner, "STUHFL-runner");
                runnerPoll.setDaemon(true);
                runnerPoll.start();
            }
        }
        return ret;
    }

    static int runnerStop() {
        return transact(GROUP_AL, CODE_INVENTORY_STOP, new byte[0], null);
    }

    // While a runner is on, picks up its end when no command is waiting for a reply
    private static void pollRunner() {
        while (runner != null && stream != null) {
            Frame f;
            synchronized (io) {
                f = readFrame(System.currentTimeMillis() + 5);
            }
            if (f != null) {
                onEvent(f);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // ---- helpers for the bridge classes ----

    static byte[] withId(int param, byte[] value) {
        byte[] b = new byte[1 + value.length];
        b[0] = (byte) param;
        System.arraycopy(value, 0, b, 1, value.length);
        return b;
    }

    /** Reads a Fields-style parameter: the current fields go out as key, the reply fills them. */
    static int getFields(int group, int param, Object fields) {
        Frame[] reply = new Frame[1];
        int ret = transact(group, CODE_GET, withId(param, BR_Record.encode(fields)), reply);
        if (ret == RET_NONE) {
            BR_Record.decode(reply[0].payload, 1, fields);
        }
        return ret;
    }

    static int setFields(int group, int param, Object fields) {
        return transact(group, CODE_SET, withId(param, BR_Record.encode(fields)), null);
    }

    /** Tag command: the fields go out, the reply record (read data, tag reply) fills them. */
    static int exec(int code, Object fields) {
        Frame[] reply = new Frame[1];
        int ret = transact(GROUP_SL, code, BR_Record.encode(fields), reply);
        if (reply[0] != null && reply[0].payload.length > 0) {
            BR_Record.decode(reply[0].payload, 0, fields);
        }
        return ret;
    }

    /** Reads a byte-style parameter; the reply value is one or more buffers, each length (1) + bytes. */
    static int getBytes(int group, int param, byte[]... out) {
        Frame[] reply = new Frame[1];
        int ret = transact(group, CODE_GET, new byte[]{(byte) param}, reply);
        if (ret == RET_NONE) {
            byte[] p = reply[0].payload;
            int pos = 1;
            for (byte[] o : out) {
                int n = p[pos++] & 0xFF;
                System.arraycopy(p, pos, o, 0, Math.min(n, o.length));
                pos += n;
            }
        }
        return ret;
    }

    static int setBytes(int group, int param, byte[] value) {
        byte[] v = new byte[1 + value.length];
        v[0] = (byte) value.length;
        System.arraycopy(value, 0, v, 1, value.length);
        return transact(group, CODE_SET, withId(param, v), null);
    }

    /** Runs a parameterless device action. */
    static int execParam(int group, int param) {
        return transact(group, CODE_EXEC, new byte[]{(byte) param}, null);
    }

}
