package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Routes a delayed update request: what 0 starts a background update, what 1 a foreground one; any
 * other code is ignored.
 */
class UpdateMessageHandler extends Handler {
  private final Context context;
  private final String filePath;
  private final IUpdateCallback updateCallback;

  UpdateMessageHandler(Context context, String filePath, IUpdateCallback updateCallback) {
    this.context = context;
    this.filePath = filePath;
    this.updateCallback = updateCallback;
  }

  public void handleMessage(Message msg) {
    if (msg.what == 0) {
      UpdateHelper.startBackgroundUpdate(this.context, this.filePath, this.updateCallback);
    } else if (msg.what == 1) {
      UpdateHelper.openMarket(this.context, this.filePath, this.updateCallback);
    }
  }
}
