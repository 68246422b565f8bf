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
import org.robolectric.util.ReflectionHelpers;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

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
            // as on Android, a read on a link that has dropped throws instead of returning -1
            InputStream in = ReflectionHelpers.getField(s, "inputStream");
            ReflectionHelpers.setField(s, "inputStream", new FilterInputStream(in) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n < 0) throw new IOException("bt socket closed, read return: " + n);
                    return n;
                }
            });
            rp902.attach(s.getOutputStreamSink(), s.getInputStreamFeeder());
        }
        return socket;
    }
}
