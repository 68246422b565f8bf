/*
 * Assigns codes 0–4 to handler message kinds (beep, vibrate, show or hide dialog, toast) and
 * resolves codes back to constants.
 */
package com.drametix.tagaccess.enums;

public enum HandlerMsg {
    Beep(0),
    Vibrator(1),
    ShowDialog(2),
    HideDialog(3),
    ShowToast(4);

    private final int msg;
    private HandlerMsg(int msgToSet) {
        this.msg = msgToSet;
    }

    public int value() {
        return msg;
    }

    /**
     * An unknown code throws, so a message int must come from value() of an existing constant.
     */
    public static HandlerMsg fromValue(int value) throws IllegalArgumentException {
        for (HandlerMsg msg : HandlerMsg.values()) {
            if (msg.msg == value) {
                return msg;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }
}
