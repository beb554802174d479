package com.nd.android.smartupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.smartupdate.util.LogUtil;

import java.io.File;

/**
 * Waits for a package install: when the helper arrives it deletes the downloaded APK, unregisters
 * itself and starts the update through the helper; when packageName arrives it only reports
 * success.
 */
class PackageInstallReceiver extends BroadcastReceiver {
  private String apkPath;
  private String packageName;
  private String targetPath;
  private IUpdateCallback fallbackCallback;
  private IUpdateCallback callback;

  public PackageInstallReceiver(String apkPath, String packageName, String targetPath,
      IUpdateCallback callback, IUpdateCallback fallbackCallback) {
    this.apkPath = apkPath;
    this.packageName = packageName;
    this.targetPath = targetPath;
    this.fallbackCallback = fallbackCallback;
    this.callback = callback;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
        String dataString = intent.getData().getSchemeSpecificPart();

        // The helper check runs first, so if packageName is the helper this branch handles it.
        if ((dataString != null)
            && (dataString.equals("com.dragon.android.pandaspace"))) {
          LogUtil.d("91助手安装成功");
          // Throws NullPointerException when apkPath is null; the catch below swallows it, so
          // callbacks and unregistering are skipped.
          File vFile = new File(this.apkPath);
          if (vFile.exists()) {
            vFile.delete();
          }
          if (this.callback != null) {
            this.callback.onInstallSuccess();
          }
          // Unregisters the shared static receiver and clears it so a later install registers a
          // fresh one.
          if (UpdateHelper.pendingTask != null) {
            context.unregisterReceiver(UpdateHelper.pendingTask);
            UpdateHelper.pendingTask = null;
          }
          // Starts the real update through the helper now that it is installed, using
          // fallbackCallback as its listener.
          UpdateHelper.scheduleUpdate(context, this.targetPath, this.fallbackCallback);
        } else {
          if ((dataString != null) && (dataString.equals(this.packageName))) {
            LogUtil.d(dataString + " 安装成功");
            if (fallbackCallback != null) {
              fallbackCallback.onInstallSuccess();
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
