/*
 * Binder interface for three remote calls: register and unregister a screenshot observer, and turn
 * screenshots on or off. Stub runs on the serving side: onTransact decodes an incoming transaction
 * code and calls the matching abstract method. Proxy runs on the calling side: it writes the
 * interface token and arguments into a Parcel, sends it with that code, and rethrows any exception
 * in the reply. asInterface returns the object itself when it lives in the same process and wraps
 * it in a Proxy otherwise. The three transaction codes and the argument layout must match on both
 * sides.
 */
package com.pridalin;

public interface  MyAidl extends android.os.IInterface
{
    public abstract class Stub extends android.os.Binder implements com.pridalin.MyAidl
    {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact;
         * both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.pridalin.MyAidl";

        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface finds it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.pridalin.MyAidl asInterface(android.os.IBinder obj)
        {
            // A null binder gives null instead of a proxy.
            if ((obj == null)) {
                return null;
            }
            // A local object is returned directly, so no parceling happens for in-process calls.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.pridalin.MyAidl))) {
                return ((com.pridalin.MyAidl)iin);
            }
            // Any other binder is treated as remote and wrapped in a Proxy.
            return new com.pridalin.MyAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerScreenShotObserver: {
                    // Throws SecurityException when the caller's token does not match the
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    this.registerScreenShotObserver();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterScreenShotObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterScreenShotObserver();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setScreenShotEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true; Proxy sends 1 or 0.
                    this.setScreenShotEnable((0!=data.readInt()));
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the remote binder; each call builds a request with the token and any argument and
         * waits for the reply.
         */
        private static class Proxy implements com.pridalin.MyAidl
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override
            public void registerScreenShotObserver() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_registerScreenShotObserver, data, reply, 0);
                    // Rethrows an exception the serving side wrote with writeException.
                    reply.readException();
                }
                finally {
                    // Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void unregisterScreenShotObserver() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unregisterScreenShotObserver, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public void setScreenShotEnable(boolean enable) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0, matching the decode in onTransact.
                    data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setScreenShotEnable, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; changing their order breaks calls between
         * two sides built with different orders.
         */
        static final int TRANSACTION_registerScreenShotObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterScreenShotObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setScreenShotEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void registerScreenShotObserver() throws android.os.RemoteException;
    public void unregisterScreenShotObserver() throws android.os.RemoteException;
    public void setScreenShotEnable(boolean enable) throws android.os.RemoteException;
}
