/*
 * Notification kinds with integer codes 0 to 2, mapped back by fromValue.
 */
package com.drametix.tagaccess.config2;

public enum NotifyType {
    Progress(0),
    Notify(1),
    Nfc(2),
    ;
    private final int value;

    NotifyType(int value) {
        this.value = value;
    }

    /**
     * Linear lookup by code; an unknown code throws IllegalArgumentException instead of falling
     * back to a default.
     */
    public static NotifyType fromValue(int value) {
        for (NotifyType type : NotifyType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }

    public int getValue() {
        return this.value;
    }
}
