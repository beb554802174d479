package com.nd.android.smartupdate.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateService extends IInterface
{

	/**
	 * Starts a download of pkgName. Progress is reported through callback, which may be null.
	 */
	public abstract void download(String pkgName, ICallback callback)
			throws RemoteException;
}
