/*
 * Transport kinds, each with a numeric code and a label; the codes skip 3 and 4, so UART is 5.
 */
package app.bluetooth.state;

public enum TransportType {
    Unknown(0, "Unknown"),
    Bluetooth(1, "Bluetooth"),
    BluetoothLe(2, "BluetoothLe"),
    UART(5, "UART");

    private final int code;
    private final String label;

    TransportType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Scans values() in order and returns Unknown for any unmatched code, so fromCode(3) gives
     * Unknown rather than null or an exception.
     */
    public static TransportType fromCode(int code) {
        for (TransportType t : values()) {
            if (t.getCode() == code) return t;
        }
        return Unknown;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
