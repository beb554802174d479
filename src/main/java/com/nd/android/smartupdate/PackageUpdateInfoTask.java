/*
 * Queries update information for a package the caller chooses, without blocking the main thread.
 * doInBackground runs on a worker thread and fills the shared Response through
 * UpdateHelper.fetchUpdateInfo. onPostExecute then runs on the main thread, adds the install state
 * and the tip, and hands the Response to the listener.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.AsyncTask;

class PackageUpdateInfoTask extends AsyncTask<String, Integer, Boolean> {
	private final Context context;
	private final String packageName;
	private final String versionName;
	private final int versionCode;
	private final Response response;
	private final CallbackListener listener;
	
	PackageUpdateInfoTask(Context context, Response response, String packageName, String versionName,
			int versionCode, CallbackListener listener) {
		super();
		this.context = context;
		this.response = response;
		this.packageName = packageName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.listener = listener;
	}


	@Override
	protected Boolean doInBackground(String... params) {
		UpdateHelper.fetchUpdateInfo(context, response, packageName, versionName, versionCode);
		// The returned value is ignored by onPostExecute, so a failed fetch still reaches the
		// listener, with the Response fields left at their defaults.
		return true;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		UpdateHelper.notifyUpdateResult(context, response, listener);
	}
	
}
