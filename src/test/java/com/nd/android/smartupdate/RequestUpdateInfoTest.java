package com.nd.android.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.nd.android.smartupdate.stubs.HelperStandIn;
import com.nd.android.smartupdate.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestUpdateInfoTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private UpdateServer server;
  private Response response;
  /**
   * Keeps only the latest response; each call overwrites it.
   */
  private final CallbackListener listener = r -> response = r;

  @Before
  public void setUp() throws Exception {
    server = TestSupport.startServer();
    UpdateManager.getInstance().init(app, "test");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private Response request(String packageName, String versionName, int versionCode) {
    // Reset first so await waits for this call's response, not a leftover from the previous one.
    response = null;
    UpdateManager.getInstance().requestUpdateInfo(app, listener, packageName, versionName,
        versionCode);
    TestSupport.await(() -> response != null);
    return response;
  }

  @Test
  public void requestUpdateInfoGivesTheAppsIncrementalUpdateAsServed() {
    UpdateManager.getInstance().requestUpdateInfo(app, listener);
    TestSupport.await(() -> response != null);

    assertEquals(Response.CODE_SMARTUPDATE, response.code_update);
    assertEquals(3145728, response.size);
    assertEquals(1048576, response.incSize);
    assertEquals(2097152, response.saveSize);
    assertEquals(Response.CODE_NOT_INSTALLED, response.code_installed);
    // The expected tip is built by setTip from the same code and saveSize, so no wording is
    // hard-coded; 2097152 bytes formats as 2.00MB.
    Response expected = new Response();
    expected.code_update = Response.CODE_SMARTUPDATE;
    expected.saveSize = 2097152;
    expected.setTip();
    assertEquals(expected.tip, response.tip);
    assertTrue(response.tip.contains("2.00MB"));
  }

  @Test
  public void requestUpdateInfoForAPackageAsksAboutThatPackageAndVersion() {
    // Version 1.0, code 3, gets a full update of 2048000 bytes with no incremental part.
    Response older = request("com.example.game", "1.0", 3);
    assertEquals(Response.CODE_UPDATE, older.code_update);
    assertEquals(2048000, older.size);
    assertEquals(0, older.incSize);
    assertEquals(0, older.saveSize);

    assertEquals(Response.CODE_NOT_UPDATE, request("com.example.game", "2.0", 5).code_update);
  }

  @Test
  public void aBodyThatIsNotJsonStillReachesTheListener() throws Exception {
    HttpServer notJson = TestSupport.proxyTo(exchange -> {
      byte[] body = "Server Error".getBytes();
      exchange.sendResponseHeaders(500, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    try {
      // A 500 with a plain-text body still reaches the listener, as CODE_NOT_UPDATE, instead of
      // leaving it uncalled.
      assertEquals(Response.CODE_NOT_UPDATE, request("com.example.game", "1.0", 3).code_update);
    } finally {
      notJson.stop(0);
    }
  }

  @Test
  public void theChannelReachesTheServerAsGiven() throws Exception {
    List<String> channels = new CopyOnWriteArrayList<>();
    HttpServer capture = TestSupport.proxyTo(exchange -> {
      // The raw query is split on literal ampersands before decoding, so an encoded ampersand in
      // the channel stays inside one parameter; substring(14) skips "updateChannel=".
      for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
        if (param.startsWith("updateChannel=")) {
          channels.add(URLDecoder.decode(param.substring(14), "UTF-8"));
        }
      }
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    try {
      // A channel containing an ampersand shows whether the SDK encodes it; sent raw, the server
      // would record only shop.
      UpdateManager.getInstance().init(app, "shop&co");
      request("com.example.game", "1.0", 3);
    } finally {
      capture.stop(0);
    }
    assertEquals(Arrays.asList("shop&co"), channels);
  }

  @Test
  public void codeInstalledFollowsTheHelpersInstallState() {
    // No helper package at all gives CODE_NOT_INSTALLED.
    assertEquals(Response.CODE_NOT_INSTALLED, installState());

    PackageInfo helper = new PackageInfo();
    helper.packageName = HelperStandIn.PACKAGE;
    // A helper with versionCode 44 gives CODE_INSTALLED, and 45 gives CODE_INSTALLED_WIHTSMART.
    helper.versionCode = 44;
    shadowOf(app.getPackageManager()).installPackage(helper);
    assertEquals(Response.CODE_INSTALLED, installState());

    helper.versionCode = 45;
    shadowOf(app.getPackageManager()).installPackage(helper);
    assertEquals(Response.CODE_INSTALLED_WIHTSMART, installState());

    HelperStandIn.install(app);
    assertEquals(Response.CODE_INSTALLED_WIHTSMART_BACKGROUND, installState());
  }

  private int installState() {
    response = null;
    // The listener is called before notifyUpdateResult returns, so response is read without
    // pumping the looper.
    UpdateHelper.notifyUpdateResult(app, new Response(), listener);
    return response.code_installed;
  }

  @Test
  public void tipsFollowTheUpdateAndInstallCodesAndSizesAreFormatted() {
    // Two decimals in base-1024 units: 1536 / 1024 = 1.50KB and 3145728 / 1048576 = 3.00MB.
    assertEquals("512.00B", Response.formatSize(512));
    assertEquals("1.50KB", Response.formatSize(1536));
    assertEquals("3.00MB", Response.formatSize(3145728));

    assertNotEquals(tip(Response.CODE_NOT_UPDATE, Response.CODE_NOT_INSTALLED),
        tip(Response.CODE_NOT_UPDATE, Response.CODE_INSTALLED));
    assertNotEquals(tip(Response.CODE_UPDATE, Response.CODE_NOT_INSTALLED),
        tip(Response.CODE_UPDATE, Response.CODE_INSTALLED));
    assertNotEquals(tip(Response.CODE_NOT_UPDATE, Response.CODE_NOT_INSTALLED),
        tip(Response.CODE_UPDATE, Response.CODE_NOT_INSTALLED));
    // Under CODE_SMARTUPDATE every tip shows the formatted saveSize, and the install state changes
    // the wording, except that the two WIHTSMART states share one tip.
    String notInstalled = tip(Response.CODE_SMARTUPDATE, Response.CODE_NOT_INSTALLED);
    String installed = tip(Response.CODE_SMARTUPDATE, Response.CODE_INSTALLED);
    String withSmart = tip(Response.CODE_SMARTUPDATE, Response.CODE_INSTALLED_WIHTSMART);
    assertTrue(notInstalled.contains("1.50KB") && installed.contains("1.50KB")
        && withSmart.contains("1.50KB"));
    assertNotEquals(notInstalled, installed);
    assertNotEquals(installed, withSmart);
    assertEquals(withSmart, tip(Response.CODE_SMARTUPDATE,
        Response.CODE_INSTALLED_WIHTSMART_BACKGROUND));
  }

  private static String tip(int codeUpdate, int codeInstalled) {
    Response r = new Response();
    r.code_update = codeUpdate;
    r.code_installed = codeInstalled;
    // 1536 bytes formats as 1.50KB, the value the smart-update tips must contain.
    r.saveSize = 1536;
    r.setTip();
    return r.tip;
  }
}
