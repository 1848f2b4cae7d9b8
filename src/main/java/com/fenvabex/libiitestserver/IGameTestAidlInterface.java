/*
 * Defines a four-method binder interface with its two halves in the standard AIDL pattern: Stub,
 * which a service extends to receive calls, and Proxy, which a client uses to send them. Each
 * method maps to a fixed transaction code. The proxy writes the interface token and any argument
 * into a Parcel, transacts, and then reads an exception header followed by the result.
 * Stub.onTransact checks the token, calls the implementation and writes the reply in that same
 * order. Both sides must agree on the descriptor, the codes and the field order, or calls fail or
 * read the wrong values.
 */
package com.fenvabex.libiitestserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameTestAidlInterface extends IInterface {

    boolean enableAdmobTestId() throws RemoteException;

    boolean enableHuaweiIapTest() throws RemoteException;

    String getHuaweiAmount() throws RemoteException;

    /**
     * FenvabexGameTestServer sends a fixed challenge here and expects back a Base64 signature it
     * can verify.
     */
    String getSign(String content) throws RemoteException;

    abstract class Stub extends Binder implements IGameTestAidlInterface {

        /**
         * Interface token written by the proxy and checked by enforceInterface, which rejects a
         * call whose token differs.
         */
        private static final String DESCRIPTOR = "com.fenvabex.libiitestserver.IGameTestAidlInterface";
        /**
         * Both peers must use the same numbers; a mismatch routes a call to the wrong method or to
         * the default branch.
         */
        static final int TRANSACTION_enableAdmobTestId = 1;
        static final int TRANSACTION_enableHuaweiIapTest = 2;
        static final int TRANSACTION_getHuaweiAmount = 3;
        static final int TRANSACTION_getSign = 4;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface can hand it back directly
         * to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGameTestAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object with no parceling; otherwise a Proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGameTestAidlInterface) {
                return (IGameTestAidlInterface) iin;
            }
            return new IGameTestAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Framework descriptor query: answered with the token and no enforceInterface
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_enableAdmobTestId:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.enableAdmobTestId();
                    // The no-exception header is written before the result because the proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    // Booleans travel as an int; the proxy maps any nonzero value to true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_enableHuaweiIapTest:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = this.enableHuaweiIapTest();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_getHuaweiAmount:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = this.getHuaweiAmount();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case TRANSACTION_getSign:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single string argument in the order the proxy wrote it after the
                    // token.
                    String _arg0 = data.readString();
                    String _result4 = this.getSign(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                default:
            }
            // Unknown codes go to Binder, which handles the framework's own codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGameTestAidlInterface {

            /**
             * Remote binder every call is sent through; asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean enableAdmobTestId() throws RemoteException {
                // Parcels come from a pool; the finally block recycles both even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_enableAdmobTestId, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean enableHuaweiIapTest() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enableHuaweiIapTest, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getHuaweiAmount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHuaweiAmount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSign(String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token to match the readString order in onTransact; a null
                    // string travels as null.
                    _data.writeString(content);
                    mRemote.transact(Stub.TRANSACTION_getSign, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
