/*
 * Binder contract for Huawei's open-ID service, with the single call getOaid(). Stub is the
 * service side: it checks the interface token and writes the implementation's result. Proxy is the
 * client side: it sends an empty request and reads back one string. asInterface returns the local
 * object when the binder is in this process and a Proxy otherwise, so callers never need to know
 * which one they hold.
 */
package com.uodis.opendevice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of Huawei's open-ID service, in the form the aidl tool generates.
 */
public interface OpenDeviceIdentifierService extends IInterface {
    String getOaid() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        /**
         * Interface token that Proxy writes before each call and onTransact checks with
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
        /**
         * getOaid is the only method, so it takes the first user transaction code.
         */
        static final int TRANSACTION_getOaid = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object so that queryLocalInterface returns it for callers in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static OpenDeviceIdentifierService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only in-process; a remote binder gets wrapped in a Proxy instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OpenDeviceIdentifierService) {
                return (OpenDeviceIdentifierService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is the system's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getOaid:
                    // The call carries no arguments, so after the token check the implementation
                    // is called straight away.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getOaid();
                    // writeNoException comes before the string, matching the readException call in
                    // Proxy.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements OpenDeviceIdentifierService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so transact waits for the reply.
                    remote.transact(TRANSACTION_getOaid, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled on every path, including a failed transact.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
