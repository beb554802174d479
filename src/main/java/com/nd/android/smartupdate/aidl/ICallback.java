package com.nd.android.smartupdate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a download client receives while the update service downloads and installs a package.
 */
public interface ICallback extends IInterface
{

	public abstract void onInstallStart() throws RemoteException;

	public abstract void onDownloadProgress(long downloadedSize, long totalSize)
			throws RemoteException;

	public abstract void onDownloadStart(long totalSize) throws RemoteException;

	public abstract void onDownloadSuccess() throws RemoteException;

	public abstract void onFail() throws RemoteException;

	/**
	 * Binder stub for ICallback. The transaction codes must match the ones the proxy sends, so
	 * renumbering a method breaks callers in another process.
	 */
	public static abstract class Stub extends Binder implements ICallback
	{
		private static final String DESCRIPTOR = "com.nd.android.smartupdate.aidl.ICallback";
		static final int TRANSACTION_onDownloadStart = 1;
		static final int TRANSACTION_onDownloadSuccess = 2;
		static final int TRANSACTION_onFail = 3;
		static final int TRANSACTION_onDownloadProgress = 4;
		static final int TRANSACTION_onInstallStart = 5;

		public Stub()
		{
			// Registering the descriptor lets asInterface in the same process return this object
			// directly instead of a proxy.
			attachInterface(this, "com.nd.android.smartupdate.aidl.ICallback");
		}

		public static ICallback asInterface(IBinder obj)
		{
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface("com.nd.android.smartupdate.aidl.ICallback");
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
			// 1598968902 is Binder's interface-descriptor query code. It replies with the descriptor
			// and does not enforce a token.
			case 1598968902: 
				reply.writeString("com.nd.android.smartupdate.aidl.ICallback");
				return true;

			case 1: 
				// Rejects parcels whose interface token is not this descriptor. Arguments must be read
				// in the same order the proxy wrote them.
				data.enforceInterface("com.nd.android.smartupdate.aidl.ICallback");
				onDownloadStart(data.readLong());
				reply.writeNoException();
				return true;

			case 2: 
				data.enforceInterface("com.nd.android.smartupdate.aidl.ICallback");
				onDownloadSuccess();
				reply.writeNoException();
				return true;

			case 3: 
				data.enforceInterface("com.nd.android.smartupdate.aidl.ICallback");
				onFail();
				reply.writeNoException();
				return true;

			case 4: 
				data.enforceInterface("com.nd.android.smartupdate.aidl.ICallback");
				// Arguments are evaluated left to right, so the first long is downloadedSize and the
				// second is totalSize.
				onDownloadProgress(data.readLong(), data.readLong());
				reply.writeNoException();
				return true;

			case 5: 
				data.enforceInterface("com.nd.android.smartupdate.aidl.ICallback");
				onInstallStart();
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
