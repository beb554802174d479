/*
 * Receives update events from the remote service through the AIDL stub and posts each one as a
 * runnable to handler. Listener calls and UI messages therefore run on that handler's thread, not
 * on the binder thread.
 */
package com.nd.android.smartupdate;

import android.content.Context;
import android.os.Handler;

import com.nd.android.smartupdate.aidl.ICallback;

class UpdateCallbackStub extends ICallback.Stub {
  private final Handler handler;
  private final Handler uiHandler;
  private final IUpdateCallback updateCallback;
  private final Context context;
  private final String packageName;

  /**
   * handler must be non-null, since every callback posts to it without a check; uiHandler and
   * updateCallback may be null, as the runnables test them.
   */
  UpdateCallbackStub(Handler handler, Handler uiHandler, IUpdateCallback updateCallback,
      Context context, String packageName) {
    this.handler = handler;
    this.uiHandler = uiHandler;
    this.updateCallback = updateCallback;
    this.context = context;
    this.packageName = packageName;
  }

  @Override
  public void onDownloadStart(long totalByteSize) {
    this.handler.post(
        new DownloadStartRunnable(this, this.uiHandler, this.updateCallback, totalByteSize));
  }

  @Override
  public void onDownloadProgress(long finishedByteSize, long totalByteSize) {
    // Only the byte counts travel to the runnable; the percentage is worked out there.
    this.handler.post(new DownloadProgressRunnable(this, this.context, finishedByteSize,
        totalByteSize, this.uiHandler, this.updateCallback));
  }

  @Override
  public void onInstallStart() {
    // The install runnable registers a PACKAGE_ADDED receiver for packageName.
    this.handler.post(
        new InstallStartRunnable(this, this.updateCallback, this.packageName, this.context));
  }

  @Override
  public void onDownloadSuccess() {
    this.handler.post(new DownloadSuccessRunnable(this, this.uiHandler, this.updateCallback));
  }

  @Override
  public void onFail() {
    this.handler.post(new DownloadFailRunnable(this, this.uiHandler, this.updateCallback));
  }
}
