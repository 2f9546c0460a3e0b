package com.daltedex.smartdialer.voip.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress of one VoIP task (login, verification code, logout), called back by the VoIP module.
 */
public interface IVoipTaskCallback extends IInterface {
    void onStarted() throws RemoteException;

    void onFinished() throws RemoteException;

    void onProgress(int resultCode) throws RemoteException;

    void onCancelled() throws RemoteException;

    public static abstract class Stub extends Binder implements IVoipTaskCallback {
        private static final String DESCRIPTOR = "com.daltedex.smartdialer.voip.aidl.IVoipTaskCallback";
        static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCancelled = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoipTaskCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVoipTaskCallback) {
                return (IVoipTaskCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStarted:
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    break;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    break;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readInt());
                    break;
                case TRANSACTION_onCancelled:
                    data.enforceInterface(DESCRIPTOR);
                    onCancelled();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IVoipTaskCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStarted() throws RemoteException {
                call(TRANSACTION_onStarted, null);
            }

            @Override
            public void onFinished() throws RemoteException {
                call(TRANSACTION_onFinished, null);
            }

            @Override
            public void onProgress(int resultCode) throws RemoteException {
                call(TRANSACTION_onProgress, resultCode);
            }

            @Override
            public void onCancelled() throws RemoteException {
                call(TRANSACTION_onCancelled, null);
            }
        }
    }
}
