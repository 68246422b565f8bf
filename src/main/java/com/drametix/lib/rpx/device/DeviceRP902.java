package com.drametix.lib.rpx.device;

import com.drametix.lib.device.IDeviceEventListener;
import com.drametix.lib.diagnositics.ReaderException;
import com.drametix.lib.protocol.IProtocolEventListener;
import com.drametix.lib.reader.device.BaseDevice;
import com.drametix.lib.reader.params.FindDevice;
import com.drametix.lib.reader.params.KeyEventItem;
import com.drametix.lib.reader.types.BeeperState;
import com.drametix.lib.reader.types.KeyState;
import com.drametix.lib.reader.types.KeyType;
import com.drametix.lib.reader.types.NotificationState;
import com.drametix.lib.reader.types.VibratorState;
import com.drametix.lib.rpx.protocol.ProtocolRP902;
import com.drametix.lib.rpx.types.CommandType;
import com.drametix.lib.rpx.types.DeviceOptionType;
import com.drametix.lib.rpx.types.SubCommandType;
import com.drametix.lib.transport.BaseTransport;
import com.drametix.lib.types.ActionType;
import com.drametix.lib.types.ModuleUHFType;
import com.drametix.lib.types.OperatingMode;
import com.drametix.lib.types.ReadMode;
import com.drametix.lib.types.ResultCode;
import com.drametix.lib.types.SKUType;
import com.drametix.lib.util.diagnotics.ResultCodeConvert;
import com.drametix.lib.util.diagnotics.UniLog;
import com.drametix.stuhfl.STUHFL_T_AutoOffTime;
import com.drametix.stuhfl.STUHFL_T_BatteryInfo;
import com.drametix.stuhfl.STUHFL_T_Beeper;
import com.drametix.stuhfl.STUHFL_T_FactoryReset;
import com.drametix.stuhfl.STUHFL_T_FindDevice;
import com.drametix.stuhfl.STUHFL_T_OperatingMode;
import com.drametix.stuhfl.STUHFL_T_ReadMode;
import com.drametix.stuhfl.STUHFL_T_SKU;
import com.drametix.stuhfl.STUHFL_T_SerialNumber;
import com.drametix.stuhfl.STUHFL_T_Temperature;
import com.drametix.stuhfl.STUHFL_T_Time;
import com.drametix.stuhfl.STUHFL_T_VersionBoardInfo;
import com.drametix.stuhfl.STUHFL_T_Vibrator;

public class DeviceRP902 extends BaseDevice implements IProtocolEventListener {
	/**
	 * The same array is returned by getAutoOffTimeList and checked by setAutoOffTime, so a caller
	 * that changes an element of the returned array changes which minutes setAutoOffTime accepts.
	 */
	private final int[] AUTO_OFF_TIME_VALUE = new int[]{0, 1, 2, 3, 5, 10};
	
	/**
	 * The low-battery check is strict: 9 percent raises the notification, 10 percent does not.
	 */
	private static final int LOW_BATTERY_NOTIFY_VALUE = 10;
	
	private IDeviceEventListener _deviceEventListener;
	
	//***************************************************************************************
	// Public Constructor
	//***************************************************************************************
		
	public DeviceRP902(BaseTransport transport, IDeviceEventListener listener) {
		// The tag is set after the base constructor runs, so any logging done inside that
		// constructor does not use this class's name.
		super(transport);
		
		TAG = DeviceRP902.class.getSimpleName();

		// The listener is stored before the protocol is created with this object as its event
		// receiver.
		_deviceEventListener = listener;
		
		// The protocol takes the same transport as the base device.
		_protocol = new ProtocolRP902(transport, this);		
	}
	
	@Override
	public String getVersion() { 
		// On failure this returns an empty string and logs, rather than throwing like the other
		// getters.
		String version = "";
		
		STUHFL_T_VersionBoardInfo param = new STUHFL_T_VersionBoardInfo();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getVersion() - Failed to response [%s]", ret.toString());
		}
		else {
			// Only the firmware version is returned; the software and hardware versions are
			// written to the log.
			version = param.fw;
			
			UniLog.i(TAG, 7, "INFO. getVersion() - sw[%s]", param.sw);
			UniLog.i(TAG, 7, "INFO. getVersion() - hw[%s]", param.hw);
			UniLog.i(TAG, 7, "INFO. getVersion() - fw[%s]", param.fw);
		}
		
		return version;		
	}
	
	//***************************************************************************************
	// IProtocolEventListener Interface
	//***************************************************************************************
	
	@Override
	public void onEvent(int cmd, int sub, Object data) {
		CommandType cmdType = CommandType.valueOf(cmd);
		
		switch (cmdType) {
		case Reader:
			// Only BatteryState is handled under Reader, and it returns early; any other Reader
			// sub-command reaches the outer break and is dropped with no log.
			SubCommandType subType = SubCommandType.valueOf(sub);
			
			switch (subType) {
			case BatteryState:
				// For BatteryState the payload must be an Integer; anything else fails the cast
				// here.
				int batteryState = (Integer) data;
				if (_deviceEventListener == null) {
					return;
				}
				_deviceEventListener.onBatteryState(batteryState, null);
				
				// Listeners always get onBatteryState first, and then, only when the value is
				// below the threshold, a LowBattery notification carrying the same boxed value.
				if (batteryState < LOW_BATTERY_NOTIFY_VALUE) {
					_deviceEventListener.onNotificationState(NotificationState.LowBattery, data);
				}
				
				return;
			}
			
			break;
			
		// The payload is unboxed to int, so an action event must carry a non-null Integer.
		case ActionCmd:
			procAction(sub, (Integer) data);
			break;
			
		case EventCmd:
			procEvent(sub, data);
			break;
			
		// UHF events share the EventCmd path, so their sub codes are also looked up as
		// SubCommandType and anything other than KeyEvent is forwarded raw.
		case UHF:
			procEvent(sub, data);
			break;
			
		case Unknown:
			// The level check comes first so the message is formatted only when level 7 logging is
			// enabled.
			if (UniLog.isLogging(7)) {
				UniLog.i(TAG, 7, "EVENT. Unknown Event ([%s], [%d], [%s])", cmdType, sub, data);
			}
			break;
			
		default:
			break;
		}
	}
	
	//***************************************************************************************
	// Private Method
	//***************************************************************************************
		
	private void procAction(int sub, int data) {
		// An unknown result code or action code throws in valueOf; it is logged here, the listener
		// is not called, and the info log below is skipped.
		try {
			ResultCode code = ResultCode.valueOf(data);
			ActionType action = ActionType.valueOf(sub);
			
			// The listener may be null here, in which case the action is only logged.
			if (_deviceEventListener != null) {
				_deviceEventListener.onActionChanged(code, action, null);
			}
		} catch (Exception e) {
			UniLog.e(TAG, e, "ERROR. procAction([%d], [%s]) - Failed to process action response", sub, data);
			
			return;
		}
		
		if (UniLog.isLogging(7)) {
			UniLog.i(TAG, 7, "INFO. procAction([%d], [%s])", sub, data);
		}
	}
	
	private void procEvent(int sub, Object data) {
		SubCommandType subType = SubCommandType.valueOf(sub);
		
		switch (subType) {
		case KeyEvent:
			if (_deviceEventListener != null) {
				// A KeyEvent payload must be a KeyEventItem; its raw key type and state codes are
				// mapped to KeyType and KeyState before the listener sees them.
				KeyEventItem event = (KeyEventItem)data;
				_deviceEventListener.onKeyEvent(KeyType.valueOf(event.getKeyType()), KeyState.valueOf(event.getKeyState()), null);
			}
			
			break;

		default:
			// Sub-commands other than KeyEvent go to the listener with their numeric code and the
			// payload unchanged.
			if (_deviceEventListener != null) {
				_deviceEventListener.onEvent(sub, data);
			}
			
			break;
		}
		
		if (UniLog.isLogging(7)) {
			UniLog.i(TAG, 7, "INFO. procEvent([%d], [%s])", sub, data);
		}
	}
	
	//***************************************************************************************
	// Device Method
	//***************************************************************************************
	
	/**
	 * Battery Remains Query
	 * @return If no exception occurs, true is returned and no valid result is returned. Result is notified by the battery state event.
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public boolean getBatteryRemains() throws ReaderException {
		STUHFL_T_BatteryInfo param = new STUHFL_T_BatteryInfo();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getBatteryRemains() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		// Only the low 8 bits are kept, so the reported percentage is always between 0 and 255; a
		// byte value of -1, for example, becomes 255.
		int batteryPercent = (param.batteryPercent & 0xFF);
		
		UniLog.i(TAG, 7, "INFO. getBatteryRemains() - [%d]", batteryPercent);
		
		// The value is raised with the same Reader and BatteryState codes that onEvent handles in
		// its battery branch, so listeners get it there rather than through the return value.
		getProtocol().triggerEvent(CommandType.Reader.getCode(), SubCommandType.BatteryState.getCode(), batteryPercent);
		
		return true;
	}
	
	/**
	 * Vibrator getter
	 * @return Vibrator state
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public VibratorState getVibrator() throws ReaderException {
		STUHFL_T_Vibrator param = new STUHFL_T_Vibrator();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getVibrator() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		VibratorState vibratorState = param.vibratorInfo;
		
		UniLog.i(TAG, 7, "INFO. getVibrator() - vibrator[%s]", vibratorState);
		
		return vibratorState;
	}
	
	/**
	 * Vibrator setter
	 * @param vibrator Vibrator State
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setVibrator(VibratorState vibrator) throws ReaderException {
		STUHFL_T_Vibrator param = new STUHFL_T_Vibrator();
		param.vibratorInfo = vibrator;
		
		// Setters write with commit, while getters read with fetch; the result code is converted
		// the same way for both.
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setVibrator(%s) - Failed to response [%s]", vibrator, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setVibrator(%s)", vibrator);
	}
	
	/**
	 * Beeper getter
	 * @return Beeper State
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public BeeperState getBeeper() throws ReaderException {
		STUHFL_T_Beeper param = new STUHFL_T_Beeper();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getBeeper() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		BeeperState beeperState = param.beeperInfo;
		
		UniLog.i(TAG, 7, "INFO. getBeeper() - beeper[%s]", beeperState);
		
		return beeperState;
	}
	
	/**
	 * Beeper setter
	 * @param beeper Beeper State
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setBeeper(BeeperState beeper) throws ReaderException {
		STUHFL_T_Beeper param = new STUHFL_T_Beeper();
		param.beeperInfo = beeper;
		
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setBeeper(%s) - Failed to response [%s]", beeper, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setBeeper(%s)", beeper);
	}
	
	/**
	 * Factory Reset
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void factoryReset() throws ReaderException {
		STUHFL_T_FactoryReset param = new STUHFL_T_FactoryReset();
		
		// Factory reset is a single execute call with no parameters; a failure throws and nothing
		// further is done here.
		ResultCode ret = ResultCodeConvert.valueOf(param.execute());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. reset() - Failed to ret [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. reset()");
	}
	
	/**
	 * SKU Getter
	 * @return SKU Type
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public SKUType getSKU() throws ReaderException {
		STUHFL_T_SKU param = new STUHFL_T_SKU();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getSKU() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		SKUType skuType = param.sku;
		
		UniLog.i(TAG, 7, "INFO. getSKU() - SKU[%s]", skuType);
		
		return skuType;
	}
	
	/**
	 * Temperature Getter
	 * @return Temperature
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public double getTemperature() throws ReaderException {
		STUHFL_T_Temperature param = new STUHFL_T_Temperature();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getTemperature() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		double temperature = param.temperature;
		
		UniLog.i(TAG, 7, "INFO. getTemperature() - temperature[%s]", temperature);
		
		return temperature;
	}
	
	/**
	 * Read Mode Getter
	 * @return Read Mode
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public ReadMode getReadMode() throws ReaderException {
		STUHFL_T_ReadMode param = new STUHFL_T_ReadMode();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getReadMode() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		ReadMode readMode = param.mode;
		
		UniLog.i(TAG, 7, "INFO. getReadMode() - mode[%s]", readMode);
		
		return readMode;
	}
	
	/**
	 * Read Mode Setter
	 * @param readMode Read Mode
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setReadMode(ReadMode readMode) throws ReaderException {
		STUHFL_T_ReadMode param = new STUHFL_T_ReadMode();
		param.mode = readMode;
		
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setReadMode(%s) - Failed to response [%s]", readMode, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setReadMode(%s)", readMode);
	}
	
	/**
	 * Auto-Off Time Reference Getter
	 * @return Supported auto-off time values (min)
	 */
	public int[] getAutoOffTimeList() {
		return AUTO_OFF_TIME_VALUE;
	}
	
	/**
	 * Auto-Off Time Getter
	 * @return Auto-off time (min)
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public int getAutoOffTime() throws ReaderException {
		STUHFL_T_AutoOffTime param = new STUHFL_T_AutoOffTime();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getAutoOffTime() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}

		int autoOffTime = param.autoOffTime;
		
		UniLog.i(TAG, 7, "INFO. getAutoOffTime() - auto off time[%s]", autoOffTime);
		
		return autoOffTime;
	}
	
	/**
	 * Auto-Off Time Setter
	 * @param minutes Auto-off time (min)
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setAutoOffTime(int minutes) throws ReaderException {
		// Only the listed minutes are accepted: 5 passes, while 4 is rejected with ParamError
		// before any device call is made.
		boolean isInvalid = true;
		
		for (int i=0; i<AUTO_OFF_TIME_VALUE.length; i++) {
			if (minutes == AUTO_OFF_TIME_VALUE[i]) {
				isInvalid = false;
				
				break;
			}
		}
		
		if (isInvalid) {
			UniLog.e(TAG, "ERROR. setAutoOffTime() - Parameter is not valid [%d]", minutes);
			
			throw new ReaderException(ResultCode.ParamError);
		}
		
		// The device value is written only after the minutes pass the list check.
		STUHFL_T_AutoOffTime param = new STUHFL_T_AutoOffTime();
		param.autoOffTime = minutes;
		
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setAutoOffTime(%s) - Failed to response [%s]", minutes, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setAutoOffTime(%s)", minutes);
	}
	
	/**
	 * Find Device Getter
	 * @return Find Device
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public FindDevice getFindDevice() throws ReaderException {
		STUHFL_T_FindDevice param = new STUHFL_T_FindDevice();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getFindDevice() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		// Mode and timeout are copied out of the device structure into a new FindDevice for the
		// caller.
		FindDevice findDevice = new FindDevice(param.mode, param.timeout);
		
		UniLog.i(TAG, 7, "INFO. getFindDevice() - find device[%s]", findDevice);
		
		return findDevice;
	}
	
	/**
	 * Find Device Setter
	 * @param findDevice Find Device
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setFindDevice(FindDevice findDevice) throws ReaderException {
		STUHFL_T_FindDevice param = new STUHFL_T_FindDevice();
		
		// The mode is copied before the timeout is checked, but nothing is committed unless the
		// timeout check passes.
		param.mode = findDevice.getMode();
		
		int timeout = findDevice.getTimeout();
		
		// The timeout must fit in one unsigned byte: 0 to 255 passes, while 256 or -1 is rejected
		// with ParamError.
		if (timeout < 0 || timeout > 0xFF) {
			UniLog.e(TAG, "ERROR. setFindDevice(%s) - Timeout value out of range (0-255) [%s]", findDevice, timeout);
			
			throw new ReaderException(ResultCode.ParamError);
		}
		
		param.timeout = timeout;
		
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setFindDevice(%s) - Failed to response [%s]", findDevice, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setFindDevice(%s)", findDevice);
	}
	
	/**
	 * Operating Mode Getter
	 * @return Hardware Operating Mode
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public OperatingMode getOperatingMode() throws ReaderException {
		STUHFL_T_OperatingMode param = new STUHFL_T_OperatingMode();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getOperatingMode() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		OperatingMode opMode = param.mode;
		
		UniLog.i(TAG, 7, "INFO. getOperatingMode() - mode[%s]", opMode);
		
		return opMode;
	}
	
	/**
	 * Operating Mode Setter
	 * @param opMode Operating Mode Type
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setOperatingMode(OperatingMode opMode) throws ReaderException {
		STUHFL_T_OperatingMode param = new STUHFL_T_OperatingMode();
		param.mode = opMode;
		
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setOperatingMode(%s) - Failed to response [%s]", opMode, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setOperatingMode(%s)", opMode);
	}
	
	/**
	 * Time Getter
	 * @return Time
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public String getTime() throws ReaderException {
		STUHFL_T_Time param = new STUHFL_T_Time();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getTime() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		String time = param.time;
		
		UniLog.i(TAG, 7, "INFO. getTime() - [%s]", time);
		
		return time;
	}
	
	/**
	 * Time Setter
	 * @param time Time
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void setTime(String time) throws ReaderException {
		STUHFL_T_Time param = new STUHFL_T_Time();
		// The time string goes to the device exactly as passed, with no format check here.
		param.time = time;
		
		ResultCode ret = ResultCodeConvert.valueOf(param.commit());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. setTime(%s) - Failed to response [%s]", time, ret.toString());
			
			throw new ReaderException(ret);
		}
		
		UniLog.i(TAG, 7, "INFO. setTime(%s)", time);
	}
	
	/**
	 * No-parameter serial number query
	 * @return Serial Number
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public String getSerialNo() throws ReaderException {
		STUHFL_T_SerialNumber param = new STUHFL_T_SerialNumber();
		
		ResultCode ret = ResultCodeConvert.valueOf(param.fetch());
		
		if (ret != ResultCode.NoError) {
			UniLog.e(TAG, "ERROR. getSerialNo() - Failed to response [%s]", ret.toString());
			
			throw new ReaderException(ret);
		}
		
		String serialNo = param.sn;
		
		UniLog.i(TAG, 7, "INFO. getSerialNo() - [%s]", serialNo);
		
		return serialNo;
	}
	
	/**
	 * Returns the module type code for the specified Device Option.
	 * Only RFID_UHF is supported; other options return 0.
	 * 
	 * @param optionType Option Type.
	 * @return Module type code
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public int getModuleInfo(DeviceOptionType optionType) throws ReaderException {
		// Switching on a null optionType throws NullPointerException.
		switch (optionType) {
		case RFID_UHF:
			// RFID_UHF always reports the ST25RU3993 module code; every other option falls through
			// to 0.
			return ModuleUHFType.ST25RU3993.getCode();

		default:
			break;
		}
		
		return 0;
	}
	
	/**
	 * Does nothing on this device.
	 * 
	 * @throws ReaderException Signals that an exception has occurred.
	 */
	public void initModuleInfo() throws ReaderException {
	}
}
