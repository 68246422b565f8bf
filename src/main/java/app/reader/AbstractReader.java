package app.reader;

import app.reader.listener.ReaderModule;
import app.reader.error.ReaderException;
import app.reader.setting.ResultCode;
import app.reader.listener3.ListenerRegistry;
import app.reader.listener3.ReaderStateListener;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.model2.ReaderConfig;
import app.reader.model2.SelectParams;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.RadioRegion;

/**
 * Base for reader drivers. State listeners go to a per-instance registry, while raw events go only
 * to the single listener field.
 */
public abstract class AbstractReader {
    protected String tag = AbstractReader.class.getSimpleName();

    protected ReaderModule config;

    protected ListenerRegistry registry;

    protected app.reader2.AbstractReader listener;

    /**
     * Each reader builds its own registry, so listeners are never shared between reader instances.
     */
    public AbstractReader (ReaderModule readerModule)
    {
        config = readerModule;
        registry = new ListenerRegistry();
    }

    /**
     * Events are dropped silently while listener is null.
     */
    public void dispatchEvent(int event, Object data)
    {
        if(listener != null) listener.dispatch(event, data);
    }




    /**
     * Delivery follows the registry's rule: only the most recently added listener is called.
     */
    public void addListener(ReaderStateListener readerStateListener) {
        this.registry.addListener(readerStateListener);
    }

    public abstract RadioRegion getReaderInfo() throws ReaderException ;

    public abstract String getName() throws ReaderException;

    public abstract boolean isConnected();

    public abstract ResultCode getStatus();

    public abstract ResultCode connect(String address);


    public abstract ResultCode lock(LockConfig lockConfig, String password);



    public abstract ResultCode unlock(LockConfigCopy lockConfigCopy, String password);


    public abstract ResultCode read(MemoryBank memoryBank, int offset, int length, String password);


    /**
     * Removing the newest listener hands delivery back to the one added before it.
     */
    public void removeListener(ReaderStateListener readerStateListener) {
        this.registry.removeListener(readerStateListener);
    }

    public abstract void setConfig(ReaderConfig readerConfig) throws ReaderException ;

    public abstract void setRadioRegion(RadioRegion radioRegion) throws ReaderException ;

    public abstract void setPower(int power) throws ReaderException ;

    public abstract void setSession(int session) throws ReaderException ;

    public abstract void setAntenna(int antenna) throws ReaderException ;

    public abstract void setSelectParams(int index, SelectParams selectParams);

    public abstract void setSelectEnabled(int index, boolean enabled);

    public abstract ResultCode getAtr();

    public abstract RadioRegion[] getSlots();

    public abstract ResultCode write(MemoryBank memoryBank, int offset, String data, String password);
}
