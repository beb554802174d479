/*
 * Declares the callbacks through which download and install progress is reported back across a
 * Binder connection, and the Stub that receives them. Stub registers itself under a descriptor
 * string. asInterface hands back the local object when the binder lives in this process, and
 * otherwise wraps the binder in ICallbackProxy. onTransact turns each incoming transaction code
 * into a call on the matching method, reading the arguments in the order the caller wrote them.
 */
package com.nd.android.smartupdate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface
{

	public abstract void onInstallStart() throws RemoteException;

	public abstract void onDownloadProgress(long downloadedSize, long totalSize)
			throws RemoteException;

	public abstract void onDownloadStart(long totalSize) throws RemoteException;

	public abstract void onDownloadSuccess() throws RemoteException;

	public abstract void onFail() throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback
	{
		private static final String DESCRIPTOR = "com.nd.android.smartupdate.aidl.ICallback";
		/**
		 * Each transaction code selects the method onTransact calls, so the sending side must use
		 * these same numbers.
		 */
		static final int TRANSACTION_onDownloadStart = 1;
		static final int TRANSACTION_onDownloadSuccess = 2;
		static final int TRANSACTION_onFail = 3;
		static final int TRANSACTION_onDownloadProgress = 4;
		static final int TRANSACTION_onInstallStart = 5;

		public Stub()
		{
			// Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
			// this object when the caller is in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static ICallback asInterface(IBinder obj)
		{
			// A null binder yields a null callback, which is how IUpdateService.Stub passes on a
			// call made without a callback.
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && (iin instanceof ICallback))
				return (ICallback)iin;
			else
				return new ICallbackProxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch(code)
			{
			// INTERFACE_TRANSACTION is Binder's interface-descriptor query code. It replies with the
			// descriptor and does not enforce a token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_onDownloadStart:
				// enforceInterface checks that the caller's interface token equals DESCRIPTOR
				// before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				onDownloadStart(data.readLong());
				reply.writeNoException();
				return true;

			case TRANSACTION_onDownloadSuccess:
				data.enforceInterface(DESCRIPTOR);
				onDownloadSuccess();
				reply.writeNoException();
				return true;

			case TRANSACTION_onFail:
				data.enforceInterface(DESCRIPTOR);
				onFail();
				reply.writeNoException();
				return true;

			case TRANSACTION_onDownloadProgress:
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right, so the first long read becomes
				// downloadedSize and the second becomes totalSize.
				onDownloadProgress(data.readLong(), data.readLong());
				reply.writeNoException();
				return true;

			case TRANSACTION_onInstallStart:
				data.enforceInterface(DESCRIPTOR);
				onInstallStart();
				reply.writeNoException();
				return true;
			}
			// Codes outside this set fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
