/*
 * Runnable walkthrough that plays the Unity side and prints its results instead of asserting them.
 * It starts and creates the memory service for the "MemoryWatcher" object, raises two trim levels
 * and prints each message that reached UnitySendMessage. It then asks for camera and microphone
 * through PermissionsRequester and feeds back a mixed answer, which the listener prints.
 */
package com.belratix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.belratix.permissionsrequester.PermissionsRequester;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's part: mvn -B -q test -Dtest=UnityHostExample */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  @Test
  public void run() {
    Activity activity = Robolectric.setupActivity(Activity.class);

    S8DeviceUtilsService.StartService(activity, "MemoryWatcher");
    // The service has to be created from the intent that StartService issued, because starting it
    // alone does not run it under Robolectric.
    Robolectric.buildService(S8DeviceUtilsService.class,
        shadowOf(activity).getNextStartedService()).create();
    activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    // Both levels are raised, and the loop below prints whichever of them produced a message.
    activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
      System.out.println("Unity received: " + item.msg);
    }

    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    PermissionsRequester requester = new PermissionsRequester(activity, data -> System.out.println(
        "Listener received: " + Arrays.toString(data.requested) + " " + Arrays.toString(data.statuses)));
    System.out.println("hasPermissions: " + requester.hasPermissions(permissions));
    requester.requestPermissions(permissions, "The game records your voice and face.");
    // Draining the main looper runs any posted work, so the permission request has been started
    // before it is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    // Android's part: the user grants the camera and denies the microphone.
    IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    // Answers with the extras Android's permission activity returns, names and results in matching
    // order, which the requester passes on to the listener.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
  }
}
