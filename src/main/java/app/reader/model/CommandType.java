/*
 * Enumerates command categories, each with a numeric code and a display label. fromCode maps a
 * code back to its constant, and toString returns the label.
 */
package app.reader.model;

public enum CommandType {
    Unknown(0, "Unknown"),
    Reader(1, "Reader"),
    Device(2, "Device"),
    UHF(3, "UHF"),
    ActionCmd(4, "Action Command"),
    EventCmd(5, "Event Command"),
    Notification(6, "Notification");

    private final int code;
    private final String label;

    CommandType(final int code, final String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. Any unmatched code, for example 7, yields Unknown rather than
     * null.
     */
    public static CommandType fromCode(int code) {
        for (CommandType type : CommandType.values()) {
            if (type.getCode() == code)
                return type;
        }
        return Unknown;
    }

    @Override
    public String toString() {
        return label;
    }
}
