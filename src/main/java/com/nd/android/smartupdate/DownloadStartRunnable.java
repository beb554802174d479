/*
 * Reports the start of a download on the handler's thread. It sends the UI handler code 0 with a
 * percentage of 0, then gives the listener the total byte size.
 */
package com.nd.android.smartupdate;

import android.os.Handler;
import android.os.Message;

import com.nd.android.smartupdate.util.LogUtil;

class DownloadStartRunnable implements Runnable {
  private final Handler handler;
  private final IUpdateCallback updateCallback;
  private final long totalSize;

  DownloadStartRunnable(UpdateCallbackStub outer, Handler uiHandler, IUpdateCallback callback,
      long totalByteSize) {
    this.handler = uiHandler;
    this.updateCallback = callback;
    this.totalSize = totalByteSize;
  }

  public void run() {
    LogUtil.d("升级下载开始");
    if (this.handler != null) {
      Message msg = this.handler.obtainMessage();
      // Uses the same code 0 and Integer payload as the progress runnable, so the start reads as 0
      // percent progress.
      msg.what = 0;
      msg.obj = Integer.valueOf(0);
      this.handler.sendMessage(msg);
    }
    if (this.updateCallback != null) {
      this.updateCallback.onDownloadStart(this.totalSize);
    }
  }
}
