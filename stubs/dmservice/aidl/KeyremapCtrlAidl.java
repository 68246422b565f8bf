// Stand-in for the key remap interface of the device-manager service (package
// com.drametix.dmservice, action com.drametix.dmservice.action.keymap), as app.keymap.KeymapCtrl
// binds and calls it. The service side is dmservice.DmService; the binder is used in-process only.
package dmservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface KeyremapCtrlAidl extends IInterface {
    String DESCRIPTOR = "com.drametix.dmservice.IKeyremapCtrlAidl";

    /** Exports the key map into the folder (keys_config.txt, default_keycodes.txt). */
    Bundle unmapKey(String folderPath);

    /** Imports the key map from the folder's keys_config.txt and applies it. */
    Bundle remapKey(String folderPath);

    abstract class KeyremapCtrlStub extends Binder implements KeyremapCtrlAidl {
        public KeyremapCtrlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static KeyremapCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof KeyremapCtrlAidl ? (KeyremapCtrlAidl) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
