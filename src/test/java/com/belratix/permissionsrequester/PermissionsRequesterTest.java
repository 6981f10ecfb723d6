/*
 * Tests PermissionsRequester against Robolectric's permission handling. hasPermissions must need
 * every permission granted, and a request must launch Android's permission activity under request
 * code 101, whether it is made on the main thread or on another thread. When Android asks for a
 * rationale, a dialog showing the given reason gates the request, and results reach the listener
 * only under that code. Each answer is faked by replying to the started activity with a fixed
 * grant/deny pair.
 */
package com.belratix.permissionsrequester;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequesterTest {
  private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
  private static final String[] ASKED = {CAMERA, RECORD_AUDIO};
  private static final int[] ANSWERED = {PERMISSION_GRANTED, PERMISSION_DENIED};
  private final Activity activity = Robolectric.setupActivity(Activity.class);
  /**
   * Set by the listener, and stays null until an answer under the expected code reaches it.
   */
  private PermissionsRequester.DataContainer received;
  private final PermissionsRequester requester =
      new PermissionsRequester(activity, data -> received = data);

  // Android's answer to its request, if one was made.
  private IntentForResult answerRequest() {
    // Runs any request posted to the main thread before checking whether one was started.
    shadowOf(Looper.getMainLooper()).idle();
    IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    // A null request means nothing reached Android, as after the dialog is dismissed, and it is
    // returned as is so callers can assert on that.
    if (request != null) {
      shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
          .putExtra(NAMES, ASKED)
          .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", ANSWERED));
    }
    return request;
  }

  private void assertAnswerReachedListener() {
    IntentForResult request = answerRequest();
    assertArrayEquals(ASKED, request.intent.getStringArrayExtra(NAMES));
    // 101 is the code the requester asks under; answers under other codes are ignored, as the last
    // test shows.
    assertEquals(101, request.requestCode);
    assertArrayEquals(ASKED, received.requested);
    assertArrayEquals(ANSWERED, received.statuses);
  }

  @Test
  public void hasPermissionsOnlyOnceAllAreGranted() {
    shadowOf(activity.getApplication()).grantPermissions(CAMERA);
    // With only CAMERA granted the two-permission check fails, and it passes once RECORD_AUDIO is
    // added.
    assertFalse(requester.hasPermissions(ASKED));
    shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
    assertTrue(requester.hasPermissions(ASKED));
  }

  @Test
  public void requestReachesAndroidAndItsAnswerTheListenerFromAnyThread() throws Exception {
    requester.requestPermissions(ASKED, "reason");
    assertAnswerReachedListener();

    // Cleared so the second assertion proves that a fresh answer arrived for the request made off
    // the main thread.
    received = null;
    Thread unity = new Thread(() -> requester.requestPermissions(ASKED, "reason"));
    unity.start();
    // Joining ensures requestPermissions has returned before the main looper is drained to run
    // what it posted.
    unity.join();
    assertAnswerReachedListener();
  }

  @Test
  public void rationaleDialogShowsTheReasonAndOnlyOkRequests() {
    // Android reporting that a rationale is due for the microphone makes the requester show a
    // dialog instead of requesting straight away.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
    requester.requestPermissions(ASKED, "reason");
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("reason", shadowOf(dialog).getMessage());
    // Choosing the negative button must start no request, so answerRequest finds nothing.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    assertNull(answerRequest());

    requester.requestPermissions(ASKED, "reason");
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertAnswerReachedListener();
  }

  @Test
  public void answerUnderAnotherRequestCodeDoesNotReachTheListener() {
    // 100 differs from the requester's 101, so the result is dropped and the listener never runs.
    requester.onRequestPermissionsResult(100, ASKED, ANSWERED);
    assertNull(received);
  }
}
