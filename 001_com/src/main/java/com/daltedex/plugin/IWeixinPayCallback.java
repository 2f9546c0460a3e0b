/*
 * Defines a one-method Binder callback that carries a payment result string across processes. Stub
 * receives the call and passes the string to onPayResult; Proxy writes the string after the
 * interface token and transacts; asInterface returns the local object in the same process and a
 * Proxy otherwise.
 */
package com.daltedex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWeixinPayCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IWeixinPayCallback {
        /**
         * Must match on both sides; enforceInterface on receipt rejects a Parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.daltedex.smartdialer.share_aidl.IWeixinPayCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IWeixinPayCallback interface,
         * generating a proxy if needed.
         */
        public static IWeixinPayCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Finds the object registered by the Stub constructor; null means the binder is
            // remote.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWeixinPayCallback))) {
                return ((IWeixinPayCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The single result string is read exactly as Proxy.onPayResult wrote it.
                case TRANSACTION_ON_PAY_RESULT: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String result;
                    result = data.readString();
                    this.onPayResult(result);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only code is FIRST_CALL_TRANSACTION itself; it must stay aligned with the other
         * process.
         */
        static final int TRANSACTION_ON_PAY_RESULT = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static final class Proxy implements IWeixinPayCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPayResult(java.lang.String result) throws RemoteException {
                // Both pooled Parcels are recycled in finally whatever transact or readException
                // does.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    remote.transact(Stub.TRANSACTION_ON_PAY_RESULT, data, reply, 0);
                    // Rethrows any exception the receiving side reported while handling the
                    // result.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void onPayResult(java.lang.String result) throws RemoteException;
}
