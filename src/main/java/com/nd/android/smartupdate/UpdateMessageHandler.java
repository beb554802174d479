/*
 * Carries out the update mode chosen by the sender on this handler's thread: code 0 starts the
 * background update, code 1 opens the market screen, and any other code does nothing.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class UpdateMessageHandler extends Handler {
  private final Context context;
  private final String packageName;
  private final IUpdateCallback updateCallback;

  UpdateMessageHandler(Context context, String packageName, IUpdateCallback updateCallback) {
    this.context = context;
    this.packageName = packageName;
    this.updateCallback = updateCallback;
  }

  public void handleMessage(Message msg) {
    if (msg.what == 0) {
      UpdateHelper.startBackgroundUpdate(this.context, this.packageName, this.updateCallback);
    } else if (msg.what == 1) {
      UpdateHelper.openMarket(this.context, this.packageName, this.updateCallback);
    }
  }
}
