/*
 * Client-side IUpdateService that packs each download call into a Parcel and sends it through the
 * held binder as transaction 1.
 */
package com.nd.android.smartupdate.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IUpdateServiceProxy
implements IUpdateService
{	private IBinder remote;
	IUpdateServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}

	public IBinder asBinder()
	{
		return remote;
	}

	public String getInterfaceDescriptor()
	{
		return "com.nd.android.smartupdate.aidl.IUpdateService";
	}

	public void download(String pkgName, ICallback callback)
			throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			// The token must equal the descriptor that Stub enforces. The string is written before
			// the binder, the same order Stub reads them.
			_data.writeInterfaceToken("com.nd.android.smartupdate.aidl.IUpdateService");
			_data.writeString(pkgName);
			_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			// Flags 0 makes this a blocking two-way call. readException then rethrows any
			// exception the service wrote into the reply.
			remote.transact(Stub.TRANSACTION_download, _data, _reply, 0);
			_reply.readException();
		}
		finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}
}
