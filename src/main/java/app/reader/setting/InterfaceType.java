/*
 * Reader output interfaces with codes 0 to 4; the labels contain spaces and can be turned back
 * into constants by code or by label.
 */
package app.reader.setting;

public enum InterfaceType {
    USBSPP(0, "USB SPP"),
    BTSPP(1, "BT SPP"),
    BTHID(2, "BT HID"),
    Buffer(3, "Buffer"),
    BLEHID(4, "BLE HID");

    private final int code;
    private final String label;

    InterfaceType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * The fallback is BTSPP, not the code-0 entry USBSPP, so fromCode(9) returns BTSPP.
     */
    public static InterfaceType fromCode(int code) {
        for (InterfaceType t : values()) {
            if (t.getCode() == code) return t;
        }
        return BTSPP;
    }

    /**
     * Matches against the spaced label, so "bt hid" gives BTHID, while the constant name "BTHID"
     * matches nothing and falls back to BTSPP.
     */
    public static InterfaceType fromLabel(String label) {
        for (InterfaceType t : values()) {
            if (t.toString().equalsIgnoreCase(label)) return t;
        }
        return BTSPP;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
