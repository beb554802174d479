/*
 * Downloads the helper package APK on a worker thread, then installs it on the main thread. It
 * also arms a receiver so the update of packageName can follow once the helper is installed.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;

import com.nd.android.smartupdate.util.HttpUtil;

class InstallAsyncTask extends AsyncTask {
  private final Context context;
  private final String downloadUrl;
  private final String filePath;
  private final Handler handler;
  private final Handler uiHandler;
  private final String packageName;
  private final IUpdateCallback loadListener;
  private final IUpdateCallback installListener;

  InstallAsyncTask(Context context, String downloadUrl, String filePath, Handler handler,
      Handler uiHandler, String packageName, IUpdateCallback loadListener,
      IUpdateCallback installListener) {
    this.context = context;
    this.downloadUrl = downloadUrl;
    this.filePath = filePath;
    this.handler = handler;
    this.uiHandler = uiHandler;
    this.packageName = packageName;
    this.loadListener = loadListener;
    this.installListener = installListener;
  }

  /**
   * Returns downloadFile's result, passing both handlers through to it; the params are ignored.
   */
  protected Boolean prepareInstall(String... params) {
    return HttpUtil.downloadFile(this.context, this.downloadUrl, this.filePath, this.handler,
        this.uiHandler);
  }

  protected void onPrepared(Boolean result) {
    if (result.booleanValue()) {
      // Registered before installApk so the PACKAGE_ADDED broadcast for the helper is not missed;
      // packageName and installListener are kept for the update that follows.
      UpdateHelper.pendingTask =
          new PackageInstallReceiver(this.filePath, "com.dragon.android.pandaspace",
              this.packageName, this.loadListener, this.installListener);
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.PACKAGE_ADDED");
      filter.addDataScheme("package");
      this.context.registerReceiver(UpdateHelper.pendingTask, filter);
      // Only paths inside the app's files dir get chmodAppDirs, so the system installer, a
      // separate app, can read the APK there.
      if (UpdateHelper.isInFilesDir(this.context, this.filePath)) {
        UpdateHelper.chmodAppDirs(this.context, this.filePath);
      }
      UpdateHelper.installApk(this.context, this.filePath);
      // onInstallStart only means the install was launched; the receiver reports onInstallSuccess
      // later.
      if (this.loadListener != null)
        this.loadListener.onInstallStart();
    } else if (this.loadListener != null) {
      this.loadListener.onFail();
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    return prepareInstall();
  }

  @Override
  protected void onPostExecute(Object result) {
    onPrepared((Boolean) result);
  }
}
