package app.reader.rfid;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.PowerLevel;
import app.reader.types.ReaderAlertType;
import app.reader.types.ToggleState;
import app.reader.error.ReaderException;
import app.reader.listener.ReaderEventListener;
import app.pogo.PogoController;
import app.reader.model.CommandType;
import app.reader.model.DeviceType;
import app.reader.model.EventType;
import app.reader.dispatch.ReaderEventDispatcher;
import app.reader.setting.DataFormat;
import app.reader.setting.InterfaceType;
import app.reader.setting.LineTerminator;
import app.reader.setting.MemoryBank;
import app.reader.setting.ReadMode;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.ReaderModel;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import device.transport.UartTransport;
import app.bluetooth.state.ConnectionState;
import rfid.reader.config.PowerScaleTable;
import rfid.uhf.impl.UhfReader;
import app.uhf.module.UhfModule;
import rfid.reader.service.ActionMapper;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.Logger;

import com.drametix.lib.reader.params.DataRange;
import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.lib.reader.params.FindDevice;
import com.drametix.lib.reader.params.ScreenOffTime;
import com.drametix.rfid.RfidApi;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/** RFID reader concrete implementation connecting [ReaderEventDispatcher] with the UHF hardware module.
 */
public class RfidReader extends AbstractReader implements ReaderEventListener {
    private volatile boolean running;
    private Thread temperatureThread;
    private Thread batteryThread;
    private Context context;
    private Runnable temperatureTask;
    private Runnable batteryTask;
    private int radioHandle = 0x00;

    /** Initializes the reader, acquiring the UART path via [PogoController] and creating the event dispatcher. */
    public RfidReader(Context context) throws Exception {
        // The transport is set later in this constructor, after the UART path is known, so none is
        // passed to the base class here.
        super(null);
        tag = RfidReader.class.getSimpleName();

        this.context = context;
        this.temperatureTask = new TemperatureMonitor();
        this.batteryTask = new BatteryDetector();
        this.running = false;
        this.temperatureThread = null;
        this.batteryThread = null;

        try {
            // The module is powered off first, so the power-on in connectReader always starts from
            // off.
            controlPower(false);
            PogoController pogoCtrl = PogoController.getInstance(this.context);

            Bundle result = pogoCtrl.getUartPath();
            if (result.getInt("errorCode") == 0) {
                String path = result.getString("UART");
                if (path != null && path.startsWith("ute://")) {
                    path = path.substring(6);
                }

                ReaderModel moduleType = ReaderModel.HT730;
                this.device = new UartTransport(moduleType, path, 921600);
                this.device.setName(moduleType.name());
                this.device.setListener(this);
            } else {
                Logger.error(tag, "Get UART path fail: " + result.getString("errorMsg"));
                // Any failure here leaves module unset, because the exception propagates before
                // the dispatcher is created.
                throw new Exception("Get UART path fail");
            }
        } catch (Exception ex) {
            Logger.error(tag, "PogoCtrl exception: " + ex.getMessage());
            throw ex;
        }

        // The dispatcher needs the transport, so it can only be built after the UART setup
        // succeeds.
        this.module = new ReaderEventDispatcher(this.device, this);
    }


    /** Opens the RFID radio and connects to the UHF reader. */
    private boolean connectReader(boolean dispatchStateChange) {
        // connect and disconnect lock the same monitor. The lock is reentrant, so connect can
        // call in here.
        synchronized (this) {
            if (module == null) {
                error = ResultCode.InvalidModule;
                Logger.error(tag, "ERROR. connect() - Failed to invalid module object");
                return false;
            }

            // A radioHandle of 0 means no radio is open. Any other value makes a second connect a
            // no-op.
            if (radioHandle != 0x00) {
                Logger.info(tag, "connect() - Already connected");
                return true;
            }

            try {
                // Power and clock must be on before RFIDStartup; a failure in controlPower is
                // caught below and returns false.
                controlPower(true);
                ThreadUtil.pause(500);

                RfidApi.RfidVersion version = new RfidApi.RfidVersion();
                RfidApi.RFIDStartup(version, 1140850688);
                Logger.trace(tag, "RFID Version:" + version.major + "." + version.minor + "." + version.maintenance + "." + version.release);

                RfidApi.RfidRadioConfig config = new RfidApi.RfidRadioConfig(((UartTransport)getDevice()).getPort(), ((UartTransport)getDevice()).getBaudRate());
                RfidApi.RFIDConfig(config);
                Logger.info(tag, "RFID Config: path: " + config.portName + " , baud rate: " + config.baudRate);

                RfidApi.RfidRadioEnum radios = new RfidApi.RfidRadioEnum();
                RfidApi.RFIDRetrieveAttachedRadiosList(radios, 0);
                Logger.info(tag, "Radio Num:" + radios.ppRadioInfo.length + "\n");

                // With no radio attached, power is turned off again before returning, so the
                // module is not left on.
                if (radios.ppRadioInfo.length <= 0) {
                    error = ResultCode.ConnectFail;
                    controlPower(false);

                    Logger.error(tag, "ERROR. connect() - No devices");
                    return false;
                }

                Logger.info(tag, "Radio 1");
                Logger.info(tag, "\tCookie: " + radios.ppRadioInfo[0].cookie);
                Logger.info(tag, "\tDriver Version:\n");
                Logger.info(tag, "\t\tMajor: " + radios.ppRadioInfo[0].driverVersion.major);
                Logger.info(tag, "\t\tMinor: " + radios.ppRadioInfo[0].driverVersion.minor);
                Logger.info(tag, "\t\tMaintenance: " + radios.ppRadioInfo[0].driverVersion.maintenance);
                Logger.info(tag, "\t\tRelease: " + radios.ppRadioInfo[0].driverVersion.release);
                Logger.info(tag, "\tUnique ID Length: " + radios.ppRadioInfo[0].pUniqueId.length);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Logger.info(tag, "\tUnique ID: " + new String(radios.ppRadioInfo[0].pUniqueId, StandardCharsets.UTF_8));
                }

                radioHandle = RfidApi.RFIDRadioOpen(radios.ppRadioInfo[0].cookie, 0x00);
                // Both 0 and -1 mean the open failed. The handle is reset to 0 so later checks
                // treat the radio as closed.
                if (radioHandle == 0x00 || radioHandle == -1) {
                    error = ResultCode.ConnectFail;

                    Logger.warn(tag, "ERROR. connect() - RFIDRadioOpen Failed (%d)", radioHandle);

                    radioHandle = 0x00;
                    RfidApi.RFIDShutdown();
                    controlPower(false);
                    return false;
                }

                disconnected = false;
                Logger.info(tag, "INFO. connect()");

                // Only connect passes true. reconnect passes false, so a reconnect does not send
                // Connected again, and the monitor threads are not restarted.
                if (dispatchStateChange) {
                    // the radio is already open, so a failed state update still counts as connected
                    try {
                        ((UartTransport) device).updateState(ConnectionState.Connected, null);
                    } catch (Exception ex) {
                        error = ResultCode.ConnectFail;
                        Logger.error(tag, "ERROR. connect() exception - " + ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                error = ResultCode.ConnectFail;
                Logger.error(tag, "ERROR. connect() exception - " + ex.getMessage());
                if (radioHandle == 0x00) {
                    try {
                        RfidApi.RFIDShutdown();
                        controlPower(false);
                    } catch (Exception e) {
                        // ignore
                    }
                }
                return false;
            }
        }

        return true;
    }


    /** Enables or disables RFID module power and the UART clock via the Pogo controller. */
    private void controlPower(boolean turnOn) throws Exception {
        // Power-on enables power and then the clock; power-off disables the clock first. The first
        // failing step throws, and the remaining step is skipped.
        try {
            String caption = turnOn ? "RFID module power on" : "RFID module power off";
            String powerCaption = turnOn ? "RFID UART clock on" : "RFID UART clock off";
            PogoController pogoCtrl = PogoController.getInstance(context);

            if (turnOn) {
                Bundle result = pogoCtrl.powerOn();
                if (result.getInt("errorCode") != 0) {
                    Logger.warn(tag, "%s fail: %s", caption, result.getString("errorMsg"));

                    throw new Exception(String.format("%s fail", caption));
                } else {
                    Logger.info(tag, "[Info] %s", caption);
                }

                result = pogoCtrl.clockOn();
                if (result.getInt("errorCode") != 0) {
                    Logger.warn(tag, "%s fail: %s", powerCaption, result.getString("errorMsg"));

                    throw new Exception(String.format("%s fail", powerCaption));
                } else {
                    Logger.info(tag, "[Info] %s", powerCaption);
                }
            } else {
                Bundle result = pogoCtrl.clockOff();
                if (result.getInt("errorCode") != 0) {
                    Logger.warn(tag, "%s fail: %s", powerCaption, result.getString("errorMsg"));

                    throw new Exception(String.format("%s fail", powerCaption));
                } else {
                    Logger.info(tag, "[Info] %s", powerCaption);
                }

                result = pogoCtrl.powerOff();
                if (result.getInt("errorCode") != 0) {
                    Logger.warn(tag, "%s fail: %s", caption, result.getString("errorMsg"));

                    throw new Exception(String.format("%s fail", caption));
                } else {
                    Logger.info(tag, "[Info] %s", caption);
                }
            }
        } catch (Exception ex) {
            Logger.warn(tag, "powerCtrl() exception: %s", ex.getMessage());

            throw ex;
        }
    }


    /** Clears the radio error state, shuts down the RFID API, powers off the module and connects again. */
    private void reconnect() {
        // Every step has its own catch, so a failing clear, close or shutdown still lets the power
        // cycle and reconnect run.
        Logger.trace(tag, "reconnect()");
        try {
            RfidApi.RFIDMacClearError(radioHandle);
        } catch (Exception ex) {
            // do nothing
        }

        try {
            RfidApi.RFIDRadioClose(radioHandle);
        } catch (Exception ex) {
            // do nothing
        }

        try {
            // The handle is cleared before reconnecting; otherwise connectReader would report
            // "Already connected" and return without reopening.
            radioHandle = 0x00;

            disconnected = true;
            RfidApi.RFIDShutdown();
        } catch (Exception ex) {
            // do nothing
        }

        try {
            // The module is powered off here and powered on again inside connectReader, with a 200
            // ms gap between them.
            controlPower(false);
            ThreadUtil.pause(200);
        } catch (Exception ex) {
            // do nothing
        }

        // On success the antenna is reapplied with the new handle. This step treats config as a
        // UhfReader.
        if (connectReader(false)) {
            if (config instanceof UhfReader) {
                ((UhfReader) config).setAntenna(radioHandle);
            }
        } else {
            Logger.error(tag, "ERROR. Failed to connect");

            // On failure the reader is disconnected, which also attempts power-off. The handle is
            // already closed, so disconnect sends no Disconnected and it is sent here.
            disconnect();
            try {
                ((UartTransport) device).updateState(ConnectionState.Disconnected, null);
            } catch (Exception ex) {
                Logger.error(tag, "ERROR. reconnect() exception - " + ex.getMessage());
            }
        }
    }


    /** Allocates the appropriate UHF module instance based on the reader chip code. */
    private void allocateUhf(int chipCode) {
        app.reader.AbstractReader module;
        // Only ST25RU3993 and RM100 get a module. Any other chip leaves config null, and the
        // callers check for that.
        ReaderChip readerChip = ReaderChip.fromCode(chipCode);

        switch (readerChip) {
            case ST25RU3993: {
                module = new UhfModule(this);

                break;
            }

            case RM100: {
                // The RM100 module gets the radio handle that is current at allocation time.
                module = new UhfReader(this, radioHandle);

                break;
            }

            default: {
                module = null;

                break;
            }
        }

        this.config = module;
        Logger.info(tag, "INFO. allocateUHF(%d)", chipCode);
    }


    /** Asserts the module exists and is stopped; throws [ReaderException] if either condition fails. */
    private void assertAction() throws ReaderException {
        // This is a precondition for every hardware query: a module must exist and no tag
        // operation may be running. The reason is also stored in error.
        if (module == null) {
            error = ResultCode.InvalidModule;
            Logger.error(tag, "ERROR. assertAction() - Failed to invalid module object");

            throw new ReaderException(error);
        }

        if (status != TagOperation.Stop) {
            error = ResultCode.InOperation;
            Logger.error(tag, "ERROR. assertAction() - Failed to in operation");

            throw new ReaderException(error);
        }
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public MemoryBank getTagInfo() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    @Override
    public synchronized boolean connect() {
        return connectReader(true);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public DataRange getDataRange() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    public synchronized boolean initReader() {
        // The local variable shadows the field and is cast to the dispatcher type to reach
        // getModelCode.
        ReaderEventDispatcher module = (ReaderEventDispatcher) this.module;
        try {
            int chipCode = module.getModelCode(DeviceType.RFID_UHF);
            allocateUhf(chipCode);
        } catch (ReaderException ex) {
            Logger.logException(tag, ex, "ERROR. initReader() - Failed to get RFID UHF module");
            return false;
        }

        // With an unknown chip, config is null. Initialization then still succeeds and model is
        // left unchanged.
        if (config != null) {
            if (!config.isConnected()) {
                Logger.error(tag, "ERROR. initReader() - Failed to initialize RFID UHF module");
                return false;
            }

            try {
                model = config.getName();
            } catch (ReaderException ex) {
                Logger.error(tag, "ERROR. initReader() - Failed to get firmware version: " + ex.getMessage());
                return false;
            }
        }

        return true;
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public LineTerminator getTerminator() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Returns null for this reader. */
    @Override
    public PowerScaleTable getFeatures() {
        return null;
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public ReadMode getReadMode() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Reads the SKU region from the UHF reader under its monitor. */
    @Override
    public Region getRegion() throws ReaderException {
        assertAction();

        Region region = Region.Unknown;
        // The lock on config keeps this query from overlapping the temperature reads, which lock
        // the same object.
        synchronized (config) {
            try {
                region = ((UhfReader) config).getSku();
            } catch (ReaderException ex) {
                // On failure the code is kept in error and the module is reset before rethrowing.
                // release runs only on success.
                error = ex.getCode();

                reset();

                Logger.logException(tag, ex, "ERROR. getSKU() - Failed to get SKU [%s]", error);
                throw ex;
            }

            release();
        }

        Logger.info(tag, "INFO. getSKU() - [%s]", region);
        return region;
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public ScreenOffTime getScreenOffTime() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Retrieves the current reader temperature under monitor protection and dispatches an event. */
    @Override
    public double getTemperature() throws ReaderException {
        assertAction();

        double result = 0.0f;
        synchronized (config) {
            try {
                // The reading is also dispatched as a Temperature event before release.
                result = ((UhfReader) config).getTemperature();
                getEventReporter().dispatchEvent(CommandType.Reader.getCode(), EventType.Temperature.getCode(), Double.valueOf(result));
            } catch (ReaderException ex) {
                error = ex.getCode();

                reset();

                Logger.logException(tag, ex, "ERROR. getTemperature() - Failed to get temperature [%s]", error);
                throw ex;
            }

            release();
        }

        Logger.info(tag, "INFO. getTemperature() - [%f]", result);
        return result;
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public Date getDeviceTime() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public ToggleState getVibrator() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setAutoOffTime(int level) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setBeeper(PowerLevel powerLevel) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setDataFormat(DataFormat session) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setTagInfo(MemoryBank memory) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Resets the error count, records the activity time and forwards the notification. */
    @Override
    public void onReaderNotificationState(ReaderAlertType type, Object payload) {
        // Any device event counts as activity, which delays the next idle temperature reading.
        errorCount = 0;
        lastActivityTime = System.currentTimeMillis();

        notifyNotification(type, payload);
        Logger.info(tag, "EVENT. onReaderNotificationState(%s)", type);
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setDataRange(DataRange range) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);

    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setTerminator(LineTerminator lt) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Not supported on RFID module; silently ignored. */
    @Override
    public void setDisplayTags(DisplayTags allow) {
        // not supported
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void findDevice(FindDevice beep) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Resets the error count, records the activity time and forwards the temperature. */
    @Override
    public void onTemperatureState(double temperature, Object payload) {
        errorCount = 0;
        lastActivityTime = System.currentTimeMillis();

        notifyTemperature(temperature, payload);
        Logger.info(tag, "EVENT. onTemperatureState(%f)", temperature);
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setOperatingMode(InterfaceType antenna) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);

    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setReadMode(ReadMode mode) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    @Override
    public void onBatteryState(int level, Object payload) {
        // A battery level is forwarded through the generic event path. Unlike the other callbacks,
        // it does not touch errorCount or lastActivityTime.
        notifyEvent(level, payload);
        Logger.info(tag, "EVENT. onBatteryState(%d)", level);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setScreenOffTime(ScreenOffTime time) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setTime(Date date) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public void setVibrator(ToggleState state) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Polls the battery level from [BatteryManager] every few seconds and dispatches battery events. */
    class BatteryDetector implements Runnable {
        @Override
        public void run() {
            Logger.info(tag, "+++ INFO. BatteryDetectThread.run()");

            // The flag is shared with TemperatureMonitor. The Disconnected branch clears it to end
            // both loops.
            // The first deadline sits 3100 ms ahead, so the first reading waits until about 6100
            // ms after start. After that it comes every 3000 ms, late by up to the 500 ms pause.
            long lastTimeout = System.currentTimeMillis() + 3000 + 100;
            long timeout = 3000;

            // This starts at 0, so the first reading is logged unless the capacity is 0.
            int previousLevel = 0;
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            while (running) {
                if (System.currentTimeMillis() - lastTimeout > timeout) {
                    lastTimeout = System.currentTimeMillis();
                    // This is the device battery capacity from the system service, not a level
                    // read from the reader.
                    int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

                    if (previousLevel != level) {
                        Logger.debug(tag, "Battery level: %d", level);
                        previousLevel = level;
                    }

                    // Both events are sent each period with the same level, even when it has not
                    // changed. previousLevel only decides whether to log.
                    getEventReporter().dispatchEvent(CommandType.Reader.getCode(), EventType.BatteryState.getCode(), level);
                    getEventReporter().dispatchEvent(CommandType.UHF.getCode(), EventType.ChangeDutyCycle.getCode(), level);
                }

                ThreadUtil.pause(500);
            }

            Logger.info(tag, "--- INFO. BatteryDetectThread.run()");
        }
    }


    /** Dispatches incoming events to the UHF module or reconnects on demand. */
    @Override
    public void onEvent(int eventType, Object payload) {
        // Only ReadTag, AccessResult and ChangeDutyCycle are passed on to the UHF module. They are
        // dropped while config is null.
        EventType type = EventType.fromCode(eventType);

        switch (type) {
            case ReadTag:
            case AccessResult:
            case ChangeDutyCycle: {
                if (config != null) {
                    config.dispatchEvent(eventType, payload);
                }
                break;
            }

            case Reconnect: {
                // RecoverSetting is dispatched afterwards whether or not the reconnect succeeded.
                reconnect();

                if (config != null) {
                    config.dispatchEvent(EventType.RecoverSetting.getCode(), null);
                }
                break;
            }

            default: {
                Logger.warn(tag, "onEvent(): Unknown event : %d", eventType);
                break;
            }
        }
    }


    /** Starts the monitor threads on connect, stops them and disconnects on disconnect, then forwards the state. */
    @Override
    public void onStateChanged(ConnectionState state, Object payload) {
        switch (state) {
            case Connected: {
                // If start or init fails, the reader disconnects and returns early. The Connected
                // state is then not forwarded to listeners.
                if (!module.start()) {
                    Logger.warn(tag, "ERROR. onStateChanged(%s) - Failed to start module", state);

                    disconnect();
                    return;
                }

                if (!initReader()) {
                    Logger.warn(tag, "ERROR. onStateChanged(%s) - Failed to initialize reader", state);

                    disconnect();
                    return;
                }

                errorCount = 0;
                lastActivityTime = System.currentTimeMillis();
                running = true;
                // The temperature thread runs only with a positive timeout. The battery thread
                // always runs.
                if (timeout > 0) {
                    temperatureThread = new Thread(temperatureTask);
                    temperatureThread.start();
                } else {
                    temperatureThread = null;
                }

                batteryThread = new Thread(batteryTask);
                batteryThread.start();
                break;
            }

            case Disconnected: {
                // Clearing the flag ends both loops. join waits for each to finish, and an
                // interrupt is ignored, leaving the thread possibly still running.
                running = false;
                if (temperatureThread != null && temperatureThread.isAlive()) {
                    try {
                        temperatureThread.join();
                    } catch (InterruptedException ex) {
                        // do nothing
                    }
                }

                if (batteryThread != null && batteryThread.isAlive()) {
                    try {
                        batteryThread.join();
                    } catch (InterruptedException ex) {
                        // do nothing
                    }
                }

                temperatureThread = null;
                batteryThread = null;

                module.stop();
                // The status is forced back to Stop, so actions pass assertAction after the next
                // connect.
                status = TagOperation.Stop;

                disconnect();
                break;
            }
        }

        notifyConnectionState(state, payload);
        Logger.info(tag, "EVENT. onStateChanged(%s)", state);
    }

    @Override
    public void onKeyEvent(KeyType type, KeyState keyState, Object payload) {
        notifyKeyEvent(type, keyState, payload);
        Logger.info(tag, "EVENT. onKeyEvent(%s, %s)", type, keyState);
    }


    /** Maps the command to an operation state, clears the error count and forwards the result. */
    @Override
    public void onActionChanged(ResultCode result, ReaderCommand command, Object payload) {
        errorCount = 0;
        lastActivityTime = System.currentTimeMillis();

        // The command decides the new status, and listeners get that status together with the
        // result.
        status = ActionMapper.map(command);
        notifyState(result, status, payload);

        // After a successful default-parameter reset, the ATR is read again from the module.
        if (result == ResultCode.NoError && command == ReaderCommand.DefaultParameter) {
            if (config != null) {
                config.stop();
            }
        }

        Logger.info(tag, "EVENT. onActionChanged([%s], %s)", result, command);
    }


    /** Closes the radio API, powers off the module, and updates the connection state event. */
    @Override
    public synchronized void disconnect() {
        if (module == null) {
            error = ResultCode.InvalidModule;
            Logger.error(tag, "ERROR. disconnect() - Failed to invalid module object");
        } else {
            // The state change is dispatched only when an open radio is closed. Otherwise the
            // reader is just marked disconnected.
            if (disconnected) {
                Logger.info(tag, "INFO. disconnect() - Already disconnect!!!");
            } else {
                if (radioHandle == 0x00) {
                    disconnected = true;

                    Logger.info(tag, "INFO. disconnect()");
                } else {
                    try {
                        RfidApi.RFIDRadioClose(radioHandle);
                        RfidApi.RFIDShutdown();

                        radioHandle = 0x00;
                        disconnected = true;

                        Logger.info(tag, "INFO. disconnect()");
                        ((UartTransport) device).updateState(ConnectionState.Disconnected, null);
                    } catch (Exception ex) {
                        radioHandle = 0x00;
                        Logger.error(tag, "ERROR. disconnect() exception - " + ex.getMessage());
                    }
                }
            }
        }

        // Power-off is attempted on every call, even with no module or when already disconnected.
        try {
            controlPower(false);
        } catch (Exception ex) {
            Logger.error(tag, "ERROR. disconnect() power off exception: " + ex.getMessage());
        }
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public ResultCode factoryReset() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public int getAutoPowerOffTime() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Returns null for this reader. */
    @Override
    public int[] getAutoOffTimes() {
        return null;
    }


    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public int getBatteryLevel() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public PowerLevel getBeeperLevel() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    /** Not supported on RFID module; throws [ReaderException] with [ResultCode.NotSupported]. */
    @Override
    public DataFormat getFormat() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }


    /** Reads the temperature whenever the reader is stopped and has been idle longer than the timeout. */
    class TemperatureMonitor implements Runnable {
        @Override
        public void run() {
            // This reads the same flag as BatteryDetector, so clearing it stops both threads.
            Logger.info(tag, "+++ INFO. TemperatureThread.run()");

            while (running) {
                // A reading is taken only while no tag operation runs and no event has arrived for
                // longer than timeout ms. The event callbacks refresh lastActivityTime, which
                // pushes the next reading back.
                if (config != null && status == TagOperation.Stop && (int) (System.currentTimeMillis() - lastActivityTime) > timeout) {
                    try {
                        // getTemperature rejects a non-Stop status itself, so a status change
                        // after the check ends up in the catch.
                        getTemperature();
                    } catch (ReaderException ex) {
                        error = ex.getCode();

                        reset();

                        Logger.logException(tag, ex, "ERROR. TemperatureThread.run() - Failed to get temperature state [%s]", error);
                    }

                    // release runs after both a successful and a failed reading.
                    release();
                } else {
                    // The 200 ms pause applies only while idle-checking. After a reading the loop
                    // re-checks at once, but the refreshed activity time then holds the next
                    // reading back.
                    ThreadUtil.pause(200);
                }
            }

            Logger.info(tag, "--- INFO. TemperatureThread.run()");
        }
    }
}
