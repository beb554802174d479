/*
 * Keeps UpdateHelper.updateService in step with the binding, holding the service proxy while
 * connected and null after a disconnect.
 */
package com.nd.android.smartupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.smartupdate.aidl.IUpdateService;

class UpdateServiceConnection implements ServiceConnection {

	public void onServiceConnected(ComponentName name, IBinder service) {
		UpdateHelper.updateService = IUpdateService.Stub.asInterface(service);
	}

	public void onServiceDisconnected(ComponentName name) {
		UpdateHelper.updateService = null;
	}

}
