// Stand-in for the general control interface of the device-manager service (action
// com.drametix.dmservice.action.general). galrovio.appctrl.AppCtrl only binds it (on TB85), so it
// has no calls.
package dmservice.aidl;

import android.os.IBinder;
import android.os.IInterface;

public interface GeneralCtrlAidl extends IInterface {
    String DESCRIPTOR = "com.drametix.dmservice.IGeneralCtrlAidl";

    abstract class GeneralCtrlStub extends android.os.Binder implements GeneralCtrlAidl {
        public static GeneralCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof GeneralCtrlAidl ? (GeneralCtrlAidl) iin : null;
        }
    }
}
