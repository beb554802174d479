package com.nd.android.smartupdate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.smartupdate.stubs.UpdateServer;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, as the SDK's timers and tasks post to it. */
final class TestSupport {
  private TestSupport() {}

  static void await(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > deadline) {
        fail("timed out");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Points the device's HTTP proxy, which the SDK uses off Wi-Fi, at a server on this machine. */
  static void useProxy(int port) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  static UpdateServer startServer() throws Exception {
    UpdateServer server = UpdateServer.start(0);
    useProxy(server.port());
    return server;
  }
}
