// Stand-in for the Bluetooth radio link to an RP902 (test and launcher host): a Robolectric shadow
// of BluetoothDevice whose insecure RFCOMM socket is wired to the Rp902Device registered for the
// address, so the app's BluetoothTransport talks to it through the socket's own streams.
package com.drametix.stuhfl.sim;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowRp902BluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    /** A fresh socket per connection; the registered RP902 answers on its streams. */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Rp902Device rp902 = Rp902Device.forAddress(device.getAddress());
        if (rp902 != null) {
            ShadowBluetoothSocket s = Shadow.extract(socket);
            rp902.attach(s.getOutputStreamSink(), s.getInputStreamFeeder());
        }
        return socket;
    }
}
