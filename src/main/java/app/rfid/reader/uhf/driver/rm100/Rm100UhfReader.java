/*
 * Drives a UHF RFID reader module through the RfidApi native layer, addressed by readerHandle.
 * initModule reads the radio settings into cached fields, setters push changes to the module and
 * keep that cache in step, and recoverSettings replays the cache, so initModule must run before
 * any setter or inventory. InventoryThread reissues the inventory command until cancelOperation
 * sets stopRequested, and ReaderPacketCallback turns returned packets into events sent through
 * getAntenna(). In Optimized mode a ChangeDutyCycle event moves dutyCycleLevel, the callback then
 * ends the running command, and the thread applies the new inventory and idle times.
 */
package app.rfid.reader.uhf.driver.rm100;

import android.os.Bundle;
import android.util.Pair;

import app.reader.listener2.DeviceChannel;
import app.reader.error.ReaderException;
import app.reader.model.CommandType;
import app.reader.model.EventType;
import app.reader.listener.ReaderModule;
import app.reader.types.ReaderAlertType;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.ReaderModel;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import rfid.reader.config.HopMode;
import rfid.reader.config.InventoryFlag;
import rfid.reader.config.LockAction;
import rfid.reader.config.MatchAction;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.OptimizationMode;
import rfid.reader.config.RadioRegion;
import rfid.reader.config.SelectState;
import rfid.reader.config.SessionId;
import app.reader2.AbstractReader;
import app.reader.sensitivity.Sensitivity;
import app.reader.listener3.CardListener;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.model2.RadioChannelTables;
import app.reader.model2.ReaderConfig;
import app.reader.model2.SelectParams;
import app.reader.model2.TagInfo;
import app.reader.model2.TagReading;
import rfid.reader.service.PasswordChecker;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.HexConverter;
import app.bluetooth.support.Logger;
import app.bluetooth.support.NumericStrings;
import app.bluetooth.support.RfidErrorMapper;

import com.drametix.lib.reader.params.DutyCycle;
import com.drametix.rfid.RfidApi;
import com.drametix.rfid.RfidPackets;

import lombok.SneakyThrows;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each tag access method (writeMemory, readMemory, killTag, lockTag, permaLockTag) follows one
 * pattern: check the password, apply the select masks, issue one command with its own
 * ReaderPacketCallback, then dispatch a Stop event carrying the result once the call returns. A
 * failure before the command is issued dispatches an AccessResult event first and then Stop, and
 * the same code is returned to the caller.
 */
public class Rm100UhfReader extends AbstractReader {
    /**
     * Set by cancelOperation and cleared when an InventoryThread starts. It is volatile because
     * the inventory loop polls it from its own thread after every command and at the top of every
     * pass.
     */
    private volatile boolean stopRequested;
    /**
     * Set true at the end of every recoverSettings call, whether or not that call succeeded. The
     * inventory thread clears it after a failed recovery and then polls it for up to three seconds
     * while it waits for another recovery to run.
     */
    private volatile boolean recoveryDone;
    /**
     * Background loop that keeps inventory running. Each pass issues a fresh inventory command;
     * when the command returns without a stop request, the loop either applies a new duty cycle,
     * ends the run, or restores the module settings. startInventory creates and starts a new
     * thread on every call.
     */
    private class InventoryThread extends Thread {
        private final String logTag = InventoryThread.class.getSimpleName();
        /**
         * Held as AbstractReader and cast back to Rm100UhfReader for the stop flag and the handle;
         * startInventory passes the enclosing reader here.
         */
        private AbstractReader reader;

        public InventoryThread(AbstractReader reader) {
            super("InventoryThread");
            this.reader = reader;
        }

        @Override
        public void run() {
            Logger.verbose(logTag,"+++Info InventoryThread.run()");

            ((Rm100UhfReader) reader).setStopRequested(false);
            try {
                // Writes the starting inventory and idle times for the current duty-cycle level
                // before the first command. The level is recorded as applied only after both
                // writes succeed, so the callback does not end the first command for a change that
                // is already in force; if either write fails, the mismatch remains and the first
                // callback stops the command.
                Pair<Integer, Integer> pwpair = computeDutyCycleTimes();
                setDwellTime(pwpair.first);
                setDutyIdleTime(pwpair.second);
                appliedDutyCycleLevel = dutyCycleLevel;
                DutyCycle schedule = new DutyCycle(pwpair.first, pwpair.second);
                // Tells listeners which inventory/idle schedule is now in use.
                getAntenna().dispatchEvent(CommandType.Notification.getCode(), ReaderAlertType.ChangeDutyCycle.getCode(), schedule);
                Logger.debugf(logTag, "Initial inventory/idle time [%d, %d] before inventory", pwpair.first, pwpair.second);
            } catch (ReaderException e) {
                Logger.warn(logTag, "Initial inventory/idle time exception: " + e.getMessage());
            }
            while (!((Rm100UhfReader) reader).isStopRequested()) {
                Logger.verbose(logTag,"+++ Trigger Inventory +++");
                // The parameters are rebuilt on every pass. tagStopCount 0 and a new callback
                // tagged Inventory6c with no bank make inventory packets turn into ReadTag events
                // for this run.
                RfidApi.Rfid18K6CInventoryParms invParms = new RfidApi.Rfid18K6CInventoryParms();
                RfidApi.Rfid18K6CCommonParms rfid18K6CCommonParms = new RfidApi.Rfid18K6CCommonParms();
                invParms.common = rfid18K6CCommonParms;
                invParms.common.tagStopCount = 0;
                invParms.common.pCallback = new ReaderPacketCallback(null, reader, TagOperation.Inventory6c,null);
                boolean hasException = false;
                String ex = "";
                try {
                    // The last argument is 1 when any select mask is enabled, so the criteria that
                    // startInventory pushed through applySelectCriteria take part. The handle is
                    // read again on every pass, so setHandle affects the next command.
                    RfidApi.RFID18K6CTagInventory(((Rm100UhfReader) reader).readerHandle, invParms, hasActiveMask() ? 1 : 0);
                }
                catch (RfidApi.RfidApiException e){
                    // The failure is remembered here. It is reported to listeners below only when
                    // no stop was requested, so an exception that arrives after a cancel is only
                    // logged.
                    hasException = true;
                    ex = e.getMessage();
                    Logger.errorf(logTag,"RFID18K6CTagInventory Exception: %s",e.getMessage());
                }
                // Reaching this block means the command ended without cancelOperation. Examples
                // are the callback returning 1 for a duty-cycle change, or the API throwing.
                if(!((Rm100UhfReader) reader).isStopRequested()) {
                    //If the inventory was not intended to stop, but stop, try to recovery settings
                    Logger.warn(logTag,"Inventory stopped without stop command.");
                    ThreadUtil.pause(100);
                    // An exception is reported to listeners as an Inventory command result that
                    // carries OtherError and the exception message. After that the block handles
                    // it like any other unrequested end.
                    if(hasException) {
                        Bundle errorBundle = new Bundle();
                        errorBundle.putInt("errorCode", ResultCode.OtherError.getCode());
                        errorBundle.putString("errorMsg", ex);
                        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Inventory.getCode(), errorBundle);
                    }
                    // A pending level change in Optimized mode takes priority: the new times are
                    // written and the loop reissues inventory without the continuous-mode or
                    // recovery checks. appliedDutyCycleLevel is updated only after both writes
                    // succeed. If a write fails, the mismatch stays and the next callback stops
                    // the command again.
                    if(appliedDutyCycleLevel != dutyCycleLevel && dutyCycleMode == OptimizationMode.Optimized) {
                        try {
                            Pair<Integer, Integer> pair = computeDutyCycleTimes();
                            int inventoryTime = pair.first;
                            int idleTime = pair.second;
                            setDwellTime(inventoryTime);
                            setDutyIdleTime(idleTime);
                            DutyCycle schedule = new DutyCycle(inventoryTime, idleTime);
                            getAntenna().dispatchEvent(CommandType.Notification.getCode(), ReaderAlertType.ChangeDutyCycle.getCode(), schedule);
                            Logger.debugf(logTag, "Dynamic change inventory/idle time [%d, %d]", pair.first, pair.second);
                            appliedDutyCycleLevel = dutyCycleLevel;
                        } catch (ReaderException e){
                            Logger.warn(logTag, "Dynamic change duty cycle exception: " + e.getMessage());
                        }
                    }
                    else {
                        // In non-continuous mode an unrequested end counts as normal completion:
                        // listeners get Stop with NoError and the thread exits.
                        if(!continuousMode) {
                            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ResultCode.NoError.getCode());
                            break;
                        }
                        // In continuous mode the cached settings are written back to the module.
                        // If that fails, a Reconnect event is raised and the thread waits for a
                        // later recoverSettings call, such as the one dispatch makes on a
                        // RecoverSetting event.
                        if (!recoverSettings()) {
                            // The failed attempt above already set this flag to true, so it is
                            // cleared here; only a later recoverSettings run can end the wait.
                            recoveryDone = false;
                            connection.getEventReporter().dispatchEvent(CommandType.UHF.getCode(), EventType.Reconnect.getCode(), null);
                            // Polls every 10 ms for at most 3000 ms. recoverSettings sets
                            // recoveryDone even when it fails, so a later attempt that finishes
                            // without success also ends the wait, and inventory resumes.
                            long timeout = 3000;
                            long startTime = System.currentTimeMillis();
                            while((System.currentTimeMillis() - startTime) < timeout) {
                                if(recoveryDone) {
                                    Logger.verbose(logTag,"Recovery Setting Done.");
                                    break;
                                }
                                ThreadUtil.pause(10);
                            }
                            // If no recovery runs within three seconds, inventory ends with a Stop
                            // event carrying SystemError.
                            if (!recoveryDone) {
                                Logger.warn(logTag,"Recovery timeout");
                                getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ResultCode.SystemError.getCode());
                                break;
                            }
                        }
                    }
                }
                // Waits 50 ms between commands; the stop flag is checked again at the top of the
                // loop.
                ThreadUtil.pause(50);
            }
            Logger.verbose(logTag,"---Info InventoryThread.run()");
        }
    }

    /**
     * When this is HT730, dispatch uses the HT730 duty-cycle bands; any other value uses the RG768
     * bands. The constructor overwrites the RG768 default with module.getModuleType().
     */
    private ReaderModel chipType;

    static {
        // Java allows this assignment to appear before the field declaration below. The map is
        // static, so every instance shares the same masks.
        selectMasks = new HashMap<>();
    }
    /**
     * Select masks keyed by index; validateMaskIndex rejects index 2 and above, and the
     * constructor fills indices 0 and 1. A mask takes part in selection only while it is enabled,
     * and applySelectCriteria turns the enabled ones into module criteria.
     */
    private static Map<Integer, SelectParams> selectMasks;
    /**
     * Region that initModule writes when the module reports an unknown region and the SKU is US/JP
     * or unknown.
     */
    private static final RadioRegion defaultRegion = RadioRegion.USA;
    /**
     * The only link profile ids that validateLinkProfile accepts.
     */
    private static final int[] validProfileIds = new int[]{0,1,2,3};

    /**
     * Cached copies of the singulation parameters that initModule requests with selector 1
     * (dynamic Q) and selector 0 (fixed Q). setStartQ, setToggleTarget and setConfig edit them in
     * place and push both sets, and recoverSettings replays them.
     */
    private RfidApi.Rfid18K6CSingulationDynamicQParms dynamicQParams;
    private RfidApi.Rfid18K6CSingulationFixedQParms fixedQParams;
    /**
     * Cached query tag group. setConfig sets its session and target, and updateSelectMaskState
     * switches its selected field between 1 and 3.
     */
    private RfidApi.Rfid18K6CTagGroup tagGroup;
    /**
     * Cached configuration of antenna port 0. powerLevel is stored as ten times the level given to
     * setPowerLevel. The duty-cycle checks read it, and several setters rewrite its dwellTime and
     * powerLevel before pushing the whole structure.
     */
    private RfidApi.RfidAntennaPortConfig antennaConfig;
    /**
     * Whether the radio runs in continuous operation mode. initModule reads it from the module,
     * setConfig overwrites it without a module write, and only recoverSettings writes it back to
     * the module.
     */
    private boolean continuousMode;
    /**
     * Idle time chosen through setIdleTime or read at init, kept within 0..500. It is kept apart
     * from dutyIdleTime so that recoverSettings can restore it whenever the applied duty-cycle
     * level is Normal.
     */
    private int idleTime;
    /**
     * Reads the module's live operation mode. 0 means continuous, which matches recoverSettings
     * writing 0 when continuousMode is true and 1 otherwise. API errors become a ReaderException
     * with the mapped code.
     */
    public boolean isContinuousMode() throws ReaderException {
        try{
            int op= RfidApi.RFIDRadioGetOperationMode(readerHandle);
            return op == 0;
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new ReaderException(RfidErrorMapper.fromRfidException(apiEx));
        }
    }
    /**
     * Reads register 0x0307, the same register that setIdleTime, setDutyIdleTime and
     * recoverSettings write the idle time to. The raw value is returned as it is; initModule
     * clamps it afterwards.
     */
    public int getIdleTime() throws ReaderException {
        try{
            return RfidApi.RFIDMacReadRegister(readerHandle, (short) 0x0307);
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new ReaderException(RfidErrorMapper.fromRfidException(apiEx));
        }
    }
    /**
     * Cached algorithm. recoverSettings restores it, and setConfig compares against it to skip a
     * write when nothing changed.
     */
    private HopMode singulationAlgorithm;
    /**
     * Reads the live algorithm from the module, not the cached field.
     */
    public HopMode getSingulationAlgorithm() throws ReaderException {
        try{
            return HopMode.fromCode(RfidApi.RFID18K6CGetCurrentSingulationAlgorithm(readerHandle));
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new ReaderException(RfidErrorMapper.fromRfidException(apiEx));
        }
    }
    /**
     * Cached link profile, kept in step by setLinkProfile and replayed by recoverSettings.
     */
    private int linkProfile;
    /**
     * Reads the live profile from the module; initModule stores the result in linkProfile.
     */
    public int getLinkProfile() throws ReaderException {
        try{
            return RfidApi.RFIDRadioGetCurrentLinkProfile(readerHandle);
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new ReaderException(RfidErrorMapper.fromRfidException(apiEx));
        }
    }
    /**
     * Inventory time now in force on the module. In Optimized mode this can be a duty-cycle limit
     * instead of the user's value. setIdleTime and setPowerLevel read it for their high-power
     * check, and recoverSettings writes it when the applied level is not Normal.
     */
    private int dwellTime;
    /**
     * Idle time now in force on the module. setIdleTime sets both this field and idleTime;
     * setDutyIdleTime sets only this field.
     */
    private int dutyIdleTime;
    /**
     * Handle passed to every RfidApi call; setHandle can replace it.
     */
    private int readerHandle  ;
    /**
     * Set to Optimized in the constructor and never reassigned in this class. In Normal mode,
     * computeDutyCycleTimes returns the user's times, dispatch ignores ChangeDutyCycle, and the
     * callback never ends a command early.
     */
    private OptimizationMode dutyCycleMode;
    /**
     * Target duty-cycle level, moved by dispatch on ChangeDutyCycle events. appliedDutyCycleLevel
     * lags behind it until the inventory thread writes the matching times, and the callback
     * compares the two to decide whether to end the running command.
     */
    private Sensitivity dutyCycleLevel;
    boolean radioRunning;

    private final boolean fastIdAllowed;
    private Sensitivity appliedDutyCycleLevel;
    private final boolean dutyCycleFixed;

    /**
     * Only stores state; dynamicQParams, fixedQParams, tagGroup and antennaConfig stay null until
     * initModule runs. Every new instance resets the two shared select masks to disabled defaults,
     * and with them any masks another instance had set.
     */
    public Rm100UhfReader(ReaderModule module, DeviceChannel channel, CardListener handler, int readerHandle) {
        super(module, ReaderChip.RM100, channel,handler);
        this.fastIdAllowed = false;
        stopRequested = false;
        recoveryDone = false;
        dutyCycleMode = OptimizationMode.Optimized;
        appliedDutyCycleLevel = dutyCycleLevel = Sensitivity.Normal;
        dutyCycleFixed = false;
        chipType = ReaderModel.RG768;
        radioRunning = true;

        tag = Rm100UhfReader.class.getSimpleName();
        this.readerHandle = readerHandle;

        for( int i = 0 ; i < 2 ; i++){
            selectMasks.put(i,newDefaultMask());
        }
        chipType = module.getModuleType();
    }
    private void setStopRequested(boolean stopRequested){
        this.stopRequested = stopRequested;
    }
    /**
     * Keeps the tag group's selected field in step with the masks. If any mask is enabled, a value
     * of 1 becomes 3 and the tag group is pushed; if none is enabled, 3 becomes 1. Any other value
     * is left alone, and nothing is written when no change is needed. Requires tagGroup from
     * initModule; API errors escape as RuntimeException.
     */
    private void updateSelectMaskState() {
        try{
            for (Map.Entry<Integer, SelectParams> entry : selectMasks.entrySet()) {
                if (entry.getValue().getEnabled()) {
                    if(tagGroup.selected == 1) {
                        Logger.info(tag, "set setMask6cSelected ASSERTED");
                        tagGroup.selected = 3;
                        RfidApi.RFID18K6CSetQueryTagGroup(readerHandle, tagGroup);
                    }
                    return;
                }
            }
            if(tagGroup.selected == 3) {
                Logger.info(tag, "set setMask6cSelected ALL");
                tagGroup.selected = 1;
                RfidApi.RFID18K6CSetQueryTagGroup(readerHandle, tagGroup);
            }
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new RuntimeException(apiEx);
        }
    }
    /**
     * Accepts 0..500 inclusive: 500 passes and 501 or -1 gives OutOfRange.
     */
    private void validateIdleTime(int idleTime) throws ReaderException {
        if (idleTime < 0 || idleTime > 500) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
    }
    /**
     * Accepts 40..500 inclusive, so 39 gives OutOfRange. initModule clamps the module's dwell time
     * into this same range before applying it.
     */
    private void validateDwellTime(int inventoryTime) throws ReaderException {
        if (inventoryTime < 40 || inventoryTime > 500) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
    }
    /**
     * Linear search of validProfileIds; for example, 4 gives InvalidParameter after the warning is
     * logged.
     */
    private void validateLinkProfile(int profile) throws ReaderException {
        boolean valid = false;
        for (int i : validProfileIds) {
            if (profile == i) {
                valid = true;
                break;
            }
        }

        if(!valid){
            Logger.warn(tag, "Profile id is not valid. Only supports 0, 1, 2, 3 for HT730 UHF.");
            throw new ReaderException(ResultCode.InvalidParameter);
        }
    }
    /**
     * Maps a lock action to the permission value sent to the module. Lock gives 3 when forever and
     * 2 otherwise, Unlock gives 1 when forever and 0 otherwise, and any other action gives 4.
     * lockTag passes forever=false and permaLockTag passes forever=true.
     */
    private int toLockPermission(LockAction action, boolean forever) {
        if (action == LockAction.Lock) {
            return forever ? 3 : 2;
        }

        if (action == LockAction.Unlock) {
            return forever ? 1 : 0;
        }

        return 4;
    }
    /**
     * Returns the (inventory, idle) pair to apply. The user's times are returned unchanged in
     * Normal mode or at level Normal. Otherwise they are replaced by the level's limit and delay
     * when their duty-cycle percentage exceeds the level's ratio, or equals it with an inventory
     * time above the limit. For example, 200 on and 100 idle give 200*100/300 = 66.7, so any level
     * whose ratio is below 66.7 yields (getLimit(), getDelay()).
     */
    private Pair<Integer,Integer> computeDutyCycleTimes() {
        int inventoryTime = antennaConfig.dwellTime;
        int idleTime = this.idleTime;

        if (dutyCycleMode == OptimizationMode.Normal) {
            return new Pair<>(inventoryTime, idleTime);
        }

        Sensitivity duty = dutyCycleLevel;
        if (duty == Sensitivity.Normal) {
            Logger.debugf(tag, "Normal duty cycle: [%d, %d]", inventoryTime, idleTime);
            return new Pair<>(inventoryTime, idleTime);
        }

        double dutyCycle = (double) (inventoryTime * 100) / (inventoryTime + idleTime);
        if ((dutyCycle > duty.getRatio()) || ((dutyCycle == dutyCycleLevel.getRatio()) && (inventoryTime > dutyCycleLevel.getLimit()))) {
            inventoryTime = dutyCycleLevel.getLimit();
            idleTime = dutyCycleLevel.getDelay();
        }

        Logger.debugf(tag, "%s duty cycle: [%d, %d]", dutyCycleLevel.name(), inventoryTime, idleTime);
        return new Pair<>(inventoryTime, idleTime);
    }
    /**
     * Packs the first three two-digit hex groups and the remaining tail into one int, big-endian:
     * "12345678" gives 0x12345678. Inputs shorter than seven characters make substring or
     * Integer.valueOf throw, and non-hex digits throw NumberFormatException. Access methods
     * substitute "00000000" for an empty password before calling it.
     */
    private int parsePassword(String accessPassword) {
        int password = 0;
        password = (Integer.valueOf(accessPassword.substring(0, 2), 16) & 0xFF);
        password = password << 8 | (Integer.valueOf(accessPassword.substring(2, 4), 16) & 0xFF);
        password = password << 8 | (Integer.valueOf(accessPassword.substring(4, 6), 16) & 0xFF);
        password = password << 8 | (Integer.valueOf(accessPassword.substring(6), 16) & 0xFF);
        return password;
    }
    private boolean isStopRequested(){
        return stopRequested;
    }

    /**
     * Maps a Q value onto the HT730 bands, lowest first. A Q at or below a level's minQ picks that
     * level. A Q between that level's minQ and maxQ keeps the level if it is already current, and
     * otherwise sets the next level up (VeryLow, Low, Medium, High, Normal). Anything above High's
     * maxQ gives Normal. For example, with the current level Medium, a Q inside Low's band leaves
     * Medium. priorLevel only controls the log.
     */
    private void updateHt730DutyCycle(Sensitivity priorLevel, int qValue) {
        if (qValue <= Sensitivity.HT730VeryLow.getMinQ()) {
            dutyCycleLevel = Sensitivity.HT730VeryLow;
        } else if (qValue <= Sensitivity.HT730VeryLow.getMaxQ()) {
            if (dutyCycleLevel != Sensitivity.HT730VeryLow) {
                dutyCycleLevel = Sensitivity.HT730Low;
            }
        } else if (qValue <= Sensitivity.HT730Low.getMinQ()) {
            dutyCycleLevel = Sensitivity.HT730Low;
        } else if (qValue <= Sensitivity.HT730Low.getMaxQ()) {
            if (dutyCycleLevel != Sensitivity.HT730Low) {
                dutyCycleLevel = Sensitivity.HT730Medium;
            }
        } else if (qValue <= Sensitivity.HT730Medium.getMinQ()) {
            dutyCycleLevel = Sensitivity.HT730Medium;
        } else if (qValue <= Sensitivity.HT730Medium.getMaxQ()) {
            if (dutyCycleLevel != Sensitivity.HT730Medium) {
                dutyCycleLevel = Sensitivity.HT730High;
            }
        } else if (qValue <= Sensitivity.HT730High.getMinQ()) {
            dutyCycleLevel = Sensitivity.HT730High;
        } else if (qValue <= Sensitivity.HT730High.getMaxQ()) {
            if (dutyCycleLevel != Sensitivity.HT730High) {
                dutyCycleLevel = Sensitivity.Normal;
            }
        } else {
            dutyCycleLevel = Sensitivity.Normal;
        }

        if (priorLevel != dutyCycleLevel) {
            Logger.debugf(tag, "Change HT730 duty cycle level: %s", dutyCycleLevel.name());
        }
    }
    /**
     * Applies the same banding as the HT730 method, but picks the table by power.
     * antennaConfig.powerLevel above 310 (a setPowerLevel value above 31) uses the RG768B levels;
     * anything else uses the RG768S levels.
     */
    private void updateRg768DutyCycle(Sensitivity priorLevel, int qValue) {
        if (antennaConfig.powerLevel > 310) {
            // RG768B high power
            if (qValue <= Sensitivity.RG768BVeryLow.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768BVeryLow;
            } else if (qValue <= Sensitivity.RG768BVeryLow.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768BVeryLow) {
                    dutyCycleLevel = Sensitivity.RG768BLow;
                }
            } else if (qValue <= Sensitivity.RG768BLow.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768BLow;
            } else if (qValue <= Sensitivity.RG768BLow.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768BLow) {
                    dutyCycleLevel = Sensitivity.RG768BMedium;
                }
            } else if (qValue <= Sensitivity.RG768BMedium.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768BMedium;
            } else if (qValue <= Sensitivity.RG768BMedium.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768BMedium) {
                    dutyCycleLevel = Sensitivity.RG768BHigh;
                }
            } else if (qValue <= Sensitivity.RG768BHigh.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768BHigh;
            } else if (qValue <= Sensitivity.RG768BHigh.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768BHigh) {
                    dutyCycleLevel = Sensitivity.Normal;
                }
            } else {
                dutyCycleLevel = Sensitivity.Normal;
            }
        } else {
            // RG768S low power
            if (qValue <= Sensitivity.RG768SVeryLow.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768SVeryLow;
            } else if (qValue <= Sensitivity.RG768SVeryLow.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768SVeryLow) {
                    dutyCycleLevel = Sensitivity.RG768SLow;
                }
            } else if (qValue <= Sensitivity.RG768SLow.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768SLow;
            } else if (qValue <= Sensitivity.RG768SLow.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768SLow) {
                    dutyCycleLevel = Sensitivity.RG768SMedium;
                }
            } else if (qValue <= Sensitivity.RG768SMedium.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768SMedium;
            } else if (qValue <= Sensitivity.RG768SMedium.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768SMedium) {
                    dutyCycleLevel = Sensitivity.RG768SHigh;
                }
            } else if (qValue <= Sensitivity.RG768SHigh.getMinQ()) {
                dutyCycleLevel = Sensitivity.RG768SHigh;
            } else if (qValue <= Sensitivity.RG768SHigh.getMaxQ()) {
                if (dutyCycleLevel != Sensitivity.RG768SHigh) {
                    dutyCycleLevel = Sensitivity.Normal;
                }
            } else {
                dutyCycleLevel = Sensitivity.Normal;
            }
        }

        if (priorLevel != dutyCycleLevel) {
            Logger.debugf(tag, "Change RG768 duty cycle level: %s", dutyCycleLevel.name());
        }
    }
    /**
     * Reads table rows 0 and 6 back from OEM data at 188 + row*3, three values per row, and
     * compares them with RUSSIA_CHANNELS; row 6 is read from address 206. 188 is the 0xBC base
     * that writeRadioChannels writes to. The first mismatch returns false; API errors become
     * RuntimeException.
     */
    private boolean matchesRussiaChannels() {
        Logger.info(tag, "Compare Radio Channels For Russia\n");
        int[][] channel = RadioChannelTables.RUSSIA_CHANNELS;
        int[] chTableRowId = new int[]{0,6};
        int size = chTableRowId.length;

        try {
            for (int i = 0; i < size; i++) {
                int[] expect = channel[chTableRowId[i]];
                int[] buff = RfidApi.RFIDMacReadOemData(readerHandle, 188 + (chTableRowId[i] * 3), 3);
                for (int j = 0; j < expect.length; j++) {
                    if (buff[j] != expect[j]) {
                        return false;
                    }
                }
            }
        } catch (RfidApi.RfidApiException apiEx) {
            throw new RuntimeException(apiEx);
        }
        return true;
    }
    /**
     * Same check as the Russia variant, for rows 0 and 5 of VIETNAM_CHANNELS; row 5 is read from
     * address 188 + 15 = 203.
     */
    private boolean matchesVietnamChannels() {
        Logger.info(tag, "Compare Radio Channels For Vietnam\n");
        int[][] channel = RadioChannelTables.VIETNAM_CHANNELS;
        int[] chTableRowId = new int[]{0,5};
        int size = chTableRowId.length;

        try {
            for (int i = 0; i < size; i++) {
                int[] expect = channel[chTableRowId[i]];
                int[] buff = RfidApi.RFIDMacReadOemData(readerHandle, 188 + (chTableRowId[i] * 3), 3);
                for (int j = 0; j < expect.length; j++) {
                    if (buff[j] != expect[j]) {
                        return false;
                    }
                }
            }
        } catch (RfidApi.RfidApiException apiEx) {
            throw new RuntimeException(apiEx);
        }
        return true;
    }
    /**
     * Reads register 0xB05, which the log names HST_RFTC_REVPWRTHRSH, and writes the value only
     * when it differs. API exceptions propagate: initModule logs them and carries on, while
     * recoverSettings counts them as a failed recovery.
     */
    private void setRevPowerThreshold(int value) {
        int originalValue = RfidApi.RFIDMacReadRegister(readerHandle, (short) 0xB05);
        if (originalValue != value) {
            Logger.verbose(tag, "Original HST_RFTC_REVPWRTHRSH value: " + originalValue + ", change to " + value);
            RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0xB05, value);
        }
        else {
            Logger.verbose(tag, "Original HST_RFTC_REVPWRTHRSH value: " + originalValue);
        }
    }
    /**
     * True as soon as one mask is enabled, whatever its pattern or length.
     */
    private boolean hasActiveMask() {
        if (selectMasks.size() > 0) {
            for (Map.Entry<Integer, SelectParams> entry : selectMasks.entrySet()) {
                if (entry.getValue().getEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Writes 50 channel-table rows to OEM data at 0xBC + i*3. Vietnam and Russia copy rows from
     * their tables; every other region sends zeros. A row whose first value is 0x03 is written as
     * all three values; any other row writes only its first value.
     */
    private void writeRadioChannels(RadioRegion region) {
        Logger.info(tag, "set radio channels to " + region.toString());
        int[] buff = new int[3];
        final int ROWS = 50;
        for (int i = 0 ; i < ROWS; i++) {
            switch (region) {
                case Vietnam:
                    buff[0] = RadioChannelTables.VIETNAM_CHANNELS[i][0];
                    buff[1] = RadioChannelTables.VIETNAM_CHANNELS[i][1];
                    buff[2] = RadioChannelTables.VIETNAM_CHANNELS[i][2];
                    break;
                case Russia:
                    buff[0] = RadioChannelTables.RUSSIA_CHANNELS[i][0];
                    buff[1] = RadioChannelTables.RUSSIA_CHANNELS[i][1];
                    buff[2] = RadioChannelTables.RUSSIA_CHANNELS[i][2];
                    break;
                default:
                    buff[0] = 0x00;
                    buff[1] = 0x00;
                    buff[2] = 0x00;
                    break;
            }
            int[] insert_buffer = null;
            if (buff[0] == 0x03) {
                insert_buffer = new int[] {buff[0], buff[1], buff[2]};
            }
            else{
                insert_buffer = new int[] {buff[0]};
            }
            try{
                RfidApi.RFIDMacWriteOemData(readerHandle,0xBC + i*3, insert_buffer);
            }
            catch(RfidApi.RfidApiException apiEx){
                throw new RuntimeException(apiEx);
            }
        }
    }
    /**
     * Replays the cache in a fixed order: both Q sets, antenna config with register 0x0306, tag
     * group, operation mode, idle register 0x0307, algorithm, link profile, then the reverse power
     * threshold. At applied level Normal the user's dwell and idle times are sent; otherwise
     * dwellTime and dutyIdleTime are sent. The first API error skips the rest and returns false.
     */
    private boolean recoverSettings(){
        Logger.warn(tag,"+++recoverySetting()");
        boolean isSuccess = false;
        try {
            RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 1, dynamicQParams);
            RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 0, fixedQParams);
            if(appliedDutyCycleLevel == Sensitivity.Normal) {
                RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
                RfidApi.RFIDMacWriteRegister(readerHandle, (short)0x0306, antennaConfig.dwellTime);
            }
            else{
                // Copies the duty-cycle dwell time into the cached config so that the pushed
                // antenna config agrees with register 0x0306.
                antennaConfig.dwellTime = dwellTime;
                RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
                RfidApi.RFIDMacWriteRegister(readerHandle, (short)0x0306, dwellTime);
            }
            RfidApi.RFID18K6CSetQueryTagGroup(readerHandle, tagGroup);
            RfidApi.RFIDRadioSetOperationMode(readerHandle, continuousMode ? 0 : 1);
            RfidApi.RFIDMacWriteRegister(readerHandle, (short)0x0307, appliedDutyCycleLevel == Sensitivity.Normal ? idleTime : dutyIdleTime);
            RfidApi.RFID18K6CSetCurrentSingulationAlgorithm(readerHandle, singulationAlgorithm.getCode());
            RfidApi.RFIDRadioSetCurrentLinkProfile(readerHandle, linkProfile);
            setRevPowerThreshold(40);
            isSuccess = true;
        }
        catch (RfidApi.RfidApiException rfidApiException){
            Logger.warn(tag, (RfidErrorMapper.fromRfidException(rfidApiException).getMessage()));
        }
        Logger.warn(tag, "---recoverySetting()");
        recoveryDone = true;
        return isSuccess;
    }
    /**
     * Used by the inventory thread to apply duty-cycle inventory times. Unlike setInventoryTime,
     * it has no high-power duty-cycle check. It updates the cached config, the port, register
     * 0x0306 and dwellTime, in that order.
     */
    private void setDwellTime(int value) throws ReaderException {
        validateDwellTime(value);
        antennaConfig.dwellTime = value;
        try {
            RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
            RfidApi.RFIDMacWriteRegister(readerHandle, (short)0x0306, value);
            dwellTime = value;
        } catch (RfidApi.RfidApiException e) {
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }

    /**
     * Creates a disabled default mask at the index if none exists. Setting a pattern does not
     * enable the mask, and nothing reaches the module until applySelectCriteria runs at the next
     * inventory or access command. bitLength becomes the criterion's count, independent of the
     * pattern's hex length.
     */
    public void setSelectMaskPattern(int index, String maskValue, int bitLength) throws ReaderException {
        validateMaskIndex(index);
        if (selectMasks.containsKey(index)) {
            SelectParams mask = selectMasks.get(index);
            mask.setMask(maskValue);
            mask.setLength(bitLength);
        } else {
            SelectParams mask = newDefaultMask();
            mask.setMask(maskValue);
            mask.setLength(bitLength);

            selectMasks.put(index, mask);
        }

        Logger.info(tag, "INFO. setMask6cPattern(%d, [%s], %d)", index, maskValue, bitLength);
    }
    /**
     * Same create-if-missing pattern; the target is sent as the select action's target when the
     * mask is applied.
     */
    public void setSelectMaskTarget(int index, SelectState selectState) throws ReaderException {
        validateMaskIndex(index);
        if (selectMasks.containsKey(index)) {
            SelectParams mask = selectMasks.get(index);
            mask.setTarget(selectState);
        } else {
            SelectParams mask = newDefaultMask();
            mask.setTarget(selectState);
            selectMasks.put(index, mask);
        }

        Logger.info(tag, "INFO. setMask6cTarget(%d, %s)", index, selectState);
    }
    /**
     * Unlike the other mask setters, this also updates the tag group's selected field right away
     * through updateSelectMaskState, so tagGroup must already be loaded.
     */
    public void setSelectMaskEnabled(int index, boolean enable) throws ReaderException {
        validateMaskIndex(index);
        if (selectMasks.containsKey(index)) {
            SelectParams mask = selectMasks.get(index);
            mask.setEnabled(enable);
        } else {
            SelectParams mask = newDefaultMask();
            mask.setEnabled(enable);
            selectMasks.put(index, mask);
        }

        updateSelectMaskState();

        Logger.info(tag, "INFO. setMask6cUsed(%d, %s)", index, enable);
    }
    /**
     * The cache is updated only after the module accepts the profile, so a rejected profile leaves
     * linkProfile unchanged.
     */
    public void setLinkProfile(int profile) throws ReaderException {
        validateLinkProfile(profile);

        try {
            RfidApi.RFIDRadioSetCurrentLinkProfile(readerHandle, profile);
            linkProfile = profile;
        } catch (RfidApi.RfidApiException e) {
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }
    /**
     * Accepts 11..33 and stores ten times the value, so 30 becomes 300. Above 31 it refuses when
     * dwellTime/(dwellTime+dutyIdleTime) exceeds 0.5: 200 and 100 give 0.667, so 32 fails with
     * ParamError while 31 passes. If both times are 0 the ratio is NaN and the check does not
     * trigger.
     */
    public void setPowerLevel(int powerLevel) throws ReaderException {
        if ((powerLevel < 11) || (powerLevel > 33)) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
        // antennaPortConfig is the same object as antennaConfig, so the assignment below edits the
        // cache directly; the catch puts the old power back.
        RfidApi.RfidAntennaPortConfig antennaPortConfig = antennaConfig;
        int originalPowerLevel = antennaPortConfig.powerLevel;
        double dutyCycle = (double) dwellTime / (double) (dwellTime + dutyIdleTime);
        if ((powerLevel > 31) && (dutyCycle > 0.5)) {
            throw (new ReaderException(ResultCode.ParamError));
        }

        antennaPortConfig.powerLevel = (powerLevel * 10);

        try {
            RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
        } catch (RfidApi.RfidApiException e) {
            antennaConfig.powerLevel = originalPowerLevel;
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }
    /**
     * Accepts only regions that getSupportedRegions lists for the current SKU status. It writes a
     * region code to OEM data at 157 and then resets the MAC. Leaving Vietnam or Russia, or
     * entering one of them, rewrites the channel table first. Taiwan and China give NotSupported
     * even if listed.
     */
    public void setRegion(RadioRegion region) throws ReaderException {
        // Region code sent to the module. USA and Vietnam share 0, Europe and Russia share 1, and
        // Japan is 2, which is why getRegion tells the pairs apart by reading the channel table.
        int[] rTableRegion = {0}; // default USA
        // The list comes from the SKU status that getSku stores. With an unknown status it is
        // empty, so every region is refused.
        List<RadioRegion> supportedRegions = new ArrayList<>(Arrays.asList(getSupportedRegions()));
        if (supportedRegions.contains(region)) {
            RadioRegion originalRegion = getRegion();

            switch (region) {
                case USA:
                    rTableRegion[0] = 0;
                    // Only a move away from Vietnam or Russia rewrites the table. For USA, Japan
                    // and Europe, writeRadioChannels sends zeros through its default branch.
                    if ((originalRegion == RadioRegion.Vietnam) || (originalRegion == RadioRegion.Russia)) {
                        writeRadioChannels(RadioRegion.USA);
                    }
                    break;
                case Japan:
                    rTableRegion[0]= 2;
                    if ((originalRegion == RadioRegion.Vietnam) || (originalRegion == RadioRegion.Russia)) {
                        writeRadioChannels(RadioRegion.Japan);
                    }
                    break;
                case Europe:
                    rTableRegion[0] = 1;
                    if ((originalRegion == RadioRegion.Vietnam) || (originalRegion == RadioRegion.Russia)) {
                        writeRadioChannels(RadioRegion.Europe);
                    }
                    break;
                case Vietnam:
                    rTableRegion[0] = 0;
                    if (originalRegion != RadioRegion.Vietnam) {
                        writeRadioChannels(RadioRegion.Vietnam);
                    }
                    break;
                case Russia:
                    rTableRegion[0] = 1;
                    if (originalRegion != RadioRegion.Russia) {
                        writeRadioChannels(RadioRegion.Russia);
                    }
                    break;
                case Taiwan:
                case China:
                default:
                    throw new ReaderException(ResultCode.NotSupported);
            }

            try {
                RfidApi.RFIDMacWriteOemData(readerHandle, 157,rTableRegion );
                RfidApi.RFIDMacReset(readerHandle, 0);
            } catch (RfidApi.RfidApiException e) {
                throw new ReaderException(RfidErrorMapper.fromRfidException(e));
            }

        } else {
            Logger.errorf(tag, "ERROR. setRegion() - Not Support [%s]", ResultCode.NotSupported);
            throw new ReaderException(ResultCode.NotSupported);
        }
    }
    /**
     * Turns every enabled mask into one criterion and pushes the set. For an EPC mask with pointer
     * 16, for instance, the offset sent is 48. If the map is empty or no mask is enabled, the
     * module's criteria are cleared instead. API errors come back as mapped result codes rather
     * than exceptions.
     */
    protected ResultCode applySelectCriteria() {
        if (selectMasks.size() > 0) {
            List<RfidApi.Rfid18K6CSelectCriterion> active = new ArrayList<RfidApi.Rfid18K6CSelectCriterion>();

            for (Map.Entry<Integer, SelectParams> entry : selectMasks.entrySet()) {
                SelectParams mask = entry.getValue();
                if (mask.getEnabled()) {
                    RfidApi.Rfid18K6CSelectCriterion selectCriterion = new RfidApi.Rfid18K6CSelectCriterion();
                    selectCriterion.action = new RfidApi.Rfid18K6CSelectAction();
                    selectCriterion.action.action = mask.getAction().getCode();
                    selectCriterion.action.enableTruncate = 0;
                    selectCriterion.action.target = mask.getTarget().getCode();
                    selectCriterion.mask = new RfidApi.Rfid18K6CSelectMask();
                    selectCriterion.mask.bank = mask.getBank().getCode();
                    selectCriterion.mask.count = mask.getLength();
                    if (mask.getBank() == MemoryBank.EPC) {
                        selectCriterion.mask.offset = 32 + mask.getPointer(); // ignores CRC16 and PC word
                    } else {
                        selectCriterion.mask.offset = mask.getPointer();
                    }
                    // The hex pattern becomes the mask bytes, while count keeps the bit length set
                    // separately through setSelectMaskPattern.
                    selectCriterion.mask.mask = NumericStrings.hexToBytes(mask.getMask());
                    active.add(selectCriterion);
                }
            }
            if (active.size() > 0) {
                RfidApi.Rfid18K6CSelectCriteria selectCriteria = new RfidApi.Rfid18K6CSelectCriteria();
                selectCriteria.pCriteria = new RfidApi.Rfid18K6CSelectCriterion[active.size()];
                for (int i = 0; i < active.size(); i++) {
                    Logger.errorf(tag, "Select Criterion Count: %d, Offset: %d, Mask: %s",
                            active.get(i).mask.count, active.get(i).mask.offset, HexConverter.toHexString(active.get(i).mask.mask) );
                    selectCriteria.pCriteria[i] = active.get(i);
                }
                try {
                    // Criteria go to the module in the map's iteration order.
                    // updateSelectMaskState then sets the tag group's selected field to match, and
                    // that step can throw RuntimeException, which the catch here does not cover.
                    RfidApi.RFID18K6CSetSelectCriteria(readerHandle, selectCriteria, 0);
                    updateSelectMaskState();
                } catch (RfidApi.RfidApiException e) {
                    return RfidErrorMapper.fromRfidException(e);
                }
            } else {
                return clearSelectCriteria();
            }
        } else {
            return clearSelectCriteria();
        }

        return ResultCode.NoError;
    }
    /**
     * Sets the start Q on both sets and widens the dynamic range to include it: with min 2, max 8
     * and start 10, max becomes 10 while min stays 2. The fixed Q value follows the start Q. If
     * either push fails, the cached Q fields are reset before the mapped ReaderException is
     * thrown.
     */
    public void setStartQ(int startQValue) throws ReaderException {
        int originalStartQ = dynamicQParams.startQValue;
        int originalMaxQ = dynamicQParams.maxQValue;
        int originalMinQ = dynamicQParams.minQValue;
        dynamicQParams.startQValue = startQValue;
        if (startQValue < originalMinQ) {
            dynamicQParams.minQValue = startQValue;
        }
        if (startQValue > originalMaxQ) {
            dynamicQParams.maxQValue = startQValue;
        }
        fixedQParams.qValue = startQValue;

        try {
            RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 1, dynamicQParams);
            RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 0, fixedQParams);
        } catch (RfidApi.RfidApiException e) {
            dynamicQParams.startQValue = originalStartQ;
            dynamicQParams.maxQValue = originalMaxQ;
            dynamicQParams.minQValue = originalMinQ;
            fixedQParams.qValue = originalStartQ;
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }
    /**
     * Writes the same 0/1 toggle flag into both Q sets and pushes them. On failure both caches
     * take the dynamic set's previous value.
     */
    public void setToggleTarget(boolean toggleTarget) throws ReaderException {
        int originalToggleTarget = dynamicQParams.toggleTarget;
        dynamicQParams.toggleTarget = toggleTarget ? 1 : 0;
        fixedQParams.toggleTarget = toggleTarget ? 1 : 0;

        try {
            RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 1, dynamicQParams);
            RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 0, fixedQParams);
        } catch (RfidApi.RfidApiException e) {
            dynamicQParams.toggleTarget = originalToggleTarget;
            fixedQParams.toggleTarget = originalToggleTarget;
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }
    /**
     * Delegates the format check to PasswordChecker. On failure it stores the code in connection
     * and rethrows with it, so callers can build their AccessResult from connection.getResult().
     */
    protected void assertPassword(String accessPassword) throws ReaderException {
        try {
            PasswordChecker.assertPassword(accessPassword);
        } catch (ReaderException ex) {
            connection.setResult(ex.getCode());
            throw new ReaderException(connection.getResult());
        }
    }
    @SneakyThrows
    protected void validateMaskIndex(int index) {
        if (index >= 2) {
            connection.setResult(ResultCode.OutOfRange);
            Logger.warn(tag, "ERROR. assertSelectMask() - Failed to out of range");
            throw new ReaderException(connection.getResult());
        }
    }
    /**
     * Sends an empty criteria array, which applySelectCriteria uses when no mask is enabled;
     * errors come back as mapped codes.
     */
    protected ResultCode clearSelectCriteria() {
        RfidApi.Rfid18K6CSelectCriteria selectCriteria = new RfidApi.Rfid18K6CSelectCriteria();
        selectCriteria.pCriteria = new RfidApi.Rfid18K6CSelectCriterion[0];
        try {
            RfidApi.RFID18K6CSetSelectCriteria(readerHandle, selectCriteria, 0);
            return ResultCode.NoError;
        } catch (RfidApi.RfidApiException e) {
            return RfidErrorMapper.fromRfidException(e);
        }
    }
    /**
     * Returns a disabled mask with target SL, action AB and the EPC bank; the other mask setters
     * fill in the remaining fields one at a time.
     */
    protected SelectParams newDefaultMask() {
        return new SelectParams(false, SelectState.SL, MatchAction.AB, MemoryBank.EPC, 0, "", 0);
    }
    /**
     * Pushes the select criteria first. On failure listeners get Stop with that code and no thread
     * starts. On success a new InventoryThread is started and listeners get an Inventory event
     * with NoError at once, before any tag has been read.
     */
    public ResultCode startInventory() {
        ResultCode result = applySelectCriteria();
        if (result != ResultCode.NoError) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
            return result;
        }
        InventoryThread inventoryThread = new InventoryThread(this);
        inventoryThread.start();
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Inventory.getCode(), result.getCode());
        return result;
    }
    @Override
    public void dispatch(int e, Object arg) {
        ResultCode result = ResultCode.NoError;
        ReaderCommand op = ReaderCommand.Stop;
        String epc;

        EventType eventType = EventType.fromCode(e);
        switch(eventType) {
            case AccessResult:
                if (handler != null) {
                    // The TagInfo supplies the EPC and TID as hex, the result code and the
                    // originating command for the handler.
                    TagInfo ti = (TagInfo) arg;
                    epc = ti.getEpcHex();
                    result = ti.getKind();
                    op = ti.getSource();
                    String tid = ti.getTidHex();
                    handler.onCardEvent(result, op, epc, tid, arg);
                    Logger.info(tag, "INFO. PumpEvent([%s], [%s])", eventType, arg);
                }
                break;
            case ReadTag:
                if (handler != null) {
                    TagReading trd = (TagReading) arg;
                    epc = trd.getEpcHex();
                    // Each tag reading is passed to the handler's onError with its hex EPC and the
                    // TagReading itself.
                    handler.onError(epc, arg);
                    Logger.log(tag, 7, "INFO. PumpEvent([%s], [%s])", eventType, arg);
                }
                break;
            case ChangeDutyCycle:
                if (dutyCycleMode == OptimizationMode.Optimized) {
                    Sensitivity priorLevel = dutyCycleLevel;
                    // arg is unboxed as an Integer Q value. The chosen band table depends on
                    // chipType and, for RG768, on the current power level.
                    int qValue = (Integer) arg;
                    switch (chipType) {
                        case HT730:
                            updateHt730DutyCycle(priorLevel, qValue);
                            break;
                        default:
                            updateRg768DutyCycle(priorLevel, qValue);
                    }

                }
                break;
            case RecoverSetting:
                // Cleared first so that an inventory thread waiting after a failed recovery
                // resumes only after this run finishes.
                recoveryDone = false;
                recoverSettings();
                break;
            default:
                Logger.info(tag, "INFO. PumpEvent([%s], [%s])", eventType, arg);
                break;
        }
    }

    /**
     * Same 11..33 bounds that setPowerLevel and setConfig enforce.
     */
    public Pair<Integer,Integer> getPowerRange(){
        return new Pair<Integer, Integer>(11, 33);
     }
    /**
     * Maps the module's region code to a RadioRegion. Code 0 becomes Vietnam when the Vietnam
     * channel rows match and USA otherwise. Code 1 becomes Russia or Europe the same way. Code 2
     * is Japan, and any other code is Unknown. The channel checks throw RuntimeException on API
     * errors.
     */
    public RadioRegion getRegion() throws ReaderException {
        int version = 0;
        try {
            version = RfidApi.RFIDMacGetRegion(readerHandle);
        } catch (RfidApi.RfidApiException e) {
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }

        RadioRegion region = RadioRegion.Unknown;
        switch (version) {
            case 0:
                if (matchesVietnamChannels()) {
                    region = RadioRegion.Vietnam;
                }
                else {
                    region = RadioRegion.USA;
                }
                break;
            case 1:
                if(matchesRussiaChannels()) {
                    region = RadioRegion.Russia;
                }
                else {
                    region = RadioRegion.Europe;
                }
                break;
            case 2:
                region = RadioRegion.Japan;
                break;
        }

        return region;
    }
    /**
     * Reads the SKU from OEM data at 9: 2 means EU and 3 means US/JP. A read error is only logged.
     * When the code gives neither, the SKU is derived from the region: Europe and Russia mean EU,
     * the listed others mean US/JP, and Unknown stays Unknown.
     */
    public Region getSku() throws ReaderException {
        Region r = Region.Unknown;
        try {
            int buff[] = RfidApi.RFIDMacReadOemData(readerHandle, 9, 1);
            int value = buff[0];
            if (value == 2) {
                r = Region.EU;
            } else if (value == 3) {
                r = Region.USJP;
            }
        } catch (RfidApi.RfidApiException e) {
            Logger.errorf(tag,"getSKU() Exception: %s", e.getMessage());
        }

        if(r == Region.Unknown){
            RadioRegion region = getRegion();
            switch (region) {
                case Europe:
                case Russia:
                    r = Region.EU;
                    break;
                case USA:
                case Vietnam:
                case China:
                case Japan:
                case Taiwan:
                    r = Region.USJP;
                    break;
            }
        }
        // The stored status drives getSupportedRegions, and through it which regions setRegion
        // accepts.
        setStatus(r);
        return r;
    }
    /**
     * Writes 11 to register 0x0100 and 0x00080000 to 0x0101, issues radio command 4 with a
     * callback that ignores packets, waits 10 ms, and returns register 0xB06 as a double. The
     * value is the raw register content, with no scaling applied.
     */
    public double measureSignalLevel() throws ReaderException {
        try{
            RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0x0100, 11);
            RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0x0101, 0x00080000);

            RfidApi.RfidIssueRadioCommandParms issueRadioCommandParms = new RfidApi.RfidIssueRadioCommandParms();
            issueRadioCommandParms.command = 0x00000004;
            issueRadioCommandParms.pCallback = new NoOpPacketCallback();
            RfidApi.RFIDRadioIssueCommand(readerHandle, issueRadioCommandParms);

            // Wait for the measurement to complete
            ThreadUtil.pause(10);
            return RfidApi.RFIDMacReadRegister(readerHandle, (short)0xB06);
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new ReaderException(RfidErrorMapper.fromRfidException(apiEx));
        }
    }
    public  String getFirmwareVersion() throws ReaderException {
        try{
            RfidApi.RfidVersion v = new RfidApi.RfidVersion();
            RfidApi.RFIDMacGetVersion(readerHandle, v);
            String verstr = String.format("%s.%s.%s.%s", v.major,v.minor,v.maintenance,v.release);
            Logger.info(tag, "INFO. Version : [%s]", verstr);
            return verstr;
        }
        catch(RfidApi.RfidApiException apiEx){
            throw new ReaderException(RfidErrorMapper.fromRfidException(apiEx));
        }
    }

    /**
     * Order matters here. Region and SKU come first, so that setRegion sees the supported
     * regions. All cached radio state is read before any setter runs, because the setters write
     * antennaConfig and read its powerLevel. Any failed step returns false and skips the rest.
     * Only a failure setting the reverse power threshold is tolerated.
     */
    public boolean initModule() {
        // Initialize region
        try {
            RadioRegion region = getRegion();
            Region sku = getSku();
            // Only an Unknown region triggers a write. The SKU then picks Europe for EU and
            // defaultRegion otherwise, and the MAC reset inside setRegion follows.
            if(region == RadioRegion.Unknown){
                Logger.warn(this.tag,"Get unknown region");
                switch(sku)
                {
                    case USJP:
                        Logger.warn(this.tag,"Get US/JP SKU, set region: " + defaultRegion);
                        setRegion(defaultRegion);
                        break;
                    case EU:
                        Logger.warn(this.tag,"Get EU SKU, set region: " + RadioRegion.Europe);
                        setRegion(RadioRegion.Europe);
                        break;
                    case Unknown:
                        Logger.warn(this.tag,"Get unknown SKU, set to default region: " + defaultRegion);
                        setRegion(defaultRegion);
                        break;
                    default:
                        break;
                }
            }
        } catch (ReaderException e) {
            Logger.exception(tag, e, "ERROR. initModule() - Failed to initial region");
            return false;
        }

        try {
            // The returned parameter object is cast to the dynamic-Q type for selector 1 and the
            // fixed-Q type for selector 0 below; the setters later mutate these objects in place.
            dynamicQParams = (RfidApi.Rfid18K6CSingulationDynamicQParms) RfidApi.RFID18K6CGetSingulationAlgorithmParameters(readerHandle, 1);
        } catch (RfidApi.RfidApiException e) {
            Logger.warn(this.tag,"Get dynamic Q params fail: " + RfidErrorMapper.fromRfidException(e).getMessage());
            return false;
        }

        try {
            fixedQParams = (RfidApi.Rfid18K6CSingulationFixedQParms) RfidApi.RFID18K6CGetSingulationAlgorithmParameters(readerHandle, 0);
        } catch (RfidApi.RfidApiException e) {
            Logger.warn(this.tag,"Get fixed Q params fail: " + RfidErrorMapper.fromRfidException(e).getMessage());
            return false;
        }

        try {
            tagGroup = new RfidApi.Rfid18K6CTagGroup();
            RfidApi.RFID18K6CGetQueryTagGroup(readerHandle, tagGroup);
        } catch (RfidApi.RfidApiException e) {
            Logger.warn(this.tag,"Get tag group fail: " + RfidErrorMapper.fromRfidException(e).getMessage());
            return false;
        }

        try {
            antennaConfig = new RfidApi.RfidAntennaPortConfig();
            RfidApi.RFIDAntennaPortGetConfiguration(readerHandle, 0, antennaConfig);
        } catch (RfidApi.RfidApiException e) {
            Logger.warn(this.tag,"Get antenna port config fail: " + RfidErrorMapper.fromRfidException(e).getMessage());
            return false;
        }

        try{
            continuousMode = isContinuousMode();
        }
        catch(ReaderException e){
            Logger.warn(this.tag,"Get continuous mode fail: " + e.getMessage());
            return false;
        }
        try {
            idleTime = getIdleTime();
        }
        catch(ReaderException e){
            Logger.warn(this.tag,"Get idle time fail: " + e.getMessage());
            return false;
        }

        // Clamps into validateIdleTime's 0..500 range, so a raw 600 becomes 500. setIdleTime's
        // power check runs while dwellTime is still 0, which gives a ratio of 0, or NaN when idle
        // is also 0, so it does not reject.
        if (idleTime < 0) {
            idleTime = 0;
        }
        else if (idleTime > 500) {
            idleTime = 500;
        }
        try {
            setIdleTime(idleTime);
        }
        catch(ReaderException e){
            Logger.warn(this.tag,"Set idle time fail: " + e.getMessage());
            return false;
        }

        try{
            singulationAlgorithm = getSingulationAlgorithm();
        }
        catch(ReaderException e){
            Logger.warn(this.tag,"Get algorithm fail: " + e.getMessage());
            return false;
        }
        try {
            linkProfile = getLinkProfile();
        }
        catch(ReaderException e){
            Logger.warn(this.tag,"Get module profile fail: " + e.getMessage());
            return false;
        }

        // These cache edits reach the module only through the pushes that follow: setInventoryTime
        // sends antennaConfig and setStartQ sends fixedQParams. That is why they must come before
        // those calls.
        antennaConfig.numberInventoryCycles = 0;
        fixedQParams.repeatUntilNoTags = 0;

        // Clamps into 40..500 so that setInventoryTime's validation passes; a module dwell time of
        // 20 becomes 40.
        int defaultValue = antennaConfig.dwellTime;
        if (defaultValue < 40) {
            defaultValue = 40;
        }
        else if (defaultValue > 500) {
            defaultValue = 500;
        }
        try {
            setInventoryTime(defaultValue);
        } catch (ReaderException e) {
            Logger.exception(tag, e, "ERROR. initModule() - Failed to initial inventory time");
            return false;
        }

        try {
            // Re-sending the current start Q pushes both Q sets, including the repeatUntilNoTags
            // change; min and max stay unchanged because the value is already inside them.
            setStartQ(dynamicQParams.startQValue);
        } catch (ReaderException e) {
            Logger.exception(tag, e, "ERROR. initModule() - Failed to initial start Q");
            return false;
        }

        try {
            // Re-pushes the current toggle setting, treating any positive module value as on.
            setToggleTarget(dynamicQParams.toggleTarget > 0);
        } catch (ReaderException e) {
            Logger.exception(tag, e, "ERROR. initModule() - Failed to initial toggle target");
            return false;
        }

        // A failure here is logged but does not fail initialisation.
        try{
            setRevPowerThreshold(40);
        } catch (RfidApi.RfidApiException e) {
            Logger.exception(tag, e, "ERROR. initModule() - Failed to set HST_RFTC_REVPWRTHRSH");
        }
        return true;
    }
    /**
     * Sets the stop flag before cancelling, so that when the inventory command returns the thread
     * sees a requested stop and exits instead of recovering. The flag stays set even if the cancel
     * call fails.
     */
    public ResultCode cancelOperation() {
        try {
            setStopRequested(true);
            RfidApi.RFIDRadioCancelOperation(readerHandle, 0);
            radioRunning = false;
        } catch (RfidApi.RfidApiException e) {
            Logger.warn(tag, e.getMessage());
            return RfidErrorMapper.fromRfidException(e);
        }

        return ResultCode.NoError;
    }

    /**
     * EU status allows Europe and Russia, US/JP allows USA, Japan and Vietnam, and anything else
     * gives an empty array; the status comes from getSku.
     */
    public RadioRegion[] getSupportedRegions() {
        RadioRegion[] usjp_set = {RadioRegion.USA, RadioRegion.Japan, RadioRegion.Vietnam};
        RadioRegion[] eu_set = {RadioRegion.Europe, RadioRegion.Russia};

        RadioRegion[] result;
        switch(getStatus()){
            case EU:
                result = new RadioRegion[2];
                System.arraycopy(eu_set, 0, result, 0, 2);
                break;
            case USJP:
                result = new RadioRegion[3];
                System.arraycopy(usjp_set, 0, result, 0, 3);
                break;
            case Unknown:
            default:
                result = new  RadioRegion[0];
                break;
        }
        return result;
    }
    /**
     * Every later RfidApi call, including those of a running inventory thread, uses the new
     * handle.
     */
    public void setHandle(int handle) {
        this.readerHandle = handle;
    }

    /**
     * data is hex in whole 16-bit words and must be non-empty with a length that is a multiple of
     * 4, so "ABC" gives ParamError. offset goes to the module unchanged. The access result arrives
     * through the callback at command end, before the Stop that follows the call.
     */
    public ResultCode writeMemory(MemoryBank bank, int offset, String data, String accessPassword) {
        try{
            assertPassword(accessPassword);
        } catch(ReaderException ex) {
            Logger.exception(tag, ex, "ERROR. writeMemory() - Failed to assert password");
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.WriteMemory,bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }

        if (NumericStrings.isNullOrEmpty(data)) {
            Logger.warn(tag, "ERROR. writeMemory() - Data is empty");
            ResultCode txcode = ResultCode.ParamError;
            connection.setResult(txcode);
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.WriteMemory,bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }
        else if (data.length() % 4 != 0) {
            Logger.errorf(tag, "ERROR. writeMemory([%s]) - Data length is not correct", data);
            ResultCode txcode = ResultCode.ParamError;
            connection.setResult(txcode);
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.WriteMemory,bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }

        ResultCode result = applySelectCriteria();
        if (result != ResultCode.NoError) {
            TagInfo ti = new TagInfo(null, null, result, ReaderCommand.WriteMemory,bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
            return result;
        }

        // An empty password becomes eight zeros after assertPassword has run, so parsePassword
        // gets 0 instead of failing on an empty string.
        if (NumericStrings.isNullOrEmpty(accessPassword)) {
            accessPassword = "00000000";
        }

        byte[] bData = NumericStrings.hexToBytes(data);
        short[] nData = new short[bData.length / 2];
        for (int i = 0 ; i < nData.length; i++) {
            // Combines byte pairs big-endian into words: "ABCD1234" gives bytes AB CD 12 34 and
            // words 0xABCD and 0x1234. The high byte's sign extension is masked off by 0xFFFFFF00
            // before the OR.
            nData[i] = (short)((((short)bData[2*i+0]) << 8 & 0xFFFFFF00) | (bData[2*i+1] & 0xFF));
        }

        RfidApi.Rfid18K6CWriteParms writeParms = new RfidApi.Rfid18K6CWriteParms();
        RfidApi.Rfid18K6CWriteSequentialCmdParms parms = new RfidApi.Rfid18K6CWriteSequentialCmdParms();
        parms.bank = bank.getCode();
        // One word per four hex digits, so "ABCD1234" writes 2 words.
        parms.count = (short)(data.length() / 4);
        parms.offset = (short)offset;
        parms.pData = nData;
        writeParms.writeCmdParms = parms;
        writeParms.writeType = 0;
        writeParms.accessPassword = parsePassword(accessPassword);
        writeParms.common = new RfidApi.Rfid18K6CCommonParms();
        writeParms.common.pCallback = new ReaderPacketCallback(null, this, TagOperation.WriteMemory6c, bank);
        writeParms.common.tagStopCount = 0;

        try {
            // The select flag is 1 here regardless of whether a mask is enabled, whereas inventory
            // passes 1 only when one is.
            RfidApi.RFID18K6CTagWrite(readerHandle, writeParms, 1);
        } catch (RfidApi.RfidApiException e) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), RfidErrorMapper.fromRfidException(e).getCode());
            return RfidErrorMapper.fromRfidException(e);
        }
        // Stop is dispatched with NoError once the call returns; the AccessResult with the tag's
        // status comes from ReaderPacketCallback at command end.
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
        return result;
    }
    /**
     * Same flow as writeMemory without data checks; offset and count are narrowed to short and
     * sent as they are. Read data arrives in the AccessResult built from the tag access packet.
     */
    public ResultCode readMemory(MemoryBank bank, int offset, int count, String password) {
        try{
            assertPassword(password);
        } catch(ReaderException ex) {
            Logger.exception(tag, ex, "ERROR. readMemory() - Failed to assert password");
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.ReadMemory,bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }

        ResultCode result = applySelectCriteria();
        if (result != ResultCode.NoError) {
            TagInfo ti = new TagInfo(null, null, result, ReaderCommand.ReadMemory,bank);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
            return result;
        }
        String accessPassword = password;
        if (NumericStrings.isNullOrEmpty(accessPassword)) {
            accessPassword = "00000000";
        }
        RfidApi.Rfid18K6CReadParms parms = new RfidApi.Rfid18K6CReadParms();
        parms.readCmdParms = new RfidApi.Rfid18K6CReadCmdParms();
        parms.readCmdParms.bank = bank.getCode();
        parms.readCmdParms.count = (short)count;
        parms.readCmdParms.offset = (short)offset;
        parms.accessPassword = parsePassword(accessPassword);
        parms.common = new RfidApi.Rfid18K6CCommonParms();
        parms.common.pCallback = new ReaderPacketCallback(null, this, TagOperation.ReadMemory6c, bank);
        parms.common.tagStopCount = 0;

        try {
            RfidApi.RFID18K6CTagRead(readerHandle, parms, 1);
        } catch (RfidApi.RfidApiException e) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), RfidErrorMapper.fromRfidException(e).getCode());
            return RfidErrorMapper.fromRfidException(e);
        }
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
        return result;
    }

    /**
     * Refuses an empty or all-zero password with ZeroKillPassword before any radio traffic. The
     * password itself is sent as the kill password, not as an access password.
     */
    public ResultCode killTag(String password){
        try{
            assertPassword(password);
        } catch(ReaderException ex) {
            Logger.exception(tag, ex, "ERROR. killTag() - Failed to assert password");
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.Kill,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }

        // "00000000" is refused here even though it passes assertPassword, so the empty-password
        // substitution used by read and write never applies to kill.
        if (NumericStrings.isNullOrEmpty(password) || password.equals("00000000")) {
            // Do not support kill tag with empty password
            connection.setResult(ResultCode.ZeroKillPassword);
            Logger.errorf(tag, "ERROR. killTag([%s]) - Failed to assert password", password);
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.Kill,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), connection.getResult().getCode());
            return txcode;
        }

        ResultCode result = applySelectCriteria();
        if (result != ResultCode.NoError) {
            TagInfo ti = new TagInfo(null, null, result, ReaderCommand.Kill,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
            return result;
        }

        RfidApi.Rfid18K6CKillParms parms = new RfidApi.Rfid18K6CKillParms();
        parms.killCmdParms = new RfidApi.Rfid18K6CKillCmdParms();
        parms.killCmdParms.killPassword = parsePassword(password);
        parms.common = new RfidApi.Rfid18K6CCommonParms();
        parms.common.pCallback = new ReaderPacketCallback(null, this, TagOperation.Kill, null);
        parms.common.tagStopCount = 0;

        try {
            RfidApi.RFID18K6CTagKill(readerHandle, parms, 1);
        } catch (RfidApi.RfidApiException e) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), RfidErrorMapper.fromRfidException(e).getCode());
            return RfidErrorMapper.fromRfidException(e);
        }
        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
        return result;
    }

    /**
     * Issues a non-permanent lock. lockConfig slots map as: slot1 to the access password, slot0 to
     * the kill password, slot2 to EPC, slot3 to TID and slot4 to user memory. An empty or all-zero
     * password is refused with InvalidPassword.
     */
    public ResultCode lockTag(LockConfig lockConfig, String accessPassword) {
        try{
            assertPassword(accessPassword);
        } catch(ReaderException ex) {
            Logger.exception(tag, ex, "ERROR. lock() - Failed to assert password");
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.Lock,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }

        if (NumericStrings.isNullOrEmpty(accessPassword) || accessPassword.equals("00000000")) {
            // Do not support lock tag with empty password
            connection.setResult(ResultCode.InvalidPassword);
            Logger.errorf(tag, "ERROR. lock([%s]) - Failed to assert password", accessPassword);
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.Lock,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), connection.getResult().getCode());
            return txcode;
        }

        ResultCode result = applySelectCriteria();
        if (result != ResultCode.NoError) {
            TagInfo ti = new TagInfo(null, null, result, ReaderCommand.Lock,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
            return result;
        }
        RfidApi.Rfid18K6CLockParms parms = new RfidApi.Rfid18K6CLockParms();
        parms.lockCmdParms = new RfidApi.Rfid18K6CLockCmdParms();
        parms.lockCmdParms.permissions = new RfidApi.Rfid18K6CTagPerm();
        parms.lockCmdParms.permissions.accessPasswordPermissions = toLockPermission(lockConfig.getSlot1(), false);
        parms.lockCmdParms.permissions.killPasswordPermissions = toLockPermission(lockConfig.getSlot0(), false);
        parms.lockCmdParms.permissions.epcMemoryBankPermissions = toLockPermission(lockConfig.getSlot2(), false);
        parms.lockCmdParms.permissions.tidMemoryBankPermissions = toLockPermission(lockConfig.getSlot3(), false);
        parms.lockCmdParms.permissions.userMemoryBankPermissions = toLockPermission(lockConfig.getSlot4(), false);
        parms.accessPassword = parsePassword(accessPassword);
        parms.common = new RfidApi.Rfid18K6CCommonParms();
        parms.common.pCallback = new ReaderPacketCallback(null, this, TagOperation.Lock, null);
        parms.common.tagStopCount = 0;

        try {
            RfidApi.RFID18K6CTagLock(readerHandle, parms, 1);
        } catch (RfidApi.RfidApiException e) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), RfidErrorMapper.fromRfidException(e).getCode());
            return RfidErrorMapper.fromRfidException(e);
        }

        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
        return result;
    }

    /**
     * Same as lockTag but with forever=true, so Lock sends 3 and Unlock sends 1. The callback
     * labels every result of this command PermaLock.
     */
    public ResultCode permaLockTag(LockConfigCopy lockConfig, String accessPassword) {
        try{
            assertPassword(accessPassword);
        } catch(ReaderException ex) {
            Logger.exception(tag, ex, "ERROR. permaLock() - Failed to assert password");
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.PermaLock,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), txcode.getCode());
            return txcode;
        }

        if (NumericStrings.isNullOrEmpty(accessPassword) || accessPassword.equals("00000000")) {
            // Do not support lock tag with empty password
            connection.setResult(ResultCode.InvalidPassword);
            Logger.errorf(tag, "ERROR. permaLock([%s]) - Failed to assert password", accessPassword);
            ResultCode txcode = connection.getResult();
            TagInfo ti = new TagInfo(null, null, txcode, ReaderCommand.PermaLock,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), connection.getResult().getCode());
            return txcode;
        }

        ResultCode result = applySelectCriteria();
        if (result != ResultCode.NoError) {
            TagInfo ti = new TagInfo(null, null, result, ReaderCommand.PermaLock,null);
            getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), ti);
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
            return result;
        }

        RfidApi.Rfid18K6CLockParms parms = new RfidApi.Rfid18K6CLockParms();
        parms.lockCmdParms = new RfidApi.Rfid18K6CLockCmdParms();
        parms.lockCmdParms.permissions = new RfidApi.Rfid18K6CTagPerm();
        parms.lockCmdParms.permissions.accessPasswordPermissions = toLockPermission(lockConfig.getSlot1(), true);
        parms.lockCmdParms.permissions.killPasswordPermissions = toLockPermission(lockConfig.getSlot0(), true);
        parms.lockCmdParms.permissions.epcMemoryBankPermissions = toLockPermission(lockConfig.getSlot2(), true);
        parms.lockCmdParms.permissions.tidMemoryBankPermissions = toLockPermission(lockConfig.getSlot3(), true);
        parms.lockCmdParms.permissions.userMemoryBankPermissions = toLockPermission(lockConfig.getSlot4(), true);
        parms.accessPassword = parsePassword(accessPassword);
        parms.common = new RfidApi.Rfid18K6CCommonParms();
        parms.common.pCallback = new ReaderPacketCallback(null, this, TagOperation.PermaLock, null);
        parms.common.tagStopCount = 0;

        try {
            RfidApi.RFID18K6CTagLock(readerHandle, parms, 1);
        } catch (RfidApi.RfidApiException e) {
            getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), RfidErrorMapper.fromRfidException(e).getCode());
            return RfidErrorMapper.fromRfidException(e);
        }

        getAntenna().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), result.getCode());
        return result;
    }

    /**
     * The cache follows only after the module accepts the algorithm.
     */
    public void setSingulationAlgorithm(HopMode algorithm) throws ReaderException {
        try {
            RfidApi.RFID18K6CSetCurrentSingulationAlgorithm(readerHandle, algorithm.getCode());
            singulationAlgorithm = algorithm;
        } catch (RfidApi.RfidApiException e) {
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }

    /**
     * Validates every field first: power 11..33, start Q 0..15 and inside min..max, max Q at most
     * 15, min Q at least 0, plus the time and profile checks. It then applies each section in
     * order and skips any section whose values match the cache. A failure throws after earlier
     * sections may already have reached the module.
     */
    public void setConfig(ReaderConfig config) throws ReaderException {
        int powerLevel = config.powerLevel;
        if (powerLevel < 11 || powerLevel > 33) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
        int startQ = config.startQ;
        if (startQ > 15 || startQ < 0) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
        if (startQ > config.maxQ || startQ < config.minQ) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
        if (config.maxQ > 15) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
        if (config.minQ < 0) {
            throw new ReaderException(ResultCode.OutOfRange);
        }
        validateDwellTime(config.inventoryTime);
        validateIdleTime(config.idleTime);
        validateLinkProfile(config.profile);
        // Stored without a module write. It reaches the module through recoverSettings and,
        // meanwhile, decides how the inventory thread treats an unrequested end.
        continuousMode = config.continuous;

        // Tag group (session and target)
        boolean sameTagGroup = config.target == InventoryFlag.fromCode(tagGroup.target)
                && config.session == SessionId.fromCode(tagGroup.session);
        SessionId originalSession = SessionId.fromCode(tagGroup.session);
        InventoryFlag originalTarget = InventoryFlag.fromCode(tagGroup.target);
        // On failure the cached session and target revert to the values read before the change.
        if (sameTagGroup) {
            Logger.verbose(tag, "Skip set TagGroup, the setting does not change");
        } else {
            try {
                tagGroup.session = config.session.getCode();
                tagGroup.target = config.target.getCode();
                RfidApi.RFID18K6CSetQueryTagGroup(readerHandle, tagGroup);
            } catch (RfidApi.RfidApiException e) {
                tagGroup.session = originalSession.getCode();
                tagGroup.target = originalTarget.getCode();
                throw new ReaderException(RfidErrorMapper.fromRfidException(e));
            }
        }

        HopMode algorithm = config.algorithm;
        if (algorithm == singulationAlgorithm) {
            Logger.verbose(tag, "Skip set algorithm, the setting does not change");
        } else {
            setSingulationAlgorithm(algorithm);
        }

        // Power and inventory time
        int newPowerLevel = config.powerLevel;
        int originalPowerLevel = antennaConfig.powerLevel;
        // Compared in stored units, so a power of 30 matches a cached powerLevel of 300.
        if (newPowerLevel * 10 == originalPowerLevel && config.inventoryTime == antennaConfig.dwellTime) {
            Logger.verbose(tag, "Skip set power and inventory time, the setting does not change");
        } else {
            int inventoryTime = config.inventoryTime;
            int originalDwellTime = antennaConfig.dwellTime;
            // A changed inventory time pushes power and dwell together, also writes register
            // 0x0306 and updates dwellTime. An unchanged inventory time pushes only the new power.
            // Either branch restores the cache on failure.
            if (inventoryTime != originalDwellTime) {
                antennaConfig.dwellTime = inventoryTime;
                antennaConfig.powerLevel = newPowerLevel * 10;
                try {
                    RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
                    RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0x0306, antennaConfig.dwellTime);
                    dwellTime = antennaConfig.dwellTime;
                } catch (RfidApi.RfidApiException e) {
                    antennaConfig.dwellTime = originalDwellTime;
                    antennaConfig.powerLevel = originalPowerLevel;
                    throw new ReaderException(RfidErrorMapper.fromRfidException(e));
                }
            } else {
                antennaConfig.powerLevel = newPowerLevel * 10;
                try {
                    RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
                } catch (RfidApi.RfidApiException e) {
                    antennaConfig.powerLevel = originalPowerLevel;
                    throw new ReaderException(RfidErrorMapper.fromRfidException(e));
                }
            }
        }

        int profile = config.profile;
        if (profile == linkProfile) {
            Logger.verbose(tag, "Skip set module profile, the setting does not change");
        } else {
            setLinkProfile(profile);
        }

        int newIdleTime = config.idleTime;
        if (newIdleTime == idleTime) {
            Logger.verbose(tag, "Skip set idle time, the setting does not change");
        } else {
            setIdleTime(newIdleTime);
        }

        // Toggle target and Q values
        int toggle = config.toggleTarget ? 1 : 0;
        int originalToggle = dynamicQParams.toggleTarget;
        // The cached toggle is normalised to 0/1 before the comparison; any Q difference triggers
        // a full push of both sets, with the fixed Q taking the start Q.
        if (toggle == (originalToggle == 1 ? 1 : 0) && config.startQ == dynamicQParams.startQValue
                && config.maxQ == dynamicQParams.maxQValue && config.minQ == dynamicQParams.minQValue) {
            Logger.verbose(tag, "Skip set toggle and Q value, the setting does not change");
        } else {
            int originalStartQ = dynamicQParams.startQValue;
            int originalMaxQ = dynamicQParams.maxQValue;
            int originalMinQ = dynamicQParams.minQValue;
            dynamicQParams.toggleTarget = toggle;
            fixedQParams.toggleTarget = toggle;
            dynamicQParams.startQValue = config.startQ;
            dynamicQParams.maxQValue = config.maxQ;
            dynamicQParams.minQValue = config.minQ;
            fixedQParams.qValue = config.startQ;
            try {
                RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 1, dynamicQParams);
                RfidApi.RFID18K6CSetSingulationAlgorithmParameters(readerHandle, 0, fixedQParams);
            } catch (RfidApi.RfidApiException e) {
                dynamicQParams.toggleTarget = originalToggle;
                fixedQParams.toggleTarget = originalToggle;
                dynamicQParams.startQValue = originalStartQ;
                dynamicQParams.maxQValue = originalMaxQ;
                dynamicQParams.minQValue = originalMinQ;
                fixedQParams.qValue = originalStartQ;
                throw new ReaderException(RfidErrorMapper.fromRfidException(e));
            }
        }

        // Read-modify-write, so only fastId changes and the other extension fields are sent back
        // with their module values. API errors surface as RuntimeException, not ReaderException.
        RfidApi.RfidImpinjExtensions extensions = new RfidApi.RfidImpinjExtensions();
        try {
            RfidApi.RFIDRadioGetImpinjExtensions(readerHandle, extensions);
            extensions.fastId = config.fastId ? 1 : 0;
            RfidApi.RFIDRadioSetImpinjExtensions(readerHandle, extensions);
        } catch (RfidApi.RfidApiException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Above power 31 it refuses when dwellTime/(dwellTime+value) exceeds 0.5: dwell 200 with idle
     * 150 gives 0.571 and fails, while idle 200 gives exactly 0.5 and passes. On success it sets
     * both the user idle time and the applied idle time.
     */
    public void setIdleTime(int value) throws ReaderException {
        validateIdleTime(value);
        int inventoryTime = dwellTime;
        if (antennaConfig.powerLevel / 10 > 31 && (double) inventoryTime / (inventoryTime + value) > 0.5) {
            throw new ReaderException(ResultCode.ParamError);
        }
        try {
            RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0x0307, value);
            idleTime = value;
            dutyIdleTime = value;
        } catch (RfidApi.RfidApiException e) {
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }

    /**
     * Changes only the applied idle time and leaves idleTime untouched, so recoverSettings can
     * still restore the user's value when the level returns to Normal. It has no power check.
     */
    public void setDutyIdleTime(int value) throws ReaderException {
        validateIdleTime(value);
        try {
            RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0x0307, value);
            dutyIdleTime = value;
        } catch (RfidApi.RfidApiException e) {
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }

    /**
     * Above power 31 it refuses when value/(dutyIdleTime+value) exceeds 0.5; with an idle of 100,
     * 100 passes and 101 fails. The cached dwell time is restored if the port or register write
     * fails.
     */
    public void setInventoryTime(int value) throws ReaderException {
        validateDwellTime(value);
        double dutyCycle = (double) value / (dutyIdleTime + value);
        if (antennaConfig.powerLevel / 10 > 31 && dutyCycle > 0.5) {
            throw new ReaderException(ResultCode.ParamError);
        }
        int originalDwellTime = antennaConfig.dwellTime;
        antennaConfig.dwellTime = value;
        try {
            RfidApi.RFIDAntennaPortSetConfiguration(readerHandle, 0, antennaConfig);
            RfidApi.RFIDMacWriteRegister(readerHandle, (short) 0x0306, value);
            dwellTime = value;
        } catch (RfidApi.RfidApiException e) {
            antennaConfig.dwellTime = originalDwellTime;
            throw new ReaderException(RfidErrorMapper.fromRfidException(e));
        }
    }

    /**
     * The action becomes the criterion's action code when the mask is applied.
     */
    public void setSelectMaskAction(int index, MatchAction action) throws ReaderException {
        validateMaskIndex(index);
        if (selectMasks.containsKey(index)) {
            SelectParams mask = selectMasks.get(index);
            mask.setAction(action);
        } else {
            SelectParams mask = newDefaultMask();
            mask.setAction(action);
            selectMasks.put(index, mask);
        }

        Logger.info(tag, "INFO. setMask6cAction(%d, %s)", index, action);
    }

    /**
     * The bank also decides the offset rule: EPC pointers get 32 added at apply time and other
     * banks are sent as they are.
     */
    public void setSelectMaskBank(int index, MemoryBank bank) throws ReaderException {
        validateMaskIndex(index);
        if (selectMasks.containsKey(index)) {
            SelectParams mask = selectMasks.get(index);
            mask.setBank(bank);
        } else {
            SelectParams mask = newDefaultMask();
            mask.setBank(bank);
            selectMasks.put(index, mask);
        }

        Logger.info(tag, "INFO. setMask6cBank(%d, %s)", index, bank);
    }

    /**
     * Stored as the mask pointer, in bits as sent to the module; applySelectCriteria adds 32 for
     * the EPC bank.
     */
    public void setSelectMaskOffset(int index, int offset) throws ReaderException {
        validateMaskIndex(index);
        if (selectMasks.containsKey(index)) {
            SelectParams mask = selectMasks.get(index);
            mask.setPointer(offset);
        } else {
            SelectParams mask = newDefaultMask();
            mask.setPointer(offset);
            selectMasks.put(index, mask);
        }

        Logger.info(tag, "INFO. setMask6cOffset(%d, %d)", index, offset);
    }

    /**
     * One instance per command, so its state covers exactly one run. COMMAND_BEGIN records the
     * command code, inventory packets record the last EPC, tag access packets build the access
     * result, and COMMAND_END for an access command dispatches that result.
     */
    class ReaderPacketCallback extends RfidApi.RfidPacketCallback {
        /**
         * Result built from the latest tag access packet; it stays null until one arrives, which
         * COMMAND_END treats as no tag reply.
         */
        private TagInfo _accessResult;
        private AbstractReader _reader;
        private TagOperation _action;
        private MemoryBank _bank;
        /**
         * Starts as UnknownError; tag access packets overwrite it, except for MAC error codes that
         * are not listed.
         */
        private ResultCode _accessStatus = ResultCode.UnknownError;
        /**
         * EPC bytes from the most recent inventory packet, attached to later access results of the
         * same command.
         */
        private byte[] _tagData;
        /**
         * Command code from the latest COMMAND_BEGIN packet. It gates both ReadTag events and the
         * dispatch of the access result at command end.
         */
        private int _lastCmd;

        public ReaderPacketCallback(Object userContext, AbstractReader reader, TagOperation action, MemoryBank bank) {
            super(userContext);
            _reader = reader;
            _action = action;
            _bank = bank;
        }
        private void handlePacket(byte[] buffer) {
            // Header fields arrive byte-swapped and are converted with HexConverter before use.
            RfidPackets.RfidPacketCommon com = new RfidPackets.RfidPacketCommon(ByteBuffer.wrap(buffer));

            final int packetType = HexConverter.swapBytes16(com.pkt_type);

            switch (packetType) {
                default:
                    Logger.errorf(tag, "Packet type not handled - %s", packetTypeName(packetType));
                    break;
                case 0: { // command begin
                        RfidPackets.RfidPacketCommandBegin cmdBegin = new RfidPackets.RfidPacketCommandBegin(ByteBuffer.wrap(buffer));
                        _lastCmd = HexConverter.swapBytes32(cmdBegin.command);
                        Logger.debugf(tag,"RFID_PACKET_TYPE_COMMAND_BEGIN: %s", commandName(_lastCmd));
                    }
                    break;
                case 1: { // command end
                        // For access commands (16 to 19 and 31) the access result is sent at
                        // command end. If no tag access packet arrived, a NoTagReply result is
                        // built, and it is relabelled PermaLock when this callback runs a
                        // permalock. Other commands send nothing here.
                        switch (_lastCmd) {
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 31: {
                                    if (_accessResult == null) {
                                        ReaderCommand cmd = toOperationType(_lastCmd);
                                        if (_action == TagOperation.PermaLock) {
                                            cmd = ReaderCommand.PermaLock;
                                        }
                                        _accessResult = new TagInfo(null, null, ResultCode.NoTagReply, cmd,_bank);
                                    }
                                    getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.AccessResult.getCode(), _accessResult);
                                }
                                break;
                        }

                        // A nonzero end status is logged and forwarded as a Log notification,
                        // after any access result above.
                        RfidPackets.RfidPacketCommandEnd cmdEnd = new RfidPackets.RfidPacketCommandEnd(ByteBuffer.wrap(buffer));
                        int cmdEndStatus = HexConverter.swapBytes32(cmdEnd.status);
                        if (cmdEndStatus != 0) {
                            String message = String.format("Command End with Status: 0x%X", cmdEndStatus);
                            Logger.warn(tag, message);
                            getAntenna().dispatchEvent(CommandType.Notification.getCode(), ReaderAlertType.Log.getCode(), message);
                        }
                    }
                    break;
                case 6: // 18K6C tag access
                    {
                        RfidPackets.RfidPacket18K6CTagAccess pktAcc = new RfidPackets.RfidPacket18K6CTagAccess(ByteBuffer.wrap(buffer));
                        Logger.debugf(tag, "RFID_PACKET_TYPE_18K6C_TAG_ACCESS: 0x%02X\n", pktAcc.command);
                        ReaderCommand readerCMD = null;

                        // Maps the packet's command byte to a ReaderCommand; any byte not listed
                        // leaves readerCMD null.
                        switch (pktAcc.command) {
                            case (byte) 0xC2:
                                readerCMD = ReaderCommand.ReadMemory;
                                break;
                            case (byte) 0xC3:
                                readerCMD = ReaderCommand.WriteMemory;
                                break;
                            case (byte) 0xC4:
                                readerCMD = ReaderCommand.Kill;
                                break;
                            case (byte) 0xC5:
                                readerCMD = ReaderCommand.Lock;
                                break;
                            case (byte) 0xC7:
                                readerCMD = ReaderCommand.BlockWrite;
                                break;
                            case (byte) 0xC8:
                                readerCMD = ReaderCommand.BlockErase;
                                break;
                            // The 0xC6 code is resolved from this callback's own _action instead
                            // of the packet; Inventory6c leaves readerCMD null and logs.
                            case (byte) 0xC6: {
                                if (_action == TagOperation.ReadMemory6c) {
                                    readerCMD = ReaderCommand.ReadMemory;
                                }
                                else if (_action == TagOperation.WriteMemory6c) {
                                    readerCMD = ReaderCommand.WriteMemory;
                                }
                                else if (_action == TagOperation.Lock) {
                                    readerCMD = ReaderCommand.Lock;
                                }
                                else if (_action == TagOperation.PermaLock) {
                                    readerCMD = ReaderCommand.PermaLock;
                                }
                                else if (_action == TagOperation.Kill) {
                                    readerCMD = ReaderCommand.Kill;
                                }
                                else {
                                    Logger.errorf(tag, "Get command type is Access in RFID_PACKET_TYPE_18K6C_TAG_ACCESS, _action is %s", _action.toString());
                                }
                            }
                        }

                        byte[] byteData = null;
                        // A backscatter error is checked before a MAC error. Either branch maps
                        // its code to a ResultCode and leaves byteData null, so the result carries
                        // no data.
                        if (RfidPackets.RFID_18K6C_TAG_ACCESS_BACKSCATTER_ERROR(pktAcc.flags)) {
                            switch (pktAcc.tag_error_code) {
                                case 0:
                                    _accessStatus = ResultCode.NoError;
                                    break;
                                case 11:
                                    _accessStatus = ResultCode.InsufficientPower;
                                    break;
                                case 3:
                                case 15:
                                    _accessStatus = ResultCode.NotSupported;
                                    break;
                                case 4:
                                    _accessStatus = ResultCode.MemoryLocked;
                                    break;
                                default:
                                    _accessStatus = ResultCode.UnknownError;
                                    break;
                            }
                            Logger.errorf(tag, "Tag backscattered error: 0x%02X\n", pktAcc.tag_error_code);
                        }
                        else if (RfidPackets.RFID_18K6C_TAG_ACCESS_MAC_ERROR(pktAcc.flags)) {
                            // The protocol error code is byte-swapped before mapping, while the
                            // log prints the raw field.
                            int swap_prot_error = HexConverter.swapBytes16(pktAcc.prot_error_code);

                            switch (swap_prot_error) {
                                case 0:
                                    _accessStatus = ResultCode.NoError;
                                    break;
                                case 1:
                                    _accessStatus = ResultCode.HandleMismatch;
                                    break;
                                case 2:
                                    _accessStatus = ResultCode.CRCError;
                                    break;
                                case 3:
                                    _accessStatus = ResultCode.NoTagReply;
                                    break;
                                case 4:
                                    _accessStatus = ResultCode.InvalidPassword;
                                    break;
                                case 5:
                                    _accessStatus = ResultCode.ZeroKillPassword;
                                    break;
                                case 6:
                                    _accessStatus = ResultCode.TagLost;
                                    break;
                                case 7:
                                    _accessStatus = ResultCode.CommandFormatError;
                                    break;
                                case 8:
                                    _accessStatus = ResultCode.ReadCountInvalid;
                                    break;
                                case 9:
                                    _accessStatus = ResultCode.OutOfRetries;
                                    break;
                                case 0xFFFF:
                                    _accessStatus = ResultCode.OperationFailed;
                                    break;
                                // Unlisted codes keep the previous status.
                                default:
                                    break;
                            }

                            Logger.errorf(tag, "Protocol access error: 0x%04X\n", pktAcc.prot_error_code);
                        }
                        else {
                            _accessStatus = ResultCode.NoError;
                            // Read data
                            if (readerCMD == ReaderCommand.ReadMemory) {
                                // Data length in bytes is the packet length (pkt_len*4 + 8) minus
                                // 24, plus 4, minus the padding bytes the flags report. For
                                // example, pkt_len 6 with no padding gives 32 - 24 + 4 = 12 bytes.
                                // A result of 0 or less keeps the whole data array.
                                int lengthLeft = ((HexConverter.swapBytes16(pktAcc.pkt_len) * 4) + 8) - 24;
                                lengthLeft += 4;
                                lengthLeft -= RfidPackets.RFID_18K6C_TAG_ACCESS_PADDING_BYTES(pktAcc.flags);
                                if (lengthLeft > 0) {
                                    byteData = Arrays.copyOfRange(pktAcc.data, 0, lengthLeft);
                                }
                                else {
                                    byteData = pktAcc.data;
                                }
                            }
                            else {
                                byteData = pktAcc.data;
                            }
                            Logger.debugf(tag, "Access Data: %s", HexConverter.toHexString(byteData));
                        }

                        ReaderCommand operationType = readerCMD;
                        // A permalock runs as a lock command on the module, so the label is
                        // overridden here from the callback's action.
                        if (_action == TagOperation.PermaLock) {
                            operationType = ReaderCommand.PermaLock;
                        }
                        // Pairs the EPC from the latest inventory packet of this callback, or null
                        // if none, with the access data; this overwrites any earlier result and is
                        // sent at command end.
                        _accessResult = new TagInfo(_tagData, byteData, _accessStatus, operationType,_bank);
                    }
                    break;
                case 5: // 18K6C inventory
                    {
                        RfidPackets.RfidPacket18K6CInventory pktInv = new RfidPackets.RfidPacket18K6CInventory(ByteBuffer.wrap(buffer));
                        // Payload bytes are (pkt_len - 3) words times 4, minus the padding count
                        // held in the top two flag bits. For example, pkt_len 7 with no padding
                        // gives 16 bytes: two PC bytes, a 12-byte EPC and a two-byte CRC.
                        int totalDataLen = 4 * ((HexConverter.swapBytes16(com.pkt_len) - 3));
                        totalDataLen -= (com.flags & 0xFF) >> 6;
                        int read_data_len = 0;
                        // When flag bits 2-3 equal 1, 12 bytes of read data follow the EPC and
                        // CRC; they are sliced out below starting at epc_len + 4.
                        if (((com.flags >> 2) & 0x3) == 1) {
                            read_data_len = 12; // 3 words
                        }

                        int epc_len = totalDataLen - read_data_len - 4; // Remove PC bits and CRC
                        _tagData = Arrays.copyOfRange(pktInv.inv_data, 2, epc_len+2);
                        byte[] pc_bits = Arrays.copyOfRange(pktInv.inv_data, 0, 2);
                        short rssi = (short)HexConverter.swapBytes16(pktInv.rssi);

                        byte[] readData = null;
                        if (read_data_len != 0) {
                            readData = Arrays.copyOfRange(pktInv.inv_data, epc_len+4, epc_len+read_data_len+4);
                        }

                        // The EPC is stored before this check even when nothing is reported, so
                        // access commands still pair their results with it. Only an Inventory
                        // command running under an Inventory6c callback raises ReadTag events.
                        if ((_lastCmd != 15) || (_action != TagOperation.Inventory6c)) {
                            return;
                        }

                        // The TagReading carries the EPC, any read data, the PC bytes and the
                        // signed RSSI; the remaining fields are passed as zeros.
                        TagReading trd = new TagReading(_tagData, readData, pc_bits, (short)0, 0L, rssi, (short)0);
                        _reader.getAntenna().dispatchEvent(CommandType.UHF.getCode(), EventType.ReadTag.getCode(), trd);
                    }
                    break;
            }
        }
        /**
         * Used only to label a NoTagReply result at command end; unknown codes log and return
         * null.
         */
        private ReaderCommand toOperationType(int cmd) {
            switch (cmd) {
                case 15:
                    return ReaderCommand.Inventory;
                case 16:
                    return ReaderCommand.ReadMemory;
                case 17:
                    return ReaderCommand.WriteMemory;
                case 18:
                    return ReaderCommand.Lock;
                case 19:
                    return ReaderCommand.Kill;
                case 31:
                    return ReaderCommand.BlockWrite;
                case 30:
                    return ReaderCommand.BlockErase;
            }

            Logger.errorf(tag, "Unknown command (%d)", cmd);
            return null;
        }
        /**
         * Names used only in log messages; codes not listed are reported with their number.
         */
        private String packetTypeName(int pktType) {
            switch(pktType) {
                case 0:
                    return "RFID_PACKET_COMMAND_BEGIN";
                case 1:
                    return "RFID_PACKET_COMMAND_END";
                case 2:
                    return "RFID_PACKET_ANTENNA_CYCLE_BEGIN";
                case 3:
                    return "RFID_PACKET_ANTENNA_BEGIN";
                case 4:
                    return "RFID_PACKET_18K6C_INVENTORY_ROUND_BEGIN";
                case 5:
                    return "RFID_PACKET_18K6C_INVENTORY";
                case 6:
                    return "RFID_PACKET_TYPE_18K6C_TAG_ACCESS";
                case 7:
                    return "RFID_PACKET_ANTENNA_CYCLE_END";
                case 8:
                    return "RFID_PACKET_ANTENNA_END";
                case 9:
                    return "RFID_PACKET_18K6C_INVENTORY_ROUND_END";
                case 10:
                    return "RFID_PACKET_INVENTORY_CYCLE_BEGIN";
                case 11:
                    return "RFID_PACKET_INVENTORY_CYCLE_END";
                case 12:
                    return "RFID_PACKET_TYPE_CARRIER_INFO";
                case 4106:
                    return "RFID_PACKET_TYPE_TX_RANDOM_DATA_STATUS";
            }

            return "Unknown packet: " + pktType;
        }
        /**
         * Log labels for the command code recorded from COMMAND_BEGIN.
         */
        private String commandName(int cmd) {
            switch (cmd) {
                case 15:
                    return "Inventory";
                case 16:
                    return "Read";
                case 17:
                    return "Write";
                case 18:
                    return "Lock";
                case 19:
                    return "Kill";
                case 47:
                    return "Untraceable";
                case 35:
                    return "QT";
                case 31:
                    return "BlockWrite";
                case 30:
                    return "BlockErase";
            }

            return String.format("Unknown (%d)", cmd);
        }
        @Override
        public int callbackFunc(int arg0, byte[] buffer) {
            Logger.traceInfo(tag, 7, "+++Info PacketCallback.callbackFunc()");
            // Works on a copy, so slicing off handled packets never touches the caller's buffer.
            byte[] remaining = Arrays.copyOf(buffer, buffer.length);

            // A buffer may carry several packets back to back
            while (remaining.length > 0) {
                RfidPackets.RfidPacketCommon com = new RfidPackets.RfidPacketCommon(ByteBuffer.wrap(remaining));
                HexConverter.swapBytes16(com.pkt_type);

                handlePacket(remaining);
                // Packet size in bytes is pkt_len 32-bit words plus an 8-byte header, so pkt_len 3
                // gives 20 bytes. If that size reaches or exceeds the bytes left, the loop ends
                // after this packet.
                int packetLength = (HexConverter.swapBytes16(com.pkt_len) * 4) + 8;
                if (packetLength < remaining.length) {
                    Logger.debugf(tag, "copyOfRange packetLength=%d ", packetLength);
                    remaining = Arrays.copyOfRange(remaining, packetLength, remaining.length);
                }
                else {
                    remaining = new byte[0];
                }

                ThreadUtil.pause(1);
            }
            Logger.traceInfo(tag, 7, "---Info PacketCallback.callbackFunc()");
            if (dutyCycleMode == OptimizationMode.Normal) {
                return 0;
            }

            // Returning 1 ends the command so that the inventory thread can write the new level's
            // times before restarting.
            if (dutyCycleLevel != appliedDutyCycleLevel) {
                // return non-zero to stop the current command
                Logger.verbose(tag, "PacketCallback return 1 for change duty cycle");
                return 1;
            }

            return 0;
        }
    }
    /**
     * Ignores every packet and always returns 0, so it never ends its command early;
     * measureSignalLevel uses it for its radio command.
     */
    class NoOpPacketCallback extends RfidApi.RfidPacketCallback {

        @Override
        public int callbackFunc(int arg0, byte[] buffer) {

            return 0;
        }
    }
}
