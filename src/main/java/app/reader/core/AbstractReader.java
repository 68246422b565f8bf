package app.reader.core;

import device.transport.BaseTransport;
import app.reader.listener2.DeviceChannel;
import app.reader.setting.ResultCode;

/*
 * Base class for readers bound to a transport device.
 */
public abstract class AbstractReader implements DeviceChannel {
    protected String tag = AbstractReader.class.getSimpleName();
    protected ResultCode status = null;
    protected BaseTransport device = null;


    /**
     * Status starts as NoError. The transport passed in here is what getDevice returns and what
     * ReaderProtocol.getDevice forwards.
     */
    public AbstractReader(BaseTransport device) {
        this.device = device;
        this.status = ResultCode.NoError;

    }


    public BaseTransport getDevice() {
        return this.device;
    }

    /**
     * ReaderProtocol.start logs and reports failure when this returns false.
     */
    public abstract boolean start();

    public abstract void stop();


}
