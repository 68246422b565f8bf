/*
 * Base class for a reader driver. Subclasses supply connection status, inventory, tag memory read
 * and write, lock, permalock, kill and radio settings, and report their results through the static
 * notify helpers. Those helpers post into this reader's own ListenerRegistry, which delivers each
 * event later on the Android main thread. Separately, dispatchEvent forwards raw event codes to an
 * optional listener object of type app.reader2.AbstractReader.
 */
package app.reader;

import app.reader.listener.ReaderModule;
import app.reader.error.ReaderException;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.listener3.ListenerRegistry;
import app.reader.listener3.ReaderStateListener;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.model2.ReaderConfig;
import app.reader.model2.SelectParams;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.RadioRegion;

public abstract class AbstractReader {
    /**
     * The class literal is fixed, so the value is "AbstractReader" even in a subclass, unless the
     * subclass assigns its own value.
     */
    protected String tag = AbstractReader.class.getSimpleName();

    protected ReaderModule config;

    protected ListenerRegistry registry;

    protected app.reader2.AbstractReader listener;

    public AbstractReader (ReaderModule readerModule)
    {
        config = readerModule;
        // Each reader gets its own registry, so listeners attached to one reader never see another
        // reader's events.
        registry = new ListenerRegistry();
    }

    public void dispatchEvent(int event, Object data)
    {
        // When no listener is set, the event and its data are dropped without any error.
        if(listener != null) listener.dispatch(event, data);
    }




    public void attach(ReaderStateListener readerStateListener) {
        this.registry.addListener(readerStateListener);
    }

    /**
     * Posts a tag access result (read/write/lock/kill) to the reader's state listeners.
     */
    protected static void notifyAccessResult(AbstractReader reader, ResultCode resultCode, TagOperation operation, String epc, String data, Object extra) {
        // The epc and data arguments fill the previousState and currentState slots of the posted
        // event. A listener therefore receives the EPC as previousState and the access data as
        // currentState. The extra argument is not forwarded.
        reader.registry.postReaderStateChange(reader, resultCode, operation, epc, data, extra);
    }

    /**
     * Posts a tag read during inventory to the reader's state listeners.
     */
    protected static void notifyReadTag(AbstractReader reader, String epc, Object data) {
        // The call returns before any listener runs. Delivery happens later on the main thread,
        // and nothing is posted when no listener is attached.
        reader.registry.postReaderReadTag(reader, epc, data);
    }

    public abstract RadioRegion getGlobalBand() throws ReaderException ;

    public abstract String getName() throws ReaderException;

    public abstract boolean isConnected();

    public abstract ResultCode startInventory();

    public abstract ResultCode killWithPassword(String password);


    public abstract ResultCode lock(LockConfig lockConfig, String password);



    public abstract ResultCode permaLock(LockConfigCopy lockConfigCopy, String password);


    public abstract ResultCode readMemory(MemoryBank memoryBank, int offset, int length, String password);


    public void detach(ReaderStateListener readerStateListener) {
        this.registry.removeListener(readerStateListener);
    }

    public abstract void applyConfig(ReaderConfig readerConfig) throws ReaderException ;

    public abstract void setGlobalBand(RadioRegion radioRegion) throws ReaderException ;

    public abstract void setPower(int power) throws ReaderException ;

    public abstract void setIdleTime(int idleTime) throws ReaderException ;

    public abstract void setInventoryTime(int inventoryTime) throws ReaderException ;

    public abstract void setMask(int index, SelectParams selectParams) throws ReaderException;

    public abstract void setMaskEnabled(int index, boolean enabled) throws ReaderException;

    public abstract ResultCode stop();

    public abstract RadioRegion[] getBands();

    public abstract ResultCode writeMemory(MemoryBank memoryBank, int offset, String data, String password);
}
