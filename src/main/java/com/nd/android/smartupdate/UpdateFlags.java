package com.nd.android.smartupdate;

/**
 * Process-wide switches that hold their values until changed; both start as true.
 */
class UpdateFlags {
  private static boolean updateEnabled = true;
  private static boolean silentUpdateEnabled = true;

  public static boolean getUpdateEnabled() {
    return updateEnabled;
  }

  public static void setUpdateEnabled(boolean vUpdateEnabled) {
    updateEnabled = vUpdateEnabled;
  }

  public static boolean getSilentUpdateEnabled() {
    return silentUpdateEnabled;
  }

  /**
   * The parameter is stored as the silent-update switch whatever its name says.
   */
  public static void setSilentUpdateEnabled(boolean vHandshakeSuccessFlag) {
    silentUpdateEnabled = vHandshakeSuccessFlag;
  }
}
