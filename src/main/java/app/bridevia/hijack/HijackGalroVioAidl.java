package app.bridevia.hijack;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface has the same calls, argument order and codes as app.bridevia.GalroVioAidl,
 * but a different descriptor. Each one must be paired only with the service that registers its own
 * descriptor.
 */
public interface HijackGalroVioAidl extends IInterface {
  /** Local-side IPC implementation stub class. */
  public abstract static class Stub extends Binder implements HijackGalroVioAidl {
    /**
     * Cast an IBinder object into an com.android.settings.hijack.IGalroVioAidl interface, generating a proxy if needed.
     */
    public static HijackGalroVioAidl asInterface(IBinder obj)
    {
        if ((obj == null)) return null;
        IInterface iin = obj.queryLocalInterface("com.android.settings.hijack.IGalroVioAidl");
        // A same-process implementation is used directly; anything else goes through Proxy and is
        // marshalled.
        if (((iin != null) && (iin instanceof HijackGalroVioAidl))) {
          return ((HijackGalroVioAidl)iin);
        } else {
          return new Proxy(obj);
        }
    }

    private static class Proxy implements HijackGalroVioAidl {
        private IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override public Bundle getSetting(String defineName) throws RemoteException {
            Bundle reply;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                // The service checks this token first, and it must equal the string asInterface
                // looks up.
                _data.writeInterfaceToken(DECRIPTOR);
                _data.writeString(defineName);
                // The code must match the service's method numbering; see the constants at the end
                // of Stub.
                remote.transact(Stub.TRANSACTION_GETSETTING, _data, _reply, 0);
                // A remote exception is rethrown here, before any payload is read.
                _reply.readException();
                // A nonzero int flag precedes the Bundle; zero means null.
                reply = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
            } finally {
                // This runs even when transact throws, and the result has already been unparceled
                // by then.
                _reply.recycle();
                _data.recycle();
            }
            return reply;
        }

        @Override public IBinder asBinder() {
            return remote;
        }

        @Override public Bundle queryKey(String keyCode) throws RemoteException {
            Bundle reply;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DECRIPTOR);
                _data.writeString(keyCode);
                remote.transact(Stub.TRANSACTION_QUERYKEY, _data, _reply, 0);
                _reply.readException();
                reply = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return reply;
        }

        @Override public Bundle setKeyAction(String keyCode, String shortcutName, boolean defaultFunction, String value, Bundle setInfo, String className, Bundle bundleExtras, Bundle bundleExtrasExtras) throws RemoteException {
            Bundle reply;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DECRIPTOR);
                _data.writeString(keyCode);
                _data.writeString(shortcutName);
                // Fields are written in the order the service reads them. The boolean goes as 1 or
                // 0.
                _data.writeInt(((defaultFunction) ? (1) : (0)));
                _data.writeString(value);
                // Each nullable Bundle is preceded by a presence flag: 1 is followed by the
                // Bundle, 0 stands for null.
                if ((setInfo != null)) {
                  _data.writeInt(1);
                  setInfo.writeToParcel(_data, 0);
                } else {
                  _data.writeInt(0);
                }
                _data.writeString(className);
                if ((bundleExtras != null)) {
                  _data.writeInt(1);
                  bundleExtras.writeToParcel(_data, 0);
                } else {
                  _data.writeInt(0);
                }
                if ((bundleExtrasExtras != null)) {
                  _data.writeInt(1);
                  bundleExtrasExtras.writeToParcel(_data, 0);
                } else {
                  _data.writeInt(0);
                }
                remote.transact(Stub.TRANSACTION_SETKEYACTION, _data, _reply, 0);
                _reply.readException();
                reply = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return reply;
        }

        @Override public Bundle removeKey(String keyCode) throws RemoteException {
            Bundle reply;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DECRIPTOR);
                _data.writeString(keyCode);
                remote.transact(Stub.TRANSACTION_REMOVEKEY, _data, _reply, 0);
                _reply.readException();
                reply = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return reply;
        }

        @Override public Bundle setEnabled(boolean enable) throws RemoteException {
            Bundle reply;
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DECRIPTOR);
                _data.writeInt(enable ? 1 : 0);
                remote.transact(Stub.TRANSACTION_SETENABLED, _data, _reply, 0);
                _reply.readException();
                reply = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return reply;
        }
      }
      private static final String DECRIPTOR = "com.android.settings.hijack.IGalroVioAidl";

      /**
       * FIRST_CALL_TRANSACTION is 1, so these codes are 1, 2, 4, 5 and 7, the same values
       * app.bridevia.GalroVioAidl writes as literals. The gaps at +2 and +5 must be kept.
       * Closing them would send calls to different service methods, for example moving
       * SETKEYACTION from 4 to 3.
       */
      static final int TRANSACTION_GETSETTING = (IBinder.FIRST_CALL_TRANSACTION + 0);
      static final int TRANSACTION_QUERYKEY = (IBinder.FIRST_CALL_TRANSACTION + 1);
      static final int TRANSACTION_SETKEYACTION = (IBinder.FIRST_CALL_TRANSACTION + 3);
      static final int TRANSACTION_REMOVEKEY = (IBinder.FIRST_CALL_TRANSACTION + 4);
      static final int TRANSACTION_SETENABLED = (IBinder.FIRST_CALL_TRANSACTION + 6);
  }

  public Bundle getSetting(String defineName) throws RemoteException;
  public Bundle queryKey(String keyCode) throws RemoteException;
  public Bundle setKeyAction(String keyCode, String shortcutName, boolean defaultFunction, String value, Bundle setInfo, String className, Bundle bundleExtras, Bundle bundleExtrasExtras) throws RemoteException;
  public Bundle removeKey(String keyCode) throws RemoteException;
  public Bundle setEnabled(boolean enable) throws RemoteException;
}
