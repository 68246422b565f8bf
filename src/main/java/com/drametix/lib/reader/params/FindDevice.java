package com.drametix.lib.reader.params;

import java.util.Locale;

import app.reader.setting.BeepMode;

/**
 * Makes the reader beep and/or vibrate so it can be found; timeout in seconds (0-255).
 */
public class FindDevice {
    private final BeepMode mode;
    private final int timeout;

    public FindDevice(BeepMode mode, int timeout) {
        this.mode = mode;
        this.timeout = timeout;
    }

    public BeepMode getMode() {
        return mode;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %d", mode, timeout);
    }
}
