/*
 * Tests that StartService launches S8DeviceUtilsService from an activity. It also checks that,
 * once the service is created, only a running-low memory trim sends a warning to the game object
 * named by the most recent start. Messages are read back from the log under the "UnityPlayer" tag,
 * where UnitySendMessage writes "gameObject method message".
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class S8DeviceUtilsServiceTest {
  private final Activity activity = Robolectric.setupActivity(Activity.class);

  /**
   * Returns the intent the activity last started a service with, so a test can check it or hand it
   * to Robolectric.buildService.
   */
  private Intent start(String gameObject) {
    S8DeviceUtilsService.StartService(activity, gameObject);
    return shadowOf(activity).getNextStartedService();
  }

  /**
   * Appends ';' after each logged message so a whole sequence of messages can be compared as one
   * string.
   */
  private String unityMessages() {
    StringBuilder messages = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
      messages.append(item.msg).append(';');
    }
    return messages.toString();
  }

  @Test
  public void startServiceStartsTheServiceFromTheActivity() {
    assertEquals(S8DeviceUtilsService.class.getName(), start("Game").getComponent().getClassName());
  }

  @Test
  public void onlyRunningLowTrimWarnsTheGameObjectNamedAtTheLatestStart() {
    Robolectric.buildService(S8DeviceUtilsService.class, start("Game")).create();
    RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    // The UI_HIDDEN trim adds nothing, so exactly one warning is logged; 10 is the value of
    // TRIM_MEMORY_RUNNING_LOW.
    assertEquals("Game OnApplicationDidReceiveMemoryWarning 10;", unityMessages());

    // A second start without a new create must still send later warnings to "Other"; endsWith
    // tolerates the earlier "Game" entry.
    start("Other");
    RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    assertTrue(unityMessages().endsWith(";Other OnApplicationDidReceiveMemoryWarning 10;"));
  }
}
