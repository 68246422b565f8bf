// Stand-in for pairing and discovering an RP902 over Bluetooth (test and launcher host): turns the
// Robolectric Bluetooth adapter on, registers an Rp902Device for an address and announces it as
// discovery would. Needs @Config(shadows = ShadowRp902BluetoothDevice.class).
package com.drametix.stuhfl.sim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class Rp902Bluetooth {

    private Rp902Bluetooth() {
    }

    /** Pairs a new RP902 stand-in (tag set from Rp902Device.TAG_FILE) under name and address. */
    public static Rp902Device pair(String name, String address, String serialNumber) throws IOException {
        Rp902Device rp902 = Rp902Device.register(address, new Rp902Device(name, serialNumber));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device(name, address));
        shadowAdapter.setBondedDevices(bonded);
        return rp902;
    }

    /** Sends the ACTION_FOUND broadcast a discovery round gives for the reader (SPP mode). */
    public static void announce(Context context, String name, String address) {
        BluetoothDevice device = device(name, address);
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass());
        intent.putExtra(BluetoothDevice.EXTRA_NAME, name);
        context.sendBroadcast(intent);
    }

    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        Parcel p = Parcel.obtain();
        p.writeInt(BluetoothClass.Device.COMPUTER_UNCATEGORIZED);
        p.setDataPosition(0);
        shadow.setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        p.recycle();
        return device;
    }
}
