/*
 * Decodes one hex EPC string once, at construction, with its own SgtinDecoder and copies the
 * decoded parts into fields read through getters. When decode returns any status other than
 * NO_ERROR, the strings stay empty, the numeric fields are -1 and readCount is 0, and no exception
 * is thrown. Invalid hex can still throw from inside the decoder.
 */
package app.rfid;

import app.rfid.sgtin.DecodeStatus;
import app.rfid.sgtin.SgtinDecoder;
import app.rfid.sgtin.coding.BinaryCodec;

public class EpcTag {
    private SgtinDecoder sgtinDecoder = new SgtinDecoder();

    private String gtin;
    private String itemRef;
    private int filter;
    private String serial;
    private String epc;
    private String lookupKey;
    private int gtinLength;
    private int checkDigit;
    private int readCount;

    public EpcTag(String tag) {
        this.epc = tag;

        DecodeStatus decodeStatus = sgtinDecoder.decode(tag);
        if (decodeStatus != DecodeStatus.NO_ERROR) {
            this.gtin = "";
            this.itemRef = "";
            this.filter = -1;
            this.serial = "";
            this.gtinLength = -1;
            this.checkDigit = -1;
            this.readCount = 0;
            lookupKey = "";
        } else {
            this.gtin = sgtinDecoder.getCompanyItem();
            // The decoder's item reference begins with one extra digit. That digit becomes filter
            // and the remaining digits become itemRef.
            this.itemRef = sgtinDecoder.getItemRef().substring(1);
            this.filter = Integer.parseInt(sgtinDecoder.getItemRef().substring(0, 1));
            this.serial = sgtinDecoder.getSerial();
            this.gtinLength = gtin.length();
            this.checkDigit = Integer.parseInt(sgtinDecoder.getCheckDigit());
            this.readCount = 1;

            this.lookupKey = String.valueOf(filter) +gtin +itemRef +checkDigit;
            // Padding only adds leading zeros when the joined key is under 14 characters; a longer
            // key is kept whole.
            this.lookupKey = BinaryCodec.leftPad(lookupKey, 14);
        }
    }

    /**
     * Judges only the length passed in, not this tag's EPC; every length other than 24 or 50
     * returns false.
     */
    public boolean isSgtinType(int tagLength) {
        boolean isSgtin = false;
        int gtinBitLength = tagLength * 4;
        // 24 hex chars give 96 bits, 50 hex chars give 200 bits
        switch (gtinBitLength) {
            case 96:
            case 200:
                isSgtin = true;
                break;
        }

        return isSgtin;
    }

    public static String padLeft(String inputString, int length) {
        return BinaryCodec.leftPad(inputString, length);
    }

    public String getGtin() {
        return gtin;
    }

    public String getEpc() {
        return epc;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getSerial() {
        return serial;
    }

    public void incrementReads() {
        this.readCount++;
    }
}
