/*
 * Drives a UHF RFID radio on a UART line and adapts it to the AbstractReader interface.
 * PogoController switches module power and the UART clock, and the RfidApi native library opens
 * the radio. The constructor powers the module off, resolves the UART path and builds the
 * UartTransport and ReaderSession. connect powers on, starts and configures the library, opens the
 * first attached radio and reports Connected through the transport. onStateChanged(Connected)
 * starts the session, picks a UHF config by chip code and launches battery and temperature polling
 * threads that share the running flag; Disconnected stops them, stops the session and disconnects.
 * Radio getters pass through assertAction, and most other settings throw NotSupported.
 */
package app.rfid.pogo;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import app.pogo.PogoController;
import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.PowerLevel;
import app.reader.types.ReaderAlertType;
import app.reader.types.ToggleState;
import app.reader.error.ReaderException;
import app.reader.listener.ReaderEventListener;
import app.reader.session.ReaderSession;
import app.reader.model.CommandType;
import app.reader.model.DeviceType;
import app.reader.model.EventType;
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

public class PogoRfidReader extends AbstractReader implements ReaderEventListener {
    /**
     * Used for every PogoController lookup and, in BatteryMonitor, to reach the system battery
     * service.
     */
    private Context context;
    /**
     * Both tasks are built once in the constructor; each Connected state wraps them in new Thread
     * objects, so the same Runnable instances serve every connection.
     */
    private Runnable temperatureTask;
    private Runnable batteryTask;
    /**
     * Shared by both monitor threads. It is set true before they start, and only the
     * Disconnected state clears it, which stops both loops together.
     */
    private volatile boolean running;
    /**
     * 0 means no radio is open. connect opens a radio only at 0, and disconnect closes one only
     * when it is non-zero.
     */
    private int radioHandle = 0;
    /**
     * Stays null when the temperature thread is not started (timeout not positive or no UHF
     * config); Disconnected joins it only when it is non-null and alive.
     */
    private Thread temperatureThread;
    private Thread batteryThread;

    /**
     * Pogo RFID reader class
     */
    public PogoRfidReader(Context context) throws Exception {
        super(null);
        tag = PogoRfidReader.class.getSimpleName();
        this.context = context;
        temperatureTask = new TemperatureMonitor();
        batteryTask = new BatteryMonitor();
        running = false;
        temperatureThread = null;
        batteryThread = null;
        // Powering off first puts the module in the off state before connect powers it on. Any
        // failure here is logged and rethrown, so no instance exists without a transport.
        try {
            powerControl(false);
            Bundle result = PogoController.getInstance(this.context).getUartPath();
            // A non-zero errorCode marks failure; errorMsg is used only for the log line.
            if (result.getInt("errorCode") != 0) {
                Logger.error(tag, "Get UART path fail: " + result.getString("errorMsg"));
                throw new Exception("Get UART path fail");
            }
            String UART = result.getString("UART");
            // Strip the "ute://" scheme prefix to get the device path
            if(null!=UART && UART.startsWith("ute://")){
                UART = UART.substring(6);
            }
            ReaderModel model = ReaderModel.RG768;
            // connect reads port and baud rate back from this transport to configure the RFID
            // library, so these values also set the radio link.
            device = new UartTransport(model,UART,921600);
            device.setName(model.name());
            device.setListener(this);
        } catch (Exception e) {
            Logger.error(tag, "PogoCtrl exception: " + e.getMessage());
            throw e;
        }
        // Built last because it wraps the transport just created; connect and disconnect both
        // refuse to act while module is null.
        module = new ReaderSession(device,this);
   }

    @Override
    public synchronized boolean connect() {
        // Passes isEvent true so a successful open also reports Connected through the transport;
        // reconnect passes false and reports nothing on success.
        return connect(true);
    }

    /**
     * Returns true when a radio is opened here or was already open, otherwise false with error set
     * to ConnectFail or InvalidModule. Order: power on, wait, start the library, configure the
     * port, enumerate radios, open the first. Cleanup depends on where it fails: a rejected open
     * shuts the library down and powers off, no attached radio only powers off, and an exception
     * before a handle is kept runs stopRadioLibrary.
     */
    private boolean connect(boolean isEvent) {
        boolean result = false;
        // Same monitor as the synchronized public methods; Java locks are reentrant, so entering
        // it from connect() does not block.
        synchronized (this) {
            if (module != null) {
                if (radioHandle == 0) {
                    try {
                        powerControl(true);
                        // Gives the freshly powered module 500 ms before the library is started
                        // against it.
                        ThreadUtil.pause(500);
                        RfidApi.RfidVersion rfidVer = new RfidApi.RfidVersion();
                        RfidApi.RFIDStartup(rfidVer, 1140850688);
                        Logger.debug(tag, "RFID Version:" + rfidVer.major + '.' + rfidVer.minor + '.' + rfidVer.maintenance + '.' + rfidVer.release);
                        // Port and baud rate come from the transport built in the constructor, so
                        // the radio link uses that path at 921600 baud.
                        RfidApi.RfidRadioConfig radioConfig = new RfidApi.RfidRadioConfig(((UartTransport) getDevice()).getPort(), ((UartTransport) getDevice()).getBaudRate());
                        RfidApi.RFIDConfig(radioConfig);
                        Logger.info(tag,"RFID Config: path: "+radioConfig.portName+" , baud rate: "+radioConfig.baudRate);
                        RfidApi.RfidRadioEnum rfidRadioEnum = new RfidApi.RfidRadioEnum();
                        RfidApi.RFIDRetrieveAttachedRadiosList(rfidRadioEnum,0);
                        Logger.info(tag,"Radio Num:"+rfidRadioEnum.ppRadioInfo.length+"\n");
                        // Only the first enumerated radio is opened; any others are logged by
                        // count and ignored.
                        if(rfidRadioEnum.ppRadioInfo.length > 0){
                            Logger.info(tag,"Radio 1");
                            Logger.info(tag,"\tCookie: "+rfidRadioEnum.ppRadioInfo[0].cookie);
                            Logger.info(tag,"\tDriver Version:\n");
                            Logger.info(tag,"\t\tMajor: "+rfidRadioEnum.ppRadioInfo[0].driverVersion.major);
                            Logger.info(tag,"\t\tMinor: "+rfidRadioEnum.ppRadioInfo[0].driverVersion.minor);
                            Logger.info(tag,"\t\tMaintenance: "+rfidRadioEnum.ppRadioInfo[0].driverVersion.maintenance);
                            Logger.info(tag,"\t\tRelease: "+rfidRadioEnum.ppRadioInfo[0].driverVersion.release);

                            Logger.info(tag,"\tUnique ID Length: "+rfidRadioEnum.ppRadioInfo[0].pUniqueId.length);
                            // StandardCharsets exists only from Android API 19, so on older
                            // systems the unique ID is not printed.
                            if(Build.VERSION.SDK_INT >= 19) {
                                Logger.info(tag,"\tUnique ID: " + new String(rfidRadioEnum.ppRadioInfo[0].pUniqueId, StandardCharsets.UTF_8));
                            }

                            radioHandle = RfidApi.RFIDRadioOpen(rfidRadioEnum.ppRadioInfo[0].cookie, 0);
                            // Both 0 and -1 mean failure. The handle is written back as 0 because
                            // a stored -1 would pass the non-zero checks in disconnect and
                            // reconnect as an open radio.
                            if (radioHandle == 0 || radioHandle == -1) {
                                error = ResultCode.ConnectFail;
                                Logger.errorf(tag,"ERROR. connect() - RFIDRadioOpen Failed (%d)",radioHandle);
                                radioHandle = 0;
                                stopRadioLibrary();
                            } else {

                                // Cleared so that disconnect takes its close path for this handle.
                                disconnected = false;
                                Logger.info(tag, "INFO. connect()");

                                // The radio is open; a failing state notification does not undo that
                                result = true;
                                if (isEvent) {
                                    ((UartTransport) device).updateState(ConnectionState.Connected, null);
                                }
                            }
                        }else{
                            error = ResultCode.ConnectFail;
                            powerControl(false);
                            Logger.error(tag,"ERROR. connect() - No devices" );
                        }
                    } catch (Exception e) {
                        error = ResultCode.ConnectFail;
                        Logger.error(tag, "ERROR. connect() exception - " + e.getMessage());
                        // The library is shut down only when no handle was kept; if the open
                        // already succeeded, the radio and library stay up and result stays true.
                        if (radioHandle == 0) {
                            stopRadioLibrary();
                        }
                    }
                } else {
                    Logger.info(tag, "connect() - Already connected");
                    // An already open radio counts as success, without powering up or reporting
                    // Connected again.
                    result = true;
                }
            } else {
                error = ResultCode.InvalidModule;
                Logger.error(tag, "ERROR. connect() - Failed to invalid module object");
            }
            return result;
        }
    }

    @Override
    public synchronized void disconnect() {
        // Closes the radio and shuts down the library only while a handle is held; with handle 0
        // it only marks disconnected, with no Disconnected report. On a close exception the handle
        // is zeroed but disconnected stays false.
        if (module != null) {
            if (!disconnected) {
                if(radioHandle==0){
                    disconnected = true;
                    Logger.info(tag, "INFO. disconnect()");
                }else{
                    try {
                        RfidApi.RFIDRadioClose(radioHandle);
                        RfidApi.RFIDShutdown();
                        radioHandle = 0;
                        disconnected = true;
                        Logger.info(tag, "INFO. disconnect()");

                        ((UartTransport) device).updateState(ConnectionState.Disconnected, null);
                    } catch (Exception e) {
                        radioHandle = 0;
                        Logger.error(tag, "ERROR. disconnect() exception - " + e.getMessage());
                    }
                }
            } else {
                Logger.info(tag, "INFO. disconnect() - Already disconnect!!!");
            }
        } else {
            error = ResultCode.InvalidModule;
            Logger.error(tag, "ERROR. disconnect() - Failed to invalid module object");
        }
        // Runs after every branch, including the invalid-module and already-disconnected cases, so
        // each call ends with a power-off attempt.
        try {
            powerControl(false);
        } catch (Exception e) {
            Logger.error(tag, "ERROR. disconnect(" + ") power off exception: " + e.getMessage());
        }
    }


    /**
     * Tears the radio down and brings it back up. Each teardown step has its own try, so a failing
     * clear or close still lets the later steps run. The handle is zeroed before connect, because
     * connect only opens a radio while radioHandle is 0.
     */
    private void reconnect() {
        Logger.debug(tag, "reconnect()");
        try {
            RfidApi.RFIDMacClearError(radioHandle);
        }catch (Exception e){
            //ignore
        }
        try{
            RfidApi.RFIDRadioClose(radioHandle);
        }catch (Exception e){
            //ignore
        }
        try {
            radioHandle =0;
            disconnected = true;
            RfidApi.RFIDShutdown();
        }catch (Exception e){
            //ignore
        }
        try {
            powerControl(false);
            ThreadUtil.pause(200);
        }catch (Exception e){
            //ignore
        }
        // The old handle was closed above, so the newly opened handle is handed to the UHF config
        // through setAntenna.
        if(connect(false)){
            ((UhfReader)config).setAntenna(radioHandle);
        }else{
            Logger.error(tag, "ERROR. Failed to connect");
            // disconnected was already set true above, so this call only logs and powers off;
            // Disconnected is then reported explicitly, since disconnect itself skips that report
            // here.
            disconnect();
            try {
                ((UartTransport) device).updateState(ConnectionState.Disconnected, null);
            } catch (Exception e) {
                Logger.error(tag, "ERROR. reconnect() exception - " + e.getMessage());
            }
        }
    }

    /**
     * Best-effort teardown for connect's failure paths: each step swallows its own exception, so
     * cleanup never throws out of connect and a failed shutdown still lets the power-off run.
     */
    private void stopRadioLibrary() {
        try {
            RfidApi.RFIDShutdown();
        } catch (Exception e) {
            //ignore
        }
        try {
            powerControl(false);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Powering on switches power then clock; powering off switches clock then power. Each step
     * checks the Bundle errorCode and throws on failure, which stops the sequence; for example, a
     * failed clockOff leaves module power on. Every exception is logged and rethrown to the
     * caller.
     */
    private void powerControl(boolean isOn) throws Exception {
        String logText = isOn ? "RFID module power on" : "RFID module power off";
        String logText2 = isOn ? "RFID UART clock on" : "RFID UART clock off";


        try {
            PogoController pogo = PogoController.getInstance(context);
            if (isOn) {
                Bundle result = pogo.powerOn();
                if (result.getInt("errorCode") != 0) {
                    Logger.errorf(tag, "%s fail: %s", logText, result.getString("errorMsg"));
                    throw new Exception(String.format("%s fail", logText));
                }
                Logger.info(tag, "[Info] %s", logText);
                result = pogo.clockOn();
                if (result.getInt("errorCode") != 0) {
                    Logger.errorf(tag, "%s fail: %s", logText2, result.getString("errorMsg"));
                    throw new Exception(String.format("%s fail", logText2));
                }
                Logger.info(tag, "[Info] %s", logText2);
            } else {
                Bundle result = pogo.clockOff();
                if (result.getInt("errorCode") != 0) {
                    Logger.errorf(tag, "%s fail: %s", logText2, result.getString("errorMsg"));
                    throw new Exception(String.format("%s fail", logText2));
                }
                Logger.info(tag, "[Info] %s", logText2);
                result = pogo.powerOff();
                if (result.getInt("errorCode") != 0) {
                    Logger.errorf(tag, "%s fail: %s", logText, result.getString("errorMsg"));
                    throw new Exception(String.format("%s fail", logText));
                }
                Logger.info(tag, "[Info] %s", logText);
            }
        } catch (Exception e) {
            Logger.errorf(tag, "powerCtrl() exception: %s", e.getMessage());
            throw e;
        }
    }

    /////////////////////////////////////////////////////////////
    /*
     * Temperature thread
     * */
    class TemperatureMonitor implements Runnable {
        @Override
        public void run() {
            Logger.info(tag, "+++ INFO. TemperatureThread.run()");
            // Rechecks the volatile flag on every pass, so clearing it in the Disconnected branch
            // ends the loop after the current read or pause.
            while (running) {
                // A temperature read runs only while no tag operation is active and no callback
                // has touched lastActivityTime for more than timeout ms. getTemperature itself
                // throws InOperation if status is no longer Stop.
                if (status == TagOperation.Stop && (int) (System.currentTimeMillis() - lastActivityTime) > timeout) {
                    try {
                        // A successful read is followed by release, and this branch has no pause.
                        // With timeout 5000 and the last activity 6000 ms ago, reads repeat back
                        // to back; the 200 ms pause runs only while the condition fails.
                        getTemperature();
                        release();
                    } catch (ReaderException e) {
                        // A failed read records the code and calls reset; the loop keeps running
                        // and tries again on a later pass.
                        error = e.getCode();
                        reset();
                        Logger.errorWithException(tag, e, "ERROR. TemperatureThread.run() - Failed to get temperature state [%s]", error);
                    }
                } else {
                    ThreadUtil.pause(200);
                }
            }
            Logger.info(tag, "--- INFO. TemperatureThread.run()");
        }
    }

    /*
     * Battery monitor
     * */
    class BatteryMonitor implements Runnable {
        @Override
        public void run() {
            Logger.info(tag, "+++ INFO. BatteryDetectThread.run()");
            // The loop below polls the device battery percentage, not a reader battery.
            int batteryLevel = 0;
            // Starting the mark 3100 ms in the future delays the first report: the check needs now
            // - time > 3000, so it fires about 6.1 s after start. Later reports come every 3 s
            // plus up to one 500 ms pause.
            long time = System.currentTimeMillis()+3000+100;
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            while (running) {
                if((System.currentTimeMillis()-time)>3000){
                    time = System.currentTimeMillis();
                    int batteryLevel2 = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    // Only a change in percentage is logged, but both events below are dispatched
                    // every period even when the value is unchanged.
                    if(batteryLevel!=batteryLevel2){
                        batteryLevel = batteryLevel2;
                        Logger.debugf(tag,"Battery level: %d",batteryLevel);
                    }
                    // The same percentage goes out twice: as a Reader BatteryState event and as a
                    // UHF ChangeDutyCycle event.
                    getEventReporter().dispatchEvent(CommandType.Reader.getCode(),
                            EventType.BatteryState.getCode(), batteryLevel);
                    getEventReporter().dispatchEvent(CommandType.UHF.getCode(),
                            EventType.ChangeDutyCycle.getCode(), batteryLevel);
                }
                ThreadUtil.pause(500);
            }
            Logger.info(tag, "--- INFO. BatteryDetectThread.run()");
        }
    }

    ///////////////////////////////////////////////////////////
    private void allocateUhf(int deviceID) {
        // Any chip other than the two cases below leaves reader null, so config is overwritten
        // with null. getRegion and getTemperature cast config to UhfReader.
        app.reader.AbstractReader reader = null;
        ReaderChip chip = ReaderChip.fromCode(deviceID);
        switch (chip) {
            case ST25RU3993:
                reader = new UhfModule(this);
                break;
            case RM100:
                // UhfReader receives the handle current at this moment; reconnect passes it a new
                // one through setAntenna.
                reader = new UhfReader(this,radioHandle);
                break;
        }
        config = reader;
        Logger.info(tag, "INFO. allocateUHF(%d)", deviceID);
    }

    /**
     * Precondition for every radio getter: a session must exist and no tag operation may be
     * active, since status follows onActionChanged. Each failure sets error before throwing.
     */
    private void assertAction() throws ReaderException {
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

    /**
     * Asks the session for the UHF chip code, allocates the matching config and takes model from
     * its name. Returns false when the code query fails, the config reports not connected, or its
     * name cannot be read. A null config, from an unlisted chip, still returns true.
     */
    public synchronized boolean initReader() {
        ReaderSession session = (ReaderSession)module;
        try {
            int deviceType = session.getModel(DeviceType.RFID_UHF);
            allocateUhf(deviceType);
        } catch (ReaderException e) {
            Logger.errorWithException(tag, e, "ERROR. initReader() - Failed to get RFID UHF module");
            return false;
        }
        //Init Modules
        if (config != null){
            if(!config.isConnected()){
                Logger.error(tag, "ERROR. initReader() - Failed to initialize RFID UHF module");
                return false;
            }else{
                try {
                    model = config.getName();
                }catch (ReaderException e){
                    Logger.error(tag, "ERROR. initReader() - Failed to get firmware version: "+e.getMessage());
                    return false;
                }
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////
    @Override
    public ResultCode factoryReset() throws ReaderException {
        // This getter and the NotSupported members below throw whatever the connection state,
        // without assertAction and without touching error.
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public ReadMode getReadMode() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public LineTerminator getTerminator() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public Region getRegion() throws ReaderException {
        assertAction();
        Region sku = Region.Unknown;;
        // Holding the config monitor keeps this call from overlapping other code that locks the
        // same config. Each success ends in release and each failure in reset before rethrowing,
        // so Region.Unknown is never returned after a failed read.
        synchronized (config) {
            try {
                sku =((UhfReader)config).getSku();
            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getSKU() - Failed to get SKU [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getSKU() - [%s]", sku);

        return sku;
    }

    @Override
    public double getTemperature() throws ReaderException {
        // Follows getRegion's pattern of assertAction, config lock, reset on failure and release
        // on success, and also dispatches a Temperature event before releasing. TemperatureMonitor
        // calls this and then calls release once more itself.
        assertAction();
        double temperate;
        synchronized (config) {
            try {
                temperate =((UhfReader)config).getTemperature();
                getEventReporter().dispatchEvent(CommandType.Reader.getCode(),
                        EventType.Temperature.getCode(), temperate);

            } catch (ReaderException e) {
                error = e.getCode();
                reset();
                Logger.errorWithException(tag, e, "ERROR. getTemperature() - Failed to get temperature [%s]", error);
                throw e;
            }
            release();
        }
        Logger.info(tag, "INFO. getTemperature() - [%f]", temperate);

        return temperate;
    }

    @Override
    public ScreenOffTime getScreenOffTime() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public PowerScaleTable getFeatures() {
        // Each call returns a fresh default table; nothing here fills it.
        return new PowerScaleTable();
    }

    @Override
    public int getBatteryLevel() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public int getAutoPowerOffTime() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public int[] getAutoOffTimes() {
        // Returns null instead of throwing, so callers must handle a null array.
        return null;
    }

    @Override
    public MemoryBank getTagInfo() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public Date getDeviceTime() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public ToggleState getVibrator() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public PowerLevel getBeeperLevel() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public DataRange getDataRange() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public DataFormat getFormat() throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }
    ////////////////////////////////////////////////////////////////
    @Override
    public void setAutoOffTime(int Level) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setReadMode(ReadMode param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setTerminator(LineTerminator param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setOperatingMode(InterfaceType param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setTime(Date param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setVibrator(ToggleState param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setDataRange(DataRange param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setDataFormat(DataFormat param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setScreenOffTime(ScreenOffTime param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void setBeeper(PowerLevel param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }
    @Override
    public void setTagInfo(MemoryBank param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }
    /**
     * Unlike the other setters it accepts the value and does nothing, without throwing.
     */
    @Override
    public void setDisplayTags(DisplayTags param) {
    }

    @Override
    public void findDevice(FindDevice param) throws ReaderException {
        throw new ReaderException(ResultCode.NotSupported);
    }

    @Override
    public void onReaderNotificationState(ReaderAlertType option, Object data) {
        // Resetting errorCount and stamping lastActivityTime on each reader callback keeps the
        // temperature thread idle until timeout ms pass with no activity.
        errorCount = 0;
        lastActivityTime = System.currentTimeMillis();
        notifyNotification(option, data);
        Logger.info(tag, "EVENT. onReaderNotificationState(%s)", option);
    }

    @Override
    public void onBatteryState(int state, Object data) {
        // Unlike the other callbacks it leaves errorCount and lastActivityTime untouched, so
        // battery reports do not delay temperature reads.
        notifyEvent(state, data);
        Logger.info(tag, "EVENT. onBatteryState(%d)", state);
    }

    @Override
    public void onTemperatureState(double state, Object data) {
        errorCount = 0;
        lastActivityTime = System.currentTimeMillis();
        notifyTemperature(state, data);
        Logger.info(tag, "EVENT. onTemperatureState(%f)", state);
    }

    @Override
    public void onActionChanged(ResultCode code, ReaderCommand command, Object data) {
        errorCount = 0;
        lastActivityTime = System.currentTimeMillis();
        // The status follows the last reported command. assertAction blocks radio getters until
        // this mapping returns Stop.
        status = ActionMapper.map(command);
        // Listeners receive the mapped status, not the raw command.
        notifyState(code, status, data);
        // After a successful reset to defaults, stop is called on the UHF config again.
        if(code==ResultCode.NoError && command==ReaderCommand.DefaultParameter) {
            if (config != null) {
                config.stop();
            }
        }
        Logger.info(tag, "EVENT. onActionChanged([%s], %s)", code, command);
    }

    @Override
    public void onKeyEvent(KeyType type, KeyState state, Object data) {
        notifyKeyEvent(type, state, data);
        Logger.info(tag, "EVENT. onKeyEvent(%s, %s)", type, state);
    }

    @Override
    public void onStateChanged(ConnectionState state, Object data) {
        // On Connected, a failed session start or reader init disconnects and returns early, so
        // notifyConnectionState never reports Connected. On Disconnected, running is cleared
        // before the joins, so each loop exits within one pause (at most 500 ms) before the
        // session is stopped. Other states go straight to the notification.
        switch (state) {
            case Connected:
                if(!module.start()){
                    Logger.errorf(tag, "ERROR. onStateChanged(%s) - Failed to start module", state);
                    disconnect();
                    return;
                }else if (!initReader()) {
                    Logger.errorf(tag, "ERROR. onStateChanged(%s) - Failed to initialize reader", state);
                    disconnect();
                    return;
                }
                errorCount = 0;
                // Starting the inactivity clock at connect delays the first temperature read until
                // timeout ms pass.
                lastActivityTime = System.currentTimeMillis();
                // The temperature thread runs only with a positive timeout and a UHF config. The
                // battery thread always runs.
                running = true;
                if (timeout > 0 && config != null) {
                    temperatureThread = new Thread(temperatureTask);
                    temperatureThread.start();
                } else {
                    temperatureThread = null;
                }
                batteryThread = new Thread(batteryTask);
                batteryThread.start();
                break;
            case Disconnected:
                running = false;
                if(null!=temperatureThread && temperatureThread.isAlive()){
                    try {
                        temperatureThread.join();
                    }catch (InterruptedException e){
                        //ignore
                    }
                }
                if(null!=batteryThread && batteryThread.isAlive()){
                    try {
                        batteryThread.join();
                    }catch (InterruptedException e){
                        //ignore
                    }
                }
                temperatureThread = null;
                batteryThread = null;
                module.stop();
                // Resetting status to Stop lets assertAction pass and the temperature condition
                // hold after the next connect, whatever command was last reported.
                status= TagOperation.Stop;
                disconnect();
                break;
        }
        // Reached for every state except the two failed Connected paths, which return early.
        notifyConnectionState(state, data);
        Logger.info(tag, "EVENT. onStateChanged(%s)", state);
    }

    @Override
    public void onEvent(int commandType, Object data) {
        // ReadTag, AccessResult and ChangeDutyCycle are forwarded to the UHF config only when one
        // is allocated; other codes are logged and dropped.
        EventType eventType = EventType.fromCode(commandType);
        switch (eventType) {
            case ReadTag:
            case AccessResult:
            case ChangeDutyCycle:
                if (config != null) {
                    config.dispatchEvent(commandType, data);
                }
                break;
            case Reconnect:
                // RecoverSetting is sent whenever a config exists, whatever reconnect's outcome;
                // it goes after reconnect, which hands the new handle to the config on success.
                reconnect();
                if (config != null) {
                    config.dispatchEvent(EventType.RecoverSetting.getCode(), null);
                }
                break;
            default:
                Logger.errorf(tag, "onEvent(): Unknown event : %d", commandType);
                break;
        }
    }
}
