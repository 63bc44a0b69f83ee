/*
 * Binder contract for the HeyTap open-ID service, with the single call getId(packageName,
 * signature, type). Stub is the service side: it unpacks incoming transactions and calls the
 * implementation. Proxy is the client side: it packs the three strings into a Parcel and reads the
 * string reply. asInterface picks between them, returning the local object when the binder lives
 * in this process and a Proxy otherwise. Both sides must use the same descriptor and transaction
 * code, because enforceInterface rejects a call whose token differs.
 */
package com.baidu.xenv.signature;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the HeyTap open-ID service, in the form the aidl tool generates.
 */
public interface OpenIdService extends IInterface {
    String getId(String packageName, String signature, String type) throws RemoteException;

    abstract class Stub extends Binder implements OpenIdService {
        /**
         * Interface token that Proxy writes at the start of each call and onTransact checks with
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
        /**
         * getId is the only method, so it takes the first user transaction code.
         */
        static final int TRANSACTION_getId = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static OpenIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only in-process; calls then go straight to the object without any
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OpenIdService) {
                return (OpenIdService) iin;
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
                // INTERFACE_TRANSACTION is the system's descriptor query and is answered with
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getId:
                    // The three strings are read in the same order Proxy.getId writes them.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String signature = data.readString();
                    String type = data.readString();
                    String result = getId(packageName, signature, type);
                    // writeNoException comes before the result so that readException on the proxy
                    // side finds a clean header.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements OpenIdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId(String packageName, String signature, String type) throws RemoteException {
                // Flags 0 make the call synchronous, so transact waits for the reply before it is
                // read.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString(type);
                    remote.transact(TRANSACTION_getId, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including a RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
