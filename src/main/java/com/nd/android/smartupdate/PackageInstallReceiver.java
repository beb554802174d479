/*
 * Waits for a package to be added and finishes one of two install flows: the helper package
 * arriving, or the app being updated arriving. Either way it unregisters the receiver held in
 * UpdateHelper.pendingTask, so that field must still hold this registered receiver.
 */
package com.nd.android.smartupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.smartupdate.util.LogUtil;

import java.io.File;

class PackageInstallReceiver extends BroadcastReceiver {
  private String apkPath;
  private String packageName;
  private String updatePackageName;
  private IUpdateCallback installListener;
  private IUpdateCallback loadListener;

  public PackageInstallReceiver(String apkPath, String packageName, String updatePackageName,
      IUpdateCallback loadListener, IUpdateCallback installListener) {
    this.apkPath = apkPath;
    this.packageName = packageName;
    this.updatePackageName = updatePackageName;
    this.installListener = installListener;
    this.loadListener = loadListener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
        // For a "package:" URI the scheme-specific part is the name of the added package.
        String dataString = intent.getData().getSchemeSpecificPart();

        // The helper check comes first, so when packageName is also the helper package, this
        // branch wins.
        if ((dataString != null)
            && (dataString.equals("com.dragon.android.pandaspace"))) {
          LogUtil.d("91助手安装成功");
          // apkPath is the downloaded helper APK, deleted once it is installed; it must be set for
          // this path.
          File vFile = new File(this.apkPath);
          if (vFile.exists()) {
            vFile.delete();
          }
          if (this.loadListener != null) {
            this.loadListener.onInstallSuccess();
          }
          if (UpdateHelper.pendingTask != null) {
            context.unregisterReceiver(UpdateHelper.pendingTask);
            UpdateHelper.pendingTask = null;
          }
          // Starts the real update through the helper now that it is installed, using
          // installListener as its listener.
          UpdateHelper.scheduleUpdate(context, this.updatePackageName, this.installListener);
        } else {
          // Other packages added while waiting are ignored, and the receiver stays registered.
          if ((dataString != null) && (dataString.equals(this.packageName))) {
            LogUtil.d(dataString + " 安装成功");
            if (installListener != null) {
              installListener.onInstallSuccess();
            }
            if (UpdateHelper.pendingTask != null) {
              context.unregisterReceiver(UpdateHelper.pendingTask);
              UpdateHelper.pendingTask = null;
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
