/*
 * Holds a screen-off delay as separate minute and second values. toString prints minutes and
 * zero-padded two-digit seconds, so 2 and 5 give 2:05.
 */
package com.drametix.lib.reader.params;

import java.util.Locale;

/**
 * Time after which the reader's screen turns off.
 */
public class ScreenOffTime {
    private final int minute;
    private final int second;

    public ScreenOffTime(int minute, int second) {
        this.minute = minute;
        this.second = second;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d:%02d", minute, second);
    }
}
