/*
 * Reads the first NDEF record cached on an NFC tag and, when its MIME type is one of two Bluetooth
 * out-of-band types, pulls a device name and a colon-separated MAC address out of the payload into
 * instance fields. Callers run parser first, then isReady to confirm both values are non-empty,
 * then the getters. Any exception during parsing is logged, and whatever was already assigned
 * stays.
 */
package com.drametix.tagaccess.util;

import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.util.Arrays;
import java.util.Collections;

import org.tinylog.Logger;

public class NfcUtil {
    private static final String TYPE_BLE_OOB = "application/vnd.bluetooth.le.oob";
    private static final String TYPE_BT_OOB = "application/vnd.bluetooth.ep.oob";
    private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private String deviceName = "";
    private String macAddress = "";

    public void parser(Tag tag) {
        if (tag == null) return;
        try {
            Ndef ndefTag = Ndef.get(tag);
            NdefRecord ndefRecord = ndefTag
                    .getCachedNdefMessage()
                    .getRecords()[0];
            Logger.debug(Arrays.toString(ndefRecord.getPayload()));
            // Records of any other MIME type are skipped, so the fields keep their previous
            // values.
            if (ndefRecord.toMimeType().equals(TYPE_BT_OOB) ||
                    ndefRecord.toMimeType().equals(TYPE_BLE_OOB)) {
                // offset of the device name inside the payload
                int namePos = ndefRecord.toMimeType().equals(TYPE_BT_OOB) ?
                        10 :
                        18;

                // The name runs from namePos to the end of the payload. A payload shorter than
                // namePos gives a negative size, and the resulting exception ends up in the catch
                // below.
                byte[] nameArray = new byte[ndefRecord.getPayload().length - namePos];

                System.arraycopy(ndefRecord.getPayload(), namePos, nameArray, 0,
                        ndefRecord.getPayload().length - namePos);
                // Decodes with the platform default charset.
                deviceName = new String(nameArray);
                Logger.debug("name: " + deviceName);

                byte[] macArray = new byte[6];
                // The six MAC bytes sit at payload offsets 2 through 7, ahead of the name.
                System.arraycopy(ndefRecord.getPayload(), 2, macArray, 0, macArray.length);
                char[] hexChars = new char[macArray.length * 2];
                for (int j = 0; j < macArray.length; j++) {
                    // Masking turns a signed byte into 0..255 so both lookups index the table
                    // correctly, e.g. byte -1 becomes 255 and yields "FF".
                    int v = macArray[j] & 0xFF;
                    hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                    hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
                }
                String[] results = new String[6];
                for (int i = 0; i < 6; i++) {
                    results[i] = String.valueOf(new char[]{hexChars[i * 2], hexChars[(i * 2) + 1]});
                }

                // reverse the byte order of the MAC address
                Collections.reverse(Arrays.asList(results));

                // Because the pairs were reversed, payload bytes 01 02 03 04 05 06 give
                // "06:05:04:03:02:01".
                macAddress = String.join(":", results);
                Logger.debug(macAddress);
            }
        } catch (Exception ex) {
            Logger.error("Nfc tag parser error");
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isReady() {
        // Both fields start empty, so this stays false until a matching record has filled the name
        // and the MAC.
        return !deviceName.equals("") && !macAddress.equals("");
    }
}
