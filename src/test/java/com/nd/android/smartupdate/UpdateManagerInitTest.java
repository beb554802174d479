package com.nd.android.smartupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerInitTest {

  @Test
  public void initTakesTheChannelFromItsArgumentElseFromTheMetaData() {
    Application app = RuntimeEnvironment.getApplication();
    UpdateManager manager = UpdateManager.getInstance();

    assertTrue(manager.init(app, "given"));
    assertFalse(manager.init(app, ""));

    Bundle metaData = new Bundle();
    metaData.putString("91SMARTUPDATE_CHANNEL", "from-manifest");
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = metaData;
    assertTrue(manager.init(app, null));
  }
}
