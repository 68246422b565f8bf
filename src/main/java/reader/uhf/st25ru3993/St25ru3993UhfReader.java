/*
 * Drives a UHF RFID reader through the STUHFL library classes. It sets up the radio, protocol,
 * power and region, runs inventories, and sends Gen2 read, write, lock, perma-lock and kill
 * commands to selected tags. Up to two select masks live in a static map: the setMask6c setters
 * edit it, and applySelectMasks pushes it to the reader before every inventory and tag access, so
 * a mask edit takes effect on the next command. Each tag access method reports its outcome through
 * the antenna channel, first as an AccessResult event carrying a TagInfo and then as an ActionCmd
 * Stop event with the same code, and also returns that code. Inventory results come back through
 * InventoryListener, which converts RSSI using an offset that startInventory reads from the chip.
 * setRegion accepts only what getSupportedRegions returns, and that list is built from the values
 * getSku and getRegion store through setStatus and setMode.
 */
package reader.uhf.st25ru3993;

import android.util.Pair;

import app.reader.listener.ReaderModule;
import app.reader.listener2.DeviceChannel;
import app.reader.error.ReaderException;
import app.reader.model.CommandType;
import app.reader.model.EventType;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import rfid.reader.config.MatchAction;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.HopMode;
import rfid.reader.config.RadioRegion;
import rfid.reader.config.SelectState;
import app.reader.listener3.CardListener;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.model2.ReaderConfig;
import app.reader.model2.SelectParams;
import app.reader.model2.TagInfo;
import app.reader.model2.TagReading;
import app.reader2.AbstractReader;
import rfid.reader.service.PasswordChecker;
import app.bluetooth.support.HexDump;
import app.bluetooth.support.Logger;
import app.bluetooth.support.NumericStrings;
import app.bluetooth.support.RfidErrorMapper;

import com.drametix.stuhfl.STUHFL_E;
import com.drametix.stuhfl.STUHFL_T_Gen2_Inventory;
import com.drametix.stuhfl.STUHFL_T_Gen2_Kill;
import com.drametix.stuhfl.STUHFL_T_Gen2_Lock;
import com.drametix.stuhfl.STUHFL_T_Gen2_Read;
import com.drametix.stuhfl.STUHFL_T_Gen2_Select;
import com.drametix.stuhfl.STUHFL_T_Gen2_Write;
import com.drametix.stuhfl.STUHFL_T_SKU;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_FreqHop;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_FreqLBT;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_FreqProfile;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Gen2_InventoryCfg;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Gen2_ProtocolCfg;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Register;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_TxRxCfg;
import com.drametix.stuhfl.STUHFL_T_VersionBoardInfo;
import com.drametix.stuhflBridge.IRunnerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * connection, tag, handler and getAntenna are not declared here, so they come from
 * AbstractReader's hierarchy. Methods that declare a local TagInfo or library object named tag
 * reach the log name through this.tag.
 */
public class St25ru3993UhfReader extends AbstractReader {
    // Logged in place of passwords
    private static final String PASSWORD_MASK = "********";

    /**
     * Static, so every instance shares the same masks. Keys are the mask indexes 0 and 1, and the
     * setters change the stored SelectParams objects in place.
     */
    private static Map<Integer, SelectParams> selectMasks = new HashMap<Integer, SelectParams>();

    /**
     * Written only by setConfig from config.continuous. startInventory turns true into a round
     * count of 0 and false into a round count of 1.
     */
    private static boolean continuousInventory = false;
    /**
     * Idle time handed to each inventory start. setConfig and setInventoryDelay both write it,
     * both within 0..500, and the last call wins.
     */
    private static int inventoryDelay = 0;
    /**
     * Static so the static toRssiDbm can subtract it. It is 0 until the first startInventory and
     * is refreshed by readRssiOffset on every start.
     */
    private static double rssiOffset = 0;

    public St25ru3993UhfReader(ReaderModule mode, DeviceChannel antenna, CardListener handler) {
        super(mode, ReaderChip.ST25RU3993, antenna, handler);
        // Replaces the inherited log name with this class's simple name, which every Logger call
        // below uses.
        tag = St25ru3993UhfReader.class.getSimpleName();

        // Initial
        for (int i = 0; i < 2; i++) {
            // Each construction resets masks 0 and 1 to the disabled defaults. Because the map is
            // static, this also clears masks that any other instance had configured.
            selectMasks.put(i, newSelectMask());
        }
    }

    /**
     * Routes antenna-channel events to the handler. ReadTag and AccessResult return early without
     * logging when no handler is set, while any other event type is only logged.
     */
    @Override
    public void dispatch(int eventId, Object pack) {
        ResultCode code = ResultCode.NoError;
        ReaderCommand command = ReaderCommand.Stop;
        EventType eventCode = EventType.fromCode(eventId);
        switch (eventCode) {
            case ReadTag: {
                if (handler == null) return;
                TagReading reading = (TagReading) pack;
                String epcHex = reading.getEpcHex();
                // A tag reading reaches the handler through its onError callback, with the EPC in
                // hex as the first argument and the TagReading itself as the second.
                handler.onError(epcHex, pack);
                Logger.log(tag, 7, "INFO. PumpEvent([%s], [%s])", eventCode, pack);
                break;
            }
            case AccessResult: {
                if (handler == null) return;
                TagInfo result = (TagInfo) pack;
                String epcHex = result.getEpcHex();
                // The result code and the source command travel inside the TagInfo, so the handler
                // gets both the outcome and which access method produced it.
                code = result.getKind();
                command = result.getSource();
                String tidHex = result.getTidHex();
                handler.onCardEvent(code, command, epcHex, tidHex, pack);
                Logger.info(tag, "INFO. PumpEvent([%s], [%s])", eventCode, pack);
                break;
            }

            default:
                Logger.info(tag, "INFO. PumpEvent([%s], [%s])", eventCode, pack);
                break;
        }
    }

    /**
     * Delegates the format check to PasswordChecker. On rejection it stores the checker's code on
     * connection and throws a new ReaderException with that stored code; the access methods then
     * read the code back with connection.getResult() to build their events.
     */
    protected void assertPassword(String password) throws ReaderException {
        try {
            PasswordChecker.assertPassword(password);
        } catch (ReaderException ex) {
            connection.setResult(ex.getCode());
            throw new ReaderException(connection.getResult());
        }
    }

    /**
     * Reads register 0x0A into gain and 0x09 into antenna, then adds a gain term from bit fields
     * of the first to a table value keyed by the second. A failed read of either register yields
     * 0. Worked example: gain 0xE2 has bits 7..6 equal to 3, giving 9; bit 5 is set, so it stays
     * +9; bits 1..0 equal 2, adding 10, so 19. An antenna value of 0x24 gives 62, so the result is
     * 81.0.
     */
    private double readRssiOffset() {
        int mixerGain;
        int lnaGain;

        STUHFL_T_ST25RU3993_Register r = new STUHFL_T_ST25RU3993_Register();
        r.addr = 0x0A;
        STUHFL_E.RET_CODE ret = r.fetch();
        if (ret != STUHFL_E.RET_CODE.NONE) {
            return 0;
        }
        byte gain = r.data;
        r.addr = 0x09;
        ret = r.fetch();
        if (ret != STUHFL_E.RET_CODE.NONE) {
            return 0;
        }
        byte antenna = r.data;
        // bits 7..6 scaled by 3, bit 5 clear negates
        switch ((gain >>> 6) & 0x03) {
            // gain is a signed byte, so the shift works on the sign-extended int. Masking with
            // 0x03 still isolates the top two bits: 0xE2 (-30) gives 3.
            case 3:
                lnaGain = 9;
                break;
            case 2:
                lnaGain = 6;
                break;
            case 1:
                lnaGain = 3;
                break;
            default:
                lnaGain = 0;
                break;
        }
        // With bit 5 clear the term turns negative. For example 0x42 has bits 7..6 equal to 1,
        // giving 3, which becomes -3.
        if ((gain & 0x20) == 0) {
            lnaGain *= -1;
        }

        // bits 1..0 add an offset
        switch (gain & 0x03) {
            // A low-bit pattern of 3 matches no case and returns 0 for the whole offset,
            // regardless of the antenna register.
            case 2:
                lnaGain += 10;
                break;
            case 0:
                break;
            case 1:
                lnaGain -= 8;
                break;
            default:
                return 0;
        }
        // The mask lifts negative bytes into 0..255, so cases such as 0xBF and 0x90 can match. Any
        // value not listed falls back to 60.
        switch (antenna & 0xFF) {
            case 0x04:
            case 0x07:
                mixerGain = 64;
                break;
            case 0x24:
            case 0x27:
                mixerGain = 62;
                break;
            case 0x34:
            case 0x37:
                mixerGain = 63;
                break;
            case 0x3F:
                mixerGain = 61;
                break;
            case 0xBF:
                mixerGain = 61;
                break;
            case 0x90:
                mixerGain = 61;
                break;
            default:
                mixerGain = 60;
                break;
        }
        return mixerGain + 1.0 * lnaGain;
    }

    /**
     * Averages the two log RSSI values, scales the average by 2.1 and subtracts the offset from
     * the last startInventory. Using 2.0 avoids integer division: i=40 and q=41 give 40.5, times
     * 2.1 is 85.05, and minus an offset of 81 gives 4.05.
     */
    public static double toRssiDbm(short rssi_i, short rssi_q) {
        return (rssi_i + rssi_q) / 2.0 * 2.1 - rssiOffset;
    }

    /**
     * Both callbacks turn each library tag into a TagReading and dispatch it as a UHF ReadTag
     * event on the enclosing reader's antenna. The constructor argument is stored, but dispatching
     * goes through St25ru3993UhfReader.this.
     */
    class InventoryListener implements IRunnerListener {
        /**
         * Log name for the callbacks, taken from the library interface's simple name rather than
         * from this class.
         */
        String className = IRunnerListener.class.getSimpleName();
        St25ru3993UhfReader reader;

        public InventoryListener(St25ru3993UhfReader reader) {
            this.reader = reader;
        }

        /**
         * Frequency and Q come from the round statistics, so every tag in one round carries the
         * same values. RSSI is multiplied by 10 and truncated toward zero: 4.05 becomes 40 and
         * -5.15 becomes -51.
         */
        @Override
        public boolean Cycle(IRunnerListener.STUHFL_T_InventoryStatistics sts, List<IRunnerListener.STUHFL_T_InventoryTag> tags) {
            Logger.info(className, "#Rounds: " + sts.roundCnt + ", #TAG reads: " + sts.tagCnt + ", #TAG numbers: " + tags.size());

            for (IRunnerListener.STUHFL_T_InventoryTag tag : tags) {
                TagReading t;
                t = new TagReading(tag.epc,
                        tag.tid,
                        tag.pc,
                        tag.antenna,
                        sts.frequency,
                        (int) (toRssiDbm(tag.rssiLogI, tag.rssiLogQ) * 10.0),
                        sts.Q);
                St25ru3993UhfReader.this.getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.ReadTag.getCode(), t);
            }

            return true;
        }

        /**
         * Tags handed over at the end are dispatched just like Cycle's. Then an ActionCmd Stop
         * with NoError is sent, which closes the Inventory event that startInventory dispatched.
         */
        @Override
        public void Finished(IRunnerListener.STUHFL_T_InventoryStatistics sts, List<IRunnerListener.STUHFL_T_InventoryTag> tags) {
            TagReading t;

            Logger.debug(className, "runner finished..");
            for (IRunnerListener.STUHFL_T_InventoryTag tag : tags) {
                t = new TagReading(tag.epc,
                        tag.tid,
                        tag.pc,
                        tag.antenna,
                        sts.frequency,
                        (int) (toRssiDbm(tag.rssiLogI, tag.rssiLogQ) * 10.0),
                        sts.Q);
                St25ru3993UhfReader.this.getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.ReadTag.getCode(), t);
            }

            // Sent without checking the statistics, so listeners always see NoError as the Stop
            // code when a run finishes through this callback.
            St25ru3993UhfReader.this.getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ResultCode.NoError.getCode());
        }
    }

    /**
     * Defaults used whenever a setter finds no entry: disabled, target SL, action AB, EPC bank,
     * pointer 0, empty mask, length 0. A mask created by a single setter keeps these for all its
     * other fields.
     */
    protected SelectParams newSelectMask() {
        return new SelectParams(false, SelectState.SL, MatchAction.AB,
                MemoryBank.EPC, 0, "", 0);
    }

    /**
     * Lombok's SneakyThrows lets the checked ReaderException escape without a throws clause. Only
     * indexes of 2 or more are rejected, and the OutOfRange code is stored on connection before
     * the throw.
     */
    @SneakyThrows
    protected void assertSelectMask(int index) {

        if (index >= 2) {
            connection.setResult(ResultCode.OutOfRange);
            Logger.warn(tag, "ERROR. assertSelectMask() - Failed to out of range");
            throw new ReaderException(connection.getResult());
        }
    }

    /**
     * Every setMask6c setter follows the same pattern: it validates the index, then changes one
     * field of the stored mask or creates a default mask holding that field. Nothing reaches the
     * reader until applySelectMasks runs. For the EPC bank the offset counts bits from the first
     * EPC bit, because applySelectMasks adds 32.
     */
    public void setMask6cOffset(int index, int offset) throws ReaderException {
        assertSelectMask(index);

        if (selectMasks.containsKey(index)) {
            selectMasks.get(index).setPointer(offset);
        } else {
            SelectParams filter = newSelectMask();
            filter.setPointer(offset);
            selectMasks.put(index, filter);
        }
        Logger.info(tag, "INFO. setMask6cOffset(%d, %d)",
                index, offset);
    }

    /**
     * The action's code is sent unchanged as the Gen2 select action on the next apply.
     */
    public void setMask6cAction(int index, MatchAction action) throws ReaderException {
        assertSelectMask(index);

        if (selectMasks.containsKey(index)) {
            selectMasks.get(index).setAction(action);
        } else {
            SelectParams filter = newSelectMask();
            filter.setAction(action);
            selectMasks.put(index, filter);
        }
        Logger.info(tag, "INFO. setMask6cAction(%d, %s)",
                index, action);
    }

    /**
     * The bank decides whether applySelectMasks adds the 32-bit EPC shift and whether patchEpcMask
     * will rewrite this mask after EPC writes.
     */
    public void setMask6cBank(int index, MemoryBank memoryBank) throws ReaderException {
        assertSelectMask(index);

        if (selectMasks.containsKey(index)) {
            selectMasks.get(index).setBank(memoryBank);
        } else {
            SelectParams filter = newSelectMask();
            filter.setBank(memoryBank);
            selectMasks.put(index, filter);
        }
        Logger.info(tag, "INFO. setMask6cBank(%d, %s)",
                index, memoryBank);
    }

    /**
     * The mask is a hex string and the length is a separate bit count sent as maskBitLength. For
     * example, "3000" with length 12 compares only the first 12 of its 16 bits.
     */
    public void setMask6cPattern(int index, String mask, int length) throws ReaderException {
        assertSelectMask(index);

        if (selectMasks.containsKey(index)) {
            selectMasks.get(index).setMask(mask);
            selectMasks.get(index).setLength(length);
        } else {
            SelectParams filter = newSelectMask();
            filter.setMask(mask);
            filter.setLength(length);
            selectMasks.put(index, filter);
        }

        Logger.info(tag, "INFO. setMask6cPattern(%d, [%s], %d)",
                index, mask, length);
    }

    /**
     * The target's code becomes the Gen2 select target on the next apply.
     */
    public void setMask6cTarget(int index, SelectState select) throws ReaderException {
        assertSelectMask(index);

        if (selectMasks.containsKey(index)) {
            selectMasks.get(index).setTarget(select);
        } else {
            SelectParams filter = newSelectMask();
            filter.setTarget(select);
            selectMasks.put(index, filter);
        }
        Logger.info(tag, "INFO. setMask6cTarget(%d, %s)",
                index, select);
    }

    /**
     * Only enabled masks are sent. If none is enabled, applySelectMasks clears the reader's select
     * list.
     */
    public void setMask6cUsed(int index, boolean used) throws ReaderException {
        assertSelectMask(index);

        if (selectMasks.containsKey(index)) {
            selectMasks.get(index).setEnabled(used);
        } else {
            SelectParams filter = newSelectMask();
            filter.setEnabled(used);
            selectMasks.put(index, filter);
        }
        Logger.info(tag, "INFO. setMask6cUsed(%d, %s)",
                index, used);
    }

    /**
     * Validates every range before touching the reader, then fetches the four current
     * configuration blocks, stores the continuous flag and idle time, and commits only the blocks
     * that differ. A failed fetch or commit throws the mapped library code, and blocks already
     * committed stay changed.
     */
    public void setConfig(ReaderConfig config) throws ReaderException{
        // 0x0b..0x1b is 11..27, the same bounds as setPower and getPowerRange.
        if (config.powerLevel < 0x0b || config.powerLevel > 0x1b) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        if (config.inventoryTime < 40 || config.inventoryTime > 500) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        if (config.idleTime < 0 || config.idleTime > 500) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        // startQ must be within 0..15 and also between minQ and maxQ. For example startQ 4 with
        // minQ 2 and maxQ 15 passes, while startQ 4 with minQ 5 is rejected.
        if (config.startQ > 0x0F || config.startQ < 0x00) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        if (config.startQ > config.maxQ || config.startQ < config.minQ) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        if (config.maxQ > 0x0F) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        if (config.minQ < 0x00) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        // Fetching first means that the fields this method doesn't set keep the device's current
        // values when the block is committed back.
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invGen2Cfg = fetchInventoryConfig();
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protocolCfg = fetchProtocolConfig();
        STUHFL_T_ST25RU3993_TxRxCfg power = new STUHFL_T_ST25RU3993_TxRxCfg();

        STUHFL_E.RET_CODE stopCMDResponse = power.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. setConfig() - Failed to get config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        STUHFL_T_ST25RU3993_FreqHop hopping = new STUHFL_T_ST25RU3993_FreqHop();
        stopCMDResponse = hopping.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. setConfig() - Failed to get config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        // These statics are written before any commit, so they take effect on the next
        // startInventory even if a later commit throws.
        continuousInventory = config.continuous;
        inventoryDelay = config.idleTime;

        // Each field is compared using exactly the conversion it is about to be written with, so a
        // config equal to the device state skips the commit.
        boolean invGen2CfgUnchanged = (invGen2Cfg.queryParams.target == STUHFL_E.GEN2_TARGET.int2Enum(config.target.getCode())) &&
                (invGen2Cfg.queryParams.session == STUHFL_E.GEN2_SESSION.int2Enum(config.session.getCode())) &&
                (invGen2Cfg.antiCollision.adaptiveQ == (config.algorithm == HopMode.DynamicQ)) &&
                (invGen2Cfg.option.fast == config.fastMode) &&
                (invGen2Cfg.queryParams.toggleTarget == config.toggleTarget) &&
                (invGen2Cfg.antiCollision.startQ == (byte) (config.startQ & 0xff)) &&
                (invGen2Cfg.antiCollision.maxQ == (byte) (config.maxQ & 0xff)) &&
                (invGen2Cfg.antiCollision.minQ == (byte) (config.minQ & 0xff));

        // apply settings data to invGen2Cfg
        invGen2Cfg.queryParams.target = STUHFL_E.GEN2_TARGET.int2Enum(config.target.getCode());
        // Session and target codes go through the library's int2Enum, so the config enums must
        // share the library's numbering.
        invGen2Cfg.queryParams.session = STUHFL_E.GEN2_SESSION.int2Enum(config.session.getCode());
        // Only HopMode.DynamicQ turns adaptive Q on. Any other algorithm turns it off.
        invGen2Cfg.antiCollision.adaptiveQ = (config.algorithm == HopMode.DynamicQ);
        invGen2Cfg.option.fast = config.fastMode;
        invGen2Cfg.queryParams.toggleTarget = config.toggleTarget;
        invGen2Cfg.antiCollision.startQ = (byte) (config.startQ & 0xff);
        invGen2Cfg.antiCollision.maxQ = (byte) (config.maxQ & 0xff);
        invGen2Cfg.antiCollision.minQ = (byte) (config.minQ & 0xff);

        boolean protocolCfgUnchanged = (protocolCfg.coding == STUHFL_E.GEN2_CODING.int2Enum(config.encoding.getCode()))
                && (protocolCfg.tari == STUHFL_E.GEN2_TARI.int2Enum(config.tari.getCode()))
                && (protocolCfg.blf == STUHFL_E.GEN2_BLF.int2Enum(config.blf.getCode()));

        // apply settings data to protocolCfg
        protocolCfg.coding = STUHFL_E.GEN2_CODING.int2Enum(config.encoding.getCode());
        // Coding, tari and blf form one protocol block and are committed together whenever any of
        // them differs.
        protocolCfg.tari = STUHFL_E.GEN2_TARI.int2Enum(config.tari.getCode());
        protocolCfg.blf = STUHFL_E.GEN2_BLF.int2Enum(config.blf.getCode());

        // The stored level is the requested power minus 30. For example 27 becomes -3 and 11
        // becomes -19, which always fits in a byte.
        boolean powerUnchanged = (power.txOutputLevel == (byte) (config.powerLevel - 30));
        power.txOutputLevel = (byte) (config.powerLevel - 30);

        // The inventory time becomes the hop block's maximum sending time, the same field that
        // setInventoryTime writes.
        boolean inventoryTimeUnchanged = (hopping.maxSendingTime == config.inventoryTime);
        hopping.maxSendingTime = config.inventoryTime;

        STUHFL_E.RET_CODE response;

        // Commits run in a fixed order: inventory, protocol, power, hop. A failure stops the
        // sequence, so the later blocks keep their old values.
        if (invGen2CfgUnchanged) {
            Logger.debug(tag, "Skip set invGen2Cfg, the setting does not change");
        } else {
            response = invGen2Cfg.commit();
            if (response != STUHFL_E.RET_CODE.NONE) {
                Logger.error(tag, "ERROR. setConfig() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(response));
                throw new ReaderException(RfidErrorMapper.fromRetCode(response));
            }
        }

        if (protocolCfgUnchanged) {
            Logger.debug(tag, "Skip set protocolCfg, the setting does not change");
        } else {
            response = protocolCfg.commit();
            if (response != STUHFL_E.RET_CODE.NONE) {
                Logger.error(tag, "ERROR. setConfig() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(response));
                throw new ReaderException(RfidErrorMapper.fromRetCode(response));
            }
        }

        if (powerUnchanged) {
            Logger.debug(tag, "Skip set power, the setting does not change");
        } else {
            response = power.commit();
            if (response != STUHFL_E.RET_CODE.NONE) {
                Logger.error(tag, "ERROR. setConfig() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(response));
                throw new ReaderException(RfidErrorMapper.fromRetCode(response));
            }
        }

        if (inventoryTimeUnchanged) {
            Logger.debug(tag, "Skip set inventory time, the setting does not change");
        } else {
            response = hopping.commit();
            if (response != STUHFL_E.RET_CODE.NONE) {
                Logger.error(tag, "ERROR. setConfig() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(response));
                throw new ReaderException(RfidErrorMapper.fromRetCode(response));
            }
        }
        Logger.info(tag, "INFO. setConfig[%s]", config);
    }

    /**
     * Only stores the value. It is used at the next startInventory and does not affect an
     * inventory that is already running.
     */
    public void setInventoryDelay(int delayMs) throws ReaderException {
        if (delayMs < 0 || delayMs > 500) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        inventoryDelay = delayMs;
    }

    /**
     * Applies masks, reads the RSSI offset, then starts the library inventory with a new listener.
     * A mask failure dispatches Stop with that code and never starts. A successful start
     * dispatches Inventory, and the matching Stop comes later from InventoryListener.Finished.
     */
    public ResultCode startInventory() {
        ResultCode applyResult = applySelectMasks();
        if (applyResult != ResultCode.NoError) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), applyResult.getCode());
            return applyResult;
        }

        // Read on every start, so changes to the gain registers between runs show up in the RSSI
        // of the next run.
        rssiOffset = readRssiOffset();

        STUHFL_T_Gen2_Inventory actiInv = new STUHFL_T_Gen2_Inventory();
        actiInv.rssiMode = STUHFL_E.RSSI_MODE.SECOND_BYTE;
        // A continuous run asks for a round count of 0, a single run for 1.
        actiInv.roundCnt = continuousInventory ? 0L : 1L;
        actiInv.inventoryDelay = inventoryDelay;
        actiInv.reportOptions = STUHFL_E.REPORT_OPTION.EACHROUND;
        // The returned library code is mapped once. That mapped code decides both the event sent
        // and the return value.
        STUHFL_E.RET_CODE ret = actiInv.start(new InventoryListener(this));

        ResultCode result = RfidErrorMapper.fromRetCode(ret);
        if (result != ResultCode.NoError) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
        } else {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Inventory.getCode(), result.getCode());
        }

        return result;
    }

    /**
     * Runs four gates in order: password format, nonzero password, mask application, then the lock
     * command with the LockConfigCopy mask. Every exit dispatches an AccessResult for PermaLock
     * followed by Stop with the same code, and returns that code.
     */
    public ResultCode permaLockTag(LockConfigCopy lock, String accessPassword) {
        ResultCode ret;
        TagInfo tag;

        try {
            assertPassword(accessPassword);
        } catch (ReaderException ex) {
            Logger.exception(this.tag, ex, "ERROR. permaLock([%s]) - Failed to assert password", PASSWORD_MASK);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.PermaLock, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }

        // A lock needs a real access password, so an empty one or eight zeros is rejected with
        // InvalidPassword after the format check has passed.
        if (NumericStrings.isNullOrEmpty(accessPassword) || accessPassword.equals("00000000")) {
            connection.setResult(ResultCode.InvalidPassword);
            Logger.error(this.tag, "ERROR. permaLock([%s]) - Failed to assert password", accessPassword);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.PermaLock, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), connection.getResult().getCode());

            return ret;
        }

        ResultCode applyResult = applySelectMasks();
        if (applyResult != ResultCode.NoError) {
            tag = new TagInfo(null, null, applyResult, ReaderCommand.PermaLock, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), applyResult.getCode());

            return applyResult;
        }

        STUHFL_T_Gen2_Lock permaLock = new STUHFL_T_Gen2_Lock();
        permaLock.pwd = NumericStrings.hexToBytes(accessPassword);
        // tagReply is reset to 0 so that any value seen after execute was set by this command.
        permaLock.tagReply = 0;
        permaLock.mask = lock.toBytes();
        STUHFL_E.RET_CODE stopCMDResponse = permaLock.execute();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. permaLock([%s]) - Failed to perma lock tag", stopCMDResponse);

            // tag response
            if (permaLock.tagReply == 3 || permaLock.tagReply == 4) {
                // Tag replies 3 and 4 are mapped through fromTagReply. Any other failure uses the
                // library return code.
                ret = ResultCode.fromTagReply(permaLock.tagReply);
            } else {
                ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
            }
        } else {
            Logger.info(this.tag, "INFO. permaLock()");
            ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
        }

        // The TagInfo carries no EPC and no data, only the result and the command.
        tag = new TagInfo(null, null, ret, ReaderCommand.PermaLock, null);
        getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

        return ret;

    }

    /**
     * Reads the frequency profile, makes the listen-before-talk setting match it, stores the
     * region with setMode and returns it. A failed profile read throws before anything is stored.
     */
    public RadioRegion getRegion() throws ReaderException {
        STUHFL_E.RET_CODE stopCMDResponse = STUHFL_E.RET_CODE.NONE;

        STUHFL_T_ST25RU3993_FreqProfile profile = new STUHFL_T_ST25RU3993_FreqProfile();
        stopCMDResponse = profile.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. getRegion() - Failed to get region [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        Logger.info(tag, "INFO. getRegion[] - region [%s]", profile.toString());

        STUHFL_T_ST25RU3993_FreqLBT lbt = new STUHFL_T_ST25RU3993_FreqLBT();
        lbt.fetch();
        // Listen-before-talk is turned on only for Japan250mW, with threshold 0x04, listening time
        // 0x05 and idle time 0. Any other region skips it. Each branch commits only when the flag
        // has to change.
        if (lbt.skipLBTcheck == true && RadioRegion.fromCode(profile.profile) == RadioRegion.Japan250mW) {
            lbt.skipLBTcheck = false;
            lbt.rssiLogThreshold = (byte) 0x04;
            lbt.listeningTime = (byte) 0x05;
            lbt.idleTime = (byte) 0x00;
            lbt.commit();
        } else if (lbt.skipLBTcheck == false && RadioRegion.fromCode(profile.profile) != RadioRegion.Japan250mW) {
            lbt.skipLBTcheck = true;
            lbt.commit();
        }

        // Storing the region here feeds getSupportedRegions when the SKU is Unknown.
        setMode(RadioRegion.fromCode(profile.profile));

        return RadioRegion.fromCode(profile.profile);
    }

    /**
     * Stops through a new inventory object and maps the library code. This method dispatches no
     * event of its own.
     */
    public ResultCode stopInventory() {
        STUHFL_E.RET_CODE ret = new STUHFL_T_Gen2_Inventory().stop();

        return RfidErrorMapper.fromRetCode(ret);
    }

    /**
     * Same gates and reporting as permaLockTag, but it sends the LockConfig mask and reports under
     * ReaderCommand.Lock.
     */
    public ResultCode lockTag(LockConfig lock, String accessPassword) {
        ResultCode ret;
        TagInfo tag;

        try {
            assertPassword(accessPassword);
        } catch (ReaderException ex) {
            Logger.exception(this.tag, ex, "ERROR. lock([%s]) - Failed to assert password", PASSWORD_MASK);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.Lock, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }

        if (NumericStrings.isNullOrEmpty(accessPassword) || accessPassword.equals("00000000")) {
            connection.setResult(ResultCode.InvalidPassword);
            Logger.error(this.tag, "ERROR. lock([%s]) - Failed to assert password", accessPassword);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.Lock, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), connection.getResult().getCode());

            return ret;
        }

        ResultCode applyResult = applySelectMasks();
        if (applyResult != ResultCode.NoError) {
            tag = new TagInfo(null, null, applyResult, ReaderCommand.Lock, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), applyResult.getCode());

            return applyResult;
        }

        STUHFL_T_Gen2_Lock mulLock = new STUHFL_T_Gen2_Lock();
        mulLock.pwd = NumericStrings.hexToBytes(accessPassword);
        mulLock.tagReply = 0;
        mulLock.mask = lock.toBytes();
        STUHFL_E.RET_CODE stopCMDResponse = mulLock.execute();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. lock([%s]) - Failed to lock tag", stopCMDResponse);

            // tag response
            if (mulLock.tagReply == 3 || mulLock.tagReply == 4) {
                ret = ResultCode.fromTagReply(mulLock.tagReply);
            } else {
                ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
            }
        } else {
            Logger.info(this.tag, "INFO. lock()");
            ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
        }

        tag = new TagInfo(null, null, ret, ReaderCommand.Lock, null);
        getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

        return ret;

    }

    /**
     * Same gates and reporting as the lock methods, under ReaderCommand.Kill. An empty or all-zero
     * password is reported as ZeroKillPassword.
     */
    public ResultCode killTag(String killPassword) {
        ResultCode ret;
        TagInfo tag;

        try {
            assertPassword(killPassword);
        } catch (ReaderException ex) {
            Logger.exception(this.tag, ex, "ERROR. killTag([%s]) - Failed to assert password", PASSWORD_MASK);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.Kill, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }

        if (NumericStrings.isNullOrEmpty(killPassword) || killPassword.equals("00000000")) {
            connection.setResult(ResultCode.ZeroKillPassword);
            Logger.error(this.tag, "ERROR. killTag([%s]) - Failed to assert password", killPassword);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.Kill, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), connection.getResult().getCode());

            return ret;
        }

        ResultCode applyResult = applySelectMasks();
        if (applyResult != ResultCode.NoError) {
            tag = new TagInfo(null, null, applyResult, ReaderCommand.Kill, null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), applyResult.getCode());

            return applyResult;
        }

        STUHFL_T_Gen2_Kill killTag = new STUHFL_T_Gen2_Kill();
        killTag.pwd = NumericStrings.hexToBytes(killPassword);
        // recom stays 0, so no recommissioning bits are requested.
        killTag.recom = 0;
        killTag.tagReply = 0;
        STUHFL_E.RET_CODE stopCMDResponse = killTag.execute();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. killTag([%s]) - Failed to kill tag", stopCMDResponse);

            // tag response
            if (killTag.tagReply == 3 || killTag.tagReply == 4) {
                ret = ResultCode.fromTagReply(killTag.tagReply);
            } else {
                ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
            }
        } else {
            Logger.info(this.tag, "INFO. killTag()");
            ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
        }

        tag = new TagInfo(null, null, ret, ReaderCommand.Kill, null);
        getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

        return ret;

    }

    /**
     * count is in 16-bit words and address is a word pointer. Checks run in order: password
     * format, supported length, masks. Unlike lock and kill, a zero password is allowed here.
     */
    public ResultCode readMemory(MemoryBank bank, int address, int count, String accessPassword) {
        ResultCode ret;
        TagInfo tag;

        try {
            assertPassword(accessPassword);
        } catch (ReaderException ex) {
            Logger.exception(this.tag, ex, "ERROR. readMemory([%s]) - Failed to assert password", PASSWORD_MASK);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.ReadMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }

        // Set to number of byte
        if (!isLengthSupported(count * 2)) {
            // count*2 is the byte length. For example count 40 means 80 bytes, which is over 64,
            // so the firmware check in isLengthSupported applies.
            Logger.error(this.tag, "ERROR. readMemory(%s, %d, %d, [%s]) - Length Out of Range(1 ~ 32)\n" +
                    "RP902 Android version must be grant than 1.0.15\n" +
                    "RP902 iOS version must be grant than 1.1.11\n", bank, address, count, PASSWORD_MASK);
            ret = ResultCode.OutOfRange;
            tag = new TagInfo(null, null, ret, ReaderCommand.ReadMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());
            return ret;
        }

        ResultCode applyResult = applySelectMasks();
        if (applyResult != ResultCode.NoError) {
            tag = new TagInfo(null, null, applyResult, ReaderCommand.ReadMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), applyResult.getCode());

            return applyResult;
        }

        if (NumericStrings.isNullOrEmpty(accessPassword)) {
            // An empty password is sent as eight zeros only after every check has passed.
            accessPassword = "00000000";
        }


        STUHFL_T_Gen2_Read readTag = new STUHFL_T_Gen2_Read();
        readTag.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(bank.getCode());
        readTag.pwd = NumericStrings.hexToBytes(accessPassword);
        readTag.wordPtr = address;
        // The word count doubled into bytes goes to the library as a short.
        readTag.numBytesToRead = (short) (count * 2);
        STUHFL_E.RET_CODE stopCMDResponse = readTag.execute();
        ret = RfidErrorMapper.fromRetCode(stopCMDResponse);
        if (ret != ResultCode.NoError) {
            Logger.error(this.tag, "ERROR. readMemory6c(%s, %d, %d) - Failed to send action [%s]", bank, address, count, ret);

            tag = new TagInfo(null, null, ret, ReaderCommand.ReadMemory, bank);
        } else {
            // The dump stops at the requested byte count, so only the bytes that were asked for
            // are logged.
            Logger.info(this.tag, "INFO. readMemory6c(%s, %d, %d), data[%s]", bank, address, count, HexDump.dumpUpTo(readTag.data, readTag.numBytesToRead));
            // The read bytes go into the TagInfo only on success. A failure carries null data.
            tag = new TagInfo(null, readTag.data, ret, ReaderCommand.ReadMemory, bank);
        }

        getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

        return ret;
    }


    /**
     * data is hex with four characters per 16-bit word, and it is written one word per command at
     * consecutive word addresses starting at address. The method stops at the first failure, and
     * words written before it stay on the tag.
     */
    public ResultCode writeMemory(MemoryBank bank, int address, String data, String accessPassword) {
        ResultCode ret;
        TagInfo tag;

        try {
            assertPassword(accessPassword);
        } catch (ReaderException ex) {
            Logger.exception(this.tag, ex, "ERROR. writeMemory([%s]) - Failed to assert password", PASSWORD_MASK);

            ret = connection.getResult();
            tag = new TagInfo(null, null, ret, ReaderCommand.WriteMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }

        if (NumericStrings.isNullOrEmpty(data)) {
            Logger.warn(this.tag, "ERROR. writeMemory() - Data is empty");
            ret = ResultCode.ParamError;
            connection.setResult(ret);
            tag = new TagInfo(null, null, ret, ReaderCommand.WriteMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }

        // "ABCD1234" gives two words, while "ABC" or "ABCDE" is rejected with ParamError.
        if (data.length() % 4 != 0) {
            Logger.error(this.tag, "ERROR. writeMemory([%s]) - Data length is not correct", data);

            ret = ResultCode.ParamError;
            connection.setResult(ret);
            tag = new TagInfo(null, null, ret, ReaderCommand.WriteMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

            return ret;
        }


        ResultCode applyResult = applySelectMasks();
        if (applyResult != ResultCode.NoError) {
            tag = new TagInfo(null, null, applyResult, ReaderCommand.WriteMemory, bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), applyResult.getCode());

            return applyResult;
        }

        if (NumericStrings.isNullOrEmpty(accessPassword)) {
            accessPassword = "00000000";
        }

        List<String> blocks = new ArrayList<String>();
        for (int i = 0; i < data.length(); i += 4) {
            // Math.min never shortens a block, because the length was already checked to be a
            // multiple of 4.
            blocks.add(data.substring(i, Math.min(data.length(), i + 4)));
        }

        // The first execute always replaces this initial value, because non-empty data guarantees
        // at least one block.
        STUHFL_E.RET_CODE ret1 = STUHFL_E.RET_CODE.PARAM;
        int offset = 0;

        STUHFL_T_Gen2_Write tagActi = null;
        // Decided once from the starting password. A write that sets a new password over a zero
        // password does not update the password used for later words.
        boolean emptyPwd = accessPassword.equals("00000000");

        for (String value : blocks) {
            tagActi = new STUHFL_T_Gen2_Write();
            tagActi.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(bank.getCode());
            // Word i of the data goes to address + i. For example, data of 8 characters at address
            // 2 writes words 2 and 3.
            tagActi.wordPtr = (address + offset);
            tagActi.pwd = NumericStrings.hexToBytes(accessPassword);
            tagActi.data = NumericStrings.hexToBytes(value);
            ret1 = tagActi.execute();

            if (ret1 == STUHFL_E.RET_CODE.NONE) {
                if (bank == MemoryBank.EPC) {
                    // EPC bank word 2 is the first EPC word, so subtracting 2 and multiplying by 4
                    // gives the hex-character offset into the mask. A write at word 3 patches
                    // characters from 4 onward.
                    int offsetLevel1 = (int) (tagActi.wordPtr - 2);
                    patchEpcMask(offsetLevel1 * 4, value);
                    // Re-applying the patched mask lets the next word's command still select the
                    // tag after its EPC has partly changed.
                    ResultCode filterResult = applySelectMasks();
                    if (filterResult != ResultCode.NoError) {
                        tag = new TagInfo(null, null, filterResult, ReaderCommand.WriteMemory, bank);
                        getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
                        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), filterResult.getCode());

                        return filterResult;
                    }
                } else if (bank == MemoryBank.Reserved && !emptyPwd) {
                    // update custom password in memory to subsequent access command
                    if (tagActi.wordPtr == 2) {
                        // In Gen2, reserved bank words 2 and 3 hold the access password halves.
                        // Starting from "11112222" and writing "AAAABBBB" at address 2, the
                        // password becomes "AAAA2222" and then "AAAABBBB".
                        accessPassword = value + accessPassword.substring(4);
                    } else if (tagActi.wordPtr == 3) {
                        accessPassword = accessPassword.substring(0, 4) + value;
                    }
                }
            } else {
                // Once a word fails, the remaining words are not attempted, and that failure code
                // becomes the result below.
                break;
            }

            offset += 1;
        }

        if (ret1 != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. writeMemory(%s, %d, [%s]) - Failed to send action [%s]", bank, address, data, ret1);
            // tagActi is set whenever at least one block ran. Replies 3 and 4 map through
            // fromTagReply, as in the lock and kill methods.
            if (tagActi != null && (tagActi.tagReply == 3 || tagActi.tagReply == 4)) {
                ret = ResultCode.fromTagReply(tagActi.tagReply);
            } else {
                ret = RfidErrorMapper.fromRetCode(ret1);
            }
        } else {
            Logger.info(this.tag, "INFO. writeMemory(%s, %d, [%s])", bank, address, data);
            ret = RfidErrorMapper.fromRetCode(ret1);
        }

        // The event carries all the requested data bytes, even when only some words were written.
        tag = new TagInfo(null, NumericStrings.hexToBytes(data), ret, ReaderCommand.WriteMemory, bank);
        getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), tag);
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ret.getCode());

        return ret;
    }

    /**
     * Accepts 40..500, the same range setConfig checks. It fetches the hop block, changes only the
     * maximum sending time and commits the block back.
     */
    public void setInventoryTime(int timeoutMs) throws ReaderException {
        if (timeoutMs < 40 || timeoutMs > 500) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_E.RET_CODE stopCMDResponse = STUHFL_E.RET_CODE.NONE;

        STUHFL_T_ST25RU3993_FreqHop tag = new STUHFL_T_ST25RU3993_FreqHop();
        stopCMDResponse = tag.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. setInventoryTime() - Failed to get config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        tag.maxSendingTime = timeoutMs;

        stopCMDResponse = tag.commit();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. setInventoryTime() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        Logger.info(this.tag, "INFO. setInventoryTime[] - set inventory time [%d]", timeoutMs);
    }

    /**
     * Accepts 11..27 and stores power minus 30 through a fetch, change and commit of the TxRx
     * block, as setConfig does. For example 20 becomes -10.
     */
    public void setPower(int power) throws ReaderException {
        if (power < 11 || power > 27) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_E.RET_CODE stopCMDResponse = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_TxRxCfg tag = new STUHFL_T_ST25RU3993_TxRxCfg();

        stopCMDResponse = tag.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. setPower() - Failed to get config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        tag.txOutputLevel = (byte) (power - 30);

        stopCMDResponse = tag.commit();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(this.tag, "ERROR. setPower() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        Logger.info(this.tag, "INFO. setPower[] - set power [%d]", power);
    }


    /**
     * Matches the bounds that setPower and setConfig enforce.
     */
    public Pair<Integer, Integer> getPowerRange() {
        return new Pair<Integer, Integer>(11, 27);
    }

    /**
     * Rejects regions outside getSupportedRegions, commits the frequency profile and then applies
     * the same listen-before-talk rule as getRegion. It does not call setMode, so the stored
     * region changes only when getRegion next runs.
     */
    public void setRegion(RadioRegion region) throws ReaderException {
        STUHFL_E.RET_CODE stopCMDResponse = STUHFL_E.RET_CODE.NONE;

        List<RadioRegion> supportList = new ArrayList<RadioRegion>(Arrays.asList(getSupportedRegions()));
        if (!supportList.contains(region)) {
            // An unsupported region is reported with the library's NOTSUPPORTED code, passed
            // through the same mapper as device errors.
            stopCMDResponse = STUHFL_E.RET_CODE.GEN2_ERRORCODE_NOTSUPPORTED;
            Logger.error(tag, "ERROR. setRegion() - Not Support [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        STUHFL_T_ST25RU3993_FreqProfile profile = new STUHFL_T_ST25RU3993_FreqProfile();
        profile.profile = region.getCode();
        stopCMDResponse = profile.commit();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. setRegion() - Failed to set config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }

        STUHFL_T_ST25RU3993_FreqLBT lbt = new STUHFL_T_ST25RU3993_FreqLBT();
        lbt.fetch();
        if (lbt.skipLBTcheck == true && region == RadioRegion.Japan250mW) {
            lbt.skipLBTcheck = false;
            lbt.rssiLogThreshold = (byte) 0x04;
            lbt.listeningTime = (byte) 0x05;
            lbt.idleTime = (byte) 0x00;
            lbt.commit();
        } else if (lbt.skipLBTcheck == false && region != RadioRegion.Japan250mW) {
            lbt.skipLBTcheck = true;
            lbt.commit();
        }

        Logger.info(tag, "INFO. setRegion[] - set region [%s]", region);
    }

    /**
     * Fetches the current Gen2 inventory block, or throws the mapped code. setConfig edits the
     * returned object and commits it back.
     */
    public STUHFL_T_ST25RU3993_Gen2_InventoryCfg fetchInventoryConfig() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invGen2Cfg = new STUHFL_T_ST25RU3993_Gen2_InventoryCfg();
        STUHFL_E.RET_CODE stopCMDResponse = invGen2Cfg.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. Failed to get Gen2 Inventory Config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }
        return invGen2Cfg;
    }

    /**
     * Fetches the current Gen2 protocol block, or throws the mapped code, for the same
     * read-modify-write pattern.
     */
    public STUHFL_T_ST25RU3993_Gen2_ProtocolCfg fetchProtocolConfig() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protocolCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();
        STUHFL_E.RET_CODE stopCMDResponse = protocolCfg.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. Failed to get Gen2 Protocol Config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }
        return protocolCfg;
    }

    // reads longer than 64 bytes need a recent enough firmware
    private boolean isLengthSupported(int byteLength) {
        // Lengths up to 64 bytes always pass. Above that, the 1.0 line needs 10015 or later and
        // the 1.1 line needs 10111 or later. So 10015 passes, 10110 fails, 10111 passes, and 0
        // from another device fails.
        if (byteLength > 64) {
            int version = parseFirmwareVersion();
            if (version < 10015 || (version >= 10100 && version < 10111)) {
                return false;
            }
        }
        return true;
    }

    // version taken from the device name as major * 10000 + minor * 100 + patch, 0 if not an RP902
    private int parseFirmwareVersion() {
        // After the device marker is removed, every character that is neither a digit nor a dot is
        // dropped, so a name ending in " v1.1.12" yields 1*10000 + 1*100 + 12 = 10112. Fewer than
        // three dot-separated numbers make the parse throw.
        if (connection.getFirmwareVersion().contains("RP902")) {
            String version = connection.getFirmwareVersion().replace("RP902", "").replaceAll("[^\\d.]", "");
            String[] subVersions = version.split("\\.");
            return Integer.parseInt(subVersions[0]) * 10000 + Integer.parseInt(subVersions[1]) * 100 + Integer.parseInt(subVersions[2]);
        } else {
            return 0;
        }
    }

    /**
     * Sends each enabled mask as a Gen2 select, in the map's iteration order. The first mask sent
     * clears the reader's list and adds itself, and later ones are appended. The first library
     * failure is returned at once, leaving the masks sent so far in place.
     */
    protected ResultCode applySelectMasks() {
        if (selectMasks.size() > 0) {
            boolean first = false;
            for (Map.Entry<Integer, SelectParams> item : selectMasks.entrySet()) {
                SelectParams filter = item.getValue();
                if (filter.getEnabled()) {
                    STUHFL_T_Gen2_Select gen2Select = new STUHFL_T_Gen2_Select();
                    // first becomes true once a select has been sent, so only the first enabled
                    // mask uses CLEAR_AND_ADD.
                    gen2Select.mode = first ? STUHFL_E.GEN2_SELECT_MODE.ADD2LIST : STUHFL_E.GEN2_SELECT_MODE.CLEAR_AND_ADD;
                    gen2Select.target = STUHFL_E.GEN2_SELECT_TARGET.int2Enum(filter.getTarget().getCode());
                    gen2Select.action = (short) filter.getAction().getCode();
                    gen2Select.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(filter.getBank().getCode());
                    // For the EPC bank, 32 bits are added to skip the two words in front of the
                    // EPC (CRC and PC in Gen2), so a pointer of 0 addresses the first EPC bit.
                    gen2Select.maskBitPointer = (filter.getBank() == MemoryBank.EPC ? filter.getPointer() + 32 : filter.getPointer());
                    gen2Select.mask = NumericStrings.hexToBytes(filter.getMask());
                    // The double cast keeps only the low 8 bits. 96 stays 96, 200 becomes -56, and
                    // 256 becomes 0.
                    gen2Select.maskBitLength = (short) (byte) filter.getLength();
                    gen2Select.truncation = 0;
                    STUHFL_E.RET_CODE stopCMDResponse = gen2Select.execute();
                    if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
                        return RfidErrorMapper.fromRetCode(stopCMDResponse);
                    }
                    first = true;
                }
            }
            // remove all filter
            if (!first) {
                // When no mask is enabled the reader's select list is cleared, so disabling every
                // mask removes selects from earlier commands.
                return clearSelectMasks();
            }
            return ResultCode.NoError;
        } else {
            return clearSelectMasks();
        }
    }

    /**
     * Finds the first enabled mask in iteration order and, if its bank is EPC, overwrites its hex
     * characters starting at offset. Characters past the current mask length are not appended. For
     * example, "11112222" patched at offset 4 with "ABCD" becomes "1111ABCD". With no enabled mask
     * the index stays -1 and nothing changes.
     */
    protected void patchEpcMask(int offset, String mask) {
        if (selectMasks.size() > 0) {
            int index = -1;
            for (Map.Entry<Integer, SelectParams> item : selectMasks.entrySet()) {
                SelectParams filter = item.getValue();
                if (filter.getEnabled()) {
                    index = item.getKey();
                    break;
                }
            }
            if (selectMasks.containsKey(index)) {
                SelectParams filter = selectMasks.get(index);
                if (filter.getBank() == MemoryBank.EPC) {
                    String current = filter.getMask();
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < current.length(); i++) {
                        sb.append(i >= offset && i < offset + mask.length() ? mask.charAt(i - offset) : current.charAt(i));
                    }
                    filter.setMask(sb.toString());
                }
                // Puts back the same object that was changed in place, so the map entry does not
                // change even when the bank is not EPC.
                selectMasks.put(index, filter);
            }
        }
    }

    /**
     * Sends a Gen2 select in CLEAR_LIST mode and returns the mapped library code.
     */
    protected ResultCode clearSelectMasks() {
        STUHFL_T_Gen2_Select gen2Select = new STUHFL_T_Gen2_Select();
        gen2Select.mode = STUHFL_E.GEN2_SELECT_MODE.CLEAR_LIST;
        STUHFL_E.RET_CODE stopCMDResponse = gen2Select.execute();

        return RfidErrorMapper.fromRetCode(stopCMDResponse);
    }

    /**
     * Logs all three version strings but returns only fw. parseFirmwareVersion reads
     * connection.getFirmwareVersion() instead of calling this method.
     */
    public String getVersion() throws ReaderException {
        STUHFL_T_VersionBoardInfo version = new STUHFL_T_VersionBoardInfo();
        STUHFL_E.RET_CODE stopCMDResponse = version.fetch();
        if (stopCMDResponse != STUHFL_E.RET_CODE.NONE) {
            Logger.error(tag, "ERROR. getVersion() - Failed to get config [%s]", RfidErrorMapper.fromRetCode(stopCMDResponse));
            throw new ReaderException(RfidErrorMapper.fromRetCode(stopCMDResponse));
        }
        String fw = version.fw;

        Logger.info(tag, "INFO. getVersion() - sw[%s]", version.sw);
        Logger.info(tag, "INFO. getVersion() - hw[%s]", version.hw);
        Logger.info(tag, "INFO. getVersion() - fw[%s]", version.fw);
        return fw;
    }

    /**
     * Chooses the regions from the SKU, and for an Unknown SKU from the stored region too. The
     * count depends on the firmware version on both the 1.0 and 1.1 lines. Any SKU or region not
     * matched gives an empty array, which makes setRegion reject every region.
     */
    public RadioRegion[] getSupportedRegions() {
        final RadioRegion[] regionsAll = new RadioRegion[]{RadioRegion.USA, RadioRegion.Taiwan,
                RadioRegion.China,
                RadioRegion.Australia,
                RadioRegion.Singapore,
                RadioRegion.Brazil
        };
        final RadioRegion[] regionsEU = new RadioRegion[]{RadioRegion.Europe};
        final RadioRegion[] regionsJP = new RadioRegion[]{RadioRegion.Japan, RadioRegion.Japan250mW};

        Region sku = getStatus();
        RadioRegion region = getMode();
        RadioRegion[] regions = new RadioRegion[0];

        int version = parseFirmwareVersion();
        switch (sku) {
            case Unknown: {
                switch (region) {
                    case Europe:
                        regions = new RadioRegion[1];
                        System.arraycopy(regionsEU, 0, regions, 0, 1);
                        break;

                    case USA:
                    case China:
                    case Taiwan:
                    case Australia:
                    case Singapore:
                    case Brazil:
                        // && binds tighter than ||, so each test reads as (1.0 line at or above X)
                        // or (1.1 line at or above Y). For example 10016 gives the first five
                        // regions, 10112 also gives five, and 10113 gives all six.
                        if (version >= 10017 && version < 10100 || version >= 10113) {
                            regions = new RadioRegion[6];
                            System.arraycopy(regionsAll, 0, regions, 0, 6);
                        } else if ((version >= 10016 && version < 10100) || version >= 10112) {
                            regions = new RadioRegion[5];
                            System.arraycopy(regionsAll, 0, regions, 0, 5);
                        } else if ((version >= 10013 && version < 10100) || version >= 10109) {
                            regions = new RadioRegion[4];
                            System.arraycopy(regionsAll, 0, regions, 0, 4);
                        } else {
                            regions = new RadioRegion[3];
                            System.arraycopy(regionsAll, 0, regions, 0, 3);
                        }
                        break;

                    case Japan:
                    case Japan250mW:
                        // Japan250mW is added only from 10011 on the 1.0 line or 10107 on the 1.1
                        // line. Earlier firmware lists only Japan.
                        if ((version >= 10011 && version < 10100) || version >= 10107) {
                            regions = new RadioRegion[2];
                            System.arraycopy(regionsJP, 0, regions, 0, 2);
                        } else {
                            regions = new RadioRegion[1];
                            System.arraycopy(regionsJP, 0, regions, 0, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case US: {
                if ((version >= 10017 && version < 10100) || version >= 10113) {
                    regions = new RadioRegion[6];
                    System.arraycopy(regionsAll, 0, regions, 0, 6);
                } else if ((version >= 10016 && version < 10100) || version >= 10112) {
                    regions = new RadioRegion[5];
                    System.arraycopy(regionsAll, 0, regions, 0, 5);
                } else if ((version >= 10013 && version < 10100) || version >= 10109) {
                    regions = new RadioRegion[4];
                    System.arraycopy(regionsAll, 0, regions, 0, 4);
                } else {
                    regions = new RadioRegion[3];
                    System.arraycopy(regionsAll, 0, regions, 0, 3);
                }
                break;
            }
            case JP: {
                if ((version >= 10011 && version < 10100) || version >= 10107) {
                    regions = new RadioRegion[2];
                    System.arraycopy(regionsJP, 0, regions, 0, 2);
                } else {
                    regions = new RadioRegion[1];
                    System.arraycopy(regionsJP, 0, regions, 0, 1);
                }
                break;
            }
            case EU: {
                regions = new RadioRegion[1];
                System.arraycopy(regionsEU, 0, regions, 0, 1);
                break;
            }
            default:
                break;
        }

        return regions;
    }

    /**
     * Fetches the SKU, throws the mapped code on failure, and stores the SKU with setStatus so
     * that getSupportedRegions can read it.
     */
    public Region getSku() throws ReaderException {
        STUHFL_T_SKU sku = new STUHFL_T_SKU();

        ResultCode ret = RfidErrorMapper.fromRetCode(sku.fetch());
        if (ret != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getSKU() - Failed to response [%s]", ret.toString());
            throw new ReaderException(ret);
        }

        Region region = sku.sku;
        setStatus(region);

        Logger.info(tag, "INFO. getSKU() - SKU[%s]", region);
        return region;
    }
}
