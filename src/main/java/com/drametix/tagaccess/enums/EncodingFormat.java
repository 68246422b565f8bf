/*
 * Pairs each encoding format with an int code: Normal carries 0, and Binary, Number and Hex carry
 * 2, 10 and 16.
 */
package com.drametix.tagaccess.enums;

public enum EncodingFormat {
    Normal(0),
    Binary(2),
    Number(10),
    Hex(16);

    private final int type;
    private EncodingFormat(int typeToSet) {
        this.type = typeToSet;
    }

    public int value() {
        return type;
    }

    /**
     * Resolves a code back to its constant, and any code other than 0, 2, 10 or 16 (for example 8)
     * throws IllegalArgumentException.
     */
    public static EncodingFormat fromValue(int value) throws IllegalArgumentException {
        for (EncodingFormat type : EncodingFormat.values()) {
            if (type.type == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
