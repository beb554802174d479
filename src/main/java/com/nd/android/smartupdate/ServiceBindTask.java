/*
 * Timer task that binds the shared update service. Once binding is accepted, or the service is
 * already there, it cancels the timer and hands off to UpdateHelper.pollUpdateStatus; failures
 * fall back to the market screen.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.content.Intent;

import com.nd.android.smartupdate.aidl.ICallback;
import com.nd.android.smartupdate.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

class ServiceBindTask extends TimerTask {
  private final Context context;
  private final Timer timer;
  private final String packageName;
  private final IUpdateCallback updateCallback;
  private final ICallback aidlCallback;
  private final Intent intent;
  private int count = 0;

  ServiceBindTask(Context context, Intent vIntent, Timer timer, String packageName,
      IUpdateCallback updateCallback, ICallback aidlCallback) {
    this.context = context;
    this.intent = vIntent;
    this.timer = timer;
    this.packageName = packageName;
    this.updateCallback = updateCallback;
    this.aidlCallback = aidlCallback;
  }

  @Override
  public void run() {
    try {
      count++;
      if (UpdateHelper.updateService == null) {
        // Binds through the application context with the shared connection, so the binding is not
        // tied to the lifetime of the passed context. A true result only means the request was
        // accepted, and the service arrives later through the connection.
        boolean bound =
            this.context.getApplicationContext().bindService(this.intent,
                UpdateHelper.serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
          // count rises every run: bind refusals on runs 1 to 5 wait for the next tick, and the
          // sixth cancels the timer and opens the market.
          if (count <= 5) {
            LogUtil.d("第" + count + "次绑定91助手service失败");
            return;
          }

          timer.cancel();
          LogUtil.d("绑定失败，进入有界面升级");
          UpdateHelper.openMarket(this.context, this.packageName, this.updateCallback);
        } else {
          timer.cancel();
          LogUtil.d("第" + count + "次绑定91助手service成功");
          UpdateHelper.pollUpdateStatus(this.context, this.packageName, this.aidlCallback,
              this.updateCallback);
        }
      } else {
        timer.cancel();
        LogUtil.d("已经绑定91助手service");
        UpdateHelper.pollUpdateStatus(this.context, this.packageName, this.aidlCallback,
            this.updateCallback);
      }
    } catch (Exception e) {
      e.printStackTrace();
      timer.cancel();
      LogUtil.d("第" + count + "次绑定91助手service异常，进入有界面升级");
      UpdateHelper.openMarket(this.context, this.packageName, this.updateCallback);
    }
  }
}
