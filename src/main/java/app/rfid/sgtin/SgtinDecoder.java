/*
 * Decodes a hex SGTIN-96 or SGTIN-198 EPC into company digits, item reference, serial and a
 * computed check digit. decode() walks the bit string in order: length, 8-bit header, 3-bit
 * filter, 3-bit partition, then company and item fields sized by the matching PartitionRow, then
 * the serial. Results live in instance fields read through getters; an early return leaves fields
 * set before the failure changed and the rest as an earlier call left them.
 */
package app.rfid.sgtin;

import app.bluetooth.support.Logger;
import app.rfid.sgtin.coding.BinaryCodec;
import app.rfid.sgtin.coding.PartitionRow;

import java.util.ArrayList;
import java.util.List;

public class SgtinDecoder {
    /**
     * This is the logging tag, not the EPC. Inside decode a parameter of the same name shadows it,
     * so logs use this.tag.
     */
    protected String tag = SgtinDecoder.class.getSimpleName();
    public final int sgtin96Flag = 0;
    public final int sgtin198Flag = 1;
    private final int header96 = 0x30; // 0x30 (48)
    private final int header198 = 0x36; // 0x36 (54)

    private final String aiGtinPrefix = "(01)";
    private final String aiSerialPrefix = "(21)";

    public final int totalBits96 = 96;
    public final int totalBits198 = 198;
    private final int serialBits96 = 38;
    /**
     * decode picks the serial branch by matching the leftover bit count to 38 or 140; any other
     * width enters neither branch.
     */
    private final int serialBits198 = 140;

    // Key constants for positions in bit string
    public final int headerEndIndex = 18;
    /**
     * 14 = 8 header bits + 3 filter bits + 3 partition bits, which is where the company field
     * starts.
     */
    public final int companyOffset = 14;

    private final int maxSerialLength96 = 12;
    private final int maxSerialLength198 = 20;
    private final long maxSerialValue96 = 274877906943L;

    private final List<PartitionRow> partitionTable = new ArrayList<>();

    // Field variables
    private int lengthCode = 0;
    private PartitionRow partitionRow;
    private int filter;
    private String companyItem;
    private String itemRef;
    private String checkDigit;
    private String serial;
    private String gs1Element = "";

    private String spare = "";
    private String spareText = "";
    private String spareValue = "";

    /**
     * decode looks rows up by getPartition(); a partition value with no row here fails with
     * ERROR_SGTIN_RFID_PARTITION.
     */
    public SgtinDecoder() {
        partitionTable.add(new PartitionRow(6, 20, 6, 24, 7));
        partitionTable.add(new PartitionRow(5, 24, 7, 20, 6));
        partitionTable.add(new PartitionRow(4, 27, 8, 17, 5));
        partitionTable.add(new PartitionRow(3, 30, 9, 14, 4));
        partitionTable.add(new PartitionRow(2, 34, 10, 10, 3));
        partitionTable.add(new PartitionRow(1, 37, 11, 7, 2));
        partitionTable.add(new PartitionRow(0, 40, 12, 4, 1));
    }

    /**
     * Pads the digits to 17, weights even positions by 3 and odd ones by 1, then takes the amount
     * that lifts the sum to a multiple of 10. For 1234567890123, padded with four zeros, even
     * positions sum to 29 and odd ones to 22; 29*3 + 22 = 109, so the digit is 1. Inputs over 17
     * digits are not cut.
     */
    private String computeCheckDigit(String input) {
        int oddSum = 0;
        int evenSum = 0;

        input = BinaryCodec.leftPad(input, 17);
        for (int i = 0; i < input.length(); i++) {
            if (i % 2 == 0) {
                evenSum += Integer.parseInt(input.substring(i, i + 1));
            } else {
                oddSum += Integer.parseInt(input.substring(i, i + 1));
            }
        }

        int checkDigitValue = (10 - ((evenSum * 3 + oddSum) % 10)) % 10;
        return String.valueOf(checkDigitValue);
    }

    // Lookup method to find row by partition value
    private PartitionRow findPartition(int partitionValue) {
        for (PartitionRow row : partitionTable) {
            if (row.getPartition() == partitionValue) {
                return row;
            }
        }
        return null;
    }

    public int detectLength(String rfid) {
        // Counts characters only; hex validity is checked later by hexToBinary.
        if (rfid.length() == 24) return sgtin96Flag;
        else if (rfid.length() == 50) return sgtin198Flag;
        return -1;
    }

    public DecodeStatus decode(String tag) {
        if (tag.equals("")) {
            Logger.log(this.tag, "rfid length error");
            return DecodeStatus.ERROR_SGTIN_RFID_LENGTH;
        }

        this.lengthCode = detectLength(tag);
        if (this.lengthCode == -1) {
            Logger.log(this.tag, "rfid length error");
            return DecodeStatus.ERROR_SGTIN_RFID_LENGTH;
        }

        // Non-hex characters make hexToBinary throw IllegalArgumentException, which leaves decode
        // as an exception instead of a status.
        tag = BinaryCodec.hexToBinary(tag);
        int headerValue = Integer.parseInt(BinaryCodec.binaryDigitsToDecimal(tag.substring(0, 8)));
        if (headerValue != header96 && headerValue != header198) {
            Logger.log(this.tag, "Type is not SGTIN 96 or 198");
            return DecodeStatus.ERROR_SGTIN_RFID_HEADER;
        }

        this.filter = Integer.parseInt(BinaryCodec.binaryDigitsToDecimal(tag.substring(8, 11)));
        if (!(filter >= 0 && filter <= 7)) {
            Logger.log(this.tag, "Filter(" + filter + ") must be 0~7");
            return DecodeStatus.ERROR_SGTIN_RFID_FILTER;
        }

        String partitionTag = BinaryCodec.binaryDigitsToDecimal(tag.substring(11, 14));
        int partitionBits = Integer.parseInt(partitionTag);
        this.partitionRow = findPartition(partitionBits);
        if (this.partitionRow == null) {
            Logger.log(this.tag, "Partition(" + partitionTag + ") must be 6~12");
            return DecodeStatus.ERROR_SGTIN_RFID_PARTITION;
        }

        int currentPos = companyOffset;
        companyItem = BinaryCodec.binaryDigitsToDecimal(tag.substring(currentPos, currentPos + this.partitionRow.getCompanyBits()));
        companyItem = BinaryCodec.leftPad(companyItem, this.partitionRow.getCompanyDigits());
        currentPos += this.partitionRow.getCompanyBits();

        // Padding to the row's digit count keeps leading zeros, and indicatorDigit is the first of
        // those padded digits.
        itemRef = BinaryCodec.binaryToDecimal(tag.substring(currentPos, currentPos + this.partitionRow.getItemBits()));
        itemRef = BinaryCodec.leftPad(itemRef, this.partitionRow.getItemDigits());
        int indicatorDigit = Integer.parseInt(itemRef.substring(0, 1));
        currentPos += this.partitionRow.getItemBits();

        // The slice stops at bit 96 or 198, not at the string's end. A 50-character tag is 200
        // bits, so its last 2 bits are ignored.
        String serialValue = tag.substring(currentPos, lengthCode == sgtin96Flag ? totalBits96 : totalBits198);
        int serialBits = serialValue.length();
        if (serialBits == serialBits198) {
            // Each 7-bit group is read as a decimal number and padded to 8 characters, which just
            // prepends a 0: 1000001 becomes 01000001 (65). binaryToText then reads 8-bit
            // characters and trims zero bytes at either end.
            serialValue = BinaryCodec.formatChunks(serialValue, 7, 8);
            serialValue = BinaryCodec.binaryToText(serialValue);
            serial = serialValue;
            if (serialValue.length() > maxSerialLength198) {
                Logger.log(this.tag, "SGTIN-198 serial length is limited 20");
                return DecodeStatus.ERROR_SGTIN198_RFID_SERIAL_LENGTH;
            }
        } else if (serialBits == serialBits96) {
            serialValue = BinaryCodec.binaryToDecimal(serialValue);
            serial = serialValue;
            if (serialValue.length() > maxSerialLength96) {
                Logger.log(this.tag, "SGTIN-96 serial length is limited 12");
                return DecodeStatus.ERROR_SGTIN96_RFID_SERIAL_LENGTH;
            }

            long serialNumber = Long.parseLong(serialValue);
            if (serialNumber > maxSerialValue96) {
                Logger.log(this.tag, "SGTIN-96 serial number is limited 274877906943");
                return DecodeStatus.ERROR_SGTIN96_RFID_SERIAL_VALUE;
            }
        }

        // indicatorDigit moves to the front and the rest of itemRef follows the company digits,
        // giving the number the check digit covers. If the serial width matched neither branch,
        // serial still holds the previous call's value, or null on the first call.
        String unencoded = indicatorDigit + companyItem + itemRef.substring(1);
        checkDigit = computeCheckDigit(unencoded);

        gs1Element = aiGtinPrefix + unencoded + checkDigit + aiSerialPrefix + serial;
        Logger.log(this.tag, "GS1 element:" + gs1Element);
        return DecodeStatus.NO_ERROR;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public String getCompanyItem() {
        return companyItem;
    }

    public String getItemRef() {
        return itemRef;
    }

    public String getSerial() {
        return serial;
    }
}
