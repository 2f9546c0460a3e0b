package com.daltedex.smartdialer.voip.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The VoIP plug-in's service interface (VoipModuleAIDLService in the plug-in's package).
 */
public interface IVoipModule extends IInterface {
    void login(String phoneNumber, String code, IVoipTaskCallback callback) throws RemoteException;

    void sendCode(String phoneNumber, IVoipTaskCallback callback) throws RemoteException;

    void logout(IVoipTaskCallback callback) throws RemoteException;

    void queryRemainMin(IVoipRemainCallback callback) throws RemoteException;

    boolean isFullVoipVersion() throws RemoteException;

    public static abstract class Stub extends Binder implements IVoipModule {
        private static final String DESCRIPTOR = "com.daltedex.smartdialer.voip.aidl.IVoipModule";
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendCode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_queryRemainMin = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isFullVoipVersion = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoipModule asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVoipModule) {
                return (IVoipModule) local;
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
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    String phoneNumber = data.readString();
                    String code2 = data.readString();
                    login(phoneNumber, code2, IVoipTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCode: {
                    data.enforceInterface(DESCRIPTOR);
                    String phoneNumber = data.readString();
                    sendCode(phoneNumber, IVoipTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logout:
                    data.enforceInterface(DESCRIPTOR);
                    logout(IVoipTaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryRemainMin:
                    data.enforceInterface(DESCRIPTOR);
                    queryRemainMin(IVoipRemainCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isFullVoipVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean full = isFullVoipVersion();
                    reply.writeNoException();
                    reply.writeInt(full ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVoipModule {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends the call; the caller has written the arguments after the interface token. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel args(IInterface callback, String... strings) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (String s : strings) {
                    data.writeString(s);
                }
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return data;
            }

            @Override
            public void login(String phoneNumber, String code, IVoipTaskCallback callback) throws RemoteException {
                call(TRANSACTION_login, args(callback, phoneNumber, code)).recycle();
            }

            @Override
            public void sendCode(String phoneNumber, IVoipTaskCallback callback) throws RemoteException {
                call(TRANSACTION_sendCode, args(callback, phoneNumber)).recycle();
            }

            @Override
            public void logout(IVoipTaskCallback callback) throws RemoteException {
                call(TRANSACTION_logout, args(callback)).recycle();
            }

            @Override
            public void queryRemainMin(IVoipRemainCallback callback) throws RemoteException {
                call(TRANSACTION_queryRemainMin, args(callback)).recycle();
            }

            @Override
            public boolean isFullVoipVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                Parcel reply = call(TRANSACTION_isFullVoipVersion, data);
                boolean full = reply.readInt() != 0;
                reply.recycle();
                return full;
            }
        }
    }
}
