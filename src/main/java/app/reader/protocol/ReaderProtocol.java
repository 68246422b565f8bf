/*
 * Thin base for protocols that drive a reader: start and stop delegate to the reader and add
 * logging. Subclasses must assign the reader field before any method is called.
 */
package app.reader.protocol;

import app.bluetooth.support.Logger;
import device.transport.BaseTransport;
import app.reader.core.AbstractReader;

public abstract class ReaderProtocol {
    protected String tag = ReaderProtocol.class.getSimpleName();
    protected AbstractReader reader = null;

    public AbstractReader getReader() {
        return this.reader;
    }

    /**
     * Delegates through reader, so this throws NullPointerException while reader is still null.
     */
    public BaseTransport getDevice() {
        return this.reader.getDevice();
    }

    /**
     * Reports false and logs an error when the reader's start fails.
     */
    public boolean start() {
        // A false return from the reader is logged as an error and passed on as false.
        if (!this.reader.start()) {
            Logger.error(this.tag, "ERROR. start() - Failed to start protocol");
            return false;
        } else {
            Logger.log(this.tag, 7, "INFO, start()");
            return true;
        }
    }

    public void stop() {
        // Stop reports no result, so the info line is logged after every call.
        this.reader.stop();
        Logger.log(this.tag, 7, "INFO, stop()");
    }
}
