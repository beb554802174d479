package com.nd.android.smartupdate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.smartupdate.stubs.UpdateServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Helpers for driving the SDK's timers, tasks and main-looper messages in tests. */
final class TestSupport {
  private TestSupport() {}

  static void await(BooleanSupplier condition) {
    await(condition, () -> {});
  }

  /**
   * Runs the main looper one task at a time, calling afterEachTask after each, until condition
   * holds; the looper's clock follows real time so that delayed messages come due.
   */
  static void await(BooleanSupplier condition, Runnable afterEachTask) {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // 20 s cap. The deadline is checked only when the looper is idle, so a looper that never idles
    // is never timed out.
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (!looper.isIdle()) {
        looper.runOneTask();
        afterEachTask.run();
        continue;
      }
      if (System.currentTimeMillis() > deadline) {
        fail("timed out");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      // Advances the looper clock by the 20 ms just slept, so delayed messages fall due as in real
      // time.
      ShadowSystemClock.advanceBy(Duration.ofMillis(20));
    }
  }

  /** Points the device's HTTP proxy, which the SDK uses off Wi-Fi, at a server on this machine. */
  static void useProxy(int port) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  /** Starts a server on this machine that answers every path with handler, and proxies to it. */
  static HttpServer proxyTo(HttpHandler handler) throws IOException {
    // Loopback address, any free port, default backlog.
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", handler);
    server.start();
    // Replaces any earlier proxy setting, so the SDK reaches this server until the test stops it.
    useProxy(server.getAddress().getPort());
    return server;
  }

  static UpdateServer startServer() throws Exception {
    UpdateServer server = UpdateServer.start(0);
    useProxy(server.port());
    return server;
  }

  /** Records each listener call as a word, with its sizes. */
  static class Events implements IUpdateCallback {
    /**
     * A thread-safe list, since events may be added off the test thread while the test reads them.
     */
    final List<String> list = new CopyOnWriteArrayList<>();

    public void onDownloadStart(long totalBytes) {
      list.add("start " + totalBytes);
    }

    public void onDownloadProgress(long downloadedBytes, long totalBytes) {
      list.add("progress " + downloadedBytes + "/" + totalBytes);
    }

    public void onDownloadSuccess() {
      list.add("success");
    }

    public void onFail() {
      list.add("fail");
    }

    public void onInstallStart() {
      list.add("installStart");
    }

    public void onInstallSuccess() {
      list.add("installSuccess");
    }
  }
}
