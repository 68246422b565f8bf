/*
 * Adapts the generic AbstractReader API onto a concrete UHF reader object kept in the inherited
 * listener field, and passes that reader's callbacks back out through notifyAccessResult and
 * notifyReadTag. Almost every action first passes assertAction, which requires a listener whose
 * chip setting is not ReaderChip.None and a config whose state is TagOperation.Stop, so only one
 * tag operation is admitted at a time. Reader calls run while holding the listener's monitor;
 * success ends with config.release(), and failure stores a code in config and calls
 * config.reset(). Tag operations (inventory, lock, read, write, kill, stop) return a ResultCode,
 * while the band, SKU, name, timing, power and mask methods report failure by throwing
 * ReaderException.
 */
package app.uhf.module;

import android.util.Pair;

import app.bluetooth.support.Logger;
import app.reader.AbstractReader;
import app.reader.error.ReaderException;
import app.reader.listener.ReaderModule;
import app.reader.listener3.CardListener;
import app.reader.model.CommandType;
import app.reader.model2.IntPair;
import app.reader.model2.LockConfig;
import app.reader.model2.LockConfigCopy;
import app.reader.model2.ReaderConfig;
import app.reader.model2.SelectParams;
import app.reader.session2.ReaderSession;
import app.reader.setting.ReaderChip;
import app.reader.setting.ReaderCommand;
import app.reader.setting.Region;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import reader.uhf.st25ru3993.St25ru3993UhfReader;
import rfid.reader.config.MemoryBank;
import rfid.reader.config.RadioRegion;
import rfid.reader.service.ActionMapper;

import com.drametix.stuhfl.STUHFL_T_ST25RU3993_FreqHop;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Gen2_InventoryCfg;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_Gen2_ProtocolCfg;
import com.drametix.stuhfl.STUHFL_T_ST25RU3993_TxRxCfg;

/**
 * Holds no per-operation data of its own beyond the stopping flag and frequencyRange; operation
 * state and result codes live in the inherited config object.
 */
public class UhfModule extends AbstractReader implements CardListener {
    /**
     * Band chosen by isConnected() when the reader reports an unknown region and the SKU is
     * Unknown or US.
     */
    private static final RadioRegion DEFAULT_REGION = RadioRegion.USA;

    /**
     * Sets the log tag to the simple class name and builds the concrete reader as listener,
     * passing it this module together with the module's event reporter. Every later method casts
     * listener to that reader class, so assigning listener any other type would make those casts
     * fail.
     */
    public UhfModule(final ReaderModule keymapFiles) {
        super(keymapFiles);

        tag = UhfModule.class.getSimpleName();
        listener = new St25ru3993UhfReader(keymapFiles, keymapFiles.getEventReporter(), this);
    }

    /**
     * Reads the power range, makes sure a region is set, then fetches and logs the inventory,
     * protocol, TxRx and frequency-hop configuration. The do/while(true) runs once and exists so
     * that a region failure can break out with result still false; failures while fetching
     * configuration are only logged, so the method still returns true.
     */
    @Override
    public boolean isConnected() {
        boolean result = false;
        // The reader's pair is copied into frequencyRange before any region work, so it is
        // refreshed even when the method later returns false.
        Pair<Integer, Integer> range = ((St25ru3993UhfReader) listener).getPowerRange();
        frequencyRange = new IntPair(range.first, range.second);
        do {
            try {
                RadioRegion region = getGlobalBand();
                // getSku() is called even when the region is already known, so a SKU read failure
                // also ends the method with false.
                Region sku = getSku();
                // Only an Unknown region triggers a default, and the SKU picks it: Unknown or US
                // gives DEFAULT_REGION, EU gives Europe, JP gives Japan. A SKU value not listed in
                // the switch leaves the band as it is.
                if (region == RadioRegion.Unknown) {
                    Logger.error(tag, "Get unknown region");
                    switch (sku) {
                        case Unknown:
                            Logger.error(tag, "Get unknown SKU, set to default region: " + DEFAULT_REGION);
                            setGlobalBand(DEFAULT_REGION);
                            break;
                        case US:
                            Logger.error(tag, "Set region: " + DEFAULT_REGION);
                            setGlobalBand(DEFAULT_REGION);
                            break;
                        case EU:
                            Logger.error(tag, "Set region: " + RadioRegion.Europe);
                            setGlobalBand(RadioRegion.Europe);
                            break;
                        case JP:
                            Logger.error(tag, "Set region: " + RadioRegion.Japan);
                            setGlobalBand(RadioRegion.Japan);
                            break;
                    }
                }
            } catch (ReaderException ex) {
                // Any ReaderException from reading or setting the region leaves the loop here,
                // skipping the configuration dumps and leaving result false.
                Logger.exception(tag, ex, "ERROR. initModule() - Failed to initial region");
                break;
            }

            try {
                STUHFL_T_ST25RU3993_Gen2_InventoryCfg inventoryCfg = ((St25ru3993UhfReader)listener).fetchInventoryConfig();
                Logger.debug(tag, "Inventory Config: " + inventoryCfg.toString());
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. set inventory config failed(%s)", config.getResult());
            }

            try {
                STUHFL_T_ST25RU3993_Gen2_ProtocolCfg protocolCfg = ((St25ru3993UhfReader)listener).fetchProtocolConfig();
                Logger.debug(tag, "Protocol Config: " + protocolCfg.toString());
                // The TxRx and frequency-hop structures are created empty and filled by their own
                // fetch() calls rather than through the reader object.
                STUHFL_T_ST25RU3993_TxRxCfg txrxCfg = new STUHFL_T_ST25RU3993_TxRxCfg();
                txrxCfg.fetch();
                Logger.debug(tag, "TxRx Config: " + txrxCfg.toString());
                STUHFL_T_ST25RU3993_FreqHop freqHop = new STUHFL_T_ST25RU3993_FreqHop();
                freqHop.fetch();
                Logger.debug(tag, "FreqHop Config: " + freqHop.toString());
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. set inventory config failed(%s)", config.getResult());
            }

            // Reached only after the region step succeeded, whatever happened while fetching
            // configuration.
            result = true;
            break;
        } while (true);

        return result;
    }

    /**
     * If assertAction fails, the code it stored in config is returned; for example, a second call
     * while config state is still Inventory6c returns InOperation without touching the reader.
     */
    @Override
    public ResultCode startInventory() {
        try {
            assertAction();
        } catch (ReaderException ex) {
            Logger.error(tag, "ERROR. inventory() - Failed to assert action");
            return config.getResult();
        }

        synchronized (listener) {
            // assertAction runs outside the listener lock, so once this non-Stop state is set,
            // other callers are refused with InOperation. On failure config.reset() is called and
            // config's result is returned instead of NoError.
            config.setState(TagOperation.Inventory6c);
            config.setResult(((St25ru3993UhfReader)listener).startInventory());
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

    /**
     * The reader's command is converted to an action through ActionMapper; the other arguments are
     * passed on as received, and notification happens before the log line.
     */
    @Override
    public void onCardEvent(ResultCode resultCode, ReaderCommand command, String title, String param, Object dataBytes) {
        notifyAccessResult(this, resultCode, ActionMapper.map(command), title, param, dataBytes);
        Logger.info(tag, "INFO. onAccessResult(%s, %s, [%s], [%s])", resultCode, command, title, param);
    }

    /**
     * Reader errors go out through notifyReadTag, with error as the text and errorCode as the
     * payload.
     */
    @Override
    public void onError(String error, Object errorCode) {
        notifyReadTag(this, error, errorCode);
        Logger.log(tag, 7, "INFO. onReadTag([%s])", error);
    }

    /**
     * Reads the SKU region from the reader under the listener lock. assertAction runs before the
     * lock is taken, so this throws InOperation while another operation is active; a reader
     * failure is stored in config through recordError and rethrown, so config.release() runs only
     * on success.
     */
    public Region getSku() throws ReaderException {
        assertAction();
        Region globalBand = Region.Unknown;

        synchronized (listener) {
            // The do/while(false) runs exactly once; it only gives the body a block, and the throw
            // in the catch is its only early exit.
            do {
                try {
                    globalBand = ((St25ru3993UhfReader)listener).getSku();
                } catch (ReaderException ex) {
                    recordError(ex);
                    Logger.exception(tag, ex, "ERROR. getSKU() - Failed to get SKU [%s]", config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. getSKU() - [%s]", globalBand);
        return globalBand;
    }

    /**
     * Same pattern as getSku(), returning the reader's radio region; isConnected() uses its
     * Unknown result to decide whether a default band must be written.
     */
    @Override
    public RadioRegion getGlobalBand() throws ReaderException {
        assertAction();
        RadioRegion globalBand = RadioRegion.Unknown;

        synchronized (listener) {
            do {
                try {
                    globalBand = ((St25ru3993UhfReader)listener).getRegion();
                } catch (ReaderException ex) {
                    recordError(ex);
                    Logger.exception(tag, ex, "ERROR. getGlobalBand() - Failed to get global band [%s]", config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. getGlobalBand() - [%s]", globalBand);
        return globalBand;
    }

    /**
     * Returns the reader's version string as the module name, following the getSku() pattern.
     */
    @Override
    public String getName() throws ReaderException {
        assertAction();
        String version = "";

        synchronized (listener) {
            do {
                try {
                    version = ((St25ru3993UhfReader)listener).getVersion();
                } catch (ReaderException ex) {
                    recordError(ex);
                    Logger.exception(tag, ex, "ERROR. getVersion() - Failed to get version [%s]", config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. getVersion() - [%s]", version);
        return version;
    }

    /**
     * Uses assertModule rather than assertAction, because assertAction refuses any state other
     * than Stop, and stopping has to work while an inventory or tag operation is under way.
     */
    @Override
    public ResultCode stop() {
        do {
            try {
                assertModule();
                break;
            } catch (ReaderException ex) {
                Logger.error(tag, "ERROR. stop() - Failed to assert module");
                return config.getResult();
            }
        } while (false);

        // Test-and-set on this module's monitor: a second caller arriving while a stop is in
        // progress gets BusyDevice and issues no second stopInventory. The flag is cleared on both
        // exit paths below.
        synchronized (this) {
            if (stopping) {
                Logger.info(tag, "Stop is running");
                return ResultCode.BusyDevice;
            }
            stopping = true;
        }

        // Under the listener lock, skipping of stop responses is turned off just for the
        // stopInventory call and turned back on right after it, before the result is checked.
        synchronized (listener) {
            ((ReaderSession)config.getEventReporter()).setSkipStopResponse(false);
            config.setResult(((St25ru3993UhfReader)listener).stopInventory());
            ((ReaderSession)config.getEventReporter()).setSkipStopResponse(true);
            // State becomes Stop whether or not the reader stop succeeded; on failure
            // config.reset() is also called and config's result returned.
            config.setState(TagOperation.Stop);
            if (config.getResult() != ResultCode.NoError) {
                Logger.error(tag, "ERROR. stop() - Failed to stop action");
                config.reset();
                stopping = false;
                return config.getResult();
            }
            config.release();
        }

        Logger.info(tag, "INFO. stop()");
        // On success the flag is cleared and the Stop event is then dispatched here, outside the
        // listener lock, with the ActionCmd, Stop and NoError codes.
        stopping = false;
        ((ReaderSession)config.getEventReporter())
                .dispatchEvent(CommandType.ActionCmd.getCode(), ReaderCommand.Stop.getCode(), ResultCode.NoError.getCode());
        return ResultCode.NoError;
    }

    /**
     * Hands the whole ReaderConfig to the reader under the lock; unlike the other setters it
     * neither calls recordError nor config.release(), so a failure from the reader call propagates
     * without changing config.
     */
    @Override
    public void applyConfig(ReaderConfig readerConfig) throws ReaderException {
        assertAction();
        synchronized (listener) {
            ((St25ru3993UhfReader)listener).setConfig(readerConfig);
        }
        Logger.info(tag, "INFO. setConfig(%s)", readerConfig);
    }

    /**
     * interval goes to the reader's inventory delay unchanged, with the same lock,
     * record-and-rethrow and release steps as getSku().
     */
    @Override
    public void setIdleTime(int interval) throws ReaderException {
        assertAction();

        synchronized (listener) {
            do {
                try {
                    ((St25ru3993UhfReader)listener).setInventoryDelay(interval);
                } catch (ReaderException ex) {
                    recordError(ex);
                    Logger.exception(tag, ex, "ERROR. setIdleTime(%d) - Failed to set idle time [%s]", interval, config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. setIdleTime(%d)", interval);
    }

    /**
     * interval goes to the reader's inventory time unchanged, with the same steps as
     * setIdleTime().
     */
    @Override
    public void setInventoryTime(int interval) throws ReaderException {
        assertAction();

        synchronized (listener) {
            do {
                try {
                    ((St25ru3993UhfReader)listener).setInventoryTime(interval);
                } catch (ReaderException ex) {
                    recordError(ex);
                    Logger.exception(tag, ex, "ERROR. setInventoryTime(%d) - Failed to set inventory time [%s]", interval, config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. setInventoryTime(%d)", interval);
    }

    /**
     * Writes the region to the reader; isConnected() relies on this to apply the SKU default. A
     * failure is recorded in config and rethrown.
     */
    @Override
    public void setGlobalBand(RadioRegion band) throws ReaderException {
        assertAction();

        synchronized (listener) {
            do {
                try {
                    ((St25ru3993UhfReader)listener).setRegion(band);
                } catch (ReaderException ex) {
                    recordError(ex);

                    Logger.exception(tag, ex, "ERROR. setGlobalBand(%s) - Failed to set global band [%s]",
                            band, config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. setGlobalBand(%s)", band);
    }

    /**
     * power is passed to the reader unchanged; this class does no range check of its own.
     */
    @Override
    public void setPower(int power) throws ReaderException {
        assertAction();

        synchronized (listener) {
            do {
                try {
                    ((St25ru3993UhfReader)listener).setPower(power);
                } catch (ReaderException ex) {
                    recordError(ex);
                    Logger.exception(tag, ex, "ERROR. setPower(%d) - Failed to set power [%s]", power, config.getResult());
                    throw ex;
                }

                config.release();
            } while (false);
        }

        Logger.info(tag, "INFO. setPower(%d)", power);
    }
    
    /**
     * Starts a lock with state Lock. If assertAction fails, its stored code (InOperation,
     * NotSupported or InvalidModule) is returned; if the reader refuses to start, abortResult()
     * resets config and returns its result.
     */
    @Override
    public ResultCode lock(LockConfig lockConfig, String password) {
        do {
            try {
                assertAction();
                break;
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. lock6c([%s]) - Failed to assert action", lockConfig);
                return config.getResult();
            }
        } while (false);

        synchronized (listener) {
            config.setState(TagOperation.Lock);
            config.setResult(((St25ru3993UhfReader)listener).lockTag(lockConfig, password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.errorf(tag, "ERROR. lock6c([%s]) - Fialed to start lock", lockConfig);
                return abortResult();
            }
            config.release();
        }

        Logger.info(tag, "INFO. lock6c([%s])", lockConfig);
        return ResultCode.NoError;
    }
    
    /**
     * Same flow as lock(), with state PermaLock and the reader's perma-lock call.
     */
    @Override
    public ResultCode permaLock(LockConfigCopy lockConfig, String password) {
        do {
            try {
                assertAction();
                break;
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. permaLock6c([%s]) - Failed to assert action", lockConfig);
                return config.getResult();
            }
        } while (false);

        synchronized (listener) {
            config.setState(TagOperation.PermaLock);
            config.setResult(((St25ru3993UhfReader)listener).permaLockTag(lockConfig, password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.errorf(tag, "ERROR. permaLock6c([%s]) - Fialed to start lock", lockConfig);
                return abortResult();
            }
            config.release();
        }

        Logger.info(tag, "INFO. permaLock6c([%s])", lockConfig);
        return ResultCode.NoError;
    }
    
    /**
     * Programs select-mask slot index field by field: used flag, target, action, bank, pointer
     * offset, then pattern with its length. A Reserved bank is refused with InvalidParameter
     * before any field is written, but a failure later in the sequence leaves the earlier fields
     * of that slot already set. The override cannot declare ReaderException, so it is rethrown
     * unchecked through sneakyThrow.
     */
    @Override
    public void setMask(int index, SelectParams maskConfig) {
        do {
            try {
                assertAction();

                synchronized (listener) {
                    do {
                        // recordError stores InvalidParameter in config before the log line, so
                        // the logged result shows that code.
                        if (maskConfig.getBank() == MemoryBank.Reserved) {
                            ReaderException readerException = new ReaderException(ResultCode.InvalidParameter);
                            recordError(readerException);
                            Logger.exception(tag, readerException, "ERROR. setSelectMask6c(%d, [%s]) - Does not support bank is Reserved [%s]", index, maskConfig, config.getResult());
                            throw readerException;
                        }

                        try {
                            ((St25ru3993UhfReader)listener).setMask6cUsed(index, maskConfig.getEnabled());
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c used [%s]", index, maskConfig, config.getResult());
                            throw ex;
                        }

                        try {
                            ((St25ru3993UhfReader)listener).setMask6cTarget(index, maskConfig.getTarget());
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c target [%s]", index, maskConfig, config.getResult());
                            throw ex;
                        }

                        try {
                            ((St25ru3993UhfReader)listener).setMask6cAction(index, maskConfig.getAction());
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c action [%s]", index, maskConfig, config.getResult());
                            throw ex;
                        }

                        try {
                            ((St25ru3993UhfReader)listener).setMask6cBank(index, maskConfig.getBank());
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c bank [%s]", index, maskConfig, config.getResult());
                            throw ex;
                        }

                        try {
                            ((St25ru3993UhfReader)listener).setMask6cOffset(index, maskConfig.getPointer());
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c offset [%s]", index, maskConfig, config.getResult());
                            throw ex;
                        }

                        try {
                            ((St25ru3993UhfReader)listener).setMask6cPattern(index, maskConfig.getMask(), maskConfig.getLength());
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c pattern [%s]", index, maskConfig, config.getResult());
                            throw ex;
                        }
                        // Reached only when all six setters succeeded.
                        config.release();
                    } while (false);
                }

                Logger.info(tag, "INFO. setSelectMask6c(%d, [%s])", index, maskConfig);
                break;
            } catch (ReaderException ex) {
                // This catch also receives assertAction failures, so InOperation and the module
                // errors escape unchecked as well.
                throw sneakyThrow(ex);
            }
        } while (false);
    }

    /**
     * Calls only the used-flag setter for slot index, so the other mask fields set by setMask()
     * are not rewritten; errors escape unchecked as in setMask().
     */
    @Override
    public void setMaskEnabled(int index, boolean enabled) {
        do {
            try {
                assertAction();

                synchronized (listener) {
                    do {
                        try {
                            ((St25ru3993UhfReader)listener).setMask6cUsed(index, enabled);
                        } catch (ReaderException ex) {
                            recordError(ex);
                            Logger.exception(tag, ex, "ERROR. setSelectMask6cEnabled(%d, %s) - Failed to set mask 6c enabled [%s]", index, enabled, config.getResult());
                            throw ex;
                        }
                        config.release();
                    } while (false);
                }

                Logger.info(tag, "INFO. setSelectMask6cEnabled(%d, %s)", index, enabled);
                break;
            } catch (ReaderException ex) {
                throw sneakyThrow(ex);
            }
        } while (false);
    }
    
    /**
     * Starts a read of wordCount words from wordPointer in bank with state ReadMemory6c; failures
     * follow the same two paths as lock().
     */
    @Override
    public ResultCode readMemory(MemoryBank bank, int wordPointer, int wordCount, String password) {
        do {
            try {
                assertAction();
                break;
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. readMemory6c(%s, %d, %d) - Failed to assert action", bank, wordPointer, wordCount);
                return config.getResult();
            }
        } while (false);

        synchronized (listener) {
            config.setState(TagOperation.ReadMemory6c);
            config.setResult(((St25ru3993UhfReader) listener).readMemory(bank, wordPointer, wordCount, password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.errorf(tag, "ERROR. readMemory6c(%s, %d, %d) - Failed to start read memory", bank, wordPointer, wordCount);
                return abortResult();
            }
            config.release();
        }

        Logger.info(tag, "INFO. readMemory6c(%s, %d, %d)", bank, wordPointer, wordCount);
        return ResultCode.NoError;
    }
    
    /**
     * Starts a write of data at wordPointer in bank with state WriteMemory6c; data is passed as
     * the given string, and failures follow lock().
     */
    @Override
    public ResultCode writeMemory(MemoryBank bank, int wordPointer, String data, String password) {
        do {
            try {
                assertAction();
                break;
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. writeMemory6c(%s, %d, [%s]) - Failed to assert action", bank, wordPointer, data);
                return config.getResult();
            }
        } while (false);

        synchronized (listener) {
            config.setState(TagOperation.WriteMemory6c);
            config.setResult(((St25ru3993UhfReader) listener).writeMemory(bank, wordPointer, data, password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.errorf(tag, "ERROR. writeMemory6c(%s, %d, [%s]) - Failed to start write memory", bank, wordPointer, data);
                return abortResult();
            }
            config.release();
        }

        Logger.info(tag, "INFO. writeMemory6c(%s, %d, [%s])", bank, wordPointer, data);
        return ResultCode.NoError;
    }
    
    /**
     * Starts a kill with the given password and state Kill; failures follow lock().
     */
    @Override
    public ResultCode killWithPassword(String password) {
        do {
            try {
                assertAction();
                break;
            } catch (ReaderException ex) {
                Logger.exception(tag, ex, "ERROR. kill6c() - Failed to assert action");
                return config.getResult();
            }
        } while (false);

        synchronized (listener) {
            config.setState(TagOperation.Kill);
            config.setResult(((St25ru3993UhfReader)listener).killTag(password));
            if (config.getResult() != ResultCode.NoError) {
                Logger.errorf(tag, "ERROR. kill6c() - Failed to kill");
                return abortResult();
            }
            config.release();
        }

        Logger.info(tag, "INFO. kill6c()");
        return ResultCode.NoError;
    }
    
    /**
     * Set only inside synchronized(this) in stop() but cleared without the lock; volatile makes
     * that clear visible to the next stop() caller.
     */
    private volatile boolean stopping = false;

    /**
     * Module checks come first, so a missing or unsupported reader is reported as such even while
     * busy. Any state other than Stop counts as an operation in progress: config's result becomes
     * InOperation and the exception carries it. The do/while(true) ends on its first pass by break
     * or throw.
     */
    protected void assertAction() throws ReaderException {
        do {
            assertModule();
            if (config.getState() == TagOperation.Stop) {
                break;
            }

            config.setResult(ResultCode.InOperation);
            Logger.errorf(tag, "ERROR. assertAction() - Failed to in operation(%s)", config.getState().toString());
            throw new ReaderException(config.getResult());
        } while (true);
    }

    /**
     * A null listener gives InvalidModule; a listener whose getSettings() is ReaderChip.None gives
     * NotSupported. Both paths store the code in config before throwing, which callers rely on
     * when they return config.getResult() after catching.
     */
    protected void assertModule() throws ReaderException {
        do {
            if (this.listener != null) {
                if (this.listener.getSettings() == ReaderChip.None) {
                    this.config.setResult(ResultCode.NotSupported);
                    Logger.error(this.tag, "ERROR. assertModule() - Failed to not supported");
                    throw new ReaderException(this.config.getResult());
                }
                break;
            }

            this.config.setResult(ResultCode.InvalidModule);
            Logger.error(this.tag, "ERROR. assertModule() - Failed to invalid module object");
            throw new ReaderException(ResultCode.InvalidModule);
        } while (true);
    }

    /**
     * Used by the tag operations after the reader refuses to start: config.reset() runs first,
     * then whatever result config holds afterwards is returned.
     */
    protected ResultCode abortResult() {
        config.reset();
        return config.getResult();
    }

    /**
     * Copies the exception's code into config before marking the action failed, so the error logs
     * that read config.getResult() show that code.
     */
    protected void recordError(ReaderException ex) {
        config.setResult(ex.getCode());
        config.reset();
    }
    
    /**
     * Written by isConnected() from the reader's power range pair; null until the first
     * isConnected() call.
     */
    private volatile IntPair frequencyRange = null;

    /**
     * Returns the reader's supported region array directly, with no assertAction and no lock, so
     * it answers in any operation state.
     */
    @Override
    public RadioRegion[] getBands() {
        return ((St25ru3993UhfReader)listener).getSupportedRegions();
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so no throws clause is needed,
        // while the erased cast lets the original checked exception be thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
