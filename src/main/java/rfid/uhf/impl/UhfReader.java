/*
 * Adapts an Rm100UhfReader driver, held in the inherited listener field, to the AbstractReader
 * API, and forwards the driver's tag callbacks to the base class's notify methods. Most calls
 * follow one pattern. assertAction first checks that a usable module exists and that the reader
 * state is Stop. The driver call then runs while holding the listener's monitor; on failure the
 * result code is stored and config.reset() runs, and on success config.release() runs. Tag
 * operations set the state before calling the driver and return a ResultCode, settings methods
 * throw ReaderException, and stop() skips the state check so it can interrupt a running operation.
 */
package rfid.uhf.impl;

import android.util.Pair;

import app.bluetooth.support.Logger;
import app.reader.AbstractReader;
import app.reader.error.ReaderException;
import app.reader.listener.ReaderModule;
import app.reader.listener3.CardListener;
import app.reader.model.CommandType;
import app.reader.model.EventType;
import app.reader.model2.IntPair;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.model2.ReaderConfig;
import app.reader.model2.SelectParams;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.rfid.reader.uhf.driver.rm100.Rm100UhfReader;
import lombok.SneakyThrows;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.RadioRegion;
import rfid.reader.service.ActionMapper;

public class UhfReader extends AbstractReader implements CardListener {
    private static final RadioRegion DEFAULT_BAND = RadioRegion.USA;

    /**
     * Holds the pair returned by the driver's getPowerRange, written only by isConnected; it stays
     * null until isConnected has run with a driver present.
     */
    private volatile IntPair frequencyRange = null;
    /**
     * Set only inside stop() while holding the monitor on this, and cleared on both of stop()'s
     * exit paths. It is volatile so the clear, made outside that monitor, is seen by the next
     * caller.
     */
    private volatile boolean stopping = false;

    /**
     * A handle of 0 creates no driver and leaves listener null, so every method guarded by
     * assertModule or assertAction fails with InvalidModule, and isConnected returns false.
     */
    public UhfReader(ReaderModule config, int handle) {
        super(config);
        tag = UhfReader.class.getSimpleName();

        // The driver receives this instance together with the handle and the module's event
        // reporter.
        if (handle != 0)
            listener = new Rm100UhfReader(config, config.getEventReporter(), this, handle);
        else {
            listener = null;
            Logger.error(tag, "Handle value is 0");
        }
    }

    @Override
    @SneakyThrows
    public rfid.reader.config.RadioRegion[] getBands() {
        assertModule();
        Rm100UhfReader reader = (Rm100UhfReader) listener;
        return reader.getSupportedRegions();
    }

    /**
     * Precondition for every operation except getBands, setAntenna, isConnected and stop. For
     * example, after startInventory sets the state to Inventory6c, getSku fails here with
     * InOperation until stop() sets the state back to Stop.
     */
    protected void assertAction() throws ReaderException {
        assertModule();

        if (config.getState() != TagOperation.Stop) {
            config.setResult(ResultCode.InOperation);
            Logger.error(tag, "ERROR. assertAction() - Failed to in operation(%s)", config.getState().toString());
            throw new ReaderException(config.getResult());
        }
    }

    /**
     * Stores the failure code in config before throwing, so callers that catch the exception can
     * return config.getResult(). A null driver gives InvalidModule and a chip of ReaderChip.None
     * gives NotSupported.
     */
    protected void assertModule() throws ReaderException {
        if (listener != null) {
            if (listener.getSettings() == ReaderChip.None) {
                config.setResult(ResultCode.NotSupported);
                Logger.error(tag, "ERROR. assertModule() - Failed to not supported");
                throw new ReaderException(config.getResult());
            }
        } else {
            config.setResult(ResultCode.InvalidModule);
            Logger.error(tag, "ERROR. assertModule() - Failed to invalid module object");
            throw new ReaderException(ResultCode.InvalidModule);
        }
    }

    /**
     * The Unknown default is never returned: the method either returns the driver's value or
     * rethrows the driver's exception after recordFailure.
     */
    public Region getSku() throws ReaderException {
        assertAction();

        Region result = Region.Unknown;
        // All driver calls lock the same listener object, so calls from different threads reach
        // the driver one at a time. config.release() is reached only when the driver call did not
        // throw.
        synchronized (listener) {
            try {
                result = ((Rm100UhfReader) listener).getSku();
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. getSKU() - Failed to get SKU [%s]", config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. getSKU() - [%s]", result);
        return result;
    }

    /**
     * The value returned is whatever the driver's measureSignalLevel gives; the method does no
     * conversion.
     */
    public double getTemperature() throws ReaderException {
        assertAction();

        double result;
        synchronized (listener) {
            try {
                result = ((Rm100UhfReader) listener).measureSignalLevel();
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. getTemperature() - Failed to get temperature [%s]", config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. getTemperature() - [%f]", result);
        return result;
    }

    /**
     * Shared failure step for the throwing methods: it copies the exception's code into config as
     * the result, then resets config, before the caller logs and rethrows.
     */
    protected void recordFailure(ReaderException re) {
        config.setResult(re.getCode());
        config.reset();
    }

    /**
     * Passes the antenna number straight to the driver's setHandle with no assert and no lock,
     * unlike the other setters.
     */
    public void setAntenna(int antenna) {
        ((Rm100UhfReader) listener).setHandle(antenna);
    }

    /**
     * Translates the driver's ReaderCommand into the base class's action type through ActionMapper
     * before notifying, and logs only after the notification has been sent.
     */
    @Override
    public void onCardEvent(ResultCode code, ReaderCommand command, String barcode, String epc, Object cardModel) {
        notifyAccessResult(this, code, ActionMapper.map(command), barcode, epc, cardModel);

        Logger.info(tag, "INFO. onAccessResult(%s, %s, [%s], [%s])", code, command, barcode, epc);
    }

    /**
     * Driver error callbacks are sent on through notifyReadTag with the same epc and object, then
     * logged at level 7.
     */
    @Override
    public void onError(String epc, Object errorObject) {
        notifyReadTag(this, epc, errorObject);

        Logger.log(tag, 7, "INFO. onReadTag([%s])", epc);
    }

    @Override
    public RadioRegion getGlobalBand() throws ReaderException {
        assertAction();

        RadioRegion result = RadioRegion.Unknown;
        synchronized (listener) {
            try {
                result = ((Rm100UhfReader) listener).getRegion();
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. getGlobalBand() - Failed to get global band [%s]", config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. getGlobalBand() - [%s]", result);
        return result;
    }

    @Override
    public String getName() throws ReaderException {
        assertAction();

        String result;
        synchronized (listener) {
            try {
                result = ((Rm100UhfReader) listener).getFirmwareVersion();
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. getVersion() - Failed to get version [%s]", config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. getVersion() - [%s]", result);
        return result;
    }

    @Override
    public boolean isConnected() {
        if (listener == null) {
            Logger.error(tag, "ERROR. initModule() - module is null");
            return false;
        }

        // The power range is read and stored before initModule runs, so frequencyRange is set
        // even when initialisation returns false.
        Pair<Integer, Integer> range = ((Rm100UhfReader) listener).getPowerRange();
        frequencyRange = new IntPair(range.first, range.second);

        // The boolean comes straight from the driver's initModule.
        return ((Rm100UhfReader) listener).initModule();
    }

    @Override
    public ResultCode startInventory() {
        try {
            assertAction();
        } catch (ReaderException e) {
            Logger.error(tag, "ERROR. inventory() - Failed to assert action");
            return config.getResult();
        }

        synchronized (listener) {
            config.setState(TagOperation.Inventory6c);
            config.setResult(((Rm100UhfReader) listener).startInventory());
            if (config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. inventory() - Failed to start inventory");
                config.reset();
                return config.getResult();
            }

            config.release();
        }

        Logger.info(tag, "INFO. inventory()");
        return ResultCode.NoError;
    }

    @Override
    public ResultCode killWithPassword(String password) {
        try {
            assertAction();
        } catch (ReaderException e) {
            Logger.errorWithException(tag, e, "ERROR. kill6c() - Failed to assert action");
            return config.getResult();
        }

        synchronized (listener) {
            config.setState(TagOperation.Kill);
            config.setResult(((Rm100UhfReader) listener).killTag(password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. kill6c() - Failed to kill");
                return clearAndGetStatus();
            }

            config.release();
        }

        Logger.info(tag, "INFO. kill6c()");
        return ResultCode.NoError;
    }

    /**
     * The LockConfig parameter hides the config field, so the reader's state and result are
     * reached through this.config while the parameter is passed to the driver and logged.
     */
    @Override
    public ResultCode lock(LockConfig config, String password) {
        try {
            assertAction();
        } catch (ReaderException e) {
            Logger.errorWithException(tag, e, "ERROR. lock6c([%s]) - Failed to assert action", config);
            return this.config.getResult();
        }

        synchronized (listener) {
            this.config.setState(TagOperation.Lock);
            this.config.setResult(((Rm100UhfReader) listener).lockTag(config, password));
            if (this.config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. lock6c([%s]) - Fialed to start lock", config);
                return clearAndGetStatus();
            }

            this.config.release();
        }

        Logger.info(tag, "INFO. lock6c([%s])", config);
        return ResultCode.NoError;
    }

    /**
     * As in lock, the parameter hides the field. The LockConfigCopy goes to the driver's
     * permaLockTag, and this.config holds the PermaLock state and result.
     */
    @Override
    public ResultCode permaLock(LockConfigCopy config, String password) {
        try {
            assertAction();
        } catch (ReaderException e) {
            Logger.errorWithException(tag, e, "ERROR. permaLock6c([%s]) - Failed to assert action", config);
            return this.config.getResult();
        }

        synchronized (listener) {
            this.config.setState(TagOperation.PermaLock);
            this.config.setResult(((Rm100UhfReader) listener).permaLockTag(config, password));
            if (this.config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. permaLock6c([%s]) - Fialed to start lock", config);
                return clearAndGetStatus();
            }

            this.config.release();
        }

        Logger.info(tag, "INFO. permaLock6c([%s])", config);
        return ResultCode.NoError;
    }

    @Override
    public ResultCode readMemory(MemoryBank bank, int address, int count, String password) {
        try {
            assertAction();
        } catch (ReaderException e) {
            Logger.errorWithException(tag, e, "ERROR. readMemory6c(%s, %d, %d) - Failed to assert action", bank, address, count);
            return config.getResult();
        }

        synchronized (listener) {
            config.setState(TagOperation.ReadMemory6c);
            config.setResult(((Rm100UhfReader) listener).readMemory(bank, address, count, password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. readMemory6c(%s, %d, %d) - Failed to start read memory", bank, address, count);
                return clearAndGetStatus();
            }

            config.release();
        }

        Logger.info(tag, "INFO. readMemory6c(%s, %d, %d)", bank, address, count);
        return ResultCode.NoError;
    }

    @Override
    public void applyConfig(ReaderConfig config) throws ReaderException {
        assertAction();

        // There is no catch here, so a ReaderException from setConfig skips recordFailure
        // and release and goes straight to the caller.
        synchronized (listener) {
            ((Rm100UhfReader) listener).setConfig(config);
        }

        Logger.info(tag, "INFO. setConfig(%s)", config);
    }

    @Override
    public void setGlobalBand(RadioRegion band) throws ReaderException {
        assertAction();

        synchronized (listener) {
            try {
                ((Rm100UhfReader) listener).setRegion(band);
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setGlobalBand(%s) - Failed to set global band [%s]", band, config.getResult());
                throw re;
            }

            config.release();

            config.getEventReporter().dispatchEvent(CommandType.UHF.getCode(), EventType.Reconnect.getCode(), null);
        }

        Logger.info(tag, "INFO. setGlobalBand(%s)", band);
    }

    @Override
    public void setIdleTime(int idleTime) throws ReaderException {
        assertAction();

        synchronized (listener) {
            try {
                ((Rm100UhfReader) listener).setIdleTime(idleTime);
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setIdleTime(%d) - Failed to set idle time [%s]", idleTime, config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. setIdleTime(%d)", idleTime);
    }

    @Override
    public void setInventoryTime(int inventoryTime) throws ReaderException {
        assertAction();

        synchronized (listener) {
            try {
                ((Rm100UhfReader) listener).setInventoryTime(inventoryTime);
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setInventoryTime(%d) - Failed to set inventory time [%s]", inventoryTime, config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. setInventoryTime(%d)", inventoryTime);
    }

    @Override
    public void setPower(int power) throws ReaderException {
        assertAction();

        synchronized (listener) {
            try {
                ((Rm100UhfReader) listener).setPowerLevel(power);
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setPower(%d) - Failed to set power [%s]", power, config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. setPower(%d)", power);
    }

    @Override
    @SneakyThrows
    public void setMask(int index, SelectParams param) {
        assertAction();

        synchronized (listener) {
            Rm100UhfReader reader = (Rm100UhfReader) listener;
            // A Reserved bank is rejected before any driver call, with InvalidParameter recorded
            // through the same failure path as a driver error.
            if (param.getBank() == MemoryBank.Reserved) {
                ReaderException e = new ReaderException(ResultCode.InvalidParameter);
                recordFailure(e);
                Logger.errorWithException(tag, e, "ERROR. setSelectMask6c(%d, [%s]) - Does not support bank is Reserved [%s]", index, param, config.getResult());
                throw e;
            }

            try {
                reader.setSelectMaskEnabled(index, param.getEnabled());
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c used [%s]", index, param, config.getResult());
                throw re;
            }

            try {
                reader.setSelectMaskTarget(index, param.getTarget());
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c target [%s]", index, param, config.getResult());
                throw re;
            }

            try {
                reader.setSelectMaskAction(index, param.getAction());
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c action [%s]", index, param, config.getResult());
                throw re;
            }

            try {
                reader.setSelectMaskBank(index, param.getBank());
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c bank [%s]", index, param, config.getResult());
                throw re;
            }

            try {
                reader.setSelectMaskOffset(index, param.getPointer());
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c offset [%s]", index, param, config.getResult());
                throw re;
            }

            try {
                // The pattern call is the only one that takes two values, the mask and its length,
                // from the SelectParams.
                reader.setSelectMaskPattern(index, param.getMask(), param.getLength());
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c pattern [%s]", index, param, config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. setSelectMask6c(%d, [%s])", index, param);
    }

    @Override
    @SneakyThrows
    public void setMaskEnabled(int index, boolean enabled) {
        assertAction();

        synchronized (listener) {
            try {
                ((Rm100UhfReader) listener).setSelectMaskEnabled(index, enabled);
            } catch (ReaderException re) {
                recordFailure(re);
                Logger.errorWithException(tag, re, "ERROR. setSelectMask6cEnabled(%d, %s) - Failed to set mask 6c enabled [%s]", index, enabled, config.getResult());
                throw re;
            }

            config.release();
        }

        Logger.info(tag, "INFO. setSelectMask6cEnabled(%d, %s)", index, enabled);
    }

    @Override
    public ResultCode stop() {
        try {
            assertModule();
        } catch (ReaderException e) {
            Logger.error(tag, "ERROR. stop() - Failed to assert module");
            return config.getResult();
        }

        // The check of stopping uses the monitor on this, not the listener lock. A second
        // concurrent stop therefore returns BusyDevice at once instead of waiting behind the first
        // on the listener lock.
        synchronized (this) {
            if (stopping) {
                Logger.info(tag, "Stop is running");
                return ResultCode.BusyDevice;
            }

            stopping = true;
        }

        synchronized (listener) {
            config.setResult(((Rm100UhfReader) listener).cancelOperation());
            // The stop event carries the driver's result code whether or not the cancel succeeded.
            config.getEventReporter().dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), config.getResult().getCode());

            // The state returns to Stop on both the success and failure paths, so assertAction
            // accepts new operations even after a failed cancel.
            config.setState(TagOperation.Stop);

            if (config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. stop() - Failed to stop action");
                config.reset();
                // Clearing the flag here as well as at the end keeps a failed stop from making
                // every later stop return BusyDevice.
                stopping = false;
                return config.getResult();
            }

            config.release();
        }

        Logger.info(tag, "INFO. stop()");
        stopping = false;
        return ResultCode.NoError;
    }

    @Override
    public ResultCode writeMemory(MemoryBank bank, int offset, String data, String password) {
        try {
            assertAction();
        } catch (ReaderException e) {
            Logger.errorWithException(tag, e, "ERROR. writeMemory6c(%s, %d, [%s]) - Failed to assert action", bank, offset, data);
            return config.getResult();
        }

        synchronized (listener) {
            config.setState(TagOperation.WriteMemory6c);
            config.setResult(((Rm100UhfReader) listener).writeMemory(bank, offset, data, password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. writeMemory6c(%s, %d, [%s]) - Failed to start write memory", bank, offset, data);
                return clearAndGetStatus();
            }

            config.release();
        }

        Logger.info(tag, "INFO. writeMemory6c(%s, %d, [%s])", bank, offset, data);
        return ResultCode.NoError;
    }

    /**
     * Failure exit for the tag operations: it runs config.reset() and then returns whatever result
     * config holds afterwards.
     */
    protected ResultCode clearAndGetStatus() {
        config.reset();

        return config.getResult();
    }
}
