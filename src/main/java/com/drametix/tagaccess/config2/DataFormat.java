/*
 * Data format options, each carrying a fixed integer code exposed through getValue.
 */
package com.drametix.tagaccess.config2;

public enum DataFormat {
    Normal(0x00),
    Binary(0x02),
    Number(0x0A),
    Hex(0x10),

    ;

    private final int value;

    DataFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
