/*
 * Formats bytes for logs as uppercase hex pairs separated by single spaces. All three methods
 * return "[NULL]" for a null array and "" for an empty one. dump and dumpUpTo delegate to
 * dumpRange, which returns "" for a bad offset and clamps an oversized count instead of throwing.
 */
package app.bluetooth.support;

public class HexDump {

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String dump(byte[] bytes) {

        if (bytes == null) {
            return "[NULL]";
        }
        return bytes.length <= 0 ? "" : dumpRange(bytes, 0, bytes.length);
    }

    public static String dumpUpTo(byte[] bytes, int bytesToDump) {

        if (bytes == null) {
            return "[NULL]";
        }
        return bytes.length <= 0 ? "" : dumpRange(bytes, 0, bytesToDump);
    }

    public static String dumpRange(byte[] bytes, int offset, int count) {

        if (bytes == null) {
            return "[NULL]";
        }

        if (bytes.length <= 0) {
            return "";
        }

        if (offset < 0 || offset >= bytes.length) {
            return "";
        }

        // Clamps to the bytes remaining: length 5, offset 3, count 10 leaves count 2.
        if (offset + count > bytes.length) {
            count = bytes.length - offset;
        }

        if (count <= 0) {
            return "";
        }

        // Each byte takes two digits and a space except the last: 3 bytes give 8 characters, such
        // as "0A 1B 2C".
        char[] hexChars = new char[count * 3 - 1];
        for (int j = 0; j < count; j++) {
            int pos = j * 3;
            int v = bytes[j + offset];
            hexChars[pos] = HEX_DIGITS[(v >> 4) & 0x0F];
            hexChars[pos + 1] = HEX_DIGITS[v & 0x0F];
            // Skipping the separator after the last byte keeps pos inside the count*3-1 array.
            if (j != count - 1) {
                pos += 2;
                hexChars[pos] = ' ';
            }
        }
        return new String(hexChars);
    }
}
