/*
 * Tests update, which runs the host app's or a named package's update through the helper's bound
 * service. Without the service it falls back to opening a market page, and a refused bind or a
 * null binder ends in fail. Listener calls are recorded as words, and notified latches whether any
 * notification appeared during a wait. Each test starts with no cached service and channel test;
 * tearDown turns update notifications back on.
 */
package com.nd.android.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nd.android.smartupdate.stubs.HelperStandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final TestSupport.Events events = new TestSupport.Events();
  private final ShadowNotificationManager notifications =
      shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  private boolean notified;

  @Before
  public void setUp() {
    UpdateHelper.updateService = null;
    UpdateManager.getInstance().init(app, "test");
  }

  @After
  public void tearDown() {
    UpdateManager.getInstance().setNotificationUpdate(true);
  }

  private void awaitEvent(String event) {
    TestSupport.await(() -> events.list.contains(event),
        () -> notified |= !notifications.getAllNotifications().isEmpty());
  }

  @Test
  public void updateRunsThroughTheHelpersServiceUntilTheInstallSucceeds() {
    HelperStandIn.install(app);
    UpdateManager.getInstance().update(app, events);
    awaitEvent("installStart");
    // Plays the system: the host's own package is announced as added, which the SDK takes as the
    // install finishing.
    HelperStandIn.sendPackageAdded(app, app.getPackageName());
    awaitEvent("installSuccess");

    // 3145728 bytes arrive in four steps of 786432.
    assertEquals(Arrays.asList("start 3145728", "progress 786432/3145728",
        "progress 1572864/3145728", "progress 2359296/3145728", "progress 3145728/3145728",
        "success", "installStart", "installSuccess"), events.list);
    assertTrue(notified);
    // Notifications shown during the run are all gone once the install succeeds.
    assertTrue(notifications.getAllNotifications().isEmpty());
  }

  @Test
  public void noNotificationAfterSetNotificationUpdateFalse() {
    HelperStandIn.install(app);
    UpdateManager.getInstance().setNotificationUpdate(false);
    UpdateManager.getInstance().update(app, events);
    awaitEvent("installStart");
    assertFalse(notified);
  }

  @Test
  public void aPackageTheHelperCannotUpdateFails() {
    HelperStandIn.install(app);
    UpdateManager.getInstance().update(app, "com.unknown.app", events);
    awaitEvent("fail");
    assertEquals(Arrays.asList("fail"), events.list);
  }

  private void resolvable(String uri) {
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
  }

  @Test
  public void withoutTheServiceUpdateOpensTheFirstResolvableMarket() {
    // No service and no resolvable market: update reports fail and opens nothing.
    UpdateManager.getInstance().update(app, "com.example.game", events);
    assertEquals(Arrays.asList("fail"), events.list);

    resolvable("market://details?id=com.example.game");
    UpdateManager.getInstance().update(app, "com.example.game", events);
    Intent market = shadowOf(app).getNextStartedActivity();
    assertEquals("market://details?id=com.example.game", market.getDataString());
    // A plain market page gets no AUTODOWNLOAD extra.
    assertFalse(market.hasExtra("AUTODOWNLOAD"));

    // With both schemes resolvable, the 91market page is chosen and carries AUTODOWNLOAD and
    // FROMUPDATE.
    resolvable("91market://details?id=com.example.game");
    UpdateManager.getInstance().update(app, "com.example.game", events);
    Intent helperMarket = shadowOf(app).getNextStartedActivity();
    assertEquals("91market://details?id=com.example.game", helperMarket.getDataString());
    assertTrue(helperMarket.getBooleanExtra("AUTODOWNLOAD", false));
    assertTrue(helperMarket.getBooleanExtra("FROMUPDATE", false));
    // Opening a market page reports nothing to the listener; the single fail is from the first
    // call.
    assertEquals(Arrays.asList("fail"), events.list);
  }

  @Test
  public void aRefusedBindIsRetriedThenFallsBackToTheMarket() {
    HelperStandIn.install(app);
    shadowOf(app).declareActionUnbindable(HelperStandIn.ACTION);
    UpdateManager.getInstance().update(app, events);
    awaitEvent("fail");
    // After the refused binds, no service is cached.
    assertNull(UpdateHelper.updateService);
  }

  @Test
  public void noConnectedServiceGivesUpToTheMarket() {
    HelperStandIn.install(app);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        HelperStandIn.SERVICE_INTENT, HelperStandIn.SERVICE, null);
    UpdateManager.getInstance().update(app, events);
    awaitEvent("fail");
    assertEquals(Arrays.asList("fail"), events.list);
  }
}
