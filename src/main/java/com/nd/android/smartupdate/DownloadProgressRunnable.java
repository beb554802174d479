/*
 * Reports one progress step on the handler's thread. It logs readable sizes, sends the UI handler
 * code 0 with a whole percentage, then passes the raw byte counts to the listener.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.nd.android.smartupdate.util.LogUtil;

class DownloadProgressRunnable implements Runnable {

  private final Context context;
  private final long finishedSize;
  private final long totalSize;
  private final Handler handler;
  private final IUpdateCallback updateCallback;

  DownloadProgressRunnable(UpdateCallbackStub outer, Context context, long finishedSize,
      long totalSize, Handler uiHandler, IUpdateCallback callback) {
    this.context = context;
    this.finishedSize = finishedSize;
    this.totalSize = totalSize;
    this.handler = uiHandler;
    this.updateCallback = callback;
  }

  public void run() {
    String downFinished = Formatter.formatFileSize(this.context, this.finishedSize);
    String downTotal = Formatter.formatFileSize(this.context, this.totalSize);
    LogUtil.d("升级下载已完成：" + downFinished + " 总大小:" + downTotal);

    if (this.handler != null) {
      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      // Multiplies before dividing so integer math keeps the percentage: 512 of 2048 bytes gives
      // 51200 / 2048 = 25, whereas dividing first would give 0. totalSize must not be zero here.
      msg.obj = Integer.valueOf((int) (this.finishedSize * 100L / this.totalSize));
      this.handler.sendMessage(msg);
    }
    if (this.updateCallback != null) {
      this.updateCallback.onDownloadProgress(this.finishedSize, this.totalSize);
    }
  }
}
