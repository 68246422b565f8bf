/*
 * Drives an ST25RU3993 UHF reader through the STUHFL configuration and Gen2 command objects,
 * behind the BaseModuleUHF interface. Reader settings are read by fetching a fresh configuration
 * object. Most are written by fetching, changing one field and committing, and a non-NONE return
 * becomes a ReaderException. Two Gen2 select masks live in a static map that the mask setters edit
 * locally, and setSelectMask pushes them to the reader before every inventory, read, write, kill
 * and lock. Access methods report through an AccessResult event followed by an ActionCmd Stop
 * event. Inventory hands over an inner listener that turns reported tags into ReadTag events.
 */
package com.drametix.lib.uhf.module.stseries;

import android.util.Pair;

import com.drametix.lib.device.IReader;
import com.drametix.lib.diagnositics.ReaderException;
import com.drametix.lib.protocol.IProtocol;
import com.drametix.lib.rpx.types.CommandType;
import com.drametix.lib.rpx.types.SubCommandType;
import com.drametix.lib.types.ActionType;
import com.drametix.lib.types.ModuleUHFType;
import com.drametix.lib.types.ResultCode;
import com.drametix.lib.types.SKUType;
import com.drametix.lib.uhf.event.IModuleRfidUhfEventListener;
import com.drametix.lib.uhf.module.BaseModuleUHF;
import com.drametix.lib.uhf.params.Lock6cParam;
import com.drametix.lib.uhf.params.PermaLock6cParam;
import com.drametix.lib.uhf.params.SelectMask6cParam;
import com.drametix.lib.uhf.params.TagAccessResult;
import com.drametix.lib.uhf.params.TagExtParam;
import com.drametix.lib.uhf.types.AlgorithmType;
import com.drametix.lib.uhf.types.BLFType;
import com.drametix.lib.uhf.types.BankType;
import com.drametix.lib.uhf.types.Encoding;
import com.drametix.lib.uhf.types.GlobalBandType;
import com.drametix.lib.uhf.types.Mask6cAction;
import com.drametix.lib.uhf.types.Mask6cTarget;
import com.drametix.lib.uhf.types.Session;
import com.drametix.lib.uhf.types.TARIType;
import com.drametix.lib.uhf.types.Target;
import com.drametix.lib.util.diagnotics.Dump;
import com.drametix.lib.util.diagnotics.ResultCodeConvert;
import com.drametix.lib.util.diagnotics.StringUtil;
import com.drametix.lib.util.diagnotics.UniLog;
import com.drametix.stuhfl.STUHFL_E;
import com.drametix.stuhfl.STUHFL_T_Gen2_Inventory;
import com.drametix.stuhfl.STUHFL_T_Gen2_Kill;
import com.drametix.stuhfl.STUHFL_T_Gen2_Lock;
import com.drametix.stuhfl.STUHFL_T_Gen2_Read;
import com.drametix.stuhfl.STUHFL_T_Gen2_Select;
import com.drametix.stuhfl.STUHFL_T_Gen2_Write;
import com.drametix.stuhfl.STUHFL_T_SKU;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_FreqHop;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_FreqProfile;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Gen2_InventoryCfg;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Gen2_ProtocolCfg;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Register;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_TxRxCfg;
import com.drametix.stuhfl.STUHFL_T_VersionBoardInfo;
import com.drametix.stuhflBridge.BR_ST25RU3993_ChannelList;
import com.drametix.stuhflBridge.IRunnerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleUHFST25RU3993 extends BaseModuleUHF {
    /**
     * Length a non-empty password must have; assertPassword also requires every character to be a
     * hex digit, and writeMemory treats a password as two four-character halves.
     */
    private static final int PASSWORD_LENGTH_STRING = 8;
    /**
     * Substituted for a null or empty password by readMemory and writeMemory, and refused outright
     * by killTag, lock and permaLock.
     */
    private static final String DEFAULT_PASSWORD = "00000000";
    private static final int FREQUENCY_TABLE_MAX_SIZE = 50;
    /**
     * POWER_MIN_OUTPUT and POWER_MAX_OUTPUT bound setPower and are exactly what getPowerGainRange
     * reports; the reader stores the value minus 30, so 11..27 becomes -19..-3.
     */
    private static final int POWER_MIN_OUTPUT = 11;
    private static final int POWER_MAX_OUTPUT = 27;
    /**
     * Inclusive bounds checked by setInventoryTime before maxSendingTime is written;
     * getInventoryTime returns whatever the reader holds without checking it against them.
     */
    private static final int INVENTORY_TIME_MIN_VALUE = 40;
    private static final int INVENTORY_TIME_MAX_VALUE = 500;
    /**
     * Number of select masks: the constructor creates this many defaults, assertSelectMask rejects
     * indexes at or above it, and getMask6cMaxSize reports it.
     */
    private static final int SELECT_MASK_MAX_SIZE = 2;

    /**
     * Static, so every instance of this class shares one mask map; each constructor overwrites
     * keys 0 and 1 with defaults, so creating another module resets masks set through an earlier
     * one. The mask setters only change this map, and the reader sees the masks only when
     * setSelectMask runs.
     */
    private static Map<Integer, SelectMask6cParam> _selectMaskList = new HashMap<>();
    /**
     * Static and held only in Java; inventory reads it to choose roundCnt 0 when true and 1 when
     * false.
     */
    private static boolean _continuousMode = false;
    /**
     * Static delay copied into inventoryDelay at each inventory start; setIdleTime itself sends
     * nothing to the reader.
     */
    private static int _inventoryIdleTime = 0;
    /**
     * RSSI offset recomputed by getG_rssi at each inventory start and subtracted by interpretRSSI;
     * it is 0.0 before the first inventory, and getG_rssi also returns 0 when a register read
     * fails.
     */
    private double _inventoryGValue = 0.0;

    public ModuleUHFST25RU3993(IReader reader, IProtocol cprotocol, IModuleRfidUhfEventListener moduleRfidUhfEventListener) {
        super(reader, ModuleUHFType.ST25RU3993, cprotocol, moduleRfidUhfEventListener);

        // Sets the inherited log tag to this class's simple name, which every UniLog call in this
        // class passes.
        TAG = ModuleUHFST25RU3993.class.getSimpleName();

        // Fills indexes 0 and 1 with unused defaults, so the mask getters find an entry for each
        // valid index without a prior set.
        for(int i = 0; i < SELECT_MASK_MAX_SIZE; i++) {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            _selectMaskList.put(i, selectMask);
        }
    }

    @Override
    public ResultCode inventory() {
        ResultCode resultCode = ResultCode.NoError;

        // Masks are pushed first; if that fails the inventory is not started and only a Stop event
        // carrying the select failure code is raised.
        resultCode = this.setSelectMask();

        if (resultCode == ResultCode.NoError) {
            STUHFL_T_Gen2_Inventory inv = new STUHFL_T_Gen2_Inventory();

            // Taken before start so every tag reported by this run is corrected with the register
            // values read now, not with those of an earlier run.
            _inventoryGValue = this.getG_rssi();

            inv.rssiMode = STUHFL_E.RSSI_MODE.SECOND_BYTE;
            // Continuous mode passes roundCnt 0, anything else requests one round; stopAction
            // calls stop on the inventory runner.
            inv.roundCnt = _continuousMode ? 0 : 1;
            inv.inventoryDelay = _inventoryIdleTime;

            // Reports are requested every round; the listener turns each reported tag into a
            // ReadTag event.
            inv.reportOptions = STUHFL_E.REPORT_OPTION.EACHROUND;

            // start receives the listener that raises ReadTag events; its converted return code
            // decides whether the ActionCmd event below carries Inventory (started) or Stop
            // (failed).
            resultCode = ResultCodeConvert.valueOf(inv.start(new InventoryRunnerListener(this)));

            /// Raise callback action done event
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), (resultCode != ResultCode.NoError ? ActionType.Stop.getCode() : ActionType.Inventory.getCode()), resultCode.getCode());
        } else {
            // Only Stop is raised on this path, and no ReadTag events follow because no runner was
            // started.
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        }
        return resultCode;
    }

    @Override
    public Pair<Integer, Integer> getPowerGainRange() throws ReaderException {
        // Fixed pair built from the constants, not queried from the reader; it matches the range
        // setPower enforces.
        Pair<Integer, Integer> rawData = new Pair<>(POWER_MIN_OUTPUT, POWER_MAX_OUTPUT);

        return rawData;
    }

    @Override
    public GlobalBandType getRegion() throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_FreqProfile regionCfg = new STUHFL_T_ST25RU3993_FreqProfile();
        GlobalBandType rawData = GlobalBandType.Unknown;

        // A failed fetch is logged and thrown; on success the raw profile code is mapped straight
        // to GlobalBandType.
        resultCode = regionCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getRegion() - Failed to get region [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. getRegion[] - region [%s]", regionCfg.toString());
        }
        rawData = GlobalBandType.valueOf(regionCfg.profile);

        return rawData;
    }

    @Override
    public void setRegion(GlobalBandType rawData) throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_FreqProfile regionCfg = new STUHFL_T_ST25RU3993_FreqProfile();
        // Committed without a prior fetch, unlike the other configuration setters here; only the
        // profile field is filled in.
        regionCfg.profile = rawData.getCode();

        resultCode = regionCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setRegion() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setRegion[] - set region [%s]", rawData);
        }
    }

    @Override
    public Session getSession() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        // getInventoryCfg throws on a failed fetch; the session is converted through its int code.
        Session rawData = Session.valueOf(invCfg.queryParams.session.toInt());

        UniLog.i(TAG, 6, "INFO. getSession[] - session [%s]", rawData);
        return rawData;
    }

    @Override
    public void setSession(Session rawData) throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();

        // Read-modify-write: the other inventory settings just fetched are committed back
        // unchanged along with the new session, and setTarget, the Q setters, setAlgorithmType,
        // setToggleTarget and setFastMode follow the same pattern.
        invCfg.queryParams.session = STUHFL_E.GEN2_SESSION.int2Enum(rawData.getCode());

        resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setSession() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setSession[] - set session [%s]", rawData);
        }
    }

    @Override
    public Target getTarget() throws ReaderException {

        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();

        // Target and session both come from queryParams of the same freshly fetched inventory
        // config.
        Target rawData = Target.valueOf(invCfg.queryParams.target.toInt());
        UniLog.i(TAG, 6, "INFO. getTarget[] - target [%s]", rawData);
        return rawData;
    }

    @Override
    public void setTarget(Target rawData) throws ReaderException {

        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;

        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();

        // Mapped through its int code like the session; nothing else in queryParams is touched.
        invCfg.queryParams.target = STUHFL_E.GEN2_TARGET.int2Enum(rawData.getCode());

        resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setTarget() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setTarget[] - set target [%s]", rawData);
        }
    }

    @Override
    public Encoding getEncoding() throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        resultCode = protCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getEncoding() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }
        Encoding rawData = Encoding.valueOf(protCfg.coding.toInt());
        UniLog.i(TAG, 6, "INFO. getEncoding[] - Encoding [%s]", rawData);

        return rawData;
    }

    @Override
    public void setEncoding(Encoding rawData) throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        // Fetched first so coding is the only field this commit changes; setTARI and setBLF use
        // the same fetch-change-commit sequence on the protocol config.
        resultCode = protCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setEncoding() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        protCfg.coding = STUHFL_E.GEN2_CODING.int2Enum(rawData.getCode());

        resultCode = protCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setEncoding() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setEncoding[] - set encoding [%s]", rawData);
        }
    }

    @Override
    public int getStartQ() throws ReaderException {
        // Reads startQ from a fresh fetch; minQ and maxQ are not consulted.
        int rawData = getInventoryCfg().antiCollision.startQ;
        UniLog.i(TAG, 6, "INFO. getStartQ[] - start Q [%d]", rawData);
        return rawData;
    }

    @Override
    public void setStartQ(int rawData) throws ReaderException {
        // Q values outside 0..15 are rejected before any reader call, which also keeps the byte
        // casts below lossless.
        if (rawData > 15 || rawData < 0) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        /// Keep MIN Q <= Start Q <= MAX Q by widening MIN Q / MAX Q to the new Start Q.
        if (rawData < invCfg.antiCollision.minQ) {
            // Example: with minQ 4 and maxQ 8, setStartQ(2) lowers minQ to 2 and setStartQ(11)
            // raises maxQ to 11; a value between them changes only startQ.
            invCfg.antiCollision.minQ = (byte) rawData;
        }
        if (rawData > invCfg.antiCollision.maxQ) {
            invCfg.antiCollision.maxQ = (byte) rawData;
        }
        invCfg.antiCollision.startQ = (byte) rawData;

        // All three Q values travel in one commit, so the reader never receives them out of order.
        STUHFL_E.RET_CODE resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setStartQ() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setStartQ[] - set start Q [%d]", rawData);
        }
    }

    @Override
    public int getMinQ() throws ReaderException {
        int rawData = getInventoryCfg().antiCollision.minQ;
        UniLog.i(TAG, 6, "INFO. getMinQ[] - min Q [%d]", rawData);
        return rawData;
    }

    @Override
    public void setMinQ(int rawData) throws ReaderException {
        if (rawData > 15 || rawData < 0) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        /// Keep MIN Q <= Start Q <= MAX Q by raising Start Q / MAX Q to the new MIN Q.
        invCfg.antiCollision.minQ = (byte) rawData;
        // Example: with startQ 4 and maxQ 8, setMinQ(10) raises both startQ and maxQ to 10, while
        // setMinQ(2) changes only minQ.
        if (rawData > invCfg.antiCollision.startQ) {
            invCfg.antiCollision.startQ = (byte) rawData;
        }
        if (rawData > invCfg.antiCollision.maxQ) {
            invCfg.antiCollision.maxQ = (byte) rawData;
        }

        STUHFL_E.RET_CODE resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setMinQ() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setMinQ[] - set min Q [%d]", rawData);
        }
    }

    @Override
    public int getMaxQ() throws ReaderException {
        int rawData = getInventoryCfg().antiCollision.maxQ;
        UniLog.i(TAG, 6, "INFO. getMaxQ[] - max Q [%d]", rawData);
        return rawData;
    }

    @Override
    public void setMaxQ(int rawData) throws ReaderException {
        if (rawData > 15 || rawData < 0) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        /// Keep MIN Q <= Start Q <= MAX Q by lowering Start Q / MIN Q to the new MAX Q.
        invCfg.antiCollision.maxQ = (byte) rawData;
        // Example: with minQ 4 and startQ 6, setMaxQ(3) lowers both startQ and minQ to 3, while
        // setMaxQ(9) changes only maxQ.
        if (rawData < invCfg.antiCollision.startQ) {
            invCfg.antiCollision.startQ = (byte) rawData;
        }
        if (rawData < invCfg.antiCollision.minQ) {
            invCfg.antiCollision.minQ = (byte) rawData;
        }

        STUHFL_E.RET_CODE resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setMaxQ() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setMaxQ[] - set max Q [%d]", rawData);
        }
    }

    @Override
    public int getPower() throws ReaderException {
        STUHFL_T_ST25RU3993_TxRxCfg txRxCfg = new STUHFL_T_ST25RU3993_TxRxCfg();

        STUHFL_E.RET_CODE resultCode = txRxCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getPower() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }
        // The stored level is an offset from 30: a stored -10 is reported as 20, the inverse of
        // what setPower writes.
        int rawData = txRxCfg.txOutputLevel;
        rawData += 30;
        UniLog.i(TAG, 6, "INFO. getPower[] - power [%d]", rawData);
        return rawData;
    }

    @Override
    public void setPower(int rawData) throws ReaderException {
        // Same bounds that getPowerGainRange reports; out-of-range values throw before any reader
        // call.
        if (rawData < POWER_MIN_OUTPUT || rawData > POWER_MAX_OUTPUT) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_T_ST25RU3993_TxRxCfg txRxCfg = new STUHFL_T_ST25RU3993_TxRxCfg();

        STUHFL_E.RET_CODE resultCode = txRxCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setPower() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        // Stored as rawData minus 30 in a byte: 11..27 maps to -19..-3, e.g. 20 becomes -10, which
        // getPower turns back into 20.
        txRxCfg.txOutputLevel = (byte) (rawData - 30);
        resultCode = txRxCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setPower() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setPower[] - set power [%d]", rawData);
        }
    }

    @Override
    public SKUType getSKU() throws ReaderException {
        STUHFL_T_SKU sku = new STUHFL_T_SKU();

        // Checked on the converted ResultCode, which is also the code the exception carries.
        ResultCode resultCode = ResultCodeConvert.valueOf(sku.fetch());
        if (resultCode != ResultCode.NoError) {
            UniLog.e(TAG, "ERROR. getSKU() - Failed to response [%s]", resultCode.toString());
            throw new ReaderException(resultCode);
        }

        SKUType skuType = sku.sku;
        UniLog.i(TAG, 6, "INFO. getSKU() - SKU[%s]", skuType);
        return skuType;
    }

    @Override
    public String getVersion() throws ReaderException {
        STUHFL_T_VersionBoardInfo version = new STUHFL_T_VersionBoardInfo();

        STUHFL_E.RET_CODE resultCode = version.fetch();

        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getVersion() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }
        // Software and hardware strings are only logged; the firmware string is the one returned.
        UniLog.i(TAG, 6, "INFO. getVersion() - sw[%s]", version.sw);
        UniLog.i(TAG, 6, "INFO. getVersion() - hw[%s]", version.hw);
        UniLog.i(TAG, 6, "INFO. getVersion() - fw[%s]", version.fw);

        return version.fw;
    }

    @Override
    public TARIType getTARI() throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        resultCode = protCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getTARI() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        TARIType rawData = TARIType.valueOf(protCfg.tari.toInt());
        UniLog.i(TAG, 6, "INFO. getTARI[] - TARI [%s]", rawData);

        return rawData;
    }

    @Override
    public void setTARI(TARIType rawData) throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        resultCode = protCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setTARI() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        protCfg.tari = STUHFL_E.GEN2_TARI.int2Enum(rawData.getCode());
        resultCode = protCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setTARI() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setTARI[] - set TARI [%s]", rawData);
        }
    }

    @Override
    public BLFType getBLF() throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        resultCode = protCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getBLF() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        BLFType rawData = BLFType.valueOf(protCfg.blf.toInt());
        UniLog.i(TAG, 6, "INFO. getBLF[] - BLF [%s]", rawData);

        return rawData;
    }

    @Override
    public void setBLF(BLFType rawData) throws ReaderException {
        STUHFL_E.RET_CODE resultCode = STUHFL_E.RET_CODE.NONE;
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        resultCode = protCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setBLF() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        protCfg.blf = STUHFL_E.GEN2_BLF.int2Enum(rawData.getCode());
        resultCode = protCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setBLF() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setBLF[] - set BLF [%s]", rawData);
        }
    }

    @Override
    public AlgorithmType getAlgorithmType() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        AlgorithmType rawData;
        // adaptiveQ true maps to DynamicQ and false to FixedQ.
        if (invCfg.antiCollision.adaptiveQ) {
            rawData = AlgorithmType.DynamicQ;
        } else {
            rawData = AlgorithmType.FixedQ;
        }
        UniLog.i(TAG, 6, "INFO. getAlgorithmType[] - Q algorithm [%s]", rawData);
        return rawData;
    }

    @Override
    public void setAlgorithmType(AlgorithmType rawData) throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();

        // Only DynamicQ stores true; FixedQ and any other AlgorithmType store false.
        invCfg.antiCollision.adaptiveQ = (rawData == AlgorithmType.DynamicQ);

        STUHFL_E.RET_CODE resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setAlgorithmType() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setAlgorithmType[] - set Q algorithm [%s]", rawData);
        }
    }

    @Override
    public boolean getMask6cUsed(int index) throws ReaderException {
        // Indexes of 2 and above fail here with OutOfRange; an index that is not a map key, such
        // as a negative one, gets NotFoundParameter below.
        assertSelectMask(index);

        if (_selectMaskList.containsKey(index) == false) {
            UniLog.e(TAG, "ERROR. getMask6cUsed(%d) - Failed to Invalid Index [%s]", index, ResultCode.NotFoundParameter);
            throw new ReaderException(ResultCode.NotFoundParameter);
        }
        // The value comes only from the local map; nothing is read from the reader.
        boolean rawData = _selectMaskList.get(index).isUsed();
        UniLog.i(TAG, 6, "INFO. getMask6cUsed(%d) - [%s]", index, rawData);
        return rawData;
    }

    @Override
    public void setMask6cUsed(int index, boolean rawData) throws ReaderException {
        assertSelectMask(index);

        // A missing key gets a default entry before the one field is set; nothing reaches the
        // reader until setSelectMask runs at the next access or inventory.
        if (_selectMaskList.containsKey(index) == true) {
            _selectMaskList.get(index).setUsed(rawData);
        } else {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            selectMask.setUsed(rawData);
            _selectMaskList.put(index, selectMask);
        }
        UniLog.i(TAG, 6, "INFO. setMask6cUsed(%d, %s)", index, rawData);
    }

    @Override
    public Mask6cTarget getMask6cTarget(int index) throws ReaderException {
        assertSelectMask(index);

        Mask6cTarget rawData = Mask6cTarget.SL;
        if (_selectMaskList.containsKey(index) == false) {
            UniLog.e(TAG, "ERROR. getMask6cTarget(%d) - Failed to Invalid Index [%s]", index, ResultCode.NotFoundParameter);
            throw new ReaderException(ResultCode.NotFoundParameter);
        }
        // Getters throw rather than return their initial default, so the value returned always
        // comes from a stored entry.
        rawData = _selectMaskList.get(index).getTarget();
        UniLog.i(TAG, 6, "INFO. getMask6cTarget(%d) - [%s]", index, rawData);
        return rawData;
    }

    @Override
    public void setMask6cTarget(int index, Mask6cTarget rawData) throws ReaderException {
        assertSelectMask(index);

        // Same create-or-update rule as setMask6cUsed; the target is sent as the select target
        // code.
        if (_selectMaskList.containsKey(index) == true) {
            _selectMaskList.get(index).setTarget(rawData);
        } else {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            selectMask.setTarget(rawData);
            _selectMaskList.put(index, selectMask);
        }
        UniLog.i(TAG, 6, "INFO. setMask6cTarget(%d, %s)", index, rawData);
    }

    @Override
    public Mask6cAction getMask6cAction(int index) throws ReaderException {
        assertSelectMask(index);

        Mask6cAction rawData = Mask6cAction.AB;
        if (_selectMaskList.containsKey(index) == false) {
            UniLog.e(TAG, "ERROR. getMask6cAction(%d) - Failed to Invalid Index [%s]", index, ResultCode.NotFoundParameter);
            throw new ReaderException(ResultCode.NotFoundParameter);
        }
        rawData = _selectMaskList.get(index).getAction();
        UniLog.i(TAG, 6, "INFO. getMask6cAction(%d) - [%s]", index, rawData);
        return rawData;
    }

    @Override
    public void setMask6cAction(int index, Mask6cAction rawData) throws ReaderException {
        assertSelectMask(index);

        // The action code is sent later as the Select action field, cast to short.
        if (_selectMaskList.containsKey(index) == true) {
            _selectMaskList.get(index).setAction(rawData);
        } else {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            selectMask.setAction(rawData);
            _selectMaskList.put(index, selectMask);
        }
        UniLog.i(TAG, 6, "INFO. setMask6cAction(%d, %s)", index, rawData);
    }

    @Override
    public BankType getMask6cBank(int index) throws ReaderException {
        assertSelectMask(index);

        BankType rawData = BankType.EPC;
        if (_selectMaskList.containsKey(index) == false) {
            UniLog.e(TAG, "ERROR. getMask6cBank(%d) - Failed to Invalid Index [%s]", index, ResultCode.NotFoundParameter);
            throw new ReaderException(ResultCode.NotFoundParameter);
        }
        rawData = _selectMaskList.get(index).getBank();
        UniLog.i(TAG, 6, "INFO. getMask6cBank(%d) - [%s]", index, rawData);
        return rawData;
    }

    @Override
    public void setMask6cBank(int index, BankType rawData) throws ReaderException {
        assertSelectMask(index);

        // The bank chosen here also decides whether changeSelectEPC patches this mask after EPC
        // writes.
        if (_selectMaskList.containsKey(index) == true) {
            _selectMaskList.get(index).setBank(rawData);
        } else {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            selectMask.setBank(rawData);
            _selectMaskList.put(index, selectMask);
        }
        UniLog.i(TAG, 6, "INFO. setMask6cBank(%d, %s)", index, rawData);
    }

    @Override
    public int getMask6cOffset(int index) throws ReaderException {
        assertSelectMask(index);

        int rawData = 0;
        if (_selectMaskList.containsKey(index) == false) {
            UniLog.e(TAG, "ERROR. getMask6cOffset(%d) - Failed to Invalid Index [%s]", index, ResultCode.NotFoundParameter);
            throw new ReaderException(ResultCode.NotFoundParameter);
        }
        rawData = _selectMaskList.get(index).getOffset();
        UniLog.i(TAG, 6, "INFO. getMask6cOffset(%d) - [%d]", index, rawData);
        return rawData;
    }

    @Override
    public void setMask6cOffset(int index, int rawData) throws ReaderException {
        assertSelectMask(index);

        // The offset is sent as maskBitPointer, so it counts bits; the default is 0x20, that is
        // 32.
        if (_selectMaskList.containsKey(index) == true) {
            _selectMaskList.get(index).setOffset(rawData);
        } else {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            selectMask.setOffset(rawData);
            _selectMaskList.put(index, selectMask);
        }
        UniLog.i(TAG, 6, "INFO. setMask6cOffset(%d, %d)", index, rawData);
    }

    @Override
    public Pair<String, Integer> getMask6cPattern(int index) throws ReaderException {
        assertSelectMask(index);

        if (_selectMaskList.containsKey(index) == false) {
            UniLog.e(TAG, "ERROR. getMask6cPattern(%d) - Failed to Invalid Index [%s]", index, ResultCode.NotFoundParameter);
            throw new ReaderException(ResultCode.NotFoundParameter);
        }
        // Returns the hex pattern with its bit length; the length is stored as given and not
        // derived from the pattern.
        Pair<String, Integer> rawData = new Pair<>(_selectMaskList.get(index).getPattern(), _selectMaskList.get(index).getLength());

        UniLog.i(TAG, 6, "INFO. getMask6cPattern(%d) - [%s]", index, rawData);
        return rawData;
    }

    @Override
    public void setMask6cPattern(int index, String pattern, int length) throws ReaderException {
        assertSelectMask(index);

        // Pattern and length are stored as given; setSelectMask later sends the pattern as bytes
        // and the length as maskBitLength.
        if (_selectMaskList.containsKey(index) == true) {
            _selectMaskList.get(index).setPattern(pattern);
            _selectMaskList.get(index).setLength(length);
        } else {
            SelectMask6cParam selectMask = initSelectMask6cParam();
            selectMask.setPattern(pattern);
            selectMask.setLength(length);
            _selectMaskList.put(index, selectMask);
        }
        UniLog.i(TAG, 6, "INFO. setMask6cPattern(%d, [%s], %d)", index, pattern, length);
    }

    @Override
    public boolean getContinuousMode() {
        // Local state only; it takes effect at the next inventory call.
        return _continuousMode;
    }

    @Override
    public void setContinuousMode(boolean enabled) {
        _continuousMode = enabled;
    }

    @Override
    public int getInventoryTime() throws ReaderException {
        STUHFL_T_ST25RU3993_FreqHop freqHop = new STUHFL_T_ST25RU3993_FreqHop();

        STUHFL_E.RET_CODE resultCode = freqHop.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. getInventoryTime() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        // maxSendingTime from the frequency-hop settings is the value this module exposes as
        // inventory time.
        int rawData = freqHop.maxSendingTime;
        UniLog.i(TAG, 6, "INFO. getInventoryTime[] - inventory time [%d]", rawData);
        return rawData;
    }

    @Override
    public void setInventoryTime(int rawData) throws ReaderException {
        // 40..500 inclusive; values outside throw before any reader call.
        if (rawData < INVENTORY_TIME_MIN_VALUE || rawData > INVENTORY_TIME_MAX_VALUE) {
            throw new ReaderException(ResultCode.OutOfRange);
        }

        STUHFL_T_ST25RU3993_FreqHop freqHop = new STUHFL_T_ST25RU3993_FreqHop();

        STUHFL_E.RET_CODE resultCode = freqHop.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setInventoryTime() - Failed to get config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }

        freqHop.maxSendingTime = rawData;
        resultCode = freqHop.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setInventoryTime() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setInventoryTime[] - set inventory time [%d]", rawData);
        }
    }

    @Override
    public int getIdleTime() {
        return _inventoryIdleTime;
    }

    @Override
    public void setIdleTime(int time) {
        // Not validated; inventory copies it into inventoryDelay at its next start.
        _inventoryIdleTime = time;
    }

    @Override
    public ResultCode readMemory(BankType type, int offset, int len, String password) {
        /// Assert password
        try {
            // A null or empty password passes; a non-empty one must be eight hex digits, and on
            // failure assertPassword has already stored InvalidPassword as last error, which is
            // read back below.
            assertPassword(password);
        } catch (ReaderException e) {
            UniLog.e(TAG, e, "ERROR. readMemory() - Failed to assert password");

            ResultCode resultCode = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.ReadMemory, type);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

            return resultCode;
        }

        // Masks are applied before the read so the command reaches the tag they select; a select
        // failure skips the read and reports that code.
        ResultCode resultCode = this.setSelectMask();

        if (resultCode == ResultCode.NoError) {
            // The fallback is applied after the format check, so the read always carries an
            // eight-character password.
            if (StringUtil.isNullOrEmpty(password)) {
                password = DEFAULT_PASSWORD;
            }

            STUHFL_T_Gen2_Read readAction = new STUHFL_T_Gen2_Read();
            readAction.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(type.getCode());
            readAction.pwd = StringUtil.toBytes(password);
            // wordPtr counts words while numBytesToRead counts bytes: len 6 words asks for 12
            // bytes.
            readAction.wordPtr = offset;
            readAction.numBytesToRead = (short) (len * 2);

            resultCode = ResultCodeConvert.valueOf(readAction.execute());

            TagAccessResult result;
            if (resultCode != ResultCode.NoError) {
                UniLog.e(TAG, "ERROR. readMemory6c(%s, %d, %d) - Failed to send action [%s]", type, offset, len, resultCode);
                result = new TagAccessResult(null, null, resultCode, ActionType.ReadMemory, type);
            } else {
                UniLog.i(TAG, 6, "INFO. readMemory6c(%s, %d, %d), data[%s]", type, offset, len, Dump.dump(readAction.data, readAction.numBytesToRead));
                // On success the raw byte buffer is attached, on failure data is null; either way
                // the AccessResult event precedes the final Stop event.
                result = new TagAccessResult(null, readAction.data, resultCode, ActionType.ReadMemory, type);
            }
            // Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
        } else {
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.ReadMemory, type);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
        }
        /// Raise callback action done event
        getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        // The Stop event raised above carries the same code returned here, on every branch of this
        // method.
        return resultCode;
    }

    @Override
    public ResultCode writeMemory(BankType bankType, int offset, String data, String password) {
        /// Assert password
        try {
            assertPassword(password);
        } catch (ReaderException e) {
            UniLog.e(TAG, e, "ERROR. writeMemory() - Failed to assert password");

            ResultCode resultCode = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.WriteMemory, bankType);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

            return resultCode;
        }

        /// Assert data
        if (StringUtil.isNullOrEmpty(data)) {
            // Empty data is a ParamError, stored as last error so callers reading getLastError see
            // it too.
            UniLog.e(TAG, "ERROR. writeMemory([%s]) - Data is empty");

            ResultCode resultCode = ResultCode.ParamError;
            _reader.setLastError(resultCode);

            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.WriteMemory, bankType);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

            return resultCode;
        }

        ResultCode resultCode = this.setSelectMask();

        if (resultCode == ResultCode.NoError) {
            if (StringUtil.isNullOrEmpty(password)) {
                password = DEFAULT_PASSWORD;
            }
            int i;
            // Word count rounded up: data 1234ABCD5 has 9 characters, giving (9 + 3) / 4 = 3
            // chunks 1234, ABCD and 5, so the last chunk can be shorter than four characters.
            int count = (data.length() + 4 - 1) / 4;
            List<String> dataList = new ArrayList<>(count);

            /// Split the data into one word (4 hex characters) per write
            for (i = 0; i < data.length(); i += 4) {
                dataList.add(data.substring(i, Math.min(data.length(), i + 4)));
            }

            // PARAM is only a starting value; data is non-empty here, so the loop runs at least
            // once and retCode ends as the last execute result.
            STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.PARAM;
            STUHFL_T_Gen2_Write action = null;

            i = 0;
            // Taken once before the loop, so a password changed through the Reserved bank mid-loop
            // keeps this flag as it was.
            boolean isDefaultPassword = password.equals(DEFAULT_PASSWORD);

            // One Gen2 write per word; the first failure breaks the loop, and the words written
            // before it stay written.
            for (String s : dataList) {
                action = new STUHFL_T_Gen2_Write();

                action.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(bankType.getCode());
                // Consecutive addresses: offset 2 with three chunks writes words 2, 3 and 4.
                action.wordPtr = offset + i;
                action.pwd = StringUtil.toBytes(password);
                action.data = StringUtil.toBytes(s);

                retCode = action.execute();
                if (retCode != STUHFL_E.RET_CODE.NONE) {
                    break;
                }

                if (bankType == BankType.EPC) {
                    // Keeps the first used mask pattern in step with the EPC just written, then
                    // re-sends the masks so the next word still selects this tag. (wordPtr - 2) *
                    // 4 turns a word address into a hex-character index counted from word 2: word
                    // 4 gives index 8.
                    changeSelectEPC((action.wordPtr - 2) * 4, s);

                    resultCode = setSelectMask();

                    // A failed re-select ends the write at once with its own events, even when
                    // earlier words succeeded.
                    if (resultCode != ResultCode.NoError) {
                        TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.WriteMemory, bankType);

                        /// Raise callback handler
                        getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
                        getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

                        return resultCode;
                    }
                } else if (bankType == BankType.Reserved && !isDefaultPassword) {
                    /// Follow a change of the access password for the next words
                    if (action.wordPtr == 2) {
                        // Example: password 11112222 becomes AAAA2222 when word 2 is written as
                        // AAAA, or 1111BBBB when word 3 is written as BBBB.
                        password = s + password.substring(4);
                    } else if (action.wordPtr == 3) {
                        password = password.substring(0, 4) + s;
                    }
                }
                i++;
            }

            if (retCode != STUHFL_E.RET_CODE.NONE) {
                UniLog.e(TAG, "ERROR. writeMemory(%s, %d, [%s]) - Failed to send action [%s]", bankType, offset, data, retCode);

                if (action != null) {
                    // A tagReply of 3 or 4 is reported as ResultCode.valueOf of that reply, any
                    // other failure as the converted return code; killTag, lock and permaLock pick
                    // their error the same way.
                    if (action.tagReply == 3 || action.tagReply == 4) {
                        resultCode = ResultCode.valueOf(action.tagReply);
                    } else {
                        resultCode = ResultCodeConvert.valueOf(retCode);
                    }
                } else {
                    resultCode = ResultCodeConvert.valueOf(retCode);
                }
            } else {
                UniLog.i(TAG, 6, "INFO. writeMemory(%s, %d, [%s])", bankType, offset, data);
                resultCode = ResultCodeConvert.valueOf(retCode);
            }
            // The whole requested data is attached even when only some words were written.
            TagAccessResult result = new TagAccessResult(null, StringUtil.toBytes(data), resultCode, ActionType.WriteMemory, bankType);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        } else {
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.WriteMemory, bankType);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        }
        return resultCode;
    }

    @Override
    public ResultCode killTag(String password) {
        /// Assert password
        try {
            assertPassword(password);
        } catch (ReaderException e) {
            UniLog.e(TAG, e, "ERROR. killTag() - Failed to assert password");

            ResultCode resultCode = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.Kill, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

            return resultCode;
        }

        // After the format check, a null, empty or DEFAULT_PASSWORD kill password is refused with
        // ZeroKillPassword before any mask or radio command is sent.
        if (StringUtil.isNullOrEmpty(password) || password.equals(DEFAULT_PASSWORD)) {
            ResultCode resultCode = ResultCode.ZeroKillPassword;
            _reader.setLastError(resultCode);

            UniLog.e(TAG, "ERROR. killTag([%s]) - Failed to assert password", password);

            ResultCode lastError = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, lastError, ActionType.Kill, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), _reader.getLastError().getCode());

            return lastError;
        }

        ResultCode resultCode = this.setSelectMask();

        if (resultCode == ResultCode.NoError) {
            STUHFL_T_Gen2_Kill kill = new STUHFL_T_Gen2_Kill();

            kill.pwd = StringUtil.toBytes(password);
            // recom and tagReply start at 0; tagReply is read back after execute, and only on
            // failure.
            kill.recom = 0;
            kill.tagReply = 0;

            // The single execute is the only radio command; on success the converted NONE becomes
            // the returned code.
            STUHFL_E.RET_CODE killResult = kill.execute();

            if (killResult != STUHFL_E.RET_CODE.NONE) {
                UniLog.e(TAG, "ERROR. killTag([%s]) - Failed to kill tag", killResult);

                if (kill.tagReply == 3 || kill.tagReply == 4) {
                    resultCode = ResultCode.valueOf(kill.tagReply);
                } else {
                    resultCode = ResultCodeConvert.valueOf(killResult);
                }
            } else {
                UniLog.i(TAG, 6, "INFO. killTag()");
                resultCode = ResultCodeConvert.valueOf(killResult);
            }
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.Kill, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        } else {
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.Kill, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        }
        return resultCode;
    }

    @Override
    public ResultCode lock(Lock6cParam param, String password) {
        /// Assert password
        try {
            assertPassword(password);
        } catch (ReaderException e) {
            UniLog.e(TAG, e, "ERROR. lock() - Failed to assert password");

            ResultCode resultCode = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.Lock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

            return resultCode;
        }

        // A null, empty or DEFAULT_PASSWORD password is refused here with InvalidPassword rather
        // than ZeroKillPassword.
        if (StringUtil.isNullOrEmpty(password) || password.equals(DEFAULT_PASSWORD)) {
            ResultCode resultCode = ResultCode.InvalidPassword;
            _reader.setLastError(resultCode);

            UniLog.e(TAG, "ERROR. lock([%s]) - Failed to assert password", password);

            ResultCode lastError = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, lastError, ActionType.Lock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), _reader.getLastError().getCode());

            return lastError;
        }

        ResultCode resultCode = this.setSelectMask();

        if (resultCode == ResultCode.NoError) {
            // Built only after the masks succeed, so pwd always carries the checked non-default
            // password.
            STUHFL_T_Gen2_Lock lock = new STUHFL_T_Gen2_Lock();

            lock.pwd = StringUtil.toBytes(password);
            lock.tagReply = 0;
            // The Lock6cParam builds the Gen2 lock mask through its own toMask.
            lock.mask = param.toMask();

            STUHFL_E.RET_CODE lockResult = lock.execute();

            if (lockResult != STUHFL_E.RET_CODE.NONE) {
                UniLog.e(TAG, "ERROR. lock([%s]) - Failed to lock tag", lockResult);

                if (lock.tagReply == 3 || lock.tagReply == 4) {
                    resultCode = ResultCode.valueOf(lock.tagReply);
                } else {
                    resultCode = ResultCodeConvert.valueOf(lockResult);
                }
            } else {
                UniLog.i(TAG, 6, "INFO. lock()");
                resultCode = ResultCodeConvert.valueOf(lockResult);
            }
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.Lock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        } else {
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.Lock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        }
        return resultCode;
    }

    @Override
    public ResultCode permaLock(PermaLock6cParam param, String password) {
        /// Assert password
        try {
            assertPassword(password);
        } catch (ReaderException e) {
            UniLog.e(TAG, e, "ERROR. permaLock() - Failed to assert password");

            ResultCode resultCode = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.PermaLock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());

            return resultCode;
        }

        // Same password rule and flow as lock; only the parameter type and ActionType differ, and
        // both send STUHFL_T_Gen2_Lock.
        if (StringUtil.isNullOrEmpty(password) || password.equals(DEFAULT_PASSWORD)) {
            ResultCode resultCode = ResultCode.InvalidPassword;
            _reader.setLastError(resultCode);

            UniLog.e(TAG, "ERROR. permaLock([%s]) - Failed to assert password", password);

            ResultCode lastError = _reader.getLastError();
            TagAccessResult result = new TagAccessResult(null, null, lastError, ActionType.PermaLock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), _reader.getLastError().getCode());

            return lastError;
        }

        ResultCode resultCode = this.setSelectMask();

        if (resultCode == ResultCode.NoError) {
            STUHFL_T_Gen2_Lock lock = new STUHFL_T_Gen2_Lock();

            lock.pwd = StringUtil.toBytes(password);
            lock.tagReply = 0;
            // PermaLock6cParam supplies its own mask through toMask, so the difference from lock
            // lies entirely in that mask.
            lock.mask = param.toMask();

            STUHFL_E.RET_CODE lockResult = lock.execute();

            if (lockResult != STUHFL_E.RET_CODE.NONE) {
                UniLog.e(TAG, "ERROR. permaLock([%s]) - Failed to perma lock tag", lockResult);

                if (lock.tagReply == 3 || lock.tagReply == 4) {
                    resultCode = ResultCode.valueOf(lock.tagReply);
                } else {
                    resultCode = ResultCodeConvert.valueOf(lockResult);
                }
            } else {
                UniLog.i(TAG, 6, "INFO. permaLock()");
                resultCode = ResultCodeConvert.valueOf(lockResult);
            }
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.PermaLock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        } else {
            TagAccessResult result = new TagAccessResult(null, null, resultCode, ActionType.PermaLock, null);

            /// Raise callback handler
            getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.AccessResult.getCode(), result);
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), resultCode.getCode());
        }
        return resultCode;
    }

    @Override
    public boolean getToggleTarget() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        // toggleTarget is read from queryParams of a freshly fetched inventory config, next to
        // session and target.
        boolean rawData = invCfg.queryParams.toggleTarget;
        UniLog.i(TAG, 6, "INFO. getToggleTarget[] - toggle target [%s]", rawData);
        return rawData;
    }

    @Override
    public void setToggleTarget(boolean rawData) throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();

        // Committed with the rest of the fetched config, so session and target are unchanged.
        invCfg.queryParams.toggleTarget = rawData;

        STUHFL_E.RET_CODE resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setToggleTarget() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setToggleTarget[] - set toggle target [%s]", rawData);
        }
    }

    @Override
    public boolean getFastMode() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();
        // fast sits under option rather than antiCollision or queryParams.
        boolean rawData = invCfg.option.fast;
        UniLog.i(TAG, 6, "INFO. getFastMode[] - fast mode [%s]", rawData);
        return rawData;
    }

    @Override
    public void setFastMode(boolean rawData) throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = getInventoryCfg();

        // The other inventory fields are committed back exactly as fetched.
        invCfg.option.fast = rawData;

        STUHFL_E.RET_CODE resultCode = invCfg.commit();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. setFastMode() - Failed to set config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        } else {
            UniLog.i(TAG, 6, "INFO. setFastMode[] - set fast mode [%s]", rawData);
        }
    }

    @Override
    public void PumpEvent(int cmd, Object data) {
        ResultCode resultCode = ResultCode.NoError;
        String epc;
        ActionType actionType = ActionType.Stop;
        // cmd is read as a SubCommandType; only ReadTag and AccessResult reach the listener, other
        // codes are only logged.
        SubCommandType subCmd = SubCommandType.valueOf(cmd);

        switch (subCmd) {
            case ReadTag:
                // With no listener the method returns before the logging at its end.
                if (_moduleRfidUhfEventListener == null) {
                    return;
                }

                // The cast relies on ReadTag events carrying TagExtParam, as
                // InventoryRunnerListener raises them.
                TagExtParam tagParam = (TagExtParam) data;

                epc = tagParam.getEpc();
                _moduleRfidUhfEventListener.onReadTag(epc, tagParam);
                break;

            case AccessResult:
                if (_moduleRfidUhfEventListener == null) {
                    return;
                }

                // The TagAccessResult built by the access methods is unpacked for the listener,
                // and the object itself is passed along too.
                TagAccessResult result = (TagAccessResult) data;
                epc = result.getEpc();
                resultCode = result.resultCode();
                actionType = result.actionType();
                String d = result.getData();

                _moduleRfidUhfEventListener.onAccessResult(resultCode, actionType, epc, d, result);
                break;

            default:
                break;
        }

        // Guarded so the data's toString is built only when level 6 logging is on.
        if (UniLog.isLogging(6)) {
            UniLog.i(TAG, 6, "INFO. PumpEvent([%s], [%s])", subCmd, data);
        }
    }

    /**
     * Returns the first band in GlobalBandType declaration order whose channel set matches the
     * list exactly; a null or empty list, or one matching no band, gives Unknown.
     */
    private GlobalBandType channelItem2BandType(List<BR_ST25RU3993_ChannelList.STUHFL_T_ST25RU3993_ChannelItem> listItems) {
        if (listItems == null || listItems.size() == 0) {
            return GlobalBandType.Unknown;
        }
        for (GlobalBandType eItem : GlobalBandType.values()) {
            boolean tmp = verifyChannel(eItem, listItems);
            if (tmp) {
                return eItem;
            }
        }
        return GlobalBandType.Unknown;
    }

    /**
     * Checks that the channel list holds exactly the channels of the given band.
     */
    private boolean verifyChannel(GlobalBandType bandType, List<BR_ST25RU3993_ChannelList.STUHFL_T_ST25RU3993_ChannelItem> listItems) {
        List<Integer> targetChannel;

        switch (bandType) {
            case Europe:
                targetChannel = new ArrayList<>(Arrays.asList(866900, 865700, 866300, 867500));
                break;

            case USA:
                targetChannel = new ArrayList<>(Arrays.asList(902750, 915250, 903250, 915750, 903750,
                        916250, 904250, 916750, 904750, 917250, 905250, 917750, 905750,
                        918250, 906250, 918750, 906750, 919250, 907250, 919750, 907750,
                        920250, 908250, 920750, 908750, 921250, 909250, 921750, 909750,
                        922250, 910250, 922750, 910750, 923250, 911250, 923750, 911750,
                        924250, 912250, 924750, 912750, 925250, 913250, 925750, 913750,
                        926250, 914250, 926750, 914750, 927250));
                break;

            case China:
                targetChannel = new ArrayList<>(Arrays.asList(920625, 920875, 921125, 921375, 921625,
                        921875, 922125, 922375, 922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375));
                break;

            case Japan:
                targetChannel = new ArrayList<>(Arrays.asList(920500, 920700, 920900, 921100, 921300,
                        921500, 921700, 921900, 922100));
                break;

            case Taiwan:
                targetChannel = new ArrayList<>(Arrays.asList(922250, 922750, 923250, 923750, 924250,
                        924750, 925250, 925750, 926250, 926750, 927250));
                break;

            // Bands without a table here never match, so channelItem2BandType moves on to the next
            // band.
            default:
                targetChannel = null;
                break;
        }

        if (targetChannel == null) {
            return false;
        }
        UniLog.i(TAG, 6, "Check channel: %s", targetChannel.toString());

        // Each frequency is truncated to int and must be in the remaining table; a match is
        // removed, so a frequency listed twice fails on its second appearance.
        for (BR_ST25RU3993_ChannelList.STUHFL_T_ST25RU3993_ChannelItem item : listItems) {
            int value = (int) item.frequency;
            if (targetChannel.contains(value)) {
                // Removal goes through the indexOf position because remove with an int argument is
                // the by-index overload; passing the frequency itself would target a position, not
                // the value.
                targetChannel.remove(targetChannel.indexOf(value));
            } else {
                UniLog.i(TAG, 6, "Channel does not match");
                return false;
            }
        }
        // Every table entry must have been consumed: for Europe the four values in any order pass,
        // while only three of them fail here.
        if (targetChannel.size() == 0) {
            return true;
        } else {
            UniLog.i(TAG, 6, "targetChannel size() is not 0");
        }
        return false;
    }

    @Override
    public ResultCode stopAction() {
        ResultCode resultCode = ResultCode.NoError;

        // stop is called on a new inventory object rather than the one inventory started; the
        // result is only converted, and no Stop event is raised here.
        STUHFL_T_Gen2_Inventory inventory = new STUHFL_T_Gen2_Inventory();
        resultCode = ResultCodeConvert.valueOf(inventory.stop());

        return resultCode;
    }

    protected void assertSelectMask(int index) throws ReaderException {
        // Indexes of SELECT_MASK_MAX_SIZE and above fail with OutOfRange, stored as last error
        // before the throw so getLastError reports it.
        if (index >= SELECT_MASK_MAX_SIZE) {
            _reader.setLastError(ResultCode.OutOfRange);
            UniLog.e(TAG, "ERROR. assertSelectMask() - Failed to out of range");
            throw new ReaderException(_reader.getLastError());
        }
    }

    /**
     * Null or empty passes, leaving callers to substitute or refuse it; anything else must be
     * exactly eight characters, each a hex digit in either case. Example: 12ab34CD passes,
     * 12AB34G0 fails at G, 1234 fails on length.
     */
    protected void assertPassword(String password) throws ReaderException {
        if (!StringUtil.isNullOrEmpty(password)) {
            if (password.length() != PASSWORD_LENGTH_STRING) {
                _reader.setLastError(ResultCode.InvalidPassword);
                UniLog.e(TAG, "ERROR. assertPassword() - Failed to length is not correct");
                throw new ReaderException(_reader.getLastError());
            }
            for (int i = 0; i < password.length(); i++) {
                int result = Character.digit(password.charAt(i), 16);
                if (result == -1) {
                    _reader.setLastError(ResultCode.InvalidPassword);
                    UniLog.e(TAG, "ERROR. assertPassword() - Failed to invalid value");
                    throw new ReaderException(_reader.getLastError());
                }
            }
        }
    }

    protected SelectMask6cParam initSelectMask6cParam() {
        // Defaults: unused, target SL, action AB, EPC bank, bit offset 0x20 (32), empty pattern,
        // length 0; while unused, setSelectMask skips it.
        return new SelectMask6cParam(false, Mask6cTarget.SL, Mask6cAction.AB, BankType.EPC, 0x20, "", 0);
    }

    protected ResultCode setSelectMask() {
        // A null or empty map clears the reader's select list rather than sending nothing.
        if (_selectMaskList == null || _selectMaskList.size() <= 0) {
            return clearSelectMask();
        }

        Set<Map.Entry<Integer, SelectMask6cParam>> setMask = _selectMaskList.entrySet();
        boolean flag = false;
        Iterator<Map.Entry<Integer, SelectMask6cParam>> iter = setMask.iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, SelectMask6cParam> entry = iter.next();
            SelectMask6cParam value = entry.getValue();
            if (value.isUsed()) {
                STUHFL_T_Gen2_Select action = new STUHFL_T_Gen2_Select();
                // The first used mask clears the reader list and adds itself, each later one is
                // appended, so after success the list holds exactly the used masks in map
                // iteration order.
                action.mode = flag ? STUHFL_E.GEN2_SELECT_MODE.ADD2LIST : STUHFL_E.GEN2_SELECT_MODE.CLEAR_AND_ADD;
                action.target = STUHFL_E.GEN2_SELECT_TARGET.int2Enum(value.getTarget().getCode());
                action.action = (short) value.getAction().getCode();
                action.memoryBank = STUHFL_E.GEN2_MEMORY_BANK.int2Enum(value.getBank().getCode());
                action.maskBitPointer = value.getOffset();
                action.mask = StringUtil.toBytes(value.getPattern());
                // The cast through byte keeps lengths 0..127 as they are, e.g. 96 bits stays 96.
                action.maskBitLength = (short) (byte) value.getLength();
                action.truncation = 0;
                STUHFL_E.RET_CODE retCode = action.execute();
                // The first failing select returns its converted code, and the masks after it are
                // not sent.
                if (retCode != STUHFL_E.RET_CODE.NONE) {
                    return ResultCodeConvert.valueOf(retCode);
                }
                flag = true;
            }
        }
        // With no used mask the reader list is cleared, so masks sent for an earlier command do
        // not carry over.
        if (!flag) {
            return clearSelectMask();
        }
        return ResultCode.NoError;
    }

    protected ResultCode clearSelectMask() {
        STUHFL_T_Gen2_Select action = new STUHFL_T_Gen2_Select();
        // Only mode is set; the clear needs none of the mask fields.
        action.mode = STUHFL_E.GEN2_SELECT_MODE.CLEAR_LIST;
        return ResultCodeConvert.valueOf(action.execute());
    }

    protected void changeSelectEPC(int offset, String s2) {
        if (_selectMaskList == null || _selectMaskList.size() <= 0) {
            return;
        }

        // k stays -1 when no mask is used, and the containsKey check below then returns without
        // change.
        int k = -1;

        // Only the first used mask in iteration order is updated, and only if it targets the EPC
        // bank.
        for (Map.Entry<Integer, SelectMask6cParam> entry : _selectMaskList.entrySet()) {
            SelectMask6cParam value = entry.getValue();
            if (value.isUsed()) {
                k = entry.getKey();
                break;
            }
        }

        if (!_selectMaskList.containsKey(k)) {
            return;
        }
        SelectMask6cParam selectMask = _selectMaskList.get(k);
        if (selectMask.getBank() == BankType.EPC) {
            String temp_str = selectMask.getPattern();
            StringBuilder epc_str = new StringBuilder();

            // Overwrites characters in place without growing the pattern. Example: pattern
            // 300833B2DDD9, offset 4, s2 ABCD gives 3008ABCDDDD9. An offset past the end, or a
            // negative one such as -8 from word 0, leaves the pattern unchanged.
            for (int i = 0; i < temp_str.length(); i++) {
                if (i >= offset && i < s2.length() + offset) {
                    epc_str.append(s2.charAt(i - offset));
                } else {
                    epc_str.append(temp_str.charAt(i));
                }
            }
            selectMask.setPattern(epc_str.toString());
        }
        // Stores the same object back under k; its pattern was already changed above.
        _selectMaskList.put(k, selectMask);
    }

    /**
     * Shared by the inventory-config getters and setters; each call fetches a fresh copy, so a
     * setter commits values read just before its own change.
     */
    public STUHFL_T_ST25RU3993_Gen2_InventoryCfg getInventoryCfg() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_InventoryCfg invCfg = new STUHFL_T_ST25RU3993_Gen2_InventoryCfg();

        STUHFL_E.RET_CODE resultCode = invCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. Failed to get Gen2 Inventory Config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }
        return invCfg;
    }

    /**
     * Fetches the protocol settings the same way and throws on failure with the converted code.
     */
    public STUHFL_T_ST25RU3993_Gen2_ProtocolCfg getProtocolCfg() throws ReaderException {
        STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protoCfg = new STUHFL_T_ST25RU3993_Gen2_ProtocolCfg();

        STUHFL_E.RET_CODE resultCode = protoCfg.fetch();
        if (resultCode != STUHFL_E.RET_CODE.NONE) {
            UniLog.e(TAG, "ERROR. Failed to get Gen2 Protocol Config [%s]", ResultCodeConvert.valueOf(resultCode));
            throw new ReaderException(ResultCodeConvert.valueOf(resultCode));
        }
        return protoCfg;
    }

    /**
     * RSSI gain offset from the RF log amplifier register (0x0A) and the receiver gain register (0x09).
     */
    private double getG_rssi() {
        int rfLogAmplAdjust;
        double G_rssi = 0;
        byte rfLogData;
        byte gainData;
        STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.NONE;

        STUHFL_T_ST25RU3993_Register nXPRegister = new STUHFL_T_ST25RU3993_Register();
        // Both registers are read through one object by changing addr between fetches; a failed
        // read returns 0, and RSSI is then only averaged and scaled.
        nXPRegister.addr = 0x0A;
        ret = nXPRegister.fetch();
        if (ret != STUHFL_E.RET_CODE.NONE) {
            return G_rssi;
        }
        rfLogData = nXPRegister.data;

        nXPRegister.addr = 0x09;
        ret = nXPRegister.fetch();
        if (ret != STUHFL_E.RET_CODE.NONE) {
            return G_rssi;
        }
        gainData = nXPRegister.data;

        // Bits 7..6 of the first register give 0, 3, 6 or 9, bit 5 clear negates it, and bits 1..0
        // add 0, -8 or +10; the value 3 there returns 0 for the whole offset. Example: 0x61 gives
        // 1 * 3 = 3, bit 5 is set so it stays 3, low bits 1 give 3 - 8 = -5.
        rfLogAmplAdjust = ((rfLogData >> 6) & 0x03) * 3;
        if ((rfLogData & 0x20) == 0) {
            rfLogAmplAdjust *= -1;
        }
        switch (rfLogData & 0x03) {
            case 0:
                break;
            case 1:
                rfLogAmplAdjust -= 8;
                break;
            case 2:
                rfLogAmplAdjust += 10;
                break;
            default:
                return G_rssi;
        }
        // Masked to 0..255 so a byte such as 0xBF compares equal despite Java's signed byte;
        // listed values pick a base of 61 to 64 and any other gives 60. Continuing the example,
        // 0x24 gives 62.
        switch (gainData & 0xFF) {
            case 0x04:
            case 0x07:
                G_rssi = 64;
                break;

            case 0x24:
            case 0x27:
                G_rssi = 62;
                break;

            case 0x34:
            case 0x37:
                G_rssi = 63;
                break;

            case 0x3F:
            case 0x90:
            case 0xBF:
                G_rssi = 61;
                break;

            default:
                G_rssi = 60;
                break;
        }
        // The base and the first register's adjustment are summed: 62 + (-5) = 57 in the running
        // example.
        G_rssi += rfLogAmplAdjust * 1;

        return G_rssi;
    }

    /**
     * Averages the two log values, scales by 2.1 and subtracts the offset from the last inventory
     * start. Example: 20 and 22 average 21, times 2.1 is 44.1, minus 57 gives -12.9, which the
     * listener sends as roughly -129 tenths after truncating toward zero.
     */
    double interpretRSSI(short aLog, short bLog) {
        double rssi;

        rssi = (double) (aLog + bLog) / 2.0;
        rssi = rssi * 2.1;
        rssi = rssi - _inventoryGValue;

        return rssi;
    }

    @Override
    public int getMask6cMaxSize() {
        // Same limit that assertSelectMask enforces and the constructor fills.
        return SELECT_MASK_MAX_SIZE;
    }

    /**
     * Inner class, so it reaches this module's interpretRSSI, its G value and getProtocol
     * directly; tags become TagExtParam objects raised as ReadTag events, matching the cast in
     * PumpEvent's ReadTag case.
     */
    class InventoryRunnerListener implements IRunnerListener {
        String TAG = IRunnerListener.class.getSimpleName();

        ModuleUHFST25RU3993 _module;

        public InventoryRunnerListener(ModuleUHFST25RU3993 module) {
            super();
            _module = module;
        }

        @Override
        public boolean Cycle(STUHFL_T_InventoryStatistics pInventoryStatistics,
                             List<STUHFL_T_InventoryTag> pInventoryTagList) {

            // Round and read counts are only logged.
            UniLog.i(TAG, 6, "#Rounds: " + pInventoryStatistics.roundCnt
                    + ", #TAG reads: " + pInventoryStatistics.tagCnt
                    + ", #TAG numbers: " + pInventoryTagList.size());

            for (STUHFL_T_InventoryTag tagItem : pInventoryTagList) {
                TagExtParam tagParam = new TagExtParam(
                        tagItem.epc,
                        tagItem.tid,
                        tagItem.pc,
                        tagItem.antenna,
                        pInventoryStatistics.frequency,
                        (int) (10 * interpretRSSI(tagItem.rssiLogI, tagItem.rssiLogQ)),
                        pInventoryStatistics.Q);

                // event handler
                getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.ReadTag.getCode(), tagParam);
            }
            // Returns true after every report; no tag or count makes it return false.
            return true;
        }

        @Override
        public void Finished(STUHFL_T_InventoryStatistics pInventoryStatistics, List<STUHFL_T_InventoryTag> pInventoryTagList) {
            UniLog.d(TAG, 2, "runner finished..");

            // Tags delivered with the final statistics are raised the same way as in Cycle, before
            // the closing event.
            for (STUHFL_T_InventoryTag tagItem : pInventoryTagList) {
                TagExtParam tagParam = new TagExtParam(
                        tagItem.epc,
                        tagItem.tid,
                        tagItem.pc,
                        tagItem.antenna,
                        pInventoryStatistics.frequency,
                        (int) (10 * interpretRSSI(tagItem.rssiLogI, tagItem.rssiLogQ)),
                        pInventoryStatistics.Q);

                // event handler
                getProtocol().triggerEvent(CommandType.UHF.getCode(), SubCommandType.ReadTag.getCode(), tagParam);
            }
            // This end of a run always raises a Stop event with NoError; a failed start is
            // reported by inventory itself instead.
            getProtocol().triggerEvent(CommandType.ActionCmd.getCode(), ActionType.Stop.getCode(), ResultCode.NoError.getCode());
        }

    }
}
