/*
 * Defines a cross-process binder contract with four calls that return strings or a string list and
 * one that delivers three strings. The caller gets an implementation from asInterface. Proxy packs
 * the interface token and any arguments into a Parcel and sends it with a transaction code.
 * Stub.onTransact reads that code, checks the token, calls the matching method and writes a
 * no-exception marker followed by the result. Both sides must use the same codes and write and
 * read strings in the same order.
 */
package com.daltedex.presentation.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method can throw RemoteException when it is called through a Proxy and the binder
 * transaction fails.
 */
public interface IMessageDriverRemote extends IInterface {
  String getDefaultSenderId() throws RemoteException;

  String getGoogleAppId() throws RemoteException;

  String getAccessId() throws RemoteException;

  List registerServiceIds() throws RemoteException;

  void onMessageReceived(String value1, String value2, String value3) throws RemoteException;

  /**
   * Extended by the object that really does the work, so that its methods are reached from other
   * processes through onTransact.
   */
  public static abstract class Stub extends Binder implements IMessageDriverRemote {
    private static final String DESCRIPTOR = "com.daltedex.presentation.sdk.IMessageDriverRemote";
    /**
     * These codes are the shared key between Proxy.transact and onTransact, and their values are
     * not in declaration order; changing any one breaks callers built against the other value.
     */
    static final int TRANSACTION_getAccessId = 3;
    static final int TRANSACTION_getDefaultSenderId = 1;
    static final int TRANSACTION_getGoogleAppId = 2;
    static final int TRANSACTION_onMessageReceived = 5;
    static final int TRANSACTION_registerServiceIds = 4;

    /**
     * Registering under the descriptor lets queryLocalInterface find this object when the binder
     * is used in its own process.
     */
    public Stub() {
      attachInterface(this, "com.daltedex.presentation.sdk.IMessageDriverRemote");
    }

    public static IMessageDriverRemote asInterface(IBinder binder) {
      if (binder == null)
        return null;
      // In the same process this returns the Stub itself, so calls skip parceling; otherwise it
      // returns null and a Proxy is built.
      IInterface localInterface = binder.queryLocalInterface("com.daltedex.presentation.sdk.IMessageDriverRemote");
      if ((localInterface != null) && ((localInterface instanceof IMessageDriverRemote)))
        return (IMessageDriverRemote)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * Unknown codes go to Binder's default handling, while each known code answers and returns
     * true.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.daltedex.presentation.sdk.IMessageDriverRemote");
        return true;
      case TRANSACTION_getDefaultSenderId:
        // Throws SecurityException if the caller did not write the matching interface token first.
        data.enforceInterface("com.daltedex.presentation.sdk.IMessageDriverRemote");
        String defaultSenderId = getDefaultSenderId();
        // Written before the result because Proxy calls readException before it reads the value.
        reply.writeNoException();
        reply.writeString(defaultSenderId);
        return true;
      case TRANSACTION_getGoogleAppId:
        data.enforceInterface("com.daltedex.presentation.sdk.IMessageDriverRemote");
        String googleAppId = getGoogleAppId();
        reply.writeNoException();
        reply.writeString(googleAppId);
        return true;
      case TRANSACTION_getAccessId:
        data.enforceInterface("com.daltedex.presentation.sdk.IMessageDriverRemote");
        String accessId = getAccessId();
        reply.writeNoException();
        reply.writeString(accessId);
        return true;
      case TRANSACTION_registerServiceIds:
        data.enforceInterface("com.daltedex.presentation.sdk.IMessageDriverRemote");
        List serviceIds = registerServiceIds();
        reply.writeNoException();
        // Written as a string list, so Proxy rebuilds it as an ArrayList of strings; a null list
        // is sent as null.
        reply.writeStringList(serviceIds);
        return true;
      // This case has no return, so control leaves the switch and runs the code below.
      case TRANSACTION_onMessageReceived:
      }
      data.enforceInterface("com.daltedex.presentation.sdk.IMessageDriverRemote");
      // The three strings are read in the order Proxy wrote them, so swapping the reads would mix
      // up the arguments.
      String value1 = data.readString();
      String value2 = data.readString();
      String value3 = data.readString();
      onMessageReceived(value1, value2, value3);
      reply.writeNoException();
      return true;
    }

    /**
     * Created by asInterface when the binder belongs to another process; each call blocks until
     * the reply arrives because flags is 0.
     */
    private static class Proxy
      implements IMessageDriverRemote
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getAccessId()
        throws RemoteException
      {
        // Parcels are taken from a pool and must go back through recycle, which the finally block
        // makes sure of even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daltedex.presentation.sdk.IMessageDriverRemote");
          this.mRemote.transact(TRANSACTION_getAccessId, data, reply, 0);
          // Throws again in this process any exception the remote Stub wrote in place of the
          // no-exception marker.
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getDefaultSenderId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daltedex.presentation.sdk.IMessageDriverRemote");
          this.mRemote.transact(TRANSACTION_getDefaultSenderId, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getGoogleAppId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daltedex.presentation.sdk.IMessageDriverRemote");
          this.mRemote.transact(TRANSACTION_getGoogleAppId, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.daltedex.presentation.sdk.IMessageDriverRemote";
      }

      public void onMessageReceived(String value1, String value2, String value3)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daltedex.presentation.sdk.IMessageDriverRemote");
          data.writeString(value1);
          data.writeString(value2);
          data.writeString(value3);
          this.mRemote.transact(TRANSACTION_onMessageReceived, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List registerServiceIds()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daltedex.presentation.sdk.IMessageDriverRemote");
          this.mRemote.transact(TRANSACTION_registerServiceIds, data, reply, 0);
          reply.readException();
          // Returns a new list or null, depending on what writeStringList put on the other side.
          return reply.createStringArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
