/*
 * Base for fragments that start a reader action and receive reader callbacks. Running
 * actionRunnable calls tryStartAction, hands its result to onReaderResult and only then marks the
 * action done, so isActionDone reads true only after the result handler returns. onPause resets
 * both flags, clears MainActivity.currentFragment, then has the subclass stop the reader before
 * releasing it.
 */
package com.drametix.tagaccess.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.bluetooth.state.ConnectionState;
import app.reader.base.AbstractReader;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.types.KeyState;
import app.reader.types.KeyType;

import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.bluetooth.TagCompareViewModel;

import org.tinylog.Logger;

public abstract class ReaderActionFragment extends Fragment {
    /**
     * Method reference so the private runAction can be handed out and run as a Runnable.
     */
    public Runnable actionRunnable = this::runAction;
    protected TagCompareViewModel readerController;
    protected ScanState controller;
    protected boolean readerRunning;
    private boolean actionDone;

    private void runAction() {
        readerRunning = false;
        actionDone = false;
        // readerRunning is false while tryStartAction runs and afterwards holds what it returned.
        readerRunning = tryStartAction();
        onReaderResult(readerRunning);
        actionDone = true;
    }

    abstract protected boolean tryStartAction();

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("ReaderAction onPause");
        MainActivity.currentFragment = null;

        // Reset here so a later isRunning or isActionDone check does not report a run from before
        // the pause.
        readerRunning = false;
        actionDone = false;
        stopReader();
        releaseReader();
    }

    protected abstract void stopReader();

    protected boolean isRunning() {
        return readerRunning;
    }

    protected boolean isActionDone() {
        return actionDone;
    }

    abstract protected void onReaderResult(boolean success);

    public abstract void onReaderData(ResultCode result, TagOperation tagOp, String epc, String tid, Object ex);

    public abstract void onReaderCommand(ResultCode result, TagOperation tagOp, Object ex);

    public abstract void onReaderEvent(KeyType keyType, KeyState keyState, Object ex);

    public abstract void onReaderValue(String valueName, Object value);

    public abstract void onReaderResponse(AbstractReader reader, ConnectionState state, Object data);

    public abstract void onReaderCreate(Bundle savedInstanceState);

    protected abstract void releaseReader();
}
