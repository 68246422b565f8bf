/*
 * Gives each dialog kind a fixed int code and resolves codes back, so a kind can be passed around
 * as a plain int.
 */
package com.drametix.tagaccess.enums;

public enum  DialogType {
    Progress(0),
    Notify(1),
    Nfc(2);

    private final int type;
    private DialogType(int typeToSet) {
        this.type = typeToSet;
    }

    public int value() {
        return type;
    }

    /**
     * Searches linearly, and an unmatched code such as 3 throws instead of returning null.
     */
    public static DialogType fromValue(int value) throws IllegalArgumentException {
        for (DialogType type : DialogType.values()) {
            if (type.type == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
