/*
 * Timer task that waits for the shared update service to be bound, then asks it to download
 * packageName and report through the AIDL callback.
 */
package com.nd.android.smartupdate;

import android.content.Context;

import com.nd.android.smartupdate.aidl.ICallback;
import com.nd.android.smartupdate.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

class DownloadRetryTask extends TimerTask {
  private final Context context;
  private final String packageName;
  private final IUpdateCallback updateCallback;
  private final ICallback aidlCallback;
  private final Timer timer;
  private int count = 0;

  DownloadRetryTask(Timer timer, Context context, String packageName,
      IUpdateCallback updateCallback, ICallback aidlCallback) {
    this.timer = timer;
    this.context = context;
    this.packageName = packageName;
    this.updateCallback = updateCallback;
    this.aidlCallback = aidlCallback;
  }

  @Override
  public void run() {
    try {
      // count counts runs: runs 1 to 5 with no service just return and wait for the next tick, and
      // run 6 cancels the timer and falls back to the market screen.
      count++;
      if (UpdateHelper.updateService == null) {
        if (count <= 5) {
          LogUtil.d("第" + count + "次下载,service为空");
          return;
        }

        timer.cancel();
        LogUtil.d("第" + count + "次下载,service为空失败，进入有界面升级");
        UpdateHelper.openMarket(this.context, this.packageName, this.updateCallback);
      } else {
        timer.cancel();
        LogUtil.d("第" + count + "次下载,service不为空");
        UpdateHelper.updateService.download(this.packageName, this.aidlCallback);
      }
    } catch (Exception e) {
      e.printStackTrace();
      timer.cancel();
      LogUtil.d("第" + count + "次下载,Exception");
      UpdateHelper.openMarket(this.context, this.packageName, this.updateCallback);
    }
  }
}
