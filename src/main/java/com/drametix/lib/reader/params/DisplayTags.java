package com.drametix.lib.reader.params;

import app.reader.setting.OnOff;
import app.reader.setting.Toggle;

/**
 * How the reader shows read tags: each EPC once (read once) and beep/vibrate per tag.
 */
public class DisplayTags {
    public boolean _readonce;
    public boolean _beepvibrate;

    public DisplayTags(Toggle readOnce, OnOff beepVibrate) {
        this._readonce = readOnce == Toggle.On;
        this._beepvibrate = beepVibrate == OnOff.On;
    }

    @Override
    public String toString() {
        return "readOnce=" + _readonce + ", beepVibrate=" + _beepvibrate;
    }
}
