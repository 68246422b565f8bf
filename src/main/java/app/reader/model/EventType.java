/*
 * Enumerates event kinds with numeric codes and display labels. fromCode maps a received code to
 * its constant, and toString returns the label.
 */
package app.reader.model;

public enum EventType {
    Unknown(0, "Unknown"),
    BatteryState(1, "Battery State"),
    KeyEvent(2, "Key Event"),
    OperationModeChanged(4, "Operation Mode Changed"),
    ReadTag(5, "Read Tag"),
    AccessResult(6, "Access Result"),
    Disconnect(7, "Disconnect"),
    Temperature(8, "Temperature"),
    Reconnect(9, "Reconnect"),
    ChangeDutyCycle(10, "Change Duty Cycle"),
    RecoverSetting(11, "Recover Setting");

    private final int code;
    private final String label;

    EventType(final int code, final String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    /**
     * No constant has code 3, so fromCode(3), like any other unmatched code, returns Unknown.
     */
    public static EventType fromCode(int code) {
        for (EventType type : EventType.values()) {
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
