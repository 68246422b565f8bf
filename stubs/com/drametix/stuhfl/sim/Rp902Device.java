// Stand-in for the RP902 Bluetooth UHF reader (ST25RU3993 inside), the device at the far end of the
// SPP socket. It reads the request frames the app writes to the socket, answers them from its own
// settings and an in-memory tag set (rp902-tags.txt beside this file), streams inventory data
// frames (group 03 code 02) and sends trigger-key frames (group 10 code 21). Frame layout, groups,
// codes and parameter ids are those of the STUHFL stand-in (com.drametix.stuhflBridge.BR_Link).
package com.drametix.stuhfl.sim;

import com.drametix.stuhflBridge.BR_Link;
import com.drametix.stuhflBridge.BR_Record;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Rp902Device {

    /** Default tag set: the file beside this class, from the project folder. */
    public static final String TAG_FILE = "stubs/com/drametix/stuhfl/sim/rp902-tags.txt";

    // STUHFL_E.RET_CODE values the device answers with
    static final int NONE = 0;
    static final int BUSY = -2;
    static final int PARAM = -7;
    static final int CHIP_NORESP = -33;
    static final int GEN2_SELECT = -65;
    static final int GEN2_ACCESS = -66;
    static final int GEN2_OTHER = -69;
    static final int GEN2_NOTSUPPORTED = -70;
    static final int GEN2_PRIVILEGES = -71;
    static final int GEN2_MEMOVERRUN = -72;
    static final int GEN2_MEMLOCKED = -73;

    // Gen2 memory banks and lock fields
    static final int BANK_RESERVED = 0;
    static final int BANK_EPC = 1;
    static final int BANK_TID = 2;
    static final int BANK_USER = 3;
    static final int FIELD_KILL = 0;
    static final int FIELD_ACCESS = 1;
    static final int FIELD_EPC = 2;
    static final int FIELD_TID = 3;
    static final int FIELD_USER = 4;
    /** EPC bank size: CRC, PC and 8 words (128 bits) of EPC memory */
    static final int EPC_BANK_SIZE = 20;

    private static final Map<String, Rp902Device> devices = new ConcurrentHashMap<>();

    /** Software and firmware version the board reports, one the app supports; a test may give the next reader another one. */
    static volatile String firmware = "1.0.17";

    /** Makes device answer the Bluetooth address (see attach). */
    public static Rp902Device register(String address, Rp902Device device) {
        devices.put(address.toUpperCase(), device);
        return device;
    }

    public static Rp902Device forAddress(String address) {
        return address == null ? null : devices.get(address.toUpperCase());
    }

    /** One tag in the field. */
    static class Tag {
        byte[] epcBank = new byte[EPC_BANK_SIZE];
        byte[] tid;
        byte[] user;
        byte[] reserved = new byte[8];
        int[] lock = new int[5];
        int rssi;
        boolean killed;
        boolean selected;

        int pcWord() {
            return ((epcBank[2] & 0xFF) << 8) | (epcBank[3] & 0xFF);
        }

        byte[] epc() {
            // The EPC is cut to 16 bytes (8 words), the most the 20-byte bank array holds,
            // although the 5-bit length field of a Gen2 PC word allows up to 31 words.
            int len = Math.min(2 * (pcWord() >> 11), EPC_BANK_SIZE - 4);
            return Arrays.copyOfRange(epcBank, 4, 4 + len);
        }

        int accessPwd() {
            return word32(reserved, 4);
        }

        int killPwd() {
            return word32(reserved, 0);
        }

        byte[] bank(int bank) {
            switch (bank) {
                case BANK_RESERVED:
                    return reserved;
                case BANK_EPC:
                    return epcBank;
                case BANK_TID:
                    return tid;
                default:
                    return user;
            }
        }

        // StoredCRC over PC and EPC (CRC-16/GENIBUS as in Gen2)
        void updateCrc() {
            int crc = 0xFFFF;
            int end = 4 + 2 * (pcWord() >> 11);
            for (int i = 2; i < Math.min(end, EPC_BANK_SIZE); i++) {
                crc ^= (epcBank[i] & 0xFF) << 8;
                for (int b = 0; b < 8; b++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
            crc = ~crc & 0xFFFF;
            epcBank[0] = (byte) (crc >> 8);
            epcBank[1] = (byte) crc;
        }
    }

    private final String name;
    private final String serialNumber;
    private final List<Tag> tags = new ArrayList<>();
    private final List<Map<String, Object>> selectList = new ArrayList<>();
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final Map<Integer, Map<String, Object>> chipConfig = new HashMap<>();
    /**
     * The reader chip's registers are only these 64 bytes in memory: a write stores the byte and
     * nothing else changes, and txLevel reads the TX/RX record in chipConfig, not these bytes,
     * unlike the ST25RU3993, whose registers drive its radio.
     */
    private final byte[] registers = new byte[64];
    private final Random random = new Random();
    private final BlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();

    private volatile InputStream fromHost;
    private volatile OutputStream toHost;
    private Thread receiver;
    private Thread sender;
    private volatile boolean attached;

    private Thread inventory;
    private volatile boolean inventoryStop;

    private int battery = 87;
    private long roundsDone = 0;
    private long clockOffset = 0;
    private String displayText = "";
    private int beepCount = 0;
    private int vibrateCount = 0;

    public Rp902Device(String name, String serialNumber) throws IOException {
        this(name, serialNumber, new File(TAG_FILE));
    }

    public Rp902Device(String name, String serialNumber, File tagFile) throws IOException {
        this.name = name;
        this.serialNumber = serialNumber;
        loadTags(tagFile);
        factoryDefaults();
    }

    private void loadTags(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+");
            Tag t = new Tag();
            byte[] epc = hex(f[0]);
            t.epcBank[2] = (byte) ((epc.length / 2) << 3);
            System.arraycopy(epc, 0, t.epcBank, 4, epc.length);
            t.updateCrc();
            t.tid = hex(f[1]);
            t.user = f[2].equals("-") ? new byte[0] : hex(f[2]);
            System.arraycopy(hex(f[4]), 0, t.reserved, 0, 4);
            System.arraycopy(hex(f[3]), 0, t.reserved, 4, 4);
            for (int i = 0; i < 5; i++) {
                t.lock[i] = f[5].charAt(i) - '0';
            }
            t.rssi = Integer.parseInt(f[6]);
            tags.add(t);
        }
    }

    /** Settings as they leave the factory; FactoryReset puts them back. */
    private synchronized void factoryDefaults() {
        settings.clear();
        settings.put(BR_Link.PARAM_AUTO_OFF_TIME, new byte[]{10});
        settings.put(BR_Link.PARAM_BEEPER, new byte[]{2});
        settings.put(BR_Link.PARAM_VIBRATOR, new byte[]{1});
        settings.put(BR_Link.PARAM_DATA_FORMAT, new byte[]{0});
        settings.put(BR_Link.PARAM_DATA_INFO, new byte[]{0});
        settings.put(BR_Link.PARAM_DATA_RANGE, new byte[]{0, 0});
        settings.put(BR_Link.PARAM_DATA_TERMINATOR, new byte[]{1});
        settings.put(BR_Link.PARAM_OPERATING_MODE, new byte[]{1});
        settings.put(BR_Link.PARAM_READ_MODE, new byte[]{0});
        settings.put(BR_Link.PARAM_SCREEN_OFF_TIME, new byte[]{0, 30});
        chipConfig.clear();
        chipConfig.put(BR_Link.PARAM_TXRX_CFG, record("txOutputLevel", (byte) -2, "rxSensitivity", (byte) 3,
                "usedAntenna", 0, "alternateAntennaInterval", 1, "rfu", (short) 3));
        chipConfig.put(BR_Link.PARAM_FREQ_HOP, record("maxSendingTime", 400, "minSendingTime", 400, "mode", 0));
        chipConfig.put(BR_Link.PARAM_FREQ_LBT, record("listeningTime", 1, "idleTime", 0, "rssiLogThreshold", (short) 31,
                "skipLBTcheck", true));
        chipConfig.put(BR_Link.PARAM_FREQ_PROFILE, record("profile", 1, "minFrequency", 865700, "maxFrequency", 867500,
                "numFrequencies", 4));
        byte[] c2 = new byte[16];
        byte[] c1 = new byte[16];
        Arrays.fill(c2, (byte) 0x23);
        Arrays.fill(c1, (byte) 0x0F);
        chipConfig.put(BR_Link.PARAM_GEN2_INVENTORY_CFG, record("option_fast", true, "option_autoAck", false,
                "option_readTID", false, "antiCollision_adaptiveQ", true, "antiCollision_startQ", (byte) 4,
                "antiCollision_minQ", (byte) 0, "antiCollision_maxQ", (byte) 15, "antiCollision_options", (byte) 0,
                "antiCollision_C2", c2, "antiCollision_C1", c1, "autoTuning_interval", 7, "autoTuning_level", 20,
                "autoTuning_algorithm", 1, "autoTuning_falsePositiveDetection", true, "queryParams_sel", (byte) 0,
                "queryParams_session", 0, "queryParams_target", 0, "queryParams_toggleTarget", true,
                "queryParams_targetDepletionMode", false, "adaptiveSensitivity_enable", false,
                "adaptiveSensitivity_interval", 0));
        chipConfig.put(BR_Link.PARAM_GEN2_PROTOCOL_CFG, record("tari", 2, "blf", 9, "coding", 2, "trext", 1));
        chipConfig.put(BR_Link.PARAM_PA_CFG, record("external", true));
        chipConfig.put(BR_Link.PARAM_GEN2_TIMINGS, record("T4Min", 0));
        Arrays.fill(registers, (byte) 0);
        // gain and mixer settings the RSSI offset is read from (gives an offset of 81)
        registers[0x0A] = (byte) 0xE2;
        registers[0x09] = (byte) 0x24;
    }

    // ---- attach / detach ----

    /**
     * Starts answering on a connection: fromHost carries what the app writes to the socket, toHost
     * what the app reads from it.
     */
    public void attach(InputStream fromHost, OutputStream toHost) {
        detach();
        this.fromHost = fromHost;
        this.toHost = toHost;
        outbox.clear();
        attached = true;
        sender = new Thread(this::sendLoop, "RP902-send");
        receiver = new Thread(this::receiveLoop, "RP902-receive");
        Thread waker = new Thread(this::wakeLoop, "RP902-wake");
        sender.setDaemon(true);
        receiver.setDaemon(true);
        waker.setDaemon(true);
        sender.start();
        receiver.start();
        waker.start();
    }

    public void detach() {
        if (!attached) {
            return;
        }
        attached = false;
        stopInventory();
        sender.interrupt();
        receiver.interrupt();
    }

    public boolean isAttached() {
        return attached;
    }

    /** The trigger key goes down (group 10 code 21, payload 21 01 01). */
    public void pressTrigger() {
        send(0, 0, BR_Link.GROUP_EVENT, BR_Link.CODE_KEY, new byte[]{0x21, 0x01, 0x01});
    }

    /** The trigger key comes up (payload 21 01 00). */
    public void releaseTrigger() {
        send(0, 0, BR_Link.GROUP_EVENT, BR_Link.CODE_KEY, new byte[]{0x21, 0x01, 0x00});
    }

    public synchronized String getDisplayText() {
        return displayText;
    }

    public synchronized int getBeepCount() {
        return beepCount;
    }

    public synchronized int getVibrateCount() {
        return vibrateCount;
    }

    /** Moves the tag with this EPC (hex) nearer to or away from the antenna: its signal level (reported up to 15). */
    public synchronized void setRssi(String epc, int rssi) {
        for (Tag t : tags) {
            if (Arrays.equals(t.epc(), hex(epc))) {
                t.rssi = rssi;
            }
        }
    }

    public synchronized int getBatteryLevel() {
        return battery;
    }

    public String getName() {
        return name;
    }

    // ---- I/O ----

    private void send(int id, int status, int group, int code, byte[] payload) {
        outbox.add(new BR_Link.Frame(id, status, group, code, payload).toBytes());
    }

    // One long-lived writer: a pipe reader fails once the last thread that wrote to it has ended
    private void sendLoop() {
        try {
            while (attached) {
                byte[] b = outbox.take();
                toHost.write(b);
                toHost.flush();
            }
        } catch (InterruptedException | IOException e) {
            attached = false;
        }
    }

    // A pipe wakes its blocked reader only on flush or close, and the app's socket writes do not
    // flush: wake the receiver every 2 ms so that it sees new bytes at once
    private void wakeLoop() {
        InputStream in = fromHost;
        while (attached && in == fromHost) {
            synchronized (in) {
                in.notifyAll();
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receiveLoop() {
        byte[] rx = new byte[4096];
        int rxLen = 0;
        byte[] buf = new byte[1024];
        while (attached) {
            int n;
            try {
                n = fromHost.read(buf);
            } catch (IOException e) {
                // "Write end dead": the app thread that wrote last has ended; the socket is still open
                if (attached && e.getMessage() != null && (e.getMessage().contains("dead") || e.getMessage().equals("Pipe broken"))) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException ie) {
                        break;
                    }
                    continue;
                }
                break;
            }
            if (n < 0) {
                break;
            }
            if (rxLen + n > rx.length) {
                rx = Arrays.copyOf(rx, Math.max(2 * rx.length, rxLen + n));
            }
            System.arraycopy(buf, 0, rx, rxLen, n);
            rxLen += n;
            BR_Link.Frame f;
            while ((f = BR_Link.Frame.parse(rx, rxLen)) != null) {
                System.arraycopy(rx, f.size(), rx, 0, rxLen - f.size());
                rxLen -= f.size();
                handle(f);
            }
        }
        // the app closed the socket, or detached: the link drops
        attached = false;
        stopInventory();
        if (sender != null) {
            sender.interrupt();
        }
        try {
            toHost.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(BR_Link.Frame f) {
        switch (f.group) {
            case BR_Link.GROUP_DL:
                handleChip(f);
                break;
            case BR_Link.GROUP_RP902:
                if (f.code == BR_Link.CODE_EXEC && f.payload.length > 0 && f.payload[0] == BR_Link.PARAM_FACTORY_RESET) {
                    stopInventory();
                }
                handleDevice(f);
                break;
            case BR_Link.GROUP_SL: {
                Map<String, Object> reply = new LinkedHashMap<>();
                int status = handleTagCommand(f.code, BR_Record.toMap(f.payload, 0, f.payload.length), reply);
                send(f.id, status, f.group, f.code, BR_Record.fromMap(reply));
                break;
            }
            case BR_Link.GROUP_AL:
                if (f.code == BR_Link.CODE_INVENTORY_START) {
                    send(f.id, startInventory(BR_Record.toMap(f.payload, 0, f.payload.length)), f.group, f.code, new byte[0]);
                } else {
                    stopInventory();
                    send(f.id, NONE, f.group, BR_Link.CODE_INVENTORY_STOP, new byte[0]);
                }
                break;
            default:
                send(f.id, PARAM, f.group, f.code, new byte[0]);
                break;
        }
    }

    // ---- device settings (group 11) ----

    private synchronized void handleDevice(BR_Link.Frame f) {
        int param = f.payload.length > 0 ? f.payload[0] & 0xFF : -1;
        int status = NONE;
        byte[] reply = new byte[0];
        if (f.code == BR_Link.CODE_GET) {
            byte[] value;
            switch (param) {
                case BR_Link.PARAM_BATTERY_INFO:
                    value = new byte[]{(byte) battery};
                    break;
                case BR_Link.PARAM_TEMPERATURE:
                    // The temperature is a fixed 34 while the inventory thread is alive and 31
                    // otherwise, where a real reader reports a measured value.
                    value = new byte[]{(byte) (inventory != null && inventory.isAlive() ? 34 : 31)};
                    break;
                case BR_Link.PARAM_SKU:
                    // Region code of the radio profile the reader is built for (EU)
                    value = new byte[]{1};
                    break;
                case BR_Link.PARAM_SERIAL_NUMBER:
                    value = cString(serialNumber);
                    break;
                case BR_Link.PARAM_MODEL_INFO:
                    value = cString("RP902");
                    break;
                case BR_Link.PARAM_TIME:
                    value = clock();
                    break;
                default:
                    value = settings.get(param);
                    break;
            }
            if (value == null) {
                status = PARAM;
            } else {
                reply = new byte[]{(byte) param, (byte) value.length};
                reply = concat(reply, value);
            }
        } else if (f.code == BR_Link.CODE_SET) {
            byte[] value = f.payload.length > 1 ? Arrays.copyOfRange(f.payload, 2, 2 + (f.payload[1] & 0xFF)) : new byte[0];
            status = setDevice(param, value);
        } else if (f.code == BR_Link.CODE_EXEC) {
            if (param == BR_Link.PARAM_FACTORY_RESET) {
                factoryDefaults();
                clockOffset = 0;
            } else if (param == BR_Link.PARAM_MULTI_CMD_FLAG) {
                int cmd = f.payload[1] & 0xFF;
                boolean check = f.payload[2] != 0;
                status = multiCommand(cmd, Arrays.copyOfRange(f.payload, 3, f.payload.length));
                if (!check) {
                    return;
                }
            } else {
                status = PARAM;
            }
        } else {
            status = PARAM;
        }
        send(f.id, status, f.group, f.code, reply);
    }

    private int setDevice(int param, byte[] value) {
        switch (param) {
            case BR_Link.PARAM_AUTO_OFF_TIME:
                if (value.length != 1 || !Arrays.asList(0, 1, 2, 3, 5, 10).contains(value[0] & 0xFF)) {
                    return PARAM;
                }
                break;
            case BR_Link.PARAM_SCREEN_OFF_TIME:
                if (value.length != 2 || (value[1] & 0xFF) > 59) {
                    return PARAM;
                }
                break;
            case BR_Link.PARAM_TIME: {
                if (value.length != 6) {
                    return PARAM;
                }
                Calendar c = Calendar.getInstance();
                c.setLenient(false);
                c.clear();
                try {
                    c.set(2000 + value[0], value[1] - 1, value[2], value[3], value[4], value[5]);
                    clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                } catch (IllegalArgumentException e) {
                    return PARAM;
                }
                return NONE;
            }
            case BR_Link.PARAM_DISPLAY_OUTPUT:
                showText(value);
                return NONE;
            case BR_Link.PARAM_FIND_DEVICE:
                if (value.length != 2) {
                    return PARAM;
                }
                signal(value[0] & 0xFF, 1);
                return NONE;
            default:
                if (!settings.containsKey(param) || settings.get(param).length != value.length) {
                    return PARAM;
                }
                break;
        }
        settings.put(param, value);
        return NONE;
    }

    // RP902 device commands: 0x4F display text, 0x47 beep/vibrate (mode, count)
    private int multiCommand(int cmd, byte[] data) {
        if (cmd == 0x4F && data.length >= 1) {
            showText(data);
            return NONE;
        }
        if (cmd == 0x47 && data.length == 2) {
            signal(data[0] & 0xFF, data[1] & 0xFF);
            return NONE;
        }
        return PARAM;
    }

    // parameter byte: low nibble = columns of left padding
    private void showText(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; value.length > 0 && i < (value[0] & 0x0F); i++) {
            sb.append(' ');
        }
        sb.append(new String(value, 1, Math.max(0, value.length - 1), StandardCharsets.US_ASCII));
        displayText = sb.toString();
    }

    // mode bits: 1 vibrate, 2 beep (BeepMode codes)
    private void signal(int mode, int count) {
        if ((mode & 2) != 0) {
            beepCount += count;
        }
        if ((mode & 1) != 0) {
            vibrateCount += count;
        }
    }

    private byte[] clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)};
    }

    // ---- chip settings (group 01) ----

    private synchronized void handleChip(BR_Link.Frame f) {
        int param = f.payload.length > 0 ? f.payload[0] & 0xFF : -1;
        Map<String, Object> in = f.payload.length > 1 ? BR_Record.toMap(f.payload, 1, f.payload.length - 1) : new LinkedHashMap<>();
        Map<String, Object> out = null;
        byte[] raw = null;
        int status = NONE;
        if (f.code == BR_Link.CODE_GET) {
            switch (param) {
                case BR_Link.PARAM_BOARD_INFO:
                    raw = concat(concat(lengthPrefixed(cString(firmware)), lengthPrefixed(cString("RP902 rev B"))),
                            lengthPrefixed(cString(firmware)));
                    break;
                case BR_Link.PARAM_BOARD_VERSION:
                    raw = concat(lengthPrefixed(new byte[]{1, 2, 0, 0}), lengthPrefixed(new byte[]{2, 0, 0, 0}));
                    break;
                case BR_Link.PARAM_REGISTER: {
                    int addr = ((Number) in.get("addr")).intValue();
                    if (addr < 0 || addr >= registers.length) {
                        status = PARAM;
                    } else {
                        out = record("addr", (short) addr, "data", registers[addr]);
                    }
                    break;
                }
                case BR_Link.PARAM_REGISTER_MULTIPLE: {
                    short[] addr = (short[]) in.get("addrMultiple");
                    byte[] data = new byte[addr.length];
                    for (int i = 0; i < addr.length; i++) {
                        data[i] = registers[addr[i] & (registers.length - 1)];
                    }
                    out = record("addrMultiple", addr, "dataMultiple", data);
                    break;
                }
                case BR_Link.PARAM_FREQ_RSSI:
                    // noise on the channel: a low level that moves a little
                    out = record("frequency", in.get("frequency"), "rssiLogI", (short) random.nextInt(3),
                            "rssiLogQ", (short) random.nextInt(3));
                    break;
                case BR_Link.PARAM_FREQ_REFLECTED_POWER:
                    out = record("frequency", in.get("frequency"), "reflectedI", (short) (random.nextInt(5) - 2),
                            "reflectedQ", (short) (random.nextInt(5) - 2));
                    break;
                default:
                    out = chipConfig.get(param);
                    if (out == null) {
                        status = PARAM;
                    }
                    break;
            }
        } else if (f.code == BR_Link.CODE_SET) {
            if (param == BR_Link.PARAM_REGISTER) {
                int addr = ((Number) in.get("addr")).intValue();
                if (addr < 0 || addr >= registers.length) {
                    status = PARAM;
                } else {
                    registers[addr] = ((Number) in.get("data")).byteValue();
                }
            } else if (param == BR_Link.PARAM_REGISTER_MULTIPLE) {
                short[] addr = (short[]) in.get("addrMultiple");
                byte[] data = (byte[]) in.get("dataMultiple");
                for (int i = 0; i < addr.length; i++) {
                    registers[addr[i] & (registers.length - 1)] = data[i];
                }
            } else if (param < 0 || param == BR_Link.PARAM_BOARD_INFO || param == BR_Link.PARAM_BOARD_VERSION) {
                status = PARAM;
            } else {
                chipConfig.put(param, in);
            }
        } else if (f.code != BR_Link.CODE_TUNE) {
            status = PARAM;
        }
        byte[] reply = new byte[0];
        if (status == NONE && (out != null || raw != null)) {
            reply = concat(new byte[]{(byte) param}, raw != null ? raw : BR_Record.fromMap(out));
        }
        send(f.id, status, f.group, f.code, reply);
    }

    // ---- tag commands (group 02) ----

    private synchronized int handleTagCommand(int code, Map<String, Object> in, Map<String, Object> out) {
        switch (code) {
            case BR_Link.CODE_GEN2_SELECT:
                return select(in);
            case BR_Link.CODE_GEN2_READ:
                return read(in, out);
            case BR_Link.CODE_GEN2_WRITE:
            case BR_Link.CODE_GEN2_BLOCKWRITE:
                return write(in, out);
            case BR_Link.CODE_GEN2_LOCK:
                return lock(in, out);
            case BR_Link.CODE_GEN2_KILL:
                return kill(in, out);
            case BR_Link.CODE_GB29768_SORT:
                // Sort is answered with NONE but changes no tag state and no select list.
                return NONE;
            case BR_Link.CODE_GB29768_READ:
            case BR_Link.CODE_GB29768_WRITE:
                // no GB29768 tag answers: the tag set holds Gen2 tags only
                return CHIP_NORESP;
            default:
                return GEN2_NOTSUPPORTED;
        }
    }

    private int select(Map<String, Object> in) {
        int mode = num(in, "mode");
        if (mode == 0 || mode == 2) {
            selectList.clear();
        }
        if (mode == 1 || mode == 2) {
            selectList.add(in);
        }
        // Gen2 Select actions on the SL flag: {matching, not matching}: 1 assert, 0 deassert, 2 negate, -1 keep
        int[][] actions = {{1, 0}, {1, -1}, {-1, 0}, {2, -1}, {0, 1}, {0, -1}, {-1, 1}, {-1, 2}};
        for (Tag t : tags) {
            t.selected = false;
            for (Map<String, Object> s : selectList) {
                int[] a = actions[num(s, "action") & 7];
                int act = matches(t, s) ? a[0] : a[1];
                if (act == 2) {
                    t.selected = !t.selected;
                } else if (act >= 0) {
                    t.selected = act == 1;
                }
            }
        }
        return NONE;
    }

    private boolean matches(Tag t, Map<String, Object> s) {
        byte[] mem = t.bank(num(s, "memoryBank"));
        byte[] mask = s.get("mask") instanceof byte[] ? (byte[]) s.get("mask") : new byte[0];
        long ptr = ((Number) s.get("maskBitPointer")).longValue();
        int len = num(s, "maskBitLength");
        for (int i = 0; i < len; i++) {
            long bit = ptr + i;
            if (bit / 8 >= mem.length || i / 8 >= mask.length) {
                return false;
            }
            int m = (mem[(int) (bit / 8)] >> (7 - (int) (bit % 8))) & 1;
            int p = (mask[i / 8] >> (7 - i % 8)) & 1;
            if (m != p) {
                return false;
            }
        }
        return true;
    }

    /** Tags that answer: alive and, once a select list is set, selected. Strongest first. */
    private List<Tag> inField() {
        List<Tag> list = new ArrayList<>();
        int level = txLevel();
        for (Tag t : tags) {
            if (!t.killed && (selectList.isEmpty() || t.selected) && t.rssi + level > 0) {
                list.add(t);
            }
        }
        list.sort((a, b) -> b.rssi - a.rssi);
        return list;
    }

    // Output power steps below full power weaken the signal (about 2 dB per RSSI step)
    private int txLevel() {
        Map<String, Object> txrx = chipConfig.get(BR_Link.PARAM_TXRX_CFG);
        return (((Number) txrx.get("txOutputLevel")).intValue() + 2) / 2;
    }

    // Access: 1 secured, 0 open; or a negative status when the password is wrong
    private int access(Tag t, Map<String, Object> in) {
        int pwd = word32((byte[]) in.get("pwd"), 0);
        if (pwd != 0) {
            return pwd == t.accessPwd() ? 1 : GEN2_ACCESS;
        }
        return t.accessPwd() == 0 ? 1 : 0;
    }

    private int read(Map<String, Object> in, Map<String, Object> out) {
        List<Tag> field = inField();
        if (field.isEmpty()) {
            return GEN2_SELECT;
        }
        // Read, write, lock and kill each act on the strongest tag inField returns, here the one
        // with the highest rssi, with no singulation; a Gen2 reader accesses a tag singulated in
        // an inventory round.
        Tag t = field.get(0);
        int secured = access(t, in);
        if (secured < 0) {
            return secured;
        }
        int bank = num(in, "memoryBank");
        byte[] mem = t.bank(bank);
        int start = (int) (((Number) in.get("wordPtr")).longValue() * 2);
        int count = num(in, "numBytesToRead");
        if (count == 0) {
            count = mem.length - start;
        }
        if (start < 0 || count < 0 || start + count > mem.length) {
            return tagError(out, GEN2_MEMOVERRUN, 3);
        }
        if (bank == BANK_RESERVED) {
            for (int field2 = FIELD_KILL; field2 <= FIELD_ACCESS; field2++) {
                boolean touches = start < 4 * (field2 + 1) && start + count > 4 * field2;
                int state = t.lock[field2];
                if (touches && (state == 3 || (state == 2 && secured == 0))) {
                    return tagError(out, GEN2_MEMLOCKED, 4);
                }
            }
        }
        out.put("data", Arrays.copyOfRange(mem, start, start + count));
        out.put("numBytesToRead", (short) count);
        return NONE;
    }

    private int write(Map<String, Object> in, Map<String, Object> out) {
        List<Tag> field = inField();
        if (field.isEmpty()) {
            return GEN2_SELECT;
        }
        Tag t = field.get(0);
        int secured = access(t, in);
        if (secured < 0) {
            return secured;
        }
        int bank = num(in, "memoryBank");
        byte[] mem = t.bank(bank);
        byte[] data = (byte[]) in.get("data");
        int start = (int) (((Number) in.get("wordPtr")).longValue() * 2);
        if (data.length == 0 || data.length % 2 != 0) {
            return tagError(out, GEN2_OTHER, 0);
        }
        if (start < 0 || start + data.length > mem.length) {
            return tagError(out, GEN2_MEMOVERRUN, 3);
        }
        if (bank == BANK_EPC && start < 2) {
            // the StoredCRC word is computed by the tag
            return tagError(out, GEN2_OTHER, 0);
        }
        int lockField = bank == BANK_EPC ? FIELD_EPC : bank == BANK_TID ? FIELD_TID : bank == BANK_USER ? FIELD_USER
                : start < 4 ? FIELD_KILL : FIELD_ACCESS;
        int state = t.lock[lockField];
        if (state == 3 || (state == 2 && secured == 0)) {
            return tagError(out, GEN2_MEMLOCKED, 4);
        }
        System.arraycopy(data, 0, mem, start, data.length);
        if (bank == BANK_EPC) {
            t.updateCrc();
        }
        out.put("tagReply", (short) 0);
        return NONE;
    }

    private int lock(Map<String, Object> in, Map<String, Object> out) {
        List<Tag> field = inField();
        if (field.isEmpty()) {
            return GEN2_SELECT;
        }
        Tag t = field.get(0);
        int secured = access(t, in);
        if (secured <= 0) {
            // Lock is taken in the secured state only
            return secured < 0 ? secured : GEN2_ACCESS;
        }
        byte[] m = (byte[]) in.get("mask");
        int payload = (((m[0] & 0xFF) << 16) | ((m[1] & 0xFF) << 8) | (m[2] & 0xFF)) >> 4;
        int mask = payload >> 10;
        int action = payload & 0x3FF;
        int[] next = t.lock.clone();
        for (int i = 0; i < 5; i++) {
            int shift = 8 - 2 * i;
            int fieldMask = (mask >> shift) & 3;
            if (fieldMask == 0) {
                continue;
            }
            int value = (next[i] & ~fieldMask) | ((action >> shift) & fieldMask);
            if ((t.lock[i] & 1) != 0 && value != t.lock[i]) {
                // a permalocked or permaunlocked field keeps its state
                return tagError(out, GEN2_MEMLOCKED, 4);
            }
            next[i] = value;
        }
        t.lock = next;
        out.put("tagReply", (short) 0);
        return NONE;
    }

    private int kill(Map<String, Object> in, Map<String, Object> out) {
        List<Tag> field = inField();
        if (field.isEmpty()) {
            return GEN2_SELECT;
        }
        Tag t = field.get(0);
        int pwd = word32((byte[]) in.get("pwd"), 0);
        if (t.killPwd() == 0) {
            return tagError(out, GEN2_PRIVILEGES, 2);
        }
        if (pwd != t.killPwd()) {
            return GEN2_ACCESS;
        }
        t.killed = true;
        out.put("tagReply", (short) 0);
        return NONE;
    }

    private static int tagError(Map<String, Object> out, int status, int gen2Code) {
        out.put("tagReply", (short) gen2Code);
        return status;
    }

    // ---- inventory (group 03) ----

    private synchronized int startInventory(Map<String, Object> in) {
        if (inventory != null && inventory.isAlive()) {
            return BUSY;
        }
        long rounds = ((Number) in.get("roundCnt")).longValue();
        int delay = num(in, "inventoryDelay");
        inventoryStop = false;
        inventory = new Thread(() -> runInventory(rounds, delay), "RP902-inventory");
        inventory.setDaemon(true);
        inventory.start();
        return NONE;
    }

    private void stopInventory() {
        Thread t;
        synchronized (this) {
            t = inventory;
            inventoryStop = true;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    // Rounds until stopped or roundCnt rounds are done (0 = until stopped); then the end-of-run frame
    private void runInventory(long roundCnt, int delay) {
        long round = 0;
        long tagCount = 0;
        long frequency = 0;
        long startTime = System.currentTimeMillis();
        while (!inventoryStop && attached && (roundCnt == 0 || round < roundCnt)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            synchronized (this) {
                round++;
                roundsDone++;
                // The battery loses one percent per 500 rounds summed over all runs, stops falling
                // at 5 and never charges; for example, from 87 it reaches 86 after the 500th
                // round.
                if (roundsDone % 500 == 0 && battery > 5) {
                    battery--;
                }
                Map<String, Object> profile = chipConfig.get(BR_Link.PARAM_FREQ_PROFILE);
                int channels = Math.max(1, num(profile, "numFrequencies"));
                int step = channels > 1 ? (num(profile, "maxFrequency") - num(profile, "minFrequency")) / (channels - 1) : 0;
                frequency = num(profile, "minFrequency") + (long) step * (round % channels);
                int level = txLevel();
                // Every tag in the field is reported in every round, with no Q slots or
                // collisions, so the anti-collision and query settings have no effect here; only
                // antiCollision_startQ is used, as the Q of the end-of-run frame. A Gen2 reader
                // singulates tags slot by slot and may miss some in a round.
                for (Tag t : inField()) {
                    int rssi = Math.max(1, Math.min(15, t.rssi + level + random.nextInt(3) - 1));
                    tagCount++;
                    int time = (int) (System.currentTimeMillis() - startTime);
                    byte[] stats = new byte[16];
                    putLe(stats, 0, tagCount, 4);
                    putLe(stats, 4, round, 4);
                    putLe(stats, 8, frequency, 3);
                    stats[11] = 1;
                    putLe(stats, 12, time, 4);
                    byte[] info = new byte[12];
                    putLe(info, 0, time, 4);
                    info[4] = (byte) 0x0F;
                    info[6] = (byte) rssi;
                    info[7] = (byte) Math.max(1, rssi + random.nextInt(3) - 1);
                    info[8] = (byte) (rssi * 4);
                    info[9] = (byte) (info[7] * 4);
                    info[10] = t.epcBank[2];
                    info[11] = t.epcBank[3];
                    tlv(data, 0x02, stats);
                    tlv(data, 0x03, info);
                    tlv(data, 0x04, t.epc());
                    tlv(data, 0x05, t.tid);
                    tlv(data, 0xFF, new byte[0]);
                }
            }
            if (data.size() > 0) {
                send(0, NONE, BR_Link.GROUP_AL, BR_Link.CODE_INVENTORY_DATA, data.toByteArray());
            }
            try {
                Thread.sleep(Math.max(50, delay));
            } catch (InterruptedException e) {
                break;
            }
        }
        Map<String, Object> cfg = chipConfig.get(BR_Link.PARAM_GEN2_INVENTORY_CFG);
        send(0, NONE, BR_Link.GROUP_AL, BR_Link.CODE_INVENTORY_STOP, BR_Record.fromMap(record("roundCnt", round,
                "tagCnt", tagCount, "frequency", frequency, "Q", (short) ((Number) cfg.get("antiCollision_startQ")).intValue())));
    }

    // ---- helpers ----

    private static Map<String, Object> record(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static int num(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).intValue();
    }

    private static void tlv(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void putLe(byte[] b, int pos, long v, int size) {
        for (int i = 0; i < size; i++) {
            b[pos + i] = (byte) (v >> (8 * i));
        }
    }

    private static int word32(byte[] b, int pos) {
        b = b == null ? new byte[4] : Arrays.copyOf(b, Math.max(b.length, pos + 4));
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }

    private static byte[] cString(String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        return Arrays.copyOf(b, b.length + 1);
    }

    private static byte[] lengthPrefixed(byte[] b) {
        return concat(new byte[]{(byte) b.length}, b);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
