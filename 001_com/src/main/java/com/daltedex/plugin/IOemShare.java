/*
 * Defines a four-call Binder interface for asking another process to share text, share text with
 * an image and a payment callback, and report whether sharing and payment features are enabled.
 * Stub is the receiving side: onTransact reads each call's arguments from a Parcel by transaction
 * code and runs the matching method. Proxy is the calling side: it writes the same arguments in
 * the same order, transacts, and reads any exception or result back. asInterface picks between the
 * local object and a new Proxy.
 */
package com.daltedex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOemShare extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IOemShare {
        /**
         * Both sides must use this exact string; it is written as the interface token on each call
         * and checked by enforceInterface on receipt.
         */
        private static final String DESCRIPTOR = "com.daltedex.smartdialer.share_aidl.IOemShare";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the
            // object itself within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IOemShare interface,
         * generating a proxy if needed.
         */
        public static IOemShare asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and can be called directly;
            // otherwise calls go through a Proxy over Binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IOemShare))) {
                return ((IOemShare) iin);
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
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_SHARE_CONTENT: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy wrote them; changing one side without
                    // the other misreads the Parcel.
                    java.lang.String text;
                    text = data.readString();
                    this.shareContent(text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SHARE_WITH_CALLBACK: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String text;
                    text = data.readString();
                    java.lang.String img;
                    img = data.readString();
                    com.daltedex.plugin.IWeixinPayCallback callback;
                    // The callback arrives as a binder and is wrapped by asInterface; a null
                    // binder gives a null callback.
                    callback = com.daltedex.plugin.IWeixinPayCallback.Stub.asInterface(data.readStrongBinder());
                    this.shareWithCallback(text, img, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_IS_SHARE_SDK_ENABLED: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isShareSdkEnabled();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_IS_WEIXIN_PAY_ENABLED: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isWeixinPayEnabled();
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; both processes must agree on each number, so
         * reordering these breaks calls between builds.
         */
        static final int TRANSACTION_SHARE_CONTENT = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_SHARE_WITH_CALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_IS_SHARE_SDK_ENABLED = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_IS_WEIXIN_PAY_ENABLED = (IBinder.FIRST_CALL_TRANSACTION + 3);

        private static final class Proxy implements IOemShare {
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
            public void shareContent(java.lang.String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels come from a pool and are recycled in finally even when transact or
                // readException throws.
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    remote.transact(Stub.TRANSACTION_SHARE_CONTENT, data, reply, 0);
                    // Rethrows an exception the remote method reported, so a failure on the far
                    // side surfaces to the caller here.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void shareWithCallback(java.lang.String text, java.lang.String img, IWeixinPayCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeString(img);
                    // A null callback is sent as a null binder rather than failing on asBinder().
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_SHARE_WITH_CALLBACK, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isShareSdkEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_IS_SHARE_SDK_ENABLED, data, reply, 0);
                    reply.readException();
                    // Any nonzero int is read as true, matching the 1 or 0 the Stub writes.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isWeixinPayEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_IS_WEIXIN_PAY_ENABLED, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    public void shareContent(java.lang.String text) throws RemoteException;

    public void shareWithCallback(java.lang.String text, java.lang.String img, com.daltedex.plugin.IWeixinPayCallback callback) throws RemoteException;

    public boolean isShareSdkEnabled() throws RemoteException;

    public boolean isWeixinPayEnabled() throws RemoteException;
}
