/*
 * Timer task that waits until this app or the helper package is on top, then picks how to update
 * by posting a code to the handler. Code 0 after 2 s means a silent update, and code 1 means the
 * market screen.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;

import com.nd.android.smartupdate.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

class ForegroundCheckTask extends TimerTask {

  private final Context context;
  private final Handler handler;
  private final Timer timer;
  private int count = 0;

  ForegroundCheckTask(Context context, Timer timer, Handler handler) {
    this.context = context;
    this.timer = timer;
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      boolean isForeground = UpdateHelper.isPackageOnTop(this.context, this.context.getPackageName());
      boolean isHelperForeground = UpdateHelper.isPackageOnTop(this.context, "com.dragon.android.pandaspace");
      LogUtil.d("第" + (count + 1) + "次判断应用是否在前台:" + isForeground + ",91助手是否在前台:"
          + isHelperForeground);
      // While neither is on top, runs 1 to 5 only raise count; the sixth run goes on anyway, so
      // the task waits at most five ticks.
      if (!isForeground && !isHelperForeground && count < 5) {
        count++;
        return;
      }

      timer.cancel();
      boolean isSupportSU =
          UpdateHelper.isServiceAvailable(this.context, "com.nd.android.smartupdate.aidl.UpdateService");
      LogUtil.d("程序是否在前台：" + isForeground + ",是否在支持无界面升级：" + isSupportSU);
      // A silent update needs both the service and this app on top; otherwise the market screen
      // opens, delayed by 5 s when the helper is on top.
      if (isSupportSU && isForeground) {
        //后台升级
        LogUtil.d("后台升级");
        handler.sendEmptyMessageDelayed(0, 2000L);
      } else {
        if (isHelperForeground) {
          //延迟5s升级
          LogUtil.d("前台升级，延迟5秒");
          handler.sendEmptyMessageDelayed(1, 5000L);
        } else {
          LogUtil.d("前台升级，直接进入");
          handler.sendEmptyMessage(1);
        }
      }
      count++;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
