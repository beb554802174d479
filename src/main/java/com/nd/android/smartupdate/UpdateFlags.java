/*
 * Holds two process-wide on/off switches, one for download notifications and one for update
 * notifications, both true until set. They are static, so every caller shares the same values.
 */
package com.nd.android.smartupdate;

class UpdateFlags {
  private static boolean downloadNotificationEnabled = true;
  private static boolean updateNotificationEnabled = true;

  public static boolean getDownloadNotificationEnabled() {
    return downloadNotificationEnabled;
  }

  public static void setDownloadNotificationEnabled(boolean vDownloadNotificationEnabled) {
    downloadNotificationEnabled = vDownloadNotificationEnabled;
  }

  public static boolean getUpdateNotificationEnabled() {
    return updateNotificationEnabled;
  }

  public static void setUpdateNotificationEnabled(boolean vUpdateNotificationEnabled) {
    updateNotificationEnabled = vUpdateNotificationEnabled;
  }
}
