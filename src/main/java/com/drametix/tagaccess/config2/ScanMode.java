/*
 * Scan modes with codes 0x00 to 0x08; fromValue turns a code back into its constant and getValue
 * gives the code.
 */
package com.drametix.tagaccess.config2;

public enum ScanMode {
    None(0x00),
    Inventory(0x01),
    ReadWrite(0x02),
    Lock(0x03),
    Kill(0x04),
    Find(0x05),
    DataWedge(0x06),
    GtinInventory(0x07),
    GtinScanMatch(0x08),

    ;

    private final int value;

    ScanMode(int value) {
        this.value = value;
    }

    /**
     * Unlike the OutputMode and ReaderModel lookups, an unknown code throws
     * IllegalArgumentException instead of returning a default.
     */
    public static ScanMode fromValue(int value) {
        for (ScanMode mode : ScanMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }

    public int getValue() {
        return value;
    }
}
