package com.nd.android.smartupdate.aidl;

import android.os.IInterface;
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
}
