package com.baidu.android.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The wallet's pay service, bound by EbpayPayer and served by EbpayRemotePayer. A client registers
 * its IRemoteServiceCallback first, then pay() blocks until the payment ends and returns the
 * result string.
 */
public interface IEbpay extends IInterface {

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	String pay(String orderInfo) throws RemoteException;

	void prePay(String orderInfo) throws RemoteException;

	public abstract static class Stub extends Binder implements IEbpay {
		private static final String DESCRIPTOR = "com.baidu.android.pay.IEbpay";

		/**
		 * onTransact and Proxy must use the same numbers.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;
		static final int TRANSACTION_pay = 3;
		static final int TRANSACTION_prePay = 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from the same process is returned as the local object, with no parceling.
		 * Otherwise it is wrapped in a Proxy.
		 */
		public static IEbpay asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IEbpay)) {
				return (IEbpay) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {

			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				IRemoteServiceCallback callback = IRemoteServiceCallback.Stub
						.asInterface(data.readStrongBinder());
				this.registerCallback(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				IRemoteServiceCallback callback = IRemoteServiceCallback.Stub
						.asInterface(data.readStrongBinder());
				this.unregisterCallback(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pay: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.pay(data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_prePay: {
				data.enforceInterface(DESCRIPTOR);
				this.prePay(data.readString());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IEbpay {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
				transactCallback(Stub.TRANSACTION_registerCallback, callback);
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback)
					throws RemoteException {
				transactCallback(Stub.TRANSACTION_unregisterCallback, callback);
			}

			private void transactCallback(int code, IRemoteServiceCallback callback)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String pay(String orderInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(orderInfo);
					mRemote.transact(Stub.TRANSACTION_pay, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void prePay(String orderInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(orderInfo);
					mRemote.transact(Stub.TRANSACTION_prePay, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
