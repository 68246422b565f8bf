// Stand-in for the pogo control interface of the device-manager service (package
// com.drametix.dmservice, action com.drametix.dmservice.action.pogo), as app.pogo.PogoController
// binds and calls it. The service side is dmservice.DmService; the binder is used in-process only.
package dmservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/** Each call returns "errorCode" (0 = success) and "errorMsg". */
public interface PogoCtrlAidl extends IInterface {
    String DESCRIPTOR = "com.drametix.dmservice.IPogoCtrlAidl";

    /** UART clock on. */
    Bundle getInfo();

    /** UART clock off. */
    Bundle getConfig();

    /** Pogo power on. */
    Bundle getStatus();

    /** Pogo power off. */
    Bundle getState();

    /** Also carries "UART", the reader's UART as "ute://<device path>". */
    Bundle getSettings();

    abstract class PogoCtrlStub extends Binder implements PogoCtrlAidl {
        public PogoCtrlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PogoCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof PogoCtrlAidl ? (PogoCtrlAidl) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
