package app.bridevia;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the client-side contract for a binder service. Every call returns a Bundle, or null when
 * the reply carries a zero flag.
 */
public interface GalroVioAidl extends IInterface {
    Bundle getSetting(String defineName) throws RemoteException;

    abstract class Stub extends Binder implements GalroVioAidl {
        /**
         * A null binder gives null. A binder in this process that already implements the interface
         * is returned as is, and calls skip marshalling. Any other binder is wrapped in a Proxy.
         */
        public static GalroVioAidl asInterface(IBinder service) {
            if (service == null) return null;
            // This descriptor must equal the interface token each Proxy call writes and the one
            // the service registers.
            IInterface local = service.queryLocalInterface("com.android.settings.IGalroVioAidl");
            if (local != null && local instanceof GalroVioAidl) {
                return ((GalroVioAidl) local);
            }
            return new Proxy(service);
        }

        private static class Proxy implements GalroVioAidl {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public Bundle getSetting(String defineName) throws RemoteException {
                Bundle reply;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.settings.IGalroVioAidl");
                    _data.writeString(defineName);
                    // The codes used here are 1, 2, 4, 5 and 7, and they must match the service's
                    // numbering. They are not consecutive, so each literal has to stay as written.
                    remote.transact(1, _data, _reply, 0);
                    // This rethrows an exception reported by the service before any payload is
                    // read.
                    _reply.readException();
                    // A nonzero int flag precedes a Bundle; zero means the call returned null.
                    reply = (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // The parcels return to the pool even when transact throws. On success the
                    // reply Bundle is already built before the parcel is recycled.
                    _reply.recycle();
                    _data.recycle();
                }
                return reply;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle queryKey(String keyCode) throws RemoteException {
                Bundle reply;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.settings.IGalroVioAidl");
                    _data.writeString(keyCode);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    reply = (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return reply;
            }

            @Override
            public Bundle setKeyAction(String keyCode, String shortcutName, boolean defaultFunction, String value, Bundle valueBundle, String componentInfo, Bundle extras, Bundle userSetup) throws RemoteException {
                Bundle reply;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.settings.IGalroVioAidl");
                    _data.writeString(keyCode);
                    _data.writeString(shortcutName);
                    _data.writeInt(defaultFunction ? 1 : 0);
                    _data.writeString(value);
                    if (valueBundle != null) {
                        _data.writeInt(1);
                        valueBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(componentInfo);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (userSetup != null) {
                        _data.writeInt(1);
                        userSetup.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    reply = (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return reply;
            }

            @Override
            public Bundle removeKey(String keyCode) throws RemoteException {
                Bundle reply;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.settings.IGalroVioAidl");
                    _data.writeString(keyCode);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    reply = (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return reply;
            }

            @Override
            public Bundle setEnabled(boolean enable) throws RemoteException {
                Bundle reply;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.settings.IGalroVioAidl");
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    reply = (_reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return reply;
            }
        }
    }

    Bundle queryKey(String keyCode) throws RemoteException;
    /**
     * Only argument position matters on the wire. The names here differ from those in Proxy, but
     * both keep the same order.
     */
    Bundle setKeyAction(String keyCode, String shortcutName, boolean isLaunchApp, String packageName, Bundle activityName, String keyCodeName, Bundle programInfo, Bundle info) throws RemoteException;
    Bundle removeKey(String keyCode) throws RemoteException;
    Bundle setEnabled(boolean enable) throws RemoteException;
}
