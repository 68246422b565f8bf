/*
 * Adapts a UHF RFID reader reached over a BaseTransport to the reader API, using a ReaderControl
 * module for device requests and a config module chosen from the chip type. When the transport
 * connects, it connects the STUHFL library with this object as its serial stream, starts the
 * module and runs initReader. When timeout is positive, it also starts a background thread that
 * polls battery and temperature after a quiet period. Most requests share one pattern:
 * assertReady, then a ReaderControl call under the module's lock, with reset and rethrow on
 * failure and release on success. Device callbacks feed a tag list, a keep-scan thread that
 * animates and updates the reader's display, and two trigger watchers that emit synthetic key
 * events when the device state does not follow a press or release; these threads share status,
 * tags and several flags with the callbacks.
 */
package reader.control;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.Logger;
import app.bluetooth.support.NumericStrings;
import app.reader.base.AbstractReader;
import app.reader.error.ReaderException;
import app.reader.listener.ReaderEventListener;
import app.reader.model.DeviceType;
import app.reader.model.EventType;
import app.reader.model2.TagReading;
import app.reader.setting.BeepMode;
import app.reader.setting.DataFormat;
import app.reader.setting.InterfaceType;
import app.reader.setting.LineTerminator;
import app.reader.setting.MemoryBank;
import app.reader.setting.ReadMode;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.PowerLevel;
import app.reader.types.ReaderAlertType;
import app.reader.types.ToggleState;
import app.uhf.module.UhfModule;
import device.transport.BaseTransport;
import reader.uhf.control.ReaderControl;
import rfid.reader.config.PowerScaleTable;
import rfid.reader.service.ActionMapper;
import rfid.reader.service.ThreadUtil;

import com.drametix.lib.reader.params.DataRange;
import com.drametix.lib.reader.params.DisplayOutput;
import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.lib.reader.params.FindDevice;
import com.drametix.lib.reader.params.ScreenOffTime;
import com.drametix.stuhfl.STUHFL;
import com.drametix.stuhflBridge.ISerialStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UhfReader extends AbstractReader implements ReaderEventListener, ISerialStream {
	/**
	 * Runnables and threads for the trigger watchers and the keep-scan loop are created fresh on
	 * each start. The thread fields double as running markers: each start method acts only when
	 * its field is null, and each stop method only nulls it.
	 */
	private Runnable triggerDownTask;
	private Runnable triggerUpTask;
	private Runnable keepScanTask;
	private boolean busy = false;
	/**
	 * Holds each distinct EPC hex string reported by onEvent during the current inventory. It is
	 * cleared when an inventory stops or the link drops, and the keep-scan thread reads its size
	 * as the tag count.
	 */
	private ArrayList<String> tags = new ArrayList<String>(); // notice batch reading epc
	/**
	 * Tag count last announced by the keep-scan thread in multi-read mode, so the display and beep
	 * fire only when the count grows.
	 */
	private int lastTagCount = 0;
	private Thread keepScanThread = null;
	private boolean keepScanRunning = false;
	/**
	 * Pass counter and animation frame of the keep-scan thread; KeepScanTask shows how the values
	 * 300 and 1000 are used.
	 */
	private int scanTicks = 0;
	private int scanFrame = 0;
	private Thread triggerDownThread = null;
	private Thread triggerUpThread = null;
	/**
	 * Set by onKeyEvent and used as the loop condition of both trigger watchers, so flipping it
	 * ends whichever watcher is waiting for the other state.
	 */
	private boolean triggerPressed = false;
	/**
	 * Shared tick counter of both trigger watchers; onKeyEvent and every start and stop method
	 * reset it, so a new watcher counts from zero.
	 */
	private int triggerTicks = 0;
	/**
	 * Set by the keep-scan thread when its 300-tick point passes with no tags, and cleared when an
	 * inventory starts; on stop, only a true value lets the display be cleared or show 0 TAGs.
	 */
	private boolean noTagPending = true;
	/**
	 * readOnce selects a single-tag display on stop instead of a running count during the scan,
	 * and sets the watcher delays; beepVibrate selects raw display plus vibrate-beep commands over
	 * a plain display write.
	 */
	private boolean readOnce = true;
	private boolean beepVibrate = true;
	//-------------------------------------------------------------------------------------------------------------
	// Variables [ BACKGROUND TASK ]
	//-------------------------------------------------------------------------------------------------------------
	private Runnable backgroundTask;

	//-------------------------------------------------------------------------------------------------------------
	// Variables [ BATTERY ]
	//-------------------------------------------------------------------------------------------------------------
	private final Object batteryLock; // for synchronized
	private boolean backgroundRunning;    // get battery state
	/**
	 * Runs BackgroundTask; it stays null when timeout is not positive, and it is joined on
	 * disconnect so polling has ended before the library and module are stopped.
	 */
	private Thread connectionThread;
	/**
	 * Last level received in onBatteryState, guarded by batteryLock; it stays 0 until the first
	 * report arrives.
	 */
	private int batteryState;

	/**
	 * Creates the ReaderControl module over the transport with this object as its listener; config
	 * stays unset until initReader learns the chip type.
	 */
	public UhfReader(BaseTransport device) {
		super(device);
		tag = UhfReader.class.getSimpleName();
		backgroundTask = new BackgroundTask();
		this.module = new ReaderControl(this.device, this);
		batteryLock = new Object();
		backgroundRunning = false;
		connectionThread = null;
		batteryState = 0;
	}

	//-------------------------------------------------------------------------------------------------------------
	// Private Methods [ INITIALIZE UHF MODULE ]


	private void allocateUhfModule(int subType) {
		// Only a chip code that maps to ST25RU3993 gets a UhfModule; any other code leaves config
		// null, which onEvent, onActionChanged and initReader check before using it.
		ReaderChip chipType = ReaderChip.fromCode(subType);
		UhfModule uhf = null;
		switch (chipType) {
			case ST25RU3993:
				uhf = new UhfModule(this);
				break;
			default:
				uhf = null;
				break;
		}
		this.config = uhf;
		Logger.info(tag, "INFO. allocateUHF(%d)", subType);
	}

	//-------------------------------------------------------------------------------------------------------------
	// Private Methods


	private void assertReady() throws ReaderException {
		// Guard run first by most requests. It fails with InvalidModule when no module exists and
		// with InOperation unless status is Stop, so settings never interleave with a running
		// inventory; error is set before the throw.
		if (this.module == null) {
			error = ResultCode.InvalidModule;
			Logger.error(tag, "ERROR. assertAction() - Failed to invalid module object");
			throw new ReaderException(error);
		}
		if (this.status != TagOperation.Stop) {
			error = ResultCode.InOperation;
			Logger.error(tag, "ERROR. assertAction() - Failed to in operation");
			throw new ReaderException(error);
		}
	}

	/**
	 * Blanks the display by sending the 0xa0 parameter with empty text through setDisplayOutput,
	 * which logs a failure rather than throwing it.
	 */
	private void clearDisplay() {
		setDisplayOutput(new DisplayOutput((byte) (0xa0), ""));
	}

	// Builds the display payload: parameter byte followed by at most 16 characters, centered when shorter
	private byte[] encodeDisplay(DisplayOutput value) {
		// In the call made on stop, the text is the first collected tag, so a 24-character EPC
		// becomes its first 14 characters, '~' and its last character: 16 characters in all.
		if (value.sdata.length() > 16) {
			String last = value.sdata.substring(value.sdata.length() - 1);
			value.sdata = tags.get(0).substring(0, 14) + "~" + last;
		}
		// The left padding goes into the low bits of the parameter byte. '3 TAGs' has 6
		// characters, so (16 - 6) / 2 = 5 and 0xa0 becomes 0xa5; integer division already rounds
		// down, so the floor leaves the value as is. A 16-character text keeps 0xa0.
		if (value.sdata.length() < 16) {
			byte num = (byte) ((16 - value.sdata.length()) / 2);
			num = (byte) Math.floor(num);
			value.parameter |= num;
		}
		// The layout is the parameter byte followed by one byte per character from toBytes.
		byte[] buf = new byte[1 + value.sdata.length()];
		buf[0] = value.parameter;
		System.arraycopy(toBytes(value.sdata), 0, buf, 1, value.sdata.length());
		return buf;
	}

	/**
	 * Sends a raw command and payload through ReaderControl under the module lock. On failure it
	 * records the code, calls reset and rethrows; otherwise it calls release. It carries the 0x4f
	 * display payload and the 0x47 beep payload.
	 */
	private void sendCommand(byte command, byte[] value, boolean check) throws ReaderException {
		synchronized (module) {
			try {
				((ReaderControl) module).setMultiCmdFlag22(command, value, check);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				throw e;
			}
			release();
		}
	}

	/**
	 * Starts a fresh TriggerDownTimer only when none is recorded, so repeated KeyDown events do
	 * not stack threads.
	 */
	private void startTriggerDownTimer() {
		if (triggerDownThread == null) {
			triggerDownTask = new TriggerDownTimer();
			triggerDownThread = new Thread(triggerDownTask);
			triggerTicks = 0;
			triggerDownThread.start();
		}
	}

	private void startTriggerUpTimer() {
		if (triggerUpThread == null) {
			triggerUpTask = new TriggerUpTimer();
			triggerUpThread = new Thread(triggerUpTask);
			triggerTicks = 0;
			triggerUpThread.start();
		}
	}

	/**
	 * Begins the keep-scan loop once per inventory, with ticks, frame and announced count at zero;
	 * a second call while the thread field is set does nothing.
	 */
	private void startKeepScan() {
		if (keepScanThread == null) {
			keepScanTask = new KeepScanTask();
			keepScanThread = new Thread(keepScanTask);
			keepScanRunning = true;
			scanTicks = 0;
			scanFrame = 0;
			lastTagCount = 0;
			keepScanThread.start();
		}
	}

	/**
	 * Does not interrupt the thread. Clearing triggerPressed ends the down watcher's loop, and
	 * nulling the field lets the next KeyDown start a new watcher.
	 */
	private void stopTriggerDownTimer() {
		if (triggerDownThread != null) {
			triggerPressed = false;
			triggerTicks = 0;
			triggerDownThread = null;
		}
	}

	/**
	 * Only forgets the thread; the up watcher ends on its own when triggerPressed turns true or
	 * status becomes Stop.
	 */
	private void stopTriggerUpTimer() {
		if (triggerUpThread != null) {
			triggerTicks = 0;
			triggerUpThread = null;
		}
	}

	/**
	 * Clearing keepScanRunning ends the loop after its current pass; the counters are reset here
	 * as well.
	 */
	private void stopKeepScan() {
		if (keepScanThread != null) {
			keepScanRunning = false;
			keepScanThread = null;
			scanTicks = 0;
			scanFrame = 0;
			lastTagCount = 0;
		}
	}

	/**
	 * Each char is narrowed to its low 8 bits, so the array length equals the string length, which
	 * encodeDisplay relies on when copying.
	 */
	private byte[] toBytes(String value) {
		byte[] bytes = new byte[value.length()];
		for (int index = 0; index < value.length(); index++) {
			bytes[index] = (byte) value.charAt(index);
		}
		return bytes;
	}

	//-------------------------------------------------------------------------------------------------------------
	// Public Methods [ ACTION ]


	@Override
	public MemoryBank getTagInfo() throws ReaderException {
		// Reads the memory bank setting after assertReady, under the module lock. As in the
		// requests below, a failure records the code, calls reset and rethrows, while success
		// calls release before returning.
		assertReady();
		MemoryBank value;

		synchronized (module) {
			try {
				value = ((ReaderControl) module).getDataInfo();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. getDataInfo() - Failed to get data info [%s]", error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. getDataInfo() - [%s]", value);
		return value;
	}

	@Override
	public DataRange getDataRange() throws ReaderException {
		assertReady();
		DataRange value;
		synchronized (module) {
			try {
				value =((ReaderControl) module).getDataRange();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. getDataRange() - Failed to get data range [%s]", error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. getDataRange() - [%s]", value);
		return value;
	}

    @Override
    public LineTerminator getTerminator() throws ReaderException {
        assertReady();
        LineTerminator value;
        synchronized (module) {
            try {
                value =((ReaderControl)(module)).getDataTerminator();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getDataTerminator() - Failed to get data terminator [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getDataTerminator() - [%s]", value);
        return value;
    }

    @Override
    public PowerScaleTable getFeatures() {
        // No power scale table is provided; callers receive null.
        return null;
    }


    @Override
    public ReadMode getReadMode() throws ReaderException {
        assertReady();
        ReadMode value;
        synchronized (module) {
            try {
                value =((ReaderControl) module).getReadMode();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getReadMode() - Failed to get read mode [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getReadMode() - [%s]", value);
        return value;
    }


    @Override
    public Region getRegion() throws ReaderException {
        assertReady();
        // The region comes from the SKU query. Unknown is only a starting value, since a failure
        // throws instead of returning it.
        Region value = Region.Unknown;
        synchronized (module) {
            try {
                value =((ReaderControl) module).getSku();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getSKU() - Failed to get SKU [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getSKU() - [%s]", value);
        return value;
    }


    @Override
    public ScreenOffTime getScreenOffTime() throws ReaderException {
        assertReady();
        ScreenOffTime value;
        synchronized (module) {
            try {
                value =((ReaderControl) module).getScreenOffTime();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getScreenOffTime() - Failed to get find device mode [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getScreenOffTime() - [%s]", value);
        return value;
    }

	@Override
	public double getTemperature() throws ReaderException {
		assertReady();
		// Returns the value from ReaderControl directly; the background poll makes the same call
		// but discards the result.
		double value = 0;
		synchronized (module) {
			try {
				value =((ReaderControl) module).getTemperature();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. getTemperature() - Failed to get temperature [%s]", error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. getTemperature() - [%f]", value);
		return value;
	}


	@Override
	public Date getDeviceTime() throws ReaderException {
		assertReady();
		Date value;
		// The device exchanges time as 14 digits: a four-digit year, then two digits each for
		// month, day, hour, minute and second. setTime formats with the same pattern. A new
		// formatter per call keeps SimpleDateFormat, which is not thread-safe, from being shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		synchronized (module) {
			String data = "";
			try {
				data = ((ReaderControl) module).getTime();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. getTime() - Failed to get time [%s]", error);
				throw e;
			}
			try {
				value = sdf.parse(data);
			} catch (ParseException e) {
				// Text that does not match the pattern is reported as InvalidResponseData instead
				// of as the ParseException.
				error = ResultCode.InvalidResponseData;
				Logger.errorWithException(tag, e, "ERROR. getTime() - Failed to invalid response date [%s]", data);
				throw new ReaderException(error);
			}
			release();
		}
		Logger.info(tag, "INFO. getTime() - [%s]", value.toString());
		return value;
	}

	@Override
	public ToggleState getVibrator() throws ReaderException {
		// Unlike most getters, it skips assertReady, so it also runs during an inventory;
		// getBeeperLevel and findDevice behave the same way.
		ToggleState value = ToggleState.Off;
		synchronized (module) {
			try {
				value = ((ReaderControl) module).getVibrator();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. getVibrator() - Failed to get vibrator [%s]", error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. getVibrator() - [%s]", value);
		return value;
	}

	@Override
	public void setAutoOffTime(int value) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setAutoOffTime(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setAutoOffTime(%d) - Failed to set auto off time [%s]", value, error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. setAutoOffTime(%d)", value);
	}

	@Override
	public void setBeeper(PowerLevel value) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setBeeper(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setBeeper(%s) - Failed to set beeper [%s]", value, error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. setBeeper(%s)", value);
	}

	@Override
	public void setDataFormat(DataFormat value) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setDataFormat(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setDataFormat(%s) - Failed to set data format [%s]", value, error);
				throw e;
			}
			release();
			Logger.info(tag, "INFO. setDataFormat(%s)", value);
		}
	}

	@Override
	public void setTagInfo(MemoryBank value) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setDataInfo(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setDataInfo(%s) - Failed to set data info [%s]", value, error);
				throw e;
			}
			release();
			Logger.info(tag, "INFO. setDataInfo(%s)", value);
		}
	}

	//-------------------------------------------------------------------------------------------------------------
	// Public Methods [ NOTIFICATION - READER ( by event ) ]

	@Override
	public void onReaderNotificationState(ReaderAlertType state, Object context) {
		// Any device event resets errorCount and lastActivityTime, which postpones the next
		// background poll by timeout.
		errorCount = 0;
		lastActivityTime = System.currentTimeMillis();
		notifyNotification(state, context);
		Logger.info(tag, "EVENT. onReaderNotificationState(%s)", state);
	}

	@Override
	public void setDataRange(DataRange range) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setDataRange(range);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setDataRange(%s) - Failed to set data range [%s]", range, error);
				throw e;
			}
			release();
			Logger.info(tag, "INFO. setDataRange(%s)", range);
		}
	}

	@Override
	public void setTerminator(LineTerminator terminator) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((((ReaderControl)(module)))).setDataTerminator(terminator);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setDataTerminator(%s) - Failed to set data terminator [%s]", terminator, error);
				throw e;
			}
			release();
			Logger.info(tag, "INFO. setDataTerminator(%s)", terminator);
		}
	}

	/**
	 * Runs the setup sequence after the module starts: version into model (an empty version
	 * fails), serial number into version, release, chip type to choose config, then a battery
	 * request. Each failure logs and returns false, and onStateChanged then disconnects. The
	 * method synchronizes on this object, which is separate from the module lock.
	 */
	public synchronized boolean initReader() {
		ReaderControl control = (ReaderControl) (this.module);
		String result = "";
		try {
			result = control.getVersion();
			if (!NumericStrings.isNullOrEmpty(result)) {
				Logger.info(tag, "INFO. Version : [%s]", result);
				model = result;
			} else {
				Logger.error(tag, "ERROR. initReader() - Failed to unknown firmware version");
				return false;
			}
		} catch (ReaderException e) {
			Logger.errorWithException(tag, e, "ERROR. initReader() - Failed to unknown firmware version");
			return false;
		}
		try {
			result = control.getSerialNo();
			Logger.info(tag, "INFO. SerialNo : [%s]", result);
			version = result;
		} catch (ReaderException e) {
			Logger.errorWithException(tag, e, "ERROR. initReader() - Failed to get serial number");
			return false;
		}
		try {
			((ReaderControl) module).release();
		} catch (ReaderException e) {
			Logger.errorWithException(tag, e, "ERROR. initReader() - Failed to initialize device module info");
			return false;
		}
		int mode = 0;
		try {
			mode = control.getChipType(DeviceType.RFID_UHF);
		} catch (ReaderException e) {
			Logger.errorWithException(tag, e, "ERROR. initReader() - Failed to get RFID UHF module");
			return false;
		}
		// An unsupported chip leaves config null, which passes this check; only an allocated
		// module that is not connected fails.
		allocateUhfModule(mode);
		if (this.config != null && !this.config.isConnected()) {
			Logger.error(tag, "ERROR. initReader() - Failed to initialize RFID UHF module");
			return false;
		}
		try {
			// The battery request only reports whether it was sent; the level itself is stored
			// later by onBatteryState.
			if (!control.getBatteryRemains()) {
				Logger.error(tag, "ERROR. initReader() - Failed to send battery state command");
				return false;
			}
		} catch (ReaderException e) {
			Logger.errorWithException(tag, e, "ERROR. initReader() - Failed to get battery state");
			return false;
		}
		return true;
	}

	@Override
	public void setDisplayTags(DisplayTags value) {
		// Only updates local flags, and nothing is sent to the device. The trigger watchers, the
		// keep-scan loop and the stop handling in onActionChanged read these flags.
		readOnce = value._readonce;
		beepVibrate = value._beepvibrate;
		Logger.info(tag, "INFO. setDisplayTags(%s)", value.toString());
	}

	/**
	 * Errors are logged after reset and not rethrown, and release runs either way, so callers such
	 * as the keep-scan loop keep going after a failed write.
	 */
	public void setDisplayOutput(DisplayOutput value) {
		synchronized (module) {
			try {
				((ReaderControl) module).setDisplayOutput(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setDisplayOutput(%s) - Failed to set data terminator [%s]", value, error);
			}
			release();
			Logger.info(tag, "INFO. setDisplayOutput(%s)", value);
		}
	}

	@Override
	public void findDevice(FindDevice param) throws ReaderException {
		synchronized (module) {
			try {
				((ReaderControl) module).setFindDevice(param);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setFindDevice(%s) - Failed to set find device mode [%s]", param, error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. setFindDevice(%s)", param);
	}

	@Override
	public void onTemperatureState(double value, Object context) {
		errorCount = 0;
		lastActivityTime = System.currentTimeMillis();
		notifyTemperature(value, context);
		Logger.info(tag, "EVENT. onTemperatureState(%f)", value);
	}

	@Override
	public void setOperatingMode(InterfaceType value) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setOperatingMode(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setOperatingMode(%s) - Failed to set operating mode [%s]", value, error);
				throw e;
			}
			release();
			Logger.info(tag, "INFO. setOperatingMode(%s)", value);
			// After the mode is stored, the link is dropped through disconnect while the module
			// lock is still held.
			disconnect();
		}
	}

    @Override
    public void setReadMode(ReadMode value) throws ReaderException {
        assertReady();
        synchronized (module) {
            try {
                ((ReaderControl) module).setReadMode(value);
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. setReadMode(%s) - Failed to set read mode [%s]", value, error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. setReadMode(%s)", value);
    }


    @Override
	public void onBatteryState(int value, Object context) {
		errorCount = 0;
		lastActivityTime = System.currentTimeMillis();
		// Locking batteryLock on both this write and the read in getBatteryLevel makes the new
		// value visible across threads; the value is then passed on with notifyEvent.
		synchronized (batteryLock) {
			batteryState = value;
		}
		notifyEvent(value, context);
		Logger.info(tag, "EVENT. onBatteryState(%d)", value);
	}

	@Override
	public void setScreenOffTime(ScreenOffTime param) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				Logger.warn(tag, "pass from app Minutes: %d, Seconds:%d", param.getMinute(), param.getSecond());
				((ReaderControl) module).setScreenOffTime(param);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setScreenOffTime(%s) - Failed to set find device mode [%s]", param, error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. setScreenOffTime(%s)", param);
	}

	@Override
	public void setTime(Date value) throws ReaderException {
		assertReady();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		synchronized (module) {
			try {
				((ReaderControl) module).setTime(sdf.format(value));
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setTime(%s) - Failed to set time [%s]", value.toString(), error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. setTime(%s)", value.toString());
	}

	@Override
	public void setVibrator(ToggleState value) throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).setVibrator(value);
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. setVibrator(%s) - Failed to set vibrator [%s]", value, error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. setVibrator(%s)", value);
	}


	@Override
	public void onEvent(int type, Object context) {
		// ReadTag adds the EPC hex only once, so tags.size() counts distinct tags. The empty-list
		// branch and the contains check both lead to a single add for a new EPC. Unknown types
		// return before dispatch, while ReadTag and AccessResult are forwarded to config when one
		// exists.
		String param = "";
		EventType event = EventType.fromCode(type);
		switch (event) {
			case ReadTag:
				param = ((TagReading) (context)).getEpcHex();
				if (tags.size() == 0) {
					tags.add(param);
				} else if (tags.contains(param)) { // no duplicate
				} else {
					tags.add(param);
				}
				break;
			case AccessResult:
				break;
			default:
				Logger.warn(tag, "onEvent(): Unknown event : %d", type);
				return;
		}
		if (this.config != null) {
			this.config.dispatchEvent(type, context);
		}
	}


	@Override
	public void onStateChanged(ConnectionState state, Object reason) {
		// Connected runs the library connect, module start, initReader and the optional poll
		// thread in that order; a failure disconnects and returns early, so listeners never get
		// that Connected notice. Disconnected stops the poll, library and module, then resets all
		// scan and trigger state before listeners are told.
		switch (state) {
			case Connected:
				// Initializing transport connection to control of reader API
				STUHFL.getInstance().connect(this);
				// Starting the module control of reader
				if (!module.start()) {
					Logger.warn(tag, "ERROR. onStateChanged(%s) - Failed to start module", state);
					disconnect();
					return;
				}
				// Initializing the reader device
				if (!initReader()) {
					Logger.warn(tag, "ERROR. onStateChanged(%s) - Failed to initialize reader", state);
					disconnect();
					return;
				}

				errorCount = 0;
				lastActivityTime = System.currentTimeMillis();
				// The keep-alive poll thread runs only when timeout is positive.
				if (timeout > 0) {
					// backgroundRunning is set before start, so the loop's first check sees true.
					connectionThread = new Thread(backgroundTask);
					backgroundRunning = true;
					connectionThread.start();
				} else {
					connectionThread = null;
				}
				break;
			case Disconnected:
				// Clearing the flag and joining lets the poll loop finish its current pass, so no
				// request is in flight when the library disconnects and the module stops. An
				// interrupt during the join is ignored and teardown proceeds.
				backgroundRunning = false;
				if (connectionThread != null && connectionThread.isAlive()) {
					try {
						connectionThread.join();
					} catch (InterruptedException ignored) {
					}
				}
				STUHFL.getInstance().disconnect(); // For disconnection device event to control of reader API
				connectionThread = null;

				// stop module with reader object
				module.stop();
				// status returns to Stop so assertReady accepts requests again after a reconnect.
				status = TagOperation.Stop;
				stopKeepScan();
				tags.clear();
				lastTagCount = 0;

				stopTriggerDownTimer();
				stopTriggerUpTimer();
				triggerPressed = false;
				triggerTicks = 0;
				break;
			default:
				break;
		}

		notifyConnectionState(state, reason);
		Logger.info(tag, "EVENT. onStateChanged(%s)", state);
	}

	//-------------------------------------------------------------------------------------------------------------
	// Override Methods [ NOTIFICATION - KEY PAD ( by event ) ]

	@Override
	public void onKeyEvent(KeyType event, KeyState state, Object context) {
		// Only the trigger key is handled: a press swaps the up watcher for the down watcher, and
		// a release does the opposite. Setting triggerPressed before the stop call ends the old
		// watcher's loop, since each watcher loops on the opposite value.
		errorCount = 0;
		lastActivityTime = System.currentTimeMillis();
		Logger.info(tag, "EVENT. onKeyEvent(%s, %s)", event, state);
		if (event == KeyType.Trigger) {
			triggerTicks = 0; // reset tick of down and up
			if (state == KeyState.KeyDown) {
				triggerPressed = true;
				// Stop the trigger-up watcher and start the trigger-down one.
				stopTriggerUpTimer();
				startTriggerDownTimer();
			} else {
				triggerPressed = false;
				// Stop the trigger-down watcher and start the trigger-up one.
				stopTriggerDownTimer();

				startTriggerUpTimer();
			}
		}
	}

	@Override
	public void onActionChanged(ResultCode result, ReaderCommand action, Object context) {
		errorCount = 0;
		lastActivityTime = System.currentTimeMillis();

		// status follows the command that just changed, through ActionMapper, and listeners learn
		// it before any display work below.
		status = ActionMapper.map(action);
		notifyState(result, status, context);

		if (result == ResultCode.NoError) {
			// A successful DefaultParameter also stops config when one is present.
			if (action == ReaderCommand.DefaultParameter) {
				if (this.config != null) {
					this.config.stop();
				}
			}
		}

		// Starting an inventory clears noTagPending and starts the keep-scan loop. Stopping ends
		// the loop and then updates the display from the tags collected meanwhile.
		if (status == TagOperation.Inventory6c) {
			noTagPending = false;
			startKeepScan();
		} else if (status == TagOperation.Stop) {
			stopKeepScan();
			try {
				if (tags.size() > 0) {
					// In readOnce mode the first collected tag is shown: with beepVibrate through
					// the raw 0x4f display and 0x47 beep commands, otherwise through
					// setDisplayOutput. Without readOnce, the keep-scan loop has already shown the
					// count, so only the list is cleared.
					if (readOnce) {
						if (status == TagOperation.Stop) {
							if (beepVibrate) {
								byte[] epc = encodeDisplay(new DisplayOutput((byte) (0xa0), tags.get(0)));
								sendCommand((byte) (0x4f), epc, false);
								byte[] s = new byte[2];
								s[0] = (byte) BeepMode.VibrateBeep.getCode();
								s[1] = 1;
								sendCommand((byte) 0x47, s, true);
							} else {
								setDisplayOutput(new DisplayOutput((byte) (0xa0), tags.get(0)));
							}
						}
					}
					tags.clear();
				} else {
					// With no tags, the display changes only if the keep-scan loop reached its
					// Scan frame during this inventory: readOnce clears it, otherwise it shows 0
					// TAGs. noTagPending is then cleared, so a repeated Stop changes nothing.
					if (noTagPending && status == TagOperation.Stop) {
						if (readOnce) {
							clearDisplay();
						} else {
							setDisplayOutput(new DisplayOutput((byte) (0xa0), "0 TAGs"));
						}
						noTagPending = false;
					}
				}
			} catch (ReaderException e) {
				// Only sendCommand throws here; the list is still cleared so the next inventory
				// starts empty.
				tags.clear();
				Logger.errorWithException(tag, e, "ERROR. onActionChanged([%s], %s) - Failed to send display output [%s]", result, action, error);
			}
		}
		Logger.info(tag, "EVENT. onActionChanged([%s], %s)", result, action);
	}

	/**
	 * Together with write, implements ISerialStream for the library connected in onStateChanged;
	 * both delegate to the event reporter and return its count.
	 */
	@Override
	//-------------------------------------------------------------------------------------------------------------
	// Public Methods [ ASYNC STREAM ]
	public int read(byte[] buf, int length) {
		return this.getEventReporter().read(buf, length);
	}

	@Override
	public ResultCode factoryReset() throws ReaderException {
		assertReady();
		synchronized (module) {
			try {
				((ReaderControl) module).reset();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. factoryReset() - Failed to factory reset [%s]", error);
				throw e;
			}
			release();
			Logger.info(tag, "INFO. factoryReset()");
			// Disconnects after a successful reset, as setOperatingMode does; NoError is returned
			// only when no exception was thrown.
			disconnect();
		}
		return ResultCode.NoError;
	}

	@Override
	public int getAutoPowerOffTime() throws ReaderException {
		assertReady();
		int value = 0;
		synchronized (module) {
			try {
				value = ((ReaderControl) module).getAutoOffTime();
			} catch (ReaderException e) {
				error = e.getCode();
				reset();
				Logger.errorWithException(tag, e, "ERROR. getAutoOffTime() - Failed to get auto off time [%s]", error);
				throw e;
			}
			release();
		}
		Logger.info(tag, "INFO. getAutoOffTime() - [%d]", value);
		return value;
	}

    @Override
    public int[] getAutoOffTimes() {
        // Returns the list from ReaderControl without assertReady or the module lock.
        return ((ReaderControl)module).getAutoOffTimes();
    }


    @Override
	public int write(byte[] buf, int length) {
		return this.getEventReporter().write(buf, length);
	}

    @Override
    public int getBatteryLevel() {
        int value;
        synchronized (batteryLock) {
            value = batteryState;
        }
        Logger.info(tag, "INFO. getBatteryState() - [%d]", value);
        return value;
    }

    @Override
    public PowerLevel getBeeperLevel() throws ReaderException {
        PowerLevel value = PowerLevel.Off;
        synchronized (module) {
            try {
                value = ((ReaderControl) module).getBeeper();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getBeeper() - Failed to get beeper [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getBeeper() - [%s]", value);
        return value;
    }

    @Override
    public DataFormat getFormat() throws ReaderException {
        assertReady();
        DataFormat value;
        synchronized (module) {
            try {
                value = ((ReaderControl) module).getDataFormat();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getDataFormat() - Failed to get data format [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getDataFormat() - [%s]", value);
        return value;
	}

	//=============================================================================================================
	// Sub Classes
	//-------------------------------------------------------------------------------------------------------------
	class TriggerUpTimer implements Runnable {
		/**
		 * After a release during an inventory, waits for the inventory to stop by itself, and
		 * sends a synthetic KeyUp if status stays Inventory6c. The wait ends early on Stop or on a
		 * new press. Since triggerTicks++ > delay first holds when the counter was delay + 1,
		 * readOnce (delay 0) fires on the second pass and multi-read mode on the 302nd.
		 */
		@Override
		public void run() {
			int delay = 0;
			if (readOnce) {
				delay = 0;
			} else {
				delay = 300;
			}
			// Only Inventory6c advances the counter; any other state besides Stop just waits
			// through pause(1).
			while (!triggerPressed) {
				if (status == TagOperation.Stop) {
					break;
				}
				if (status == TagOperation.Inventory6c) {
					if (triggerTicks++ > delay) {
						triggerTicks = 0;
						notifyKeyEvent(KeyType.Trigger, KeyState.KeyUp, null);
						break;
					}
				}
				ThreadUtil.pause(1);
			}
		}
	}


	/**
	 * After a press, waits for the device to enter Inventory6c on its own, and sends a synthetic
	 * KeyDown if status stays Stop. With readOnce the delay of 50 fires on the 52nd pass,
	 * otherwise 200 fires on the 202nd. A release or an inventory start ends the wait, and other
	 * states pause without counting.
	 */
	class TriggerDownTimer implements Runnable {
		@Override
		public void run() {
			int delay = 0;
			if (readOnce) {
				delay = 50;
			} else {
				delay = 200;
			}
			while (triggerPressed) {
				if (status == TagOperation.Inventory6c) {
					break;
				}
				if (status == TagOperation.Stop) {
					if (triggerTicks++ > delay) {
						triggerTicks = 0;
						notifyKeyEvent(KeyType.Trigger, KeyState.KeyDown, null);
						break;
					}
				}
				ThreadUtil.pause(1);
			}
		}
	}

	/**
	 * Runs once per inventory, with a pause(1) per pass. scanTicks counts passes and wraps after
	 * exceeding 1000, which advances scanFrame through 0, 1, 2, 3 and back, so each frame lasts
	 * 1002 passes. The Scan animation is drawn once per frame, at tick 300, and only while no tag
	 * has arrived.
	 */
	class KeepScanTask implements Runnable {
		@Override
		public void run() {
			while (keepScanRunning) {
				try {
					// Reaching 300 with an empty list also sets noTagPending, which lets
					// onActionChanged clear or zero the display on stop.
					if (scanTicks == 300) {
						if (tags.size() == 0) {
							noTagPending = true;
							if (tags.size() == 0) {
								switch (scanFrame) {
									case 0:
										setDisplayOutput(new DisplayOutput((byte) (0xa0), "Scan   "));
										break;
									case 1:
										setDisplayOutput(new DisplayOutput((byte) (0xa0), "Scan.  "));
										break;
									case 2:
										setDisplayOutput(new DisplayOutput((byte) (0xa0), "Scan.. "));
										break;
									case 3:
										setDisplayOutput(new DisplayOutput((byte) (0xa0), "Scan..."));
										break;
								}
							}
						}
					}
					// Because of the post-increment, the wrap happens on the pass where the
					// counter was 1001, and the counter then restarts at 0. scanFrame wraps from 3
					// to 0 the same way.
					if (scanTicks++ > 1000) {
						scanTicks = 0;
						if (scanFrame++ >= 3) {
							scanFrame = 0;    // 0..1..2..3
						}
					}
					// In multi-read mode, any collected tag resets scanTicks on every pass, so the
					// Scan animation stops once a tag arrives. The count is announced only when it
					// exceeds lastTagCount: going from 2 to 3 tags shows '3 TAGs' once, and
					// further passes with 3 tags send nothing.
					if (!readOnce) {
						if (tags.size() > 0) {
							int count = tags.size();
							scanTicks = 0;
							if (count > lastTagCount) {
								if (beepVibrate) {
									byte[] epc = encodeDisplay(new DisplayOutput((byte) (0xa0), tags.size() + " TAGs"));
									sendCommand((byte) (0x4f), epc, false);
									byte[] s = new byte[2];
									s[0] = (byte) BeepMode.VibrateBeep.getCode();
									s[1] = 1;
									sendCommand((byte) 0x47, s, true);
								} else {
									setDisplayOutput(new DisplayOutput((byte) (0xa0), tags.size() + " TAGs"));
								}
								lastTagCount = count;
							}
						}
					}
					ThreadUtil.pause(1);
				} catch (ReaderException e) {
					// A failed display or beep command is logged and the loop continues; it does
					// not end the scan.
					Logger.errorWithException(tag, e, "ERROR. KeepScanThread - Failed to send display output [%s]", error);
					ThreadUtil.pause(1);
				}
			}
			Logger.info(tag, "KeepScanThread finish");
		}
	}

	/**
	 * Keep-alive poll that runs while backgroundRunning holds; when the idle condition below
	 * fails, it sleeps with pause(200) before checking again.
	 */
	class BackgroundTask implements Runnable {
		public void run() {
			Logger.info(tag, "+++ INFO. mBackground.run()");

			ReaderControl control = (ReaderControl) (module);
			while (backgroundRunning) {
				// Polls only while idle and after timeout ms without any event; replies
				// arrive through onBatteryState and onTemperatureState, which refresh
				// lastActivityTime.
				if (status == TagOperation.Stop && !busy && (int) (System.currentTimeMillis() - lastActivityTime) > timeout) {
					// Both requests run under the module lock so they do not interleave with API
					// calls. A failure in one is reset and logged, but the other still runs, and
					// release is called once after both.
					synchronized (module) {
					// Get battery state
					try {
						if (!control.getBatteryRemains()) {
							Logger.error(tag, "ERROR. mBackground.run() - Failed to send battery state command");
						}
					} catch (ReaderException e) {
						error = e.getCode();
						reset();
						Logger.errorWithException(tag, e, "ERROR. mBackground.run() - Failed to get battery state [%s]", error);
					}
					// Get temperature
					try {
						// The returned temperature is discarded here.
						control.getTemperature();
					} catch (ReaderException e) {
						error = e.getCode();
						reset();
						Logger.errorWithException(tag, e, "ERROR. mBackground.run() - Failed to get temperature state [%s]", error);
					}
					release();
					}
				} else {
					ThreadUtil.pause(200);
				}
			}
			Logger.info(tag, "--- INFO. mBackground.run()");
		}
	}
}
