/*
 * Client side of a one-call Binder interface that fetches a Bundle by name. It has the same call
 * shape and transaction code as DmiAidl but uses its own descriptor. The proxy writes the
 * interface token and the name, performs a blocking transaction, rethrows any reported exception,
 * and returns either the Bundle it reads back or null.
 */
package dmi.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DmilAidl extends IInterface {
    Bundle queryBundle(String name) throws RemoteException;

    public static abstract class DmilAidlStub extends Binder implements DmilAidl {
        /**
         * Returns null for a null binder and the in-process object when one is registered under
         * DESCRIPTOR; any other binder is wrapped in a proxy.
         */
        public static DmilAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DmilAidl) {
                return ((DmilAidl) iin);
            }
            return new DmilAidlProxy(obj);
        }

        private static class DmilAidlProxy implements DmilAidl {
            private IBinder remote;

            DmilAidlProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle queryBundle(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    // The token must be written before the name, because the service reads the
                    // interface token first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_QUERY_BUNDLE, _data, _reply, 0);
                    _reply.readException();
                    // The first int in the reply says whether a Bundle follows: 0 gives null, and
                    // any other value means the Bundle is unparcelled from the remaining data.
                    if (0 != _reply.readInt()) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * This descriptor distinguishes the interface on the wire; the transaction code only has
     * meaning together with it.
     */
    static final java.lang.String DESCRIPTOR = "com.drametix.dmi.IDmilAidl";
    static final int TRANSACTION_QUERY_BUNDLE = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
}
