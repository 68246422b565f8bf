/*
 * Numbers the fragment kinds 0 through 6, with None at 0, and converts between constant and code
 * in both directions.
 */
package com.drametix.tagaccess.enums;

public enum  FragmentType {
    None(0),
    Inventory(1),
    ReadWrite(2),
    Lock(3),
    Kill(4),
    Find(5),
    DataWedge(6);

    private final int type;
    private FragmentType(int typeToSet) {
        this.type = typeToSet;
    }

    public int value() {
        return type;
    }

    /**
     * Scans every constant, and a code outside 0–6 throws IllegalArgumentException instead of
     * falling back to None.
     */
    public static FragmentType fromValue(int value) throws IllegalArgumentException {
        for (FragmentType type : FragmentType.values()) {
            if (type.type == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
