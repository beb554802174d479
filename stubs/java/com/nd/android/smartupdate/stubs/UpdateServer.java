/*
 * Stand-in for the update server that the SDK names, which can't be had here: an HTTP server on
 * 127.0.0.1 that answers the SDK's requests from stubs/catalogue.csv and stubs/helper.apk.
 * The SDK reaches it through the device's HTTP proxy (http.proxyHost / http.proxyPort), so the
 * requests keep the SDK's URLs and are routed here by path.
 *
 * Run from the project root: java stubs/java/com/nd/android/smartupdate/stubs/UpdateServer.java 8091
 */
package com.nd.android.smartupdate.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

public class UpdateServer {
  private final HttpServer server;

  private UpdateServer(HttpServer server) {
    this.server = server;
  }

  /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
  public static UpdateServer start(int port) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/service.ashx", UpdateServer::answerUpdateInfo);
    server.createContext("/stat.ashx", UpdateServer::answerHelperDownload);
    server.start();
    return new UpdateServer(server);
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The catalogue's line for a package: {latest versionCode, full size, incremental size}, or null. */
  public static long[] lookup(String packageName) throws IOException {
    for (String line : Files.readAllLines(Paths.get("stubs", "catalogue.csv"))) {
      String[] fields = line.split(",");
      if (!line.startsWith("#") && fields[0].equals(packageName)) {
        return new long[] {
            Long.parseLong(fields[1]), Long.parseLong(fields[2]), Long.parseLong(fields[3])};
      }
    }
    return null;
  }

  /** POST service.ashx?act=208 with installedSofts=package,versionCode,versionName,md5 */
  private static void answerUpdateInfo(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String[] installed = body.substring(body.indexOf('=') + 1).split(",");
    long[] latest = lookup(installed[0]);
    String result = "";
    if (latest != null && Long.parseLong(installed[1]) < latest[0]) {
      result = "{\"fsize\":" + latest[1] + ",\"fincSize\":" + latest[2] + "}";
    }
    byte[] json = ("{\"Result\":[" + result + "]}").getBytes(StandardCharsets.UTF_8);
    String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
    if (accepted != null && accepted.contains("gzip")) {
      exchange.getResponseHeaders().set("Content-Encoding", "gzip");
      exchange.sendResponseHeaders(200, 0);
      try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
        out.write(json);
      }
    } else {
      send(exchange, json);
    }
  }

  /** GET stat.ashx?act=110: the helper's APK. */
  private static void answerHelperDownload(HttpExchange exchange) throws IOException {
    send(exchange, Files.readAllBytes(Paths.get("stubs", "helper.apk")));
  }

  private static void send(HttpExchange exchange, byte[] body) throws IOException {
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    UpdateServer server = start(Integer.parseInt(args[0]));
    System.out.println("Stand-in update server on 127.0.0.1:" + server.port());
  }
}
