/*
 * Tests that tapping an NFC tag carrying the reader's Bluetooth out-of-band record offers that
 * reader as the home device, and that OK saves its address and gets it connected. It runs under
 * Robolectric with the simulated RP902. Each test starts from a new process state and pairs the
 * reader first. The tag is built in memory and delivered to the running activity by calling
 * onNewIntent directly.
 */
package com.drametix.tagaccess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.drametix.stuhfl.sim.Rp902Bluetooth;
import com.drametix.stuhfl.sim.Rp902Device;
import com.drametix.stuhfl.sim.ShadowRp902BluetoothDevice;
import com.drametix.tagaccess.AppStarter;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.service.MainService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRp902BluetoothDevice.class)
public class NfcManagerTest {

    /** A new process: no reader left over from an earlier test in this JVM. */
    @Before
    public void freshProcess() {
        AppStarter.newProcess();
    }

    /** An NFC tag whose first NDEF record is the reader's Bluetooth OOB data (address LSB first, EIR name). */
    private static Tag oobTag(String name, String address) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The OOB length field counts its own 2 bytes, the 6 address bytes and the EIR name
        // structure (a length byte, a type byte and the name): 8 + 2 + name bytes, for example 20
        // for a 10-byte name.
        int length = 8 + 2 + nameBytes.length;
        // The length is written little-endian, low byte first.
        payload.write(length & 0xFF);
        payload.write(length >> 8);
        String[] parts = address.split(":");
        // Address octets go in from last to first, so 00:11:22:33:44:55 becomes 55 44 33 22 11 00.
        for (int i = parts.length - 1; i >= 0; i--) payload.write(Integer.parseInt(parts[i], 16));
        // The EIR length byte counts the type byte plus the name bytes.
        payload.write(nameBytes.length + 1);
        payload.write(0x09); // complete local name
        payload.write(nameBytes, 0, nameBytes.length);
        // This MIME type marks the record as Bluetooth out-of-band pairing data.
        NdefRecord record = NdefRecord.createMime("application/vnd.bluetooth.ep.oob", payload.toByteArray());

        Bundle ndef = new Bundle();
        // These are the extras Ndef reads from the tag's technology bundle; the message holds the
        // single OOB record.
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(record));
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 144);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, 1);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, 2);
        // createMockTag builds a Tag with this id and one technology with its extras, with no NFC
        // hardware behind it.
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{6 /* NDEF */}, new Bundle[]{ndef}, 0);
    }

    @Test
    public void tappingTheReadersOobTagOffersItAsHomeAndOkConnectsIt() throws Exception {
        Rp902Device device = AppStarter.pairRp902();
        MainActivity activity = AppStarter.start();

        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, oobTag(AppStarter.RP902_NAME, AppStarter.RP902_ADDRESS));
        // onNewIntent is protected, so it is called through reflection, in the same way a tag
        // would reach an activity that is already running.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ClassParameter.from(Intent.class, intent));
        AppStarter.idle(200);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle(100);
        // OK must have stored the tapped reader's address as the home device address.
        assertEquals(AppStarter.RP902_ADDRESS, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(SettingKey.HOME_DEVICE_ADDRESS.getKey(), ""));
        // Each poll announces the reader again through Rp902Bluetooth while the device is not
        // attached, until MainService.reader reports that it is connected.
        AppStarter.await(() -> {
            if (!device.isAttached()) Rp902Bluetooth.announce(RuntimeEnvironment.getApplication(), AppStarter.RP902_NAME, AppStarter.RP902_ADDRESS);
            return MainService.reader.isConnected();
        });
        // The connected reader must be the one named in the tag.
        assertEquals(AppStarter.RP902_NAME, MainService.reader.getReader().getDeviceName());
    }
}
