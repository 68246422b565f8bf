/*
 * Client side of a Binder interface with two remote calls: a query that returns a map and an
 * access check that returns a boolean. asInterface turns an IBinder into an AppCtrlAidl: it
 * returns the in-process object when the binder is local and otherwise wraps the binder in a
 * proxy. Each proxy call writes the interface token and its arguments into a Parcel and sends it
 * with that call's transaction code. It then rethrows any remote exception, reads the result and
 * recycles both parcels.
 */
package appctrl.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface AppCtrlAidl extends IInterface {
    Map queryInfo(String packageName, String[] infoType, String data) throws RemoteException;

    boolean checkAccess(String ipcSender, String[] ipcMethod) throws RemoteException;

    public abstract class AppCtrlAidlStub extends Binder implements AppCtrlAidl {
        /**
         * A null binder gives null. When queryLocalInterface finds a same-process AppCtrlAidl for
         * DESCRIPTOR, that object is returned and calls skip marshalling.
         */
        public static AppCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AppCtrlAidl) {
                return ((AppCtrlAidl) iin);
            }
            return new AppCtrlAidlProxy(obj);
        }

        /**
         * Each call is synchronous: transact is issued with flags 0, so it blocks until the
         * service replies.
         */
        private static class AppCtrlAidlProxy implements AppCtrlAidl {
            private IBinder remote;

            AppCtrlAidlProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Map queryInfo(String packageName, String[] infoType, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    // The token goes first, and the arguments must follow in the order the service
                    // reads them; changing either order breaks the transaction.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringArray(infoType);
                    _data.writeString(data);
                    remote.transact(TRANSACTION_QUERY_INFO, _data, _reply, 0);
                    // readException must run before the result is read, because it rethrows any
                    // exception the service reported in place of a value.
                    _reply.readException();
                    // readHashMap needs a class loader to rebuild values of non-framework types;
                    // this class's loader is used.
                    ClassLoader cl = this.getClass()
                            .getClassLoader();
                    _result = _reply.readHashMap(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkAccess(String ipcSender, String[] ipcMethod) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ipcSender);
                    _data.writeStringArray(ipcMethod);
                    remote.transact(TRANSACTION_CHECK_ACCESS, _data, _reply, 0);
                    _reply.readException();
                    // The boolean travels as an int, and any non-zero value means true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }

    static final java.lang.String DESCRIPTOR = "com.drametix.appctrlapi.aidl.IAppCtrlAidl";
    /**
     * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must equal the codes the
     * service assigns; here they are not consecutive.
     */
    static final int TRANSACTION_QUERY_INFO = android.os.IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_CHECK_ACCESS = android.os.IBinder.FIRST_CALL_TRANSACTION + 25;
}
