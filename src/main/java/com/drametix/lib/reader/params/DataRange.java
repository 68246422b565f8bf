package com.drametix.lib.reader.params;

import java.util.Locale;

/**
 * Range of the user bank the reader outputs, in words. toString gives the text that the settings
 * store and parse back ("Offset : 2, Length: 6").
 */
public class DataRange {
    private final int offset;
    private final int length;

    public DataRange() {
        this(0, 0);
    }

    public DataRange(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Offset : %d, Length: %d", offset, length);
    }
}
