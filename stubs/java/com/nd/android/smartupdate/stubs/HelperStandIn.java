/*
 * Stand-in for the helper app store and its update service, which can't be had here. Under
 * Robolectric, install() makes the device show what it would with the helper installed: the
 * helper package at versionCode 45, a service resolvable for the update action, and UpdateService
 * bound for the SDK's service intent. sendPackageAdded() is the package installer's broadcast.
 */
package com.nd.android.smartupdate.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.RemoteException;

import com.nd.android.smartupdate.aidl.ICallback;
import com.nd.android.smartupdate.aidl.IUpdateService;

import java.io.IOException;

public class HelperStandIn {
  public static final String PACKAGE = "com.dragon.android.pandaspace";
  public static final String ACTION = "com.nd.android.smartupdate.aidl.UpdateService";
  public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".UpdateService");
  public static final Intent SERVICE_INTENT = new Intent(ACTION).setPackage(PACKAGE);

  public static void install(Application app) {
    PackageInfo helper = new PackageInfo();
    helper.packageName = PACKAGE;
    helper.versionCode = 45;
    shadowOf(app.getPackageManager()).installPackage(helper);
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
    shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(ACTION));
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        SERVICE_INTENT, SERVICE, new UpdateService());
  }

  public static void sendPackageAdded(Context context, String packageName) {
    context.sendBroadcast(
        new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
  }

  /** Downloads and installs a package as the catalogue of the stand-in server sizes it. */
  public static class UpdateService extends IUpdateService.Stub {
    @Override
    public void download(String pkgName, ICallback callback) throws RemoteException {
      long[] latest;
      try {
        latest = UpdateServer.lookup(pkgName);
      } catch (IOException e) {
        latest = null;
      }
      if (latest == null) {
        callback.onFail();
        return;
      }
      long size = latest[1];
      callback.onDownloadStart(size);
      for (int step = 1; step <= 4; step++) {
        callback.onDownloadProgress(size * step / 4, size);
      }
      callback.onDownloadSuccess();
      callback.onInstallStart();
    }
  }
}
