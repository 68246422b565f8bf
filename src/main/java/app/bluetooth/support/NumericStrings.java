package app.bluetooth.support;

public class NumericStrings {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Null or empty input gives null, not an empty array. An odd length is padded on the right, so
     * "ABC" reads as "ABC0" and gives {0xAB, 0xC0}. Non-hex characters make parseInt throw
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String value) {

        byte[] results = null;

        if (isNullOrEmpty(value)) {
            return results;
        }

        // In order to successfully compute part of a byte pair, we want to pad the string with 0.
        if (value.length() % 2 != 0) {
            value = value + "0";
        }

        results = new byte[value.length() / 2];
        for (int i = 0; i < results.length; i++) {
            // The cast keeps the low 8 bits, so "FF" becomes -1.
            results[i] = (byte) Integer.parseInt(value.substring(i * 2, (i * 2) + 2), 16);
        }

        return results;
    }

    /**
     * viewType 2 reads binary and 16 reads hex. Any other viewType, or null or empty input,
     * returns null.
     */
    public static byte[] toBytes(String value, int viewType) {

        byte[] results = null;

        if (isNullOrEmpty(value)) {
            return results;
        }

        switch (viewType) {

            case 2:
                // Pad the string with 0 up to a whole number of bytes.
                while (value.length() % 8 != 0) {
                    value = value + "0";
                }

                results = new byte[value.length() / 8];
                for (int i = 0; i < results.length; i++) {
                    results[i] = (byte) Integer.parseInt(value.substring(i * 8, (i * 8) + 8), 2);
                }
                break;

            case 16:
                results = hexToBytes(value);
                break;
        }

        return results;
    }

}
