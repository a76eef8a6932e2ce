/*
 * Helpers for Android runtime permissions. One explains a set of permissions in a dialog and, on
 * OK, asks the system for all of them; the other reports whether every one is already granted.
 * Results of the request arrive in the activity's onRequestPermissionsResult under the given code.
 */
package ir.melvono.baham.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import ir.melvono.baham.R;

import java.util.ArrayList;
import java.util.List;

public class mRuntimePermission {

    /**
     * Both methods call Activity APIs added in API 23; the annotation only silences lint, so
     * callers must check the version.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void RequestPermission(Activity activity, String[] permissionName, String PermissionMsg, int permissionCode) {

        boolean show = false;
        List<String> Permissions = new ArrayList<>();
        for (String dd : permissionName) {
            Permissions.add(dd);
            // One missing permission is enough to show the dialog, but all names, including
            // granted ones, are requested.
            if (activity.checkSelfPermission(dd) != PackageManager.PERMISSION_GRANTED)
                show = true;
        }

        if (show) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(PermissionMsg);
            builder.setPositiveButton(activity.getString(R.string.OK), (dialog, which) -> requestAll(activity, Permissions, permissionCode, dialog, which));
            builder.create();
            // Not cancelable, so the dialog closes only through OK, and OK always triggers the
            // request.
            builder.setCancelable(false);
            builder.show();
        }
    }

    private static void requestAll(Activity activity, List<String> permissions, int permissionCode, DialogInterface dialog, int which) {
        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), permissionCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkSelfPermission(Activity activity, String[] permissionName) {
        for (String dd : permissionName) {
            // Stops at the first permission not granted; an empty array returns true.
            if (activity.checkSelfPermission(dd) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }

}
