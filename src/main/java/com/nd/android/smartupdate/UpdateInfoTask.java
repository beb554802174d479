/*
 * Same worker-then-main-thread pair as PackageUpdateInfoTask, but for the host app itself. The
 * listener is called once the fetch ends.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.AsyncTask;

class UpdateInfoTask extends AsyncTask<String, Integer, Boolean> {
	private final Context context;
	private final Response response;
	private final CallbackListener listener;
	
	UpdateInfoTask(Context context, Response response,
			CallbackListener listener) {
		super();
		this.context = context;
		this.response = response;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The null package makes fetchUpdateInfo replace 1 and null with the app's own version
		// details.
		UpdateHelper.fetchUpdateInfo(context, response, null, null, 1);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		UpdateHelper.notifyUpdateResult(context, response, listener);
	}
	
}
