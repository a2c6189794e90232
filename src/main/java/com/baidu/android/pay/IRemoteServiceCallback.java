/*
 * Binder interface the payment service uses to call into the client: startActivity asks the client
 * to open a screen, onPayEnd reports the outcome and isHideLoadingDialog queries a UI preference.
 * Stub receives, unpacking each transaction code in onTransact and calling the local method. Proxy
 * sends, writing the same fields in the same order and waiting for the reply. Both sides must
 * agree on DESCRIPTOR, the codes and the field order.
 */
package com.baidu.android.pay;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务器端向客户端发出支付请求前：需要调用startActivity启动一个支付界面 用完后，通过onPayEnd通知用户支付结果。
 */
public interface IRemoteServiceCallback extends IInterface {

	void startActivity(String packageName, String className, int callingPid,
			Bundle extras) throws RemoteException;

	void onPayEnd(boolean isSucceed, String message) throws RemoteException;

	boolean isHideLoadingDialog() throws RemoteException;

	public abstract static class Stub extends Binder implements
			IRemoteServiceCallback {
		private static final String DESCRIPTOR = "com.baidu.android.pay.IRemoteServiceCallback";

		/**
		 * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION; renumbering breaks peers
		 * built with the old numbers.
		 */
		static final int TRANSACTION_startActivity = 1;
		static final int TRANSACTION_onPayEnd = 2;
		static final int TRANSACTION_isHideLoadingDialog = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from this process yields the local object, so calls skip parceling; a remote
		 * binder is wrapped in a Proxy.
		 */
		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IRemoteServiceCallback)) {
				return (IRemoteServiceCallback) iin;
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

			// Answers descriptor queries; every other case checks the interface token written by
			// Proxy before reading any field.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startActivity: {
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				String className = data.readString();
				int callingPid = data.readInt();

				Bundle extras = null;

				// An int flag precedes the bundle: 0 means null, otherwise the bundle follows,
				// matching Proxy.startActivity.
				if (0 != data.readInt()) {
					extras = Bundle.CREATOR.createFromParcel(data);
				}
				this.startActivity(packageName, className, callingPid, extras);
				reply.writeNoException();

				return true;
			}
			case TRANSACTION_onPayEnd: {
				data.enforceInterface(DESCRIPTOR);

				// Booleans cross the binder as ints, 1 for true and 0 for false; any nonzero value
				// reads as true.
				boolean payResultFlag = 0 != data.readInt();
				String payDesc = data.readString();
				this.onPayEnd(payResultFlag, payDesc);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isHideLoadingDialog: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isHideLoadingDialog();
				reply.writeNoException();
				reply.writeInt((result) ? 1 : 0);
				return true;
			}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteServiceCallback {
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
			public void startActivity(String packageName, String className,
					int callingPid, Bundle extras) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					data.writeString(packageName);
					data.writeString(className);
					data.writeInt(callingPid);

					if (null != extras) {
						data.writeInt(1);
						extras.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					mRemote.transact(Stub.TRANSACTION_startActivity, data,
							reply, 0);
					// readException rethrows an exception the remote side wrote into the reply;
					// finally recycles both parcels on every path.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onPayEnd(boolean payResultFlag, String payDesc)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt((payResultFlag) ? 1 : 0);
					_data.writeString(payDesc);

					mRemote.transact(Stub.TRANSACTION_onPayEnd, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isHideLoadingDialog() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isHideLoadingDialog,
							_data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
