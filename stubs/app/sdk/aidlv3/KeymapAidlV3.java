// Stand-in for the v3 key mapping interface of the programmable key service (package
// com.drametix.galrovio), as app.keymap.KeymapCtrl calls it. It uses the transaction numbering of
// galrovio.aidl.GalroVio (1 queryState, 2 queryInfo, 4 invokeCommand, 5 removeKey, 7 setEnabled).
package app.sdk.aidlv3;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeymapAidlV3 extends IInterface {
    String DESCRIPTOR = "com.drametix.api.IKeymapAidlV3";

    /** Imports the key map from a folder. */
    Bundle queryState(String folderPath) throws RemoteException;

    /** Exports the key map to a folder. */
    Bundle queryInfo(String folderPath) throws RemoteException;

    /** Sets one key: name, key code, wakeup, down/up broadcast actions and parameters, start extras. */
    Bundle invokeCommand(String name, String keyCode, boolean wakeup, String downAction, Bundle downParams,
                         String upAction, Bundle upParams, Bundle startParams) throws RemoteException;

    /** Returns one key's mapping by name. */
    Bundle removeKey(String keyName) throws RemoteException;

    Bundle setEnabled(boolean enable) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this class has no onTransact and no constructor calling
     * attachInterface, so it dispatches no incoming transactions itself, and asInterface finds a
     * local instance only if a subclass attaches one.
     */
    abstract class KeymapAidlV3Stub extends Binder implements KeymapAidlV3 {
        public static KeymapAidlV3 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof KeymapAidlV3 ? (KeymapAidlV3) iin : new Proxy(obj);
        }

        private static class Proxy implements KeymapAidlV3 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Bundle call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static void writeBundle(Parcel data, Bundle b) {
                if (b != null) {
                    data.writeInt(1);
                    b.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public Bundle queryState(String folderPath) throws RemoteException {
                Parcel data = start();
                data.writeString(folderPath);
                return call(1, data);
            }

            @Override
            public Bundle queryInfo(String folderPath) throws RemoteException {
                Parcel data = start();
                data.writeString(folderPath);
                return call(2, data);
            }

            @Override
            public Bundle invokeCommand(String name, String keyCode, boolean wakeup, String downAction, Bundle downParams,
                                        String upAction, Bundle upParams, Bundle startParams) throws RemoteException {
                Parcel data = start();
                data.writeString(name);
                data.writeString(keyCode);
                data.writeInt(wakeup ? 1 : 0);
                data.writeString(downAction);
                writeBundle(data, downParams);
                data.writeString(upAction);
                writeBundle(data, upParams);
                writeBundle(data, startParams);
                return call(4, data);
            }

            @Override
            public Bundle removeKey(String keyName) throws RemoteException {
                Parcel data = start();
                data.writeString(keyName);
                return call(5, data);
            }

            @Override
            public Bundle setEnabled(boolean enable) throws RemoteException {
                Parcel data = start();
                data.writeInt(enable ? 1 : 0);
                return call(7, data);
            }
        }
    }
}
