package com.nd.android.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.nd.android.smartupdate.stubs.HelperStandIn;
import com.nd.android.smartupdate.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class Install91AndUpdateTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final TestSupport.Events loadEvents = new TestSupport.Events();
  private final TestSupport.Events installEvents = new TestSupport.Events();
  private final ShadowNotificationManager notifications =
      shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  private UpdateServer server;
  /**
   * Latched true once any notification is seen; it is sampled after every looper task, so a
   * notification that is later cancelled still counts.
   */
  private boolean notified;

  @Before
  public void setUp() throws Exception {
    // Clears the static service handle so a binding from an earlier test cannot carry over.
    UpdateHelper.updateService = null;
    server = TestSupport.startServer();
    UpdateManager.getInstance().init(app, "test");
  }

  @After
  public void tearDown() {
    server.stop();
    UpdateManager.getInstance().setNotificationDownload91(true);
  }

  private void awaitLoadEvent(String event) {
    TestSupport.await(() -> loadEvents.list.contains(event),
        () -> notified |= !notifications.getAllNotifications().isEmpty());
  }

  private static Set<PosixFilePermission> perms(Path path) {
    try {
      return Files.getPosixFilePermissions(path);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  private void putOnTop(String packageName) {
    RunningTaskInfo task = new RunningTaskInfo();
    task.topActivity = new ComponentName(packageName, packageName + ".Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setTasks(Collections.singletonList(task));
  }

  @Test
  public void install91AndUpdateInstallsTheHelperThenUpdatesThroughIt() throws IOException {
    long apkSize = new File("stubs/helper.apk").length();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Path files = app.getFilesDir().toPath();
    // Starts the files directory closed to others, so finding OTHERS_EXECUTE later shows the SDK
    // opened it.
    Files.setPosixFilePermissions(files, PosixFilePermissions.fromString("rwx------"));
    UpdateManager.getInstance().install91AndUpdate(app, loadEvents, installEvents);
    awaitLoadEvent("installStart");

    assertEquals("start " + apkSize, loadEvents.list.get(0));
    assertTrue(loadEvents.list.contains("progress " + apkSize + "/" + apkSize));
    // The download must end with success followed by installStart, with nothing after them.
    assertEquals(Arrays.asList("success", "installStart"),
        loadEvents.list.subList(loadEvents.list.size() - 2, loadEvents.list.size()));
    assertTrue(notified);
    Intent installer = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    File apk = new File(installer.getData().getPath());
    assertEquals(apkSize, apk.length());
    // Downloaded into the app's own files, which the installer may pass through but nobody write.
    assertEquals(files.toFile(), apk.getParentFile());
    // Polled rather than asserted at once: await keeps running looper tasks until the execute bit
    // appears or it times out.
    TestSupport.await(() -> perms(files).contains(PosixFilePermission.OTHERS_EXECUTE));
    assertFalse(perms(files).contains(PosixFilePermission.OTHERS_WRITE));

    // Plays the installer: the helper appears, the host app is put in front, then the helper's
    // package-added broadcast goes out.
    HelperStandIn.install(app);
    putOnTop(app.getPackageName());
    HelperStandIn.sendPackageAdded(app, HelperStandIn.PACKAGE);
    TestSupport.await(() -> installEvents.list.contains("installStart"));

    // Once the helper is installed, the downloaded APK is deleted and the helper download's
    // listener ends with installSuccess.
    assertFalse(apk.exists());
    assertEquals("installSuccess", loadEvents.list.get(loadEvents.list.size() - 1));
    // The update arrives in four equal steps: 3145728 bytes in quarters of 786432.
    assertEquals(Arrays.asList("start 3145728", "progress 786432/3145728",
        "progress 1572864/3145728", "progress 2359296/3145728", "progress 3145728/3145728",
        "success", "installStart"), installEvents.list);
  }

  @Test
  public void noNotificationAfterSetNotificationDownload91False() {
    UpdateManager.getInstance().setNotificationDownload91(false);
    UpdateManager.getInstance().install91AndUpdate(app, loadEvents, installEvents);
    awaitLoadEvent("installStart");
    assertFalse(notified);
  }

  @Test
  public void aFailedDownloadReportsFailureInTheListenerAndTheNotification() throws Exception {
    // Both responses send no body (length -1); each must end in fail.
    for (int status : new int[] {404, 200}) { // 200 with an empty body
      HttpServer failing = TestSupport.proxyTo(exchange -> {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
      });
      TestSupport.Events events = new TestSupport.Events();
      try {
        UpdateManager.getInstance().install91AndUpdate(app, events, installEvents);
        TestSupport.await(() -> events.list.contains("fail"));
      } finally {
        failing.stop(0);
      }
      assertFalse(events.list.contains("installStart"));
      // Exactly one notification is left for the failure; cancelAll clears it so the second round
      // counts from zero.
      assertEquals(1, notifications.getAllNotifications().size());
      ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
  }

  @Test
  public void theInstallReceiverReportsOnlyItsTargetPackage() {
    // The receiver targets com.example.game; a package-added intent for any other package must not
    // reach the listener.
    PackageInstallReceiver receiver = new PackageInstallReceiver(null, "com.example.game",
        "com.example.game", null, installEvents);
    receiver.onReceive(app, added("com.example.other"));
    assertEquals(Collections.emptyList(), installEvents.list);
    receiver.onReceive(app, added("com.example.game"));
    assertEquals(Arrays.asList("installSuccess"), installEvents.list);
  }

  private static Intent added(String packageName) {
    return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null));
  }

  @Test
  public void theForegroundCheckChoosesTheUpdatePath() {
    HelperStandIn.install(app);
    putOnTop(app.getPackageName());
    // Created on the test thread, which is the main looper's, so hasMessages sees what the task
    // posts.
    Handler handler = new Handler();
    new ForegroundCheckTask(app, new Timer(), handler).run();
    // With the helper installed and the host on top, one run posts what=0.
    assertTrue(handler.hasMessages(0));

    putOnTop("com.example.launcher");
    handler = new Handler();
    ForegroundCheckTask task = new ForegroundCheckTask(app, new Timer(), handler);
    // With another app on top, five runs post nothing and the sixth posts what=1, so five misses
    // in a row are tolerated.
    for (int miss = 0; miss < 5; miss++) {
      task.run();
    }
    assertFalse(handler.hasMessages(1));
    task.run();
    assertTrue(handler.hasMessages(1));
  }
}
