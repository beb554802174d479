/*
 * init returns whether it found a channel. A non-empty argument counts and an empty one does not.
 * With null, it reads the 91SMARTUPDATE_CHANNEL meta-data entry and ignores other keys, and an
 * integer value there is accepted.
 */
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
    metaData.putInt("com.google.android.gms.version", 12451000);
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = metaData;
    assertFalse(manager.init(app, null));

    metaData.putInt("91SMARTUPDATE_CHANNEL", 770077);
    assertTrue(manager.init(app, null));
  }
}
