package com.drametix.lib.rpx;

import com.drametix.lib.device.IDeviceEventListener;
import com.drametix.lib.diagnositics.ReaderException;
import com.drametix.lib.reader.BaseReader;
import com.drametix.lib.reader.params.FindDevice;
import com.drametix.lib.reader.types.BeeperState;
import com.drametix.lib.reader.types.KeyState;
import com.drametix.lib.reader.types.KeyType;
import com.drametix.lib.reader.types.NotificationState;
import com.drametix.lib.reader.types.VibratorState;
import com.drametix.lib.rpx.device.DeviceRP902;
import com.drametix.lib.rpx.types.DeviceOptionType;
import com.drametix.lib.rpx.types.SubCommandType;
import com.drametix.lib.transport.BaseTransport;
import com.drametix.lib.transport.types.ConnectState;
import com.drametix.lib.types.ActionState;
import com.drametix.lib.types.ActionType;
import com.drametix.lib.types.ModuleUHFType;
import com.drametix.lib.types.OperatingMode;
import com.drametix.lib.types.ReadMode;
import com.drametix.lib.types.ResultCode;
import com.drametix.lib.types.SKUType;
import com.drametix.lib.uhf.stseries.UHFST25RU3993;
import com.drametix.lib.util.ActionUtil;
import com.drametix.lib.util.SysUtil;
import com.drametix.lib.util.diagnotics.StringUtil;
import com.drametix.lib.util.diagnotics.UniLog;
import com.drametix.stuhfl.STUHFL;
import com.drametix.stuhflBridge.ISerialStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reader implementation for the RP902 device.
 */
public class RP902Reader extends BaseReader implements IDeviceEventListener, ISerialStream {

    /**
     * A thread that sends a periodic keep-alive signal.
     */
    private Runnable mBackground = new KeepAliveThread();
    /**
     * Lock guarding the battery state.
     */
    private final Object _lockBattery;
    /**
     * Thread operation flag.
     */
    private volatile boolean mIsThreadAlive;
    /**
     * Keep-alive thread.
     */
    private Thread mKeepAliveThread;
    /**
     * A value indicating the remaining battery status.
     */
    private int _batteryState;

    /**
     * Constructor
     * @param transport The <code>BaseTransport</code> class instance
     */
    public RP902Reader(BaseTransport transport) {
        super(transport);
        TAG = RP902Reader.class.getSimpleName();
        // The device reports events back to this reader, which is why it implements
        // IDeviceEventListener.
        _baseDevice = new DeviceRP902(_baseTransport, this);
        _lockBattery = new Object();
        // The keep-alive thread is created only on a successful Connected event.
        mIsThreadAlive = false;
        mKeepAliveThread = null;
        _batteryState = 0;
    }

    /**
     * Reads data from a RP902 through a serial stream
     * @param buff A byte array for the read data to be stored in
     * @param buffLen Read data length
     * @return The result of the protocol read.
     */
    @Override
    public int read(byte[] buff, int buffLen) {
        // Serial read used by the ST library after connect. It is forwarded to the current
        // protocol.
        return getProtocol().read(buff, buffLen);
    }
    /**
     * Writes data to RP902 via serial stream
     * @param buff Data to write to serial stream
     * @param buffLen Data length to write to serial stream
     * @return The result of the protocol write.
     */
    @Override
    public int write(byte[] buff, int buffLen) {
        // Serial write used by the ST library. It is forwarded to the current protocol.
        return getProtocol().write(buff, buffLen);
    }

    /**
     * Destroys all references to the class instance
     */
    @Override
    public void destroy() {
        if (_baseDevice != null) {
            // The link is closed before the base class releases its resources. With no device
            // object, the error is only recorded and logged, with no exception thrown.
            disconnect();
            UniLog.i(TAG, 6, "INFO. destroy()");
            super.destroy();
            return;
        }

        // A destroy without a device object sets InvalidModule as the last error.
        _lastError = ResultCode.InvalidModule;
        UniLog.e(TAG, "ERROR. destroy() - Failed to invalid module object");
    }
    /**
     * Configures the reader with factory-set values.
     * @return If successful, the ResultCode.NoError otherwise an error code.
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public ResultCode factoryReset() throws ReaderException {
        assertAction();

        // Every device command holds the _baseDevice lock, so commands from different threads
        // never interleave on the link.
        synchronized (_baseDevice) {
            try {
                ((DeviceRP902)_baseDevice).factoryReset();
            }
            catch (ReaderException re) {
                // Failure pattern shared by the commands: record the code, let checkError act on
                // it, log, and rethrow. resetError runs only on success.
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. factoryReset() - Failed to factory reset [%s]", _lastError);
                throw re;
            }

            resetError();

            UniLog.i(TAG, 6, "INFO. factoryReset()");

            // A factory reset ends the session, so the reader disconnects after a successful reset
            // while still holding the device lock.
            disconnect();

            return ResultCode.NoError;
        }
    }
    /**
     * Get SKU information.
     * @return SKU information enumeration type.
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public SKUType getSKU() throws ReaderException {
        assertAction();

        SKUType sku = SKUType.Unknown;
        synchronized (_baseDevice) {
            try {
                sku = ((DeviceRP902) _baseDevice).getSKU();
            } catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getSKU() - Failed to get SKU [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getSKU() - [%s]", sku);
        return sku;
    }
    /**
     * Gets the temperature of the reader.
     * @return Measured temperature value.
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public double getTemperature() throws ReaderException {
        assertAction();

        double temperature = 0.0d;
        synchronized (_baseDevice) {
            try {
                temperature = ((DeviceRP902)_baseDevice).getTemperature();
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getTemperature() - Failed to get temperature [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getTemperature() - [%s]", temperature);
        return temperature;
    }
    /**
     * Gets current read-mode
     * @return Read-mode
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public ReadMode getReadMode() throws ReaderException {
        assertAction();

        ReadMode mode;
        synchronized (_baseDevice) {
            try {
                mode = ((DeviceRP902) _baseDevice).getReadMode();
            } catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getReadMode() - Failed to get read mode [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getReadMode() - [%s]", mode);
        return mode;
    }
    /**
     * Sets the read-mode
     * @param mode Read-mode
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setReadMode(ReadMode mode) throws ReaderException {
        assertAction();

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setReadMode(mode);
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setReadMode(%s) - Failed to set read mode [%s]", mode,
                        _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. setReadMode(%s)", mode);
    }
    /**
     * Gets the available Auto-off times
     * @return Auto-off Available times
     */
    @Override
    public int[] getAutoOffTimeList() {
        // Has no assertAction or lock, so it can be called with no device command in progress or
        // during an action.
        return ((DeviceRP902) _baseDevice).getAutoOffTimeList();
    }
    /**
     * Gets the current auto-off time
     * @return Current auto-off time
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public int getAutoOffTime() throws ReaderException {
        assertAction();

        // The -1 is never returned, because a failure rethrows.
        int minutes = -1;
        synchronized (_baseDevice) {
            try {
                minutes = ((DeviceRP902) _baseDevice).getAutoOffTime();
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getAutoOffTime() - Failed to get auto off time [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getAutoOffTime() - [%d]", minutes);
        return minutes;
    }
    /**
     * Sets the auto-off time
     * @param value Auto-off time
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setAutoOffTime(int value) throws ReaderException {
        assertAction();

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setAutoOffTime(value);
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setAutoOffTime(%d) - Failed to set auto off time [%s]", value, _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. setAutoOffTime(%d)", value);
    }

    /**
     * Gets the find-device mode of Reader
     * @return Current find-device mode
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public FindDevice getFindDevice() throws ReaderException {
        assertAction();

        FindDevice mode;
        synchronized (_baseDevice) {
            try {
                mode = ((DeviceRP902) _baseDevice).getFindDevice();
            } catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getFindDevice() - Failed to get find device mode [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getFindDevice() - [%s]", mode);
        return mode;
    }
    /**
     * Sets the find-device mode of Reader
     * @param mode Find-device mode
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setFindDevice(FindDevice mode) throws ReaderException {
        assertAction();

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setFindDevice(mode);
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setFindDevice(%s) - Failed to set find device mode [%s]", mode, _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. setFindDevice(%s)", mode);
    }
    /**
     * Gets the working mode of Reader
     * @return Current working mode
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public OperatingMode getOperatingMode() throws ReaderException {
        assertAction();

        OperatingMode operatingMode;
        synchronized (_baseDevice) {
            try {
                operatingMode = ((DeviceRP902) _baseDevice).getOperatingMode();
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getOperatingMode() - Failed to get operating mode [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getOperatingMode() - [%s]", operatingMode);
        return operatingMode;
    }
    /**
     * Sets the working mode of Reader
     * <p>
     *     !!! Caution
     *     <br/>
     *     When setting the operating mode, the connection is disconnected.
     *</p>
     * @param operatingMode Working mode
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setOperatingMode(OperatingMode operatingMode) throws ReaderException {
        assertAction();

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setOperatingMode(operatingMode);
            } catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setOperatingMode(%s) - Failed to set operating mode [%s]", operatingMode, _lastError);
                throw re;
            }

            resetError();

            UniLog.i(TAG, 6, "INFO. setOperatingMode(%s)", operatingMode);

            // A changed operating mode takes effect only by dropping the link. The disconnect
            // happens after success, inside the device lock.
            disconnect();
        }
    }
    /**
     * Gets the beeper state
     * @return Beeper state
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public BeeperState getBeeper() throws ReaderException {
        assertAction();

        BeeperState state = BeeperState.Off;
        synchronized (_baseDevice) {
            try {
                state = ((DeviceRP902) _baseDevice).getBeeper();
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getBeeper() - Failed to get beeper [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getBeeper() - [%s]", state);
        return state;
    }
    /**
     * Sets the beeper state
     * @param state Beeper state
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setBeeper(BeeperState state) throws ReaderException {
        assertAction();

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setBeeper(state);
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setBeeper(%s) - Failed to set beeper [%s]", state, _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. setBeeper(%s)", state);
    }
    /**
     * Gets the vibrator state
     * @return  Vibrator state
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public VibratorState getVibrator() throws ReaderException {
        VibratorState state = VibratorState.Off;
        assertAction();

        synchronized (_baseDevice) {
            try {
                state = ((DeviceRP902) _baseDevice).getVibrator();
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getVibrator() - Failed to get vibrator [%s]", _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getVibrator() - [%s]", state);
        return state;
    }
    /**
     * Sets the vibrator state
     * @param state Vibrator state
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setVibrator(VibratorState state) throws ReaderException {
        assertAction();

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setVibrator(state);
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setVibrator(%s) - Failed to set vibrator [%s]", state, _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. setVibrator(%s)", state);
    }
    /**
     * Gets the battery state
     * @return Battery state
     */
    @Override
    public int getBatteryState() throws ReaderException {
        // No device command is sent and assertAction is not called, so this works during an
        // action. It returns the last value reported by onBatteryState, or 0 before the first
        // report.
        int state;
        synchronized (_lockBattery) {
            state = _batteryState;
        }
        UniLog.i(TAG, 6, "INFO. getBatteryState() - [%d]", state);
        return state;
    }
    /**
     * Gets the date and time from the module of Reader
     * @return Date/Time from the module
     * @throws ReaderException a reader exception that occurs while getting the value
     */
    @Override
    public Date getTime() throws ReaderException {
        assertAction();
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
        // device text is 14 digits: a 4-digit year, then month, day, hour, minute and second with
        // 2 digits each, read in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        Date date;
        synchronized (_baseDevice) {
            String dateText;

            try {
                dateText = ((DeviceRP902) _baseDevice).getTime();
            } catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. getTime() - Failed to get time [%s]", _lastError);
                throw re;
            }

            try {
                date = sdf.parse(dateText);
            } catch (ParseException pe) {
                // A malformed time string is reported as InvalidResponseData. Unlike device
                // errors, it does not go through checkError.
                _lastError = ResultCode.InvalidResponseData;
                UniLog.e(TAG, pe, "ERROR. getTime() - Failed to invalid response date [%s]", dateText);

                throw new ReaderException(_lastError);
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. getTime() - [%s]", date.toString());
        return date;
    }
    /**
     * Sets the date and time in the Reader module for the date and time specified
     * @param date Date and time
     * @throws ReaderException a reader exception that occurs while setting the value
     */
    @Override
    public void setTime(Date date) throws ReaderException {
        assertAction();
        // The date is formatted in the default time zone into the same 14-digit layout that
        // getTime parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        synchronized (_baseDevice) {
            try {
                ((DeviceRP902) _baseDevice).setTime(sdf.format(date));
            }
            catch (ReaderException re) {
                _lastError = re.getCode();
                checkError();
                UniLog.e(TAG, re, "ERROR. setTime(%s) - Failed to set time [%s]", date.toString(), _lastError);
                throw re;
            }

            resetError();
        }

        UniLog.i(TAG, 6, "INFO. setTime(%s)", date.toString());
    }
    /**
     * The event for notification of a connection state change
     * @param state Connection state
     * @param data Data on the state change
     */
    @Override
    public void onStateChanged(ConnectState state, Object data) {
        switch (state) {
            case Disconnected:
                // The flag is cleared before the join so the keep-alive loop can leave its while
                // condition. Otherwise join would wait forever.
                mIsThreadAlive = false;

                if (mKeepAliveThread != null && mKeepAliveThread.isAlive()) {
                    try {
                        mKeepAliveThread.join();
                    } catch (InterruptedException ie) {
                        /* Nothing */
                    }
                }

                // The ST library is disconnected only after the keep-alive thread has ended, so no
                // battery request can be in flight through this stream.
                STUHFL.getInstance().disconnect();

                mKeepAliveThread = null;
                _baseDevice.stop();
                // Stop is forced so that assertAction accepts commands again after a reconnect,
                // whatever action was running when the link dropped.
                _actionState = ActionState.Stop;
                break;

            case Connected:
                // The ST library is handed this reader as its serial stream before the device
                // starts, because UHF module initialisation in initReader talks through read/write
                // here.
                STUHFL.getInstance().connect(this);
                if (!_baseDevice.start()) {
                    UniLog.e(TAG, "ERROR. onStateChanged(%s) - Failed to start module", state);
                    // On a start or init failure, the reader disconnects and returns early, so
                    // listeners never receive Connected for this attempt.
                    disconnect();
                    return;
                }

                if (!initReader()) {
                    UniLog.e(TAG, "ERROR. onStateChanged(%s) - Failed to initialize reader", state);
                    disconnect();
                    return;
                }

                // The fail count and idle timer are reset so the keep-alive thread does not fire
                // immediately after connecting.
                _failCount = 0;
                mLastTime = System.currentTimeMillis();

                // An interval of zero or less disables the keep-alive thread altogether.
                if (_checkInterval > 0) {
                    mKeepAliveThread = new Thread(mBackground);
                    mIsThreadAlive = true;
                    mKeepAliveThread.start();
                }
                else {
                    mKeepAliveThread = null;
                }
                break;
        }

        onReaderStateChanged(state, data);
        UniLog.i(TAG, 6, "EVENT. onStateChanged(%s)", state);
    }
    /**
     * The event for notification of an action change
     * @param resultCode Action result code
     * @param actionType Action type
     * @param data Data on the state of action
     */
    @Override
    public void onActionChanged(ResultCode resultCode, ActionType actionType, Object data) {
        // Any device event counts as proof the link is alive, so the fail count and keep-alive
        // timer are reset here and in the other event handlers.
        _failCount = 0;
        mLastTime = System.currentTimeMillis();
        _actionState = ActionUtil.getAction(actionType);

        // Listeners are notified before the UHF module is stopped after a successful
        // DefaultParameter action.
        onReaderActionChanged(resultCode, _actionState, data);

        if (resultCode == ResultCode.NoError) {
            // After the device restores default parameters, the UHF module is stopped, and only
            // when that action succeeded.
            if (actionType == ActionType.DefaultParameter) {
                if (_baseUHF != null) {
                    _baseUHF.stop();
                }
            }
        }

        UniLog.i(TAG, 6, "EVENT. onActionChanged([%s], %s)", resultCode, actionType);
    }
    /**
     * The event for notification of remaining battery capacity
     */
    @Override
    public void onBatteryState(int batteryState, Object data) {
        _failCount = 0;
        mLastTime = System.currentTimeMillis();

        // The cached value is written under _lockBattery rather than _baseDevice, so
        // getBatteryState never waits behind a running device command.
        synchronized (_lockBattery) {
            _batteryState = batteryState;
        }

        onReaderBatteryState(batteryState, data);
        UniLog.i(TAG, 6, "EVENT. onBatteryState(%d)", batteryState);
    }
    /**
     * The event for notification of key state
     * @param keyType key type
     * @param state key state
     * @param data Data on the key event
     */
    @Override
    public void onKeyEvent(KeyType keyType, KeyState state, Object data) {
        _failCount = 0;
        mLastTime = System.currentTimeMillis();

        onReaderKeyChanged(keyType, state, data);
        UniLog.i(TAG, 6, "EVENT. onKeyEvent(%s, %s)", keyType, state);
    }
    /**
     * The event for notification of notification state
     * @param state Notification state
     * @param data Data on the notification
     */
    @Override
    public void onNotificationState(NotificationState state, Object data) {
        _failCount = 0;
        mLastTime = System.currentTimeMillis();

        onReaderNotificationState(state, data);
        UniLog.i(TAG, 6, "EVENT. onReaderNotificationState(%s)", state);
    }
    /**
     * The event for notification of a sub-command message from the device
     * @param message Sub-command type value
     * @param obj Event data, passed on to the UHF module
     */
    @Override
    public void onEvent(int message, Object obj) {
        SubCommandType ct = SubCommandType.valueOf(message);
        // Only tag-read and access-result messages are forwarded to the UHF module. They are
        // dropped when no UHF module is allocated, and every other message is only logged.
        switch (ct) {
            case ReadTag:
            case AccessResult:
                if (_baseUHF != null) _baseUHF.PumpEvent(message, obj);
                break;
            default:
                UniLog.e(TAG, "onEvent(): Unknown event : %d", message);
                break;
        }
    }

    @Override
    public synchronized boolean initReader() {
        DeviceRP902 device = (DeviceRP902) _baseDevice;

        String version = device.getVersion();
        // A null or empty version counts as no device response and fails initialisation.
        if (StringUtil.isNullOrEmpty(version)) {
            UniLog.e(TAG, "ERROR. initReader() - Failed to unknown firmware version");
            return false;
        }
        UniLog.i(TAG, 6, "INFO. Version : [%s]", version);
        _fwVersion = version;

        String serialNo;
        try {
            serialNo = device.getSerialNo();
            UniLog.i(TAG, 6, "INFO. SerialNo : [%s]", serialNo);
            _serialNo = serialNo;
        } catch (ReaderException re) {
            UniLog.e(TAG, re, "ERROR. initReader() - Failed to get serial number");
            return false;
        }

        int value;
        try {
            device.initModuleInfo();
        }
        catch (ReaderException re) {
            UniLog.e(TAG, re, "ERROR. initReader() - Failed to initialize device module info");
            return false;
        }

        try {
            value = device.getModuleInfo(DeviceOptionType.RFID_UHF);
        }
        catch (ReaderException re) {
            UniLog.e(TAG, re, "ERROR. initReader() - Failed to get RFID UHF module");
            return false;
        }

        // Only a recognised UHF type gets a module. Otherwise _baseUHF stays null, and
        // initialisation still succeeds without RFID.
        allocateUHF(value);

        if (_baseUHF != null) {
            if (!_baseUHF.initModule()) {
                UniLog.e(TAG, "ERROR. initReader() - Failed to initialize RFID UHF module");
                return false;
            }
        }

        try {
            // This only sends the request. The battery value arrives later through onBatteryState.
            if (!device.getBatteryRemains()) {
                UniLog.e(TAG, "ERROR. initReader() - Failed to send battery state command");
                return false;
            }
        }
        catch (ReaderException re) {
            UniLog.e(TAG, re, "ERROR. initReader() - Failed to get battery state");
            return false;
        }

        return true;
    }

    private void allocateUHF(int uhfValue) {
        // Maps the module code reported by the device to a UHF driver. ST25RU3993 is the only type
        // given one, and every other value leaves _baseUHF null.
        ModuleUHFType module = ModuleUHFType.valueOf(uhfValue);

        switch (module) {
            case ST25RU3993:
                _baseUHF = new UHFST25RU3993(this);
                break;

            default:
                _baseUHF = null;
                break;
        }

        UniLog.i(TAG, 6, "INFO. allocateUHF(%d)", uhfValue);
    }

    /**
     * Guard used by every device command. It throws InvalidModule when there is no device object.
     * It throws InOperation while any action other than Stop is running, so settings cannot change
     * during an inventory or access.
     */
    private void assertAction() throws ReaderException {
        if (_baseDevice == null) {
            _lastError = ResultCode.InvalidModule;
            UniLog.e(TAG, "ERROR. assertAction() - Failed to invalid module object");
            throw new ReaderException(ResultCode.InvalidModule);
        }

        if (_actionState != ActionState.Stop) {
            _lastError = ResultCode.InOperation;
            UniLog.e(TAG, "ERROR. assertAction() - Failed to in operation");
            throw new ReaderException(_lastError);
        }
    }

    /**
     * Keep-alive loop. It runs on its own thread from a successful Connected event until a
     * Disconnected event clears mIsThreadAlive. It never issues commands while an action is
     * running.
     */
    class KeepAliveThread implements Runnable {
        @Override
        public void run() {
            UniLog.i(TAG, 6, "+++ INFO. mBackground.run()");

            DeviceRP902 device = (DeviceRP902) _baseDevice;

            while (mIsThreadAlive) {
                if (_actionState == ActionState.Stop) {
                    // The device is polled only when idle and when no event has refreshed
                    // mLastTime for more than _checkInterval milliseconds. For example, with an
                    // interval of 5000, a battery request goes out about 5 s after the last device
                    // event. The battery reply refreshes mLastTime through onBatteryState, and
                    // that is what spaces the next request.
                    if ((int) (System.currentTimeMillis() - mLastTime) > _checkInterval) {
                        synchronized (_baseDevice) {
                            try {
                                if (!device.getBatteryRemains()) {
                                    UniLog.e(TAG, "ERROR. mBackground.run() - Failed to send battery state command");
                                }
                            } catch (ReaderException re) {
                                _lastError = re.getCode();
                                checkError();
                                UniLog.e(TAG, re, "ERROR. mBackground.run() - Failed to get battery state [%s]", _lastError);
                            }

                            resetError();
                        }
                    }
                    else {
                        // Checks for idle time and for loop exit happen every 200 ms, so a
                        // disconnect waits at most about one sleep for this thread to finish.
                        SysUtil.sleep(200);
                    }
                }
                else {
                    SysUtil.sleep(200);
                }
            }

            UniLog.i(TAG, 6, "--- INFO. mBackground.run()");
        }
    }
}
