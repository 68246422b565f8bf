/*
 * Reads and changes the settings and status of a UHF RFID reader and turns its events into calls
 * on a ReaderEventListener. Setters fill one STUHFL_T parameter object and call its commit,
 * commit2 or execute. Getters call fetch and then read the object's fields. In both, the returned
 * value is mapped by RfidErrorMapper, and anything other than NoError is logged and thrown as a
 * ReaderException with that code. The constructor creates the ReaderSession with this object as
 * its EventListener. dispatchEvent routes the incoming codes to procEvent, procAction,
 * procNotification or the battery and temperature callbacks.
 */
package reader.uhf.control;

import app.reader.error.ReaderException;
import app.reader.listener.ReaderEventListener;
import app.reader.listener2.EventListener;
import app.reader.model.CommandType;
import app.reader.model.DeviceType;
import app.reader.model.EventType;
import app.reader.protocol.ReaderProtocol;
import app.reader.session2.ReaderSession;
import app.reader.setting.DataFormat;
import app.reader.setting.LineTerminator;
import app.reader.setting.MemoryBank;
import app.reader.setting.InterfaceType;
import app.reader.setting.ReadMode;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.PowerLevel;
import app.reader.types.ReaderAlertType;
import app.reader.types.ToggleState;
import app.bluetooth.support.Logger;
import app.bluetooth.support.RfidErrorMapper;
import device.transport.BaseTransport;

import com.drametix.lib.reader.params.DataRange;
import com.drametix.lib.reader.params.DisplayOutput;
import com.drametix.lib.reader.params.FindDevice;
import com.drametix.lib.reader.params.KeyEventItem;
import com.drametix.lib.reader.params.ScreenOffTime;
import com.drametix.stuhfl.STUHFL_T_AutoOffTime;
import com.drametix.stuhfl.STUHFL_T_BatteryInfo;
import com.drametix.stuhfl.STUHFL_T_Beeper;
import com.drametix.stuhfl.STUHFL_T_DataFormat;
import com.drametix.stuhfl.STUHFL_T_DataInfo;
import com.drametix.stuhfl.STUHFL_T_DataRange;
import com.drametix.stuhfl.STUHFL_T_DataTerminator;
import com.drametix.stuhfl.STUHFL_T_DisplayOutput;
import com.drametix.stuhfl.STUHFL_T_FactoryReset;
import com.drametix.stuhfl.STUHFL_T_FindDevice;
import com.drametix.stuhfl.STUHFL_T_MultiCmdFlag;
import com.drametix.stuhfl.STUHFL_T_OperatingMode;
import com.drametix.stuhfl.STUHFL_T_ReadMode;
import com.drametix.stuhfl.STUHFL_T_SKU;
import com.drametix.stuhfl.STUHFL_T_ScreenOffTime;
import com.drametix.stuhfl.STUHFL_T_SerialNumber;
import com.drametix.stuhfl.STUHFL_T_Temperature;
import com.drametix.stuhfl.STUHFL_T_Time;
import com.drametix.stuhfl.STUHFL_T_VersionBoardInfo;
import com.drametix.stuhfl.STUHFL_T_Vibrator;

/**
 * Extends ReaderProtocol for the tag and reader fields and the getReader call used below. It
 * implements EventListener so that it can be handed to the ReaderSession it creates as that
 * session's listener.
 */
public class ReaderControl extends ReaderProtocol implements EventListener {
    // Accepted auto off time values.
    private final int[] autoOffTimes = new int[]{0, 1, 2, 3, 5, 10};
    /**
     * Set once in the constructor from the argument with no check, so it may be null. The proc
     * methods guard against null, but the BatteryState and Temperature branches of dispatchEvent
     * both call it directly.
     */
    private ReaderEventListener listener;

    // region Constructor
    /**
     * Instantiates a new Reader control.
     *
     * @param trans    the trans
     * @param listener the listener
     */

    public ReaderControl(BaseTransport trans, ReaderEventListener listener) {
        // Both superclass fields are assigned directly here. The ReaderSession receives this
        // object as its EventListener argument, so events it reports through that interface arrive
        // in dispatchEvent.
        super.tag = ReaderControl.class.getSimpleName();    // for logger.
        this.listener = listener;

        // Create the reader session
        super.reader = new ReaderSession(trans, this);
    }
    // endregion

    // region Callback APIs
    @Override
    public void dispatchEvent(int commandType, int eventType, Object object) {
        // The payload type depends on the route: an Integer for ActionCmd, an Integer for
        // BatteryState, a Double for Temperature, and a KeyEventItem for a KeyEvent. Any other
        // type fails at the matching cast with a ClassCastException.
        CommandType type = CommandType.fromCode(commandType);
        switch (type) {
            case EventCmd:
            case UHF: {
                // EventCmd and UHF are handled the same way, and both go through the key-event and
                // generic-event split in procEvent.
                procEvent(eventType, object);
            }
            break;
            case ActionCmd: {
                // The payload must be an Integer. A null payload fails on unboxing before
                // procAction runs.
                procAction(eventType, (Integer) object);
            }
            break;
            case Reader: {
                EventType eType = EventType.fromCode(eventType);
                switch (eType) {
                    case BatteryState: {
                        // The cast unboxes an Integer, so a Long, a Byte or a null payload throws
                        // here before the listener hears anything.
                        int state = (int) object;
                        // This path calls the listener without a null check, unlike
                        // procNotification, procAction and procEvent, so a Reader event needs a
                        // non-null listener.
                        this.listener.onBatteryState(state, null);

                        // The threshold is compared against the same value the listener just
                        // received. For example, state 8 is reported and then raises LowBattery
                        // with the text "8", while state 11 is only reported. The alert goes
                        // through procNotification, which does check the listener.
                        if (state <= 10) {
                            procNotification(ReaderAlertType.LowBattery.getCode(), String.valueOf(object));
                        }
                    }
                    break;
                    case Temperature: {
                        // The payload must be a boxed Double. A Float or an Integer fails the cast
                        // instead of being widened. getTemperature hands its reading to the
                        // session with this same command and event pair.
                        double temp = (double) object;
                        this.listener.onTemperatureState(temp, null);
                    }
                    break;


                    // Any other Reader event type is dropped without a log entry, unlike the
                    // Unknown command type below.
                    default: {
                    }
                    break;
                }
            }
            break;
            case Notification: {
                // For Notification, the eventType slot carries the ReaderAlertType code rather
                // than an event code, and the object is passed on unchanged as the alert's
                // argument.
                int reason = eventType;

                procNotification(reason, object);
            }
            break;
            case Unknown: {
                // Only the Unknown command type is logged. A command type matching no case falls
                // into the empty default and is dropped silently.
                Logger.event(tag, "EVENT. Unknown Event ([%s], [%d], [%s])", type, eventType, object);
            }
            break;
            default:
                break;
        }
    }
    // endregion

    // region Device APIs
    public int getChipType(DeviceType deviceType) throws ReaderException {
        // Only RFID_UHF maps to a chip, ST25RU3993. Every other device type gets 0 instead of an
        // exception.
        switch (deviceType) {
            case RFID_UHF:
                return ReaderChip.ST25RU3993.getCode();
        }
        return 0;
    }

    public void release() throws ReaderException {
    }
    // endregion

    // region Setters

    // Set the auto off time; only the accepted values are allowed.
    public void setAutoOffTime(int input) throws ReaderException {
        // Scans the whole list and clears the flag only on an exact match. For example, 5 passes
        // and reaches commit, while 4 is rejected with ParamError before any parameter object is
        // built.
        boolean isError = true;
        for (int i = 0; i < autoOffTimes.length; i++) {
            if (input == autoOffTimes[i]) {
                isError = false;
            }
        }
        if (isError) {
            Logger.error(tag, "ERROR. setAutoOffTime() - Parameter is not valid [%d]", input);
            throw new ReaderException(ResultCode.ParamError);
        }

        STUHFL_T_AutoOffTime para = new STUHFL_T_AutoOffTime();
        para.autoOffTime = input;

        // The raw value from commit is mapped once, so both the error log and the thrown
        // ReaderException carry a ResultCode rather than the raw number.
        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setAutoOffTime(%s) - Failed to response [%s]", input, eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setAutoOffTime(%s)", input);
    }

    // Set Beeper
    public void setBeeper(PowerLevel beeper) throws ReaderException {
        // Unlike setAutoOffTime, nothing is checked here. The enum goes into the parameter object
        // as given, and any refusal comes back only through commit's mapped result.
        STUHFL_T_Beeper para = new STUHFL_T_Beeper();
        para.beeperInfo = beeper;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setBeeper(%s) - Failed to response [%s]", beeper, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setBeeper(%s)", beeper);
    }

    // Set the data format
    public void setDataFormat(DataFormat inputFormat) throws ReaderException {
        STUHFL_T_DataFormat para = new STUHFL_T_DataFormat();
        para.format = inputFormat;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setDataFormat(%s) - Failed to response [%s]", inputFormat, eRet.toString());

            throw new ReaderException(eRet);
        }
        Logger.log(tag, 7, "INFO. setDataFormat(%s)", inputFormat);
    }

    // Set the data info
    public void setDataInfo(MemoryBank inputMemoryBank) throws ReaderException {
        STUHFL_T_DataInfo para = new STUHFL_T_DataInfo();
        para.dataInfo = inputMemoryBank;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setDataInfo(%s) - Failed to response [%s]", inputMemoryBank, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setDataInfo(%s)", inputMemoryBank);
    }

    // Set Data Range Option.
    public void setDataRange(DataRange dataRange) throws ReaderException {
        // The caller's DataRange object is assigned by reference, not copied, before commit is
        // called.
        STUHFL_T_DataRange para = new STUHFL_T_DataRange();
        para.dataRange = dataRange;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setDataRange(%s) - Failed to response [%s]", dataRange, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setDataRange(%s)", dataRange);
    }

    // Set the data terminator
    public void setDataTerminator(LineTerminator terminator) throws ReaderException {
        STUHFL_T_DataTerminator para = new STUHFL_T_DataTerminator();
        para.dataTerminator = terminator;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setDataTerminator(%s) - Failed to response [%s]", terminator, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setDataTerminator(%s)", terminator);
    }

    // Set Displayoutput
    public void setDisplayOutput(DisplayOutput param) throws ReaderException {
        // param and its sdata must both be non-null, since the length checks below dereference
        // them.
        STUHFL_T_DisplayOutput para = new STUHFL_T_DisplayOutput();
        String newText = "";
        // Shorten long text to 16 characters: first 14, "~", then the last one
        if (param.sdata.length() > 16) {
            // For example, the 20-character text "ABCDEFGHIJKLMNOPQRST" becomes
            // "ABCDEFGHIJKLMN~T", exactly 16 characters, so the centering step below is skipped.
            // The caller's DisplayOutput is changed in place and keeps the shortened sdata after
            // the call.
            String first = param.sdata.substring(0, 14);
            String last = param.sdata.substring(param.sdata.length() - 1);

            newText = first + "~" + last;
            param.sdata = newText;
        }

        // Short text: put the centering offset into the parameter bits
        if (param.sdata.length() < 16) {
            // Integer division rounds down before Math.floor sees the value. For a 5-character
            // text the offset is (16 - 5) / 2 = 5, and an empty text gets 8. Text of exactly 16
            // characters gets no offset.
            int newLength = (int) Math.floor((16 - param.sdata.length()) / 2);
            // The offset is OR-ed into parameter, so bits already set there are kept, and the
            // caller's object holds the change after the call.
            param.parameter |= (byte) newLength;
        }

        para.displayOutput = param;

        // As with the other setters, a failure here is logged and thrown to the caller.
        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setDisplayOutput(%s) - Failed to response [%s]", para, eRet.toString());
            throw new ReaderException(eRet);
        } else {
            Logger.log(tag, 7, "INFO. setDisplayOutput(%s)", para);
        }
    }

    // findDevice
    public void setFindDevice(FindDevice findDevice) throws ReaderException {
        STUHFL_T_FindDevice para = new STUHFL_T_FindDevice();
        // mode is copied before the timeout is checked, but commit is only reached when the
        // timeout is in range.
        para.mode = findDevice.getMode();
        // The range is inclusive: 0 and 255 pass, while -1 and 256 throw ParamError without commit
        // being called.
        if (findDevice.getTimeout() < 0 || findDevice.getTimeout() > 255) {
            Logger.error(tag, "ERROR. setFindDevice(%s) - Timeout value out of range (0-255) [%s]", findDevice);
            throw new ReaderException(ResultCode.ParamError);
        }
        para.timeout = findDevice.getTimeout();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setFindDevice(%s) - Failed to response [%s]", findDevice, eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setFindDevice(%s)", findDevice);
    }

    /**
     * Set MultiCmdFlag.
     *
     * @param cmd    the cmd byte
     * @param data   the cmd data
     * @param option the option
     * @throws ReaderException the reader exception
     */
    public void setMultiCmdFlag22(final byte cmd, final byte[] data, final boolean option) throws ReaderException {
        // The command byte, its data and the option all go to the constructor together. This is
        // the only setter here that calls commit2 rather than commit.
        STUHFL_T_MultiCmdFlag para = new STUHFL_T_MultiCmdFlag(cmd, data, option);

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit2());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setMultiCmdFlag2(%s) - Failed to response [%s]", para, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setMultiCmdFlag2(%s)", para);
    }

    // Set the operating mode
    public void setOperatingMode(InterfaceType iType) throws ReaderException {
        STUHFL_T_OperatingMode para = new STUHFL_T_OperatingMode();
        para.mode = iType;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setOperatingMode(%s) - Failed to response [%s]", iType, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setOperatingMode(%s)", iType);
    }

    // Set ReadMode.
    public void setReadMode(ReadMode mode) throws ReaderException {
        STUHFL_T_ReadMode para = new STUHFL_T_ReadMode();
        para.mode = mode;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setReadMode(%s) - Failed to response [%s]", mode, eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setReadMode(%s)", mode);
    }

    // Set Screen Off Time
    public void setScreenOffTime(ScreenOffTime param) throws ReaderException {
        STUHFL_T_ScreenOffTime para = new STUHFL_T_ScreenOffTime();
        // Minutes and seconds are copied as two separate fields with no range check here, so any
        // limit shows up only in commit's result.
        para.Minutes = param.getMinute();
        para.Seconds = param.getSecond();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setScreenOffTime(%s) - Failed to response [%s]", param, eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setScreenOffTime(%s)", param);
    }

    // Set Time
    public void setTime(String time) throws ReaderException {
        STUHFL_T_Time para = new STUHFL_T_Time();
        // The time string is passed exactly as given; this class checks neither its format nor
        // null.
        para.time = time;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setTime(%s) - Failed to response [%s]", time, eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setTime(%s)", time);
    }

    // Set Vibrator
    public void setVibrator(ToggleState vibrator) throws ReaderException {
        STUHFL_T_Vibrator para = new STUHFL_T_Vibrator();
        para.vibratorInfo = vibrator;

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.commit());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. setVibrator(%s) - Failed to response [%s]", vibrator, eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. setVibrator(%s)", vibrator);
    }

    // Factory Data Reset
    public void reset() throws ReaderException {
        // The factory reset object gets no fields set and is run with execute rather than commit.
        // On success it is logged through logMessage instead of log.
        STUHFL_T_FactoryReset para = new STUHFL_T_FactoryReset();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.execute());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. reset() - Failed to ret [%s]", eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.logMessage(tag, 7, "INFO. reset()");
    }
    // endregion

    // region getter
    // Get AutoOffTime
    public int getAutoOffTime() throws ReaderException {
        // Each getter fetches a fresh parameter object on every call, and nothing read here is
        // cached.
        STUHFL_T_AutoOffTime para = new STUHFL_T_AutoOffTime();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getAutoOffTime() - Failed to response [%s]", eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getAutoOffTime() - auto off time[%s]", para.autoOffTime);
        // The fetched value is returned as is and is not checked against autoOffTimes, so it may
        // fall outside the values setAutoOffTime accepts.
        return para.autoOffTime;
    }

    // Accepted auto off time values
    public int[] getAutoOffTimes() {
        // This returns the field itself, not a copy. Writing into the returned array changes which
        // values setAutoOffTime accepts.
        return this.autoOffTimes;
    }

    // Battery Remains
    public boolean getBatteryRemains() throws ReaderException {
        STUHFL_T_BatteryInfo para = new STUHFL_T_BatteryInfo();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getBatteryRemains() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        // mask unsigned value
        int percent = (int) para.batteryPercent & 0xFF;
        // The mask keeps the low 8 bits, so the result always lies between 0 and 255. For example,
        // a raw byte of -56 becomes 200 rather than a negative percent.
        Logger.log(tag, 7, "INFO. getBatteryRemains() - [%d]", percent);

        // report the battery state through the event callback
        getReader().dispatchEvent(CommandType.Reader.getCode(), EventType.BatteryState.getCode(), percent);

        // This never returns false: errors leave by ReaderException. The percentage reaches
        // callers only through the BatteryState event sent above, the same pair that dispatchEvent
        // here handles with its low-battery check at 10.
        return true;
    }

    // Get Beeper
    public PowerLevel getBeeper() throws ReaderException {
        STUHFL_T_Beeper para = new STUHFL_T_Beeper();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getBeeper() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getBeeper() - beeper[%s]", para.beeperInfo);
        return para.beeperInfo;
    }

    // Get the data format
    public DataFormat getDataFormat() throws ReaderException {
        STUHFL_T_DataFormat para = new STUHFL_T_DataFormat();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getDataFormat() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getDataFormat() - format[%s]", para.format);
        return para.format;
    }

    // Get the data info
    public MemoryBank getDataInfo() throws ReaderException {
        STUHFL_T_DataInfo para = new STUHFL_T_DataInfo();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getDataInfo() - Failed to response [%s]", eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getDataInfo() - info[%s]", para.dataInfo);
        return para.dataInfo;
    }

    // Get Data Range Option.
    public DataRange getDataRange() throws ReaderException {
        STUHFL_T_DataRange para = new STUHFL_T_DataRange();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getDataRange() - Failed to response [%s]", eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getDataRange() - range[%s]", para.dataRange);
        return para.dataRange;
    }

    // Get the data terminator
    public LineTerminator getDataTerminator() throws ReaderException {
        STUHFL_T_DataTerminator para = new STUHFL_T_DataTerminator();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getDataTerminator() - Failed to response [%s]", eRet.toString());

            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getDataTerminator() - terminator[%s]", para.dataTerminator);
        return para.dataTerminator;
    }

    // Get ReadMode.
    public ReadMode getReadMode() throws ReaderException {
        STUHFL_T_ReadMode para = new STUHFL_T_ReadMode();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getReadMode() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getReadMode() - mode[%s]", para.mode);
        return para.mode;
    }

    // Get reader SKU.
    public Region getSku() throws ReaderException {
        STUHFL_T_SKU para = new STUHFL_T_SKU();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getSKU() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getSKU() - SKU[%s]", para.sku);
        return para.sku;
    }

    // Get Screen Off Time
    public ScreenOffTime getScreenOffTime() throws ReaderException {
        STUHFL_T_ScreenOffTime para = new STUHFL_T_ScreenOffTime();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getScreenOffTime() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        // The returned ScreenOffTime is a new object built from the fetched minutes and seconds.
        // Changing it does nothing until it is passed to setScreenOffTime.
        ScreenOffTime result = new ScreenOffTime(para.Minutes, para.Seconds);
        Logger.log(tag, 7, "INFO. getScreenOffTime() - get ScreenOffTime[%s]", result);
        return result;
    }

    // Get Serial Number
    public String getSerialNo() throws ReaderException {
        STUHFL_T_SerialNumber para = new STUHFL_T_SerialNumber();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getSerialNo() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getSerialNo() - [%s]", para.sn);
        return para.sn;
    }

    // Temperature
    public double getTemperature() throws ReaderException {
        STUHFL_T_Temperature para = new STUHFL_T_Temperature();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getTemperature() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        // The reading is dispatched before the log line and the return, with the Reader and
        // Temperature codes whose branch in dispatchEvent casts the payload to double.
        getReader().dispatchEvent(CommandType.Reader.getCode(), EventType.Temperature.getCode(), para.temperature);

        Logger.log(tag, 7, "INFO. getTemperature() - temperature[%s]", para.temperature);
        return para.temperature;
    }

    // Get Time
    public String getTime() throws ReaderException {
        STUHFL_T_Time para = new STUHFL_T_Time();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getTime() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getTime() - [%s]", para.time);
        return para.time;
    }

    // Get Board Version Information; returns the firmware version
    public String getVersion() throws ReaderException {
        STUHFL_T_VersionBoardInfo para = new STUHFL_T_VersionBoardInfo();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getVersion() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        // Only the firmware string is returned. sw and hw come back from the same fetch but are
        // only written to the log.
        final String fw = para.fw;

        Logger.log(tag, 7, "INFO. getVersion() - sw[%s]", para.sw);
        Logger.log(tag, 7, "INFO. getVersion() - hw[%s]", para.hw);
        Logger.log(tag, 7, "INFO. getVersion() - fw[%s]", para.fw);

        return fw;
    }

    // Get Vibrator
    public ToggleState getVibrator() throws ReaderException {
        STUHFL_T_Vibrator para = new STUHFL_T_Vibrator();

        ResultCode eRet = RfidErrorMapper.fromRetCode(para.fetch());
        if (eRet != ResultCode.NoError) {
            Logger.error(tag, "ERROR. getVibrator() - Failed to response [%s]", eRet.toString());
            throw new ReaderException(eRet);
        }

        Logger.log(tag, 7, "INFO. getVibrator() - vibrator[%s]", para.vibratorInfo);
        return para.vibratorInfo;
    }
    // endregion

    // region Event processing
    /**
     * Process Notification.
     *
     * @param type - Notification type code.
     * @param args - the args
     */
    private void procNotification(int type, Object args) {
        // When there is no listener, both the callback and the log entry are skipped. The code may
        // be the LowBattery code sent from the BatteryState branch, or the eventType of a
        // Notification command.
        if (listener != null) {
            listener.onReaderNotificationState(ReaderAlertType.fromCode(type), args);
            Logger.info(tag, "INFO. procNotification([%d], [%s])", type, args);
        }
    }

    /**
     * Process Action.
     *
     * @param commandType - Command type
     * @param result      - Result code
     */
    private void procAction(int commandType, int result) {
        // dispatchEvent passes its eventType here as commandType and the unboxed payload as
        // result. Any exception from converting either code or from the listener is caught and
        // logged, and the method returns before the success log, so it never reaches the caller of
        // dispatchEvent.
        try {
            ResultCode code = ResultCode.fromCode(result);
            ReaderCommand type2 = ReaderCommand.fromCode(commandType);
            if (listener != null) {
                listener.onActionChanged(code, type2, null);
            }
        } catch (Exception e) {
            Logger.exception(tag, e, "ERROR. procAction([%d], [%s]) - Failed to process action response",
                    commandType, result);
            return;
        }
        Logger.info(tag, "INFO. procAction([%d], [%s])", commandType, result);
    }

    /**
     * Process Event, reader version.
     *
     * @param eventType - Event type.
     * @param args      - the args
     */
    private void procEvent(int eventType, Object args) {
        // Listener calls are guarded against null, but the log entry at the end runs whether or
        // not a listener is set.
        EventType eType = EventType.fromCode(eventType);
        switch (eType) {
            case KeyEvent: {
                if (listener != null) {
                    // A KeyEvent payload must be a KeyEventItem, and its key type and state codes
                    // are converted to enums before the listener sees them. A payload of another
                    // type throws ClassCastException, which, unlike in procAction, is not caught
                    // here.
                    KeyEventItem item = (KeyEventItem) args;
                    listener.onKeyEvent(KeyType.fromCode(item.getKeyType()), KeyState.fromCode(item.getKeyState()), null);
                }
            }
            break;
            default: {
                if (listener != null) {
                    // Other event types reach the listener as the raw int code, not the converted
                    // enum, together with the unchanged payload.
                    listener.onEvent(eventType, args);
                }
            }
            break;
        }

        // ReadTag events are logged at level 7 through log, and every other event at info level.
        if (eType == EventType.ReadTag) {
            Logger.log(tag, 7, "INFO. procEvent([%d], [%s])", eventType, args);
        } else {
            Logger.info(tag, "INFO. procEvent([%d], [%s])", eventType, args);
        }
    }

    // endregion
}
