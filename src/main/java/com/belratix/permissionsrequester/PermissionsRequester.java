/*
 * Checks and requests runtime permissions on Android M (API 23) and above by attaching a headless
 * PermissionFragment to the activity and asking through it. The system's answer reaches the
 * fragment, which passes it to onRequestPermissionsResult here. Only request code 101 is forwarded
 * to the listener, wrapped in a DataContainer. Below M, hasPermissions reports true and
 * requestPermissions does nothing. requestPermissions needs the stored context to be an Activity.
 */
package com.belratix.permissionsrequester;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper class for handling permissions for Android M
 * 
 */
public class PermissionsRequester implements ActivityCompat.OnRequestPermissionsResultCallback {
 

  public PermissionsRequester(Context context, PermissionsResultsListener resultListener) {
    this.context = context;
    this.resultsListener = resultListener;
  }

  private boolean isAndroidMOrHigher() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Stops at the first permission not granted, so {A, B} with A denied returns false without
   * checking B; below M or for an empty array it stays true.
   */
  public boolean hasPermissions(String[] permissions) {
    boolean result = true;
    if (isAndroidMOrHigher()) {
      for (String permission : permissions) {
        result = ActivityCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED;
        if (!result) {
          break;
        }
      }
    }
    return result;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results for other request codes are ignored, and with a null listener the answer is dropped.
    if (requestCode == PERMISSIONS_REQUEST_CODE) {
      if (this.resultsListener != null) {
        resultsListener.onRequestPermissionsResult(new DataContainer(permissions, grantResults));
      }
    }
  }

  public void requestPermissions(final String[] permissions,
                                 final String reason) {
    if (isAndroidMOrHigher()) {
      // Casts the constructor's context; a non-Activity context throws ClassCastException here.
      final Activity activity = (Activity) context;
      final PermissionFragment fragment = new PermissionFragment();
      fragment.requester = this;

      // Add the headless fragment used for asking for permissions
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          FragmentManager fm = activity.getFragmentManager();
          FragmentTransaction transaction = fm.beginTransaction();
          transaction.add(fragment, "perm_fragment");
          transaction.commit();
          // Forces the add to complete at once, so the fragment is attached before the later
          // UI-thread runnables call its requestPermissions.
          fm.executePendingTransactions();
        }
      });


      // If the user picks Cancel, no request is made, the fragment is removed and the listener
      // never hears back.
      if (shouldShowPermissionRationale(activity, permissions)) {
        // On the rationale path the dialog shows the caller's reason, and only OK starts the
        // system request.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            new AlertDialog.Builder(activity)
                .setMessage(reason)
                .setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        fragment.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                      }
                    }
                )
                .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
                      }
                    }
                )
                .create()
                .show();
          }
        });
      } else {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Without a rationale the request goes straight to the fragment, with no dialog.
            fragment.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
          }
        });
      }
    }
  }

  /**
   * True as soon as any permission needs a rationale; an empty array gives false.
   */
  public boolean shouldShowPermissionRationale(Activity activity, String[] permissions) {
    boolean result = false;
    for (String permission : permissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        result = true;
        // If we need to show at least one permission request, we can break
        break;
      }
    }
    return result;
  }

  private Context context;
  private PermissionsResultsListener resultsListener;
  /**
   * Ties the fragment's request to the check in onRequestPermissionsResult.
   */
  private static final int PERMISSIONS_REQUEST_CODE = 101;

  /**
   * Holds the arrays as the system passed them; statuses[i] is the grant result for requested[i].
   */
  public class DataContainer {
    public String[] requested;
    public int[] statuses;
    public DataContainer(String[] requested, int[] statuses) {
      this.requested = requested;
      this.statuses = statuses;
    }
  }

  public interface PermissionsResultsListener {
    public void onRequestPermissionsResult(DataContainer data);
  }

  /**
   * Headless fragment for asking for permissions. It removes itself once its answer is relayed.
   * This class will work only for android versions 23 or higher
   */
  public static class PermissionFragment extends Fragment {
    /**
     * Set by requestPermissions before the fragment is added; results are relayed to it.
     */
    public PermissionsRequester requester;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Relays the answer first, then removes this fragment; any request code is relayed, and the
      // filtering happens in the requester.
      requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
      getFragmentManager().beginTransaction().remove(this).commit();
    }
  }

}
