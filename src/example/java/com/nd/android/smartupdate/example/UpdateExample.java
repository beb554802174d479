package com.nd.android.smartupdate.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.smartupdate.IUpdateCallback;
import com.nd.android.smartupdate.Response;
import com.nd.android.smartupdate.UpdateManager;
import com.nd.android.smartupdate.stubs.HelperStandIn;
import com.nd.android.smartupdate.stubs.UpdateServer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK at work, as a host app calls it, on a device under Robolectric with the stand-in update
 * server and helper from stubs/. Not a test: it prints what happens and asserts nothing.
 *
 * mvn -q test -Dtest=UpdateExample [-Dhelper=installed|absent] [-Dpackage=P -DversionName=N -DversionCode=C]
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Stored by the requestUpdateInfo listener; volatile so the polling loop in runUntil sees a
   * write made on any thread.
   */
  private volatile Response response;
  /**
   * Set by either Printer's onFail, or by onInstallSuccess of the Printer that has an
   * installedPackage; it ends the second wait.
   */
  private volatile boolean finished;

  @Test
  public void run() throws Exception {
    // The proxy port is read back from server.port() rather than taken from the argument given to
    // start.
    UpdateServer server = UpdateServer.start(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.port()));
    // Any value of -Dhelper other than absent, including none at all, counts as installed.
    boolean helperInstalled = !"absent".equals(System.getProperty("helper"));
    if (helperInstalled) {
      HelperStandIn.install(app);
    }
    // The host app is in the foreground.
    RunningTaskInfo top = new RunningTaskInfo();
    // One running task whose top activity is in the host's own package, so anything reading the
    // task list sees the host in front.
    top.topActivity = new ComponentName(app.getPackageName(), app.getPackageName() + ".Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setTasks(Collections.singletonList(top));

    // Without -Dpackage the host app asks about itself; with it, missing versionName and
    // versionCode fall back to defaults, and a non-numeric versionCode throws
    // NumberFormatException here.
    String packageName = System.getProperty("package");
    UpdateManager manager = UpdateManager.getInstance();
    System.out.println("helper installed: " + helperInstalled);
    System.out.println("init: " + manager.init(app, "example"));
    if (packageName == null) {
      packageName = app.getPackageName();
      manager.requestUpdateInfo(app, r -> response = r);
    } else {
      manager.requestUpdateInfo(app, r -> response = r, packageName,
          System.getProperty("versionName", ""),
          Integer.parseInt(System.getProperty("versionCode", "0")));
    }
    // Returns once the listener has stored a response or 60 seconds pass; if time runs out first,
    // response is still null when it is read below.
    runUntil(() -> response != null);
    System.out.println("requestUpdateInfo(" + packageName + "): code_update=" + response.code_update
        + " code_installed=" + response.code_installed + " size=" + response.size + " incSize="
        + response.incSize + " saveSize=" + response.saveSize);
    System.out.println("  tip: " + response.tip);

    IUpdateCallback updateListener = new Printer("update", packageName);
    // Only a helper reporting the background state goes straight to update; every other
    // code_installed value takes the path that downloads and installs the helper first.
    if (response.code_installed == Response.CODE_INSTALLED_WIHTSMART_BACKGROUND) {
      manager.update(app, packageName, updateListener);
    } else {
      // The helper-download Printer is given no package, so its install success does not end the
      // run.
      manager.install91AndUpdate(app, packageName, new Printer("helper download", null),
          updateListener);
    }
    runUntil(() -> finished);
    server.stop();
  }

  /** Drives the device's main looper; starts the installer's part when its intent comes. */
  private void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
    // Wall-clock deadline of 60 seconds, checked once per pass.
    long deadline = System.currentTimeMillis() + 60_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      // Advances the main looper's clock by 50 ms and runs whatever came due, so the SDK's delayed
      // messages fire.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      // getNextStartedActivity consumes the intent, so each started activity is handled once.
      Intent started = shadowOf(app).getNextStartedActivity();
      if (started != null) {
        System.out.println("device: started " + started.getAction() + " " + started.getDataString());
        if ("application/vnd.android.package-archive".equals(started.getType())) {
          System.out.println("device: installing the helper");
          HelperStandIn.install(app);
          HelperStandIn.sendPackageAdded(app, HelperStandIn.PACKAGE);
        }
      }
      // Real-time sleep leaves the SDK's background threads time to progress between looper
      // passes.
      Thread.sleep(50);
    }
  }

  /** Prints each listener event; for the update, plays the installer at install start. */
  private class Printer implements IUpdateCallback {
    private final String name;
    /**
     * Package whose install this Printer simulates at onInstallStart; null for the helper
     * download, whose install runUntil simulates instead.
     */
    private final String installedPackage;

    Printer(String name, String installedPackage) {
      this.name = name;
      this.installedPackage = installedPackage;
    }

    public void onDownloadStart(long totalBytes) {
      System.out.println(name + ": download start, " + totalBytes + " bytes");
    }

    public void onDownloadProgress(long downloadedBytes, long totalBytes) {
      System.out.println(name + ": progress " + downloadedBytes + "/" + totalBytes);
    }

    public void onDownloadSuccess() {
      System.out.println(name + ": download success");
    }

    public void onFail() {
      System.out.println(name + ": failed");
      // Failure ends the run whichever Printer reports it.
      finished = true;
    }

    public void onInstallStart() {
      System.out.println(name + ": install start");
      if (installedPackage != null) {
        // The installer answers later, once the SDK listens for the package.
        new Handler(Looper.getMainLooper()).post(() -> {
          System.out.println("device: installed " + installedPackage);
          HelperStandIn.sendPackageAdded(app, installedPackage);
        });
      }
    }

    public void onInstallSuccess() {
      System.out.println(name + ": install success");
      // Only the update Printer's success ends the run; the helper's install success is followed
      // by the update still to come.
      if (installedPackage != null) {
        finished = true;
      }
    }
  }
}
