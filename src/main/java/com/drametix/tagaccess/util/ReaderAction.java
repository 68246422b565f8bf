/*
 * Abstract base fragment for screens that drive an RFID reader. Subclasses supply module setup,
 * property loading, UI saving, exit handling and the reader event callbacks. mSetupRFIDModule runs
 * setup, passes its result to loadedProperties and then marks completion, while isReady and
 * isSetRFIDFinished expose the two flags. On pause it clears MainActivity.currentFragment, then
 * calls exit before saveUIVariable.
 */
package com.drametix.tagaccess.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drametix.lib.reader.BaseReader;
import com.drametix.lib.reader.types.KeyState;
import com.drametix.lib.reader.types.KeyType;
import com.drametix.lib.transport.types.ConnectState;
import com.drametix.lib.types.ActionState;
import com.drametix.lib.types.ResultCode;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.MainViewModel;

public abstract class ReaderAction extends Fragment {
    protected boolean _ready;
    private boolean _setupRFIDFinished;
    protected MainViewModel _viewModel;

    /**
     * Both flags are reset first, so isSetRFIDFinished reads false for the whole run; it turns
     * true only after loadedProperties returns. If setupRFIDModule or loadedProperties throws, it
     * stays false.
     */
    public Runnable mSetupRFIDModule = () -> {
        _ready = false;
        _setupRFIDFinished = false;
        _ready = setupRFIDModule();
        loadedProperties(_ready);
        _setupRFIDFinished = true;
    };

    protected boolean isSetRFIDFinished() {
        return _setupRFIDFinished;
    }

    protected boolean isReady() {
        return _ready;
    }

    protected abstract boolean setupRFIDModule();

    protected abstract void loadedProperties(boolean success);

    protected abstract void saveUIVariable();

    protected abstract void exit();

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.currentFragment = null;
        // exit runs before saveUIVariable, so subclasses can rely on that order when saving state
        // on pause.
        exit();
        saveUIVariable();
    }

    public abstract void receiveHandler(Bundle extra);

    public abstract void onReaderAccessResult(ResultCode resultCode, ActionState state, String epc, String msg, Object sender);

    public abstract void onReaderActionChanged(ResultCode resultCode, ActionState state, Object sender);

    public abstract void onReaderBatteryState(int capacity, Object sender);

    public abstract void onReaderKeyChanged(KeyType type, KeyState state, Object sender);

    public abstract void onReaderReadTag(String epc, Object sender);

    public abstract void onReaderStateChanged(BaseReader r, ConnectState state, Object sender);
}
