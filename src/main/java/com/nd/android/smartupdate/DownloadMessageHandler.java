/*
 * Turns download messages into listener calls on this handler's thread: code 0 is start, 1 is
 * progress, 2 is success and 3 is failure, and any other code is ignored.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.nd.android.smartupdate.util.LogUtil;

class DownloadMessageHandler extends Handler {
  private final IUpdateCallback updateCallback;
  private final Context context;

  DownloadMessageHandler(IUpdateCallback updateCallback, Context context) {
    this.updateCallback = updateCallback;
    this.context = context;
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        LogUtil.d("91助手下载开始");
        if (this.updateCallback != null) {
          // For code 0 the sender must put a Long total size in obj, or the cast fails; this cast
          // is only reached when a listener is set.
          long totalByteSize = ((Long) msg.obj).longValue();
          this.updateCallback.onDownloadStart(totalByteSize);
        }
        break;
      case 1:
        // Progress comes in the int arg fields, so sizes here stay within the int range;
        // formatFileSize only builds the log text.
        int finishedByteSize = msg.arg1;
        int totalByteSize = msg.arg2;
        String downFinished = Formatter.formatFileSize(this.context, finishedByteSize);
        String downTotal = Formatter.formatFileSize(this.context, totalByteSize);
        LogUtil.d("91助手下载已完成：" + downFinished + " 总大小:" + downTotal);
        if (this.updateCallback != null) {
          this.updateCallback.onDownloadProgress(finishedByteSize, totalByteSize);
        }
        break;
      case 2:
        LogUtil.d("91助手下载成功");
        if (this.updateCallback != null) {
          this.updateCallback.onDownloadSuccess();
        }
        break;
      case 3:
        LogUtil.d("91助手下载失败");
        if (this.updateCallback != null) {
          this.updateCallback.onFail();
        }
        break;
    }
  }
}
