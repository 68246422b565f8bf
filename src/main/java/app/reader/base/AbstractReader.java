/*
 * Gives reader implementations shared state and notification plumbing, while every device query
 * and setting stays abstract. The constructor registers the instance as the transport's listener.
 * The notify helpers forward status, key, battery, alert, temperature and connection changes to
 * one dispatcher that holds the added listeners. reset and release form a failure counter. connect
 * and disconnect lock this instance and share the disconnected flag, so a disconnect reaches the
 * transport at most once per successful connect.
 */
package app.reader.base;

import app.bluetooth.state.ConnectionState;
import app.bluetooth.support.Logger;
import app.connection.listener.ConnectionStateListener;
import app.reader.error.ReaderException;
import app.reader.events.ReaderEventDispatcher;
import app.reader.events.ReaderListener;
import app.reader.listener.ReaderModule;
import app.reader.listener2.DeviceChannel;
import app.reader.protocol.ReaderProtocol;
import app.reader.setting.DataFormat;
import app.reader.setting.InterfaceType;
import app.reader.setting.LineTerminator;
import app.reader.setting.MemoryBank;
import app.reader.setting.ReadMode;
import app.reader.setting.ReaderModel;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.types.PowerLevel;
import app.reader.types.ReaderAlertType;
import app.reader.types.ToggleState;
import device.transport.BaseTransport;
import rfid.reader.config.PowerScaleTable;

import com.drametix.lib.reader.params.DataRange;
import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.lib.reader.params.FindDevice;
import com.drametix.lib.reader.params.ScreenOffTime;

import java.util.Date;
import java.util.Locale;

/**
 * Holds the connection and error-count state shared by readers. The module must be assigned before
 * connect or disconnect, because both refuse a null module.
 */
public abstract class AbstractReader implements ReaderModule, ConnectionStateListener {
    protected String tag = AbstractReader.class.getSimpleName();

    /**
     * Created in the constructor and never replaced, so a listener added at any time receives
     * every later notification.
     */
    private ReaderEventDispatcher notifier;
    /**
     * Null until assigned. connect, disconnect and getEventReporter all depend on it being set.
     */
    protected ReaderProtocol module;
    protected app.reader.AbstractReader config;
    protected String version;
    protected String model;
    protected ResultCode error;

    private volatile ConnectionState connectionState;
    protected BaseTransport device;

    /**
     * volatile, so a status written by notifyState or setState is visible to getState on any
     * thread.
     */
    protected volatile TagOperation status;
    protected int errorCount;
    protected long lastActivityTime;
    protected int timeout;
    /**
     * True once disconnect has reached the transport; only a successful connect clears it.
     */
    protected boolean disconnected;

    public AbstractReader(BaseTransport device) {
        notifier = new ReaderEventDispatcher();
        module = null;
        config = null;

        this.connectionState = ConnectionState.Disconnected;
        this.device = device;
        this.status = TagOperation.Stop;
        this.version = "";
        this.model = "";
        this.error = ResultCode.NoError;

        // With a null device no listener is registered here.
        if (device != null) {
            device.setListener(this);
        }

        // The default is assigned before a subclass constructor body runs, so a subclass can
        // override it there.
        this.timeout = 3000;            // default
        this.errorCount = 0;
        this.lastActivityTime = 0;
        this.disconnected = false;
    }

    public abstract Date getDeviceTime() throws ReaderException;

    public abstract DataRange getDataRange() throws ReaderException;

    public abstract LineTerminator getTerminator() throws ReaderException;

    public String getDeviceName() {
        return device.getName();
    }

    public abstract PowerScaleTable getFeatures();

    public abstract ScreenOffTime getScreenOffTime() throws ReaderException;

    public app.reader.AbstractReader getConfig() {
        return config;
    }

    public abstract Region getRegion() throws ReaderException;

    public abstract ToggleState getVibrator() throws ReaderException;

    public abstract DataFormat getFormat() throws ReaderException;

    public abstract MemoryBank getTagInfo() throws ReaderException;

    public BaseTransport getDevice() {
        return device;
    }

    public String getSerialNumber() {
        return version;
    }

    public ConnectionState getConnectionState() {
        // Asks the transport directly rather than reading the connectionState field kept by
        // notifyConnectionState.
        return device.getConnectionState();
    }

    public abstract double getTemperature() throws ReaderException;

    public abstract ReadMode getReadMode() throws ReaderException;

    protected void notifyState(ResultCode resultCode, TagOperation tagOperation, Object data) {
        // status is updated before listeners are told, so a listener that calls getState during
        // the notification sees the new operation.
        this.status = tagOperation;
        notifier.notifyReaderAction(this, resultCode, tagOperation, data);
    }

    protected void notifyEvent(int level, Object data) {
        notifier.notifyBatteryState(this, level, data);
    }

    protected void notifyKeyEvent(KeyType keyType, KeyState keyState, Object data) {
        notifier.notifyKeyChanged(this, keyType, keyState, data);
    }

    protected void notifyNotification(ReaderAlertType alertType, Object data) {
        notifier.notifyNotificationState(this, alertType, data);
    }

    protected void notifyConnectionState(ConnectionState state, Object data) {
        connectionState = state;
        notifier.notifyReaderStateChange(this, state, data);
    }

    protected void notifyTemperature(double temperature, Object data) {
        notifier.notifyTemperatureState(this, temperature, data);
    }

    public abstract int getBatteryLevel() throws ReaderException;

    public void removeListener(ReaderListener listener) {
        notifier.removeListener(listener);
    }

    @Override
    public ResultCode getResult() {
        return error;
    }

    public abstract int[] getAutoOffTimes();

    public abstract PowerLevel getBeeperLevel() throws ReaderException;

    public abstract int getAutoPowerOffTime() throws ReaderException;

    public abstract void setAutoOffTime(int powerLevel) throws ReaderException;

    public abstract void setBeeper(PowerLevel powerLevel) throws ReaderException;

    public abstract void setDisplayTags(DisplayTags displayTags);

    public abstract void setDataRange(DataRange dataRange) throws ReaderException;

    public abstract void setReadMode(ReadMode readMode) throws ReaderException;

    @Override
    public void setState(TagOperation tagOperation) {
        this.status = tagOperation;
    }

    @Override
    public void setResult(ResultCode resultCode) {
        this.error = resultCode;
    }

    public abstract void setDataFormat(DataFormat dataFormat) throws ReaderException;

    public abstract void setTagInfo(MemoryBank memoryBank) throws ReaderException;

    public void setDeviceName(String name) {
        device.setName(name);
    }

    public abstract void setTerminator(LineTerminator lineTerminator) throws ReaderException;

    public abstract void findDevice(FindDevice findDevice) throws ReaderException;

    public abstract void setOperatingMode(InterfaceType interfaceType) throws ReaderException;

    @Override
    public void reset() {
        // Each failure counts and stamps the time. The fourth reset since the last release()
        // disconnects; for example, errorCount going 3 to 4 triggers disconnect.
        errorCount++;
        lastActivityTime = System.currentTimeMillis();
        if (this.errorCount > 3) {
            disconnect();
        }
    }

    public abstract void setVibrator(ToggleState toggleState) throws ReaderException;

    public abstract void setScreenOffTime(ScreenOffTime offTime) throws ReaderException;

    public abstract void setTime(Date date) throws ReaderException;

    @Override
    public ReaderModel getModuleType() {
        return device.getProtocol();
    }

    @Override
    public TagOperation getState() {
        return status;
    }

    @Override
    public String getFirmwareVersion() {
        return model;
    }

    @Override
    public DeviceChannel getEventReporter() {
        // Dereferences module, so module must be assigned first, as with connect.
        return module.getReader();
    }

    @Override
    public void release() {
        // Restarts the reset countdown. For example, after three resets, a release means the
        // fourth reset after it is the one that disconnects.
        this.error = ResultCode.NoError;
        this.errorCount = 0;
        this.lastActivityTime = System.currentTimeMillis();
    }

    public void addListener(ReaderListener listener) {
        notifier.addListener(listener);
    }

    public boolean connect() {
        // Locks the same monitor as the synchronized disconnect, so connect and disconnect never
        // overlap.
        synchronized (this) {
            boolean isSuccess = false;

            // Refuses before touching the transport and records InvalidModule for getResult.
            if (module == null) {
                this.error = ResultCode.InvalidModule;

                Logger.error(tag, "ERROR. connect() - Failed to invalid module object");
                return false;
            }

            if (device.connect()) {
                // A successful connect re-arms disconnect, which otherwise returns early once it
                // has run.
                disconnected = false;
                Logger.info(tag, "INFO. connect()");
                isSuccess = true;

            } else {
                // On failure the disconnected flag keeps its previous value.
                error = ResultCode.ConnectFail;
                Logger.error(tag, "ERROR. connect() - Failed to connect device");
            }

            return isSuccess;
        }
    }

    /**
     * reset also calls this. Because it locks the same monitor as connect, a disconnect triggered
     * by reset waits for any running connect to finish.
     */
    public synchronized void disconnect() {
        if (module == null) {
            error = ResultCode.InvalidModule;
            Logger.error(tag, "ERROR. disconnect() - Failed to invalid module object");
            return;
        }
        // Makes repeated disconnects a no-op until the next successful connect.
        if(disconnected){
            Logger.info(tag, "INFO. disconnect() - Already disconnect!!!");
            return;
        }

        // The flag is set only when a transport exists, so with no device every call passes the
        // guard above and only logs.
        if (device != null) {
            device.disconnect();
            disconnected = true;
        }

        Logger.info(tag, "INFO. disconnect()");
    }

    public abstract ResultCode factoryReset() throws ReaderException;

    @Override
    public String toString() {
        // Locale.US keeps the output independent of the device locale; the result is the protocol
        // followed by the address in angle brackets.
        return String.format(Locale.US, "%s<%s>", device.getProtocol(), device.getAddress());
    }

    public String getAddress() {
        return device.getAddress();
    }
}
