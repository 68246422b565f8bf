/*
 * Renders byte arrays as uppercase hex with no separators, two characters per byte, and swaps byte
 * order in 16- and 32-bit values. Both toHexString overloads return "" for null or empty input,
 * and the ranged one also returns "" after logging when offset or length runs outside the array.
 */
package app.bluetooth.support;

public class HexConverter {

    private static final String LOG_TAG = "a";

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static int swapBytes16(short val) {
        // The mask drops sign-extension bits, so the result is always 0..0xFFFF: 0x1234 gives
        // 0x3412.
        return ((val & 0xFF00) >> 8) | ((val & 0xFF) << 8);
    }

    public static int swapBytes32(int val) {

        int n = swapBytes16((short) (val >> 16));

        // Reverses all four bytes: 0x11223344 gives n = 0x2211 and 0x4433 << 16, ORed to
        // 0x44332211.
        return (swapBytes16((short) val) << 16) | n;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length <= 0;
    }

    public static String toHexString(byte[] bytes) {

        if (isEmpty(bytes)) {
            return "";
        }
        return toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {

        if (isEmpty(bytes)) {
            return "";
        }

        try {
            char[] hexChars = new char[length * 2];
            for (int j = 0; j < length; j++) {
                int pos = j * 2;
                int v = bytes[j + offset];
                // v is sign-extended, so the 0x0F masks keep only the nibbles: byte 0xFF (v = -1)
                // gives "FF".
                hexChars[pos] = HEX_DIGITS[(v >> 4) & 0x0F];
                hexChars[pos + 1] = HEX_DIGITS[v & 0x0F];
            }

            return new String(hexChars);
        } catch (Exception e) {

            // Logs the whole array through HexDump, not just the requested range.
            Logger.logError(LOG_TAG, e, "ERROR. toString([%s], %d, %d) - Failed to get string", HexDump.dump(bytes), offset, length);
        }
        return "";
    }
}
