/*
 * Opens the market screen for packageName on this handler's thread for every message, whatever its
 * code, and passes the update listener along.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class ForegroundUpdateHandler extends Handler {
  private final Context context;
  private final IUpdateCallback updateCallback;
  private final String packageName;

  ForegroundUpdateHandler(Context context, String packageName, IUpdateCallback updateCallback) {
    this.context = context;
    this.packageName = packageName;
    this.updateCallback = updateCallback;
  }

  public void handleMessage(Message msg) {
    UpdateHelper.openMarket(this.context, this.packageName, this.updateCallback);
  }
}
