/*
 * Passes a Stub directly as the proxy's binder, so each proxy call makes the full parcel round
 * trip in-process and lands on the stub's method. 5000000000 exceeds the int range, so the
 * arguments must cross intact as longs, and the calls must arrive in the order made.
 */
package com.nd.android.smartupdate.aidl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICallbackProxyTest {

  @Test
  public void eachCallCrossesParcelsIntoTheStubWithItsArguments() throws Exception {
    List<String> calls = new ArrayList<>();
    ICallback.Stub stub = new ICallback.Stub() {
      public void onInstallStart() {
        calls.add("installStart");
      }

      public void onDownloadProgress(long downloadedSize, long totalSize) {
        calls.add("progress " + downloadedSize + "/" + totalSize);
      }

      public void onDownloadStart(long totalSize) {
        calls.add("start " + totalSize);
      }

      public void onDownloadSuccess() {
        calls.add("success");
      }

      public void onFail() {
        calls.add("fail");
      }
    };
    ICallback proxy = new ICallbackProxy(stub);
    proxy.onDownloadStart(5000000000L);
    proxy.onDownloadProgress(1, 5000000000L);
    proxy.onDownloadSuccess();
    proxy.onInstallStart();
    proxy.onFail();

    assertEquals(Arrays.asList("start 5000000000", "progress 1/5000000000", "success",
        "installStart", "fail"), calls);
  }
}
