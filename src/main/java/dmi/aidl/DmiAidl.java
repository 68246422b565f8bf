/*
 * Client side of a Binder interface with a single call that fetches a Bundle by name. asInterface
 * returns the local implementation when the binder lives in this process; otherwise it returns a
 * proxy. The proxy writes the interface token and the name, sends the transaction synchronously,
 * rethrows any remote exception and rebuilds the Bundle from the reply.
 */
package dmi.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DmiAidl extends IInterface {
    Bundle queryBundle(String name) throws RemoteException;

    public abstract class DmiAidlStub extends Binder implements DmiAidl {
        /**
         * A null binder yields null. A same-process DmiAidl found under DESCRIPTOR is returned
         * directly, without marshalling.
         */
        public static DmiAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DmiAidl) {
                return ((DmiAidl) iin);
            }
            return new DmiAidlProxy(obj);
        }

        private static class DmiAidlProxy implements DmiAidl {
            private IBinder remote;

            DmiAidlProxy(IBinder remote) {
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
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_QUERY_BUNDLE, _data, _reply, 0);
                    // Any exception the service reported is rethrown here, before any result is
                    // read.
                    _reply.readException();
                    // The reply starts with an int flag. Zero means the service sent no Bundle, so
                    // null is returned; a non-zero value means a Bundle follows and is read with
                    // Bundle.CREATOR.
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
     * The descriptor and the transaction code must match the service's values, or the call reaches
     * the wrong method or is rejected.
     */
    static final java.lang.String DESCRIPTOR = "com.drametix.dmi.IDmiAidl";
    static final int TRANSACTION_QUERY_BUNDLE = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
}
