/*
 * Lists the outcomes of SGTIN decoding, pairing each constant with a fixed numeric code and a
 * readable message.
 */
package app.rfid.sgtin;

public enum DecodeStatus {
    /**
     * EpcTag treats this as the only success; any other constant makes it keep empty fields.
     */
    NO_ERROR(0, "No Error"),
    ERROR_SGTIN96_SERIAL(1, "SGTIN-96 serial must be numeric"),
    ERROR_SGTIN198_SERIAL_CHAR(2, "SGTIN-198 Not an allowed character"),
    ERROR_SGTIN198_SERIAL_HEX(3, "SGTIN-198 Not an allowed hex"),
    ERROR_SGTIN_TAG_FORMAT(4, "Tag must be include (01) and (21)"),
    ERROR_SGTIN_AI01_INDEX(5, "AI01(01) must be start index"),
    ERROR_SGTIN_AI01_LENGTH(6, "AI01(01) is limited to a maximum of 14 characters"),
    ERROR_SGTIN_TAG_CHECK_DIGIT(7, "Tag's check digit isn't match"),
    ERROR_SGTIN_RFID_LENGTH(8, "SGTIN RFID Length must be 24 or 50"),
    ERROR_SGTIN_RFID_HEADER(9, "SGTIN RFID Header must be 0x30 or 0x36"),
    ERROR_SGTIN_RFID_FILTER(10, "SGTIN Filter must be 0~7"),
    ERROR_SGTIN_RFID_PARTITION(11, "SGTIN Partition must be 6~12"),
    ERROR_SGTIN198_RFID_SERIAL_LENGTH(12, "SGTIN-198 serial length is limited 20"),
    ERROR_SGTIN96_RFID_SERIAL_LENGTH(13, "SGTIN-96 serial length is limited 12"),
    /**
     * 274877906943 is 2^38 - 1, the largest value a 38-bit serial field can hold.
     */
    ERROR_SGTIN96_RFID_SERIAL_VALUE(14, "SGTIN-96 serial number is limited 274877906943L");


    /**
     * Both values are fixed per constant when the enum is loaded and never change.
     */
    private final int code;
    private final String message;

    DecodeStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
};
