/*
 * Checks every entry of AppConstants.PERMISSIONS against the grants held by the given context.
 */
package com.zalmemex.dolphin.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    // True only when every permission in AppConstants.PERMISSIONS is granted.
    public static boolean hasPermissions(Context context) {
        for (String permission : AppConstants.PERMISSIONS) {
            // Returns at the first permission not granted. An empty list would count as all
            // granted.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
