/*
 * Checks a list of runtime permissions and asks the given fragment for the ones reported as
 * missing.
 */
package com.obmevo.plugin.substitute.image;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Requests only on Android M and later, and only when at least one permission is missing.
     * Request code 5000 identifies the answer in the fragment's permission callback.
     */
    public static void requestMissingPermissions(Activity activity, Fragment fragment, List<String> permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missingPermissions.add(permission);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missingPermissions.size() > 0) {
            fragment.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                    5000);
        }
    }

    /**
     * Both branches return true, whatever the SDK level or permission string.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return true;
        }
    }
}
