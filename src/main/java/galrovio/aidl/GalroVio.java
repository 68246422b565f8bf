/*
 * Defines a Binder IPC contract whose five calls each return a Bundle, plus the client side that
 * carries those calls across processes. Stub.asInterface turns an IBinder into a GalroVio. It
 * returns a same-process implementation directly and otherwise wraps the binder in Proxy. Each
 * Proxy method writes the interface token and its arguments into a pooled Parcel in a fixed order,
 * then transacts with its own code. It rethrows any remote exception and decodes an optional
 * Bundle from the reply. The receiving side must use the same token, codes and argument order.
 */
package galrovio.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GalroVio extends IInterface {
   Bundle queryState(String fctName) throws RemoteException;

   Bundle queryInfo(String fctName) throws RemoteException;

   Bundle queryOption(String fctName) throws RemoteException;

   Bundle invokeCommand(String pkgName, String cls, boolean isService, String action, Bundle attr, String category, Bundle activityOption, Bundle userOption) throws RemoteException;

   Bundle setEnabled(boolean enable) throws RemoteException;

   abstract static class Stub extends Binder implements GalroVio {
      /**
       * A null binder yields null. A binder whose local interface is already a GalroVio is
       * returned as is, so in-process calls skip Parcel marshalling. Any other binder is wrapped
       * in a new Proxy.
       */
      public static GalroVio asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface intf = binder.queryLocalInterface("com.drametix.api.IGalroVioAidl");
            return intf != null && intf instanceof GalroVio?(GalroVio)intf:new Proxy(binder);
         }
      }

      private static class Proxy implements GalroVio {
         /**
          * The remote binder every call is sent through. asBinder also returns it, so a Proxy maps
          * back to the binder it wraps.
          */
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         public Bundle queryState(String fctName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Bundle result;
            try {
               // Every Proxy method writes this same token first, so the receiving side can match
               // the request to this interface before it reads any argument.
               _data.writeInterfaceToken("com.drametix.api.IGalroVioAidl");
               _data.writeString(fctName);
               // Transaction code 1 is used here, 2 for queryInfo, 5 for queryOption, 4 for
               // invokeCommand and 7 for setEnabled. The numbers are not sequential, so each must
               // match the receiver's numbering exactly. Flag 0 makes the call synchronous, so it
               // blocks until the reply arrives.
               this.remote.transact(1, _data, _reply, 0);
               // Rethrows an exception the remote side wrote into the reply, before any result
               // bytes are read.
               _reply.readException();
               // The reply holds an int presence flag. Zero means a null result, and any other
               // value means a Bundle follows.
               result = _reply.readInt() != 0?Bundle.CREATOR.createFromParcel(_reply):null;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public Bundle queryInfo(String fctName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Bundle result;
            try {
               _data.writeInterfaceToken("com.drametix.api.IGalroVioAidl");
               _data.writeString(fctName);
               this.remote.transact(2, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0?Bundle.CREATOR.createFromParcel(_reply):null;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         public Bundle queryOption(String fctName) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Bundle result;
            try {
               _data.writeInterfaceToken("com.drametix.api.IGalroVioAidl");
               _data.writeString(fctName);
               this.remote.transact(5, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0?Bundle.CREATOR.createFromParcel(_reply):null;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         /**
          * Arguments go out in this order: pkgName, cls, isService, action, attr, category,
          * activityOption, userOption. The receiver must read them in that same order.
          */
         public Bundle invokeCommand(String pkgName, String cls, boolean isService, String action, Bundle attr, String category, Bundle activityOption, Bundle userOption) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Bundle result;
            try {
               _data.writeInterfaceToken("com.drametix.api.IGalroVioAidl");
               _data.writeString(pkgName);
               _data.writeString(cls);
               // The boolean is sent as an int, 1 for true and 0 for false.
               _data.writeInt(isService?1:0);
               _data.writeString(action);
               // Each nullable Bundle is prefixed by a flag. A null Bundle writes only 0, and a
               // present one writes 1 followed by its contents.
               if(attr != null) {
                  _data.writeInt(1);
                  attr.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               _data.writeString(category);
               if(activityOption != null) {
                  _data.writeInt(1);
                  activityOption.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               if(userOption != null) {
                  _data.writeInt(1);
                  userOption.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               this.remote.transact(4, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0?Bundle.CREATOR.createFromParcel(_reply):null;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }

         public Bundle setEnabled(boolean enable) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Bundle result;
            try {
               _data.writeInterfaceToken("com.drametix.api.IGalroVioAidl");
               // As in invokeCommand, the boolean travels as 1 or 0.
               _data.writeInt(enable?1:0);
               this.remote.transact(7, _data, _reply, 0);
               _reply.readException();
               result = _reply.readInt() != 0?Bundle.CREATOR.createFromParcel(_reply):null;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return result;
         }
      }
   }
}
