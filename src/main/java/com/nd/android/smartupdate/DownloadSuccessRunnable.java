/*
 * Reports a finished download on the handler's thread. It sends the UI handler code 1 with no
 * payload, then calls the listener's onDownloadSuccess, and skips a null handler or listener.
 */
package com.nd.android.smartupdate;

import android.os.Handler;
import android.os.Message;

import com.nd.android.smartupdate.util.LogUtil;

class DownloadSuccessRunnable implements Runnable {
  private final Handler handler;
  private final IUpdateCallback updateCallback;

  DownloadSuccessRunnable(UpdateCallbackStub outer, Handler uiHandler, IUpdateCallback callback) {
    this.handler = uiHandler;
    this.updateCallback = callback;
  }

  public void run() {
    LogUtil.d("升级下载成功");
    if (this.handler != null) {
      Message msg = this.handler.obtainMessage();
      msg.what = 1;
      this.handler.sendMessage(msg);
    }
    if (this.updateCallback != null) {
      this.updateCallback.onDownloadSuccess();
    }
  }
}
