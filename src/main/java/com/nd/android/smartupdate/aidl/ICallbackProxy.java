/*
 * Turns each ICallback call into one Binder transaction on the remote binder. Each public method
 * only picks its transaction code from Stub and passes its long arguments to transact. transact
 * builds and sends the parcels and surfaces any exception the remote side reported.
 */
package com.nd.android.smartupdate.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each ICallback method into a Binder transaction on remote.
 */
class ICallbackProxy
implements ICallback
{	private IBinder remote;
	ICallbackProxy(IBinder remote)
	{
		this.remote = remote;
	}

	public IBinder asBinder()
	{
		return remote;
	}

	public String getInterfaceDescriptor()
	{
		return "com.nd.android.smartupdate.aidl.ICallback";
	}

	public void onInstallStart() throws RemoteException
	{
		transact(Stub.TRANSACTION_onInstallStart);
	}

	public void onDownloadProgress(long downloadedSize, long totalSize)
			throws RemoteException
	{
		transact(Stub.TRANSACTION_onDownloadProgress, downloadedSize, totalSize);
	}

	public void onDownloadStart(long totalSize) throws RemoteException
	{
		transact(Stub.TRANSACTION_onDownloadStart, totalSize);
	}

	public void onDownloadSuccess() throws RemoteException
	{
		transact(Stub.TRANSACTION_onDownloadSuccess);
	}

	public void onFail() throws RemoteException
	{
		transact(Stub.TRANSACTION_onFail);
	}

	/**
	 * Writes the interface token, then the arguments in the order Stub.onTransact reads them.
	 */
	private void transact(int code, long... args) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.nd.android.smartupdate.aidl.ICallback");
			for (long arg : args)
			{
				_data.writeLong(arg);
			}
			// Flags 0 makes the call synchronous, so the reply parcel holds the remote's outcome
			// when this returns.
			remote.transact(code, _data, _reply, 0);
			// Rethrows an exception the stub wrote into the reply; returns normally otherwise.
			_reply.readException();
		}
		finally
		{
			// Both parcels are recycled in finally, even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}
}
