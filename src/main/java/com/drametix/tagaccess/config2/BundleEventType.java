package com.drametix.tagaccess.config2;

/**
 * The "type" of a screen update bundle sent through MainActivity.sendMessage. Codes must stay
 * unique, since fromValue returns the first match.
 */
public enum BundleEventType {
    Icon(0),
    Enable(1),
    Text(2),
    Reset(3),
    RSSI(4),
    Dialog(5),
    ;
    private final int value;

    BundleEventType(int value) {
        this.value = value;
    }

    public static BundleEventType fromValue(int value) {
        for (BundleEventType type : BundleEventType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes throw instead of falling back to a default.
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }

    public int getValue() {
        return this.value;
    }
}
