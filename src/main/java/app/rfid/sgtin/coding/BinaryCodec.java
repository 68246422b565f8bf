/*
 * Converts between hex, binary digit strings, decimal strings and text for the SGTIN decoder.
 * Values travel as strings and go through BigInteger or BigDecimal, so fields wider than a long,
 * such as 140-bit serials, still convert. Hex expansion reads static maps filled by the static
 * initializer, and the padding helpers add leading zeros but never truncate.
 */
package app.rfid.sgtin.coding;

import app.bluetooth.support.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class BinaryCodec {
    protected String tag = BinaryCodec.class.getSimpleName();

    /**
     * BigInteger parses radix 2, so inputs of any width work; an empty or non-binary string throws
     * NumberFormatException.
     */
    public static String binaryToDecimal(String binary) {
        BigInteger decimal = new BigInteger(binary, 2);
        return decimal.toString();
    }

    /**
     * Sums each digit times 2 to the power of its position, most significant first: 101 gives 4 +
     * 0 + 1 = 5. An empty input gives 0. Digits other than 0 and 1 are not rejected but are
     * weighted as they stand.
     */
    public static String binaryDigitsToDecimal(String binaryInput) {
        int pow = binaryInput.length() - 1;
        BigDecimal total = new BigDecimal("0");
        for (int idx = 0; idx < binaryInput.length(); idx++) {
            String digit = binaryInput.substring(idx, idx + 1);
            BigDecimal weight = new BigDecimal("2").pow(pow);
            BigDecimal digitValue = new BigDecimal(digit);
            total = total.add(digitValue.multiply(weight));
            pow--;
        }
        return total.toString();
    }

    /**
     * Bits left over after the last full 8-bit chunk are dropped. trim removes characters at or
     * below space, including zero bytes, from both ends.
     */
    public static String binaryToText(String binary) {
        int idx = 0;
        StringBuilder text = new StringBuilder();
        while (idx <= binary.length() - 8) {
            int nextIdx = idx + 8;
            String chunk = binary.substring(idx, nextIdx);
            text.append((char) Integer.parseInt(chunk, 2));
            idx = nextIdx;
        }
        return text.toString().trim();
    }

    /**
     * Groups are parsed as decimal integers, not binary, then zero-padded to width. The last group
     * may be shorter than groupSize but is padded all the same.
     */
    public static String formatChunks(String data, int groupSize, int width) {
        int idx = 0;
        StringBuilder formatted = new StringBuilder();

        while (idx < data.length()) {
            int maxIdx = data.length();
            int takeIdx = Math.min(maxIdx, idx + groupSize);
            int groupValue = Integer.parseInt(data.substring(idx, takeIdx));
            formatted.append(padInt(groupValue, width));

            idx += groupSize;
        }

        return formatted.toString();
    }



    /**
     * Never truncates: leftPad("42", 5) gives 00042, while an input at or over length comes back
     * unchanged.
     */
    public static String leftPad(String input, int length) {
        StringBuilder result = new StringBuilder();
        int repeatCount = length - input.length();
        while (repeatCount > 0) {
            result.append('0');
            repeatCount--;
        }
        result.append(input);
        return result.toString();
    }

    static final Map<String, String> hexToBinMap = new HashMap<>();
    static final Map<String, String> binToHexMap = new HashMap<>();

    static {
        hexToBinMap.put("0", "0000");
        hexToBinMap.put("1", "0001");
        hexToBinMap.put("2", "0010");
        hexToBinMap.put("3", "0011");
        hexToBinMap.put("4", "0100");
        hexToBinMap.put("5", "0101");
        hexToBinMap.put("6", "0110");
        hexToBinMap.put("7", "0111");
        hexToBinMap.put("8", "1000");
        hexToBinMap.put("9", "1001");
        hexToBinMap.put("A", "1010");
        hexToBinMap.put("B", "1011");
        hexToBinMap.put("C", "1100");
        hexToBinMap.put("D", "1101");
        hexToBinMap.put("E", "1110");
        hexToBinMap.put("F", "1111");

        binToHexMap.put("0000", "0");
        binToHexMap.put("0001", "1");
        binToHexMap.put("0010", "2");
        binToHexMap.put("0011", "3");
        binToHexMap.put("0100", "4");
        binToHexMap.put("0101", "5");
        binToHexMap.put("0110", "6");
        binToHexMap.put("0111", "7");
        binToHexMap.put("1000", "8");
        binToHexMap.put("1001", "9");
        binToHexMap.put("1010", "A");
        binToHexMap.put("1011", "B");
        binToHexMap.put("1100", "C");
        binToHexMap.put("1101", "D");
        binToHexMap.put("1110", "E");
        binToHexMap.put("1111", "F");
    }

    public static String hexToBinary(String hex) {
        StringBuilder binary = new StringBuilder();
        try {
            // Upper-casing lets lower-case hex through. Each character maps to 4 bits, so 24
            // characters give 96.
            String[] values = hex.toUpperCase().split("");
            for (String val : values) {
                binary.append(
                        Optional.of(val)
                                .map(hexToBinMap::get)
                                .orElseThrow(() -> new IllegalArgumentException(val + " is not a valid hex digit"))
                );
            }
            return binary.toString();
        } catch (Throwable th) {
            Logger.logError(BinaryCodec.class.getSimpleName(), th, "Error hexToBin: %s", hex);
            throw new IllegalArgumentException("Invalid hex: " + hex, th);
        }
    }

    /**
     * The minus sign counts toward width: padInt(65, 5) gives 00065 and padInt(-7, 3) gives -07.
     */
    public static String padInt(int value, int width) {
        int firstDigit = 0;
        int firstValue = value;
        boolean isNegative = false;

        if (value < 0) {
            isNegative = true;
            value = -value;
            firstDigit = 1;
            firstValue = value;
        }

        if (firstValue == 0) {
            ++firstDigit;
        } else {
            while (value != 0) {
                value /= 10;
                ++firstDigit;
            }
        }

        StringBuilder result = new StringBuilder();

        if (isNegative) {
            result.append('-');
        }
        for (int i = width; i > firstDigit; --i) {
            result.append('0');
        }

        result.append(firstValue);

        return result.toString();
    }
}
