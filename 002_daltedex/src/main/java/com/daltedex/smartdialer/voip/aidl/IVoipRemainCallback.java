package com.daltedex.smartdialer.voip.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of the VoIP module to a remaining-minutes query.
 */
public interface IVoipRemainCallback extends IInterface {
    void onRemainUpdate(int remainMinutes, int remainMinutesValidDays) throws RemoteException;

    public static abstract class Stub extends Binder implements IVoipRemainCallback {
        private static final String DESCRIPTOR = "com.daltedex.smartdialer.voip.aidl.IVoipRemainCallback";
        static final int TRANSACTION_onRemainUpdate = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoipRemainCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVoipRemainCallback) {
                return (IVoipRemainCallback) local;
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
                case TRANSACTION_onRemainUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    int remainMinutes = data.readInt();
                    int validDays = data.readInt();
                    onRemainUpdate(remainMinutes, validDays);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVoipRemainCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onRemainUpdate(int remainMinutes, int remainMinutesValidDays) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(remainMinutes);
                    data.writeInt(remainMinutesValidDays);
                    mRemote.transact(TRANSACTION_onRemainUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
