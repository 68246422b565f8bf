/*
 * Reads Bluetooth out-of-band pairing data from NFC tags for the activity it is built with.
 * setForegroundDispatch routes scanned tags to that activity or stops doing so. readTag parses the
 * first NDEF record into a device name and a colon-separated address, and the getters and
 * hasOobData expose them. Each readTag call clears these two shared fields first, so read them
 * after it returns and before the next scan.
 */
package com.drametix.tagaccess.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.drametix.tagaccess.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.tinylog.Logger;

public class NfcManager {
    /**
     * Lookup table where index 0..15 gives the uppercase hex digit for one nibble.
     */
    private final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private final MainActivity activity;
    private final NfcAdapter nfcAdapter;
    private String bluetoothName = "";
    private String bluetoothAddress = "";

    public NfcManager(MainActivity mainActivity) {
        this.activity = mainActivity;
        // Null when the device has no NFC hardware; setForegroundDispatch checks for this before
        // any adapter call.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(mainActivity);
    }

    public void setForegroundDispatch(boolean enable) {
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            Logger.error("Doesn't support NFC or NFC is closed.");
        } else {
            Logger.debug("Support NFC.");
            if (enable) {
                try {
                    // FLAG_ACTIVITY_SINGLE_TOP delivers tag intents to the running activity
                    // instance instead of starting a new one.
                    Intent nfcIntent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent nfcPendingIntent = PendingIntent.getActivity(activity, 0, nfcIntent, PendingIntent.FLAG_MUTABLE);
                    // Null filters and tech lists dispatch every discovered tag here; the call
                    // throws IllegalStateException unless the activity is in the foreground, which
                    // the catch logs.
                    nfcAdapter.enableForegroundDispatch(activity, nfcPendingIntent, null, null);
                    Logger.debug("enable NFC success");
                } catch (IllegalStateException ex) {
                    Logger.debug("enable NFC failed");
                    Logger.error(ex.getMessage());
                }
            } else {
                try {
                    nfcAdapter.disableForegroundDispatch(activity);
                    Logger.debug("disable NFC success");
                } catch (IllegalStateException ex) {
                    Logger.debug("disable NFC failed");
                    Logger.error(ex.getMessage());
                }
            }
        }
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public boolean hasOobData() {
        return !bluetoothName.equals("") && !bluetoothAddress.equals("");
    }

    public void readTag(Tag tag) {
        // Cleared first so a failed or non-Bluetooth read leaves no data from the previous tag.
        bluetoothName = "";
        bluetoothAddress = "";
        if (tag != null) {
            try {
                // A tag without NDEF, an empty record list or a short payload throws here or
                // below; the final catch logs it, and hasOobData stays false because the address
                // is assigned last.
                Ndef ndef = Ndef.get(tag);
                NdefMessage ndefMessage = ndef.getCachedNdefMessage();
                NdefRecord[] records = ndefMessage.getRecords();
                NdefRecord ndefRecord = records[0];

                Logger.debug(Arrays.toString(ndefRecord.getPayload()));
                if (ndefRecord.toMimeType().equals("application/vnd.bluetooth.ep.oob") || ndefRecord.toMimeType().equals("application/vnd.bluetooth.le.oob")) {
                    // The name runs from byte 10 (ep.oob) or byte 18 (le.oob) to the end of the
                    // payload.
                    int OOB_NDEF = ndefRecord.toMimeType().equals("application/vnd.bluetooth.ep.oob") ? 10 : 18;

                    byte[] payload = ndefRecord.getPayload();
                    // Write the Bluetooth device name
                    byte[] deviceName = new byte[payload.length - OOB_NDEF];
                    System.arraycopy(payload, OOB_NDEF, deviceName, 0, payload.length - OOB_NDEF);
                    bluetoothName = new String(deviceName);
                    Logger.debug("name: " + bluetoothName);

                    // Write the Bluetooth device address
                    byte[] mac = new byte[6];
                    // The six address bytes sit at payload offsets 2 through 7.
                    System.arraycopy(payload, 2, mac, 0, 6);
                    char[] hexChars = new char[mac.length * 2];
                    for (int j = 0; j < 6; j++) {
                        // Masking makes a negative byte 0..255, e.g. -85 becomes 171 (0xAB):
                        // 171>>>4 = 10 gives 'A', 171 & 0x0F = 11 gives 'B'.
                        int v = mac[j] & 0xFF;
                        hexChars[j * 2] = hexDigits[v >>> 4];
                        hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
                    }
                    // The macText is arranged in reverse order, so it needs to be reorganized.
                    String[] hex = new String[(hexChars.length / 2)];
                    for (int j = 0; j < hexChars.length / 2; j++) {
                        char[] perByteArray = new char[2];
                        int first = j * 2;
                        perByteArray[0] = hexChars[first];
                        perByteArray[1] = hexChars[first + 1];
                        hex[j] = String.valueOf(perByteArray);
                    }
                    // Example: bytes 11 22 33 44 55 66 at offsets 2..7 become {"11",…,"66"},
                    // reversed in place through the list view, joined as 66:55:44:33:22:11.
                    Collections.reverse(Arrays.asList(hex));
                    bluetoothAddress = String.join(":", hex);
                    Logger.debug(bluetoothAddress);
                }
            } catch (Exception e) {
                Logger.error("Nfc tag parser error");
            }
        }
    }
}
