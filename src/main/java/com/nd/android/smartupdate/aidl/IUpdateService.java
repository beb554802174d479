/*
 * Defines a one-call Binder service that downloads by package name and reports progress through an
 * ICallback. Stub answers transaction 1 by reading the package name, rebuilding the callback from
 * its binder, and calling download. asInterface chooses between the local object and an
 * IUpdateServiceProxy.
 */
package com.nd.android.smartupdate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateService extends IInterface
{

	public abstract void download(String pkgName, ICallback callback)
			throws RemoteException;

	public static abstract class Stub extends Binder
	implements IUpdateService
	{
		private static final String DESCRIPTOR = "com.nd.android.smartupdate.aidl.IUpdateService";
		static final int TRANSACTION_download = 1;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IUpdateService asInterface(IBinder obj)
		{
			if(obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && (iin instanceof IUpdateService))
				return (IUpdateService)iin;
			else
				return new IUpdateServiceProxy(obj);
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
			// INTERFACE_TRANSACTION is Binder's interface-descriptor query, answered without a token
			// check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_download:
				data.enforceInterface(DESCRIPTOR);
				// The string is read before the binder, matching the proxy's write order. A null
				// binder becomes a null callback.
				download(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
