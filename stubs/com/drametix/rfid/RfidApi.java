// Stand-in for the RM100 radio library (com.drametix.rfid.RfidApi, a JNI library on the HT730 and the
// RG768 gun), written from its callers (Rm100UhfReader, RfidReader, PogoRfidReader, RfidErrorMapper):
// only the members they call. Instead of a radio on a UART it answers from an in-memory module
// (registers, OEM data, antenna, Q and tag group settings) and a field of Gen2 tags. The radio shows up only while the device-manager service stand-in has the
// pogo power and UART clock on and the port is its UART. Tag commands report back through the
// caller's RfidPacketCallback with RfidPackets: command begin, one inventory packet per tag
// singulated, one tag access packet per tag accessed, command end. The tags are those of the RP902
// stand-in (stubs/com/drametix/stuhfl/sim/rp902-tags.txt), so both readers see the same tag set.
package com.drametix.rfid;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dmservice.DmService;

public class RfidApi {
    // Library status codes (the values RfidErrorMapper.RfidStatus lists)
    private static final int RFID_ERROR_INVALID_HANDLE = -9992;
    private static final int RFID_ERROR_INVALID_PARAMETER = -9991;
    private static final int RFID_ERROR_NO_SUCH_RADIO = -9990;
    private static final int RFID_ERROR_NOT_INITIALIZED = -9989;
    private static final int RFID_ERROR_RADIO_BUSY = -9985;
    private static final int RFID_ERROR_RADIO_NOT_RESPONDING = -9981;
    private static final int RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS = -9979;

    // Command codes of the command begin packet, and Gen2 opcodes of the tag access packet
    private static final int CMD_INVENTORY = 15, CMD_READ = 16, CMD_WRITE = 17, CMD_LOCK = 18, CMD_KILL = 19;
    private static final int OP_READ = 0xC2, OP_WRITE = 0xC3, OP_KILL = 0xC4, OP_LOCK = 0xC5;
    // Tag backscatter error codes and MAC protocol error codes
    private static final int TAG_ERR_MEMORY_OVERRUN = 3, TAG_ERR_MEMORY_LOCKED = 4;
    private static final int MAC_ERR_INCORRECT_PASSWORD = 4, MAC_ERR_ZERO_KILL_PASSWORD = 5;

    private static final String TAG_FILE = "stubs/com/drametix/stuhfl/sim/rp902-tags.txt";
    private static final int RADIO_COOKIE = 0x5231;

    // library and radio state
    private static boolean started = false;
    private static String portName = null;
    private static int radioHandle = 0;
    private static int nextHandle = 0x100;
    private static volatile boolean busy = false;
    private static volatile boolean cancelRequested = false;
    private static final Map<Integer, Integer> registers = new HashMap<>();
    private static final int[] oemData = new int[0x400];
    private static int activeRegion = 0;
    private static int operationMode = 0;           // 0 continuous, 1 non-continuous
    private static int singulationAlgorithm = 1;    // 0 fixed Q, 1 dynamic Q
    private static int linkProfile = 1;
    private static final Rfid18K6CSingulationFixedQParms fixedQ = new Rfid18K6CSingulationFixedQParms();
    private static final Rfid18K6CSingulationDynamicQParms dynamicQ = new Rfid18K6CSingulationDynamicQParms();
    private static final Rfid18K6CTagGroup tagGroup = new Rfid18K6CTagGroup();
    private static final RfidAntennaPortConfig antenna = new RfidAntennaPortConfig();
    private static int fastId = 0;
    private static Rfid18K6CSelectCriterion[] selectCriteria = new Rfid18K6CSelectCriterion[0];
    private static List<Gen2Tag> field = null;
    /** Module temperature in degrees C, read back through the measurement command. */
    public static int temperature = 32;

    static {
        reset();
    }

    /**
     * Puts the module back to its factory state and the tag field back to the file's tags (for a new
     * run of the host; not a library call).
     */
    public static synchronized void reset() {
        started = false;
        portName = null;
        radioHandle = 0;
        busy = false;
        registers.clear();
        Arrays.fill(oemData, 0);
        oemData[9] = 3;                 // SKU: US/JP
        registers.put(0x0306, 200);     // dwell time
        registers.put(0x0307, 0);       // idle time
        registers.put(0x0B05, 0);       // reverse power threshold
        activeRegion = 0;
        operationMode = 0;
        singulationAlgorithm = 1;
        linkProfile = 1;
        fixedQ.qValue = 4;
        fixedQ.toggleTarget = 0;
        fixedQ.repeatUntilNoTags = 0;
        dynamicQ.startQValue = 4;
        dynamicQ.minQValue = 0;
        dynamicQ.maxQValue = 15;
        dynamicQ.toggleTarget = 0;
        tagGroup.selected = 1;
        tagGroup.session = 0;
        tagGroup.target = 0;
        antenna.powerLevel = 300;
        antenna.dwellTime = 200;
        antenna.numberInventoryCycles = 0;
        fastId = 0;
        selectCriteria = new Rfid18K6CSelectCriterion[0];
        field = null;
        temperature = 32;
    }

    public static class RfidApiException extends RuntimeException {
        private final int status;

        public RfidApiException(int status) {
            super(String.format("RFID status %d", status));
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public static abstract class RfidPacketCallback {
        protected Object userContext;

        public RfidPacketCallback() {
        }

        public RfidPacketCallback(Object userContext) {
            this.userContext = userContext;
        }

        /** Gets the packets of the running command; a non-zero return ends the command. */
        public abstract int callbackFunc(int handle, byte[] buffer);
    }

    public static class RfidVersion {
        public int major;
        public int minor;
        public int maintenance;
        public int release;
    }

    public static class RfidRadioConfig {
        public String portName;
        public int baudRate;

        public RfidRadioConfig(String portName, int baudRate) {
            this.portName = portName;
            this.baudRate = baudRate;
        }
    }

    public static class RfidRadioInfo {
        public int cookie;
        public RfidVersion driverVersion = new RfidVersion();
        public byte[] pUniqueId;
    }

    public static class RfidRadioEnum {
        public RfidRadioInfo[] ppRadioInfo = new RfidRadioInfo[0];
    }

    public static class Rfid18K6CSingulationFixedQParms {
        public int qValue;
        public int retryCount;
        public int toggleTarget;
        public int repeatUntilNoTags;
    }

    public static class Rfid18K6CSingulationDynamicQParms {
        public int startQValue;
        public int minQValue;
        public int maxQValue;
        public int retryCount;
        public int toggleTarget;
    }

    public static class Rfid18K6CTagGroup {
        public int selected;    // 1 all tags, 2 tags with SL deasserted, 3 tags with SL asserted
        public int session;
        public int target;
    }

    public static class RfidAntennaPortConfig {
        public int powerLevel;  // tenths of dBm
        public int dwellTime;   // ms
        public int numberInventoryCycles;
    }

    public static class RfidImpinjExtensions {
        public int fastId;
    }

    public static class Rfid18K6CSelectAction {
        public int target;
        public int action;
        public int enableTruncate;
    }

    public static class Rfid18K6CSelectMask {
        public int bank;
        public int offset;      // bits
        public int count;       // bits
        public byte[] mask;
    }

    public static class Rfid18K6CSelectCriterion {
        public Rfid18K6CSelectAction action;
        public Rfid18K6CSelectMask mask;
    }

    public static class Rfid18K6CSelectCriteria {
        public Rfid18K6CSelectCriterion[] pCriteria;
    }

    public static class Rfid18K6CCommonParms {
        public int tagStopCount;
        public RfidPacketCallback pCallback;
    }

    public static class Rfid18K6CInventoryParms {
        public Rfid18K6CCommonParms common;
    }

    public static class Rfid18K6CReadCmdParms {
        public int bank;
        public short offset;
        public short count;
    }

    public static class Rfid18K6CReadParms {
        public Rfid18K6CCommonParms common;
        public Rfid18K6CReadCmdParms readCmdParms;
        public int accessPassword;
    }

    public static class Rfid18K6CWriteSequentialCmdParms {
        public int bank;
        public short offset;
        public short count;
        public short[] pData;
    }

    public static class Rfid18K6CWriteParms {
        public Rfid18K6CCommonParms common;
        public int writeType;
        public Rfid18K6CWriteSequentialCmdParms writeCmdParms;
        public int accessPassword;
    }

    public static class Rfid18K6CKillCmdParms {
        public int killPassword;
    }

    public static class Rfid18K6CKillParms {
        public Rfid18K6CCommonParms common;
        public Rfid18K6CKillCmdParms killCmdParms;
        public int accessPassword;
    }

    /** Each permission: 0 unlock, 1 perma-unlock, 2 lock, 3 perma-lock, 4 leave as is. */
    public static class Rfid18K6CTagPerm {
        public int killPasswordPermissions;
        public int accessPasswordPermissions;
        public int epcMemoryBankPermissions;
        public int tidMemoryBankPermissions;
        public int userMemoryBankPermissions;
    }

    public static class Rfid18K6CLockCmdParms {
        public Rfid18K6CTagPerm permissions;
    }

    public static class Rfid18K6CLockParms {
        public Rfid18K6CCommonParms common;
        public Rfid18K6CLockCmdParms lockCmdParms;
        public int accessPassword;
    }

    public static class RfidIssueRadioCommandParms {
        public int command;
        public RfidPacketCallback pCallback;
    }

    /**
     * One Gen2 tag: banks as 16-bit words (reserved = kill and access passwords, EPC = CRC, PC and
     * EPC, TID, user) and the lock state of the five lockable areas (kill password, access
     * password, EPC, TID, user), each 0 unlocked, 1 perma-unlocked, 2 locked, 3 perma-locked.
     */
    static class Gen2Tag {
        int[][] banks = new int[4][];
        int[] locks = new int[5];
        boolean killed;
        int rssi;   // tenths of dBm

        int password(int index) {
            return (banks[0][index * 2] << 16) | banks[0][index * 2 + 1];
        }

        /** PC + EPC + CRC, as a tag backscatters them in reply to an ACK. */
        byte[] pcEpcCrc() {
            int[] epc = banks[1];
            byte[] out = new byte[(epc.length - 1) * 2 + 2];
            for (int i = 1; i < epc.length; i++) {
                out[(i - 1) * 2] = (byte) (epc[i] >> 8);
                out[(i - 1) * 2 + 1] = (byte) epc[i];
            }
            out[out.length - 2] = (byte) (epc[0] >> 8);
            out[out.length - 1] = (byte) epc[0];
            return out;
        }

        /** Recomputes the StoredCRC over PC and EPC (CRC-16, preset FFFF, complemented). */
        void updateCrc() {
            int crc = 0xFFFF;
            for (int i = 1; i < banks[1].length; i++) {
                for (int shift = 8; shift >= 0; shift -= 8) {
                    crc ^= ((banks[1][i] >> shift) & 0xFF) << 8;
                    for (int b = 0; b < 8; b++) {
                        crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
                    }
                }
            }
            banks[1][0] = ~crc & 0xFFFF;
        }

        boolean bit(int bank, int bitIndex) {
            int word = bitIndex / 16;
            if (word >= banks[bank].length) {
                return false;
            }
            return ((banks[bank][word] >> (15 - bitIndex % 16)) & 1) != 0;
        }
    }

    private static void check(int handle) {
        if (!started) {
            throw new RfidApiException(RFID_ERROR_NOT_INITIALIZED);
        }
        if (handle == 0 || handle != radioHandle) {
            throw new RfidApiException(RFID_ERROR_INVALID_HANDLE);
        }
        if (!DmService.isUartReachable(portName)) {
            throw new RfidApiException(RFID_ERROR_RADIO_NOT_RESPONDING);
        }
    }

    private static synchronized void beginCommand(int handle) {
        check(handle);
        if (busy) {
            throw new RfidApiException(RFID_ERROR_RADIO_BUSY);
        }
        busy = true;
        cancelRequested = false;
    }

    private static synchronized void checkIdle(int handle) {
        check(handle);
        if (busy) {
            throw new RfidApiException(RFID_ERROR_RADIO_BUSY);
        }
    }

    public static synchronized void RFIDStartup(RfidVersion version, int mode) {
        version.major = 2;
        version.minor = 6;
        version.maintenance = 0;
        version.release = 0;
        started = true;
    }

    public static synchronized void RFIDShutdown() {
        started = false;
        radioHandle = 0;
        portName = null;
    }

    public static synchronized void RFIDConfig(RfidRadioConfig config) {
        if (!started) {
            throw new RfidApiException(RFID_ERROR_NOT_INITIALIZED);
        }
        portName = config.portName;
    }

    /** Lists the radio on the configured port, if it is powered and clocked. */
    public static synchronized void RFIDRetrieveAttachedRadiosList(RfidRadioEnum radios, int flags) {
        if (!started) {
            throw new RfidApiException(RFID_ERROR_NOT_INITIALIZED);
        }
        if (!DmService.isUartReachable(portName)) {
            radios.ppRadioInfo = new RfidRadioInfo[0];
            return;
        }
        RfidRadioInfo info = new RfidRadioInfo();
        info.cookie = RADIO_COOKIE;
        info.driverVersion.major = 2;
        info.driverVersion.minor = 6;
        info.pUniqueId = "RM100-0001".getBytes(StandardCharsets.UTF_8);
        radios.ppRadioInfo = new RfidRadioInfo[]{info};
    }

    public static synchronized int RFIDRadioOpen(int cookie, int mode) {
        if (!started) {
            throw new RfidApiException(RFID_ERROR_NOT_INITIALIZED);
        }
        if (cookie != RADIO_COOKIE || !DmService.isUartReachable(portName)) {
            throw new RfidApiException(RFID_ERROR_NO_SUCH_RADIO);
        }
        loadField();
        activeRegion = oemData[157];
        radioHandle = nextHandle++;
        return radioHandle;
    }

    public static synchronized void RFIDRadioClose(int handle) {
        // closing frees the handle; it needs no answer from the radio, which may be gone
        if (!started || handle == 0 || handle != radioHandle) {
            throw new RfidApiException(started ? RFID_ERROR_INVALID_HANDLE : RFID_ERROR_NOT_INITIALIZED);
        }
        cancelRequested = true;
        radioHandle = 0;
    }

    /**
     * Only checks the handle and the port: the stub keeps no MAC error state, so nothing is
     * cleared here, unlike on the radio, where this call clears the MAC error.
     */
    public static synchronized void RFIDMacClearError(int handle) {
        check(handle);
    }

    public static synchronized void RFIDMacReset(int handle, int mode) {
        checkIdle(handle);
        activeRegion = oemData[157];
    }

    public static synchronized void RFIDMacGetVersion(int handle, RfidVersion version) {
        check(handle);
        version.major = 2;
        version.minor = 4;
        version.maintenance = 10;
        version.release = 0;
    }

    public static synchronized int RFIDMacGetRegion(int handle) {
        check(handle);
        return activeRegion;
    }

    public static synchronized int RFIDMacReadRegister(int handle, short address) {
        check(handle);
        Integer value = registers.get(address & 0xFFFF);
        return value == null ? 0 : value;
    }

    public static synchronized void RFIDMacWriteRegister(int handle, short address, int value) {
        check(handle);
        registers.put(address & 0xFFFF, value);
        if ((address & 0xFFFF) == 0x0306) {
            antenna.dwellTime = value;
        }
    }

    public static synchronized int[] RFIDMacReadOemData(int handle, int address, int count) {
        check(handle);
        if (address < 0 || count < 0 || address + count > oemData.length) {
            throw new RfidApiException(RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS);
        }
        return Arrays.copyOfRange(oemData, address, address + count);
    }

    public static synchronized void RFIDMacWriteOemData(int handle, int address, int[] data) {
        checkIdle(handle);
        if (address < 0 || address + data.length > oemData.length) {
            throw new RfidApiException(RFID_ERROR_NONVOLATILE_OUT_OF_BOUNDS);
        }
        System.arraycopy(data, 0, oemData, address, data.length);
    }

    public static synchronized int RFIDRadioGetOperationMode(int handle) {
        check(handle);
        return operationMode;
    }

    public static synchronized void RFIDRadioSetOperationMode(int handle, int mode) {
        checkIdle(handle);
        operationMode = mode;
    }

    public static synchronized int RFIDRadioGetCurrentLinkProfile(int handle) {
        check(handle);
        return linkProfile;
    }

    public static synchronized void RFIDRadioSetCurrentLinkProfile(int handle, int profile) {
        checkIdle(handle);
        if (profile < 0 || profile > 3) {
            throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
        }
        linkProfile = profile;
    }

    public static synchronized void RFIDRadioGetImpinjExtensions(int handle, RfidImpinjExtensions extensions) {
        check(handle);
        extensions.fastId = fastId;
    }

    public static synchronized void RFIDRadioSetImpinjExtensions(int handle, RfidImpinjExtensions extensions) {
        checkIdle(handle);
        fastId = extensions.fastId;
    }

    public static synchronized int RFID18K6CGetCurrentSingulationAlgorithm(int handle) {
        check(handle);
        return singulationAlgorithm;
    }

    public static synchronized void RFID18K6CSetCurrentSingulationAlgorithm(int handle, int algorithm) {
        checkIdle(handle);
        if (algorithm != 0 && algorithm != 1) {
            throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
        }
        singulationAlgorithm = algorithm;
    }

    /** Algorithm 0 gives the fixed Q parameters, 1 the dynamic Q ones, each as a copy. */
    public static synchronized Object RFID18K6CGetSingulationAlgorithmParameters(int handle, int algorithm) {
        check(handle);
        if (algorithm == 0) {
            Rfid18K6CSingulationFixedQParms p = new Rfid18K6CSingulationFixedQParms();
            p.qValue = fixedQ.qValue;
            p.retryCount = fixedQ.retryCount;
            p.toggleTarget = fixedQ.toggleTarget;
            p.repeatUntilNoTags = fixedQ.repeatUntilNoTags;
            return p;
        }
        if (algorithm == 1) {
            Rfid18K6CSingulationDynamicQParms p = new Rfid18K6CSingulationDynamicQParms();
            p.startQValue = dynamicQ.startQValue;
            p.minQValue = dynamicQ.minQValue;
            p.maxQValue = dynamicQ.maxQValue;
            p.retryCount = dynamicQ.retryCount;
            p.toggleTarget = dynamicQ.toggleTarget;
            return p;
        }
        throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
    }

    public static synchronized void RFID18K6CSetSingulationAlgorithmParameters(int handle, int algorithm, Object parms) {
        checkIdle(handle);
        if (algorithm == 0 && parms instanceof Rfid18K6CSingulationFixedQParms) {
            Rfid18K6CSingulationFixedQParms p = (Rfid18K6CSingulationFixedQParms) parms;
            if (p.qValue < 0 || p.qValue > 15) {
                throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
            }
            fixedQ.qValue = p.qValue;
            fixedQ.retryCount = p.retryCount;
            fixedQ.toggleTarget = p.toggleTarget;
            fixedQ.repeatUntilNoTags = p.repeatUntilNoTags;
        } else if (algorithm == 1 && parms instanceof Rfid18K6CSingulationDynamicQParms) {
            Rfid18K6CSingulationDynamicQParms p = (Rfid18K6CSingulationDynamicQParms) parms;
            if (p.minQValue < 0 || p.maxQValue > 15 || p.startQValue < p.minQValue || p.startQValue > p.maxQValue) {
                throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
            }
            dynamicQ.startQValue = p.startQValue;
            dynamicQ.minQValue = p.minQValue;
            dynamicQ.maxQValue = p.maxQValue;
            dynamicQ.retryCount = p.retryCount;
            dynamicQ.toggleTarget = p.toggleTarget;
        } else {
            throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
        }
    }

    public static synchronized void RFID18K6CGetQueryTagGroup(int handle, Rfid18K6CTagGroup group) {
        check(handle);
        group.selected = tagGroup.selected;
        group.session = tagGroup.session;
        group.target = tagGroup.target;
    }

    public static synchronized void RFID18K6CSetQueryTagGroup(int handle, Rfid18K6CTagGroup group) {
        checkIdle(handle);
        tagGroup.selected = group.selected;
        tagGroup.session = group.session;
        tagGroup.target = group.target;
    }

    public static synchronized void RFIDAntennaPortGetConfiguration(int handle, int port, RfidAntennaPortConfig config) {
        check(handle);
        if (port != 0) {
            throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
        }
        config.powerLevel = antenna.powerLevel;
        config.dwellTime = antenna.dwellTime;
        config.numberInventoryCycles = antenna.numberInventoryCycles;
    }

    public static synchronized void RFIDAntennaPortSetConfiguration(int handle, int port, RfidAntennaPortConfig config) {
        checkIdle(handle);
        if (port != 0 || config.powerLevel < 0 || config.powerLevel > 330) {
            throw new RfidApiException(RFID_ERROR_INVALID_PARAMETER);
        }
        antenna.powerLevel = config.powerLevel;
        antenna.dwellTime = config.dwellTime;
        antenna.numberInventoryCycles = config.numberInventoryCycles;
    }

    public static synchronized void RFID18K6CSetSelectCriteria(int handle, Rfid18K6CSelectCriteria criteria, int flags) {
        checkIdle(handle);
        selectCriteria = criteria.pCriteria == null ? new Rfid18K6CSelectCriterion[0] : criteria.pCriteria.clone();
    }

    /** Command 4 runs the measurement chosen in register 0x100; 11 puts the temperature in 0xB06. */
    public static void RFIDRadioIssueCommand(int handle, RfidIssueRadioCommandParms parms) {
        beginCommand(handle);
        try {
            synchronized (RfidApi.class) {
                if (parms.command == 4 && RFIDMacReadRegister(handle, (short) 0x0100) == 11) {
                    registers.put(0x0B06, temperature);
                }
            }
        } finally {
            busy = false;
        }
    }

    /** Ends the running command after the tag or round in progress. */
    public static void RFIDRadioCancelOperation(int handle, int flags) {
        synchronized (RfidApi.class) {
            check(handle);
        }
        cancelRequested = true;
    }

    /**
     * Runs inventory rounds: every round reports each tag of the tag group once, then waits the
     * dwell and idle times. In continuous mode the rounds go on until a cancel or a non-zero
     * callback return; otherwise one round is made.
     */
    public static void RFID18K6CTagInventory(int handle, Rfid18K6CInventoryParms parms, int performSelect) {
        beginCommand(handle);
        try {
            RfidPacketCallback callback = parms.common.pCallback;
            boolean stop = send(callback, handle, commandBegin(CMD_INVENTORY));
            int reported = 0;
            while (!stop && !cancelRequested) {
                for (Gen2Tag tag : tagGroup(performSelect != 0)) {
                    if (cancelRequested || stop) {
                        break;
                    }
                    stop = send(callback, handle, inventoryPacket(tag));
                    reported++;
                    if (parms.common.tagStopCount > 0 && reported >= parms.common.tagStopCount) {
                        stop = true;
                    }
                }
                int dwell, idle;
                synchronized (RfidApi.class) {
                    dwell = antenna.dwellTime;
                    idle = registers.get(0x0307);
                }
                pause(dwell + idle);
                if (operationMode != 0) {
                    break;
                }
            }
            send(callback, handle, commandEnd(0));
        } finally {
            busy = false;
        }
    }

    public static void RFID18K6CTagRead(int handle, Rfid18K6CReadParms parms, int performSelect) {
        access(handle, parms.common, performSelect, CMD_READ, parms.accessPassword, tag -> {
            Rfid18K6CReadCmdParms read = parms.readCmdParms;
            if (!readable(tag, read.bank, parms.accessPassword)) {
                return accessPacket(OP_READ, TAG_ERR_MEMORY_LOCKED, 0, null);
            }
            int[] bank = tag.banks[read.bank];
            if (read.offset < 0 || read.count <= 0 || read.offset + read.count > bank.length) {
                return accessPacket(OP_READ, TAG_ERR_MEMORY_OVERRUN, 0, null);
            }
            byte[] data = new byte[read.count * 2];
            for (int i = 0; i < read.count; i++) {
                data[i * 2] = (byte) (bank[read.offset + i] >> 8);
                data[i * 2 + 1] = (byte) bank[read.offset + i];
            }
            return accessPacket(OP_READ, -1, 0, data);
        });
    }

    public static void RFID18K6CTagWrite(int handle, Rfid18K6CWriteParms parms, int performSelect) {
        access(handle, parms.common, performSelect, CMD_WRITE, parms.accessPassword, tag -> {
            Rfid18K6CWriteSequentialCmdParms write = parms.writeCmdParms;
            if (!writable(tag, write.bank, write.offset, parms.accessPassword)) {
                return accessPacket(OP_WRITE, TAG_ERR_MEMORY_LOCKED, 0, null);
            }
            int[] bank = tag.banks[write.bank];
            if (write.offset < 0 || write.count <= 0 || write.offset + write.count > bank.length
                    || write.pData == null || write.pData.length < write.count) {
                return accessPacket(OP_WRITE, TAG_ERR_MEMORY_OVERRUN, 0, null);
            }
            for (int i = 0; i < write.count; i++) {
                bank[write.offset + i] = write.pData[i] & 0xFFFF;
            }
            if (write.bank == 1 && write.offset + write.count > 1) {
                tag.updateCrc();
            }
            return accessPacket(OP_WRITE, -1, 0, null);
        });
    }

    public static void RFID18K6CTagKill(int handle, Rfid18K6CKillParms parms, int performSelect) {
        access(handle, parms.common, performSelect, CMD_KILL, parms.accessPassword, tag -> {
            int killPassword = tag.password(0);
            if (killPassword == 0) {
                return accessPacket(OP_KILL, -1, MAC_ERR_ZERO_KILL_PASSWORD, null);
            }
            if (killPassword != parms.killCmdParms.killPassword) {
                return accessPacket(OP_KILL, -1, MAC_ERR_INCORRECT_PASSWORD, null);
            }
            tag.killed = true;
            return accessPacket(OP_KILL, -1, 0, null);
        });
    }

    public static void RFID18K6CTagLock(int handle, Rfid18K6CLockParms parms, int performSelect) {
        access(handle, parms.common, performSelect, CMD_LOCK, parms.accessPassword, tag -> {
            Rfid18K6CTagPerm perm = parms.lockCmdParms.permissions;
            int[] wanted = {perm.killPasswordPermissions, perm.accessPasswordPermissions,
                    perm.epcMemoryBankPermissions, perm.tidMemoryBankPermissions, perm.userMemoryBankPermissions};
            // Lock needs the secured state, and a perma-locked or perma-unlocked area cannot change.
            if (!secured(tag, parms.accessPassword)) {
                return accessPacket(OP_LOCK, TAG_ERR_MEMORY_LOCKED, 0, null);
            }
            for (int i = 0; i < 5; i++) {
                if (wanted[i] != 4 && wanted[i] != tag.locks[i] && (tag.locks[i] == 1 || tag.locks[i] == 3)) {
                    return accessPacket(OP_LOCK, TAG_ERR_MEMORY_LOCKED, 0, null);
                }
            }
            for (int i = 0; i < 5; i++) {
                if (wanted[i] != 4) {
                    tag.locks[i] = wanted[i];
                }
            }
            return accessPacket(OP_LOCK, -1, 0, null);
        });
    }

    interface TagAccess {
        byte[] run(Gen2Tag tag);
    }

    /**
     * One access command: each tag of the tag group is singulated (inventory packet) and, unless
     * it refuses the access password, accessed (tag access packet), up to tagStopCount tags.
     */
    private static void access(int handle, Rfid18K6CCommonParms common, int performSelect, int command, int accessPassword, TagAccess op) {
        beginCommand(handle);
        try {
            RfidPacketCallback callback = common.pCallback;
            boolean stop = send(callback, handle, commandBegin(command));
            int accessed = 0;
            for (Gen2Tag tag : tagGroup(performSelect != 0)) {
                if (stop || cancelRequested) {
                    break;
                }
                stop = send(callback, handle, inventoryPacket(tag));
                byte[] packet;
                synchronized (RfidApi.class) {
                    // A wrong non-zero access password leaves the tag silent to Access.
                    if (accessPassword != 0 && accessPassword != tag.password(1)) {
                        packet = accessPacket(opcode(command), -1, MAC_ERR_INCORRECT_PASSWORD, null);
                    } else {
                        packet = op.run(tag);
                    }
                }
                stop |= send(callback, handle, packet);
                accessed++;
                if (common.tagStopCount > 0 && accessed >= common.tagStopCount) {
                    break;
                }
            }
            send(callback, handle, commandEnd(0));
        } finally {
            busy = false;
        }
    }

    private static int opcode(int command) {
        switch (command) {
            case CMD_READ:
                return OP_READ;
            case CMD_WRITE:
                return OP_WRITE;
            case CMD_LOCK:
                return OP_LOCK;
            default:
                return OP_KILL;
        }
    }

    /** Secured when the tag's access password is zero or the right one is given. */
    private static boolean secured(Gen2Tag tag, int accessPassword) {
        return tag.password(1) == 0 || tag.password(1) == accessPassword;
    }

    /** Only the password words can be read-locked. */
    private static boolean readable(Gen2Tag tag, int bank, int accessPassword) {
        if (bank != 0) {
            return true;
        }
        boolean locked = tag.locks[0] >= 2 || tag.locks[1] >= 2;
        return !locked || (tag.locks[0] != 3 && tag.locks[1] != 3 && secured(tag, accessPassword));
    }

    private static boolean writable(Gen2Tag tag, int bank, int offset, int accessPassword) {
        int area = bank == 0 ? (offset < 2 ? 0 : 1) : bank + 1;
        int lock = tag.locks[area];
        return lock < 2 || (lock == 2 && secured(tag, accessPassword));
    }

    /**
     * The tags the command works on. With select, the criteria set SL on matching tags by their
     * action (SL target assumed for every criterion), and the tag group picks SL or not-SL tags.
     */
    private static synchronized List<Gen2Tag> tagGroup(boolean performSelect) {
        List<Gen2Tag> result = new ArrayList<>();
        for (Gen2Tag tag : field) {
            if (tag.killed) {
                continue;
            }
            boolean sl = false;
            if (performSelect) {
                for (Rfid18K6CSelectCriterion c : selectCriteria) {
                    sl = applyAction(c.action.action, matches(tag, c.mask), sl);
                }
            }
            if (!performSelect || tagGroup.selected < 2 || (tagGroup.selected == 3) == sl) {
                result.add(tag);
            }
        }
        return result;
    }

    /** Action codes 0-7: assert/deassert/negate SL on matching and non-matching tags. */
    private static boolean applyAction(int action, boolean match, boolean sl) {
        switch (action) {
            case 0: return match;
            case 1: return match || sl;
            case 2: return match && sl;
            case 3: return match != sl;
            case 4: return !match;
            case 5: return !match && sl;
            case 6: return !match || sl;
            case 7: return match ? sl : !sl;
            default: return sl;
        }
    }

    private static boolean matches(Gen2Tag tag, Rfid18K6CSelectMask mask) {
        if (mask.bank < 1 || mask.bank > 3) {
            return false;
        }
        for (int i = 0; i < mask.count; i++) {
            boolean want = mask.mask != null && i / 8 < mask.mask.length && ((mask.mask[i / 8] >> (7 - i % 8)) & 1) != 0;
            if ((mask.offset + i) / 16 >= tag.banks[mask.bank].length || tag.bit(mask.bank, mask.offset + i) != want) {
                return false;
            }
        }
        return true;
    }

    private static boolean send(RfidPacketCallback callback, int handle, byte[] packet) {
        return callback != null && callback.callbackFunc(handle, packet) != 0;
    }

    private static ByteBuffer body(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] commandBegin(int command) {
        ByteBuffer b = body(8).putInt(command).putInt((int) System.currentTimeMillis());
        return RfidPackets.RfidPacketCommon.build(RfidPackets.RFID_PACKET_TYPE_COMMAND_BEGIN, 0, b.array());
    }

    private static byte[] commandEnd(int status) {
        ByteBuffer b = body(8).putInt((int) System.currentTimeMillis()).putInt(status);
        return RfidPackets.RfidPacketCommon.build(RfidPackets.RFID_PACKET_TYPE_COMMAND_END, 0, b.array());
    }

    /** With FastID on, the first 6 TID words follow the CRC as read data (flag bits 2..3 = 1). */
    private static synchronized byte[] inventoryPacket(Gen2Tag tag) {
        byte[] data = tag.pcEpcCrc();
        int flags = 0;
        if (fastId != 0 && tag.banks[2].length >= 6) {
            byte[] withTid = Arrays.copyOf(data, data.length + 12);
            for (int i = 0; i < 6; i++) {
                withTid[data.length + i * 2] = (byte) (tag.banks[2][i] >> 8);
                withTid[data.length + i * 2 + 1] = (byte) tag.banks[2][i];
            }
            data = withTid;
            flags = 1 << 2;
        }
        ByteBuffer b = body(12 + data.length).putInt((int) System.currentTimeMillis()).putShort((short) tag.rssi);
        b.position(12);
        b.put(data);
        return RfidPackets.RfidPacketCommon.build(RfidPackets.RFID_PACKET_TYPE_18K6C_INVENTORY, flags, b.array());
    }

    /** tagError -1 means no backscattered error; macError 0 means none. */
    private static byte[] accessPacket(int opcode, int tagError, int macError, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }
        int flags = 0;
        if (tagError >= 0) {
            flags |= RfidPackets.RFID_18K6C_TAG_ACCESS_FLAG_BACKSCATTER_ERROR;
        } else if (macError != 0) {
            flags |= RfidPackets.RFID_18K6C_TAG_ACCESS_FLAG_MAC_ERROR;
        }
        ByteBuffer b = body(12 + data.length).putInt((int) System.currentTimeMillis())
                .put((byte) opcode).put((byte) Math.max(tagError, 0)).putShort((short) macError);
        b.position(12);
        b.put(data);
        return RfidPackets.RfidPacketCommon.build(RfidPackets.RFID_PACKET_TYPE_18K6C_TAG_ACCESS, flags, b.array());
    }

    private static void pause(int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cancelRequested && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Loads the tag field once from the tag set file: one tag a line, "EPC TID USER ACCESS_PWD
     * KILL_PWD LOCKS RSSI" in hex (USER "-" for none), LOCKS five digits 0-3 for kill password,
     * access password, EPC, TID and user, RSSI in the ST25RU3993's log steps 1..15, taken here as
     * -90 dBm + 3.5 dB a step.
     */
    private static synchronized void loadField() {
        if (field != null) {
            return;
        }
        field = new ArrayList<>();
        File file = new File(TAG_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                Gen2Tag tag = new Gen2Tag();
                int[] epc = words(f[0]);
                tag.banks[1] = new int[epc.length + 2];
                tag.banks[1][1] = (epc.length << 11);
                System.arraycopy(epc, 0, tag.banks[1], 2, epc.length);
                tag.updateCrc();
                tag.banks[2] = words(f[1]);
                tag.banks[3] = f[2].equals("-") ? new int[0] : words(f[2]);
                int[] access = words(f[3]);
                int[] kill = words(f[4]);
                tag.banks[0] = new int[]{kill[0], kill[1], access[0], access[1]};
                for (int i = 0; i < 5; i++) {
                    tag.locks[i] = f[5].charAt(i) - '0';
                }
                tag.rssi = -900 + 35 * Integer.parseInt(f[6]);
                field.add(tag);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad tag file " + TAG_FILE, e);
        }
    }

    private static int[] words(String hex) {
        int[] out = new int[hex.length() / 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
        }
        return out;
    }
}
