/*
 * Enumerates device kinds. Each carries a numeric code, a short lowercase key and a readable name,
 * which toString returns.
 */
package app.reader.model;

public enum DeviceType {
    Unknown(0, "", "Unknown"),
    Barcode1D(1, "br1d", "Barcode(1D)"),
    Barcode2D(2, "br2d", "Barcode(2D)"),
    RFID_HF(3, "hfrfid", "RFID HF Reader"),
    RFID_UHF(4, "uhfrfid", "RFID UHF Reader"),
    BT_HID(5, "bthid", "Bluetooth (HID)"),
    BT_SPP(6, "btspp", "Bluetooth (SPP)"),
    BT_BLE(7, "btble", "Bluetooth (BLE)"),
    BT_IAP(8, "btiap", "Bluetooth (IAP)"),
    USB_HID(9, "usbhid", "USB (HID)"),
    USB_VCP(10, "usbvcp", "USB (VCP)"),
    GPS(11, "gps", "GPS"),
    RTC(12, "rtc", "Real Time Clock"),
    Memory(13, "nvmem", "NV Memory"),
    LCD(14, "lcd", "LCD"),
    WLAN(15, "wlan", "Wireless LAN"),
    Customer(16, "customer", "Customer"),
    /**
     * Codes run from 0 to 17 with no gaps, and Unknown alone has an empty key.
     */
    HW_Revision(17, "hwrevision", "H/W Revision");

    private final int code;
    private final String key;
    private final String displayName;

    /**
     * The label argument is stored as displayName, the value toString gives back.
     */
    DeviceType(final int code, final String key, final String label) {
        this.code = code;
        this.key = key;
        this.displayName = label;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
