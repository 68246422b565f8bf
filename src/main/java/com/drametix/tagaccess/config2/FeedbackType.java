/*
 * Feedback kinds with fixed integer codes 0 to 4; fromValue maps a code back to its constant.
 */
package com.drametix.tagaccess.config2;

public enum FeedbackType {
    Beep(0),
    Vibrator(1),
    ShowDialog(2),
    HideDialog(3),
    ShowToast(4),
    ;
    private final int value;

    FeedbackType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in order; any code outside 0 to 4 throws IllegalArgumentException rather
     * than returning a default.
     */
    public static FeedbackType fromValue(int value) {
        for (FeedbackType feedback : FeedbackType.values()) {
            if (feedback.getValue() == value) {
                return feedback;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }

    public int getValue() {
        return this.value;
    }
}
