/*
 * Runs the service's install-start callback on the handler's thread. It tells the listener, then
 * arms a receiver that reports onInstallSuccess when packageName is added.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.content.IntentFilter;

import com.nd.android.smartupdate.util.LogUtil;

/**
 * Notifies install start, then listens for PACKAGE_ADDED whose package name equals packageName.
 */
class InstallStartRunnable implements Runnable {

  private final IUpdateCallback updateCallback;
  private final String packageName;
  private final Context context;

  InstallStartRunnable(UpdateCallbackStub outer, IUpdateCallback callback, String packageName,
      Context context) {
    this.updateCallback = callback;
    this.packageName = packageName;
    this.context = context;
  }

  public void run() {
    LogUtil.d("升级安装开始");
    if (this.updateCallback != null) {
      this.updateCallback.onInstallStart();
    }
    // The receiver gets no APK path and no load listener. It is kept in the shared pendingTask
    // field, which is how it finds itself to unregister.
    UpdateHelper.pendingTask =
        new PackageInstallReceiver(null, this.packageName, this.packageName, null,
            this.updateCallback);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.PACKAGE_ADDED");
    filter.addDataScheme("package");
    this.context.registerReceiver(UpdateHelper.pendingTask, filter);
  }
}
